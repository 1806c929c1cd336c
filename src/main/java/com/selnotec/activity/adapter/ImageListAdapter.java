/*
 * Shows ImageInfo entries as image rows. Tapping any row opens ImageSwitchActivity with every
 * image path and the tapped index, so the viewer can start at that image.
 */
package com.selnotec.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnotec.activity.ImageSwitchActivity;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.bean.ImageInfo;
import com.selnotec.util.ImageLoadHelper;
import com.ydh6.sports.R;

import java.util.List;

public class ImageListAdapter extends BaseListAdapter<ImageInfo> {
  private int maxHeight = 0;

  public ImageListAdapter(Context context, List<ImageInfo> list) {
    super(context, list);
  }

  @Override
  public View bindView(final int position, View convertView, ViewGroup parent) {

    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.item_viewflow_image, null);
    }
    ImageView image = ViewHolder.get(convertView, R.id.image);
    ImageInfo info = getList().get(position);
    mImageLoader.displayImage(info.getImagepath(), image, ImageLoadHelper.setOptions(2));
    // A new listener is set on every bind, so a recycled row always reports its current position
    // rather than the one it was created for.
    convertView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The path array is rebuilt at click time from the current list, in adapter order, so
        // extra_postion indexes into it. For example, tapping the third of five images sends
        // position 2 and all five paths.
        String[] strings = new String[getList().size()];
        for (int j = 0; j < getList().size(); j++) {
          strings[j] = getList().get(j).getImagepath();
        }
        Intent intent = new Intent(mContext, ImageSwitchActivity.class);
        intent.putExtra("extra_postion", position);
        intent.putExtra("extra_image_url", strings);
        mContext.startActivity(intent);
      }
    });

    return convertView;
  }

}
