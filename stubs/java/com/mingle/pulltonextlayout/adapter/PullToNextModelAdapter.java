// Stand-in for the PullToNextLayout fork (not served): only the members this app calls.
package com.mingle.pulltonextlayout.adapter;

import android.content.Context;

import com.mingle.pulltonextlayout.model.PullToNextModel;

import java.util.List;

/** The pages of a PullToNextLayout, in order. */
public class PullToNextModelAdapter {
	private final Context context;
	private final List<PullToNextModel> models;

	public PullToNextModelAdapter(Context context, List<PullToNextModel> models) {
		this.context = context;
		this.models = models;
	}

	public Context getContext() {
		return context;
	}

	public int getCount() {
		return models.size();
	}

	public PullToNextModel getItem(int position) {
		return models.get(position);
	}
}
