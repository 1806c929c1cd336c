/*
 * Gives every activity a tinted status bar on KitKat and above and runs the three init hooks right
 * after the layout is set. It also provides an empty click handler subclasses override, and a
 * single reusable toast.
 */
package com.selnotec.activity.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.ydh6.sports.R;

/**
 * Base of every activity: after setContentView it calls initViews, initLists and initDatas in
 * that order, and it is the click listener that subclasses hand to their views.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	public SystemBarTintManager mTintManager;
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Below KitKat no tint manager is made, so mTintManager stays null there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mTintManager = new SystemBarTintManager(this);
			mTintManager.setStatusBarTintEnabled(true);
			mTintManager.setStatusBarTintResource(R.color.action_bar_color);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// Only this int overload runs the hooks; a screen that passes a View, as
		// ImageSwitchActivity does, gets no initViews, initLists or initDatas.
		super.setContentView(layoutResID);
		initViews();
		initLists();
		initDatas();
	}

	public void initViews() {
	}

	public void initLists() {
	}

	public void initDatas() {
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Reuses one toast, so rapid calls change its text instead of queuing new toasts.
	 */
	public void showToast(String text) {
		if (toast == null) {
			toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}
}
