/*
 * Confirmation form for a bank-card withdrawal. initDatas reads the chosen card from the
 * fragment's arguments, stores its id in bankid, and shows its bank name, logo and a masked card
 * line. Tapping the card row opens a picker, and its result replaces these values in the same way.
 * On submit, checkError runs, and only when it returns null does doCash send bankid and the
 * entered amount. The server's message is then shown in a dialog, and dismissing it finishes the
 * host activity.
 */
package com.selnotec.activity.fragment.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.dialog.widget.NormalDialog;
import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.Run;
import com.selnotec.bean.YinLianInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.util.ImageLoadHelper;
import com.ydh6.sports.R;

import org.json.JSONObject;

public class YinLianSureFragment extends ActionBarFragment {

    private ImageView ivLogo;
    private TextView tvBank, tvContent;
    private EditText etIdCard, etPhone, etAmount;
    /**
     * Id of the card to withdraw to. It is set from the arguments, replaced by each card picked
     * later, and sent as the "bankid" query parameter.
     */
    private String bankid;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.frag_yinlian_sure;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initActionBarForLeft("银联提现");
        ivLogo = (ImageView) findViewById(R.id.iv_icon);
        tvBank = (TextView) findViewById(R.id.tv_sure_bank_name);
        tvContent = (TextView) findViewById(R.id.tv_sure_content);

        etIdCard = (EditText) findViewById(R.id.et_id_card);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etAmount = (EditText) findViewById(R.id.et_amount);
    }

    @Override
    public void initLists(Bundle savedInstanceState) {
        findViewById(R.id.ll_yinlian).setOnClickListener(this);
        findViewById(R.id.btn_submit, true);
    }

    @Override
    public void initDatas(Bundle savedInstanceState) {
        Bundle data = getArguments();
        if (data != null) {
            YinLianInfo info = (YinLianInfo) data.getSerializable("com.qianseit.westore.EXTRA_DATA");
            bankid = info.getId();
            tvBank.setText(info.getBank());
            mImageLoader.displayImage(info.getImagepath(), ivLogo, ImageLoadHelper.setOptions(2));

            // Show only the last four digits of the card; fall back to the full number
            try {
                // Example: card "6222021234" has length 10, so substring(6, 10) gives "1234". A
                // number shorter than four characters makes substring throw, and the catch then
                // shows the whole number.
                String note = info.getCardid().substring(info.getCardid().length() - 4, info.getCardid().length());
                tvContent.setText(Run.buildString(info.getUsername(), "  尾号", note));

            } catch (Exception e) {
                tvContent.setText(Run.buildString(info.getUsername(), "  ", info.getCardid()));
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_yinlian:
                // Uses request code 100. The chosen card comes back to onActivityResult, which
                // does not check the request code.
                startActivityForResult(AgentActivity.intentForFragment(mActivity, 370), 100);
                break;
            case R.id.btn_submit:
                // checkError returns the first failing message or null, and only null lets doCash
                // run.
                String res1 = checkError();
                if (res1 != null) {
                    showToast(res1);
                    return;
                }
                doCash();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Repeats the display steps of initDatas, so the form always shows the card that
            // bankid now refers to.
            YinLianInfo info = (YinLianInfo) data.getSerializableExtra("com.qianseit.westore.EXTRA_DATA");
            bankid = info.getId();
            tvBank.setText(info.getBank());
            mImageLoader.displayImage(info.getImagepath(), ivLogo, ImageLoadHelper.setOptions(2));
            try {
                String note = info.getCardid().substring(info.getCardid().length() - 4, info.getCardid().length());
                tvContent.setText(Run.buildString(info.getUsername(), "  尾号", note));
            } catch (Exception e) {
                tvContent.setText(Run.buildString(info.getUsername(), "  ", info.getCardid()));
            }
        }
    }


    private void doCash() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("bankid", bankid);
        // The amount is sent as the trimmed text the user typed. It is not the parsed number from
        // checkError.
        params.addQueryStringParameter("amount", etAmount.getText().toString().trim());
        HttpUtil.withdrawMoney(params, new JsonCallBack() {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                // Both branches show the server message, so the screen also closes after a
                // failure.
                if (isSuccess) {
                    showDialog(msg);
                } else {
                    showDialog(msg);
                }
            }
        });
    }


    private void showDialog(String message) {
        final NormalDialog dialog = new NormalDialog(mActivity);
        dialog.content(message)
                .btnNum(1)
                .btnText("确定")
                .show();
        // Back presses and touches outside the dialog cannot dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Whatever the result was, dismissing the dialog finishes the host activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mActivity.finish();
            }
        });
    }


    /**
     * Checks run in this order: ID card, phone and amount must be non-empty, the phone must pass
     * Run.isPhoneNumber, then the minimum amount applies. The first check that fails sets the
     * message, so only one problem is reported at a time.
     */
    private String checkError() {
        String res = null;
        if (TextUtils.isEmpty(etIdCard.getText().toString().trim())) {
            res = "请输入身份证号码";
        } else if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
            res = "请输入手机号码";
        } else if (TextUtils.isEmpty(etAmount.getText().toString().trim())) {
            res = "请输入金额";
        } else if (!Run.isPhoneNumber(etPhone.getText().toString().trim())) {
            res = "手机号码不合法";
        } else {
            try {
                String str_3 = etAmount.getText().toString().trim();
                // Example: "9.5" parses to 9.5, which is below 10, so a message is returned, while
                // "10" passes. Text that does not parse throws NumberFormatException, which is
                // caught and leaves res null.
                double amount = Double.parseDouble(str_3);
                if (amount < 10) {
                    res = "体现金额不能少于10元";
                }
            } catch (NumberFormatException e) {
            }
        }
        return res;

    }
}
