// Stand-in for the PullToNextLayout fork (not served): only the members this app calls.
package com.mingle.pulltonextlayout.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.mingle.pulltonextlayout.PullToNextView;

/**
 * One page. Its layout is inflated once and onBindView runs once; onResumeView runs each time the
 * page becomes current, followed by setUserVisibleHint(true). Leaving the page calls
 * setUserVisibleHint(false).
 */
public abstract class PullToNextModel {
	protected Context mContext;
	private View convertView;

	public abstract int getLayoutViewId();

	public abstract void onBindView(int position, View convertView, PullToNextView view);

	public void onResumeView(int position, View convertView, PullToNextView view) {
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
	}

	/** Looks a view up in this page's layout. */
	public View findViewById(int id) {
		return convertView.findViewById(id);
	}

	/** Builds the page inside view (first call only) and returns its layout. */
	public View getView(Context context, int position, PullToNextView view) {
		if (convertView == null) {
			mContext = context;
			convertView = LayoutInflater.from(context).inflate(getLayoutViewId(), view, false);
			view.addView(convertView);
			onBindView(position, convertView, view);
		}
		return convertView;
	}
}
