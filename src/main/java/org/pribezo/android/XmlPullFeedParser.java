/*
 * Parses an RSS-style feed with Android's pull parser into a list of Message objects, one per item
 * element. Fields are copied from link, description, pubDate, title and encoded tags only while an
 * item is open. Parsing stops at the channel's end tag or at the end of the document.
 */
package org.pribezo.android;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class XmlPullFeedParser extends BaseFeedParser {

	public XmlPullFeedParser(String feedUrl) {
		super(feedUrl);
	}

	@Override
	public List<Message> parse() {
		List<Message> messages = null;
		XmlPullParser parser = Xml.newPullParser();
		// try-with-resources closes the feed stream on both success and failure.
		try (InputStream in = this.getInputStream()) {
		
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType();
			Message currentMessage = null;
			boolean done = false;

			while (eventType != XmlPullParser.END_DOCUMENT && !done){
				String name = null;
				switch (eventType){
	                case XmlPullParser.START_DOCUMENT:
	                	messages = new ArrayList<Message>();
	                	break;
	                case XmlPullParser.START_TAG:
	                    name = parser.getName();
	                    if (name.equalsIgnoreCase("item")){
	                    	currentMessage = new Message();
	                    } else if (currentMessage != null){
	                            if (name.equalsIgnoreCase("link")){
	                                    // nextText reads the text and leaves the parser on the
	                                    // field's end tag, so the switch never sees that END_TAG,
	                                    // and the next() below moves past it.
	                                    currentMessage.setLink(parser.nextText());
	                            } else if (name.equalsIgnoreCase("description")){
	                                    currentMessage.setDescription(parser.nextText());
	                            } else if (name.equalsIgnoreCase("pubDate")){
	                                    currentMessage.setDate(parser.nextText());
	                            } else if (name.equalsIgnoreCase("title")){
	                                    currentMessage.setTitle(parser.nextText());
	                            }
	                            else if (name.equalsIgnoreCase("encoded")){
                                    currentMessage.setContent(parser.nextText());
	                            }
	                    }
	                    break;
	                case XmlPullParser.END_TAG:
	                    name = parser.getName();
	                    // currentMessage is reset, so a field tag after an item's end (such as a
	                    // channel's image title) leaves that already-added message as it is.
	                    if (name.equalsIgnoreCase("item") && currentMessage != null){
	                        messages.add(currentMessage);
	                        currentMessage = null;
	                    } else if (name.equalsIgnoreCase("channel")){
	                            done = true;
	                    }
	                    break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.e("AndroidNews::PullFeedParser", e.getMessage(), e);
			throw new RuntimeException(e);
		}
		return messages;
	}
}
