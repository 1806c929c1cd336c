/*
 * Names a forum entry by id and title and tags it with an integer type, which the constants below
 * list.
 */
package com.selnotec.bean;

import java.io.Serializable;

public class Forum implements Serializable {
	/**
	 * 标题样式
	 */
	public static final int FORUM_TITLE = 1;
	/**
	 * Negative value for the own-title style; nothing here stops other integers from being passed
	 * as the type.
	 */
	public static final int FORUM_TITLE_MINE = -1;
	/**
	 * 圈子样式
	 */
	public static final int MY_FORUM = 0;
	/**
	 * The constants are plain ints, so a switch on the type must handle values outside this set.
	 */
	public static final int ALL_FORUM = 2;
	public static final int OTHER = 3;
	private int forum_type;
	private String id;
	private String title;
	
	/**
	 * Stores the type as given without checking it against the constants.
	 */
	public Forum(int forum_type,String id,String title) {
		this.forum_type = forum_type;
		this.id = id;
		this.title = title;
	}

	public void setForum_type(int forum_type) {
		this.forum_type = forum_type;
	}

	public String getId() {
		return id;
	}

	public int getForum_type() {
		return forum_type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
