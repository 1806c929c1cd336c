/*
 * Shows a titled grid of images taken from the category whose type is "3" in a JSON payload, and
 * hides the whole view when that category yields no items. getInstance reuses one static instance
 * while the same Activity asks for it. initDatas parses the category's contentlist into infos and
 * gives the same list to LifeAdapter. The grid's click listener reads infos by position, so each
 * cell opens the item it shows.
 */
package com.selnotec.activity.custom;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.BaseCustomView;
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
public class MainTabViewFour extends BaseCustomView {
	private GridView gridView;
	private TextView tvName;
	public static MainTabViewFour instance;
	/**
	 * Null until a matching category parses. A later call that finds no match or throws leaves the
	 * earlier list in place.
	 */
	private List<MainTabInfo> infos;
	

	public MainTabViewFour(Activity context) {
		super(context);
	}

	@Override
	protected int initLayoutID() {
		return R.layout.item_maintab_viewgroup_4;
	}
	
	/**
	 * Lazy singleton; rebuilt when a different Activity is passed in.
	 */
	public static MainTabViewFour getInstance(Activity context) {
		if (instance == null || instance.mActivity != context) {
			instance = new MainTabViewFour(context);
		}
		return instance;
	}
	
	@Override
	public void initView() {
		tvName = (TextView) findViewById(R.id.tv_name);
		gridView = (GridView) findViewById(R.id.gridview);
	}

	@Override
	public void initDatas(JSONObject json) {

		try {
			JSONArray jsonArray = json.getJSONArray("categorylist");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// Entries without a type read as an empty string and never match. The break stops
				// at the first matching category, so later ones with the same type are ignored.
				if (TextUtils.equals("3",jsonObject.optString("type"))) {
					Gson gson = new Gson();
					Type type = new TypeToken<List<MainTabInfo>>() {
					}.getType();
					infos = gson.fromJson(jsonObject.optString("contentlist"), type);
					tvName.setText(jsonObject.optString("name"));
					LifeAdapter adapter = new LifeAdapter(mActivity, infos);
					gridView.setAdapter(adapter);
					break;
				}
			}
			
			
			
		} catch (Exception e) {

		}
		// Also reached after an exception, for example when categorylist is missing and
		// getJSONArray throws.
		if (infos == null || infos.size() == 0) {
			mView.setVisibility(View.GONE);
		} else {
			mView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initList() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				MainTabInfo info = infos.get(position);
				// The item's own type and object id are passed on, so cells in one grid can lead
				// to different kinds of target.
				intentToType(info.getType(), info.getObjectid());
			}
		});
	}

	private class LifeAdapter extends BaseListAdapter<MainTabInfo> {
		public LifeAdapter(Context mContext, List<MainTabInfo> mList) {
			super(mContext, mList);
		}

		@Override
		public View bindView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = View.inflate(mContext, R.layout.item_main_brand, null);
			}
			ImageView imageView = ViewHolder.get(view, R.id.imageview1);
			// For a 1080-pixel-wide screen this gives 360 wide and 360*340/359 = 340 high after
			// integer division, which keeps the 359:340 shape.
			int itemWidth = mScreenSize.x / 3;
			int itemHeight = itemWidth * 340 / 359;
			
			imageView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth,itemHeight));
			MainTabInfo info = getList().get(position);
			mImageLoader.displayImage(info.getImagepath(), imageView, ImageLoadHelper.setOptions(2) );
			return view;
		}
	}

}
