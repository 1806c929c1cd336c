/*
 * Serializable line of the points history: the value, its source and its date, each a string.
 */
package com.selnotec.bean;

import java.io.Serializable;

/**
 * description：积分明细
 */

public class PointListInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String svalue, source, date;

	public String getSvalue() {
		return svalue;
	}

	public String getSource() {
		return source;
	}

	public String getDate() {
		return date;
	}
}
