/*
 * Serializable profile of the logged-in user, filled in one step by the thirteen-argument
 * constructor. Only the head photo can change afterwards, so any other change means building a new
 * object.
 */
package com.selnotec.bean;

import java.io.Serializable;

/**
 * description：登录用户信息
 */

public class UserInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String userid, username, email, name, nickname, mobile, point, gender,
			level, address, sign, headphoto, role;

	/**
	 * All arguments are positional strings, so swapping two of them still compiles. Keep the order
	 * userid, username, email, name, nickname, mobile, point, gender, level, address, sign,
	 * headphoto, role.
	 */
	public UserInfo(String userid, String username, String email, String name,
			String nickname, String mobile, String point, String gender,
			String level, String address, String sign, String headphoto, String role) {
		this.userid = userid;
		this.username = username;
		this.email = email;
		this.name = name;
		this.nickname = nickname;
		this.mobile = mobile;
		this.point = point;
		this.gender = gender;
		this.level = level;
		this.address = address;
		this.sign = sign;
		this.headphoto = headphoto;
		this.role = role;
	}

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPoint() {
		return point;
	}

	public String getGender() {
		return gender;
	}

	public String getLevel() {
		return level;
	}

	public String getAddress() {
		return address;
	}

	public String getSign() {
		return sign;
	}

	public String getHeadphoto() {
		return headphoto;
	}

	/**
	 * The only setter, so a new avatar path can be stored on the current object without rebuilding
	 * the profile.
	 */
	public void setHeadphoto(String headphoto) {
		this.headphoto = headphoto;
	}
}
