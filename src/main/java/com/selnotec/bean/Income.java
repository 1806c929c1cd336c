/*
 * Serializable read-only income entry: id, double amount, integer source, long creation time and
 * the anchorman's id and name.
 */
package com.selnotec.bean;

import java.io.Serializable;

public class Income implements Serializable {
	/*
	 * id 金额 来源 时间 主播链接
	 */

	private String id;
	private double amount;
	private int source;
	/**
	 * Kept as a long number, unlike the string dates in other beans.
	 */
	private long createDate;
	private String anchormanId;
	private String anchormanName;

	public String getId() {
		return id;
	}

	public double getAmount() {
		return amount;
	}

	public int getSource() {
		return source;
	}

	public long getCreateDate() {
		return createDate;
	}

	public String getAnchormanId() {
		return anchormanId;
	}

	public String getAnchormanName() {
		return anchormanName;
	}

}
