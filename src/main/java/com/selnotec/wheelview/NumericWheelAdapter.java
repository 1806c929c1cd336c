/*
 * Serves the consecutive integers from min to max, inclusive, as wheel items.
 */
package com.selnotec.wheelview;

/**
 * description：min到max的整数
 */

public class NumericWheelAdapter implements WheelAdapter {

	private final int minValue, maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive: 1 to 12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount())
			return null;
		return Integer.toString(minValue + index);
	}

	@Override
	public int getMaximumLength() {
		// Both ends are measured because a minus sign can make min the longer one: -100 to 5 gives
		// 4.
		return Math.max(Integer.toString(maxValue).length(), Integer.toString(minValue).length());
	}
}
