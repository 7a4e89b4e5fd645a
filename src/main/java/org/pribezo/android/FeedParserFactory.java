/*
 * Hands out an XmlPullFeedParser for a feed URL as a FeedParser.
 */
package org.pribezo.android;

public abstract class FeedParserFactory {
	public static FeedParser getParser(String urlString) {
		return new XmlPullFeedParser(urlString);
	}

}
