/*
 * Node of a two-level category tree. A top-level entry carries a selected flag for the left list
 * and its sub-categories; it is not Serializable.
 */
package com.selnotec.bean;

import java.util.List;

/**
 * description：分类（左侧一级分类及其子分类）
 */

public class SortItemInfo {

	/**
	 * PullToNextSort reads only id and title from the sub-categories shown in its grid.
	 */
	private String id, title;
	//左侧是否选中
	private boolean select;
	//子分类
	private List<SortItemInfo> itemInfos;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public void setItemInfos(List<SortItemInfo> itemInfos) {
		this.itemInfos = itemInfos;
	}
}
