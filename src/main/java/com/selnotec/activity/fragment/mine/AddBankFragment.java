/*
 * Runs the add-bank-card form: the user picks a bank on another screen, types card number, name,
 * ID number and phone, requests an SMS code, and submits. The bank pick comes back through
 * onActivityResult and fills bankId and tvBank. getVcode starts a 60-second countdown on the code
 * button, and the smscode from its reply is kept in verifyCode. checkError later compares the
 * typed code with verifyCode. doAddBank sends the form and, on success, hands the parsed result
 * back to the calling activity and finishes it.
 */
package com.selnotec.activity.fragment.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.ImageInfo;
import com.selnotec.bean.YinLianInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import org.json.JSONObject;

public class AddBankFragment extends ActionBarFragment {
	/**
	 * 银行名
	 */
	private TextView tvBank;
	/**
	 * 银行卡号
	 */
	private EditText etBankNum;
	/**
	 * 姓名
	 */
	private EditText etName;
	/**
	 * 身份证号
	 */
	private EditText etIdCard;
	/**
	 * 手机号码
	 */
	private EditText etPhone;
	/**
	 * 验证码
	 */
	private EditText etVcode;
	/**
	 * 获取验证码
	 */
	private TextView btnGetVCode;

	/**
	 * Stays null until a code request succeeds, so checkError reports a wrong code for any typed
	 * value before then, because equals(null) is false.
	 */
	private String verifyCode;
	/**
	 * Wall-clock start of the countdown in milliseconds, set whenever a code request answers.
	 */
	private long countdown_time = 0;
	/**
	 * Latest scheduled countdown tick, kept so onDestroy can cancel it.
	 */
	private Runnable runnable;
	/**
	 * Id of the bank picked in onActivityResult, sent as the bankid parameter.
	 */
	private String bankId;

	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_add_bank;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForLeft("添加银行卡");
		tvBank = (TextView) findViewById(R.id.tv_bank);
		etBankNum = (EditText) findViewById(R.id.tv_bank_number);
		etName = (EditText) findViewById(R.id.tv_name);
		etIdCard = (EditText) findViewById(R.id.tv_id_card);
		etPhone = (EditText) findViewById(R.id.tv_phone);
		etVcode = (EditText) findViewById(R.id.tv_vcode);
		btnGetVCode = (TextView) findViewById(R.id.btn_getvcode, true);
	}

	@Override
	public void initLists(Bundle savedInstanceState) {
		findViewById(R.id.btn_submit, true);
		findViewById(R.id.choose_bank).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			String msg = checkError();
			if (msg != null) {
				showToast(msg);
			} else {
				doAddBank();
			}
			break;
		case R.id.choose_bank:
			// 369: bank selection fragment
			startActivityForResult(AgentActivity.intentForFragment(mActivity, 369),100);
			break;
			
		case R.id.btn_getvcode:
			// The empty check comes first so a blank number gets its own message before the format
			// check.
			if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
				showToast("手机号不能为空！");
			} else if (!Run.isPhoneNumber(etPhone.getText().toString().trim())) {
				showToast("请输入正确的手机号码");
			} else {
				getVcode(etPhone.getText().toString().trim());
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves the earlier bank and its tvBank text unchanged; checkError
		// decides a bank was chosen from that text.
		if (resultCode == mActivity.RESULT_OK && null != data) {
			// The extra key is the same one doAddBank uses to return its result.
			ImageInfo bank = (ImageInfo) data.getSerializableExtra("com.qianseit.westore.EXTRA_DATA");
			bankId=bank.getId();
			tvBank.setText(bank.getName());
			tvBank.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sends six query parameters; on success the "result" field is parsed into a YinLianInfo,
	 * returned under the shared extra key with RESULT_OK, and the activity finishes. A failed
	 * reply changes nothing here.
	 */
	private void doAddBank() {
		ProgressDialog.openDialog(mActivity);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("bankid", bankId);
		params.addQueryStringParameter("account", etBankNum.getText().toString().trim());
		params.addQueryStringParameter("username", etName.getText().toString().trim());
		params.addQueryStringParameter("cardid", etIdCard.getText().toString().trim());
		params.addQueryStringParameter("mobile", etPhone.getText().toString().trim());
		params.addQueryStringParameter("smscode", etVcode.getText().toString().trim());
		HttpUtil.addBank(params, new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				if (isSuccess) {
					Gson gson = new Gson();
					YinLianInfo bank= gson.fromJson(resultObject.optString("result"), YinLianInfo.class);
					Intent intent=new Intent();
					intent.putExtra("com.qianseit.westore.EXTRA_DATA",bank);
					mActivity.setResult(mActivity.RESULT_OK,intent);
					mActivity.finish();
				}
			}
		});
	}

	/**
	 * Called directly by getVcode's callback; if the reply has no "result" object, the exception
	 * is ignored and the previous verifyCode stays.
	 */
	@Override
	public void ui(int what, Message msg) {
		try {
			verifyCode = ((JSONObject) msg.obj).getJSONObject("result").optString("smscode");
		} catch (Exception e) {
		}
	}

	private void getVcode(String phonenum) {
		ProgressDialog.openDialog(mActivity);
		HttpUtil.getVCode(phonenum, new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				// The countdown starts whether or not the request succeeded, so the button is
				// locked for 60 seconds either way.
				countdown_time = System.currentTimeMillis();
				enableVreifyCodeButton();

				if (isSuccess) {
					Message message = new Message();
					message.obj = resultObject;
					ui(0, message);
				} else {
					showToast(msg);
				}
			}
		});
	}

	/**
	 * Each call works out the whole seconds left and reposts itself every 1000 ms until none
	 * remain. For example, 12,300 ms after the start, 12300/1000 = 12 and the label shows 48. At
	 * 60,000 ms it shows 0 and the button is enabled again.
	 */
	private void enableVreifyCodeButton() {
		long uptimeMillis = System.currentTimeMillis() - countdown_time;

		long countdown_sec = 60 - uptimeMillis / 1000;
		if (countdown_sec <= 0) {
			btnGetVCode.setEnabled(true);
			btnGetVCode.setText(getString(R.string.login_get_vcode));
		} else {
			btnGetVCode.setEnabled(false);
			btnGetVCode.setText(getString(R.string.login_get_vcode_count_down, countdown_sec));
			runnable = new Runnable() {
				@Override
				public void run() {
					enableVreifyCodeButton();
				}
			};
			mHandler.postDelayed(runnable, 1000);
		}
	}

	/**
	 * Returns the first failing rule in a fixed order: empty fields, then card, name and phone
	 * formats, then the code match; null means the form may be sent.
	 */
	private String checkError() {
		if (TextUtils.isEmpty(tvBank.getText().toString().trim())) {
			return "请选择开户银行";
		}
		if (TextUtils.isEmpty(etBankNum.getText().toString().trim())) {
			return "请输入银行卡号";
		}
		if (TextUtils.isEmpty(etName.getText().toString().trim())) {
			return "请输入姓名";
		}
		if (TextUtils.isEmpty(etIdCard.getText().toString().trim())) {
			return "请输入身份证号码";
		}
		if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
			return "请输入手机号码";
		}
		if (TextUtils.isEmpty(etVcode.getText().toString().trim())) {
			return "请输入验证码";
		}
		
		if (!Run.isBankCard(etBankNum.getText().toString().trim())) {
			return "银行卡号不合法";
		}
		if (!Run.isChinese(etName.getText().toString().trim())) {
			return "姓名不合法";
		}
		if (!Run.isPhoneNumber(etPhone.getText().toString().trim())) {
			return "手机号码不合法";
		}
		// Reached only after the empty check above, so a null verifyCode here always fails the
		// match.
		if (!etVcode.getText().toString().trim().equals(verifyCode)) {
			return "验证码错误";
		}
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops a pending tick from touching the button after the fragment is destroyed, and drops
		// any queued message with what 0.
		mHandler.removeCallbacks(runnable);
		mHandler.removeMessages(0);
	}

}
