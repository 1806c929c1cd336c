/*
 * Binds FightListInfo entries to ranking rows showing an image, title, intro, time, address and
 * distance. Every text field passes through the base adapter's decoderToUTF_8. Tapping a row opens
 * a fragment screen hosted by AgentActivity and passes the entry's id as an extra.
 */
package com.selnotec.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.bean.FightListInfo;
import com.ydh6.sports.R;

import java.util.List;

public class FightListAdapter extends BaseListAdapter<FightListInfo> {
  public FightListAdapter(Context context, List<FightListInfo> list) {
    super(context, list);
  }

  @Override
  public View bindView(final int position, View convertView, ViewGroup parent) {
    // The row listener is attached only when a new row is inflated; recycled rows are not
    // re-registered here.
    if (convertView == null) {
      convertView = View.inflate(mContext, R.layout.item_fight_list_rank, null);
      setOnInViewClickListener(R.id.convertView, listener);
    }

    ImageView ivHead = ViewHolder.get(convertView, R.id.iv_fight_list_item);
    TextView tvTitle = ViewHolder.get(convertView,R.id.tv_fight_item_title);
    TextView tvContent = ViewHolder.get(convertView,R.id.tv_fight_item_intro);
    TextView tvDateTime = ViewHolder.get(convertView,R.id.tv_fight_item_time);
    TextView tvArea = ViewHolder.get(convertView,R.id.tv_fight_item_position);
    TextView tvDistance = ViewHolder.get(convertView,R.id.tv_fight_item_far);

    FightListInfo info = getList().get(position);

    // Uses the image loader's default options, unlike the other adapters, which pass
    // ImageLoadHelper options.
    mImageLoader.displayImage(info.getImagepath(), ivHead);

    tvTitle.setText(decoderToUTF_8(info.getTitle()));
    tvContent.setText(decoderToUTF_8(info.getContent()));
    tvDateTime.setText(decoderToUTF_8(info.getDatetime()));
    tvArea.setText(decoderToUTF_8(info.getAddress()));
    tvDistance.setText(decoderToUTF_8(info.getDistance()));
    return convertView;
  }


  private onInternalClickListener listener = new onInternalClickListener() {
    @Override
    public void OnClickListener(View parentV, View v, Integer position, Object values, boolean isLongClick) {
      switch (v.getId()) {
        case R.id.convertView:
          // The numeric argument selects which fragment AgentActivity hosts. The entry is looked
          // up again by position from the list rather than taken from values.
          mContext.startActivity(AgentActivity.intentForFragment(mContext,
                  323)
                  .putExtra("com.qianseit.westore.EXTRA_DATA", getList().get(position).getId()));
          break;

        default:
          break;
      }
    }
  };
}
