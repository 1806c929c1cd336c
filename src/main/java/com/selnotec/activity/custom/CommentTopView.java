/*
 * Shows five comment filter tabs inflated from one layout and highlights the one that is tapped.
 * onClick passes the clicked tab first and the other four after it to refreshLayoutView. That
 * method gives the first tab's two text children the highlight color and gives the rest the dark
 * text color.
 */
package com.selnotec.activity.custom;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ydh6.sports.R;

public class CommentTopView extends FrameLayout implements
		android.view.View.OnClickListener {

	// 全部
	private LinearLayout llAll;
	// 好评
	private LinearLayout llGood;
	// 中评
	private LinearLayout llMedium;
	// 差评
	private LinearLayout llBad;
	// 有图
	private LinearLayout llImage;

	private onCommentCheckListener listener;

	public CommentTopView(Context context) {
		super(context);
		init();
	}

	private void init() {
		// Inflated without a root and then added, so the XML root's layout attributes are not
		// applied.
		View view = inflate(getContext(), R.layout.comment_view, null);
		llAll = (LinearLayout) view.findViewById(R.id.ll_comment_all);
		llGood = (LinearLayout) view.findViewById(R.id.ll_comment_good);
		llMedium = (LinearLayout) view.findViewById(R.id.ll_comment_medium);
		llBad = (LinearLayout) view.findViewById(R.id.ll_comment_bad);
		llImage = (LinearLayout) view.findViewById(R.id.ll_comment_image);

		llAll.setOnClickListener(this);
		llGood.setOnClickListener(this);
		llMedium.setOnClickListener(this);
		llBad.setOnClickListener(this);
		llImage.setOnClickListener(this);
		addView(view);
	}
	
	private void setCommentCheck(){
		
	}

	@Override
	public void onClick(View v) {
		// Tabs are matched by reference. The order after the first argument does not matter, since
		// those tabs all get the same color; for example, tapping llBad highlights llBad and
		// darkens the other four.
		if (v == llAll) {
			refreshLayoutView(llAll, llGood, llMedium, llBad, llImage);
		} else if (v == llGood) {
			refreshLayoutView(llGood, llAll, llMedium, llBad, llImage);
		} else if (v == llMedium) {
			refreshLayoutView(llMedium, llGood, llAll, llBad, llImage);
		} else if (v == llBad) {
			refreshLayoutView(llBad, llImage, llMedium, llGood, llAll);
		} else if (v == llImage) {
			refreshLayoutView(llImage, llBad, llMedium, llGood, llAll);
		}
	}

	// 第一个为选中项，其余恢复默认颜色
	private void refreshLayoutView(LinearLayout... layout) {
		// Each tab must have TextViews as its first two children, or the casts fail; an empty
		// argument list changes nothing.
		for (int i = 0; i < layout.length; i++) {
			if (i == 0) {
				TextView tv1 = (TextView) layout[i].getChildAt(0);
				TextView tv2 = (TextView) layout[i].getChildAt(1);
				tv1.setTextColor(getResources().getColor(R.color.action_bar_color));
				tv2.setTextColor(getResources().getColor(R.color.action_bar_color));
			} else {
				TextView tv1 = (TextView) layout[i].getChildAt(0);
				TextView tv2 = (TextView) layout[i].getChildAt(1);
				tv1.setTextColor(getResources().getColor(R.color.westore_text_dark));
				tv2.setTextColor(getResources().getColor(R.color.westore_text_dark));
			}
		}
	}

	public interface onCommentCheckListener {
		void onCheck(int id);
	}

	public void setOnCommentCheckListener(onCommentCheckListener listener) {
		this.listener = listener;
	}

}
