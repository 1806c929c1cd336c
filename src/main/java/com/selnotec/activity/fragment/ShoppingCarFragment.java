/*
 * Loads the logged-in user's cart, lets the user pick items, totals the picked items on the client
 * and turns the picked cart ids into an order-confirmation request. On resume, doRefreshView calls
 * getShopCartList, and its response goes through parserShopCarts, which creates or refreshes the
 * adapter, toggles the empty view and stores the summed quantity in prefs and the count callback.
 * The picked items live in the adapter's getIsSelected map, keyed by cart id. Each ShopCartInfo
 * event posted on EventBus recomputes the total and the count. The pay button joins the picked
 * keys, sends them to confirmGoods, and opens fragment 288 with the parsed confirmation and the
 * same id string.
 */
package com.selnotec.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.LoginActivity;
import com.selnotec.activity.adapter.ShoppingCartAdapter;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.BaseApplication;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.AddressGoodsInfo;
import com.selnotec.bean.ConfirmGoodsInfo;
import com.selnotec.bean.CouponListInfo;
import com.selnotec.bean.ImageInfo;
import com.selnotec.bean.ProductListInfo;
import com.selnotec.bean.ShopCartInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.listener.ICallbackResult;
import com.ydh6.sports.R;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 购物车页面
 */
public class ShoppingCarFragment extends ActionBarFragment {

