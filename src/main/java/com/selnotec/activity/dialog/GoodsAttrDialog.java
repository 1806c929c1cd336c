/*
 * Shows a bottom-sheet dialog where the buyer picks one value per product specification and a
 * purchase quantity, then confirms or adds the item to the cart. The constructor keeps the
 * GoodsDetailInfo. The dialog fills its views from that object before showing, and show(type)
 * picks the button mode. Checking a specification value stores its id in strValueIds. dogetStock
 * then joins all stored ids, writes them to info as spevalue, and asks the server for that
 * combination's stock, price and product id. The reply updates the labels and the button. The
 * quantity buttons keep myCount between 1 and the parsed stock and mirror it into info.
 */
package com.selnotec.activity.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.flyco.animation.BounceEnter.BounceBottomEnter;
import com.flyco.dialog.widget.base.BottomBaseDialog;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.custom.TagCloudView;
import com.selnotec.bean.GoodsDetailInfo;
import com.selnotec.bean.SpeValueListInfo;
import com.selnotec.bean.SpeciListInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class GoodsAttrDialog extends BottomBaseDialog<GoodsAttrDialog> implements View.OnClickListener {
    private ImageView ivHead;
    private ImageView ivMin;
    private ImageView ivAdd;
    private ImageView ivClose;
    private TextView tvTitle;
    private TextView tvPrice;
    private TextView tvStock;
    private TextView tvCount;
    private Button btnSure;
    private ListView lvSpec;
    private GoodsDetailInfo info;
    /**
     * Filled by refreshButon from info's stock string. It caps myCount and becomes 0 when the
     * string is not a number, which disables the button.
     */
    private int goodsStockCount = 0;
    /**
     * Never drops below 1 through the decrease button. Every change is copied into info's buy
     * count.
     */
    private int myCount = 1;
    /**
     * "0" makes the confirm button only dismiss. Any other value makes it pass myCount to the
     * listener and keeps the dialog open.
     */
    private String type = "0";
    /**
     * Starts as info's id and is replaced whenever a stock reply carries a productId.
     */
    private String productId;
    private ImageLoader imageLoader;
    /**
     * One slot per specification row, indexed by adapter position, holding that row's chosen value
     * id.
     */
    private String[] strValueIds;

    public interface onConfirmDialogListener {
        /**
         * Called with the quantity from the confirm button, and with a specification name plus its
         * value object when a row binds a pre-selected value.
         */
        public void onConfirm(Object... objects);
    }

    private onConfirmDialogListener listener;

    public GoodsAttrDialog(Context context) {
        super(context);
    }

    /**
     * Reads info.getId() at once, so info must not be null here.
     */
    public GoodsAttrDialog(Context context, View animateView, GoodsDetailInfo info) {
        super(context, animateView);
        this.info = info;
        productId = info.getId();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View onCreateView() {
        showAnim(new BounceBottomEnter());
        dismissAnim(null);

        View view = View.inflate(context, R.layout.dialog_goods_attr, null);
        ivHead = (ImageView) view.findViewById(R.id.iv_goods_attr_head);
        ivMin = (ImageView) view.findViewById(R.id.iv_shopping_cart_item_decrease);
        ivAdd = (ImageView) view.findViewById(R.id.iv_shopping_cart_item_increase);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvPrice = (TextView) view.findViewById(R.id.tv_price);
        tvStock = (TextView) view.findViewById(R.id.tv_stock);
        tvCount = (TextView) view.findViewById(R.id.tv_shopping_cart_item_count);
        btnSure = (Button) view.findViewById(R.id.btn_ok);
        ivClose = (ImageView) view.findViewById(R.id.iv_goods_close);
        lvSpec = (ListView) view.findViewById(R.id.lv_spec);


        return view;
    }

    @Override
    public void setUiBeforShow() {
        initListener();
        tvTitle.setText(Run.decoderToUTF_8(info.getName()));
        tvStock.setText(context.getResources().getString(R.string.goods_stock, info.getStock()));
              tvPrice.setText(context.getResources().getString(R.string.money_common_2,info.getPrice()));

        // Sized from the list before empty specifications are removed, so it has at least one slot
        // per adapter row.
        strValueIds=new String[info.getSpeciInfos().size()];

        // drop specifications that have no selectable values
        Iterator<SpeciListInfo> iterator=info.getSpeciInfos().iterator();
        while (iterator.hasNext()) {

            SpeciListInfo speciListInfo=iterator.next();
            if(speciListInfo.getValueListInfos().size()==0){
                iterator.remove();
            }
        }

        // The adapter gets the filtered list, so its row positions are the indexes used in
        // strValueIds.
        lvSpec.setAdapter(new SpecAdapter(context, info.getSpeciInfos()));
        // Only the first image is shown, as the header picture.
        if (info != null && info.getImageInfos() != null && info.getImageInfos().size() > 0) {
            imageLoader.displayImage(info.getImageInfos().get(0).getImagepath(), ivHead);
        }

    }

    private void initListener() {
        ivAdd.setOnClickListener(this);
        ivMin.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        btnSure.setOnClickListener(this);
    }


    public void show(String type) {
        super.show();
        this.type = type;
        // Runs after type is stored so the button text matches the requested mode.
        refreshButon();
    }

    /**
     * Sets the label from type, then re-parses stock. An empty or zero stock overrides that label
     * with the sold-out text and disables the button. Example: stock "0" or "abc" gives
     * goodsStockCount 0 and a grey, disabled button.
     */
    private void refreshButon() {
        if (TextUtils.equals("0", type)) {
            btnSure.setText("确定");
        }
        else {
            btnSure.setText("加入购物车");
        }

        try {
            goodsStockCount = Integer.parseInt(info.getStock());
        }
        catch (Exception e) {
            goodsStockCount = 0;
        }

        if (goodsStockCount <= 0) {
            btnSure.setBackgroundResource(R.color.gray);
            btnSure.setEnabled(false);
            btnSure.setText("已卖完");
        }
        else {
            btnSure.setBackgroundResource(R.drawable.selector_round_orange_bg);
            btnSure.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == ivAdd) {
            // Example: stock 3 and count 3 shows the alert and leaves the count at 3. The label
            // and info are rewritten either way.
            if (myCount >= goodsStockCount) {
                Run.alert(context, "您选择的数量已达到库存数量");
            }
            else {
                myCount++;
            }
            tvCount.setText("" + myCount);
            info.setBuyCount(String.valueOf(myCount));
            return;
        }
        if (v == ivMin) {
            // Decrements first and then clamps, so pressing at 1 leaves 1.
            myCount--;
            if (myCount < 1) {
                myCount = 1;
            }
            tvCount.setText("" + myCount);
            info.setBuyCount(String.valueOf(myCount));
            return;
        }

        if (v == btnSure) {
            // A later stock reply can lower goodsStockCount below a count chosen earlier. Example:
            // count 5, then the new stock is 2, so the alert shows.
            if (myCount > goodsStockCount) {
                Run.alert(context, "库存数量少于当前数量,请重新确认您的购买数量");
            }
            else {
                if (!TextUtils.equals("0", type)) {
                    listener.onConfirm(myCount);
                }
                else {
                    dismiss();
                }
            }
            return;
        }
        if (v == ivClose) {
            dismiss();
        }


    }

    /**
     * Builds one row per specification: the row's name plus a tag cloud of radio buttons, one for
     * each of its values.
     */
    private class SpecAdapter extends BaseListAdapter<SpeciListInfo> {

        public SpecAdapter(Context context, List<SpeciListInfo> list) {
            super(context, list);
        }

        @Override
        public View bindView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The row view is reused, but the tag cloud's buttons are rebuilt on every bind.
                convertView = View.inflate(context, R.layout.item_spec_view, null);
            }
            TextView textView = ViewHolder.get(convertView, R.id.tv_spec_name);
            TagCloudView cloudView = ViewHolder.get(convertView, R.id.tag_cloud_view);
            SpeciListInfo speciListInfo = getList().get(position);
            List<View> speList = new ArrayList<>();

            // Holds the current selection as comma-separated ids. Example: "12,30" splits into
            // {"12","30"}, and any value whose id matches an entry starts checked.
            String spevalue = info.getSpevalue();

            String[] split = spevalue.split(",");

            for (int i = 0; i < speciListInfo.getValueListInfos().size(); i++) {
                SpeValueListInfo value = speciListInfo.getValueListInfos().get(i);
                View view = View.inflate(mContext, R.layout.item_goods_spec, null);
                RadioButton btnSpce = (RadioButton) view.findViewById(R.id.tv_spec_name);
                btnSpce.setText(Run.decoderToUTF_8(value.getName()));
                // The value object, the specification name and the row position are all stored on
                // the button. changeListener reads the object and the position back.
                btnSpce.setTag(value);
                btnSpce.setTag(R.id.tag_object, Run.decoderToUTF_8(speciListInfo.getName()));
                btnSpce.setTag(R.id.tag_index, position);

                // pre-check values that are already part of the selected specification
                for (int k = 0; k < split.length; k++) {
                    if (TextUtils.equals(value.getId(), split[k])) {
                        // Runs on every bind, so the listener hears about each pre-selected value
                        // again whenever the list redraws.
                        if (listener != null)
                            listener.onConfirm(Run.decoderToUTF_8(speciListInfo.getName()), value);
                        btnSpce.setChecked(true);
                        // Keeps the array in step with what the row shows checked.
                        strValueIds[position]=split[k];


                    }
                }


                // Attached after setChecked, so pre-checking during bind does not start a stock
                // request.
                btnSpce.setOnCheckedChangeListener(changeListener);
                speList.add(view);

            }
            cloudView.setTagsView(speList);
            return convertView;
        }

        /**
         * Ignores unchecks. On a check it stores the id and queries stock. That sets the new
         * spevalue before notifyDataSetChanged, so the rebuilt rows check the new choice.
         */
        CompoundButton.OnCheckedChangeListener changeListener=new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    SpeValueListInfo info = (SpeValueListInfo) buttonView.getTag();
                    int position=(int) buttonView.getTag(R.id.tag_index);
                    setValueId(position, info.getId());

                    notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Holds the last joined id string, which the stock reply writes back into info.
     */
    String valueId = "";

    /**
     * Each call sends a request, so every value the user checks triggers one stock lookup.
     */
    private void setValueId(int position, String id) {
        strValueIds[position] = id;
        dogetStock();
    }

    /**
     * Joins all selected ids into spevalue, for example {"12","30"} gives "12,30". Slots not yet
     * chosen join as "null". The joined ids are sent to the server.
     */
    private void dogetStock() {


        // Cleared first so the ids from the previous call are not appended again.
        valueId = "";
        for (int i = 0; i < strValueIds.length; i++) {
            valueId += strValueIds[i] + ",";
        }
        // Drops the trailing comma. With no slots the string stays empty and is not cut.
        if (valueId.length() > 0)
            valueId = valueId.substring(0, valueId.length() - 1);
        info.setSpevalue(valueId);
        ProgressDialog.openDialog(context);
        RequestParams params = new RequestParams();
        // The server looks up the product by its original id and the joined spevalue.
        params.addQueryStringParameter("productid", info.getId());
        params.addQueryStringParameter("spevalue", valueId);

        HttpUtil.getStock(params, new JsonCallBack() {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                if (isSuccess) {
                    try {
                        // getString throws when "stock" is missing, and then nothing below it is
                        // updated. The optional fields fall back: productId -1 keeps the current
                        // id, and a missing price shows "0.00".
                        String stock = resultObject.getString("stock");
                        long pId = resultObject.optLong("productId", -1);
                        String price = resultObject.optString("price", "0.00");

                        if (pId != -1) {
                            productId = String.valueOf(pId);
                        }

                        tvPrice.setText(context.getResources().getString(R.string.money_common_2,price));
                        // The new stock goes into info first, because refreshButon parses it from
                        // there and may then disable the button.
                        info.setStock(Run.decoderToUTF_8(stock));
                        info.setSpevalue(valueId);
                        tvStock.setText(context.getResources().getString(R.string.goods_stock, info.getStock()));

                        refreshButon();

                    }
                    catch (Exception e) {
                        ;
                    }
                }
            }
        });

    }

    /**
     * Set it before showing so that binding can report pre-selected values to it.
     */
    public void setOnConfirmDialogListener(onConfirmDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Can differ from info's id once a stock reply has named a specific product.
     */
    public String getProductId() {
        return productId;
    }
}
