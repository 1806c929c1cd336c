/*
 * Password reset screen with the same flow as registration. Entering a phone number fetches a
 * captcha; its response sets both verifyCode and userid through ui(0) and starts the 60-second
 * button countdown. Pressing the update button checks the typed code and the two password fields,
 * then doUpdate sends userid, the new password, the captcha and the username. The eye buttons
 * toggle masking and go through ui(1) to restore the caret, and onDestroy cancels the pending
 * countdown tick.
 */
package com.selnotec.activity.fragment.mine;

import android.os.Bundle;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import org.json.JSONObject;

public class ResetPasswordFragment extends ActionBarFragment {
	private Button btnUpdate;
	private Button btnVcode;
	private EditText etUserName;
	private EditText etVcode;
	private EditText etPwd;
	private EditText etPwdSure;
	private ImageButton ibSeePwd, ibSeePwdSure;
	private String verifyCode;
	private boolean isVisiable, isVisiableSure;
	/**
	 * Latest posted countdown tick; only this one can still be pending when onDestroy removes it.
	 */
	private Runnable runnable;
	private long countdown_time = 0L;
	/**
	 * Set only from the captcha response in ui(0), the same step that sets verifyCode, so it is
	 * filled by the time a code match lets doUpdate run.
	 */
	private String userid;

	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_reset_pwd;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForLeft("重置密码");
		btnUpdate = (Button) findViewById(R.id.btn_update, true);
		btnVcode = (Button) findViewById(R.id.btn_getvcode, true);
		etUserName = (EditText) findViewById(R.id.et_username);
		etVcode = (EditText) findViewById(R.id.et_vcode);
		etPwd = (EditText) findViewById(R.id.et_pwd);

		etPwdSure = (EditText) findViewById(R.id.et_pwd_sure);

		ibSeePwd = (ImageButton) findViewById(R.id.ib_visible, true);
		ibSeePwdSure = (ImageButton) findViewById(R.id.ib_visible_sure, true);
	}

	@Override
	public void initDatas(Bundle savedInstanceState) {
	}

	private void doUpdate() {
		ProgressDialog.openDialog(mActivity);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userid", userid);
		// The password is trimmed before sending, so leading or trailing spaces are dropped.
		params.addQueryStringParameter("password", etPwd.getText().toString()
				.trim());
		params.addQueryStringParameter("captcha", verifyCode);
		params.addQueryStringParameter("username", etUserName.getText()
				.toString().trim());
		HttpUtil.updatePassword(params, new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg,
					JSONObject resultObject) {
				// The server message is shown in both cases; on success it follows finish().
				if (isSuccess)
					ResetPasswordFragment.this.mActivity.finish();
				showToast(msg);
			}
		});

	}

	@Override
	public void onClick(View v) {
		if (v == btnUpdate) {
			// Checks stop at the first failure in this order: empty code, code different from
			// verifyCode, passwords that differ, empty password.
			if (TextUtils.isEmpty(etVcode.getText())) {
				showToast("验证码不能为空");
				return;
			}
			// A null verifyCode, meaning no captcha has arrived yet, never equals the non-empty
			// input, so the wrong-code toast appears.
			if (!TextUtils.equals(verifyCode, etVcode.getText().toString()
					.trim())) {
				showToast("验证码错误");
				return;
			}
			// Two empty fields pass this comparison and are then caught by the emptiness check
			// below.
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
			doUpdate();
		} else if (v == btnVcode) {
			String username = etUserName.getText().toString().trim();
			// A captcha is requested only for input that Run.isPhoneNumber accepts.
			if (Run.isPhoneNumber(username)) {
				getVcode(username);
			} else {
				showToast("请输入正确的手机号码");
			}

		} else if (v == ibSeePwd) {
			if (!isVisiable) {
				this.ibSeePwd.setImageResource(R.drawable.login_visible);
				isVisiable = true;
				etPwd
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			} else {
				this.ibSeePwd.setImageResource(R.drawable.login_invisible);
				isVisiable = false;
				etPwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			}
			// ui(1) restores the caret to the end of the text after the transformation method is
			// swapped.
			Message message = new Message();
			message.obj = etPwd;
			ui(1, message);
		} else if (v == ibSeePwdSure) {
			if (!isVisiableSure) {
				this.ibSeePwdSure.setImageResource(R.drawable.login_visible);
				isVisiableSure = true;
				etPwdSure
						.setTransformationMethod(HideReturnsTransformationMethod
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
				JSONObject resultObject = (JSONObject) msg.obj;
				// Unlike the registration response, captcha and userid are read from the top level
				// of the response object, not from a nested result object.
				verifyCode = resultObject.optString("captcha");
				userid = resultObject.optString("userid");
			} catch (Exception e) {
			}
			break;
		case 1:
			EditText editText = (EditText) msg.obj;
			// Redraws the field and places the selection at the end of its text.
			editText.postInvalidate();
			CharSequence text = editText.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
			break;
		}
	}

	private void getVcode(String phone) {
		ProgressDialog.openDialog(mActivity);
		HttpUtil.getCaptcha(phone, new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg,
					JSONObject resultObject) {
				// The countdown restarts on every response, so even a failed request disables the
				// button for 60 seconds.
				countdown_time = System.currentTimeMillis();
				enableVreifyCodeButton();
				if (isSuccess) {
					Message message = new Message();
					message.obj = resultObject;
					ui(0, message);
				}
				// The server message is shown whether or not the request succeeded.
				showToast(msg);

			}
		});
	}

	private void enableVreifyCodeButton() {
		// Whole seconds elapsed are subtracted from 60. For example, 59,999 ms elapsed gives 60 -
		// 59 = 1, and the next tick, at 60,999 ms or later, gives 0 or less and re-enables the
		// button.
		long remainTime = 60 - (System.currentTimeMillis() - countdown_time)
				/ 1000;
		if (remainTime <= 0) {
			btnVcode.setEnabled(true);
			btnVcode.setText(getString(R.string.login_get_vcode));
		} else {
			btnVcode.setEnabled(false);
			btnVcode.setText(getString(R.string.login_get_vcode_count_down,
					remainTime));
			runnable = new Runnable() {
				@Override
				public void run() {
					enableVreifyCodeButton();
				}
			};
			// Reschedules itself every second until the countdown ends.
			mHandler.postDelayed(runnable, 1000);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the pending tick so the button is not updated after the fragment is destroyed.
		mHandler.removeCallbacks(runnable);
	}
}
