/*
 * Shows one order, passed in the activity intent as an OrderListInfo, and offers the actions its
 * status allows. initDatas first sets view visibility and buttons from the status code. doGetOrder
 * then fetches the full detail, and paserJsonObject fills the fields, the goods list and, for
 * unpaid orders, the pay-mode list. Button clicks send the update, delete or pay request with the
 * order number. Update and delete close the activity on success, while payment hands the server's
 * result to the base class's payment routines.
 */
package com.selnotec.activity.fragment.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.adapter.OrderChildAdapter;
import com.selnotec.activity.adapter.PayModeAdapter;
import com.selnotec.activity.base.BasePayFragment;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.ImageInfo;
import com.selnotec.bean.OrderListInfo;
import com.selnotec.bean.ProductListInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderDetailFragment extends BasePayFragment {

    /**
     * Order passed in by the caller. Its status decides the layout, and its order number keys
     * every request.
     */
    private OrderListInfo orderInfo;
    private TextView tvOrderNumber;
    private TextView tvOrderTime;
    private TextView tvConsignee;
    private TextView tvPhone;
    private TextView tvAddress;
    private TextView tvPoints;
    private TextView tvCoupon;
    private TextView tvFreight;
    private ListView lvGoods;
    private ListView lvPayMode;
    /**
     * Set only once the detail for an unpaid order has loaded; until then pay clicks are refused.
     */
    private PayModeAdapter payAdapter;
    private TextView tvPayMode;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.frag_order_detail;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initActionBarForLeft("订单详情");
        tvOrderNumber = (TextView) findViewById(R.id.tv_order_number);
        tvOrderTime = (TextView) findViewById(R.id.tv_order_time);
        tvConsignee = (TextView) findViewById(R.id.tv_order_identify_name);
        tvPhone = (TextView) findViewById(R.id.tv_order_identify_phone);
        tvAddress = (TextView) findViewById(R.id.tv_order_identify_address);
        tvPoints = (TextView) findViewById(R.id.tv_order_point);
        tvCoupon = (TextView) findViewById(R.id.tv_order_coupon);
        tvFreight = (TextView) findViewById(R.id.tv_order_freight);
        tvPayMode = (TextView) findViewById(R.id.tv_order_pay_type);
        lvGoods = (ListView) findViewById(R.id.lv_order_identify_list);
    }

    @Override
    public void initLists(Bundle savedInstanceState) {
    }

    @Override
    public void initDatas(Bundle savedInstanceState) {
        Intent intent = mActivity.getIntent();
        if(intent != null){
            // The lines that follow dereference orderInfo, so the caller must supply this extra.
            orderInfo = (OrderListInfo)intent.getSerializableExtra("com.qianseit.westore.EXTRA_DATA");
        }
        final String status = orderInfo.getStatus();

        // Unpaid orders show the total plus cancel and pay buttons. Every other status hides the
        // pay-mode area and shows its own set of buttons.
        if(TextUtils.equals("1", status)){//未支付状态
            findViewById(R.id.ll_price).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.tv_total)).setText(getString(R.string.money_common_2, orderInfo.getAmount()));
            findViewById(R.id.btn_cancel, true).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_pay, true).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_pay_get).setVisibility(View.GONE);
            findViewById(R.id.ll_pay_mode).setVisibility(View.VISIBLE);
            // lvPayMode must be bound here, before doGetOrder, because paserJsonObject sets its
            // adapter for unpaid orders.
            initPayMode();
        }else{
            findViewById(R.id.ll_pay_get).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_pay_mode).setVisibility(View.GONE);
            if (TextUtils.equals("2", status)) {//待发货状态
                findViewById(R.id.bottom_view).setVisibility(View.GONE);
            }else if(TextUtils.equals("3", status)){//待收货状态
                findViewById(R.id.btn_check, true).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_submit, true).setVisibility(View.VISIBLE);
            }else if(TextUtils.equals("4", status)){//待评价订单
                findViewById(R.id.btn_delete, true).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_comment, true).setVisibility(View.VISIBLE);
            }else if(TextUtils.equals("5", status)){//已评价订单
                findViewById(R.id.btn_delete, true).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_comment, true).setVisibility(View.VISIBLE);
            }
        }
        // The detail is fetched for every status, after the layout has been chosen.
        doGetOrder();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // Cancel sends update type "0"; the btn_submit button sends type "1" through the
                // same request.
                doUpdateOrder(orderInfo.getOrderno(), "0");
                break;
            case R.id.btn_pay:
                // payAdapter is null until the detail loads, and getPayType is null until a mode
                // is chosen; both cases show a prompt instead of paying.
                if(payAdapter == null || payAdapter.getPayType() == null){
                    showToast("请选择支付");
                }else{
                    doOrderPay(orderInfo.getOrderno(), payAdapter.getPayType());
                }
                break;
            case R.id.btn_submit:
                doUpdateOrder(orderInfo.getOrderno(), "1");
                break;
            case R.id.btn_delete:
                doDeleteOrder(orderInfo.getOrderno());
                break;
            case R.id.btn_check:
                startActivity(AgentActivity.intentForFragment(mContext, 345).putExtra("com.qianseit.westore.EXTRA_VALUE", orderInfo.getOrderno()));
                break;
            case R.id.btn_comment:
                startActivity(AgentActivity.intentForFragment(mContext, 352).putExtra("com.qianseit.westore.EXTRA_DATA", orderInfo));
                break;
            default:
                break;
        }
    }


    private void doGetOrder(){
        ProgressDialog.openDialog(mActivity);
        HttpUtil.getOrderDetail(orderInfo.getOrderno(), new JsonCallBack(mActivity) {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                try{
                    if(isSuccess){
                        paserJsonObject(resultObject);
                    }else{
                        showToast(msg);
                    }
                }catch(Exception e){

                }
            }
        });
    }

    private void paserJsonObject(JSONObject object) throws Exception {
        Gson gson = new Gson();
        JSONObject resultObject = object.getJSONObject("result");

        // An empty result object is detected by its text form "{}". The bottom buttons are then
        // hidden, so no action can be taken on an order without detail.
        if(TextUtils.equals(resultObject.toString(), "{}")){
            showToast("获取订单详情失败!");
            findViewById(R.id.bottom_view).setVisibility(View.GONE);
        }else{
            tvOrderNumber.setText("订单号: " + resultObject.optString("orderno"));
            tvOrderTime.setText("下单时间: " + resultObject.optString("datetime"));
            tvConsignee.setText(resultObject.optString("consignee"));
            tvPhone.setText(resultObject.optString("phone"));
            tvAddress.setText(resultObject.optString("address"));
            tvPoints.setText(Run.isEmpty(resultObject.optString("points"), "无"));
            tvCoupon.setText(Run.isEmpty(resultObject.optString("coupons"), "无"));
            tvFreight.setText(getString(R.string.money_common_2, resultObject.optString("freight")));
            tvPayMode.setText(resultObject.optString("paymode"));
            final Type lt = new TypeToken<List<ProductListInfo>>() {}.getType();
            // optString returns the array's JSON text, which Gson parses into ProductListInfo
            // objects for the goods list.
            final List<ProductListInfo> infos = gson.fromJson(resultObject.optString("productlist"), lt);
            lvGoods.setAdapter(new OrderChildAdapter(mActivity, infos));

            // The pay-mode list is built only for unpaid orders, matching the branch in initDatas
            // that bound lvPayMode.
            if(TextUtils.equals("1", orderInfo.getStatus())){
                final Type lt2 = new TypeToken<List<ImageInfo>>() {}.getType();
                final List<ImageInfo> payModeInfos = gson.fromJson(resultObject.optString("paymodelist"), lt2);
                payAdapter = new PayModeAdapter(mActivity, payModeInfos);
                lvPayMode.setAdapter(payAdapter);
            }
            // For status 4 or 5, the comment button is hidden once every product has been
            // commented.
            if((TextUtils.equals("4", orderInfo.getStatus()) || TextUtils.equals("5", orderInfo.getStatus())) && isAllComment(infos)){
                findViewById(R.id.btn_comment).setVisibility(View.GONE);
            }
        }
    }


    /**
     * Returns false as soon as a product has status "0", otherwise true, so an empty list gives
     * true. For statuses ["1", "0"] the second item stops the loop and false is returned.
     */
    public boolean isAllComment(List<ProductListInfo> productListInfos){
        boolean b = true;
        for(int i=0;i<productListInfos.size();i++){
            if(TextUtils.equals("0", productListInfos.get(i).getStatus())){
                b = false;
                break;
            }
        }
        return b;
    }

    private void initPayMode() {
        lvPayMode = (ListView) findViewById(R.id.lv_pay_mode);
    }

    private void doOrderPay(String orderno, String paymodeid) {
        ProgressDialog.openDialog(mActivity);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderno", orderno);
        params.addQueryStringParameter("paymodeid", paymodeid);
        HttpUtil.orderPay(params, new JsonCallBack(mActivity) {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                if (isSuccess) {
                    try {
                        // Once the server accepts the payment request, the bottom buttons are
                        // hidden and the status view shows the pending-confirmation text before
                        // the payment route is chosen.
                        findViewById(R.id.bottom_view).setVisibility(View.GONE);
                        final String type = resultObject.optString("type");
                        final JSONObject object = resultObject.getJSONObject("result");
                        ProgressDialog.openDialog(mActivity);
                        resetPaymentStatusView(291,"支付结果确认中...");
                        // type picks the route: "0" passes the whole result object to wx_pay, "1"
                        // passes only its sign field to aliPay, "2" shows the failed status and
                        // "3" shows the server message.
                        if (TextUtils.equals("0", type)) {//微信支付
                            wx_pay(object);
                        } else if (TextUtils.equals("1", type)) {//支付宝支付
                            String sign = object.getString("sign");
                            aliPay(sign);
                        } else if (TextUtils.equals("2", type)) {
                            resetPaymentStatusView(292, getString(R.string.confirm_order_pay_failed));
                        } else if (TextUtils.equals("3", type)) {
                            showToast(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    private void doUpdateOrder(String orderno, String type){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderno", orderno);
        params.addQueryStringParameter("type", type);
        HttpUtil.updateOrder(params, new JsonCallBack() {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                // The server message is shown whatever the outcome, and the activity closes only
                // on success.
                showToast(msg);
                if(isSuccess){
                    mActivity.finish();
                }
            }
        });
    }

    private void doDeleteOrder(String orderno){

        // Same pattern as doUpdateOrder: the message is always shown, and the activity closes only
        // when the delete succeeds.
        HttpUtil.deleteOrder(orderno, new JsonCallBack() {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                showToast(msg);
                if(isSuccess){
                    mActivity.finish();
                }
            }
        });
    }
}
