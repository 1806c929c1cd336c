/*
 * Shows a titled horizontal strip of items taken from the category whose type is "4" in a JSON
 * payload, and hides the whole view when that category yields no items. getInstance reuses one
 * static instance while the same Activity asks for it. initView binds the title and the strip, and
 * initDatas parses the category's contentlist into infos and hands that same list to
 * StoreStreetAdapter. The click listener set in initList indexes infos by the clicked position, so
 * adapter rows and clicks stay aligned.
 */
package com.selnotec.activity.custom;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.BaseCustomView;
import com.selnotec.activity.base.Run;
import com.selnotec.bean.MainTabInfo;
import com.selnotec.util.ImageLoadHelper;
import com.ydh6.sports.R;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自定义控件
 */
public class MainTabViewFive extends BaseCustomView {
	private HorizontalListView galleryStore;
	private TextView tvName;
	public static MainTabViewFive instance;
	/**
	 * Shared by the adapter and the click listener. It stays null until a matching category
	 * parses, and it keeps its previous value across calls that find no match.
	 */
	private List<MainTabInfo> infos;


	public MainTabViewFive(Activity context) {
		super(context);
	}

	@Override
	protected int initLayoutID() {
		return R.layout.item_maintab_viewgroup_5;
	}
	
	
	@Override
	public void initView() {
		tvName = (TextView) findViewById(R.id.tv_name);
		galleryStore = (HorizontalListView) findViewById(R.id.listview);
	}
	
	/**
	 * Lazy singleton held in a static field, rebuilt when a different Activity is passed in.
	 */
	public static MainTabViewFive getInstance(Activity context) {
		// The check compares by reference, so a different Activity always gets a newly built view
		// instead of the one made for the earlier Activity.
		if (instance == null || instance.mActivity != context) {
			instance = new MainTabViewFive(context);
		}
		return instance;
	}

	@Override
	public void initList() {
		galleryStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				MainTabInfo info = infos.get(position);
				// The type passed on is the fixed "4" rather than the item's own type; only the
				// object id varies per row.
				intentToType("4", info.getObjectid());
			}
		});
	}

	@Override
	public void initDatas(JSONObject json) {
		try {
			JSONArray jsonArray = json.getJSONArray("categorylist");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// optString yields an empty string for a missing type, so such entries never
				// match. The break keeps only the first matching category.
				if (TextUtils.equals("4",jsonObject.optString("type"))) {
					Gson gson = new Gson();
					Type type = new TypeToken<List<MainTabInfo>>() {
					}.getType();
					infos = gson.fromJson(jsonObject.optString("contentlist"), type);
					tvName.setText(jsonObject.optString("name"));
					StoreStreetAdapter adapter = new StoreStreetAdapter(mActivity, infos);
					galleryStore.setAdapter(adapter);
					
					break;
				}
			}
		} catch (Exception e) {

		}
		
		// This check also runs after an exception, so a payload without categorylist hides the
		// view unless an earlier call left items in infos.
		if (infos == null || infos.size() == 0) {
			mView.setVisibility(View.GONE);
		} else {
			mView.setVisibility(View.VISIBLE);
		}
	}
	
	private  class StoreStreetAdapter extends BaseListAdapter<MainTabInfo>{

		public StoreStreetAdapter(Context mContext, List<MainTabInfo> mList) {
			super(mContext, mList);
		}

		@Override
		public View bindView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = mInflater.inflate(R.layout.item_store_street_view, null);
			}
			ImageView imageView1 = ViewHolder.get(view, R.id.imageview1);
			TextView tv_title = ViewHolder.get(view, R.id.tv_title);
			
			MainTabInfo info = getList().get(position);
			
			mImageLoader.displayImage(info.getImagepath(), imageView1, ImageLoadHelper.setOptions(2));
			tv_title.setText(Run.isEmpty(info.getName(), ""));
			return view;
		}
	}

}
