/*
 * Lists the user's saved bank cards for withdrawal and lets the user open, delete or add one.
 * initViews inflates a footer that holds the add-card control and registers the list for a context
 * menu. initDatas attaches the footer before requesting the list, and the request callback builds
 * a YinLianAdapter over the parsed cards. Tapping a row opens another fragment with that card as a
 * serializable extra. A long press offers deletion, which calls the server and removes the row by
 * position on success. A card returned through onActivityResult is appended to the adapter.
 */
package com.selnotec.activity.fragment.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.adapter.YinLianAdapter;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.YinLianInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class YinLianFragment extends ActionBarFragment {

    private ListView listView;
    private YinLianAdapter adapter;
    /**
     * Cards from the last successful request. The field is null until then, and the row click
     * listener reads from it.
     */
    private List<YinLianInfo> infos;
    /**
     * Footer holding the add-card control, appended below the card rows.
     */
    private View bottomView;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.frag_yinlian;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initActionBarForLeft("银联提现");
        bottomView = mInflater.inflate(R.layout.yinlian_bottom_view, null);
        listView = (ListView) findViewById(R.id.listview);
        // Registration makes a long press on a list row call onCreateContextMenu below.
        registerForContextMenu(listView);
    }

    @Override
    public void initLists(Bundle savedInstanceState) {
        bottomView.findViewById(R.id.ll_add_bank).setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Card rows come before the footer, so for a card row the list position is also
                // its index in infos.
                startActivity(AgentActivity.intentForFragment(mActivity, 361).putExtra("com.qianseit.westore.EXTRA_DATA", (Serializable) infos.get(position)));
            }
        });
    }

    @Override
    public void initDatas(Bundle savedInstanceState) {
        // The footer is added here, before the request callback calls setAdapter. Some Android
        // versions reject addFooterView after setAdapter, so this order must stay.
        listView.addFooterView(bottomView);
        doGetMyBankList();
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Item ids 1 and 2 are the values onContextItemSelected switches on. Only id 1 is handled
        // there; id 2 goes to the super call.
        menu.add(Menu.NONE, 1, Menu.NONE, "删除银行卡");
        menu.add(Menu.NONE, 2, Menu.NONE, "取消");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case 1:
                AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                // The list position of the long-pressed row is passed on so that the same row can
                // be removed once the server confirms.
                int menuPosition = menuinfo.position;
                YinLianInfo model = adapter.getItem(menuPosition);

                doDeleteBank(model.getId(), menuPosition);

                break;
            default:
                ret = super.onContextItemSelected(item);
                break;
        }
        return ret;
    }


    private void doGetMyBankList() {

        ProgressDialog.openDialog(mActivity);
        HttpUtil.getMyBankList(new JsonCallBack(mActivity) {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                if (isSuccess) {
                    try {
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<YinLianInfo>>() {
                        }.getType();
                        // The banklist string is run through Run.decoderToUTF_8 before Gson parses
                        // it. Any exception is swallowed and leaves adapter as it was, which is
                        // null on the first load.
                        infos = gson.fromJson(Run.decoderToUTF_8(resultObject.getString("banklist")), listType);

                        adapter = new YinLianAdapter(mActivity, infos);
                        listView.setAdapter(adapter);

                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * position is final so the callback can use it. The adapter row is removed only when the
     * server reports success.
     */
    private void doDeleteBank(String bankid, final int position) {
        ProgressDialog.openDialog(mActivity);
        HttpUtil.deleteBank(bankid, new JsonCallBack(mActivity) {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                if (isSuccess) {
                    showToast("删除成功");
                    adapter.remove(position);
                } else {
                    showToast("删除失败");
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_add_bank:
                // Uses request code 10010. onActivityResult below does not check the request code,
                // so any OK result that carries data is treated as a new card.
                startActivityForResult(AgentActivity.intentForFragment(mActivity, 368), 10010);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The context-menu registration made in initViews is undone here, after the super call.
        unregisterForContextMenu(listView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A newly added bank card is appended to the list
        if (resultCode == Activity.RESULT_OK && data != null) {
            YinLianInfo info = (YinLianInfo) data.getSerializableExtra("com.qianseit.westore.EXTRA_DATA");
            // adapter is null if the list request has not succeeded yet; the list is then asked
            // for again, as ChooseMyBankFragment does.
            if (adapter != null) {
                adapter.add(info);
            } else {
                doGetMyBankList();
            }
        }
    }
}
