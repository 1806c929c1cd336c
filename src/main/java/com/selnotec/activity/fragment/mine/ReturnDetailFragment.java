/*
 * Shows the details of one refund record. The refund id comes from the host activity's intent, and
 * the record is fetched over HTTP. The JSON fields are then written into labels cached by
 * initViews, which must have run before the callback arrives. No request is sent when the id extra
 * is absent, so the layout's own text stays.
 */
package com.selnotec.activity.fragment.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import org.json.JSONObject;

/**
 * Function:
 * 退款详情
 */
public class ReturnDetailFragment extends ActionBarFragment {

    /**
     * Refund id read from the intent extra; it stays null when the intent or extra is missing, and
     * that is what prevents doGetDetail from running.
     */
    private String returnid;

    private CheckBox cbStatus;
    private TextView tvPrice;
    private TextView tvTime;
    private TextView tvStore;
    private TextView tvType;
    private TextView tvPriceTwo;
    private TextView tvReason;
    private TextView tvRemark;
    private TextView tvNumber;
    private TextView tvApplyTime;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.frag_return_detail;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        cbStatus = (CheckBox) findViewById(R.id.cb_status);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvStore = (TextView) findViewById(R.id.tv_store);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvPriceTwo = (TextView) findViewById(R.id.tv_price_2);
        tvReason = (TextView) findViewById(R.id.tv_reason);
        tvRemark = (TextView) findViewById(R.id.tv_remark);
        tvNumber = (TextView) findViewById(R.id.tv_number);
        tvApplyTime = (TextView) findViewById(R.id.tv_apply_time);
    }

    @Override
    public void initLists(Bundle savedInstanceState) {
    }

    @Override
    public void initDatas(Bundle savedInstanceState) {
        Intent intent = mActivity.getIntent();
        if (intent != null) {
            returnid = intent.getStringExtra("com.qianseit.westore.EXTRA_VALUE");
        }
        if (returnid != null) {
            doGetDetail();
        }
    }

    /**
     * Opens the progress dialog, then requests the record. The callback parses only when isSuccess
     * is true. Any exception thrown while parsing is swallowed, so a bad payload leaves the labels
     * partly filled or untouched rather than crashing.
     */
    private void doGetDetail() {
        ProgressDialog.openDialog(mActivity);
        HttpUtil.getReturnInfo(returnid, new JsonCallBack() {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                if (isSuccess) {
                    try {
                        paserJsonObject(resultObject);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Text fields use optString, which gives an empty string for a missing key, so each value
     * passed to Run.isEmpty with the placeholder "无" is non-null. tvPrice and tvPriceTwo both show
     * returnprice, the first with a label prefix and the second bare.
     */
    private void paserJsonObject(JSONObject resultObject) throws Exception {
        tvPrice.setText("退款金额: " + Run.isEmpty(resultObject.optString("returnprice"), "无"));
        tvTime.setText("退款时间: " + Run.isEmpty(resultObject.optString("returndate"), "无"));
        tvStore.setText(Run.isEmpty(resultObject.optString("shopname"), "无"));
        tvPriceTwo.setText(Run.isEmpty(resultObject.optString("returnprice"), "无"));
        tvReason.setText(Run.isEmpty(resultObject.optString("reason"), "无"));
        tvStore.setText(Run.isEmpty(resultObject.optString("shopname"), "无"));
        tvRemark.setText(Run.isEmpty(resultObject.optString("remark"), "无"));
        tvNumber.setText(Run.isEmpty(resultObject.optString("returnno"), "无"));
        tvApplyTime.setText(Run.isEmpty(resultObject.optString("applydate"), "无"));

        // Status and type are compared as strings with TextUtils.equals. Any value other than "0"
        // or "1", including an empty string for a missing key, leaves the checkbox and type label
        // as the layout set them. For example, status "1" checks the box and shows 退款成功.
        String status = resultObject.optString("status");
        String type = resultObject.optString("type");

        // 退款状态 1成功 0失败
        if (TextUtils.equals("0", status)) {
            cbStatus.setChecked(false);
            cbStatus.setText("退款失败");
        } else if (TextUtils.equals("1", status)) {
            cbStatus.setChecked(true);
            cbStatus.setText("退款成功");
        }

        if (TextUtils.equals("0", type)) {
            tvType.setText("退款退货");
        } else if (TextUtils.equals("1", type)) {
            tvType.setText("退款换货 ");
        }

    }

}
