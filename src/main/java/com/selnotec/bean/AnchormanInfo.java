/*
 * Read-only record of one application, tying a member to two card strings, mobile, address and
 * integer status, grade and medal values. With no setters or value constructor, fields stay null
 * or 0 unless filled another way, such as deserialization.
 */
package com.selnotec.bean;

import java.io.Serializable;

/**
 * description：主播申请
 */

public class AnchormanInfo implements Serializable{
	private Member member;
	private String id;
	private String cardFont;
	private String cardBack;
	private String mobile;
	private String address;
	private int status;
	private int grade;
	private int medal;
	
	public Member getMember() {
		return member;
	}

	public String getId() {
		return id;
	}

	public String getCardFont() {
		return cardFont;
	}

	public String getCardBack() {
		return cardBack;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAddress() {
		return address;
	}

	public int getStatus() {
		return status;
	}

	public int getGrade() {
		return grade;
	}

	public int getMedal() {
		return medal;
	}
	
}
