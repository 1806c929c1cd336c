/*
 * Id, name and image path with no setters. FightListInfo, ReplyListInfo and TopicListInfo each
 * hold lists of these.
 */
package com.selnotec.bean;

import java.io.Serializable;

/**
 * description：图片（也用于支付方式、银行）
 */

public class ImageInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String id, name, imagepath;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImagepath() {
		return imagepath;
	}
}
