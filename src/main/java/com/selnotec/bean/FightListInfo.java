/*
 * Serializable entry of the match list. It carries the poster id, title, content, time, address,
 * price, image, distance and share link as strings, plus a list of ImageInfo pictures.
 */
package com.selnotec.bean;

import java.io.Serializable;
import java.util.List;

/**
 * description：约战列表
 */

public class FightListInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String id, userid, title, content, datetime, address, price, imagepath, distance, shareurl;
	/**
	 * Unlike the string fields, the image list has a setter, so it can be attached after the rest
	 * of the entry is filled. It is null until something assigns it.
	 */
	private List<ImageInfo> imageInfos;

	public String getId() {
		return id;
	}

	public String getUserid() {
		return userid;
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

	public String getAddress() {
		return address;
	}

	public String getPrice() {
		return price;
	}

	public String getImagepath() {
		return imagepath;
	}

	public String getDistance() {
		return distance;
	}

	public String getShareurl() {
		return shareurl;
	}

	public List<ImageInfo> getImageInfos() {
		return imageInfos;
	}

	public void setImageInfos(List<ImageInfo> imageInfos) {
		this.imageInfos = imageInfos;
	}
}
