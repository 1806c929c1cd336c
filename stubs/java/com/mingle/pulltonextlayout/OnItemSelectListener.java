// Stand-in for the PullToNextLayout fork (not served): only the members this app calls.
package com.mingle.pulltonextlayout;

import android.view.View;

/** Told which page became current, with that page's view. */
public interface OnItemSelectListener {
	void onSelectItem(int position, View view);
}
