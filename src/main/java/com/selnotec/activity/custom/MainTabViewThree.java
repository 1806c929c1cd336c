/*
 * Shows a titled grid of brand images taken from the category whose type is "2" in a JSON payload,
 * and hides the whole view when that category yields no items. getInstance reuses one static
 * instance while the same Activity asks for it. initDatas parses the category's contentlist into
 * infos and gives the same list to BrandAdapter. The grid's click listener reads infos by
 * position, so each cell opens the item whose image it shows.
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
public class MainTabViewThree extends BaseCustomView {
	private GridView gridView;
	private TextView tvName;
	public static MainTabViewThree instance;
	/**
	 * Null until a matching category parses. A later call that finds no match or throws leaves the
	 * earlier list in place.
	 */
	private List<MainTabInfo> infos;
	

	public MainTabViewThree(Activity context) {
		super(context);
	}

	@Override
	protected int initLayoutID() {
		return R.layout.item_maintab_viewgroup_3;
	}
	
	/**
	 * Lazy singleton; rebuilt when a different Activity is passed in.
	 */
	public static MainTabViewThree getInstance(Activity context) {
		if (instance == null || instance.mActivity != context) {
			instance = new MainTabViewThree(context);
		}
		return instance;
	}
	
	@Override
	public void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		tvName = (TextView) findViewById(R.id.tv_name);
	}

	@Override
	public void initDatas(JSONObject json) {
		try {
			JSONArray jsonArray = json.getJSONArray("categorylist");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// Entries without a type read as an empty string and never match. The break stops
				// at the first matching category.
				if (TextUtils.equals("2",jsonObject.optString("type"))) {
					Gson gson = new Gson();
					Type type = new TypeToken<List<MainTabInfo>>() {
					}.getType();
					infos = gson.fromJson(
							jsonObject.optString("contentlist"), type);
					tvName.setText(jsonObject.optString("name"));
					BrandAdapter adapter = new BrandAdapter(mActivity, infos);
					gridView.setAdapter(adapter);
					break;
				}
			}
		} catch (Exception e) {

		}
		// Also reached after an exception, such as a missing categorylist, so the view hides
		// unless an earlier call left items.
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
				// The item's own type and object id are passed on, so the target can differ from
				// cell to cell.
				intentToType(info.getType(), info.getObjectid());
			}
		});
	}

	/**
	 * 品牌馆
	 */
	private class BrandAdapter extends BaseListAdapter<MainTabInfo> {
		public BrandAdapter(Context mContext, List<MainTabInfo> mList) {
			super(mContext, mList);
		}

		@Override
		public View bindView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = View.inflate(mContext, R.layout.item_main_brand, null);
			}
			ImageView imageView = ViewHolder.get(view, R.id.imageview1);
			// Four cells per screen width: a 1080-pixel screen gives 270 wide and 270*160/270 =
			// 160 high, and a 720 screen gives 180 and then 28800/270 = 106 after integer
			// division.
			int itemWidth = mScreenSize.x / 4;
			int itemHeight = itemWidth * 160 / 270;
			imageView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
			MainTabInfo info = getList().get(position);
			mImageLoader.displayImage(info.getImagepath(), imageView, ImageLoadHelper.setOptions(2) );
			return view;
		}
	}

}
