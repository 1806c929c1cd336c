/*
 * Shows the home tab. On load it asks for gethomelist and stores two settings from the reply. It
 * then rebuilds the container from six MainTabView blocks built from that same reply. The message
 * and point entries each start AgentActivity on a fragment constant.
 */
package com.selnotec.activity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.custom.MainTabViewFive;
import com.selnotec.activity.custom.MainTabViewFour;
import com.selnotec.activity.custom.MainTabViewOne;
import com.selnotec.activity.custom.MainTabViewSix;
import com.selnotec.activity.custom.MainTabViewThree;
import com.selnotec.activity.custom.MainTabViewTwo;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import org.json.JSONObject;

/**
 * The home tab: gethomelist fills the six MainTabView blocks, and two entries open the messages
 * and the point zone.
 */
public class HomeFragment extends ActionBarFragment {

	/**
	 * The holder the six blocks are added to, in order, on each successful reply.
	 */
	private ViewGroup container;

	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_home;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForOnlyTitle(getString(R.string.app_name));
		container = (ViewGroup) findViewById(R.id.home_container);
		// onClick below branches on these two ids.
		findViewById(R.id.tv_home_message, true);
		findViewById(R.id.tv_home_point, true);
	}

	@Override
	public void sendMessage(Bundle savedInstanceState) {
		ProgressDialog.openDialog(mActivity);
		HttpUtil.getHomeList(new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				// A failed reply, or a reply that arrives after the fragment's view is gone,
				// changes nothing.
				if (!isSuccess || getView() == null) {
					return;
				}
				// Each value is stored only when it is not empty, so an earlier stored value is
				// never wiped by a blank one.
				savePref(resultObject, "service_phone");
				savePref(resultObject, "apk_url");
				// Clears earlier blocks so a reload does not stack a second set.
				container.removeAllViews();
				container.addView(MainTabViewOne.getInstance(mActivity).getView(resultObject));
				container.addView(MainTabViewTwo.getInstance(mActivity).getView(resultObject));
				container.addView(MainTabViewThree.getInstance(mActivity).getView(resultObject));
				container.addView(MainTabViewFour.getInstance(mActivity).getView(resultObject));
				container.addView(MainTabViewFive.getInstance(mActivity).getView(resultObject));
				container.addView(MainTabViewSix.getInstance(mActivity).getView(resultObject));
			}
		});
	}

	private void savePref(JSONObject reply, String key) {
		if (!TextUtils.isEmpty(reply.optString(key))) {
			Run.savePrefs(mActivity, key, reply.optString(key));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_home_message) {
			startActivity(AgentActivity.intentForFragment(mActivity, AgentActivity.FRAG_MY_MSG));
		} else if (v.getId() == R.id.tv_home_point) {
			startActivity(AgentActivity.intentForFragment(mActivity, AgentActivity.FRAG_POINT_ZOOM));
		}
	}
}
