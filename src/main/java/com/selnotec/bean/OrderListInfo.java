/*
 * Serializable order with its number, status, amount, freight, total and product lines. Because of
 * the annotation, Gson fills the product list from the JSON key "productlist" rather than from the
 * field name.
 */
package com.selnotec.bean;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * description：订单列表
 */

public class OrderListInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * Amount, freight and total are separate strings. No sum or check between them is computed
	 * here.
	 */
	private String orderno, status, amount, freight, total;
	@SerializedName("productlist")
	private List<ProductListInfo> productListInfos;

	public String getOrderno() {
		return orderno;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * The only setter among the scalar fields, so an order already held in a list can have its
	 * status changed in place.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public String getAmount() {
		return amount;
	}

	public String getFreight() {
		return freight;
	}

	public String getTotal() {
		return total;
	}

	public List<ProductListInfo> getProductListInfos() {
		return productListInfos;
	}
}
