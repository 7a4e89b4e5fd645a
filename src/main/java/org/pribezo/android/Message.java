/*
 * Holds one feed item through setters that take raw strings; only the link is parsed, into a URL.
 */
package org.pribezo.android;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * One item of the news feed; the list shows it by its title.
 */
public class Message {
	private String title, description, date, content;
	private URL link;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public URL getLink() {
		return link;
	}

	/**
	 * Trims surrounding whitespace first; a malformed link throws an unchecked error, and a null
	 * link fails on the trim.
	 */
	public void setLink(String link) {
		try {
			this.link = new URL(link.trim());
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return title;
	}
}
