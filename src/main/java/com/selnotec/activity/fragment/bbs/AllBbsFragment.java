/*
 * Shows forum categories in a left list and the circles of the selected category in a right list.
 * initViews reads forumId from the arguments, initDatas binds the left adapter to an empty list,
 * and sendMessage starts the fetch. On success, the callback parses the forums, fills the left
 * adapter, highlights the forum matching forumId and fills the right list. A tap on a left row
 * swaps the right adapter and moves the highlight, with prePosition holding the last highlighted
 * row.
 */
package com.selnotec.activity.fragment.bbs;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnotec.activity.adapter.CommListAdapter;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.bean.CircleListInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllBbsFragment extends ActionBarFragment {

	private ListView leftLv;
	private ListView rightLv;
	private LeftSortAdapter leftSortAdapter;
	private List<SortNavInfo> navInfos = new ArrayList<SortNavInfo>();
	/**
	 * -1 means no row is highlighted yet.
	 */
	private int prePosition = -1;
	private String forumId;

	@Override
	public int getContentViewLayoutID() {
		return R.layout.fragment_all_community;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForLeft(
				mActivity.getResources().getString(R.string.all_group));
		leftLv = (ListView) findViewById(R.id.lv_all_comm_category);
		rightLv = (ListView) findViewById(R.id.lv_all_comm_content);
		forumId = getArguments().getString("com.qianseit.westore.EXTRA_VALUE");
	}

	@Override
	public void initLists(Bundle savedInstanceState) {

	}

	@Override
	public void initDatas(Bundle savedInstanceState) {
		leftSortAdapter = new LeftSortAdapter(mContext, navInfos);
		leftLv.setAdapter(leftSortAdapter);
	}

	@Override
	public void sendMessage(Bundle savedInstanceState) {
		doGetAllCircle();
	}

	private void doGetAllCircle() {
		HttpUtil.getAllCircle(new JsonCallBack() {

			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				if (isSuccess) {
					try {
						getNavigationList(resultObject);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showToast(msg);
				}
			}
		});
	}

	private void getNavigationList(JSONObject jsonObject) throws Exception {
		JSONArray array = jsonObject.getJSONArray("forumlist");
		// navInfos is reassigned here, so the click listener's lookups by position use this parsed
		// list, not the one the adapter was built with.
		navInfos = new ArrayList<SortNavInfo>();
		SortNavInfo navInfo;
		Gson gson = new Gson();
		int position = 0;
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			// Gson fills id, title and imagepath from matching keys; "circlelist" needs its own
			// parse because its key differs from the listInfos field.
			navInfo = gson.fromJson(obj.toString(), SortNavInfo.class);
			Type lt = new TypeToken<List<CircleListInfo>>() {}.getType();
			navInfo.listInfos = gson.fromJson(obj.getString("circlelist"), lt);
			navInfos.add(navInfo);
			// The last matching index wins; if no id matches, position stays 0, so the first forum
			// is selected. For example, forumId "7" with ids "3","7" gives position 1.
			if (TextUtils.equals(forumId,navInfo.id)) {
				position = i;
			}
		}
		leftSortAdapter.addAll(navInfos);
		changeView(position);
		rightLv.setAdapter(
				new CommListAdapter(mActivity, navInfos.get(position).listInfos, CommListAdapter.ALL_CIRCLE_LIST));

	}

	/**
	 * isSelect picks the row background in bindView: white when set, the light color otherwise.
	 */
	class SortNavInfo {
		String id;
		String title;
		String imagepath;
		List<CircleListInfo> listInfos;
		boolean isSelect;

		SortNavInfo(String id, String title, String imagepath) {
			this.listInfos = new ArrayList<CircleListInfo>();
			this.id = id;
			this.title = title;
			this.imagepath = imagepath;
		}
	}

	private class LeftSortAdapter extends BaseListAdapter<SortNavInfo> {

		public LeftSortAdapter(Context context, List<SortNavInfo> list) {
			super(context, list);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_sort_left_view,
						null);
			}

			SortNavInfo info = getList().get(position);
			TextView tvTitle = ViewHolder.get(convertView, R.id.tv_title);
			tvTitle.setText(info.title);
			if (info.isSelect) {
				convertView.setBackgroundResource(R.color.white);
			} else {
				convertView.setBackgroundResource(R.color.color_EAFAFD);
			}
			// The listener gets the tapped row position, which indexes both navInfos and the
			// adapter list.
			setOnInViewClickListener(R.id.convertView, listener);
			return convertView;
		}

		private onInternalClickListener listener = new onInternalClickListener() {

			@Override
			public void OnClickListener(View parentV, View v, Integer position,
					Object values, boolean isLongClick) {
				rightLv.setAdapter(new CommListAdapter(mActivity,
						navInfos.get(position).listInfos, CommListAdapter.ALL_CIRCLE_LIST));
				leftLv.smoothScrollToPositionFromTop(position, 0);
				changeView(position);
			}
		};
	}

	/**
	 * Sets the new row's flag before clearing the old one, so tapping the current row keeps it
	 * selected. For example, prePosition 2 and position 4 set row 4 true, row 2 false, then
	 * prePosition 4.
	 */
	private void changeView(int position) {
		// Guards against a call before initDatas creates the adapter.
		if (leftSortAdapter != null) {
			leftSortAdapter.getList().get(position).isSelect = true;
			if (prePosition != -1 && prePosition != position) {
				leftSortAdapter.getList().get(prePosition).isSelect = false;
			}
			leftSortAdapter.notifyDataSetChanged();
			prePosition = position;
			leftLv.smoothScrollToPositionFromTop(position, 0);
		}
	}

}
