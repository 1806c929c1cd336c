// Stand-in for the Flyco dialog library (not served): only the members this app calls.
package com.flyco.dialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.base.BaseDialog;

import java.util.ArrayList;

/** A title over a list of menu items; a tap goes to the OnOperItemClickL, or closes the dialog when none is set. */
public class NormalListDialog extends BaseDialog<NormalListDialog> {
	private ArrayList<DialogMenuItem> items;
	private String title = "提示";
	private ListView listView;
	private LayoutAnimationController layoutAnimation;
	private OnOperItemClickL onOperItemClickL;

	public NormalListDialog(Context context, ArrayList<DialogMenuItem> items) {
		super(context);
		this.items = items;
		widthScale(0.8f);
	}

	public NormalListDialog title(String title) {
		this.title = title;
		return this;
	}

	public NormalListDialog layoutAnimation(LayoutAnimationController animation) {
		layoutAnimation = animation;
		if (listView != null) {
			listView.setLayoutAnimation(animation);
		}
		return this;
	}

	public void setOnOperItemClickL(OnOperItemClickL onOperItemClickL) {
		this.onOperItemClickL = onOperItemClickL;
	}

	@Override
	public View onCreateView() {
		final int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				context.getResources().getDisplayMetrics());
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		TextView tvTitle = new TextView(context);
		tvTitle.setText(title);
		tvTitle.setTextSize(18);
		tvTitle.setTextColor(Color.parseColor("#383838"));
		tvTitle.setPadding(pad, pad, pad, pad);
		root.addView(tvTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		listView = new ListView(context);
		listView.setLayoutAnimation(layoutAnimation);
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
				DialogMenuItem item = items.get(position);
				tv.setText(item.operName);
				tv.setTextSize(16);
				tv.setTextColor(Color.parseColor("#303030"));
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setPadding(pad, pad, pad, pad);
				tv.setCompoundDrawablePadding(pad);
				tv.setCompoundDrawablesWithIntrinsicBounds(item.resId, 0, 0, 0);
				return tv;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onOperItemClickL != null) {
					onOperItemClickL.onOperItemClick(parent, view, position, id);
				} else {
					dismiss();
				}
			}
		});
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return root;
	}

	/**
	 * Empty in this stub, which sets the title and rows only when onCreateView builds them, so a
	 * title() call made after that changes the field but not the shown text; Flyco's own
	 * NormalListDialog applies its title and list settings in this method before showing.
	 */
	@Override
	public void setUiBeforShow() {
	}
}
