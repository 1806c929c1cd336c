/*
 * Shows all live entries, 15 per page, with a header of category tags above the list. Tapping a
 * tag opens a screen for that category, passing the category id and name under the keys that
 * LiveCategoryFragment reads. Paging works as in the category screen: a top pull resets to page 1
 * and clears the list, a bottom pull loads the next page, and a failed request rolls startPage
 * back. The tag header gets its categories from a separate request.
 */
package com.selnotec.activity.fragment.live;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.adapter.RecyAdapter;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.Run;
import com.selnotec.bean.CategoryLive;
import com.selnotec.bean.LiveBean;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.tag.FlowTagLayout;
import com.selnotec.tag.OnTagClickListener;
import com.ydh6.sports.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LiveListFragment extends ActionBarFragment {

	private FlowTagLayout flow_tag;
	private ListView recyclerView;
	private SwipyRefreshLayout refresh_layout;
	private GridAdapter gridAdapter;
	private int startPage = 1;
	private RecyAdapter adapter;

	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_live_list;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		recyclerView = (ListView) findViewById(R.id
				.listview);
		refresh_layout = (SwipyRefreshLayout) findViewById(R.id.refresh_layout);
		// The tag view is added as a list header here, before the list is given an adapter, which
		// happens later in getLiveList's callback.
		View flowTagView = mInflater.inflate(R.layout.item_flow_tag, null);
		flow_tag = (FlowTagLayout) flowTagView.findViewById(R.id.flow_tag);
		flow_tag.setTagCheckedMode(0);
		recyclerView.addHeaderView(flowTagView);
		initRefreshView();
		getCategoryList();
		getLiveList();
		// The tag adapter starts with an empty list and is filled when the category request
		// succeeds.
		gridAdapter = new GridAdapter(mActivity, new ArrayList<CategoryLive>());
		flow_tag.setAdapter(gridAdapter);
		flow_tag.setOnTagClickListener(new OnTagClickListener() {
			@Override
			public void onItemClick(FlowTagLayout parent, View view, int position) {
				// The tapped position indexes the tag adapter's list, so the id and name sent on
				// come from the same category.
				CategoryLive item = gridAdapter.getItem(position);
				startActivity(AgentActivity.intentForFragment(mActivity, 373).putExtra("com.qianseit.westore.EXTRA_VALUE", item.getId()).putExtra("com.qianseit.westore.EXTRA_TITLE", item.getName()));
			}
		});
	}

	private void initRefreshView(){
		refresh_layout.setColorSchemeResources(R.color.action_bar_color);
		refresh_layout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				if (direction == SwipyRefreshLayoutDirection.TOP) {
					startPage = 1;
					if (adapter != null) {
						adapter.clear();
					}
					getLiveList();
				} else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
					// The page is advanced before the request; getLiveList rolls it back if that
					// request fails, e.g. page 2 goes to 3 and returns to 2.
					startPage++;
					getLiveList();
				}
			}
		});
	}

	private void getCategoryList() {
		HttpUtil.getLiveCategoryList( new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				if(isSuccess) {
					List<CategoryLive> categoryLives = new Gson().fromJson(resultObject.optString("liveCategoryList"), new TypeToken<List<CategoryLive>>() {
					}.getType());
					// On failure the tags stay as they were, empty on first load.
					gridAdapter.refreshList(categoryLives);
				}
			}
		});
	}

	private void getLiveList() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("pageNumber", "" + startPage);
		params.addQueryStringParameter("pageSize", "15");
		// No category id is sent here, so the server returns entries from all categories.
		HttpUtil.getLiveList(params, new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				refresh_layout.setRefreshing(false);
				if (isSuccess) {
					// Each successful page is either the first one, which creates the adapter, or
					// is appended to it.
					List<LiveBean> liveList = new Gson().fromJson(resultObject.optString("liveList"), new TypeToken<List<LiveBean>>() {}.getType());
					if (adapter == null) {
						adapter = new RecyAdapter(mActivity, liveList);
						recyclerView.setAdapter(adapter);
					} else {
						adapter.addAll(liveList);
					}
				} else if (startPage > 1) {
					startPage--;
				}
			}
		});
	}

	/**
	 * Binds each category's name into an item_grid_sort view, reusing convertView when the tag
	 * layout passes one in.
	 */
	private class GridAdapter extends BaseListAdapter<CategoryLive> {
		public GridAdapter(Context context, List<CategoryLive> list) {
			super(context, list);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_grid_sort, null);
			}
			CategoryLive item = getItem(position);
			TextView tv_name = (TextView) ViewHolder.get(convertView, R.id.tv_name);
			// The name goes through Run.decoderToUTF_8 before display, unlike the category dialog
			// in EditLiveFragment, which shows names as given.
			tv_name.setText(Run.decoderToUTF_8(item.getName()));
			return convertView;
		}
	}
}
