/*
 * Holds one topic entry as plain fields: forum and topic ids, forum name, author name, title, icon
 * URL, reply count, post time and last-reply time, plus new-post and subscribed flags. Both flags
 * start false and the reply count starts at 0; every other field is null until its setter runs,
 * and setters store values without checks.
 */
package org.caltetec.model;

import java.util.Date;

public class Topic {

    /**
     * Starts false; only setNewPost changes it, and nothing here derives it from last_reply_time.
     */
    private boolean newPost = false;

    public boolean isNewPost() {
		return newPost;
	}

	public void setNewPost(boolean newPost) {
		this.newPost = newPost;
	}

	private String forum_name;

    private String topic_author_name;

    private String topic_title;

    private boolean is_subscribed = false;

    private String icon_url;
    /**
     * Both Date fields keep the object passed in and their getters return it unchanged, so calling
     * setTime on a returned Date changes this topic too.
     */
    private Date last_reply_time;
    private String topic_id;
    /**
     * reply_number and forum_id are package-private, so classes in org.caltetec.model can change
     * them without the setters.
     */
    int reply_number;
    private Date post_time;

    String forum_id;

    public String getForum_name() {
        return forum_name;
    }

    public void setForum_name(String forum_name) {
        this.forum_name = forum_name;
    }

    public String getTopic_author_name() {
        return topic_author_name;
    }

    public void setTopic_author_name(String topic_author_name) {
        this.topic_author_name = topic_author_name;
    }

    public String getTopic_title() {
        return topic_title;
    }

    public void setTopic_title(String topic_title) {
        this.topic_title = topic_title;
    }

    public boolean isIs_subscribed() {
        return is_subscribed;
    }

    public void setIs_subscribed(boolean is_subscribed) {
        this.is_subscribed = is_subscribed;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public Date getLast_reply_time() {
        return last_reply_time;
    }

    public void setLast_reply_time(Date last_reply_time) {
        this.last_reply_time = last_reply_time;
    }

    public String getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }

    /**
     * Defaults to 0 when no setter has run, and accepts any int, negative included.
     */
    public int getReply_number() {
        return reply_number;
    }

    public void setReply_number(int reply_number) {
        this.reply_number = reply_number;
    }

    public String getForum_id() {
        return forum_id;
    }

    public void setForum_id(String forum_id) {
        this.forum_id = forum_id;
    }

    public Date getPost_time() {
        return post_time;
    }

    public void setPost_time(Date post_time) {
        this.post_time = post_time;
    }

}
