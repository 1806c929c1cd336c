/*
 * Serializable record holding only a Member object, which is readable but has no setter.
 */
package com.selnotec.bean;

import java.io.Serializable;

/**
 * description：打赏
 */

public class RewardInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private Member member;

	public Member getMember() {
		return member;
	}
}
