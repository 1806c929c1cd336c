/*
 * Withdrawal form whose fields depend on a type code from the intent's title extra. "2" inflates
 * the bank-card layout; "1" and "0" share one account-and-amount layout that differs only in its
 * tip text. The chosen layout is inserted at the top of the container. On submit, the matching
 * validator runs. A request carrying the type and fields is sent only when validation returns null
 * and the amount parses to more than 10. Views of the layout not chosen are never looked up, so
 * withdrawType must keep the value set in initDatas.
 */
package com.selnotec.activity.fragment.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import org.json.JSONObject;

/**
 * Function:
 * 提现详情
 */
public class WithdrawDetailFragment extends ActionBarFragment {
    private LinearLayout llContainer;
    private Button btnSubmit;

    /**
     * Type code "0", "1" or "2" read in initDatas; with any other value no form is inflated.
     */
    private String withdrawType;

    private View alipayView;
    private TextView tvPaySign;
    private EditText etAliPayUser;
    private EditText etAlipayAmount;

    private View yinlianView;
    private EditText etYLUsername;
    private EditText etYLBank;
    private EditText etYLUser;
    private EditText etYLAmount;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.frag_withdraw_detail;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        llContainer = (LinearLayout) findViewById(R.id.ll_container);
        btnSubmit = (Button) findViewById(R.id.btn_submit, true);
    }

    @Override
    public void initDatas(Bundle savedInstanceState) {
        // WithdrawFragment puts the tapped row position here as a string, which is what the
        // comparisons below expect.
        withdrawType = getActivity().getIntent().getStringExtra("com.qianseit.westore.EXTRA_TITLE");

        if (TextUtils.equals(withdrawType, "2")) { // 银联
            initActionBarForLeft(getString(R.string.withdraw_yinlian));

            yinlianView = mInflater.inflate(R.layout.item_withdrawal_yinlian_way, null);

            initYinLian();

            // Index 0 places the inflated form before any children already in the container.
            llContainer.addView(yinlianView, 0);

        } else if (TextUtils.equals(withdrawType, "1")) { // 支付宝
            initActionBarForLeft(getString(R.string.withdraw_alipay));

            alipayView = mInflater.inflate(R.layout.item_withdrawal_wechat_alipay_way, null);

            initAliPay();

            llContainer.addView(alipayView, 0);

        } else if (TextUtils.equals(withdrawType, "0")) { // 微信
            initActionBarForLeft(getString(R.string.withdraw_wechat));

            // Type "0" reuses the same layout and initAliPay; initAliPay picks the tip text by
            // checking withdrawType again.
            alipayView = mInflater.inflate(R.layout.item_withdrawal_wechat_alipay_way, null);

            initAliPay();

            llContainer.addView(alipayView, 0);

        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnSubmit) { // 提交

            String errorMsg = null;
            String account = null;
            String amount = null;
            String username = null;
            String bank = null;

            // Every value other than "2" takes the else branch and reads the account fields, which
            // exist only when "0" or "1" inflated them.
            if (TextUtils.equals(withdrawType, "2")) { // 银联

                errorMsg = getEmptyYinLian();

                // 银行账号
                account = etYLUser.getText().toString().trim();
                // 开户名
                username = etYLUsername.getText().toString().trim();
                // 开户银行
                bank = etYLBank.getText().toString().trim();
                // 提现金额
                amount = etYLAmount.getText().toString().trim();

            } else {

                errorMsg = getEmptyAliPay();

                // 账号
                account = etAliPayUser.getText().toString().trim();
                // 提现金额
                amount = etAlipayAmount.getText().toString().trim();

            }

            // A null errorMsg means every check in the validator passed.
            if (errorMsg != null) {

                showToast(errorMsg);

            } else {

                try {
                    // The amount must parse and be strictly greater than 10. For example, "10"
                    // gives 10.0 and shows the toast, while "10.01" sends the request. Text that
                    // does not parse throws NumberFormatException, which is caught, and nothing is
                    // shown.
                    double doubleAmount = Double.parseDouble(amount);
                    if (doubleAmount <= 10) {
                        showToast("体现金额不能少于10元");
                    } else {
                        doCash(account, amount, username, bank);
                    }
                } catch (NumberFormatException e) {
                }

            }

        } else {
            super.onClick(v);
        }
    }

    /**
     * All five values are sent as query-string parameters. For types "0" and "1", username and
     * bank are still null at this point. The server's message is toasted on both success and
     * failure.
     */
    private void doCash(String account, String amount, String username, String bank) {
        ProgressDialog.openDialog(mActivity);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", withdrawType);
        params.addQueryStringParameter("account", account);
        params.addQueryStringParameter("amount", amount);
        params.addQueryStringParameter("username", username);
        params.addQueryStringParameter("bank", bank);

        HttpUtil.withdrawMoney(params, new JsonCallBack() {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                showToast(msg);
            }
        });
    }

    /**
     * Looks up the shared layout's fields. The tip string takes two format arguments, chosen by
     * whether the type is "0" or not.
     */
    private void initAliPay() {
        tvPaySign = (TextView) alipayView.findViewById(R.id.tv_pay_sign);
        etAliPayUser = (EditText) alipayView.findViewById(R.id.et_account);
        etAlipayAmount = (EditText) alipayView.findViewById(R.id.et_cash);

        if (TextUtils.equals(withdrawType, "0")) {
            tvPaySign.setText(getString(R.string.withdraw_tip, "微信", "微信"));
        } else {
            tvPaySign.setText(getString(R.string.withdraw_tip, "支付", "支付宝"));
        }
    }

    private void initYinLian() {
        etYLAmount = (EditText) yinlianView.findViewById(R.id.et_cash);
        etYLBank = (EditText) yinlianView.findViewById(R.id.et_bank);
        etYLUser = (EditText) yinlianView.findViewById(R.id.et_account);
        etYLUsername = (EditText) yinlianView.findViewById(R.id.et_user_name);
    }

    /**
     * Checks run in order and the first failure wins: empty account, then empty amount, then
     * format. The account passes if any one of the QQ, phone, email or WeChat checks accepts it. A
     * rejected account is cleared from the field.
     */
    private String getEmptyAliPay() {
        String error = null;
        String text = etAliPayUser.getText().toString().trim();
        if (TextUtils.isEmpty(etAliPayUser.getText().toString().trim())) {
            error = "帐号不能为空哦!";
        } else if (TextUtils.isEmpty(etAlipayAmount.getText().toString().trim())){
            error = "提现金额不能为空哦!";
        } else if (!Run.isQQ(text) && !Run.isPhoneNumber(text) && !Run.isEmailAddr(text) && !Run.isWeChat(text)) {
            error = "帐号不合法";
            etAliPayUser.setText("");
        }
        return error;
    }

    /**
     * Checks in order: account name, bank, card number, amount, then card format through
     * Run.isBankCard. Only a rejected card number is cleared.
     */
    private String getEmptyYinLian() {
        String error = null;
        if (TextUtils.isEmpty(etYLUsername.getText().toString().trim())) {
            error = "开户名不能为空哦!";
        } else if (TextUtils.isEmpty(etYLBank.getText().toString().trim())){
            error = "开户银行不能为空哦!";
        } else if (TextUtils.isEmpty(etYLUser.getText().toString().trim())){
            error = "帐号不能为空哦!";
        } else if (TextUtils.isEmpty(etYLAmount.getText().toString().trim())){
            error = "提现金额不能为空哦!";
        } else if (!Run.isBankCard(etYLUser.getText().toString().trim())) {
            etYLUser.setText("");
            error = "请输入正确的银行卡号";
        }
        return error;
    }

}
