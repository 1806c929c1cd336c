/*
 * Serializable product bought with points: id, name, image and a point cost held as a string
 * rather than a number.
 */
package com.selnotec.bean;

import java.io.Serializable;

/**
 * description：积分商品
 */

public class ProductPointInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String id, name, point, imagepath;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPoint() {
		return point;
	}

	public String getImagepath() {
		return imagepath;
	}
}
