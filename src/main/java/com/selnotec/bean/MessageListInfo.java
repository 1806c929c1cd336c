/*
 * Serializable system message with id, avatar, title, content and time strings, exposed through
 * getters only.
 */
package com.selnotec.bean;

import java.io.Serializable;

/**
 * description：系统消息
 */

public class MessageListInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String id, headphoto, title, content, datetime;

	public String getId() {
		return id;
	}

	public String getHeadphoto() {
		return headphoto;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getDatetime() {
		return datetime;
	}
}
