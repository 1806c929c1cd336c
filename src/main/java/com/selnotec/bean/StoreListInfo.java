/*
 * Serializable store-street entry with id, name, image and description. Its product list has a
 * setter and can be attached separately from the other fields.
 */
package com.selnotec.bean;

import java.io.Serializable;
import java.util.List;

/**
 * description：店铺街
 */

public class StoreListInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String id, name, imagepath, describe;
	private List<ProductListInfo> productListInfos;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImagepath() {
		return imagepath;
	}

	public String getDescribe() {
		return describe;
	}

	public List<ProductListInfo> getProductListInfos() {
		return productListInfos;
	}

	public void setProductListInfos(List<ProductListInfo> productListInfos) {
		this.productListInfos = productListInfos;
	}
}
