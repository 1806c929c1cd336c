/*
 * Serializable ad item. The constructor sets only id, type, content and image path, so width and
 * height keep their default of 0 there.
 */
package com.selnotec.bean;

import java.io.Serializable;

/**
 * description：广告
 */

public class AdListInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String id, type, content, imagepath;
	//图片宽高，未知时为0
	private int width, height;

	public AdListInfo(String id, String type, String content, String imagepath) {
		this.id = id;
		this.type = type;
		this.content = content;
		this.imagepath = imagepath;
	}

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public String getImagepath() {
		return imagepath;
	}

	/**
	 * An object built by this constructor always reports 0 here, since the constructor never sets
	 * width or height.
	 */
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
