/*
 * Shows bank-card entries as a bank icon, the bank name, and the holder's name followed by the
 * card's last four digits.
 */
package com.selnotec.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.Run;
import com.selnotec.bean.YinLianInfo;
import com.selnotec.util.ImageLoadHelper;
import com.ydh6.sports.R;

import java.util.List;

public class YinLianAdapter extends BaseListAdapter<YinLianInfo> {

    public YinLianAdapter(Context context, List<YinLianInfo> list) {
        super(context, list);
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_yinlian, null);
        }

        ImageView ivIcon = ViewHolder.get(convertView, R.id.iv_icon);
        TextView tvBank = ViewHolder.get(convertView, R.id.tv_bank);
        TextView tvContent = ViewHolder.get(convertView, R.id.tv_content);

        YinLianInfo info = getList().get(position);

        mImageLoader.displayImage(info.getImagepath(), ivIcon, ImageLoadHelper.setOptions(2));
        tvBank.setText(info.getBank());

        // The last four characters follow 尾号 (ending in), so 6222021234567890 gives the name, two
        // spaces, then 尾号7890. A card id shorter than four characters, such as 123, makes
        // substring start at -1 and throw, and the catch then shows the whole id instead.
        try {
            String card = info.getCardid().substring(info.getCardid().length() - 4, info.getCardid().length());
            tvContent.setText(Run.buildString(info.getUsername(), "  尾号", card));
        }catch (Exception e) {
            tvContent.setText(Run.buildString(info.getUsername(),"  ",info.getCardid()));
        }

        return convertView;
    }
}
