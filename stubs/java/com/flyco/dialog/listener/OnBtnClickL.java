// Stand-in for the Flyco dialog library (not served): only the members this app calls.
package com.flyco.dialog.listener;

public interface OnBtnClickL {
	void onBtnClick();
}
