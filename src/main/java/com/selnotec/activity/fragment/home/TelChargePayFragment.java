/*
 * Lets the user top up a phone number with either call credit or data, choosing from a fixed grid
 * of six values. The radio group switches between the two modes, clears the selection and reloads
 * the grid. The adapter's click listener records the chosen position, and the submit button checks
 * that choice and the typed or contact-picked number. Credit goes straight to the payment dialog,
 * while data first asks the server for a price and confirms it in a second dialog. When the
 * payment dialog reports "pay", the order is sent and the reply goes to wx_pay or aliPay according
 * to payType.
 */
package com.selnotec.activity.fragment.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.adapter.AdListAdapter;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.BasePayFragment;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.dialog.PayDialog;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.AdListInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.listener.ICallbackResult;
import com.ydh6.sports.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class TelChargePayFragment extends BasePayFragment {
    private GridView gvCharge;
    private RadioGroup rgCharge;
    private EditText etCharge;
    private Button btnSubmit;
    /**
     * Holds one of the two constants below, or null until the first radio check. It is sent as the
     * "type" query parameter and picks the grid labels.
     */
    private String type;//0=话费，1=流量
    /**
     * Price sent to the payment dialog and the order request. In credit mode it is the grid value
     * itself; in data mode it is the server's answer from doGetTraffic.
     */
    private String amount;
    private static final String MONEY_CHARGE = "0";
    private static final String FLOW_CHARGE = "1";
    /**
     * Shared by the grid adapter, the submit handler and doGetTraffic, so a position recorded by
     * the adapter indexes straight into it.
     */
    private List<String> lists = new ArrayList<String>();
    private ChargePayAdapter adapter;
    /**
     * Both positions use -1 for "nothing selected". prePosition is the last tapped item, which is
     * unchecked when another item is tapped; currentPosition is the one that will be submitted.
     */
    private int prePosition = -1;
    private int currentPosition = -1;
    private PayDialog payDialog;
    private String payType;
    private TextView tvAgreement;
    private ViewFlow viewFlow;
    private CircleFlowIndicator indic;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.frag_tel_charge_pay;
    }


    @Override
    public void initViews(Bundle savedInstanceState) {
        initActionBarForLeft("充值中心");
        gvCharge = (GridView) findViewById(R.id.gv_tel_charge);
        rgCharge = (RadioGroup) findViewById(R.id.rg_charge);
        etCharge = (EditText) findViewById(R.id.et_charge);
        btnSubmit = (Button) findViewById(R.id.btn_submit, true);
        findViewById(R.id.contact_view, true);
        tvAgreement = (TextView) findViewById(R.id.tv_recharge_agreement, true);
    }

    @Override
    public void initLists(Bundle savedInstanceState) {
        rgCharge.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Both branches reset the selection, so a position picked in one mode is never
                // submitted in the other. Both loaders fill the same six values, so only type
                // changes what the grid shows, through the adapter's label choice.
                if (checkedId == R.id.rb_tel_flow) {
                    type = FLOW_CHARGE;
                    prePosition = -1;
                    currentPosition = -1;
                    initLoadMoney();
                } else if (checkedId == R.id.rb_tel_money) {
                    type = MONEY_CHARGE;
                    prePosition = -1;
                    currentPosition = -1;
                    initLoadFlow();
                }
            }
        });
    }

    @Override
    public void initDatas(Bundle savedInstanceState) {
        // Checking the money button fires the listener registered in initLists. That listener sets
        // type and fills the grid, so the screen opens in credit mode with nothing selected.
        rgCharge.check(R.id.rb_tel_money);
        tvAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Fetches the banner list and, on success, builds the slide show in getAdList. A parse failure
     * is only printed.
     */
    private void doGetAdList() {
        ProgressDialog.openDialog(mActivity);
        HttpUtil.getRechargeAdList(new JsonCallBack() {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                if (isSuccess) {
                    try {
                        getAdList(resultObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Reads each entry of "adlist" into an AdListInfo. Missing fields become empty strings through
     * optString, while a missing "adlist" array throws to the caller.
     */
    private void getAdList(JSONObject object) throws Exception {
        JSONArray resultArray = object.getJSONArray("adlist");
        List<AdListInfo> adInfos = new ArrayList<AdListInfo>();
        for (int i = 0; i < resultArray.length(); i++) {
            JSONObject obj = resultArray.getJSONObject(i);
            String id = obj.optString("id");
            String type = obj.optString("type");
            String content = obj.optString("content");
            String imagepath = obj.optString("imagepath");
            AdListInfo info = new AdListInfo(id, type, content, imagepath);
            adInfos.add(info);
        }
        // The slide view and its indicator are looked up once and reused on later refreshes.
        if (viewFlow == null) {
            viewFlow = (ViewFlow) findViewById(R.id.viewflow);
        }
        if (indic == null) {
            indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
        }
        viewFlow.setAdapter(new AdListAdapter(mActivity, adInfos));
        // The side buffer matches the number of banners. For example, three ads give a buffer of
        // 3.
        viewFlow.setmSideBuffer(adInfos.size()); // 实际图片张数

        viewFlow.setFlowIndicator(indic);
        viewFlow.setTimeSpan(4500);
        viewFlow.setSelection(0); // 设置初始位置
        viewFlow.startAutoFlowTimer(); // 启动自动播放
    }

    @Override
    public void onClick(View v) {
        if (v == btnSubmit) {
            // Checks run in a fixed order: selection first, then an empty number, then the number
            // format. Only the first failing check shows a toast.
            if (currentPosition == -1) {
                showToast("您还未选择充值金额");
            } else if (TextUtils.isEmpty(etCharge.getText().toString().trim())) {
                showToast("请输入手机号码");
            } else if (!Run.isPhoneNumber(etCharge.getText().toString().trim())) {
                showToast("请输入正确的手机号码");
            } else {
                // type is only ever assigned one of the two constants, so comparing references
                // matches them here.
                if (type == MONEY_CHARGE) {
                    amount = lists.get(currentPosition);
                    createFightDialog();
                } else if (type == FLOW_CHARGE) {
                    //根据类型获取流量金额
                    doGetTraffic();
                }
            }
        } else if (v.getId() == R.id.contact_view) {
            // Opens the system contact picker; onActivityResult fills the number field from the
            // chosen contact, whatever the request code.
            Intent intent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 1);

        } else if (v.getId() == R.id.tv_recharge_agreement) {

            startActivity(AgentActivity.intentForFragment(mActivity, 358));
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled or failed pick leaves the current phone number unchanged.
        if (resultCode == Activity.RESULT_OK) {
            //取得联系人电话号码
            Uri contactData = data.getData();
            @SuppressWarnings("deprecation")
            Cursor c = mActivity.managedQuery(contactData, null, null, null, null);
            // The picked contact's URI returns that contact's row, so moving to the first row puts
            // getContactPhone on it.
            c.moveToFirst();
            // Spaces inside the stored number are removed, so a number stored as "138 0000 0000"
            // becomes "13800000000" before Run.isPhoneNumber sees it on submit.
            String phoneNum = getContactPhone(c).replace(" ", "");
            etCharge.setText(phoneNum.trim());
        }
    }

    /**
     * Returns the contact's mobile number, or an empty string when HAS_PHONE_NUMBER is zero. An
     * empty result later makes submit ask for a number.
     */
    private String getContactPhone(Cursor cursor) {
        int phoneColumn = cursor
                .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
        int phoneNum = cursor.getInt(phoneColumn);
        String phoneResult = "";
        if (phoneNum > 0) {
            // 获得联系人的ID号
            int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            String contactId = cursor.getString(idColumn);
            // 获得联系人电话的cursor
            Cursor phones = mActivity.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{contactId}, null);
            if (phones.moveToFirst()) {
                for (; !phones.isAfterLast(); phones.moveToNext()) {
                    int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int typeindex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                    int phone_type = phones.getInt(typeindex);
                    String phoneNumber = phones.getString(index);
                    // Only mobile numbers are kept, and the loop does not stop at the first match,
                    // so the last mobile entry wins. If the contact has no mobile number, the
                    // result stays an empty string.
                    switch (phone_type) {
                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                            phoneResult = phoneNumber;
                            break;

                        default:
                            break;
                    }

                }
                if (!phones.isClosed()) {
                    phones.close();
                }
            }

        }
        return phoneResult;
    }

    /**
     * Any result other than "pay" is stored as payType, so the last method reported before "pay"
     * is the one doCharge sends.
     */
    private void createFightDialog() {
        payDialog = new PayDialog(mActivity, amount);
        payDialog.setOnCallBackResult(new ICallbackResult() {
            @Override
            public void OnBackResult(Object result) {
                // The dialog is dismissed before the request starts, so the progress dialog opened
                // by doCharge is not covered by it.
                if (TextUtils.equals("pay", result.toString())) {
                    payDialog.dismiss();
                    doCharge();
                } else {
                    payType = result.toString();
                }
            }
        });
        payDialog.show();
    }

    private void doCharge() {
        ProgressDialog.openDialog(mActivity);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", type);
        params.addQueryStringParameter("paytype", payType);
        params.addQueryStringParameter("account", etCharge.getText().toString().trim());
        params.addQueryStringParameter("amount", amount);
        HttpUtil.telRecharge(params, new JsonCallBack(mActivity) {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                try {
                    // A "404" status is checked before isSuccess. It shows a failure toast and
                    // closes the hosting activity.
                    if (TextUtils.equals("404", resultObject.optString("status"))) {
                        showToast("提交失败");
                        mActivity.finish();
                    } else if (isSuccess) {
                        // The "result" object is the payment payload. payType "0" passes all of it
                        // to wx_pay, "1" passes only its "sign" string to aliPay, and any other
                        // value marks the charge as failed.
                        JSONObject object = resultObject.getJSONObject("result");
                        ProgressDialog.openDialog(mActivity);
                        resetPaymentStatusView(291, "充值结果确认中...");
                        if (TextUtils.equals("0", payType)) {
                            wx_pay(object);
                        } else if (TextUtils.equals("1", payType)) {
                            String sign = object.getString("sign");
                            aliPay(sign);
                        } else {
                            resetPaymentStatusView(292, "充值失败了");
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Asks the server what the selected data amount costs. The grid value, such as "100", is sent,
     * and the returned "amount" becomes the price. Nothing happens when the call is not
     * successful.
     */
    private void doGetTraffic() {
        ProgressDialog.openDialog(mActivity);
        HttpUtil.getTraffic(lists.get(currentPosition), new JsonCallBack() {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                if (isSuccess) {
                    try {
                        amount = resultObject.optString("amount");
                        showFlowDialog();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    private void showFlowDialog() {
        final NormalDialog dialog = new NormalDialog(mActivity);
        // The message joins the selected value and the server price. For example, "100" and "15"
        // give "充值100M流量共花费15元".
        dialog.content(Run.buildString(
                "充值", lists.get(currentPosition), "M流量共花费", amount, "元")
        )//
                .style(NormalDialog.STYLE_TWO)//
                .titleTextSize(23)//
                .btnText("取消", "确定")//
                .btnTextColor(Color.parseColor("#D4D4D4"), Color.parseColor("#383838"))//
                .btnTextSize(16f, 16f)//
                .showAnim(new BounceTopEnter())//
                .dismissAnim(new SlideBottomExit())//
                .show();

        // The left button only closes the dialog. The right one opens the payment dialog with the
        // fetched amount, then dismisses this dialog.
        dialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                    }
                },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        createFightDialog();
                        dialog.superDismiss();
                    }
                }
        );
    }

    /**
     * Fills the shared list in place and builds a fresh adapter over it. The adapter reads type as
     * it draws each item, so type must be set before this runs.
     */
    private void initLoadMoney() {
        lists.clear();
        lists.add("30");
        lists.add("50");
        lists.add("100");
        lists.add("200");
        lists.add("300");
        lists.add("500");
        adapter = new ChargePayAdapter(mContext, lists);
        gvCharge.setAdapter(adapter);
    }

    private void initLoadFlow() {
        lists.clear();
        lists.add("30");
        lists.add("50");
        lists.add("100");
        lists.add("200");
        lists.add("300");
        lists.add("500");
        adapter = new ChargePayAdapter(mContext, lists);
        gvCharge.setAdapter(adapter);
    }

    /**
     * Each item is a radio button placed in a separate grid cell, so the buttons do not uncheck
     * each other; the click listener below keeps only one checked.
     */
    private class ChargePayAdapter extends BaseListAdapter<String> {

        public ChargePayAdapter(Context context, List<String> list) {
            super(context, list);
        }

        @Override
        public View bindView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_charge, null);
            }
            RadioButton rbCharge = ViewHolder.get(convertView, R.id.rb_charge);
            String info = getList().get(position);
            // Type "1" formats the value with the data label, and any other value, including null,
            // uses the credit label.
            if (TextUtils.equals(type, "1"))
                rbCharge.setText(getString(R.string.flow_common, info));
            else
                rbCharge.setText(getString(R.string.money_common, info));

            setOnInViewClickListener(R.id.rb_charge, listener);
            return convertView;
        }

        private onInternalClickListener listener = new onInternalClickListener() {
            @Override
            public void OnClickListener(View parentV, View v, Integer position, Object values, boolean isLongClick) {
                // 记录选中项并取消上一个选中项
                currentPosition = position;
                // Tapping item 0 and then item 2 sets currentPosition to 2, unchecks the grid
                // child at index 0, and sets prePosition to 2. Tapping item 2 again unchecks
                // nothing. The previous button is found by treating its list position as the
                // grid's child index.
                if (prePosition != -1 && prePosition != position) {
                    View currentItem = gvCharge.getChildAt(prePosition);
                    RadioButton rbPre = (RadioButton) currentItem.findViewById(R.id.rb_charge);
                    rbPre.setChecked(false);
                }
                prePosition = position;
            }
        };
    }
}
