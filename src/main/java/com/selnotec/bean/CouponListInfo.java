/*
 * Serializable coupon record whose price, date and status stay strings. Any number or date parsing
 * is left to the code that reads them.
 */
package com.selnotec.bean;

import java.io.Serializable;

/**
 * description：优惠券
 */

public class CouponListInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String id, name, price, introduction, datetime, status;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getDatetime() {
		return datetime;
	}

	public String getStatus() {
		return status;
	}
}
