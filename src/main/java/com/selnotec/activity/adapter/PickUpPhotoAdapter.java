/*
 * Shows picked photos as square grid cells sized from the screen width. A placeholder entry
 * "add_image" shows only the add view. Real entries are local file paths loaded with Picasso. Each
 * gets a delete button that removes its entry from the list.
 */
package com.selnotec.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.Run;
import com.selnotec.util.PixelUtil;
import com.squareup.picasso.Picasso;
import com.ydh6.sports.R;

import java.util.List;

public class PickUpPhotoAdapter extends BaseListAdapter<String> {
	public PickUpPhotoAdapter(Context context, List<String> list) { 
		super(context, list); 
	}  
  
	@Override  
	public View bindView(int position, View convertView, ViewGroup parent) {  
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_card_create_photo, null);
		}
		final ImageView photo = ViewHolder.get(convertView, R.id.iv_pick_photo);
		final ImageView delete = ViewHolder.get(convertView, R.id.iv_pick_photo_delete);
		ImageView ivDeletePhoto = ViewHolder.get(convertView, R.id.iv_delete_view);
		
		// The cell side is a third of the screen width minus PixelUtil.px2dp(20); on a 1080 px
		// wide screen that is 360 minus that value.
		int width = (mScreenSize.x / 3) - PixelUtil.px2dp(20);
		String imgPath = getList().get(position);
		
		convertView.findViewById(R.id.rel_view).setLayoutParams(new FrameLayout.LayoutParams(width, width));
		photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The "add_image" entry is a marker, not a path: its photo and delete views are hidden and
		// the add view is shown.
		if (TextUtils.equals(imgPath, "add_image")) {
			delete.setVisibility(View.GONE);
			photo.setVisibility(View.GONE);
			ivDeletePhoto.setVisibility(View.VISIBLE);
		} else {
			delete.setVisibility(View.VISIBLE);
			ivDeletePhoto.setVisibility(View.GONE);
			photo.setVisibility(View.VISIBLE);
			setOnInViewClickListener(R.id.iv_pick_photo_delete, clickListener);
			
			Picasso.with(mContext)
				.load("file://" + imgPath)
				.error(R.drawable.default_error)
				.resize(width, width)
				.noFade()
				.centerCrop()
				.into(photo);
		}
		return convertView;  
	}  
	
	private onInternalClickListener clickListener = new onInternalClickListener() {
		
		@Override
		public void OnClickListener(View parentV, View v, Integer position,
				Object values, boolean isLongClick) {
			//删除图片
			try {
				// If removing the entry throws, the user is alerted and the whole list is cleared
				// and redrawn, which also drops any "add_image" marker.
				remove(position);
			} catch (Exception e) {
				Run.alert(mContext, "删除图片失败请重新添加!!");
				getList().clear();
				notifyDataSetChanged();
			}
		}
	};
}
