/*
 * Holds one product of a timed-sale listing, with every field kept as a string, and is
 * Serializable. Only alert has a setter, so the other fields can be filled only from inside the
 * class or by reflection.
 */
package com.selnotec.bean;

import java.io.Serializable;

/**
 * description：秒杀商品
 */

public class ProductSecKillInfo implements Serializable{

	/**
	 * This is fixed at 1, so Java serialization treats instances as the same class version as long
	 * as the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Numeric-looking values such as price, marketprice, sales and alertcount are kept as text
	 * exactly as given. No field is parsed or checked.
	 */
	private String id, name, imagepath, price, marketprice, sales, alert, status, alerttime, alertcount;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImagepath() {
		return imagepath;
	}

	public String getPrice() {
		return price;
	}

	public String getMarketprice() {
		return marketprice;
	}

	public String getSales() {
		return sales;
	}

	public String getAlert() {
		return alert;
	}

	/**
	 * This is the only mutator, so alert is the one field a caller can change after the object is
	 * filled.
	 */
	public void setAlert(String alert) {
		this.alert = alert;
	}

	public String getStatus() {
		return status;
	}

	public String getAlerttime() {
		return alerttime;
	}

	public String getAlertcount() {
		return alertcount;
	}
}
