/*
 * Serializable home-module item with type, objectid, url, image path, name and price strings. It
 * has no setters, so readers get the values exactly as they were loaded.
 */
package com.selnotec.bean;

import java.io.Serializable;

/**
 * description：首页模块内容
 */

public class MainTabInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String type, objectid, url, imagepath, name, price;

	public String getType() {
		return type;
	}

	public String getObjectid() {
		return objectid;
	}

	public String getUrl() {
		return url;
	}

	public String getImagepath() {
		return imagepath;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}
}
