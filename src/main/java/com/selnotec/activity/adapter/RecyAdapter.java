/*
 * Binds live-stream entries into list rows showing the cover, title, category, viewer count and a
 * live or not-live label. A tap on a row launches MobilePlayActivity. Each bind reads the LiveBean
 * at the position and fills the row. It then registers a click handler that captures that bean, so
 * the playback request carries that bean's id and play URL.
 */
package com.selnotec.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.lecloud.MobilePlayActivity;
import com.selnotec.bean.LiveBean;
import com.ydh6.sports.R;

import java.util.List;
import java.util.UUID;

public class RecyAdapter extends BaseListAdapter<LiveBean> {

    public RecyAdapter(Context context, List<LiveBean> list) {
        super(context, list);
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is no view to reuse; a reused convertView keeps its
        // children, and ViewHolder.get looks them up again by id.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_lived_list, null);
        }
        final LiveBean item = getItem(position);
        ImageView image = ViewHolder.get(convertView, R.id.image);
        TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
        TextView tv_category = ViewHolder.get(convertView, R.id.tv_category);
        TextView tv_people =  ViewHolder.get(convertView, R.id.tv_people_count);
        TextView tv_status =  ViewHolder.get(convertView,R.id.tv_status);
        mImageLoader.displayImage(item.getCover(), image);
        tv_content.setText(item.getTitle());
        // Only status 0 shows 直播中 (live now); every other value shows 未直播 (not live).
        if (item.getStatus() == 0) {
            tv_status.setText("直播中");
        }else{
            tv_status.setText("未直播");
        }
        tv_category.setText(item.getCategory().getName());
        // The looks count is followed by 人, so 120 shows as 120人.
        tv_people.setText(item.getLooks() + "人");
        // The anonymous listener closes over the final item from this bind, so the extras below
        // come from the bean at this position rather than from the callback's position or values
        // arguments.
        setOnInViewClickListener(R.id.convertView,new onInternalClickListener() {

            @Override
            public void OnClickListener(View parentV, View v, Integer position, Object values, boolean isLongClick) {
                Intent intent = new Intent(mContext, MobilePlayActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("liveId", item.getId());  // String - liveId:直播id
                mBundle.putInt("playMode", 10003);
                mBundle.putString("path", item.getPlayUrl());// String - path:URL直接指定播放路径
                mBundle.putBoolean("pano", false);
                mBundle.putBoolean("hasSkin", false);      // boolean - hasSkin：是否显示皮肤
                // customerId is a fresh random UUID on every tap, so two launches never share one.
                mBundle.putString("customerId", UUID.randomUUID().toString());
                intent.putExtra("data", mBundle);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

}
