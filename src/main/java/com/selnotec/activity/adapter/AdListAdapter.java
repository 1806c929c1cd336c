/*
 * Binds advertisement entries to image rows and turns a tap into navigation chosen by the entry's
 * type code. bindView loads each image and registers the shared listener, which receives the row's
 * AdListInfo as values and either opens a web link or starts an AgentActivity fragment with the
 * entry's content as an extra. getCount reports Integer.MAX_VALUE, so the hosting view sees a
 * practically unbounded row count.
 */
package com.selnotec.activity.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.bean.AdListInfo;
import com.selnotec.util.ImageLoadHelper;
import com.ydh6.sports.R;

import java.util.List;

public class AdListAdapter extends BaseListAdapter<AdListInfo> {

	public AdListAdapter(Context context, List<AdListInfo> list) {
		super(context, list);
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_viewflow_image, null);
		}
		// ViewHolder.get looks up the child by id on the recycled row; the image is shown with
		// options built by ImageLoadHelper around icon_default_800_400.
		ImageView image = ViewHolder.get(convertView, R.id.image);
		AdListInfo adListInfo = getList().get(position);
		mImageLoader.displayImage(adListInfo.getImagepath(), image,
				ImageLoadHelper.setCustomOptions(R.drawable.icon_default_800_400));
		setOnInViewClickListener(R.id.convertView, listener);
		return convertView;
	}
	private onInternalClickListener listener = new onInternalClickListener() {
		@Override
		public void OnClickListener(View parentV, View v, Integer position,
				Object values, boolean isLongClick) {
			AdListInfo adListInfo = (AdListInfo) values;
			String content = adListInfo.getContent();
			// Type "6" treats content as a URI: it first targets the stock browser component and,
			// if that activity is absent, clears the component so any ACTION_VIEW handler can open
			// it; a null content does nothing.
			if (TextUtils.equals("6", adListInfo.getType())) {
				Uri uri = null;
				if (content != null) {
					uri = Uri.parse(content);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setClassName("com.android.browser",
							"com.android.browser.BrowserActivity");
					try {
						mContext.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						intent.setComponent(null);
						mContext.startActivity(intent);
					}
				}
			} else if (TextUtils.equals("3",
					adListInfo.getType())) {
				// The remaining codes map to AgentActivity fragment codes: "3" goes to 338 with
				// EXTRA_VALUE, and "2", "4", "5", "1" go to 341, 306, 312, 274 with EXTRA_DATA;
				// for example, type "4" with content "88" opens 306 carrying "88". Any other type
				// is ignored.
				mContext.startActivity(AgentActivity
						.intentForFragment(
								mContext,
								338)
						.putExtra(
								"com.qianseit.westore.EXTRA_VALUE",
								content));
			} else if (TextUtils.equals("2",
					adListInfo.getType())) {
				mContext.startActivity(AgentActivity
						.intentForFragment(
								mContext,
								341)
						.putExtra(
								"com.qianseit.westore.EXTRA_DATA",
								content));
			} else if (TextUtils.equals("4", adListInfo.getType())) {
				mContext.startActivity(AgentActivity
						.intentForFragment(
								mContext,
								306)
						.putExtra(
								"com.qianseit.westore.EXTRA_DATA",
								content));
			} else if (TextUtils.equals("5",
					adListInfo.getType())) {
				mContext.startActivity(AgentActivity.intentForFragment(mContext,
						312)
						.putExtra(
								"com.qianseit.westore.EXTRA_DATA",
								content));
			} else if (TextUtils.equals("1",
					adListInfo.getType())) {
				mContext.startActivity(AgentActivity.intentForFragment(mContext,
						274)
						.putExtra(
								"com.qianseit.westore.EXTRA_DATA",
								content));
			}
		}
	};
	
	/** 图片加载完成后的监听 **/
	private ImageLoadingListener loadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Scales the view to the screen width while keeping the bitmap's aspect ratio. Here h
			// holds the width and v the height, so an 800x400 bitmap on a 1080-pixel-wide screen
			// gets height 400*1080/800 = 540. The view's layout params must be
			// LinearLayout.LayoutParams, or the cast fails.
			int h = loadedImage.getWidth();
			int v = loadedImage.getHeight();
			int height = (v * mScreenSize.x) / h;
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
			layoutParams.height = height;
			layoutParams.width = mScreenSize.x;
			view.setLayoutParams(layoutParams);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			
		}
	};
}
