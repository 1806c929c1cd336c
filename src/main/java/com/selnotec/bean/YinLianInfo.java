/*
 * Serializable bank card with id, bank, bank image, cardid and username, all read-only strings.
 */
package com.selnotec.bean;

import java.io.Serializable;

/**
 * description：银行卡
 */

public class YinLianInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String id, bank, imagepath, cardid, username;

	public String getId() {
		return id;
	}

	public String getBank() {
		return bank;
	}

	public String getImagepath() {
		return imagepath;
	}

	public String getCardid() {
		return cardid;
	}

	public String getUsername() {
		return username;
	}
}
