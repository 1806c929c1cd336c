/*
 * Shows a two-pane category browser: top-level categories in a left list, and on the right one
 * pulled page per category holding its subcategories. doGetSortList fetches "procatelist", and
 * loadDatas turns each entry into a SortItemInfo row and a PullToNextSort page. Switching pages or
 * tapping a row keeps both panes in step through changeView, which tracks the previous position.
 * Swipe-refresh, pull inside the paging layout and a page's own refresh all post message 0, and
 * ui() then rebuilds the paging layout and fetches again. After a successful load the swipe layout
 * is disabled and paging enabled; after a failure this is reversed, so pulling down retries.
 */
package com.selnotec.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mingle.pulltonextlayout.OnItemSelectListener;
import com.mingle.pulltonextlayout.PullToNextLayout;
import com.mingle.pulltonextlayout.adapter.PullToNextModelAdapter;
import com.mingle.pulltonextlayout.model.PullToNextModel;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.PullToNextSort;
import com.selnotec.bean.SortItemInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类tab页面
 */
public class SortTabFragment extends ActionBarFragment implements PullToNextSort.OnRefreshListener {

    private ListView lvSortLeft;
    /**
     * Created in code rather than found in the layout, and attached to fraRight only after a
     * successful load.
     */
    public PullToNextLayout pullToNextLayout;
    private SwipeRefreshLayout refreshLayout;
    private FrameLayout fraRight;
    private LeftSortAdapter leftAdapter;
    private PullToNextModelAdapter rightAdapter;
    /**
     * -1 means no row has been highlighted yet.
     */
    private int prePosition = -1;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.frag_sort;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initActionBarForOnlyTitle(mActivity.getResources().getString(R.string.sort_tab));
        lvSortLeft = (ListView) findViewById(R.id.lv_left);
        pullToNextLayout = new PullToNextLayout(mActivity);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        fraRight = (FrameLayout) findViewById(R.id.fra_right_container);
    }

    @Override
    public void ui(int what, Message msg) {
        // A fresh paging layout is needed because loadDatas only sets a right adapter when it is
        // null; the old layout is removed, so the success path sees zero children and adds the new
        // one.
        prePosition = -1;
        rightAdapter = null;
        pullToNextLayout = new PullToNextLayout(mActivity);
        initPullToNextLayout();
        fraRight.removeAllViews();
        doGetSortList();
    }

    @Override
    public void initDatas(Bundle savedInstanceState) {
        refreshLayout.setColorSchemeResources(R.color.action_bar_color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When enabled, meaning the last load failed, the swipe gesture reloads at once.
                mHandler.sendEmptyMessage(0);
            }
        });
        initPullToNextLayout();
    }

    private void initPullToNextLayout() {
        pullToNextLayout.setUnderLayerBackground(getResources().getColor(R.color.default_page_bgcolor));
        pullToNextLayout.setOnItemSelectListener(new OnItemSelectListener() {
            @Override
            public void onSelectItem(int position, View view) {
                // Turning a page highlights the matching row on the left.
                changeView(position);
            }
        });

        pullToNextLayout.setOnRefreshListener(new PullToNextLayout.onRefreshListener() {
            @Override
            public void onRefresh() {
                // The guard stops a second delayed reload from being queued while the spinner
                // already shows one in progress.
                if (!(refreshLayout.isRefreshing())){
                    refreshLayout.setRefreshing(true);
                    mHandler.sendEmptyMessageDelayed(0, 1500);
                }
            }
        });
    }

    @Override
    public void sendMessage(Bundle savedInstanceState) {
        // Starts the first fetch.
        doGetSortList();
    }

    public void refreshDatas(){
        // Fetches only when nothing has been loaded yet; an existing list is left as it is.
        if (leftAdapter == null || leftAdapter.getCount() == 0)
            doGetSortList();
    }

    //获取分类
    private void doGetSortList() {
        // No dialog during a swipe refresh, which already shows its own spinner.
        if (!refreshLayout.isRefreshing())
            ProgressDialog.openDialog(mActivity);

        HttpUtil.getCategoryList(new JsonCallBack() {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                try {
                    if (refreshLayout.isRefreshing()){
                        refreshLayout.setRefreshing(false);
                    }
                    if (isSuccess){
                        // Attaches the paging layout only when the container is empty, so repeated
                        // loads do not add it twice.
                        if (fraRight.getChildCount() == 0)
                            fraRight.addView(pullToNextLayout);
                        refreshLayout.setEnabled(false);
                        pullToNextLayout.setEnabled(true);

                        loadDatas(resultObject);
                    }else {
                        // On failure, and likewise on a parse exception, swipe is re-enabled as
                        // the retry path and paging is turned off.
                        refreshLayout.setEnabled(true);
                        pullToNextLayout.setEnabled(false);
                    }
                }catch (Exception e){
                    refreshLayout.setEnabled(true);
                    pullToNextLayout.setEnabled(false);
                }
            }
        });
    }

    private void loadDatas(JSONObject resultObject) throws Exception {
        // Each entry of "procatelist" carries its own "cprocatelist" array of subcategories.
        JSONArray array = resultObject.getJSONArray("procatelist");

        Gson gson = new Gson();
        List<SortItemInfo> infos = new ArrayList<>();
        List<PullToNextModel> list = new ArrayList<>();

        for (int i = 0; i < array.length(); i++){
            JSONObject obj = array.getJSONObject(i);
            SortItemInfo info = gson.fromJson(obj.toString(), SortItemInfo.class);

            Type lt = new TypeToken<List<SortItemInfo>>() {}.getType();
            List<SortItemInfo> itemInfos = gson.fromJson(obj.getString("cprocatelist"), lt);
            info.setItemInfos(itemInfos);

            // Each top-level category becomes one page keyed by its id, and this fragment listens
            // to that page's refresh.
            PullToNextSort pullToNextSort = new PullToNextSort(info.getId(), itemInfos);
            pullToNextSort.setOnRefreshListener(this);
            list.add(pullToNextSort);
            infos.add(info);
        }

        if (leftAdapter == null){
            leftAdapter = new LeftSortAdapter(mContext, infos);
            lvSortLeft.setAdapter(leftAdapter);
        }else {
            leftAdapter.refreshList(infos);
        }

        // Created only once per paging layout; a later refreshDatas load updates the left list but
        // not the pages.
        if (rightAdapter == null){
            rightAdapter = new PullToNextModelAdapter(mActivity, list);
            pullToNextLayout.setAdapter(rightAdapter);
        }
    }

    /**
     * Marks the new row and unmarks the previous one; from 2 to 5, row 5 turns on, row 2 turns off
     * and prePosition becomes 5. Selecting the same row again leaves it marked.
     */
    private void changeView(int position){
        if (leftAdapter != null){
            leftAdapter.getList().get(position).setSelect(true);
            if (prePosition != -1 && prePosition != position)
                leftAdapter.getList().get(prePosition).setSelect(false);
            leftAdapter.notifyDataSetChanged();
            prePosition = position;
        }
    }

    @Override
    public void onRefresh(String id) {
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Renders each top-level category as a row whose background shows whether it is selected, and
     * a tap on the row drives the paging layout.
     */
    private class LeftSortAdapter extends BaseListAdapter<SortItemInfo>{

        public LeftSortAdapter(Context context, List<SortItemInfo> list) {
            super(context, list);
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given and inflates one only when none is.
            if (convertView == null)
                convertView = mInflater.inflate(R.layout.item_sort_left_view, null);

            TextView cbTitle = ViewHolder.get(convertView, R.id.tv_title);
            SortItemInfo item = getList().get(position);
            cbTitle.setText(Run.decoderToUTF_8(item.getTitle()));
            // The selected row is white and the others use the alternate color, so a row shows as
            // highlighted while its isSelect flag is set.
            if (item.isSelect())
                convertView.setBackgroundResource(R.color.white);
            else {
                convertView.setBackgroundResource(R.color.color_EAFAFD);
            }
            setOnInViewClickListener(R.id.convertView, listener);
            return convertView;
        }

        private onInternalClickListener listener = new onInternalClickListener() {
            @Override
            public void OnClickListener(View parentV, View v, Integer position, Object values, boolean isLongClick) {
                if (pullToNextLayout != null){
                    // A tap moves the right pane to the same page, scrolls the row to the top and
                    // updates the highlight.
                    pullToNextLayout.setCurrentItem(position);
                }
                lvSortLeft.smoothScrollToPositionFromTop(position, 0);
                changeView(position);
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending reload, including the 1500 ms delayed one, so it does not run after
        // the fragment is destroyed.
        mHandler.removeMessages(0);
    }
}
