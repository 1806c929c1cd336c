/*
 * A ScrollView that adds no behaviour of its own; both constructors pass straight to ScrollView,
 * so it can be built in code or inflated from a layout.
 */
package com.selnotec.activity.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * description：页面的ScrollView（内含MyListView）
 */

public class MyScrollView extends ScrollView {

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
