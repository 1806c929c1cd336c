/*
 * Shows a list of orders, each with its number, freight, item count, total and a nested list of
 * its products. The order's status string decides which action buttons appear. Taps on the card or
 * a button reach one shared listener. It opens another screen, hands the order number to a
 * registered ICallbackResult for payment, or calls the server to update or delete the order. After
 * a successful update the adapter edits its own data instead of reloading. In a list whose
 * orderType is "0" it rewrites the row's status; in any other list it removes the row.
 */
package com.selnotec.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flyco.animation.Attention.Swing;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.custom.MyListView;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.OrderListInfo;
import com.selnotec.bean.ProductListInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.listener.ICallbackResult;
import com.ydh6.sports.R;

import java.util.List;

import org.json.JSONObject;

public class OrderListAdapter extends BaseListAdapter<OrderListInfo> {
	/**
	 * Receives the order number when pay is tapped; until setOnCallBackResult is called it is null
	 * and pay taps do nothing.
	 */
	private ICallbackResult callBack;
	/**
	 * doUpdateOrder compares this with "0" to choose between rewriting a row's status and removing
	 * the row.
	 */
	private String orderType;
	
	public OrderListAdapter(Context context, List<OrderListInfo> list, String orderType) { 
		super(context, list); 
		this.orderType = orderType;
	}  
  
