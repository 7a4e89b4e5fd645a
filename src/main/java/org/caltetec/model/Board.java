/*
 * Plain data holder for a board: name and description strings, an unread count, a collection of
 * Forum entries, and a string flag that isGetLatestTopic reads as a boolean.
 */
package org.caltetec.model;

import java.util.ArrayList;
import java.util.Collection;

public class Board {

	/**
	 * getLatestTopic holds a flag string, not a topic; it starts as "0" so isGetLatestTopic() is
	 * false until a setter stores "1".
	 */
	String name = "", desc = "", getLatestTopic = "0";
	int goto_unread = 0;

	public int getGoto_unread() {
		return goto_unread;
	}

	public void setGoto_unread(int goto_unread) {
		this.goto_unread = goto_unread;
	}

	public String getGetLatestTopic() {
		return getLatestTopic;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	Collection<Forum> forums = new ArrayList<Forum>();

	/**
	 * Returns the held collection itself, so callers that add to it change this board; it is null
	 * only if setCategories stored null.
	 */
	public Collection<Forum> getCategories() {
		return forums;
	}

	public void setCategories(Collection<Forum> forums) {
		this.forums = forums;
	}

	public boolean isGetLatestTopic() {
		return getLatestTopic.equalsIgnoreCase("1");
	}

	public void setGetLatestTopic(String getLatestTopic) {
		this.getLatestTopic = getLatestTopic;
	}

}