    private ListView lvShopCart;
    private CheckBox selectAll;
    private Button pay;
    private TextView tvTotalPrice;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout llEmptyShopCart;
    private ShoppingCartAdapter adapter;
    /**
     * Read from the intent extra, defaulting to true; when true the action bar shows only a title,
     * otherwise it also gets a left button.
     */
    private boolean isMainHome = true;
    private int checkNum;
    /**
     * Reset to zero at the start of every event-driven recalculation, so it only ever holds the
     * total of the current selection.
     */
    private double total = 0.00;
    private Button btnEmpty;
    /**
     * Kept as a field so that the asynchronous confirmGoods callback can pass the exact id string
     * that was sent as an extra.
     */
    private String cartIds = "";
    /**
     * Receives the total item quantity after each load or event, and receives 0 when the user is
     * logged out.
     */
    private ICallbackResult shopCartCountCallBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // greenrobot EventBus throws if an object registers twice, so registration is guarded;
        // onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.frag_shopping_car;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        lvShopCart = (ListView) findViewById(R.id.lv_shopping_cart);
        // Both views found with the true flag, pay and btnEmpty, are the ones onClick dispatches
        // on.
        pay = (Button) findViewById(R.id.tv_shopping_cart_pay, true);
        selectAll = (CheckBox) findViewById(R.id.cb_shopping_cart_select_all);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.wave_frash_layout_shop_cart_home);
        tvTotalPrice = (TextView) findViewById(R.id.tv_shopping_cart_calc);
        llEmptyShopCart = (LinearLayout) findViewById(R.id.ll_shopcart_empty);
        btnEmpty = (Button) findViewById(R.id.btn_empty, true);
    }

    @Override
    public void initDatas(Bundle savedInstanceState) {
        Intent intent = mActivity.getIntent();
        if (intent != null){
            isMainHome = intent.getBooleanExtra("com.qianseit.westore.EXTRA_VALUE", true);
        }

        if (isMainHome)
            initActionBarForOnlyTitle(mActivity.getResources().getString(R.string.shop_car_tab));
        else
            initActionBarForLeft(mActivity.getResources().getString(R.string.shop_car_tab));

        initRefreshView();
    }

    private void initRefreshView() {
        refreshLayout.setColorSchemeResources(R.color.action_bar_color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A null user id means nobody is logged in, so the spinner is stopped and the
                // login screen opens instead of a load.
                if (BaseApplication.getInstance().getUserId_2() == null){
                    stopRefresh();
                    showToast("您还未登录");
                    startActivity(new Intent(mActivity, LoginActivity.class));
                }else {
                    // Message 0 arrives in ui() after 1500 ms, which reloads the cart.
                    mHandler.sendEmptyMessageDelayed(0, 1500);
                }
            }
        });
    }

    @Override
    public void initLists(Bundle savedInstanceState) {
        selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Before the first successful load there is no adapter, so toggling select-all
                // does nothing.
                if (adapter != null){
                    if (isChecked){
                        for (int i = 0; i < adapter.getList().size(); i++){
                            // Each item is put under its id, so a repeated id overwrites its entry
                            // instead of adding a second one.
                            adapter.getIsSelected().put(adapter.getList().get(i).getId(), adapter.getList().get(i));
                            checkNum++;
                        }
                        dataChanged();
                    }else {
                        // Unchecking drops the whole selection, not just the items that select-all
                        // added.
                        adapter.getIsSelected().clear();
                        dataChanged();
                    }
                }
            }
        });
    }

    @Override
    public void ui(int what, Message msg) {
        // Every message reloads the cart, whatever its what value.
        getShopCartList();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A hidden fragment in a tab host still gets onResume, so the reload only runs while it is
        // visible.
        if (!(isHidden())){
            doRefreshView();
        }
    }

    public void doRefreshView() {
        if (BaseApplication.getInstance().getUserId_2() != null){
            getShopCartList();
        }else {
            //清空数据
            if (adapter != null){
                adapter.getList().clear();
                adapter.notifyDataSetChanged();
            }

            if (shopCartCountCallBack != null)
                shopCartCountCallBack.OnBackResult(0);
        }
    }

    //获取购物车信息
    private void getShopCartList() {
        // During a pull-to-refresh the swipe spinner is already showing, so the progress dialog
        // opens only for other loads.
        if (!refreshLayout.isRefreshing()){
            ProgressDialog.openDialog(mActivity);
        }

        HttpUtil.getCartsList(new JsonCallBack(mActivity) {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                // The spinner stops on every response, whether or not it succeeded.
                stopRefresh();
                if (isSuccess){
                    try {
                        parserShopCarts(resultObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void parserShopCarts(JSONObject resultObject) throws Exception {
        Gson gson= new Gson();
        Type lt = new TypeToken<List<ShopCartInfo>>() {}.getType();
        // The "cartlist" field is read as a JSON string and mapped through a TypeToken, because a
        // List's element type is erased at runtime.
        List<ShopCartInfo> infos = gson.fromJson(resultObject.getString("cartlist"), lt);

        // The adapter is created on the first successful load and reused after that.
        if (adapter == null){
            adapter = new ShoppingCartAdapter(mActivity, infos);
            lvShopCart.setAdapter(adapter);
        }else {
            adapter.refreshList(infos);
        }

        if (infos.size() <= 0){
            llEmptyShopCart.setVisibility(View.VISIBLE);
            // Unchecking select-all here also fires its listener, which clears the selection if
            // the box was checked.
            selectAll.setChecked(false);
            tvTotalPrice.setText(getString(R.string.money_common_2, "0.00"));
            adapter.clearSelected();
        }else {
            llEmptyShopCart.setVisibility(View.GONE);
        }

        //保存购物车商品数量
        int count = 0;
        // Sums each row's quantity string; for rows with "2" and "3" the count is 5, saved as "5"
        // under shopcart_count and passed to the callback.
        for (int i = 0; i < adapter.getCount(); i++){
            count += Integer.parseInt(infos.get(i).getQuantity());
        }
        
        Run.savePrefs(mActivity, "shopcart_count", String.valueOf(count));
        
        if (shopCartCountCallBack != null)
            shopCartCountCallBack.OnBackResult(count);
        
    }

    @Override
    public void onClick(View v) {
        if (v == pay)
            doConfirmGoods();
        else if (v == btnEmpty)
            startActivity(AgentActivity.intentForFragment(mContext, 281));

        // The superclass click handling runs for every view, including pay and btnEmpty.
        super.onClick(v);
    }

    //确认订单
    private void doConfirmGoods() {
        // Reset on each attempt so ids from an earlier confirmation do not pile up.
        cartIds = "";
        // A null adapter means the cart was never loaded.
        if (adapter == null)
            showToast("购物车空空如也");
        else if (adapter != null && adapter.getIsSelected().size() <= 0){
            showToast("请选择商品");
        }else {
            // Keys are joined with a trailing comma that is then cut; for keys "12" and "15",
            // "12,15," becomes "12,15". The order follows the map's iteration order.
            for (String key : adapter.getIsSelected().keySet()){
                cartIds += key + ",";
            }
            if (cartIds.length() > 0)
                cartIds = cartIds.substring(0, cartIds.length() - 1);

            ProgressDialog.openDialog(mActivity);

            HttpUtil.confirmGoods(cartIds, new JsonCallBack(mActivity, false) {
                @Override
                public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                    ConfirmGoodsInfo confirmOrder = null;
                    if (isSuccess){
                        try {
                            confirmOrder = parserConfirmOrder(resultObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ProgressDialog.closeDialog();
                        // Navigation happens only when parsing produced a result; a parse
                        // exception leaves confirmOrder null.
                        if (confirmOrder != null)
                            mActivity.startActivity(AgentActivity.intentForFragment(mContext, 288)
                                    .putExtra("com.qianseit.westore.EXTRA_DATA", confirmOrder).putExtra("com.qianseit.westore.EXTRA_VALUE", cartIds));
                    }
                }
            });

        }
    }

    /**
     * Maps the "confirminfo" object onto ConfirmGoodsInfo, then parses the receiver and the three
     * nested lists separately and sets them on it.
     */
    private ConfirmGoodsInfo parserConfirmOrder(JSONObject resultObject) throws Exception {
        Gson gson = new Gson();
        JSONObject jsonObject = resultObject.getJSONObject("confirminfo");
        ConfirmGoodsInfo confirmInfo = gson.fromJson(jsonObject.toString(), ConfirmGoodsInfo.class);

        // optString returns an empty string for a missing key, so without a receiver the address
        // is left unset.
        if (!TextUtils.isEmpty(jsonObject.optString("receiver"))){
            AddressGoodsInfo addressInfo = gson.fromJson(jsonObject.optString("receiver"), AddressGoodsInfo.class);
            confirmInfo.setAddressInfo(addressInfo);
        }

        Type ltProduct = new TypeToken<List<ProductListInfo>>() {}.getType();
        Type ltCoupon = new TypeToken<List<CouponListInfo>>() {}.getType();
        Type ltPayMode = new TypeToken<List<ImageInfo>>() {}.getType();

        //商品列表
        String productlist = jsonObject.optString("productlist");
        // Each of the three lists falls back to an empty ArrayList when its key is missing or
        // empty, so these setters are never given null by this method.
        if (!(TextUtils.isEmpty(productlist))){
            List<ProductListInfo> productInfos = gson.fromJson(productlist, ltProduct);
            confirmInfo.setProductListInfos(productInfos);
        }else {
            confirmInfo.setProductListInfos(new ArrayList<ProductListInfo>());
        }

        //优惠券
        String couponlist = jsonObject.optString("couponlist");
        if (!TextUtils.isEmpty(couponlist)){
            List<CouponListInfo> couponInfos = gson.fromJson(couponlist, ltCoupon);
            confirmInfo.setCouponListInfos(couponInfos);
        }else {
            confirmInfo.setCouponListInfos(new ArrayList<CouponListInfo>());
        }

        //支付方式列表
        String paymodelist = jsonObject.optString("paymodelist");
        if (!TextUtils.isEmpty(paymodelist)){
            List<ImageInfo> payModeInfos = gson.fromJson(paymodelist, ltPayMode);
            confirmInfo.setPayModeListInfos(payModeInfos);
        }else {
            confirmInfo.setPayModeListInfos(new ArrayList<ImageInfo>());
        }


        return confirmInfo;
    }

    /**
     * Runs on the main thread for every ShopCartInfo posted; the event object is not read and only
     * triggers a recount. A price of "12.50" with quantity "2" adds 25.0, shown as "25.00".
     */
    public void onEventMainThread(ShopCartInfo info){
    //计算总价，全部由客户端计算
        total = 0.00;
        for (final String key : adapter.getIsSelected().keySet()){
            ShopCartInfo cartInfo = adapter.getIsSelected().get(key);
            double price = Double.parseDouble(cartInfo.getPrice());
            double quantity = Integer.parseInt(cartInfo.getQuantity());
            total += price * quantity;
        }

        tvTotalPrice.setText(mContext.getString(R.string.money_common_2, String.format("%.2f", total)));

        if (adapter != null){
            // Toggles the empty view from the adapter's current row count, since an event can
            // follow a change to the list.
            if (adapter.getCount() <= 0){
                llEmptyShopCart.setVisibility(View.VISIBLE);
            } else {
                llEmptyShopCart.setVisibility(View.GONE);
            }
        }

        int count = 0;
        // The quantity count is recomputed from the adapter's list, so prefs and the callback
        // follow local changes without a reload.
        for (int i = 0; i < adapter.getCount(); i++){
            count += Integer.parseInt(adapter.getList().get(i).getQuantity());
        }

        Run.savePrefs(mActivity, "shopcart_count", String.valueOf(count));

        if (shopCartCountCallBack != null)
            shopCartCountCallBack.OnBackResult(count);
    }

    private void dataChanged(){
        adapter.notifyDataSetChanged();
    }

    /**
     * Guarded so that stopping an idle layout is a no-op.
     */
    private void stopRefresh() {
        if (refreshLayout.isRefreshing()){

            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the spinner so it is not still turning when the fragment comes back.
        stopRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the guarded registration in onCreate.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 返回购物车的数量
     */
    public void setOnCallBackResult(ICallbackResult callBack){
        // A single callback is held; setting a new one replaces the old one.
        this.shopCartCountCallBack = callBack;
    }

}
