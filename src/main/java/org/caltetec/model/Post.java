/*
 * Holds one post of a topic, with accessors that keep the fields' underscore names as they stand.
 */
package org.caltetec.model;

import java.util.Date;

public class Post {

	/**
	 * post_content keeps the raw text, BBCode tags included, such as a [quote] block.
	 */
	private String post_id, post_title, post_content, post_author_name, icon_url;
	private Date post_time;
	/**
	 * Both rights are false until a setter turns them on.
	 */
	private boolean can_edit = false, can_delete = false;

	public String getPost_id() {
		return post_id;
	}

	public void setPost_id(String post_id) {
		this.post_id = post_id;
	}

	public void setPost_title(String post_title) {
		this.post_title = post_title;
	}

	public String getPost_content() {
		return post_content;
	}

	public void setPost_content(String post_content) {
		this.post_content = post_content;
	}

	public String getPost_author_name() {
		return post_author_name;
	}

	public void setPost_author_name(String post_author_name) {
		this.post_author_name = post_author_name;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public Date getPost_time() {
		return post_time;
	}

	public void setPost_time(Date post_time) {
		this.post_time = post_time;
	}

	public boolean isCan_edit() {
		return can_edit;
	}

	public void setCan_edit(boolean can_edit) {
		this.can_edit = can_edit;
	}

	public void setCan_delete(boolean can_delete) {
		this.can_delete = can_delete;
	}
}
