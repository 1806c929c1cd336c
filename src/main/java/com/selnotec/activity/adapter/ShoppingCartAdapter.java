/*
 * Shows shopping-cart lines with a checkbox, image, name, price and quantity, and keeps the
 * checked lines in a map keyed by cart id. All row widgets route to one click listener. It either
 * changes the line's quantity locally and calls doAddToCart with the change, opens the product, or
 * asks HttpUtil to delete the line. Each selection change, successful quantity update and
 * successful delete posts the affected ShopCartInfo on the default EventBus, so subscribers learn
 * of it.
 */
package com.selnotec.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.dialog.BuyCountDialog;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.ShopCartInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.listener.ICallbackResult;
import com.selnotec.util.ImageLoadHelper;
import com.ydh6.sports.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShoppingCartAdapter extends BaseListAdapter<ShopCartInfo> {

    /**
     * Holds the checked cart lines by id and outlives scrolling, so checkbox state is rebuilt from
     * it on each bind instead of living in the views; getIsSelected hands out this same map.
     */
    private Map<String, ShopCartInfo> isSelected;

    public ShoppingCartAdapter(Context context, List<ShopCartInfo> list) {
        super(context, list);
        isSelected = new HashMap<String, ShopCartInfo>();
    }

    public Map<String, ShopCartInfo> getIsSelected() {
        return isSelected;
    }

    public void clearSelected() {
        isSelected.clear();
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_shopping_cart, null);
        }
        CheckBox cb = ViewHolder.get(convertView, R.id.cb_shopping_cart_item);
        ImageView ivHead = ViewHolder.get(convertView, R.id.iv_shopping_cart_item);
        TextView tvTitle = ViewHolder.get(convertView, R.id.tv_shopping_cart_item_title);
        TextView tvPrice = ViewHolder.get(convertView, R.id.tv_shopping_cart_item_price);
        TextView tvCount = ViewHolder.get(convertView, R.id.tv_shopping_cart_item_count);

        ShopCartInfo info = getList().get(position);

        mImageLoader.displayImage(info.getImagepath(), ivHead, ImageLoadHelper.setOptions(2));
        // The position is stored on the checkbox because the shared changeListener has no other
        // way to tell which row fired; it is set before setChecked so a listener still attached to
        // a reused checkbox resolves to this row.
        cb.setTag(position);
        tvTitle.setText(decoderToUTF_8(info.getName()));
        tvPrice.setText(mContext.getString(R.string.money_common_2, info.getPrice()));
        // Quantity is a String, so setText shows it as text rather than reading it as a resource
        // id.
        tvCount.setText(info.getQuantity());

        setOnInViewClickListener(R.id.iv_shopping_cart_item_increase, listener);
        setOnInViewClickListener(R.id.iv_shopping_cart_item_decrease, listener);
        setOnInViewClickListener(R.id.iv_delete_shopping_cart_item, listener);
        setOnInViewClickListener(R.id.tv_shopping_cart_item_title, listener);
        setOnInViewClickListener(R.id.iv_shopping_cart_item, listener);
        setOnInViewClickListener(R.id.tv_shopping_cart_item_count, listener);

        // Checked state is restored from the map on every bind, so a reused checkbox never keeps
        // another line's tick.
        if (isSelected.containsKey(info.getId())) {
            cb.setChecked(true);
        } else {
            cb.setChecked(false);
        }

        cb.setOnCheckedChangeListener(changeListener);
        convertView.setMinimumHeight(60);

        return convertView;
    }

    private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The row comes from the tag set in bindView; both branches post the same item, so
            // subscribers hear about checks and unchecks alike.
            int position = (int) buttonView.getTag();
            ShopCartInfo info = getList().get(position);
            if (isChecked) {
                isSelected.put(info.getId(), info);
                EventBus.getDefault().post(info);
            } else {
                isSelected.remove(info.getId());
                EventBus.getDefault().post(info);
            }
        }
    };
    private onInternalClickListener listener = new onInternalClickListener() {
        @Override
        public void OnClickListener(View parentV, View v, Integer position, Object values, boolean isLongClick) {
            // The list entry is changed in place, so once doAddToCart refreshes the adapter the
            // row shows the new quantity.
            final ShopCartInfo info = getList().get(position);

            switch (v.getId()) {
                case R.id.iv_shopping_cart_item_decrease:
                    if (!TextUtils.isEmpty(info.getQuantity())) {
                        int count = Integer.parseInt(info.getQuantity());
                        // Decrement stops at zero: 3 becomes 2, while 0 stays 0.
                        count = (count > 0) ? (count - 1) : count;
                        info.setQuantity(String.valueOf(count));
                        doAddToCart("-1", info);
                    }
                    break;
                case R.id.tv_shopping_cart_item_count:
                    showBuyCountDialog((TextView) v, info);
                    break;
                case R.id.iv_shopping_cart_item_increase:
                    if (!TextUtils.isEmpty(info.getQuantity())) {
                        int count = Integer.parseInt(info.getQuantity());
                        int stock = Integer.parseInt(info.getStock());
                        // Increment is capped at stock: with stock 5, a count of 4 becomes 5 and a
                        // count of 5 stays 5.
                        count = (count < stock) ? (count + 1) : count;
                        info.setQuantity(String.valueOf(count));
                        doAddToCart("1", info);
                    }
                    break;
                case R.id.iv_shopping_cart_item:
                    // The image and the title open the same product screen, and both pass the
                    // product id, not the cart id.
                    mContext.startActivity(AgentActivity.intentForFragment(mContext, 338).//
                            putExtra("com.qianseit.westore.EXTRA_VALUE", info.getProductid()));
                    break;
                case R.id.tv_shopping_cart_item_title:
                    mContext.startActivity(AgentActivity.intentForFragment(mContext, 338).//
                            putExtra("com.qianseit.westore.EXTRA_VALUE", info.getProductid()));
                    break;
                case R.id.iv_delete_shopping_cart_item:
                    // Deletion is keyed by cart id; the position is passed along so the success
                    // callback can drop the row from the list.
                    doDeleteShopCart(info.getId(), position);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 用来显示购买的数量
     */
    private void showBuyCountDialog(TextView et, final ShopCartInfo info) {
        BuyCountDialog dialog = new BuyCountDialog(mContext, info);
        dialog.setOnCallbackResult(new ICallbackResult() {
            @Override
            public void OnBackResult(Object result) {
                // The dialog reports an absolute count, but the cart call takes a change: with 3
                // in the cart and 5 chosen, 5 - 3 = 2 is sent, and choosing 1 sends -2.
                int quantity = Integer.parseInt(info.getQuantity());
                int count = Integer.parseInt(result.toString());
                quantity = count - quantity;
                info.setQuantity(result.toString());
                doAddToCart(String.valueOf(quantity), info);
            }
        });
        dialog.show();
    }

    private void doDeleteShopCart(String cartId, final int position) {
        ProgressDialog.openDialog(mContext);
        HttpUtil.deleteShopCart(cartId, new JsonCallBack() {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                if (isSuccess) {
                    // The item is read back by position when the reply arrives, then removed from
                    // the selection before the list, so no checked entry points at a removed line.
                    ShopCartInfo info = getList().get(position);
                    isSelected.remove(info.getId());
                    remove(position);
                    EventBus.getDefault().post(info);
                }
            }
        });
    }

    /**
     * 向购物车 添加商品
     */
    private void doAddToCart(String quantity, final ShopCartInfo info) {
        ProgressDialog.openDialog(mContext);
        // quantity is a signed change such as 1, -1 or a dialog difference, not the new total.
        RequestParams req = new RequestParams();
        req.addQueryStringParameter("productid", info.getProductid());
        req.addQueryStringParameter("quantity", quantity);
        req.addQueryStringParameter("spevalue", info.getSpevalue());
        HttpUtil.addToCart(req, new JsonCallBack() {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                // The server message is shown whether or not the call succeeded; only on success
                // is the list redrawn and the item posted.
                ShowToast(msg);
                if (isSuccess) {
                    ShoppingCartAdapter.this.notifyDataSetChanged();
                    EventBus.getDefault().post(info);
                }
            }
        });
    }
}
