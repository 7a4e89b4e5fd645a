/*
 * Reads a whole feed into a list of its messages.
 */
package org.pribezo.android;

import java.util.List;

public interface FeedParser {
	List<Message> parse();
}
