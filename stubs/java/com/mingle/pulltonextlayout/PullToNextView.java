// Stand-in for the PullToNextLayout fork (not served): only the members this app calls.
package com.mingle.pulltonextlayout;

import android.content.Context;
import android.widget.FrameLayout;

/** The frame of one page; it holds the page's own view and its prompt texts. */
public class PullToNextView extends FrameLayout {
	private final PromptEntity promptEntity;

	public PullToNextView(Context context) {
		super(context);
		promptEntity = new PromptEntity(context);
	}

	public PromptEntity getPromptEntity() {
		return promptEntity;
	}
}
