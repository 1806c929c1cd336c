/*
 * Serializable, read-only record of a followed store with id, name, image path, follow and tag
 * strings. There are no setters, so it only exposes the values it was filled with.
 */
package com.selnotec.bean;

import java.io.Serializable;

/**
 * description：关注的店铺
 */

public class AttentionStoreInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String id, name, imagepath, follow, tag;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImagepath() {
		return imagepath;
	}

	public String getFollow() {
		return follow;
	}

	public String getTag() {
		return tag;
	}
}
