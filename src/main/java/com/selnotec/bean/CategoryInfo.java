/*
 * Read-only serializable record of the store a product belongs to: id, name, image path and the
 * follow, newproduct and promotion strings. All are returned as stored, without any parsing.
 */
package com.selnotec.bean;

import java.io.Serializable;

/**
 * description：商品所属店铺
 */

public class CategoryInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String id, name, follow, newproduct, promotion, imagepath;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getFollow() {
		return follow;
	}

	public String getNewproduct() {
		return newproduct;
	}

	public String getPromotion() {
		return promotion;
	}

	public String getImagepath() {
		return imagepath;
	}
}