	@Override  
	public View bindView(int position, View convertView, ViewGroup parent) {  
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_order_list, null);
		}
		
		TextView tvOrderNunber = ViewHolder.get(convertView, R.id.tv_order_number);
		TextView tvCourier = ViewHolder.get(convertView, R.id.tv_freight);
		TextView tvTotal = ViewHolder.get(convertView, R.id.tv_total);
		TextView tvGoodsCount = ViewHolder.get(convertView, R.id.tv_goods_count);
		
		final OrderListInfo info = getList().get(position); 
		
		tvOrderNunber.setText("订单号: " + decoderToUTF_8(info.getOrderno()));
		tvCourier.setText(decoderToUTF_8(info.getFreight()) + "元");
		tvGoodsCount.setText(mContext.getResources().getString(R.string.order_total_account, info.getTotal()));
		tvTotal.setText(mContext.getResources().getString(R.string.money_common_2, info.getAmount()));
		
		MyListView lvChild = ViewHolder.get(convertView, R.id.lv_order_child);
		// A new child adapter is built on every bind, so the nested list shows this order's
		// products even when the row view is recycled from another order.
		OrderChildAdapter adapter = new OrderChildAdapter(mContext, info.getProductListInfos());
		lvChild.setAdapter(adapter);
		
		// All six buttons are hidden first because a recycled row may still show buttons from an
		// order in another status; the branches below then reveal only those this status allows.
		String status = info.getStatus();
		//待付款
		ViewHolder.findViewById(convertView, R.id.btn_pay).setVisibility(View.GONE);
		ViewHolder.findViewById(convertView, R.id.btn_cancel).setVisibility(View.GONE);
		//待发货
		ViewHolder.findViewById(convertView, R.id.btn_check).setVisibility(View.GONE);
		ViewHolder.findViewById(convertView, R.id.btn_submit).setVisibility(View.GONE);
		//删除
		ViewHolder.findViewById(convertView, R.id.btn_delete).setVisibility(View.GONE);
		//待评价
		ViewHolder.findViewById(convertView, R.id.btn_comment).setVisibility(View.GONE);
		
		//待付款
		if (TextUtils.equals("1", status)) {
			// Status "1" shows pay and cancel. Status "2" leaves every button hidden, as does any
			// value outside "1" to "6".
			ViewHolder.findViewById(convertView, R.id.btn_pay).setVisibility(View.VISIBLE);
			ViewHolder.findViewById(convertView, R.id.btn_cancel).setVisibility(View.VISIBLE);
			setOnInViewClickListener(R.id.btn_pay, listener);
			setOnInViewClickListener(R.id.btn_cancel, listener);
		} else if (TextUtils.equals("2", status)) {
				
		//待发货
		} else if (TextUtils.equals("3", status)) {
			ViewHolder.findViewById(convertView, R.id.btn_check).setVisibility(View.VISIBLE);
			ViewHolder.findViewById(convertView, R.id.btn_submit).setVisibility(View.VISIBLE);
			setOnInViewClickListener(R.id.btn_check, listener);
			setOnInViewClickListener(R.id.btn_submit, listener);
		//已完成
		} else if (TextUtils.equals("4", status)) {
			// Statuses "4" and "6" both show only the delete button.
			ViewHolder.findViewById(convertView, R.id.btn_delete).setVisibility(View.VISIBLE);
			setOnInViewClickListener(R.id.btn_delete, listener);
		//已完成部分待评价
		} else if (TextUtils.equals("5", status)) {
			//删除
			ViewHolder.findViewById(convertView, R.id.btn_delete).setVisibility(View.VISIBLE);
			//去评价(判断是否评价完毕)
			if (!isAllComment(info.getProductListInfos())) {
				// The comment button appears only while at least one product still has status "0";
				// delete is wired either way.
				ViewHolder.findViewById(convertView, R.id.btn_comment).setVisibility(View.VISIBLE);
				setOnInViewClickListener(R.id.btn_comment, listener);
			}
			setOnInViewClickListener(R.id.btn_delete, listener);
		} else if (TextUtils.equals("6", status)) {
			ViewHolder.findViewById(convertView, R.id.btn_delete).setVisibility(View.VISIBLE);
			setOnInViewClickListener(R.id.btn_delete, listener);
		}
		
		//订单整体的单击事件
		setOnInViewClickListener(R.id.rel_order, listener);
		
		return convertView;  
	}  
	
	/**
	 * 判断是否全部评价
	 */
	public boolean isAllComment(List<ProductListInfo> productListInfos) {
		// Returns false at the first product whose status is "0", otherwise true, so an empty
		// product list counts as fully commented.
		boolean result = true;
		for (int i = 0; i < productListInfos.size(); i++) {
			String commentStatus = productListInfos.get(i).getStatus();
			if (TextUtils.equals("0", commentStatus)) {
				return false;
			}
		}
		return result;
	}
	
	/**
	 * One listener serves every row and button; values is the row's OrderListInfo, position its
	 * index, and the clicked view's id picks the action.
	 */
	private onInternalClickListener listener = new onInternalClickListener() {
		
		@Override
		public void OnClickListener(View parentV, View v, Integer position,
				Object values, boolean isLongClick) {
			final OrderListInfo info = (OrderListInfo) values;
			switch (v.getId()) {
			//点击头部某个订单
			case R.id.rel_order:
				// Tapping the card passes the whole OrderListInfo as extra data to the fragment
				// chosen by 342.
				mContext.startActivity(AgentActivity.intentForFragment(mContext, 342)
							.putExtra("com.qianseit.westore.EXTRA_DATA", info));
				break;
			case R.id.btn_pay:	//支付
				if (callBack != null) {
					callBack.OnBackResult(info.getOrderno());
				}
				break;
			case R.id.btn_cancel:	//取消订单
				// Cancelling goes through a confirmation dialog before any request is sent.
				showCancelOrderDialog(info, position);
 				break;
			case R.id.btn_check:	//查看物流
				mContext.startActivity(AgentActivity.intentForFragment(mContext, 345)
							.putExtra("com.qianseit.westore.EXTRA_VALUE", info.getOrderno()));
				break;
			case R.id.btn_submit: //确认收货
				// Confirming receipt sends update type "1" directly, with no dialog.
				doUpdateOrder(info, "1", position);
				break;
			case R.id.btn_delete:	//删除订单
				// Deletion is sent at once, without a confirmation dialog.
				doDeleteOrder(info.getOrderno(), position);
				break;
			case R.id.btn_comment:	//评价订单
				mContext.startActivity(AgentActivity.intentForFragment(mContext, 352)
							.putExtra("com.qianseit.westore.EXTRA_DATA", info));
				break;
			}
		}
	};

	/**
	 * 取消订单
	 */
	private void showCancelOrderDialog(final OrderListInfo info, final int position) {
		// Only the first button, labelled as cancelling the order, gets a handler here; it closes
		// the dialog and then sends update type "0". The second button is given null.
		final NormalDialog dialog = new NormalDialog(mContext);
		dialog.content("真的要取消订单吗")
			.style(NormalDialog.STYLE_TWO)
			.titleTextSize(23)
			.btnText("取消订单", "我再想想")
			.btnTextColor(Color.parseColor("#D4D4D4"), Color.parseColor("#383838"))
			.btnTextSize(16, 16)
			.showAnim(new Swing()).show();
		
		dialog.setOnBtnClickL(new OnBtnClickL() {
			@Override
			public void onBtnClick() {
				dialog.dismiss();
				doUpdateOrder(info, "0", position);
			}
		}, null); 
	}
	
	/**
	 * 更新订单状态
	 * @param info 订单信息
	 * @param type	更新状态值:0取消订单  1确认收货
	 */
	private void doUpdateOrder(final OrderListInfo info, final String type, final int position) {
		// Sends the order number and the update type as query parameters to HttpUtil.updateOrder;
		// the callback edits this adapter's data in place.
		ProgressDialog.openDialog(mContext);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("orderno", info.getOrderno());
		params.addQueryStringParameter("type", type);
		HttpUtil.updateOrder(params, new JsonCallBack() {
			
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				// The server message is shown whether or not the update succeeded.
				ShowToast(msg);
				if (isSuccess) {
					/**
					 * 策略:在不预加载原有数据的基础上,在客户端擅改数据状态
					 */
					if (TextUtils.equals("0", orderType)) {
						if (TextUtils.equals("0", type)) {
							info.setStatus("6");
						} else {
							info.setStatus("5");
						}
					} else {
						remove(position);
					}
					// Rebinding makes the new status buttons or the removal visible.
					notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 删除订单
	 */
	private void doDeleteOrder(String orderno,final int position) {
		// On success, the row at the position captured when delete was tapped is removed through
		// the base class's remove; the server message is shown in both cases.
		HttpUtil.deleteOrder(orderno, new JsonCallBack() {
			
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				ShowToast(msg);
				if (isSuccess) {
					remove(position);
				}
			}
		});
	}
	
	/**
	 * Only pay taps made after this call reach the new receiver.
	 */
	public void setOnCallBackResult(ICallbackResult callBack) {
		this.callBack = callBack;
	}
}
