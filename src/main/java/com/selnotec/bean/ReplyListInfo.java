/*
 * Serializable reply in a thread with poster id, nickname, avatar, level, floor, time, content and
 * assistcount strings, plus one nested ReplyListInfo and an image list.
 */
package com.selnotec.bean;

import java.io.Serializable;
import java.util.List;

/**
 * description：回复列表
 */

public class ReplyListInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String id, userid, nickname, headphoto, level, floor, datetime, content, assistcount;
	/**
	 * This holds a single ReplyListInfo, not a list, so a reply carries at most one nested reply,
	 * and that one can nest another in turn.
	 */
	private ReplyListInfo replyListInfos;
	private List<ImageInfo> imageInfos;

	public String getId() {
		return id;
	}

	public String getUserid() {
		return userid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHeadphoto() {
		return headphoto;
	}

	public String getLevel() {
		return level;
	}

	public String getFloor() {
		return floor;
	}

	public String getDatetime() {
		return datetime;
	}

	public String getContent() {
		return content;
	}

	public String getAssistcount() {
		return assistcount;
	}

	/**
	 * The count is a string, so a caller updating it in place has to parse, change and format it
	 * itself.
	 */
	public void setAssistcount(String assistcount) {
		this.assistcount = assistcount;
	}

	public ReplyListInfo getReplyListInfos() {
		return replyListInfos;
	}

	public void setReplyListInfos(ReplyListInfo replyListInfos) {
		this.replyListInfos = replyListInfos;
	}

	public void setImageInfos(List<ImageInfo> imageInfos) {
		this.imageInfos = imageInfos;
	}
}
