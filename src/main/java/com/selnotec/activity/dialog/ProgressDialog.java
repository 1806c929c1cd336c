/*
 * Keeps one static Dialog that holds only a spinner, so each new open replaces the last and any
 * later close hides whichever one is showing.
 */
package com.selnotec.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * The one shared loading dialog: openDialog shows it over the given activity (replacing one that
 * is still open), closeDialog hides it. JsonCallBack closes it when a reply lands.
 */
public class ProgressDialog {

	/**
	 * Shared by every caller; at most one loading dialog exists at a time.
	 */
	private static Dialog dialog;

	public static void openDialog(Context context) {
		openDialog(context, true);
	}

	public static void openDialog(Context context, boolean cancelable) {
		// Closes any earlier dialog before the context checks, so even a rejected open leaves
		// nothing showing.
		closeDialog();
		// Only an activity has a window to show a dialog in.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		dialog = new Dialog(context);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		dialog.setContentView(new ProgressBar(context));
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	public static void closeDialog() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				// the activity is already gone
			}
			// Cleared even if dismiss threw, so a repeated close does nothing.
			dialog = null;
		}
	}
}
