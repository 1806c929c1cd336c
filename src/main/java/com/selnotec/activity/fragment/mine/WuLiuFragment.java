/*
 * Shows delivery tracking for one order. initDatas takes the order number from the host activity's
 * intent and, when it is present, doCheck requests the delivery records. On success the callback
 * fills the carrier and tracking-number labels and parses the "deliverylist" JSON string with Gson
 * into WuLiu items, which WuLiuAdapter shows. The empty view is shown when there is no order
 * number, when the request reports failure, when the list is empty, or when parsing throws.
 */
package com.selnotec.activity.fragment.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class WuLiuFragment extends ActionBarFragment {

    private ListView listView;
    private TextView tvCrop, tvNumber;
    /**
     * Order number read from the intent extra in initDatas. It stays null when the activity has no
     * such extra, and then no request is sent.
     */
    private String orderno;


    @Override
    public int getContentViewLayoutID() {
        return R.layout.frag_wuliu;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initActionBarForLeft("查看物流");

        listView = (ListView) findViewById(R.id.lv_detail);

        tvCrop = (TextView) findViewById(R.id.tv_corp);
        tvNumber = (TextView) findViewById(R.id.tv_number);

    }

    @Override
    public void initDatas(Bundle savedInstanceState) {
        // mActivity.getIntent is the intent that started the host activity, not the fragment's
        // arguments, so the order number must be placed on that intent.
        Intent data = mActivity.getIntent();
        if (data != null) {
            orderno = data.getStringExtra("com.qianseit.westore.EXTRA_VALUE");
        }
        if (orderno != null) {
            doCheck();
        } else {
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Binds each WuLiu to a row showing a dot image, its text and its time. The row's styling
     * depends on its position in the list.
     */
    private class WuLiuAdapter extends BaseListAdapter<WuLiu> {

        public WuLiuAdapter(Context context, List<WuLiu> data) {
            super(context, data);
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so each branch below sets the image, both colours and the line
            // visibility. Otherwise a reused row would keep the look of the row it was taken from.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_wuliu_view, null);
            }

            ImageView ivPoint = (ImageView) ViewHolder.get(convertView, R.id.iv_point);
            TextView tvContext = (TextView) ViewHolder.get(convertView, R.id.tv_content);
            TextView tvTime = (TextView) ViewHolder.get(convertView, R.id.tv_time);

            // The newest entry is highlighted
            if (position == 0) {
                ivPoint.setImageResource(R.drawable.icon_point_2);
                tvContext.setTextColor(getResources().getColor(R.color.action_bar_color));
                tvTime.setTextColor(getResources().getColor(R.color.action_bar_color));


            } else {
                ivPoint.setImageResource(R.drawable.icon_point_1);
                tvContext.setTextColor(getResources().getColor(R.color.westore_text_dark));
                tvTime.setTextColor(getResources().getColor(R.color.westore_text_dark));
            }

            // No connecting line below the last entry
            if (position == (getList().size())-1) {
                convertView.findViewById(R.id.view_line).setVisibility(View.INVISIBLE);
            } else {
                convertView.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
            }

            WuLiu info = getList().get(position);
            tvContext.setText(info.context);
            tvTime.setText(info.time);

            return convertView;
        }
    }


    private void doCheck() {
        ProgressDialog.openDialog(mActivity);
        HttpUtil.getDeliveryList(orderno, new JsonCallBack() {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                try {
                    if (isSuccess) {
                        tvCrop.setText("快递公司: " + resultObject.optString("deliveryCorp"));
                        tvNumber.setText("运单编号: " + resultObject.optString("trackingNo"));


                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<WuLiu>>() {
                        }.getType();
                        // optString returns an empty string for a missing key. Gson then yields
                        // null, so infos.size() below throws and the catch shows the empty view.
                        List<WuLiu> infos = gson.fromJson(resultObject.optString("deliverylist"), listType);
                        // The adapter is set even for an empty list, so the ListView's content
                        // always matches the latest response.
                        listView.setAdapter(new WuLiuAdapter(mActivity, infos));
                        if (infos.size() > 0) {
                            findViewById(R.id.empty_view).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                        }
                    } else {
                        findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    findViewById(R.id.empty_view).setVisibility(View.VISIBLE);

                }
            }
        });
    }


    /**
     * Gson fills these fields by name from each element of deliverylist, so the JSON keys must be
     * "time" and "context".
     */
    private class WuLiu {
        String time, context;
    }

}
