// Stand-in for the Flyco dialog library (not served): only the members this app calls.
package com.flyco.dialog.entity;

/** One row of a NormalListDialog: its text and an optional icon (0 for none). */
public class DialogMenuItem {
	public String operName;
	public int resId;

	public DialogMenuItem(String operName, int resId) {
		this.operName = operName;
		this.resId = resId;
	}
}
