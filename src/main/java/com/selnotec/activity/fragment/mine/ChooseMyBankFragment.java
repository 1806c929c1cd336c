/*
 * Lets the user pick one of their bank cards from a list loaded from the server and hands the
 * chosen card back to the calling activity, with ways to add or delete cards. initDatas fetches
 * the list through HttpUtil.getMyBankList, parses the "banklist" string with Gson into infos and
 * builds the adapter. Tapping a row shows its check mark and, 200 ms later, finishes the activity
 * with that card as a Serializable extra. The action bar's right button opens another fragment for
 * a result, and a card it returns is appended to the adapter. A long press opens a context menu
 * whose delete entry asks the server to remove the card and drops the row on success.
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
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.adapter.YinLianAdapter;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.custom.ActionBarView;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.YinLianInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class ChooseMyBankFragment extends ActionBarFragment {

    private ListView listview;

    /**
     * Null until the list request succeeds, then handed to the adapter; item clicks index into it
     * by row position.
     */
    private List<YinLianInfo> infos;
    private YinLianAdapter adapter;


    @Override
    public int getContentViewLayoutID() {
        return R.layout.frag_choose_my_bank;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initActionBarForBoth("选择银行卡", R.drawable.icon_add_bank_2, null, new ActionBarView.onRightImageButtonClickListener() {
            @Override
            public void onClick() {
                // A card added there comes back through onActivityResult under the same EXTRA_DATA
                // key that item clicks use.
                startActivityForResult(AgentActivity.intentForFragment(mActivity, 368), 10010);
            }
        });
        listview = (ListView) findViewById(R.id.listview);
        // Registering makes a long press on a row build the menu in onCreateContextMenu; onDestroy
        // unregisters it.
        registerForContextMenu(listview);
    }

    @Override
    public void initLists(Bundle savedInstanceState) {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                ImageView right = (ImageView) view.findViewById(R.id.right);
                right.setVisibility(View.VISIBLE);
                // Show the check mark briefly before returning the chosen card
                right.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        // The caller receives the card under the EXTRA_DATA key together with
                        // RESULT_OK.
                        intent.putExtra("com.qianseit.westore.EXTRA_DATA", (Serializable) infos.get(position));
                        mActivity.setResult(Activity.RESULT_OK, intent);
                        mActivity.finish();
                    }
                }, 200);

            }
        });
    }

    @Override
    public void initDatas(Bundle savedInstanceState) {
        doGetMyBankList();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Item ids 1 and 2 are what onContextItemSelected switches on; only 1 is handled there,
        // and 2 goes to the superclass.
        menu.add(Menu.NONE, 1, Menu.NONE, "删除银行卡");
        menu.add(Menu.NONE, 2, Menu.NONE, "取消");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // The menu info is an AdapterContextMenuInfo because the menu was registered on a
                // ListView; its position is the long-pressed row's index in the adapter.
                AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                int position = menuInfo.position;
                YinLianInfo model = adapter.getItem(position);
                doDeleteBank(model.getId(), position);
                return true;

        }

        return super.onContextItemSelected(item);
    }

    /**
     * The row position is captured before the request so that the success callback removes the
     * same row that was long-pressed.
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

    private void doGetMyBankList() {
        ProgressDialog.openDialog(mActivity);
        HttpUtil.getMyBankList(new JsonCallBack(mActivity) {

            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                if (isSuccess) {
                    try {
                        Gson gson = new Gson();
                        Type lt = new TypeToken<List<YinLianInfo>>() {
                        }.getType();
                        // The banklist field holds a string that Run.decoderToUTF_8 decodes before
                        // Gson reads it as a JSON array of YinLianInfo. Any exception here leaves
                        // infos and the adapter as they were.
                        infos = gson.fromJson(Run.decoderToUTF_8(resultObject.getString("banklist")), lt);
                        adapter = new YinLianAdapter(mActivity, infos);
                        listview.setAdapter(adapter);

                    } catch (Exception e) {
                    }

                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            YinLianInfo info = (YinLianInfo) data.getSerializableExtra("com.qianseit.westore.EXTRA_DATA");
            // A null adapter means the list never loaded, so the whole list is fetched again
            // instead of appending the single new card.
            if (adapter != null) {
                adapter.add(info);
            } else {
                doGetMyBankList();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterForContextMenu(listview);
    }

}
