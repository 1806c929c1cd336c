/*
 * Collects a new delivery address from four inputs and sends it to the server. The area field
 * cannot be typed into. It is filled either by a region picker dialog or by a one-shot device
 * location lookup, and both write the joined province, city and district into it. On save, the
 * inputs are checked for blanks in a fixed order, then percent-encoded and sent. A success reply
 * closes the hosting activity.
 */
package com.selnotec.activity.fragment.shopcar;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.dialog.AddressChooseDialog;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.MyLocationClient;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class AddAddressFragment extends ActionBarFragment {

	private EditText etConsignee, etPhone, etAddress;
	/**
	 * Area is a TextView rather than an EditText, so its text changes only through the picker
	 * callback or the location callback.
	 */
	private TextView etArea;
	private Button btnSubmit, btnLocate;

	/**
	 * Created on the first area click and reused afterwards, so the result listener is attached
	 * once and later clicks just show the same dialog again.
	 */
	private AddressChooseDialog addressDialog;

	@Override
	public int getContentViewLayoutID() {
		return R.layout.fragment_add_address;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForLeft(mActivity.getResources().getString(R.string.add_addressinfo));

		etConsignee = (EditText) findViewById(R.id.et_add_address_name);
		etPhone = (EditText) findViewById(R.id.et_add_address_phone);
		// The second argument is passed only for the three views that onClick compares against.
		etArea = (TextView) findViewById(R.id.et_add_address_division, true);
		etAddress = (EditText) findViewById(R.id.et_add_address_spec);
		btnSubmit = (Button) findViewById(R.id.btn_add_address_save, true);
		btnLocate = (Button) findViewById(R.id.btn_create_address_positioning, true);
	}

	@Override
	public void onClick(View v) {
		if (v == btnSubmit) {
			// A null result means all four fields are filled. Otherwise the message names the
			// first empty field, checked in the order consignee, phone, area, detail.
			String msg = vertifyEmpty();
			if (msg == null) {
				try {
					doAddAddress();
				} catch (UnsupportedEncodingException e) {
					// UTF-8 is a charset every Java runtime must support. If this branch did run,
					// nothing is shown to the user and no request is sent.
					e.printStackTrace();
				}
			} else {
				showToast(msg);
			}
		} else if (v == etArea) {
			if (addressDialog == null) {
				addressDialog = new AddressChooseDialog(mActivity);
				addressDialog.setOnCityBackResult(new AddressChooseDialog.OnCitylistBackResult() {

					@Override
					public void result(String province, String city, String area) {
						// The three picked parts are concatenated with no separator, each first
						// passed through Run.isEmpty with an empty default.
						etArea.setText(Run.isEmpty(province, "") + Run.isEmpty(city, "") + Run.isEmpty(area, ""));
					}
				});
			}
			addressDialog.show();
		} else if (v == btnLocate) {
			// The spinner is shown before the lookup starts and is hidden in the callback whether
			// or not a province came back.
			findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
			new MyLocationClient(mContext, new MyLocationClient.MyLocationListener() {
				@Override
				public void location(BDLocation location) {
					findViewById(R.id.progressBar1).setVisibility(View.GONE);
					// An empty province is treated as a failed lookup, and the current area text
					// is left unchanged.
					if (TextUtils.isEmpty(location.getProvince())) {
						showToast("定位失败!您没有开启定位服务");
					} else {
						etArea.setText(location.getProvince() + location.getCity() + location.getDistrict());
					}
				}
			});
		} else {
			super.onClick(v);
		}
	}

	private void doAddAddress() throws UnsupportedEncodingException {
		ProgressDialog.openDialog(mActivity);
		RequestParams params = new RequestParams();
		// Consignee, area and detail address are percent-encoded as UTF-8 so non-ASCII text
		// survives as query parameters. The phone is sent as typed.
		params.addQueryStringParameter("consignee", URLEncoder.encode(etConsignee.getText().toString().trim(), "utf-8"));
		params.addQueryStringParameter("phone", etPhone.getText().toString().trim());
		params.addQueryStringParameter("areaname", URLEncoder.encode(etArea.getText().toString().trim(), "utf-8"));
		params.addQueryStringParameter("address", URLEncoder.encode(etAddress.getText().toString().trim(), "utf-8"));
		// The reply message is always toasted. Only a success flag closes the activity, so on
		// failure the filled form stays open for another try.
		HttpUtil.addAddress(params, new JsonCallBack(mActivity) {

			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				showToast(msg);
				if (isSuccess)
					mActivity.finish();
			}
		});
	}

	private String vertifyEmpty() {
		// Fields are trimmed first, so input made only of spaces counts as empty.
		if (TextUtils.isEmpty(etConsignee.getText().toString().trim())) {
			return "收获人不能为空";
		} else if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
			return "联系电话不能为空";
		} else if (TextUtils.isEmpty(etArea.getText().toString().trim())) {
			return "地区不能为空";
		} else if (TextUtils.isEmpty(etAddress.getText().toString().trim())) {
			return "详细地址不能为空";
		}
		return null;
	}

	@Override
	public void initDatas(Bundle savedInstanceState) {
	}
}
