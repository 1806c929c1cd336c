// Stand-in for the SwipeMenuListView library (not served): only the members this app calls.
package com.baoyz.swipemenulistview;

/** Fills the menu of one row. */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
