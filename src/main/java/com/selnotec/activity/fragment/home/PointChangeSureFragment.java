/*
 * Runs the confirmation screen for exchanging one points product. initDatas fills the product
 * name, the per-item points, the total and the user's mobile from the product passed in the
 * fragment arguments. The quantity buttons change the count and recompute the total. Tapping the
 * address opens a picker whose result arrives in onActivityResult. The buy button submits
 * quantity, address id and product id, then shows the server's message and remaining balance in a
 * one-button dialog. sendMessage separately fetches the user's point balance into myPoint.
 */
package com.selnotec.activity.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.BaseApplication;
import com.selnotec.activity.base.Run;
import com.selnotec.bean.AddressGoodsInfo;
import com.selnotec.bean.ProductPointInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import org.json.JSONObject;

/**
 * 确认兑换
 */
public class PointChangeSureFragment extends ActionBarFragment {

    private TextView tvGoodName;
    private TextView tvPoint;
    private TextView tvSmallPoint;  //单次兑换所用积分
    private TextView tvTotalPoint; //总共用去积分
    /**
     * Null until onActivityResult gets RESULT_OK from the address picker; the buy button refuses
     * to submit while it is null.
     */
    private AddressGoodsInfo addressInfo;
    private TextView tvGoodCount;
    private TextView tvPhone;
    /**
     * Read from the arguments in initDatas and used by the quantity buttons and doChangePoint.
     */
    private ProductPointInfo goodInfo;
    private String myPoint;
    private TextView tvAddress;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.frag_point_change_sure;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initActionBarForLeft("请确认");
        tvGoodName = (TextView) findViewById(R.id.tv_good_name);
        tvPoint = (TextView) findViewById(R.id.tv_good_point);
        tvSmallPoint = (TextView) findViewById(R.id.tv_good_small_point);
        tvTotalPoint = (TextView) findViewById(R.id.tv_good_total_point);
        tvGoodCount = (TextView) findViewById(R.id.tv_shopping_cart_item_count);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvAddress = (TextView) findViewById(R.id.tv_address, true);
        findViewById(R.id.btn_buy_now, true);
        findViewById(R.id.iv_shopping_cart_item_increase, true);
        findViewById(R.id.iv_shopping_cart_item_decrease, true);
    }

    @Override
    public void initDatas(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // This key must match the one PointZoomFragment's exchange button puts the item under.
            goodInfo = (ProductPointInfo) bundle.getSerializable("com.qianseit.westore.EXTRA_DATA");
            if (goodInfo != null) {
                tvGoodName.setText(Run.decoderToUTF_8(goodInfo.getName()));
                tvSmallPoint.setText(Run.decoderToUTF_8(goodInfo.getPoint() + "积分"));
                // The total starts equal to a single exchange's points and is only recomputed when
                // a quantity button is pressed.
                tvTotalPoint.setText(Run.decoderToUTF_8(goodInfo.getPoint() + "积分"));
                tvPoint.setText(Run.decoderToUTF_8(goodInfo.getPoint() + "积分"));
                tvPhone.setText(BaseApplication.getInstance().mUserInfo.getMobile());
            }
        }
    }

    @Override
    public void sendMessage(Bundle savedInstanceState) {
        // Asynchronous; the balance lands in myPoint whenever the response arrives.
        doGetMyPoint();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_shopping_cart_item_decrease://减
                try {
                    // The quantity exists only as the text of tvGoodCount and is parsed back on
                    // every press; any parse failure, such as a non-numeric point value, is caught
                    // and leaves both views unchanged.
                    int count = Integer.parseInt(tvGoodCount.getText().toString());
                    count--;
                    // Clamps at one: pressing decrease at 1 keeps the count at 1, so with a point
                    // value of "200" the total stays "200积分".
                    if (count < 1)
                        count = 1;
                    int point = Integer.parseInt(goodInfo.getPoint());
                    tvTotalPoint.setText(String.valueOf(count * point) + "积分");
                    tvGoodCount.setText(String.valueOf(count));
                } catch (Exception e) {

                }
                break;
            case R.id.iv_shopping_cart_item_increase://加
                try {
                    // No upper bound is applied; with a point value of "200", going from 2 to 3
                    // shows "600积分".
                    int count = Integer.parseInt(tvGoodCount.getText().toString());
                    count++;
                    int point = Integer.parseInt(goodInfo.getPoint());
                    tvTotalPoint.setText(String.valueOf(count * point) + "积分");
                    tvGoodCount.setText(String.valueOf(count));
                } catch (Exception e) {

                }
                break;
            case R.id.tv_address:
                // Request code 2, but onActivityResult does not check the request code, so any
                // RESULT_OK result is read as an address.
                startActivityForResult(
                        AgentActivity.intentForFragment(mActivity, 290).
                                putExtra("com.qianseit.westore.EXTRA_VALUE", false), 2);
                break;
            case R.id.btn_buy_now:
                if (addressInfo == null) {
                    showToast("请选择地址");
                    // Leaves the switch after the toast, so no request is sent without an address.
                    break;
                }
                if (goodInfo != null) {
                    doChangePoint();
                }
                break;
        }
    }

    private void doChangePoint() {
        RequestParams params = new RequestParams();
        // The quantity sent is whatever text the count view currently shows.
        params.addQueryStringParameter("number", tvGoodCount.getText().toString());
        params.addQueryStringParameter("receiverid", addressInfo.getId());
        params.addQueryStringParameter("productid", goodInfo.getId());
        HttpUtil.changePoint(params, new JsonCallBack(mActivity) {

            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                if (isSuccess) {
                    // Only a successful response shows the dialog, and the remaining balance is
                    // taken from the response's "point" field.
                    showFlowDialog(msg + ",您的剩余积分为" + resultObject.optString("point"));
                }
            }
        });
    }

    //获取积分
    private void doGetMyPoint() {
        RequestParams params = new RequestParams();
        // Sends an empty start page with a page size of 15; only "totalpoint" is read from the
        // reply.
        params.addQueryStringParameter("startpage", "");
        params.addQueryStringParameter("pagecount", "15");
        HttpUtil.getMyPoint(params, new JsonCallBack(mActivity) {

            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                if (isSuccess) {
                    try {
                        myPoint = Run.isEmpty(resultObject.optString("totalpoint"), "0");
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    //提交兑换后弹出对话框
    private void showFlowDialog(String msg) {
        // The single button only dismisses the dialog, so the user stays on this screen and can
        // submit again.
        final NormalDialog dialog = new NormalDialog(mActivity);
        dialog.content(msg)
                .btnNum(1)
                .btnText("继续逛逛")
                .showAnim(new BounceTopEnter())
                .dismissAnim(new SlideBottomExit())
                .show();

        dialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The returned intent must carry a Serializable AddressGoodsInfo under "address"; the
            // label joins the area name and the address with no separator.
            addressInfo = (AddressGoodsInfo) data.getSerializableExtra("address");
            tvAddress.setText(addressInfo.getAreaname() + addressInfo.getAddress());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
