/*
 * Supplies a wheel's item count, each item's text and the length of the longest item.
 */
package com.selnotec.wheelview;

/**
 * description：滚轮数据
 */

public interface WheelAdapter {
	int getItemsCount();

	String getItem(int index);

	/** 最长条目的字符数，-1表示未知 */
	int getMaximumLength();
}
