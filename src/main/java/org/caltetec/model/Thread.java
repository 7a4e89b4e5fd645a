/*
 * Holds a thread's data as plain fields: permission and status flags that all start false, forum
 * and topic ids and names as strings, a list of posts, a post count and a position. Setters store
 * whatever they are given, with no checks, and the post count is reached through two getter/setter
 * pairs.
 */
package org.caltetec.model;

import java.util.List;

public class Thread {

	boolean can_reply = false, canSubscribe = false, can_upload = false,
			is_approved = false, isSubscribed = false;

	/**
	 * Boxed Integer, so it stays null until setPosition is called; unboxing the getter's result
	 * before then throws NullPointerException.
	 */
	Integer position;

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	private boolean is_online = false;
	private boolean can_delete = false;
	/**
	 * Null until setPosts stores a list; getPosts hands back that same list object, not a copy.
	 */
	private List<Post> posts;


	private String forum_id;
	private String topic_id;

	/**
	 * Starts at 0 and is never counted from posts; it changes only through setNbPost or
	 * setTotal_post_num, so it can differ from posts.size().
	 */
	int total_post_num = 0;

    private String forum_name;

    private String topic_title;

    /**
     * Reads total_post_num, the same field as getTotal_post_num, so setNbPost and
     * setTotal_post_num overwrite each other.
     */
    public int getNbPost() {
		return total_post_num;
	}

	public void setNbPost(int nbPost) {
		this.total_post_num = nbPost;
	}

	public boolean isIs_online() {
		return is_online;
	}

	public void setIs_online(boolean is_online) {
		this.is_online = is_online;
	}

	public boolean isCan_delete() {
		return can_delete;
	}

	public boolean isCan_reply() {
		return can_reply;
	}

	public void setCan_reply(boolean can_reply) {
		this.can_reply = can_reply;
	}

	public boolean isCanSubscribe() {
		return canSubscribe;
	}

	public void setCanSubscribe(boolean canSubscribe) {
		this.canSubscribe = canSubscribe;
	}

	public boolean isSubscribed() {
		return isSubscribed;
	}

	public void setSubscribed(boolean isSubscribed) {
		this.isSubscribed = isSubscribed;
	}

	public void setCan_delete(boolean can_delete) {
		this.can_delete = can_delete;
	}

	public String getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}

	public List<Post> getPosts() {
		return posts;
	}

	public void setPosts(List<Post> posts) {
		this.posts = posts;
	}

	public String getForum_id() {
		return forum_id;
	}

	public void setForum_id(String forum_id) {
		this.forum_id = forum_id;
	}

	public boolean isCan_upload() {
		return can_upload;
	}

	public void setCan_upload(boolean can_upload) {
		this.can_upload = can_upload;
	}

	public boolean isIs_approved() {
		return is_approved;
	}

	public void setIs_approved(boolean is_approved) {
		this.is_approved = is_approved;
	}

	public int getTotal_post_num() {
		return total_post_num;
	}

	public void setTotal_post_num(int total_post_num) {
		this.total_post_num = total_post_num;
	}

	public String getForum_name() {
		return forum_name;
	}

	public void setForum_name(String forum_name) {
		this.forum_name = forum_name;
	}

	public String getTopic_title() {
		return topic_title;
	}

	public void setTopic_title(String topic_title) {
		this.topic_title = topic_title;
	}

}
