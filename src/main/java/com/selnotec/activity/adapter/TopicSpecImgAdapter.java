/*
 * Lists a topic's images full width, one per row, building each row's ImageView in code rather
 * than from a layout. The caller's screen width fixes the row width, and the height follows each
 * picture's shape.
 */
package com.selnotec.activity.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.base.BaseActivity;
import com.selnotec.bean.ImageInfo;
import com.selnotec.util.ImageLoadHelper;

import java.util.List;

/**
 * The pictures of a topic, one under another, each as wide as the screen.
 */
public class TopicSpecImgAdapter extends BaseListAdapter<ImageInfo> {

	private int width;

	public TopicSpecImgAdapter(BaseActivity context, List<ImageInfo> list,
			ImageLoader imageLoader, int screenWidth) {
		super(context, list);
		// Replaces the loader the base constructor took, so rows use the one the caller passed.
		mImageLoader = imageLoader;
		width = screenWidth;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(mContext);
			// Width is fixed and height wraps. With adjustViewBounds and FIT_CENTER the row takes
			// the picture's aspect ratio, e.g. a 800×400 picture on a 1080-wide screen gives a row
			// about 540 tall.
			image.setLayoutParams(new AbsListView.LayoutParams(width,
					AbsListView.LayoutParams.WRAP_CONTENT));
			image.setAdjustViewBounds(true);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		// Reads the list directly with no modulo, unlike getItem, so the position must be inside
		// the list.
		mImageLoader.displayImage(getList().get(position).getImagepath(), image,
				ImageLoadHelper.setOptions(2));
		return image;
	}
}
