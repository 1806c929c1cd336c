/*
 * Read-only holder for one delivery address: id, consignee, phone, area name and street address,
 * all strings. The class has no constructor or setters, so nothing here assigns them.
 */
package com.selnotec.bean;

import java.io.Serializable;

/**
 * description：收货地址
 */

public class AddressGoodsInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String id, consignee, phone, areaname, address;

	public String getId() {
		return id;
	}

	public String getConsignee() {
		return consignee;
	}

	public String getPhone() {
		return phone;
	}

	public String getAreaname() {
		return areaname;
	}

	public String getAddress() {
		return address;
	}
}
