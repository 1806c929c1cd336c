/*
 * Checks a verification code the user types in, closing the hosting activity when the server
 * accepts it. Empty input is rejected with a toast before any request is sent.
 */
package com.selnotec.activity.fragment.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import org.json.JSONObject;

/**
 *	输入验证码
 */
public class CheckVcodeFragment extends ActionBarFragment {
    private EditText etVcode;
    private Button btnSubmit;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.frag_check_vcode;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initActionBarForLeft(getString(R.string.check_vcode));
        etVcode = (EditText) findViewById(R.id.et_vcode);
        btnSubmit = (Button) findViewById(R.id.btn_submit, true);
    }

    @Override
    public void onClick(View v) {
        if (v == btnSubmit) {
            // Whitespace is trimmed before the emptiness check, and doCheck sends the same trimmed
            // text.
            if (TextUtils.isEmpty(etVcode.getText().toString().trim())) {
                showToast("验证码不能为空哦");
            } else
                doCheck();
        } else {
            super.onClick(v);
        }
    }

    private void doCheck() {
        HttpUtil.verifiCationCode(etVcode.getText().toString().trim(), new JsonCallBack(mActivity) {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                // The server's message is shown in every case; on success the hosting activity is
                // finished.
                showToast(msg);
                if (isSuccess) {
                    mActivity.finish();
                }
            }
        });
    }
}
