/*
 * Base for fragments whose layout holds an action bar and a container view. Each initActionBar
 * method looks up both views and sets the bar to one header style. Where a left button is shown,
 * it is wired to the activity's back handling. mShowView is the shared container that addShowView
 * fills and hideShowView empties. On each resume, unless turned off with setCheckNetwork(false),
 * checkNetwork puts a retry view in the container while Run.checkNetwork returns false, and
 * removes it once it returns true.
 */
package com.selnotec.activity.base;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.selnotec.activity.MainActivity;
import com.selnotec.activity.custom.ActionBarView;
import com.ydh6.sports.R;

public abstract class ActionBarFragment extends BaseFragment {

	public ActionBarView mActionBar;
	public ViewGroup mShowView;

	/**
	 * Left empty so subclasses need not implement it; BaseFragment calls it after view setup, and
	 * the retry click here calls it with null.
	 */
	@Override
	public void sendMessage(Bundle savedInstanceState) {
	}

	/**
	 * No-op body for BaseFragment's abstract handler, so subclasses override it only when they
	 * post messages.
	 */
	@Override
	public void ui(int what, Message msg) {
	}

	public void initActionBarForOnlyTitle(String name) {
		mActionBar = (ActionBarView) findViewById(R.id.action_bar);
		// The container is looked up only when the layout has an action bar; without one mShowView
		// is not assigned, and the show-view methods do nothing.
		if (mActionBar != null) {
			mShowView = (ViewGroup) findViewById(R.id.show_view);
			mActionBar.init(ActionBarView.HeaderStyle.DEFAULT_TITLE);
			mActionBar.setDefaultTitle(name);
		}
	}

	public void initActionBarForLeft(String name) {
		mActionBar = (ActionBarView) findViewById(R.id.action_bar);
		if (mActionBar != null) {
			mShowView = (ViewGroup) findViewById(R.id.show_view);
			mActionBar.init(ActionBarView.HeaderStyle.TITLE_DOUBLE_IMAGEBUTTON);
			mActionBar.setTitleAndLeftImageButton(name, R.drawable.icon_back,
					new OnLeftButtonClickListener());
		}
	}
	public void initActionBarForBoth(String name,int rseouteId,String rightname,ActionBarView.onRightImageButtonClickListener listener) {
		mActionBar = (ActionBarView) findViewById(R.id.action_bar);
		if (mActionBar != null) {
			mShowView = (ViewGroup) findViewById(R.id.show_view);
			mActionBar.init(ActionBarView.HeaderStyle.TITLE_DOUBLE_IMAGEBUTTON);
			mActionBar.setTitleAndLeftImageButton(name, R.drawable.icon_back,
					new OnLeftButtonClickListener());
			mActionBar.setTitleAndRightButton(name, rseouteId, rightname, listener);
		}
	}
	public void initActionBarForRight(String name, int resourceId,String rightName,
			 ActionBarView.onRightImageButtonClickListener listener) {
		mActionBar = (ActionBarView) findViewById(R.id.action_bar);
		if (mActionBar != null) {
			mShowView = (ViewGroup) findViewById(R.id.show_view);
			mActionBar.init(ActionBarView.HeaderStyle.TITLE_RIGHT_IMAGEBUTTON);
			mActionBar.setTitleAndRightButton(name, resourceId, rightName, listener);
		}
	}

	public class OnLeftButtonClickListener implements
			ActionBarView.onLeftImageButtonClickListener {

		@Override
		public void onClick() {
			// The back arrow defers to the host activity's own back handling.
			mActivity.onBackPressed();
		}
	}

	public void addShowView(View showView) {
		if (mShowView != null) {
			// Clearing first keeps exactly one child, the view passed in.
			mShowView.removeAllViews();
			mShowView.addView(showView);
			mShowView.setVisibility(View.VISIBLE);
		}
	}

	public void hideShowView() {
		if (mShowView != null) {
			mShowView.setVisibility(View.GONE);
			if (mShowView.getChildCount() > 0) {
				mShowView.removeAllViews();
			}
		}
	}
	/**
	 * Defaults to true, so every resume runs the check unless a subclass turns it off before
	 * onResume.
	 */
	private boolean isCheckNetwork=true;

	@Override
	public void onResume() {
		super.onResume();
		if(isCheckNetwork){
			checkNetwork();
		}
	}
	public void setCheckNetwork(boolean isCheck){
		isCheckNetwork = isCheck;
	}

	/**
	 * 检查网络
	 */
	private void checkNetwork() {
		if (!Run.checkNetwork(mContext)) {
			// The retry view is added only when the container is empty, so existing content is not
			// replaced.
			if (mShowView != null && mShowView.getChildCount() <= 0) {
				addShowView(Run.CheckNetworkView(mContext,
						new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// The click acts only once the check passes: inside MainActivity
								// the retry view is removed and sendMessage(null) runs again,
								// while any other host activity is closed.
								if (Run.checkNetwork(mContext)){
									if (mActivity instanceof MainActivity) {
										hideShowView();
										sendMessage(null);
									} else {
										mActivity.finish();
									}
								}
							}
						}));
			}
		} else {
			// Connected: removes any retry view left from an earlier check.
			hideShowView();
		}
	}
}
