/*
 * Shows a tabbed pager of forum sections whose tabs are rebuilt from the server on every refresh.
 * doReFreshView calls doGetAllDate, which fetches the BBS home list, parses "myForumList" into
 * Forum objects with Gson and builds a new MyPagerAdapter that inserts a fixed live tab at index
 * 0. The tab strip is then rebound to the pager, and the pager returns to the last tab recorded in
 * mPosition. The action-bar button and the add-tag icon both send a logged-out user to the login
 * screen and otherwise open AgentActivity screens.
 */
package com.selnotec.activity.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.LoginActivity;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.BaseApplication;
import com.selnotec.activity.custom.ActionBarView;
import com.selnotec.activity.custom.PagerSlidingTabStrip;
import com.selnotec.activity.fragment.bbs.CircleListFragment;
import com.selnotec.activity.fragment.live.LiveListFragment;
import com.selnotec.bean.Forum;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BBSNewFragment extends ActionBarFragment {
	/**
	 * Index of the last selected tab; it is reapplied after each adapter rebuild so a refresh
	 * keeps the user on the same tab.
	 */
	private int mPosition=0;
	private ImageView icon_add_tag; 
	 private PagerSlidingTabStrip tabs;
	 private ViewPager pager;
	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_bbs_new;
	}
	/**
	 * Replaced with a new instance on each successful fetch and null until the first response,
	 * which is why the add-tag click checks it.
	 */
	private MyPagerAdapter adapter;

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForRight("社区",R.drawable.icon_edit, null, new ActionBarView.onRightImageButtonClickListener() {
			
			@Override
			public void onClick() {
				// A null user id is treated as logged out.
				if(BaseApplication.getInstance().getUserId_2()==null){
					startActivity(new Intent(mActivity, LoginActivity.class));
				}else{
					mActivity.startActivity(AgentActivity.intentForFragment(mActivity, 310));
				}
			}
		});
		icon_add_tag = (ImageView) findViewById(R.id.icon_add_tag);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		tabs.setIndicatorHeight(5);
		tabs.setIndicatorColorResource(R.color.red);
		tabs.setUnderlineHeight(0);
		tabs.setTextColorResource(R.color.westore_text_dark);
		tabs.setDividerColor(Color.TRANSPARENT);
		icon_add_tag.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(BaseApplication.getInstance().getUserId_2()==null){
					startActivity(new Intent(mActivity, LoginActivity.class));
				}else if(adapter!=null){
					// Sends the adapter's current list, including the live entry at index 0, as
					// the extra.
					startActivity(AgentActivity.intentForFragment(mActivity, 375).putExtra("com.qianseit.westore.EXTRA_DATA", adapter.getList()));
				}
			}
		});
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Only selection is tracked; scroll callbacks are ignored.
				mPosition=position;
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
				
			}
		});
		doReFreshView();
	
	}
	@Override
	public void onResume() {
		super.onResume();
		// Runs the refresh again on every resume, in addition to the call from initViews.
		doReFreshView();
		
	}
	
	private void doGetAllDate() {
		HttpUtil.getBbsHomeList(new JsonCallBack() {

			@Override
			public void onSuccess(boolean isSuccess, String msg,
					JSONObject resultObject) {
				if (isSuccess) {
					try {
						ArrayList<Forum> list = getMyCircleList(resultObject);
						// The constructor prepends the live tab, so 3 forums from the server give
						// 4 pages.
						adapter = new MyPagerAdapter(getChildFragmentManager(), list);
						pager.setAdapter(adapter);
						// Converts 4dp to pixels; at a display density of 2.0 this gives 8px
						// between pages.
						final int pageMargin = (int) TypedValue
								.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP,
										4, getResources()
												.getDisplayMetrics());
						pager.setPageMargin(pageMargin);
						// Bound after the new adapter is set so the strip reads the new titles.
						tabs.setViewPager(pager);
						pager.setCurrentItem(mPosition);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});
	}

	private ArrayList<Forum> getMyCircleList(JSONObject object)
			throws Exception {
		// getJSONArray throws when the key is absent, which ends in the caller's catch.
		JSONArray resultArray = object.getJSONArray("myForumList");
		Gson gson = new Gson();
		Type lt = new TypeToken<List<Forum>>() {
		}.getType();
		ArrayList<Forum> infos = gson.fromJson(resultArray.toString(), lt);

		return infos;
	}

	public void doReFreshView(){
		// When logged out, the current pages are emptied immediately, before the new request
		// completes.
		if (BaseApplication.getInstance().getUserId_2() == null) {
			if (null != adapter) {
				// Clears the same list object the adapter was built from.
				adapter.list.clear();
				adapter.notifyDataSetChanged();
			}
		 }
		doGetAllDate();
	}
	
	public class MyPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Holds the caller's list object itself, which the constructor changes in place.
		 */
		private ArrayList<Forum> list;

		public MyPagerAdapter(FragmentManager fm, ArrayList<Forum> titleList) {
			super(fm);
			list=titleList;
			// Prepends a synthetic Forum.OTHER entry, so server forum i appears at page i+1.
			list.add(0, new Forum(Forum.OTHER, null, "直播"));
		}

		public ArrayList<Forum> getList() {
			return list;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return list.get(position).getTitle();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Page 0 matches the live entry inserted in the constructor.
			if(position==0){
				return new LiveListFragment();
			}else{
				CircleListFragment fragment = new CircleListFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("com.qianseit.westore.EXTRA_KEYWORDS", 1);
				// For example, position 2 gets the id of the second forum from the server.
				bundle.putString("forumId", list.get(position).getId());
				fragment.setArguments(bundle);
				return fragment;
			}
		}
	}
}
