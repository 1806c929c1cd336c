/*
 * Lists ProductListInfo goods in one of two row layouts chosen by type: horizontal rows, or field
 * rows whose image is a square sized from half the screen width. Every row shows an image, name,
 * price, struck-through market price and sales count. A tap opens a product screen hosted by
 * AgentActivity, passing the product id and the isFreeBuy flag as extras.
 */
package com.selnotec.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.Run;
import com.selnotec.bean.ProductListInfo;
import com.selnotec.util.ImageLoadHelper;
import com.selnotec.util.PixelUtil;
import com.ydh6.sports.R;

import java.util.List;

public class GoodsListAdapter extends BaseListAdapter<ProductListInfo> {
  public static final int TYPE_HORIZONTAL = 1;
  public static final int TYPE_FIELD = 2;
  /**
   * Read when a new row is inflated and on every bind for image sizing, so setType affects binds
   * made after the call.
   */
  private int type = TYPE_HORIZONTAL;

  public GoodsListAdapter(Context context, int type, List<ProductListInfo> list) {
    super(context, list);
    this.type = type;
  }

  public GoodsListAdapter(Context context, int type, List<ProductListInfo> list, boolean isFree) {
    super(context, list);
    this.type = type;
    this.isFreeBuy=isFree;
  }
  /**
   * False unless the four-argument constructor sets it. It is forwarded unchanged as the "freebuy"
   * extra.
   */
  private boolean isFreeBuy;

  public void setType(int type) {
    this.type = type;
  }

  @Override
  public View bindView(int position, View convertView, ViewGroup parent) {

    if (convertView == null) {
      if (type == TYPE_HORIZONTAL) {
        convertView = mInflater.inflate(R.layout.item_goodslist_horizontal_view, null);
      }else if (type == TYPE_FIELD) {
        convertView = mInflater.inflate(R.layout.item_goodslist_field_view, null);
      }

    }
    ImageView ivhead = ViewHolder.get(convertView, R.id.iv_head);
    TextView tvName = ViewHolder.get(convertView, R.id.tv_content);
    TextView tvPrice = ViewHolder.get(convertView, R.id.tv_new_price);
    TextView tvOldPrice = ViewHolder.get(convertView, R.id.tv_old_price);
    TextView tvSaleCount = ViewHolder.get(convertView, R.id.tv_sale_count);
    if (type == TYPE_FIELD) {
      // Half the screen width minus a 20 dp margin. For example, if dp2px(20) returns 40 on a 1080
      // px wide screen, the image becomes 540 − 40 = 500 px square.
      int width = mScreenSize.x / 2 - PixelUtil.dp2px(20);
      ivhead.setLayoutParams(new LinearLayout.LayoutParams(width, width));
    }
    // setFlags replaces the paint's flags with strike-through only. It runs on every bind, so
    // recycled rows keep the line.
    tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    ProductListInfo info = getList().get(position);
    // A null entry skips all text and image binding, so the row keeps whatever it displayed
    // before.
    if (info != null) {
      mImageLoader.displayImage(info.getImagepath(), ivhead, ImageLoadHelper.setOptions(2));
      tvName.setText(Run.decoderToUTF_8(info.getName()));
      tvPrice.setText("¥" + info.getPrice());
      tvOldPrice.setText("¥" + info.getMarketprice());
      tvSaleCount.setText("已售: " + info.getSales());
    }

    // Registered on every bind. The base adapter supplies the row's ProductListInfo as values.
    setOnInViewClickListener(R.id.convertView, listener);
    return convertView;
  }

  private onInternalClickListener listener = new onInternalClickListener() {
    @Override
    public void OnClickListener(View parentV, View v, Integer position, Object values, boolean isLongClick) {
      // The numeric argument chooses the fragment AgentActivity hosts. The product id goes under
      // the EXTRA_VALUE key.
      ProductListInfo info = (ProductListInfo) values;
      ((Activity) mContext).startActivity(AgentActivity.intentForFragment(mContext,
              338)
              .putExtra("com.qianseit.westore.EXTRA_VALUE", info.getId())
              .putExtra("freebuy",isFreeBuy));
    }
  };
}
