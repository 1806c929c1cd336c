/*
 * Registration screen: the user enters a phone number, fetches an SMS code, types a password twice
 * and submits. Fetching a code stores the code from the server response in verifyCode through
 * ui(0). It also starts a 60-second countdown on the code button, which re-posts itself once a
 * second on mHandler. Submitting compares the typed code with verifyCode and checks both password
 * fields before doRegister sends the request. The eye buttons toggle masking of each password
 * field and then go through ui(1) to restore the caret, and onDestroy cancels any pending
 * countdown tick.
 */
package com.selnotec.activity.fragment.mine;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import org.json.JSONObject;

public class RegistFragment extends ActionBarFragment {

	private Button btnRegist;
	private TextView btnVcode;
	private EditText etUserName, etVcode;
	private EditText etPwd, etPwdSure;
	private ImageButton ibSeePwd, ibSeePwdSure;
	/**
	 * Null until a successful code response has been parsed in ui(0), so submitting before that
	 * always fails the code comparison.
	 */
	private String verifyCode;
	/**
	 * False, the default, means the field is masked and the next tap on its eye button unmasks it.
	 */
	private boolean isVisiable, isVisiableSure;
	/**
	 * Holds the most recently posted countdown tick; each tick posts a fresh one, so only the
	 * latest can still be pending, and that is the one onDestroy removes.
	 */
	private Runnable runnable;
	/**
	 * Time in milliseconds when the last code response arrived; the countdown is measured from it.
	 */
	private long countdown_time = 0L;

	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_regist;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForLeft(mActivity.getResources().getString(R.string.regist));
		btnRegist = (Button) findViewById(R.id.btn_regist, true);
		btnVcode = (TextView) findViewById(R.id.btn_getvcode, true);
		etUserName = (EditText) findViewById(R.id.et_username);
		etVcode = (EditText) findViewById(R.id.et_vcode);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		etPwdSure = (EditText) findViewById(R.id.et_pwd_sure);
		ibSeePwd = (ImageButton) findViewById(R.id.ib_visible, true);
		ibSeePwdSure = (ImageButton) findViewById(R.id.ib_visible_sure, true);
	}

	@Override
	public void initLists(Bundle savedInstanceState) {
		// The permission is requested as soon as the screen opens because doRegister later reads
		// the device ID.
		checkSelfPermission();
	}

	public void checkSelfPermission() {
		// The request is made only when the permission is not yet granted, with request code 0.
		if (ContextCompat.checkSelfPermission(mActivity,	Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(mActivity,
					new String[] { Manifest.permission.READ_PHONE_STATE }, 0);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnRegist) {
			// Checks run in this order and stop at the first failure, each with its own toast:
			// empty code, code different from verifyCode, passwords that differ, empty password.
			if (TextUtils.isEmpty(etVcode.getText())) {
				showToast("验证码不能为空");
				return;
			}
			// Compares against the trimmed input; if verifyCode is still null this is always
			// unequal, because empty input was already rejected above.
			if (!TextUtils.equals(verifyCode, etVcode.getText().toString().trim())) {
				showToast("验证码错误");
				return;
			}
			// Two empty fields count as equal here, so the emptiness check that follows still
			// matters.
			if (!TextUtils.equals(etPwd.getText(), etPwdSure.getText())) {
				showToast("2次密码输入有误");
				return;
			}
			if (TextUtils.isEmpty(etPwd.getText())) {
				showToast("请输入密码");
				return;
			}
			if (TextUtils.isEmpty(etPwdSure.getText())) {
				showToast("请输入确认密码");
				return;
			}
			doRegister();
		} else if (v == btnVcode) {
			String username = etUserName.getText().toString().trim();
			// A code is requested only for input that Run.isPhoneNumber accepts.
			if (Run.isPhoneNumber(username)) {
				getVcode(username);
			} else {
				showToast("请输入正确的手机号码");
			}

		} else if (v == ibSeePwd) {	
			if (!isVisiable) {
				this.ibSeePwd.setImageResource(R.drawable.login_visible);
				isVisiable = true;
				// HideReturnsTransformationMethod shows the characters, while
				// PasswordTransformationMethod masks them again.
				etPwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			} else {
				this.ibSeePwd.setImageResource(R.drawable.login_invisible);
				isVisiable = false;
				etPwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			}
			// After the transformation method is swapped, ui(1) puts the caret back at the end of
			// the text.
			Message message = new Message();
			message.obj = etPwd;
			ui(1, message);
		} else if (v == ibSeePwdSure) {
			if (!isVisiableSure) {
				this.ibSeePwdSure.setImageResource(R.drawable.login_visible);
				isVisiableSure = true;
				etPwdSure.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			} else {
				this.ibSeePwdSure.setImageResource(R.drawable.login_invisible);
				isVisiableSure = false;
				etPwdSure.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			}
			Message message = new Message();
			message.obj = etPwdSure;
			ui(1, message);
		} else {
			super.onClick(v);
		}

	}

	@Override
	public void sendMessage(Bundle savedInstanceState) {
	}

	@Override
	public void ui(int what, Message msg) {
		switch (what) {
		case 0:
			try {
				// The code sits in a nested result object under smscode; any cast or parse failure
				// is swallowed and leaves verifyCode as it was.
				JSONObject resultObject = (JSONObject) msg.obj;
				resultObject = resultObject.getJSONObject("result");
				verifyCode = resultObject.optString("smscode");
			} catch (Exception e) {
			}
			break;
		case 1:
			EditText editText = (EditText) msg.obj;
			// Redraws the field and moves the selection to the end, so typing continues after the
			// last character.
			editText.postInvalidate();
			CharSequence text = editText.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
			break;
		}
	}

	private void doRegister() {
		// The device ID needs the READ_PHONE_STATE permission that checkSelfPermission asks for.
		TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("username", etUserName.getText().toString().trim());
		params.addQueryStringParameter("password", etPwd.getText().toString().trim());
		// Sends the code kept from the server response, which the onClick checks have already
		// matched to the typed one.
		params.addQueryStringParameter("smscode", verifyCode);
		params.addQueryStringParameter("deviceid", deviceId);
		ProgressDialog.openDialog(mActivity);
		HttpUtil.register(params, new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg,
					JSONObject resultObject) {
				if (isSuccess) {
					showToast(msg);
					// On success the hosting activity closes; on failure it stays open and shows
					// the server message.
					RegistFragment.this.mActivity.finish();
				} else
					showToast(msg);

			}
		});
	}

	private void getVcode(String phone) {
		ProgressDialog.openDialog(mActivity);
		HttpUtil.getVCode(phone, new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg,
					JSONObject resultObject) {
				// The countdown starts on every response, success or not, so a failed request also
				// locks the button for 60 seconds.
				countdown_time = System.currentTimeMillis();
				enableVreifyCodeButton();
				if (isSuccess) {
					Message message = new Message();
					message.obj = resultObject;
					ui(0, message);
				} else
					showToast(msg);

			}
		});
	}

	private void enableVreifyCodeButton() {
		// Integer division rounds elapsed time down to whole seconds. For example, 12,500 ms
		// elapsed gives 60 - 12 = 48 on the button, and from 60,000 ms on the result is 0 or less
		// and the button is enabled again.
		long remainTime = 60 - (System.currentTimeMillis() - countdown_time)
				/ 1000;
		if (remainTime <= 0) {
			btnVcode.setEnabled(true);
			btnVcode.setText(getString(R.string.login_get_vcode));
		} else {
			btnVcode.setEnabled(false);
			btnVcode.setText(getString(R.string.login_get_vcode_count_down,
					remainTime));
			// Each pass posts the next one a second later, so the method keeps calling itself
			// until remainTime reaches 0.
			runnable = new Runnable() {
				@Override
				public void run() {
					enableVreifyCodeButton();
				}
			};
			mHandler.postDelayed(runnable, 1000);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the pending tick so it cannot touch the views after the fragment is destroyed.
		mHandler.removeCallbacks(runnable);
	}
}
