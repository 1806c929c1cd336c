/*
 * Lists points products in a pull-to-refresh GridView, 15 per page. Four sort tabs set pointType
 * to "0"–"3", reset to page 1 and request. A header pull resets the page and a footer pull
 * advances it; both go through mHandler to ui(), which sends the request. paserJsonObject fills
 * the shared infos list, replacing it on page 1 and appending otherwise. cbSelect switches between
 * one-column and two-column layouts by rebuilding the adapter. Tapping an item opens its detail,
 * and exchange opens the confirmation screen, or login when there is no user id.
 */
package com.selnotec.activity.fragment.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.LoginActivity;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.BaseApplication;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.custom.ActionBarView;
import com.selnotec.activity.custom.CheckButtonGroup;
import com.selnotec.activity.custom.PullToRefreshView;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.ProductPointInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.util.ImageLoadHelper;
import com.selnotec.util.PixelUtil;
import com.ydh6.sports.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 积分商品列表
 */
public class PointZoomFragment extends ActionBarFragment implements CompoundButton.OnCheckedChangeListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

    /**
     * Layout modes stored in type; the adapter reads type to choose the item layout and the image
     * size.
     */
    public static final int PARETO_COLUMN = 1;
    public static final int PARETO_ROW = 2;

    private CheckButtonGroup checkGroup;
    /**
     * Sent as the "type" query parameter; set only by the sort tab listener.
     */
    private String pointType = "0";
    private GridView gridView;
    /**
     * Read by the adapter to size images in two-column mode.
     */
    private Point screenSize;
    private int type; //列表类型
    private PointListAdapter adapter;
    /**
     * Page numbers start at 1; a header pull and a tab change both reset it, and page 1 makes
     * paserJsonObject replace the list instead of appending to it.
     */
    private int startPage = 1;
    private PullToRefreshView refreshView;
    /**
     * One list is shared by every adapter instance, so the layout toggle keeps the items that are
     * already loaded.
     */
    private List<ProductPointInfo> infos = new ArrayList<>();
    /**
     * Last scroll state reported by the grid; onCheckedChanged ignores toggles unless it is
     * SCROLL_STATE_IDLE.
     */
    private int mScrollState;
    private CheckBox cbSelect;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.frag_point_zoom;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initActionBarForBoth("积分乐园", 0,
                "我的积分", new ActionBarView.onRightImageButtonClickListener() {
                    @Override
                    public void onClick() {
                        // A null user id means no login, so the login screen opens instead.
                        if (BaseApplication.getInstance().getUserId_2() == null)
                            startActivity(new Intent(mActivity, LoginActivity.class));
                        else
                            startActivity(AgentActivity.intentForFragment(mActivity, 262));
                    }
                });
        cbSelect = (CheckBox) mInflater.inflate(R.layout.item_select_check, null).findViewById(R.id.cb_right_check);
        gridView = (GridView) findViewById(R.id.gv_point_zoom);
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_view);
        checkGroup = new CheckButtonGroup(findViewById(R.id.ll_parent_view),
                R.id.cb_all, R.id.cb_point,
                R.id.cb_sales, R.id.cb_hot);
    }

    @Override
    public void initDatas(Bundle savedInstanceState) {
        checkGroup.checkId(R.id.cb_all);
        screenSize = Run.getScreenSize(mActivity.getWindowManager());
        // Starts in single-column mode, consistent with setNumColumns(1) below.
        type = PARETO_COLUMN;
        gridView.setNumColumns(1);
        gridView.setVerticalSpacing(10);
        gridView.setHorizontalSpacing(10);
        adapter = new PointListAdapter(mContext, infos);
        gridView.setAdapter(adapter);
    }

    @Override
    public void initLists(Bundle savedInstanceState) {
        checkGroup.setOnCheckBoxChangeListener(listener);
        cbSelect.setOnCheckedChangeListener(this);
        refreshView.setOnFooterRefreshListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onFooterRefresh(PullToRefreshView v) {
        // The page number advances before the request; if that request fails it is rolled
        // back, so the next footer pull asks for the same page again.
        startPage++;
        // Message 0 reaches ui(), which requests the page; onDestroy removes any message still
        // pending.
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView v) {
        startPage = 1;
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void ui(int what, Message msg) {
        doGetPointList();
    }

    private CheckButtonGroup.OnCheckBoxChangeListener listener = new CheckButtonGroup.OnCheckBoxChangeListener() {
        @Override
        public void onCheckChange(int id) {
            // Every tab does the same three steps with a different pointType, so switching tabs
            // while on page 3 requests page 1 of the new sort.
            switch (id) {
                case R.id.cb_all://全部
                    startPage = 1;
                    pointType = "0";
                    doGetPointList();
                    break;
                case R.id.cb_point://按积分
                    startPage = 1;
                    pointType = "1";
                    doGetPointList();
                    break;
                case R.id.cb_sales://按销量
                    startPage = 1;
                    pointType = "2";
                    doGetPointList();
                    break;
                case R.id.cb_hot://推荐
                    startPage = 1;
                    pointType = "3";
                    doGetPointList();
                    break;
            }
        }
    };

    private void doGetPointList() {
        // A pull refresh has its own indicator, so the progress dialog is only shown for
        // tab-driven requests.
        if (!refreshView.isRefreshing())
            ProgressDialog.openDialog(mActivity);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", pointType);
        params.addQueryStringParameter("startpage", String.valueOf(startPage));
        params.addQueryStringParameter("pagecount", "15");
        HttpUtil.getPointList(params, new JsonCallBack() {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                // Stops the pull indicator on both success and failure.
                refreshView.stopOnRefresh();
                if (isSuccess) { //请求成功:)
                    try {
                        paserJsonObject(resultObject);
                    } catch (Exception e) {
                        // Parse errors roll the page back just as a server failure does, and page
                        // 1 is never decremented.
                        if (startPage > 1) {
                            startPage--;
                        }
                    }
                } else if (startPage > 1) {
                    startPage--;
                }
            }
        });
    }

    private void paserJsonObject(JSONObject resultObject) throws Exception {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<ProductPointInfo>>() {
        }.getType();
        // If "productlist" is missing, optString returns "", Gson returns null, and addAll throws;
        // the caller then treats this as a failed page.
        List<ProductPointInfo> lists = gson.fromJson(resultObject.optString("productlist"), listType);
        // On page 1 the list is cleared and refilled so that it holds exactly the new page. On
        // later pages the items stay appended, so 15 loaded plus a second page of 15 gives 30, and
        // notifyDataSetChanged redraws.
        infos.addAll(lists);
        if (startPage == 1) {
            infos.clear();

            if (adapter != null) {
                infos.addAll(lists);
                adapter.refreshList(lists);
            }
        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Layout changes only while the grid is idle; a toggle during a scroll changes the
        // checkbox but leaves the layout as it was.
        if (isChecked && mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { //仅在列表静止时切换
            type = PARETO_ROW;
            gridView.setVerticalSpacing(10);
            gridView.setHorizontalSpacing(10);
            gridView.setNumColumns(2);
            // bindView picks a layout only when inflating a new row. A fresh adapter drops rows
            // recycled from the old layout, which would otherwise keep their previous shape.
            adapter = new PointListAdapter(mContext, infos);
            gridView.setAdapter(adapter);
        } else if (!isChecked && mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            type = PARETO_COLUMN;
            gridView.setNumColumns(1);
            gridView.setVerticalSpacing(10);
            gridView.setHorizontalSpacing(10);
            adapter = new PointListAdapter(mContext, infos);
            gridView.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a page request queued by a pull, so it cannot run after the fragment is destroyed.
        mHandler.removeMessages(0);
    }

    private class PointListAdapter extends BaseListAdapter<ProductPointInfo> {

        public PointListAdapter(Context context, List<ProductPointInfo> list) {
            super(context, list);
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The layout is fixed at inflation time from the current type; recycled rows keep
                // whatever layout they were created with.
                if (type == PARETO_COLUMN) { //不对称列表
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pointlist_horizontal_view, null);
                } else if (type == PARETO_ROW) {//对称列表
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pointlist_field_view, null);
                }
            }
            ImageView ivHead = ViewHolder.get(convertView, R.id.iv_head);
            TextView tvPoint = ViewHolder.get(convertView, R.id.tv_point);
            TextView tvTitle = ViewHolder.get(convertView, R.id.tv_content);
            if (type == PARETO_ROW) {
                // Square image of half the screen width minus 20dp: on a 1080 px screen where 20dp
                // is 60 px, it is 540 − 60 = 480 px.
                int width = screenSize.x / 2 - PixelUtil.dp2px(20);
                ivHead.setLayoutParams(new LinearLayout.LayoutParams(width, width));
            }
            setOnInViewClickListener(R.id.btn_exchange, listener);
            setOnInViewClickListener(R.id.convertView, listener);
            ProductPointInfo info = getList().get(position);
            mImageLoader.displayImage(info.getImagepath(), ivHead, ImageLoadHelper.setOptions(2));
            tvPoint.setText(decoderToUTF_8(info.getPoint()) + "积分");
            tvTitle.setText(decoderToUTF_8(info.getName()));
            return convertView;
        }

        private BaseListAdapter.onInternalClickListener listener = new BaseListAdapter.onInternalClickListener() {
            @Override
            public void OnClickListener(View parentV, View v, Integer position, Object values, boolean isLongClick) {
                // values is cast to ProductPointInfo, so the adapter must pass the row's item as
                // the value.
                ProductPointInfo info = (ProductPointInfo) values;
                switch (v.getId()) {
                    case R.id.convertView://跳转至积分商品详情
                        // The detail screen gets the id, a point_zoom flag and the whole item
                        // under "POINT".
                        startActivity(AgentActivity.intentForFragment(mActivity, 338).
                                putExtra("com.qianseit.westore.EXTRA_VALUE", info.getId()).
                                putExtra("point_zoom", true).
                                putExtra("POINT", info));
                        break;
                    case R.id.btn_exchange: //兑换
                        // Exchange needs a logged-in user; the item goes under the key that
                        // PointChangeSureFragment reads in initDatas.
                        if (BaseApplication.getInstance().getUserId_2() == null)
                            startActivity(new Intent(mActivity, LoginActivity.class));
                        else
                            startActivity(AgentActivity.intentForFragment(mActivity, 357).
                                    putExtra("com.qianseit.westore.EXTRA_DATA", info));
                        break;
                }
            }
        };
    }
}
