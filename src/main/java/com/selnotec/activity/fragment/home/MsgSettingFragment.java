/*
 * Message-settings screen that lists four notification category titles from string resources.
 * Tapping the time row opens a bottom popup with start and end wheels. The wheel view is inflated
 * in initViews and wrapped in the popup in initDatas, so the wheel fields must exist before
 * initPopWindow runs. The list adapter only binds each title into a recycled row.
 */
package com.selnotec.activity.fragment.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.custom.MyListView;
import com.selnotec.wheelview.NumericWheelAdapter;
import com.selnotec.wheelview.WheelView;
import com.ydh6.sports.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息设置
 *
 */
public class MsgSettingFragment extends ActionBarFragment {


	private MyListView listView;
	private LinearLayout llTime;
	private WheelView wvStartHour, wvStartSecond, wvEndHour, wvEndSecond;
	private View timeView;
	private PopupWindow popTimeWindow;

	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_msg_setting;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForLeft("消息设置");
		listView = findViewById(R.id.listview);
		llTime = findViewById(R.id.ll_time, true);
		// Inflated without a parent because the popup, not this layout, hosts it; its width is set
		// to the screen width in initPopWindow.
		timeView = mInflater.inflate(R.layout.ui_time_wheel, null);
		wvStartHour = timeView.findViewById(R.id.wheel_start_hour);
		wvStartSecond = timeView.findViewById(R.id.wheel_start_second);
		wvEndHour = timeView.findViewById(R.id.wheel_end_hour);
		wvEndSecond = timeView.findViewById(R.id.wheel_end_second);

	}

	@Override
	public void initDatas(Bundle savedInstanceState) {
		List<String> aList = new ArrayList<>();
		aList.add(getString(R.string.inform_order));
		aList.add(getString(R.string.inform_coupon));
		aList.add(getString(R.string.inform_goods));
		aList.add(getString(R.string.inform_system));
		listView.setAdapter(new MsgAdapter(mContext, aList));
		initPopWindow();
	}

	@Override
	public void onClick(View v) {
		if (v == llTime) {
			// Shown at the bottom of the screen, anchored on the root view R.id.main, with no
			// offset.
			popTimeWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
		} else {
			super.onClick(v);
		}
	}


	@SuppressLint("NewApi")
	private void initPopWindow() {
		Point screenSize = Run.getScreenSize(mActivity.getWindowManager());
		// The last argument makes the popup focusable, so it takes touch and key input while it is
		// open.
		popTimeWindow = new PopupWindow(timeView, screenSize.x, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// A background drawable together with outside-touchable lets a touch outside the popup
		// dismiss it.
		popTimeWindow.setBackgroundDrawable(new BitmapDrawable());
		popTimeWindow.setOutsideTouchable(true);
		popTimeWindow.setTouchable(true);
		popTimeWindow.setAnimationStyle(R.style.anim_menu_bottombar);

		// The hour wheels use the range 0–24 and the minute-position wheels use 0–59; each wheel is
		// cyclic so scrolling wraps around.
		wvStartHour.setAdapter(new NumericWheelAdapter(0, 24));
		wvStartSecond.setAdapter(new NumericWheelAdapter(0, 59));
		wvStartHour.setCyclic(true);
		wvStartSecond.setCyclic(true);
		// TEXT_SIZE is a public field assigned per wheel, so each of the four wheels is set on its
		// own.
		wvStartHour.TEXT_SIZE = 30;
		wvStartSecond.TEXT_SIZE = 30;

		wvEndHour.setAdapter(new NumericWheelAdapter(0, 24));
		wvEndSecond.setAdapter(new NumericWheelAdapter(0, 59));
		wvEndHour.setCyclic(true);
		wvEndSecond.setCyclic(true);
		wvEndHour.TEXT_SIZE = 30;
		wvEndSecond.TEXT_SIZE = 30;
	}

	/**
	 * Adapts the category title list; each row shows only its title.
	 */
	private class MsgAdapter extends BaseListAdapter<String> {

		public MsgAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflates a new row only when no recycled view is passed in; otherwise the
				// existing row is reused and only its text changes.
				convertView = mInflater.inflate(R.layout.item_msg_setting, null);
			}
			TextView tvTitle = ViewHolder.get(convertView, R.id.tv_title);
			String title = getList().get(position);
			tvTitle.setText(title);
			return convertView;
		}
	}

}
