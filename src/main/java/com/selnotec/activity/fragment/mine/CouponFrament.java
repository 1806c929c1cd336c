/*
 * Lists coupons in a GridView whose layout the user flips with a checkbox placed in the action
 * bar. The "type" argument picks the source: COUPON_LIST loads the coupons that can be claimed,
 * and any other value, or no arguments at all, loads the user's own coupons. Either request ends
 * in parserJsonObject, which replaces infos and then checks the box. The checkbox listener then
 * builds a fresh CouponAdapter over infos. In the claimable list a row's get button calls
 * doReceviceCoupon.
 */
package com.selnotec.activity.fragment.mine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.CouponListInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CouponFrament extends ActionBarFragment{

	/**
	 * The layout mode handed to CouponAdapter: PARETO_COLUMN inflates item_coupon_view and also
	 * fills the time field, while PARETO_ROW inflates item_coupon_view_row.
	 */
	private static final int PARETO_COLUMN = 1;
	private static final int PARETO_ROW = 2;
	/**
	 * Compared against the "type" argument in initDatas; COUPON_MINE_LIST is not tested anywhere
	 * here, so any value other than COUPON_LIST behaves the same way.
	 */
	public static final int COUPON_LIST = 291;
	public static final int COUPON_MINE_LIST = 292;
	private GridView gvCoupon;
	private CheckBox cbSelect;
	private CouponAdapter adapter;

	/**
	 * parserJsonObject replaces this with a new list rather than filling it, so an existing
	 * adapter keeps the old list; a new adapter must be built to show the new data.
	 */
	private List<CouponListInfo> infos = new ArrayList<CouponListInfo>();
	/**
	 * Read by bindView as well, so it decides both which request runs and how each row's icon and
	 * button are shown.
	 */
	private int type;
	
	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_coupon;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForLeft(getString(R.string.my_coupon));
		gvCoupon = (GridView) findViewById(R.id.gv_coupon);
		// The checkbox layout is inflated on its own and added to the action bar's right
		// container, so it sits outside this fragment's content view.
		View   view = mInflater.inflate(R.layout.item_select_check, null);
		cbSelect = (CheckBox) view.findViewById(R.id.cb_right_check);
		
		mActionBar.getRightContainer().addView(view);
	}

	@Override
	public void initLists(Bundle savedInstanceState) {
		// Each toggle sets the column count and a new adapter together: checked gives 2 columns
		// with row cells, unchecked gives 1 column with the full cell that includes the time.
		cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					gvCoupon.setNumColumns(2);
					gvCoupon.setAdapter(new CouponAdapter(mContext,infos,PARETO_ROW));
				}else{
					gvCoupon.setNumColumns(1);
					gvCoupon.setAdapter(new CouponAdapter(mContext,infos,PARETO_COLUMN));
				}
			}
		});
	}

	@Override
	public void initDatas(Bundle savedInstanceState) {
		// The progress dialog is opened before either request starts; the adapter is only attached
		// once a response comes back and the checkbox listener runs.
		Bundle bundle = getArguments();
		ProgressDialog.openDialog(mActivity);
		if(bundle!=null){
			// A missing key gives 0, which is not COUPON_LIST, so the screen falls back to the
			// user's own coupons.
			type = bundle.getInt("com.qianseit.westore.EXTRA_VALUE",0);
			if(type==COUPON_LIST){
				doGetCouponList();
				mActionBar.setDefaultTitle("优惠卡卷");
			}else{
				doGetMyCouponList();
			}
		}else{
			doGetMyCouponList();
		}
	}

	
	
	private void doGetCouponList(){
		RequestParams params = new RequestParams();
		HttpUtil.getCouponList(params, new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject result) {
				if(isSuccess){
					try {
						parserJsonObject(result);
					} catch (Exception e) {
					}
				}
			}
		});
	}
	
	private void doGetMyCouponList(){
		RequestParams params = new RequestParams();
		HttpUtil.getMyCoupon(params, new JsonCallBack(mActivity) {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject result) {
				if(isSuccess){
					try {
						parserJsonObject(result);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * The response must hold "couponlist" as a JSON array string; Gson turns it into
	 * CouponListInfo objects. Any exception here is swallowed by both callers.
	 */
	private void parserJsonObject(JSONObject result) throws Exception{
		 Gson gson = new Gson();
		 Type lt = new TypeToken<List<CouponListInfo>>(){}.getType();
		 infos = gson.fromJson(result.optString("couponlist"), lt);
		 // setChecked notifies the listener only when the state actually changes, so the first
		 // load (box unchecked) is what switches to the two-column grid over the new infos.
		 cbSelect.setChecked(true);
	}
	
	@Override
	public void onClick(View v) {
	}
	
	
	/**
	 * The server message is shown whether or not the claim succeeded; the list is not reloaded
	 * afterwards.
	 */
	private void doReceviceCoupon(String couponid){
		HttpUtil.receiveCoupon(couponid, new JsonCallBack(mActivity) {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject result) {
				showToast(msg);
			}
		});
	}
	
	
	/**
	 * Row adapter for the grid. paretoType is fixed when the adapter is built, which is why the
	 * checkbox listener builds a new one for each layout change.
	 */
	private class CouponAdapter extends BaseListAdapter<CouponListInfo>{
		private int paretoType;

		public CouponAdapter(Context context, List<CouponListInfo> list,int paretoType) {
			super(context, list);
			this.paretoType = paretoType;
		}

		@Override
		public View bindView(int position, View view, ViewGroup parent) {
			// Only a null convertView is inflated, so a reused view is assumed to come from this
			// same adapter's layout; a paretoType other than 1 or 2 would leave view null.
			if(view ==null){
				if(paretoType == PARETO_COLUMN){
					view = mInflater.inflate(R.layout.item_coupon_view, null);
				}else if(paretoType == PARETO_ROW){
					view = mInflater.inflate(R.layout.item_coupon_view_row, null);
				}
			}
			CouponListInfo info = getList().get(position);
			ImageView ivCoupon = ViewHolder.get(view, R.id.iv_coupon);
			// Only the column layout has tv_time, so it is looked up just in that mode.
			if(PARETO_COLUMN == paretoType){
				TextView tvTime = ViewHolder.get(view, R.id.tv_time);
				tvTime.setText(info.getDatetime());
			}
			TextView tvPrice = ViewHolder.get(view, R.id.tv_price);
			TextView tvIntroduction = ViewHolder.get(view, R.id.tv_introduction);
			TextView tvName = ViewHolder.get(view, R.id.tv_name);
			// The price string must parse as an int; for "12.5" or an empty string parseInt
			// throws, the exception is ignored and tvPrice keeps whatever text it already had.
			try {
				tvPrice.setText(Run.buildString(Integer.parseInt(info.getPrice())));
			} catch (Exception e) {
			}
			tvIntroduction.setText(info.getIntroduction());
			tvName.setText(info.getName());
			String status = info.getStatus();
			// For COUPON_LIST, status "0" means not yet received and shows the get button, "1"
			// hides it.
			if(type ==COUPON_LIST){
				ivCoupon.setImageResource(R.drawable.icon_coupon);
				if(TextUtils.equals("0", status)){
					view.findViewById(R.id.btn_get).setVisibility(View.VISIBLE);
					setOnInViewClickListener(R.id.btn_get, listener);
				}else if(TextUtils.equals("1", status)){
					view.findViewById(R.id.btn_get).setVisibility(View.INVISIBLE);
				}
			}else{
				// The user's own coupons: status "0", "1" and "2" each pick a different icon, and
				// any other value leaves the icon unchanged.
				if(TextUtils.equals("0", status)){
					ivCoupon.setImageResource(R.drawable.icon_coupon);
				}else if(TextUtils.equals("1", status)){
					ivCoupon.setImageResource(R.drawable.icon_coupon_used);
				}else if(TextUtils.equals("2", status)){
					ivCoupon.setImageResource(R.drawable.icon_coupon_noe);
				}
				// The get button is hidden for every status here; a coupon can only be claimed
				// from the COUPON_LIST screen.
				view.findViewById(R.id.btn_get).setVisibility(View.INVISIBLE);
			}
			return view;
		}
		
		/**
		 * One listener instance is shared by all rows, and the row's item arrives as values.
		 */
		private onInternalClickListener listener = new onInternalClickListener() {
			@Override
			public void OnClickListener(View parentV, View v, Integer position,	Object values,boolean isLongClick) {
				// The cast relies on the base adapter passing this row's CouponListInfo as values;
				// its id is what gets sent to receiveCoupon.
				CouponListInfo info = (CouponListInfo) values;
				doReceviceCoupon(info.getId());
			}
		};
	}
	

}
