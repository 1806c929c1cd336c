/*
 * Lists the signed-in user's delivery addresses and lets the user add a new one. The EXTRA_VALUE
 * boolean, true by default, picks the action bar title and is handed to the list adapter. When a
 * caller passes false, the screen serves as an address chooser. The list is fetched in onStart, so
 * it reloads each time the screen comes back into view, for example after the add screen closes.
 * With no user id, initDatas opens the login screen and the fetch is skipped.
 */
package com.selnotec.activity.fragment.shopcar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.LoginActivity;
import com.selnotec.activity.adapter.ChooseAddressAdapter;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.BaseApplication;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.AddressGoodsInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择收货人界面
 * 
 * 参数1：com.qianseit.westore.EXTRA_VALUE 用于判断是否为管理收货地址模式，若该值为false，则添加了选择收货地址功能
 */
public class ChooseAddressFragment extends ActionBarFragment {

	private ListView addressList;
	private Button addAddress;
	/**
	 * Defaults to true, so a missing intent or missing extra both mean management mode.
	 */
	private boolean isMine = true;

	private ChooseAddressAdapter adapter;

	@Override
	public int getContentViewLayoutID() {
		return R.layout.fragment_choose_address;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		addressList = (ListView) findViewById(R.id.lv_choose_address);
		addAddress = (Button) findViewById(R.id.btn_choose_address_add, true);
	}

	@Override
	public void onClick(View v) {
		if (v == addAddress)
			mActivity.startActivity(AgentActivity.intentForFragment(mActivity, 291));
		else
			super.onClick(v);
	}

	@Override
	public void initDatas(Bundle savedInstanceState) {
		Intent intent = mActivity.getIntent();
		if (intent != null) {
			isMine = intent.getBooleanExtra("com.qianseit.westore.EXTRA_VALUE", true);
		}
		if (isMine) {
			initActionBarForLeft(mActivity.getResources().getString(R.string.my_address));
		} else {
			initActionBarForLeft(mActivity.getResources().getString(R.string.choose_address));
		}
		// A null getUserId_2 is treated as not signed in.
		if (BaseApplication.getInstance().getUserId_2() == null) {
			startActivity(new Intent(mActivity, LoginActivity.class));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Same user check as in initDatas. It keeps the request from going out before login, and
		// once login returns to this screen, onStart runs again and fetches the list.
		if (BaseApplication.getInstance().getUserId_2() != null) {
			doGetAddress();
		}
	}

	private void doGetAddress() {
		ProgressDialog.openDialog(mActivity);
		HttpUtil.getAddressList(new JsonCallBack() {

			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				try {
					if (isSuccess) {
						Gson gson = new Gson();
						Type lt = new TypeToken<List<AddressGoodsInfo>>() {
						}.getType();
						// The address array is read from the receiverlist field of the reply and
						// mapped to AddressGoodsInfo objects by Gson.
						List<AddressGoodsInfo> infos = gson.fromJson(resultObject.getString("receiverlist"), lt);
						// The adapter is built once and refreshed afterwards, so the ListView
						// keeps a single adapter across reloads.
						if (adapter == null) {
							adapter = new ChooseAddressAdapter(mActivity, infos, isMine);
							addressList.setAdapter(adapter);
						} else {
							adapter.refreshList(infos);
						}
						// With no addresses, the bottom add button is hidden and an empty-state
						// view with its own add button is overlaid. Otherwise the overlay is
						// removed, which matters when the list becomes non-empty after an address
						// is added.
						if (adapter.getCount() <= 0) {
							View emptyAddress = mInflater.inflate(R.layout.child_empty_address, null);
							emptyAddress.findViewById(R.id.btn_new_address).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									mActivity.startActivity(AgentActivity.intentForFragment(mActivity, 291));
								}
							});
							addAddress.setVisibility(View.GONE);
							addShowView(emptyAddress);
						} else {
							addAddress.setVisibility(View.VISIBLE);
							hideShowView();
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}
}
