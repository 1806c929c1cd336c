/*
 * Base for reusable views built from one layout. The constructor inflates initLayoutID(), measures
 * the screen, then runs initView and initList. getView(data) detaches the view from any parent,
 * fills it through initDatas and returns it. findViewById(id, true) routes clicks to this object's
 * onClick. intentToType turns a type code from a MainTabInfo entry into an AgentActivity launch.
 */
package com.selnotec.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnotec.activity.AgentActivity;
import com.selnotec.bean.MainTabInfo;

import org.json.JSONObject;

import java.util.List;

/**
 * @Description:抽象自定义视图
 */
public abstract class BaseCustomView implements View.OnClickListener {

	public LayoutInflater mInflater;
	public Activity mActivity;
	public View mView;
	public ImageLoader mImageLoader;
	public Point mScreenSize;

	/**
	 * initLayoutID, initView and initList run inside this constructor, before a subclass's own
	 * field initializers have been assigned.
	 */
	public BaseCustomView(Activity context) {
		mActivity = context;
		mInflater = LayoutInflater.from(context);
		// Inflated with no parent, so the root element's layout params are not applied until the
		// view is added to a container.
		mView = mInflater.inflate(initLayoutID(), null);
		mScreenSize = Run.getScreenSize(context.getWindowManager());
		init();
	}

	/**
	 * 初始化布局id
	 * 
	 * @return
	 */
	protected abstract int initLayoutID();

	private void init() {
		mImageLoader = ImageLoader.getInstance();
		initView();
		initList();
	}

	/**
	 * 初始化视图控件
	 */
	public void initView() {
	};

	/**
	 * 适配器数据
	 */
	public void initList() {
	}

	public final String getString(int resId) {
		return mActivity.getResources().getString(resId);
	}

	public final View findViewById(int id) {
		return mView.findViewById(id);
	}

	public final View findViewById(int id, boolean isOnClick) {
		View v = findViewById(id);
		if (isOnClick) {
			v.setOnClickListener(this);
		}
		return v;
	}

	public final int getColor(int id) {
		return mActivity.getResources().getColor(id);
	}

	/**
	 * 初始化数据
	 * 
	 * @param data
	 */
	public abstract void initDatas(JSONObject data);

	@Override
	public void onClick(View v) {
	}

	/**
	 * Detaching first lets the same instance be added to a new parent on each call, and initDatas
	 * refreshes its contents every time.
	 */
	public View getView(JSONObject data) {
		Run.removeFromSuperView(mView);
		initDatas(data);
		return mView;
	}

	public void startActivity(Intent intent) {
		mActivity.startActivity(intent);
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		mActivity.startActivityForResult(intent, requestCode);
	}

	/** Opens the entry at this slot of infos; a slot with no entry (not loaded, or too few) does nothing. */
	public void intentToInfo(List<MainTabInfo> infos, int index) {
		if (infos != null && index < infos.size() && infos.get(index) != null) {
			intentToType(infos.get(index).getType(), infos.get(index).getObjectid());
		}
	}

	/**
	 * 根据传入的类型判断跳入相应的fragment
	 * 
	 * @param type
	 * @param id
	 */
	public void intentToType(String type, String id) {
		// Types "0" to "8" each open AgentActivity with a fixed fragment code. Types 0, 3, 4, 5
		// and 6 also pass id under an extra key; 0 and 3 share code 281 but use different keys.
		// Any other type, including null, does nothing. For example, type "4" with id "12" starts
		// code 309 with EXTRA_VALUE "12".
		if (TextUtils.equals("0", type)) {
			startActivity(AgentActivity.intentForFragment(mActivity,
					281).putExtra(
							"com.qianseit.westore.EXTRA_DATA", id));
		} else if (TextUtils.equals("1", type)) {
			startActivity(AgentActivity.intentForFragment(mActivity,
					341));
		} else if (TextUtils.equals("2", type)) {
			startActivity(AgentActivity.intentForFragment(mActivity,
					312));
		} else if (TextUtils.equals("3", type)) {
			startActivity(AgentActivity.intentForFragment(mActivity,
					281).putExtra(
							"com.qianseit.westore.EXTRA_VALUE", id));
		} else if (TextUtils.equals("4", type)) {
			startActivity(AgentActivity.intentForFragment(mActivity,
					309).putExtra(
							"com.qianseit.westore.EXTRA_VALUE", id));
		} else if (TextUtils.equals("5", type)) {
			startActivity(AgentActivity.intentForFragment(mActivity,
					338).putExtra(
							"com.qianseit.westore.EXTRA_VALUE", id));
		} else if (TextUtils.equals("6", type)) {
			startActivity(AgentActivity.intentForFragment(mActivity,
					359).putExtra(
							"com.qianseit.westore.EXTRA_HTML", id));
		} else if (TextUtils.equals("7", type)) {
			startActivity(AgentActivity.intentForFragment(mActivity,
					274));
		} else if (TextUtils.equals("8", type)) {
			startActivity(AgentActivity.intentForFragment(mActivity,
					307));
		}
	}
}
