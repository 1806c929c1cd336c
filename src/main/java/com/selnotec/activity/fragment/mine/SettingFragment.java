/*
 * Settings screen made of a fixed six-row list plus a logout button. The row position alone picks
 * the action: open a screen through AgentActivity, clear the image memory cache, check for updates
 * or dial the service phone. Logout is a chain: confirm dialog, then server logout, then chat SDK
 * logout, then local session cleared on the UI thread and the activity finished. The update check
 * stores the download URL in apkUrl, which initDownload tests and the service connection later
 * hands to DownloadService2, so a successful check must come before any download.
 */
package com.selnotec.activity.fragment.mine;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.flyco.animation.Attention.Swing;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.BaseApplication;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.ItemBeam;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.service.DownloadService2;
import com.umeng.analytics.MobclickAgent;
import com.ydh6.sports.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Function:
 * 设置
 */
public class SettingFragment extends ActionBarFragment {

    // 版本更新
    private DownloadService2.DownloadBinder binder;
    /**
     * Set to true in conn's onServiceConnected and to false in onServiceDisconnected; it mirrors
     * the state of the download service binding.
     */
    private boolean isBinded;

    private ListView listView;
    private Button btnLoginOut;

    /**
     * Download URL taken from the update response's result.apkurl; it stays null until
     * doCheckUpdate has parsed a successful response.
     */
    private String apkUrl;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.frag_setting;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initActionBarForLeft("设置");

