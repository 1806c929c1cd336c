/*
 * Serializable cart line with the cart id and product id, name, image, price, quantity, stock and
 * the chosen spec value.
 */
package com.selnotec.bean;

import java.io.Serializable;

/**
 * description：购物车
 */

public class ShopCartInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String id, productid, name, imagepath, price, quantity, stock, spevalue;

	public String getId() {
		return id;
	}

	public String getProductid() {
		return productid;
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

	public String getQuantity() {
		return quantity;
	}

	/**
	 * Quantity is the only field with a setter, so the cart can change it in place. As a string,
	 * it is not compared with stock here.
	 */
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getStock() {
		return stock;
	}

	public String getSpevalue() {
		return spevalue;
	}
}
