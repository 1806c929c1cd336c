// Stand-in for the PullToNextLayout fork (not served): only the members this app calls.
package com.mingle.pulltonextlayout;

import android.content.Context;

/** The texts one page shows while it is pulled; they start as the library's strings. */
public class PromptEntity {
	String refreshNewDatas;
	String theFirstPtn;
	String noMoreData;
	String releaseToNextPtn;
	String pullUpToNextPtn;
	String releaseToPreviousPtn;
	String pullDownToPreviousPtn;

	PromptEntity(Context context) {
		refreshNewDatas = context.getString(R.string.ptn_refresh_new_data);
		theFirstPtn = context.getString(R.string.ptn_the_first);
		noMoreData = context.getString(R.string.ptn_no_more_data);
		releaseToNextPtn = context.getString(R.string.ptn_release_to_next);
		pullUpToNextPtn = context.getString(R.string.ptn_pull_up_to_next);
		releaseToPreviousPtn = context.getString(R.string.ptn_release_to_previous);
		pullDownToPreviousPtn = context.getString(R.string.ptn_pull_down_to_previous);
	}

	public void setRefreshNewDatas(String text) {
		refreshNewDatas = text;
	}

	public void setTheFirstPtn(String text) {
		theFirstPtn = text;
	}

	public void setReleaseToNextPtn(String text) {
		releaseToNextPtn = text;
	}

	public void setPullUpToNextPtn(String text) {
		pullUpToNextPtn = text;
	}

	public void setReleaseToPreviousPtn(String text) {
		releaseToPreviousPtn = text;
	}

	public void setPullDownToPreviousPtn(String text) {
		pullDownToPreviousPtn = text;
	}
}
