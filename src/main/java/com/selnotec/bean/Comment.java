/*
 * Serializable read-only comment, linking a member to an id, creation date text and content; with
 * no setters, fields stay null unless filled another way.
 */
package com.selnotec.bean;

import java.io.Serializable;

public class Comment implements Serializable {
	
	private String id;
	private Member member;
	/**
	 * 创建时间
	 */
	private String createDate;
	/**
	 * 内容
	 */
	private String content;
	
	public String getId() {
		return id;
	}
	
	public String getCreateDate() {
		return createDate;
	}
	
	public String getContent() {
		return content;
	}
	
	public Member getMember() {
		return member;
	}
	
}
