package org.caltetec.model;

import java.util.ArrayList;
import java.util.Collection;

/**
 * One forum of the board, with its subforums in forums; parent is kept only in memory.
 */
public class Forum {

	/**
	 * parentId starts as "-1", the root's id, since Norlenor compares it without a null check.
	 */
	String id, parentId = "-1", name = "", desc = "", logoUrl = "";
	boolean newPost = false, subOnly = false;
	/**
	 * Starts empty, not null, so a forum without subforums can be walked as is.
	 */
	Collection<Forum> forums = new ArrayList<Forum>();

	/**
	 * Transient, so the board goes to the JSON cache without looping; a forum read back from the
	 * cache has no parent.
	 */
	transient Forum parent;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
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

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public void setNewPost(boolean newPost) {
		this.newPost = newPost;
	}

	public boolean getSubOnly() {
		return subOnly;
	}

	public void setSubOnly(boolean subOnly) {
		this.subOnly = subOnly;
	}

	/**
	 * Returns the collection itself; adding to it changes this forum.
	 */
	public Collection<Forum> getForums() {
		return forums;
	}

	/**
	 * Null until setParent is called, and for a forum read back from the cache.
	 */
	public Forum getParent() {
		return parent;
	}

	public void setParent(Forum parent) {
		this.parent = parent;
	}
}
