/*
 * Edits or deletes an existing delivery address passed in through the activity's EXTRA_DATA extra.
 * initDatas copies that address into the four inputs. On save, the inputs are checked for blanks
 * and then sent as an update together with the address id. Delete sends only that id. After either
 * request, the server message is toasted, and a success reply closes the hosting activity.
 */
package com.selnotec.activity.fragment.shopcar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.AddressGoodsInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 编辑收货人信息界面
 * 
 * 参数1：收货人信息对象，用com.qianseit.westore.EXTRA_DATA 进行传递
 */
public class AddresseeEditFragment extends ActionBarFragment {

	/**
	 * Unlike the add screen, the area here is a plain editable field with no picker.
	 */
	private EditText etConsignee, etPhone, etArea, etAddress;
	private Button btnSubmit, btnDelete;

	/**
	 * Stays null when the intent carries no address. In that case a valid form is not submitted.
	 */
	private AddressGoodsInfo addressInfo;

	@Override
	public int getContentViewLayoutID() {
		return R.layout.fragment_addressee_edit;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForLeft(mActivity.getResources().getString(R.string.addressee_edit));

		etConsignee = (EditText) findViewById(R.id.et_add_address_name);
		etPhone = (EditText) findViewById(R.id.et_add_address_phone);
		etArea = (EditText) findViewById(R.id.et_add_address_division);
		etAddress = (EditText) findViewById(R.id.et_add_address_spec);
		btnSubmit = (Button) findViewById(R.id.btn_add_address_save, true);
		btnDelete = (Button) findViewById(R.id.btn_delete, true);
	}

	@Override
	public void initDatas(Bundle savedInstanceState) {
		Intent intent = mActivity.getIntent();
		if (intent != null) {
			addressInfo = (AddressGoodsInfo) intent.getSerializableExtra("com.qianseit.westore.EXTRA_DATA");
		}
		// Without a loaded address, the four inputs keep whatever the layout provides.
		if (addressInfo != null) {
			etConsignee.setText(addressInfo.getConsignee());
			etPhone.setText(addressInfo.getPhone());
			etArea.setText(addressInfo.getAreaname());
			etAddress.setText(addressInfo.getAddress());
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnSubmit) {
			String msg = vertifyEmpty();
			if (msg == null) {
				// Without a loaded address there is no id to update, so a form that passes
				// validation is still not sent.
				if (addressInfo != null) {
					try {
						doUpdateAddress();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			} else {
				showToast(msg);
			}
		} else if (v == btnDelete) {
			doDelete();
		}
		super.onClick(v);
	}

	private String vertifyEmpty() {
		// Blank checks run in a fixed order and return the first failing field's message. Trimming
		// makes whitespace-only input count as empty.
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

	private void doUpdateAddress() throws UnsupportedEncodingException {
		ProgressDialog.openDialog(mActivity);
		RequestParams params = new RequestParams();
		// Consignee and detail address are percent-encoded as UTF-8. Phone and area are sent as
		// entered, and receiverid identifies the record to change.
		params.addQueryStringParameter("consignee", URLEncoder.encode(etConsignee.getText().toString().trim(), "utf-8"));
		params.addQueryStringParameter("phone", etPhone.getText().toString().trim());
		params.addQueryStringParameter("areaname", etArea.getText().toString().trim());
		params.addQueryStringParameter("address", URLEncoder.encode(etAddress.getText().toString().trim(), "utf-8"));
		params.addQueryStringParameter("receiverid", addressInfo.getId());
		HttpUtil.updateAddress(params, new JsonCallBack(mActivity) {

			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				showToast(msg);
				if (isSuccess)
					mActivity.finish();
			}
		});
	}

	private void doDelete() {
		// The id comes from the address loaded in initDatas. This path uses the no-argument
		// callback and opens no progress dialog, unlike the update path.
		HttpUtil.deleteAddress(addressInfo.getId(), new JsonCallBack() {

			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				showToast(msg);
				if (isSuccess)
					mActivity.finish();
			}
		});
	}
}
