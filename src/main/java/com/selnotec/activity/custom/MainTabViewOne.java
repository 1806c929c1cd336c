/*
 * Fills a fixed four-image layout and a scrolling text banner from two categories of one JSON
 * payload. Type "0" supplies the four images and type "6" supplies the banner image and the
 * scrolling items. initView sizes the four image slots from the screen width. initDatas loads both
 * categories and then shows or hides the banner row. onClick maps each registered view to either
 * an item in infos or the screen opened with circleId.
 */
package com.selnotec.activity.custom;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnotec.activity.AgentActivity;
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
public class MainTabViewOne extends BaseCustomView {
	private ImageView imageview1, imageview2, imageview3, imageview4, ivTop;
	private TextView tvName;
	private AutoScrollTextView scrollTextView;
	public static MainTabViewOne instance;
	private List<MainTabInfo> infos;
	/**
	 * Set from the payload's circleid when initDatas runs, and read by onClick for the banner and
	 * hot views.
	 */
	private String circleId;
	
	
	public MainTabViewOne(Activity context) {
		super(context);
	}

	@Override
	protected int initLayoutID() {
		return R.layout.item_maintab_viewgroup_1;
	}
	
	/**
	 * Lazy singleton; rebuilt when a different Activity is passed in.
	 */
	public static MainTabViewOne getInstance(Activity context) {
		if (instance == null || instance.mActivity != context) {
			instance = new MainTabViewOne(context);
		}
		return instance;
	}
	

	@Override
	public void initView() {
		// The views looked up with true here are the ones that onClick switches on. view_hot is
		// looked up only for that.
		findViewById(R.id.view_hot, true);
		tvName = (TextView) findViewById(R.id.tv_name);
		imageview1 = (ImageView) findViewById(R.id.imageview1, true);
		imageview2 = (ImageView) findViewById(R.id.imageview2, true);
		imageview3 = (ImageView) findViewById(R.id.imageview3, true);
		imageview4 = (ImageView) findViewById(R.id.imageview4, true);
		ivTop = (ImageView) findViewById(R.id.iv_top_view);
		scrollTextView = (AutoScrollTextView) findViewById(R.id.auto_textview);
		// 1
		int itemWidth = mScreenSize.x * 432 / 1080;
		int itemHeight = itemWidth * 521 / 432;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
		imageview1.setLayoutParams(params);
		//  2  3
		itemWidth = mScreenSize.x * 648 / 1080 / 2;
		itemHeight = itemWidth * 260 / 324;
		params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
		imageview2.setLayoutParams(params);
		imageview3.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
		// 4
		itemWidth = mScreenSize.x * 648 / 1080;
		itemHeight = itemWidth * 260 / 648;
		params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
		imageview4.setLayoutParams(params);
		
	}

	@Override
	public void initDatas(JSONObject json) {
		try {
			// optString gives an empty string when circleid is absent, so after this line circleId
			// is non-null and the null check in onClick passes.
			circleId = json.optString("circleid");
			JSONArray jsonArray = json.getJSONArray("categorylist");
			// The loop has no break, so every entry is examined and both the "0" and "6"
			// categories can be applied from one payload.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (TextUtils.equals("0",jsonObject.optString("type"))) {
					Gson gson = new Gson();
					Type type = new TypeToken<List<MainTabInfo>>() {
					}.getType();
					infos = gson.fromJson(jsonObject.optString("contentlist"), type);
					tvName.setText(jsonObject.optString("name"));
					
					// This needs at least four items. With fewer, get throws, the catch below ends
					// the loop, and any categories after this one are not processed.
					mImageLoader.displayImage(infos.get(0).getImagepath(), imageview1, ImageLoadHelper.setOptions(2));
					mImageLoader.displayImage(infos.get(1).getImagepath(), imageview2, ImageLoadHelper.setOptions(2));
					mImageLoader.displayImage(infos.get(2).getImagepath(), imageview3, ImageLoadHelper.setOptions(2));
					mImageLoader.displayImage(infos.get(3).getImagepath(), imageview4, ImageLoadHelper.setOptions(2));
					
				}
				
				if (TextUtils.equals("6",jsonObject.optString("type"))) {
					String imagePath = jsonObject.optString("imagepath");
					if (!TextUtils.isEmpty(imagePath)) {
						mImageLoader.displayImage(imagePath, ivTop, ImageLoadHelper.setOptions(2));
					} else {
						ivTop.setVisibility(View.GONE);
					}
					Gson gson = new Gson();
					Type type = new TypeToken<List<MainTabInfo>>() {}.getType();
					List<MainTabInfo> topInfos = gson.fromJson(jsonObject.optString("contentlist"), type);
					scrollTextView.setTextList(topInfos);
					scrollTextView.setOnItemClickListener(new AutoScrollTextView.OnItemClickListener() {
						@Override
						public void onItemClick(MainTabInfo info) {
							// Scrolling items pass their url as the target, while the four image
							// slots go through intentToInfo with infos.
							intentToType(info.getType(), info.getUrl());
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs even after an exception, so the banner row follows whatever list the scroll
		// view holds at this point.
		if (scrollTextView.getTextList().size() > 0) {
			findViewById(R.id.ll_top_view).setVisibility(View.VISIBLE);
			scrollTextView.startAutoScroll();
		} else {
			findViewById(R.id.ll_top_view).setVisibility(View.GONE);
			if (scrollTextView.isAutoScroll())
				scrollTextView.stopAutoScroll();
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageview1:	
				// Indexes 0 to 3 match the four slots; a click before data loads, or with fewer
				// items, is ignored.
				intentToInfo(infos, 0);
				break;
			case R.id.view_hot:
			case R.id.iv_top_view:
				if(circleId != null) 
					startActivity(AgentActivity.intentForFragment(mActivity, 293)
							.putExtra("com.qianseit.westore.EXTRA_VALUE", circleId));
				break;
			case R.id.imageview2:
				intentToInfo(infos, 1);
				break;
			case R.id.imageview3:
				intentToInfo(infos, 2);
				break;
			case R.id.imageview4:
				intentToInfo(infos, 3);
				break;
	
			default:
				break;
		}
	}
}
