/*
 * Lists the live entries of one category, whose id and title come from the arguments, 15 per page.
 * A pull from the top resets to page 1 and clears the adapter; a pull from the bottom asks for the
 * next page. startPage is shared between the refresh listener and the request callback. The
 * adapter is created on the first successful response and appended to after that.
 */
package com.selnotec.activity.fragment.live;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.selnotec.activity.adapter.RecyAdapter;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.bean.LiveBean;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import java.util.List;

import org.json.JSONObject;

public class LiveCategoryFragment extends ActionBarFragment {

	private String categoryId;
	private ListView recyclerView;
	private SwipyRefreshLayout refresh_layout;
	private int startPage = 1;
	private RecyAdapter adapter;

	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_live_category;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForLeft(getArguments().getString("com.qianseit.westore.EXTRA_TITLE"));
		recyclerView = (ListView) findViewById(R.id
				.listview);
		refresh_layout = (SwipyRefreshLayout) findViewById(R.id.refresh_layout);
		categoryId = getArguments().getString("com.qianseit.westore.EXTRA_VALUE");
		initRefreshView();
		getLiveList();
	}

	private void initRefreshView(){
		refresh_layout.setColorSchemeResources(R.color.action_bar_color);
		refresh_layout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				if (direction == SwipyRefreshLayoutDirection.TOP) {
					// Clearing before reloading page 1 makes the reload replace the list instead
					// of adding duplicates to it.
					startPage = 1;
					if (adapter != null) {
						adapter.clear();
					}
					getLiveList();
				} else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
					// The page is advanced before the request and is rolled back if the
					// request fails, so a failed page is asked for again on the next pull.
					startPage++;
					getLiveList();
				}
			}
		});
	}

	private void getLiveList() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("pageNumber", "" + startPage);
		params.addQueryStringParameter("pageSize", "15");
		// The category id limits the server's list to this category.
		params.addQueryStringParameter("categoryId", categoryId);
		HttpUtil.getLiveList(params, new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				// The spinner is stopped whether the request succeeds or fails.
				refresh_layout.setRefreshing(false);
				if (isSuccess) {
					List<LiveBean> liveList = new Gson().fromJson(resultObject.optString("liveList"), new TypeToken<List<LiveBean>>() {}.getType());
					// The first successful page creates the adapter and attaches it; later pages,
					// including page 1 after a clear, are appended.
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
}
