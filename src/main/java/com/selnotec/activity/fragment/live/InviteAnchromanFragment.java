/*
 * Shows an invite code fetched from the server and offers two ways to pass it on: copy it to the
 * clipboard, or share a message built around it from the action bar button. The code is stored in
 * invite, which both the copy handler and the share text read at the moment they run. The share
 * panel is built on the first tap and reused after that.
 */
package com.selnotec.activity.fragment.live;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.custom.ActionBarView;
import com.selnotec.activity.custom.ContentShare;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.listener.ShareListener;
import com.ydh6.sports.R;

import org.json.JSONObject;

public class InviteAnchromanFragment extends ActionBarFragment {

	private TextView btnCopy;
	private ContentShare contentShare;
	private TextView tvInvite;
	private String invite;
	private RelativeLayout showView;

	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_invite_anchroman;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForBoth("邀请主播", R.drawable.share_without_stroke, null, new ActionBarView.onRightImageButtonClickListener() {
			@Override
			public void onClick() {
				// The share panel and its listener are created once, on the first tap, and later
				// taps only pop it up again.
				if (contentShare == null) {
					contentShare = new ContentShare(mActivity, findViewById(R.id.convertView));
					addShareListener();
				}
				contentShare.popup();
			}
		});
		btnCopy = (TextView) findViewById(R.id.btn_copy);
		tvInvite = (TextView) findViewById(R.id.invite_code);
		showView = (RelativeLayout) findViewById(R.id.rel_show_view);
		// The request is started before the copy handler is attached; copying reads whatever
		// invite holds at the time of the tap.
		inviteAnchorman();
		btnCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipData mClipData = ClipData.newPlainText("邀请主播", invite);
				ClipboardManager mClipboardManager = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
				mClipboardManager.setPrimaryClip(mClipData);
				showToast("复制成功");
			}
		});
	}

	private void inviteAnchorman() {
		ProgressDialog.openDialog(mActivity);
		HttpUtil.inviteAnchorman(new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				if(isSuccess) {
					// The code area is made visible only after a successful response.
					showView.setVisibility(View.VISIBLE);
					// optString gives an empty string when the key is missing, so invite is never
					// null after a successful response.
					invite = resultObject.optString("inviteCode");
					tvInvite.setText(invite);
				}
			}
		});
	}

	private void addShareListener(){
		contentShare.setShareListener(new ShareListener() {
			@Override
			public String getShareUrl() {
				return null;
			}

			@Override
			public String getShareTitle() {
				return "运动汇分享";
			}

			@Override
			public String getShareText() {
				// The message is built at share time, so it carries the code loaded by then.
				StringBuffer sb = new StringBuffer("《运动汇分享》快来加入运动汇家庭成为主播获得佣金分成吧，邀请码是");
				sb.append(invite).append("。下载地址：http://download.example/download/down.html");
				return sb.toString();
			}

			@Override
			public String getShareImageUrl() {
				return null;
			}

			@Override
			public String getShareImageFile() {
				return null;
			}
		});
	}
}
