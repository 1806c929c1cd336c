/*
 * Serializable forum topic with author id, nickname, avatar, level, gender and area; title,
 * content and time; reply and image counts; the isrecommend, isessence and istop flags; and an
 * image list.
 */
package com.selnotec.bean;

import java.io.Serializable;
import java.util.List;

/**
 * description：话题列表
 */

public class TopicListInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * Counts and flags are strings too, so a caller must compare or parse them. Nothing here
	 * converts them.
	 */
	private String id, userid, nickname, headphoto, level, gender, area, title, content, datetime, replycount, imgcount, isrecommend, isessence, istop;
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

	public String getGender() {
		return gender;
	}

	public String getArea() {
		return area;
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

	public String getReplycount() {
		return replycount;
	}

	public String getImgcount() {
		return imgcount;
	}

	public String getIsrecommend() {
		return isrecommend;
	}

	public String getIsessence() {
		return isessence;
	}

	public String getIstop() {
		return istop;
	}

	public List<ImageInfo> getImageInfos() {
		return imageInfos;
	}

	/**
	 * The image list is the only settable field, so pictures can be attached after the topic text
	 * is loaded.
	 */
	public void setImageInfos(List<ImageInfo> imageInfos) {
		this.imageInfos = imageInfos;
	}
}
