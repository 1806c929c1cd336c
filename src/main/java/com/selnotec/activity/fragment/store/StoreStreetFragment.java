/*
 * Shows a tabbed pager of store categories fetched from the server. initDatas reads an optional
 * category id from the arguments, styles the tab strip, then opens a progress dialog and requests
 * the category list. On success each category JSON object becomes one page in MyPagerAdapter, the
 * tabs are bound to the pager, and the page whose "id" equals the argument id is selected. Each
 * page is a StoreStreetListFragment that receives its category "id" under the same extra key used
 * to read the argument here.
 */
package com.selnotec.activity.fragment.store;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;

import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.custom.PagerSlidingTabStrip;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreStreetFragment extends ActionBarFragment{

	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	
	private MyPagerAdapter adapter;
	/**
	 * Read only to preselect a tab once the categories arrive; null keeps the pager on its first
	 * page.
	 */
	private String cateId;
	
	public StoreStreetFragment() {
	}
	
	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_store_street;
	}
	
	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForLeft("店铺街");
		tabs = (PagerSlidingTabStrip)findViewById(R.id.tabs);
		pager = (ViewPager)findViewById(R.id.pager);
	}
	
	@Override
	public void initDatas(Bundle savedInstanceState) {
		Bundle argus = getArguments();
		if (null != argus) {
			cateId = argus.getString("com.qianseit.westore.EXTRA_VALUE");
		}
		tabs.setIndicatorHeight(5);
		tabs.setIndicatorColorResource(R.color.red);
		tabs.setUnderlineHeight(0);
		tabs.setTextColorResource(R.color.westore_text_dark);
		tabs.setDividerColor(Color.TRANSPARENT);
		doGetTopSort();
	}
	
	private void doGetTopSort() {
		ProgressDialog.openDialog(mActivity);
		HttpUtil.getShopCateList(null, new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				if (isSuccess) {
					try {
						// The list must sit under "procatelist"; if that key is missing,
						// getJSONArray throws and the catch below ends setup before any adapter is
						// set.
						JSONArray array = resultObject.getJSONArray("procatelist");
						List<JSONObject> list = new ArrayList<JSONObject>();
						for (int i = 0; i < array.length(); i++) {
							list.add(array.getJSONObject(i));
						}
						// The child fragment manager is used because the pages are fragments
						// nested inside this fragment.
						adapter = new MyPagerAdapter(getChildFragmentManager(), list);
						pager.setAdapter(adapter);
						// Converts 4 dp to pixels for the current screen, e.g. 4 dp at density 2.0
						// gives 8 px between pages.
						final int pageMargin = (int) TypedValue
								.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
										.getDisplayMetrics());
						pager.setPageMargin(pageMargin);
						tabs.setViewPager(pager);
						if (cateId != null) {
							for (int i = 0; i < list.size(); i++) {
								JSONObject object = list.get(i);
								// TextUtils.equals accepts nulls, and optString gives an empty
								// string for a missing "id", so no entry throws here; the first
								// match wins, and no match leaves page 0 selected.
								if (TextUtils.equals(cateId, object.optString("id"))) {
									pager.setCurrentItem(i);
									break;
								}
							}
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}
	
	/**
	 * One page per category object, in server order; titles and page arguments both come from that
	 * object.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		private List<JSONObject> list;
		
		public MyPagerAdapter(FragmentManager fm, List<JSONObject> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// optString returns an empty string when "name" is absent, so a nameless category
			// still gets a tab.
			return Run.decoderToUTF_8(list.get(position).optString("name"));
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when no fragment for that position is
			// already held by the manager, so the category id is bound once per page instance.
			StoreStreetListFragment sf = new StoreStreetListFragment();
			Bundle bundle = new Bundle();
			bundle.putString("com.qianseit.westore.EXTRA_VALUE", list.get(position).optString("id"));
			sf.setArguments(bundle);			
			return sf;
		}
	}
}
