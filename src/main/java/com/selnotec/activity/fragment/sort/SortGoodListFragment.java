/*
 * Shows a paged, searchable grid of products for a category, for a brand or, when neither is
 * given, for the hot list, and lets the user switch between a two-column and a one-column layout.
 * Each reload trigger (sort option, search text or action, pull down, pull up) sets startPage and
 * posts message 0 to mHandler, and ui() picks the request from cateid and brandid. Every HTTP
 * callback stops the pull animation, and loadData() parses the result into productInfos, replacing
 * it on page 1 and appending otherwise. A failed later page rolls startPage back so that page is
 * asked for again.
 */
package com.selnotec.activity.fragment.sort;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.adapter.GoodsListAdapter;
import com.selnotec.activity.base.BaseFragment;
import com.selnotec.activity.custom.CheckButtonGroup;
import com.selnotec.activity.custom.CheckButtonGroup.OnCheckBoxChangeListener;
import com.selnotec.activity.custom.PullToRefreshView;
import com.selnotec.activity.custom.PullToRefreshView.OnFooterRefreshListener;
import com.selnotec.activity.custom.PullToRefreshView.OnHeaderRefreshListener;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.ProductListInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 分类商品列表
 */
public class SortGoodListFragment extends BaseFragment implements
        OnCheckedChangeListener, OnFooterRefreshListener, OnHeaderRefreshListener {
    /**
     * Passed to GoodsListAdapter when cbType is unchecked, which pairs with a one-column grid;
     * PARETO_ROW pairs with the checked, two-column grid.
     */
    public static final int PARETO_COLUMN = 1;
    public static final int PARETO_ROW = 2;

    private ImageButton btnBack;
    private GridView gvSort;
    private CheckBox cbType;

    private EditText etSearch;
    private PullToRefreshView refreshView;

    private CheckButtonGroup checkGroup;

    /**
     * Last scroll state reported by the grid; onCheckedChanged only swaps the adapter while this
     * is SCROLL_STATE_IDLE.
     */
    private int mScrollState;

    /**
     * One-based page number sent as "startpage". It is reset to 1 for any new query, incremented
     * by a footer pull and decremented again when that page fails.
     */
    private int startPage = 1;
    /**
     * Sort key sent as "type" by the category and hot requests only; the brand request does not
     * send it.
     */
    private String type = TYPE_ALL;
    /**
     * Set from the intent. A non-null cateid takes precedence over brandid when ui() chooses the
     * request.
     */
    private String cateid = null;
    private String brandid = null;

    private static final String TYPE_ALL = "0";
    private static final String TYPE_PRICE = "1";
    private static final String TYPE_SALE = "2";
    private static final String TYPE_HOT = "3";
    private GoodsListAdapter listAdapter;
    /**
     * Backing data for the grid. It is cleared when a page-1 load starts and refilled or extended
     * by loadData().
     */
    private List<ProductListInfo> productInfos = new ArrayList<ProductListInfo>();

    @Override
    public int getContentViewLayoutID() {
        return R.layout.frag_sort_good_list;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        gvSort = (GridView) findViewById(R.id.gv_bbs_sort);
        cbType = (CheckBox) findViewById(R.id.cb_right_check);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        etSearch = (EditText) findViewById(R.id.et_search);
        checkGroup = new CheckButtonGroup(getView(),
                R.id.cb_all, R.id.cb_point, R.id.cb_sales, R.id.cb_hot);
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_view);
    }

    @Override
    public void initLists(Bundle savedInstanceState) {
        btnBack.setOnClickListener(this);
        cbType.setOnCheckedChangeListener(this);
        refreshView.setOnFooterRefreshListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        checkGroup.setOnCheckBoxChangeListener(listener);
        // Keeps the layout toggle disabled while the grid scrolls or flings and re-enables it once
        // scrolling is idle.
        gvSort.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollState = scrollState;
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    cbType.setEnabled(true);
                } else {
                    cbType.setEnabled(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action reloads from page 1 and consumes the event.
                // Other actions return false so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startPage = 1;
                    mHandler.sendEmptyMessage(0);
                    return true;
                }
                return false;
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit and, like the search action above, loads page 1 of this
                // screen's list; ui() empties the shown list first, so results from the old text
                // do not stay visible while the request runs.
                startPage = 1;
                mHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Every sort option does the same four steps: restart at page 1, store its sort key, show the
     * progress dialog and post the load message. For example, cb_sales sends type "2".
     */
    private OnCheckBoxChangeListener listener = new OnCheckBoxChangeListener() {

        @Override
        public void onCheckChange(int id) {
            switch (id) {
                case R.id.cb_all: {
                    startPage = 1;
                    type = TYPE_ALL;
                    ProgressDialog.openDialog(mActivity);
                    mHandler.sendEmptyMessage(0);
                    break;
                }
                case R.id.cb_point: {
                    startPage = 1;
                    type = TYPE_PRICE;
                    ProgressDialog.openDialog(mActivity);
                    mHandler.sendEmptyMessage(0);
                }
                break;
                case R.id.cb_sales: {
                    startPage = 1;
                    type = TYPE_SALE;
                    ProgressDialog.openDialog(mActivity);
                    mHandler.sendEmptyMessage(0);
                }
                break;
                case R.id.cb_hot: {
                    startPage = 1;
                    type = TYPE_HOT;
                    ProgressDialog.openDialog(mActivity);
                    mHandler.sendEmptyMessage(0);
                }
                break;
            }
        }
    };

    @Override
    public void initDatas(Bundle savedInstanceState) {
        // The two extras decide the mode. A category id selects the category request, a brand id
        // selects the brand request, and neither selects the hot list.
        Intent intent = mActivity.getIntent();
        if (intent != null) {
            cateid = intent.getStringExtra("com.qianseit.westore.EXTRA_DATA");
            brandid = intent.getStringExtra("com.qianseit.westore.EXTRA_VALUE");
        }
        // Selects the "all" option as the starting sort, matching the TYPE_ALL default of type.
        checkGroup.checkId(R.id.cb_all);
    }

    @Override
    public void ui(int what, Message msg) {
        // On a fresh query the old items are removed and the grid is refreshed before the request
        // runs, so stale results never sit above the new first page.
        if (startPage == 1) {
            productInfos.clear();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
        if (cateid != null) {
            doGetSortList(etSearch.getText().toString().trim());
        } else if (brandid != null) {
            // The brand request sends no type or search key, so the sort bar is hidden in this
            // mode.
            findViewById(R.id.sort_bar_view).setVisibility(View.GONE);
            ProgressDialog.openDialog(mActivity);
            doGetBrandList(etSearch.getText().toString().trim());
        } else {
            doGetHotList(etSearch.getText().toString().trim());
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Loads the next page. If it fails, the callbacks step startPage back, so a later pull
        // asks for the same page again.
        startPage++;
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        startPage = 1;
        mHandler.sendEmptyMessage(0);
    }

    /**
     * 品牌商品列表
     */
    private void doGetBrandList(String searchKey) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("brandid", brandid);
        params.addQueryStringParameter("startpage", String.valueOf(startPage));
        // Every request asks for pages of 15 items.
        params.addQueryStringParameter("pagecount", "15");

        HttpUtil.getBrandProList(params, new JsonCallBack() {

            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                // Called before the outcome is checked so the header or footer animation ends on
                // both success and failure.
                refreshView.stopOnRefresh();
                if (isSuccess) {
                    try {
                        loadData(resultObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Rolls back the page that failed to parse. For example, a pull that moved
                        // startPage from 2 to 3 goes back to 2. Page 1 is never lowered.
                        if (startPage > 1) {
                            startPage--;
                        }
                    }
                } else {
                    if (startPage > 1) {
                        startPage--;
                    }
                    showToast("没有商品哦!");
                }
            }
        });

    }

    /**
     * 获取热卖商品列表
     */
    private void doGetHotList(String searchKey) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", type);
        params.addQueryStringParameter("searchkey", searchKey);
        params.addQueryStringParameter("startpage", String.valueOf(startPage));
        params.addQueryStringParameter("pagecount", "15");

        HttpUtil.getHotProList(params, new JsonCallBack() {

            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                refreshView.stopOnRefresh();
                if (isSuccess) {
                    try {
                        // The list is cleared again before parsing. loadData() also replaces the
                        // list on page 1, so the result is the same either way.
                        if (startPage == 1) {
                            productInfos.clear();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                        loadData(resultObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (startPage > 1) {
                            startPage--;
                        }
                    }

                } else {
                    if (startPage > 1) {
                        startPage--;
                    }
                    showToast("没有商品哦!");
                }
            }
        });
    }

    /**
     * 获取商品列表
     */
    private void doGetSortList(String searchKey) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("cateid", cateid);
        params.addQueryStringParameter("type", type);
        params.addQueryStringParameter("searchkey", searchKey);
        params.addQueryStringParameter("startpage", String.valueOf(startPage));
        params.addQueryStringParameter("pagecount", "15");

        HttpUtil.getProductList(params, new JsonCallBack() {

            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                refreshView.stopOnRefresh();
                if (isSuccess) {
                    try {
                        loadData(resultObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (startPage > 1) {
                            startPage--;
                        }
                    }

                } else {
                    if (startPage > 1) {
                        startPage--;
                    }
                    showToast("没有商品,去其他地方看看吧!");
                }
            }
        });
    }

    /**
     * 解析数据
     */
    private void loadData(JSONObject resultObject) throws Exception {
        Gson gson = new Gson();
        Type lt = new TypeToken<List<ProductListInfo>>() {
        }.getType();
        // Reads "productlist" as a JSON string and converts it with Gson into a typed list through
        // TypeToken. If the key is missing, getString throws, the calling callback catches the
        // exception, and it rolls startPage back.
        List<ProductListInfo> infos = gson.fromJson(resultObject.getString("productlist"), lt);
        if (startPage == 1) {
            productInfos.clear();
            productInfos.addAll(infos);
            // Checking cbType fires onCheckedChanged only when it was unchecked, and that builds a
            // two-column adapter if the grid is idle. This is also where listAdapter is first
            // created, since it starts out null.
            cbType.setChecked(true);
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        } else {
            // An empty later page only shows the "no more" toast. The list is left unchanged.
            if (infos.size() == 0) {
                showToast("没有更多商品了哦!");
            } else {
                productInfos.addAll(infos);
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
        // Counts the items after the merge, so a first page with no products shows the empty-list
        // toast.
        if (listAdapter.getCount() == 0) {
            showToast("没有商品,去其他地方看看吧!");
        }
    }

    @Override
    public void onClick(View v) {
        // The back button closes the host activity. All other clicks go to BaseFragment.
        if (v == btnBack) {
            mActivity.finish();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked builds a PARETO_ROW adapter with two columns, and unchecked builds a
        // PARETO_COLUMN adapter with one column. Both use productInfos. If the grid is not idle,
        // neither branch runs and the current adapter stays.
        if (isChecked && mScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            listAdapter = new GoodsListAdapter(mActivity, PARETO_ROW, productInfos);
            gvSort.setAdapter(listAdapter);
            gvSort.setNumColumns(2);
        } else if (!isChecked && mScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            listAdapter = new GoodsListAdapter(mActivity, PARETO_COLUMN, productInfos);
            gvSort.setAdapter(listAdapter);
            gvSort.setNumColumns(1);
        }
    }

}
