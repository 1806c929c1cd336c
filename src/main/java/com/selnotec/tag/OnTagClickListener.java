/*
 * Reports which tag view was clicked and its adapter position.
 */
package com.selnotec.tag;

import android.view.View;

/**
 * description：标签点击回调
 */

public interface OnTagClickListener {
	void onItemClick(FlowTagLayout parent, View view, int position);
}
