/*
 * Parses the feed address once, failing at construction if it is malformed, and opens a new
 * connection to it on each getInputStream call.
 */
package org.pribezo.android;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public abstract class BaseFeedParser implements FeedParser {
	private final URL feedUrl;

	protected BaseFeedParser(String feedUrl) {
		try {
			this.feedUrl = new URL(feedUrl);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	protected InputStream getInputStream() throws IOException {
		return feedUrl.openConnection().getInputStream();
	}
}
