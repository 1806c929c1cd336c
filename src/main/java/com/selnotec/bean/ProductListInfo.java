/*
 * Serializable product row with id, name, price, market price, sales, image, quantity and status
 * strings. Both prices stay strings, so comparing them needs parsing first.
 */
package com.selnotec.bean;

import java.io.Serializable;

/**
 * description：商品列表
 */

public class ProductListInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String id, name, price, marketprice, sales, imagepath, quantity, status;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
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

	public String getImagepath() {
		return imagepath;
	}

	public String getQuantity() {
		return quantity;
	}

	public String getStatus() {
		return status;
	}
}