        listView = (ListView) findViewById(R.id.listview);
        // Taps on this button reach onClick below, which compares the view against this field to
        // start the logout flow.
        btnLoginOut = (Button) findViewById(R.id.btn_login_out, true);
    }

    @Override
    public void initLists(Bundle savedInstanceState) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match the row order built in initDatas: 0 terms, 1 about, 2 clear
                // cache, 3 version update, 4 call centre, 5 feedback. Reordering either side
                // breaks the mapping.
                switch (position) {
                    case 0: // 服务条款
                        startActivity(AgentActivity.intentForFragment(mActivity, 355));
                        break;
                    case 1: // 关于我们
                        startActivity(AgentActivity.intentForFragment(mActivity, 354));
                        break;
                    case 2: // 清理
                        // Only the ImageLoader memory cache is cleared here, and the success toast
                        // is shown unconditionally.
                        ImageLoader.getInstance().clearMemoryCache();
                        showToast("清理成功!");
                        break;
                    case 3: // 版本更新
                        doCheckUpdate();
                        break;
                    // Builds an ACTION_DIAL intent, which opens the dialer with the number filled
                    // in without placing the call. The number comes from the service_phone
                    // preference. If starting the activity throws, the busy toast is shown
                    // instead.
                    case 4:
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_DIAL);
                            String tel = Run.loadOptionString(mActivity, "service_phone", null);
                            Uri uri = Uri.parse("tel:" + tel);
                            intent.setData(uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("客服正在忙!请待会儿联系");
                        }
                        break;
                    case 5:
                        startActivity(AgentActivity.intentForFragment(mActivity,
                                273));
                        break;
                }
            }
        });
        // Returning true on ACTION_MOVE consumes move events before the ListView's own touch
        // handling sees them, so dragging does not scroll the list. Down and up events still pass
        // through, so taps keep working.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean disallowIntercept = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        disallowIntercept = true;
                        break;
                }
                return disallowIntercept;
            }
        });
    }

    @Override
    public void initDatas(Bundle savedInstanceState) {
        // Exactly six rows, in the order the click switch and the position 3 check in MyAdapter
        // rely on.
        List<ItemBeam> list = new ArrayList<ItemBeam>();
        list.add(new ItemBeam(0, R.string.service_terms,0));
        list.add(new ItemBeam(0, R.string.about_us,0));
        list.add(new ItemBeam(0, R.string.clear_cache,0));
        list.add(new ItemBeam(0, R.string.version_update,0));
        list.add(new ItemBeam(0, R.string.call_centeer,0));
        list.add(new ItemBeam(0, R.string.feed_back,0));
        listView.setAdapter(new MyAdapter(mActivity, list));
    }

    @Override
    public void onClick(View v) {
        if (v == btnLoginOut) {
            initLoginOutDialog();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Builds the confirm dialog; only the first button ("我要退出") gets a listener. It dismisses the
     * dialog and then starts the server logout.
     */
    private void initLoginOutDialog() {
        final NormalDialog dialog = new NormalDialog(mActivity);
        dialog.content("真的要退出登陆吗?~再看一看吧!")//
                .style(NormalDialog.STYLE_TWO)//
                .titleTextSize(23)
                .btnText("我要退出", "我再想想")//
                .btnTextColor(Color.parseColor("#D4D4D4"), Color.parseColor("#383838"))//
                .btnTextSize(16f, 16f);

        dialog.showAnim(new Swing()).show();
        dialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        doLoginOut();
                    }
                },
                null);
    }

    /**
     * The server's message is toasted whatever the outcome; the chat SDK logout runs only when the
     * server reports success, so a failed server call leaves the local session intact.
     */
    private void doLoginOut() {
        ProgressDialog.openDialog(mActivity);
        HttpUtil.loginOut(new JsonCallBack() {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                showToast(msg);
                if (isSuccess) {
                    doLoginOutHX();
                }
            }
        });
    }

    /**
     * Logs out of the chat SDK. Both callbacks post their work with runOnUiThread, because they
     * show toasts or finish the activity.
     */
    private void doLoginOutHX() {
        DemoHXSDKHelper.getInstance().logout(true, new EMCallBack() {

            @Override
            public void onSuccess() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the local session: user info set to null, cart count preference
                        // reset to "0", stored password preference blanked, and the analytics
                        // profile signed off. The host activity then finishes.
                        BaseApplication.getInstance().setUserInfo(null);
                        Run.savePrefs(mActivity, "shopcart_count", "0");
                        Run.savePrefs(mActivity, "login_pawssord", "");
                        MobclickAgent.onProfileSignOff();
                        mActivity.finish();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("退出失败!");
                    }
                });
            }
        });
    }

    /**
     * No progress dialog is shown for this request. The server's vercode is compared with the
     * local version name by plain string equality, so any difference, older or newer, offers an
     * update. For example, local "1.2.0" against server "1.2.1" opens the dialog, while equal
     * strings show the up-to-date toast. A missing result, apkurl or vercode key makes
     * getJSONObject or getString throw, and the catch swallows it silently.
     */
    private void doCheckUpdate() {
        HttpUtil.checkUpdate(new JsonCallBack() {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                try {
                    if (isSuccess) {
                        // apkUrl is assigned before the version comparison, so it is refreshed
                        // even when no update is offered.
                        apkUrl = resultObject.getJSONObject("result").getString("apkurl");

                        final String verCode = resultObject.getJSONObject("result").getString("vercode");
                        final String localVersion = Run.getVersionName(mActivity);

                        if (!TextUtils.equals(localVersion, verCode)) {
                            showUpdateDialog();
                        } else {
                            showToast("已经最新版本");
                        }
                    }
                } catch (Exception e) {
                }
            }

        });
    }

    /**
     * Only the positive button does work, calling initDownload; the negative listener is empty and
     * the dialog just closes.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("检测到新版本");
        builder.setMessage("是否下载更新?");
        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                initDownload();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * On connect, casts the binder to DownloadService2.DownloadBinder, passes it the current
     * apkUrl and starts the download. apkUrl must already be set at that moment.
     */
    ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBinded = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (DownloadService2.DownloadBinder) service;
            binder.setApkUrl(apkUrl);
            isBinded = true;
            binder.start();
        }
    };

    /**
     * Proceeds only when Run.isEmpty with a null fallback returns non-null, otherwise it shows the
     * failure toast. startService keeps the service running apart from this binding, and
     * BIND_AUTO_CREATE creates it if it is not yet running.
     */
    private void initDownload() {
        if (Run.isEmpty(apkUrl, null) != null) {
            Intent it = new Intent(mActivity, DownloadService2.class);
            mActivity.startService(it);
            mActivity.bindService(it, conn, Context.BIND_AUTO_CREATE);
        } else {
            showToast("下载失败!");
        }
    }

    private class MyAdapter extends BaseListAdapter<ItemBeam> {

        public MyAdapter(Context context, List<ItemBeam> list) {
            super(context, list);
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView keeps views from an earlier row, so every field below is set
            // on each bind.
            if (convertView == null) convertView = mInflater.inflate(R.layout.item_account_home, null);

            ImageView itemHead = (ImageView) ViewHolder.get(convertView, R.id.iv_item);
            ImageView itemTip = (ImageView) ViewHolder.get(convertView, R.id.iv_right_tip);
            TextView tvName = (TextView) ViewHolder.get(convertView, R.id.tv_item_name);
            TextView tvRightTip = (TextView) ViewHolder.get(convertView, R.id.tv_right_tip);

            ItemBeam itemBeam = getList().get(position);
            // A zero icon hides the image; a non-zero icon is set as the image resource.
            if (itemBeam.icon == 0) {
                itemHead.setVisibility(View.GONE);
            } else {
                itemHead.setImageResource(itemBeam.icon);
            }

            tvName.setText(itemBeam.name);
            // Row 3 is the version update row and gets the "检查更新" hint. Other rows have the hint
            // cleared so recycled views don't keep it. Both branches hide the arrow image.
            if (position == 3) {
                itemTip.setVisibility(View.GONE);
                tvRightTip.setText("检查更新");
            } else {
                itemTip.setVisibility(View.GONE);
                tvRightTip.setText("");
            }

            return convertView;
        }

    }

}
