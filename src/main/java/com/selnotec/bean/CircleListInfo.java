/*
 * Serializable list item whose text fields, including heat, status and the join flag, are all kept
 * as strings. Each of the four constructors fills a different subset of fields and leaves the rest
 * null; only id, image, title, content, heat, status, signday and isjoin have setters.
 */
package com.selnotec.bean;

import java.io.Serializable;

/**
 * description：圈子列表
 */

public class CircleListInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private String id,imagepath,title,content,heat,status,signday,isjoin, forumId;
	private String forumName;

	/**
	 * Fills the sign-in variant: status and signday are set, isjoin stays null.
	 */
	public CircleListInfo(String id, String imagepath, String title,
			String content, String heat, String status, String signday) {
		super();
		this.id = id;
		this.imagepath = imagepath;
		this.title = title;
		this.content = content;
		this.heat = heat;
		this.status = status;
		this.signday = signday;
	}
	
	/**
	 * Fills the join variant: isjoin is set, status and signday stay null.
	 */
	public CircleListInfo(String id, String imagepath, String title,
			String content, String heat, String isjoin) {
		super();
		this.id = id;
		this.imagepath = imagepath;
		this.title = title;
		this.content = content;
		this.heat = heat;
		this.isjoin = isjoin;
	}

	/**
	 * Fills only forum name, title and forum id; id, image, content and the other list fields stay
	 * null.
	 */
	public CircleListInfo(String forumName, String title,String forumId) {
		this.forumName = forumName;
		this.title = title;
		this.forumId = forumId;
	}

	/**
	 * Sets only the forum name, for example to build a plain name-only entry.
	 */
	public CircleListInfo(String forumName) {
		this.forumName = forumName;
	}
	
	/**
	 * forumId and forumName have getters but no setters, so only the constructors can set them.
	 */
	public String getForumId() {
		return forumId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImagepath() {
		return imagepath;
	}

	public void setImagepath(String imagepath) {
		this.imagepath = imagepath;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHeat() {
		return heat;
	}

	public void setHeat(String heat) {
		this.heat = heat;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSignday() {
		return signday;
	}

	public void setSignday(String signday) {
		this.signday = signday;
	}

	public String getIsjoin() {
		return isjoin;
	}

	public void setIsjoin(String isjoin) {
		this.isjoin = isjoin;
	}

	@Override
	public String toString() {
		// The text leaves out forumId and forumName, so two items differing only in those fields
		// print the same.
		return "CircleListInfo [id=" + id + ", imagepath=" + imagepath
				+ ", title=" + title + ", content=" + content + ", heat="
				+ heat + ", status=" + status + ", signday=" + signday
				+ ", isjoin=" + isjoin + "]";
	}

	public String getForumName() {
		return forumName;
	}
	
	
	
}
