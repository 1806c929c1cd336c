/*
 * Serializable product review with the reviewer's nickname and avatar, the text and time, a score,
 * and the color and model bought. All are strings, and score is not converted to a number here.
 */
package com.selnotec.bean;

import java.io.Serializable;

/**
 * description：商品评论
 */

public class GoodsCommentInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String nickname, content, datetime, headphoto, score, color, model;

	public String getNickname() {
		return nickname;
	}

	public String getContent() {
		return content;
	}

	public String getDatetime() {
		return datetime;
	}

	public String getHeadphoto() {
		return headphoto;
	}

	public String getScore() {
		return score;
	}

	public String getColor() {
		return color;
	}

	public String getModel() {
		return model;
	}
}
