// Stand-in for the live player skin (not served): the notice shown over the video (error tip with
// a replay click).
package com.lecloud.skin.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class VideoNoticeView extends TextView {
	public interface IReplayListener {
		void onRePlay();

		Bundle getReportParams();
	}

	private IReplayListener replayListener;

	public VideoNoticeView(Context context) {
		super(context);
		setVisibility(GONE);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(GONE);
				if (replayListener != null) {
					replayListener.onRePlay();
				}
			}
		});
	}

	public void setRePlayListener(IReplayListener listener) {
		replayListener = listener;
	}

	public void showError(int code) {
		setText("播放出错(" + code + ")，点击重试");
		setVisibility(VISIBLE);
	}
}
