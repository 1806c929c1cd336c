/*
 * Shows a centred dialog with the amount due and four payment-method checkboxes. One shared change
 * listener keeps at most one box checked by tracking the last checked box in last and its code in
 * pay_method. Tapping the rows for three of the methods checks the matching box and at once
 * reports "0", "1" or "2" through the ICallbackResult. The pay button reports "pay" when one of
 * those three boxes is checked and otherwise shows an alert.
 */
package com.selnotec.activity.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.widget.base.BaseDialog;
import com.selnotec.activity.base.Run;
import com.selnotec.listener.ICallbackResult;
import com.ydh6.sports.R;

public class PayDialog extends BaseDialog<PayDialog> implements View.OnClickListener {

    /**
     * Method codes stored in pay_method and used as the case labels in reset.
     */
    public static final int WECHAT = 999;



    public static final int ALIPAY = 998;// 支付宝
    public static final int UNIONPAY = 997;// 银联
    public static final int BALANCE = 996;
    private String price;

    public PayDialog(Activity activity,String price) {
        super(activity);
        this.price = price;
    }

    private TextView tvPrice;
    private ImageView order_cancel;
    private CheckBox wechat, alipay, unionpay,balance;
    private CheckBox last;// 保存上一次选中的支付方式
    private int pay_method;// 选中的支付方式的ID

    /**
     * Runs after setUiBeforShow has given the cancel icon this dialog's onClick, so this listener
     * replaces that one. Both of them dismiss.
     */
    private void addListener() {
        wechat.setOnCheckedChangeListener(listener);
        alipay.setOnCheckedChangeListener(listener);
        unionpay.setOnCheckedChangeListener(listener);
        balance.setOnCheckedChangeListener(listener);
        order_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton v, boolean isChecked) {
            // Fires on unchecks as well. Changing the box held in last lands here and clears the
            // code.
            if (last == v) {
                pay_method = 0;
            }
            else {
                // 点击支付方式时,让之前一次选中的 CheckBox 取消选中
                if (v == wechat) {
                    pay_method = WECHAT;
                }
                else if (v == alipay) {
                    pay_method = ALIPAY;
                }
                else if (v == unionpay) {
                    pay_method = UNIONPAY;
                }
                else if (v == balance) {
                    pay_method = BALANCE;
                }
                // Unchecking the previous box inside reset calls this listener again for that box,
                // which takes the branch above.
                reset(pay_method);
            }
        }
    };

    /**
     * The parameter hides the field of the same name. A code outside the four cases leaves last
     * unchanged after unchecking it.
     */
    private void reset(int pay_method) {
        if (last != null) {
            last.setChecked(false);
        }
        switch (pay_method) {
            case WECHAT:
                last = wechat;
                break;
            case ALIPAY:
                last = alipay;
                break;
            case UNIONPAY:
                last = unionpay;
                break;
            case BALANCE:
                last = balance;
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView() {
        // Uses 85% of the screen width, bounces in from the top and slides out at the bottom.
        widthScale(0.85f);
        showAnim(new BounceTopEnter());
        dismissAnim(new SlideBottomExit());
        View inflate = View.inflate(context, R.layout.dialog_pay_method, null);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        order_cancel = (ImageView) findViewById(R.id.iv_pay_method_cancel);
        // 选择支付方式的UI
        wechat = (CheckBox) findViewById(R.id.cb_pay_method_wechat);
        alipay = (CheckBox) findViewById(R.id.cb_pay_method_alipay);
        unionpay = (CheckBox) findViewById(R.id.cb_pay_method_unionpay);
        balance = (CheckBox) findViewById(R.id.cb_pay_method_balance_pay);
        tvPrice = (TextView) findViewById(R.id.tv_pay_method_need);
        findViewById(R.id.rel_wechat).setOnClickListener(this);
        findViewById(R.id.rel_alipay).setOnClickListener(this);
        findViewById(R.id.rel_yinlian).setOnClickListener(this);
        findViewById(R.id.iv_pay_method_cancel).setOnClickListener(this);
        findViewById(R.id.iv_pay_method_pay).setOnClickListener(this);
        addListener();
        // The price string passed to the constructor is shown through the shared money format.
        tvPrice.setText(context.getResources().getString(R.string.money_common_2,price));
    }

    private ICallbackResult callback;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_wechat:
                // These setChecked calls also trigger the shared change listener, so last and
                // pay_method follow the row taps.
                alipay.setChecked(false);
                wechat.setChecked(true);
                unionpay.setChecked(false);
                if(callback!=null)callback.OnBackResult("0");
                break;
            case R.id.rel_alipay:
                alipay.setChecked(true);
                wechat.setChecked(false);
                unionpay.setChecked(false);
                if(callback!=null)callback.OnBackResult("1");
                break;
            case R.id.rel_yinlian:
                alipay.setChecked(false);
                wechat.setChecked(false);
                unionpay.setChecked(true);
                if(callback!=null)callback.OnBackResult("2");
                break;
            case R.id.iv_pay_method_cancel:
                dismiss();
                break;
            case R.id.iv_pay_method_pay: {
                // Only the wechat, alipay and unionpay boxes count as a choice here.
                if (alipay.isChecked() || wechat.isChecked() || unionpay.isChecked()) {

                    callback.OnBackResult("pay");

                }
                else {
                    Run.alert(context, "请选择支付方式");
                }
                break;
            }
            default:
                break;
        }
    }

    public void setOnCallBackResult(ICallbackResult callback){
        this.callback=callback;
    }
}
