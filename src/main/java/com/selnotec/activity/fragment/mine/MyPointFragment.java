/*
 * Shows the user's points history as a paged list whose footer loads further pages, with pull-down
 * refresh switched off. sendMessage requests the page held in startPage, and onLoadMore advances
 * the page and calls it again. The response callback hands successful JSON to parserJsonObject,
 * which fills or extends the adapter and sets the footer text. On a server failure or a parsing
 * exception, the callback moves startPage back so the same page is requested next time.
 */
package com.selnotec.activity.fragment.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.BaseApplication;
import com.selnotec.activity.custom.XListView;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.PointListInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * ClassName:MyPointFragment Description:我的积分
 *
 */
public class MyPointFragment extends ActionBarFragment implements XListView.IXListViewListener {

    private TextView tvTotal;

    private XListView listView;

    private MyPointAdapter adapter;

    /**
     * 1-based page sent as startpage; onRefresh and onLoadMore change it, and the response
     * callback rolls it back on failure.
     */
    private int startPage = 1;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.frag_my_point;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initActionBarForLeft(getString(R.string.my_point));
        listView = (XListView) findViewById(R.id.listview);
        tvTotal = (TextView) findViewById(R.id.tv_total);
    }

    @Override
    public void initDatas(Bundle savedInstanceState) {
        // Only footer loading is enabled, so onLoadMore is the list path that sends further
        // requests here.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        ProgressDialog.openDialog(mActivity);
    }

    @Override
    public void sendMessage(Bundle savedInstanceState) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("startpage", String.valueOf(startPage));
        params.addQueryStringParameter("pagecount", "15");
        HttpUtil.getMyPoint(params, new JsonCallBack(mActivity) {

            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                // Both loading indicators are stopped before the result is checked, so they end
                // whether the request succeeds, fails or throws below.
                onStopLoad();
                try {
                    if (isSuccess) {
                        parserJsonObject(resultObject);
                    } else {
                        showToast(msg);
                        if (startPage > 1) {
                            startPage--;
                        }
                    }
                } catch (Exception e) {
                    // Any exception from parserJsonObject lands here, for example a null list
                    // reaching infos.size(). With startPage at 4 the counter returns to 3, while
                    // page 1 is left as is.
                    if (startPage > 1) {
                        startPage--;
                    }
                }
            }

        });
    }

    private void parserJsonObject(JSONObject resultObject) throws Exception {
        Gson gson = new Gson();
        //缺省的转换类型
        Type type = new TypeToken<List<PointListInfo>>() {
        }.getType();
        List<PointListInfo> infos = gson.fromJson(resultObject.optString("pointlist"), type);
        // The total comes from the user info held by the application, not from this response.
        tvTotal.setText(BaseApplication.getInstance().mUserInfo.getPoint() + "");
        if (adapter == null) {
            adapter = new MyPointAdapter(mContext, infos);
            listView.setAdapter(adapter);
        } else {
            // On page 1 the adapter's rows are replaced; later pages are appended, so after pages
            // 1 and 2 the list holds both.
            if (startPage == 1) {
                adapter.refreshList(infos);
            } else {
                adapter.addAll(infos);
            }
        }
        // An empty page switches the footer to the no-more-data text, while a non-empty page keeps
        // offering more.
        if (infos.size() <= 0) {
            listView.setFooterText("已无更多");
        } else {
            listView.setFooterText("查看更多");
        }

    }

    class MyPointAdapter extends BaseListAdapter<PointListInfo> {

        public MyPointAdapter(Context context, List<PointListInfo> list) {
            super(context, list);
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_my_point, null);
            }
            TextView tvPoint = ViewHolder.get(convertView, R.id.tv_point);
            TextView tvTime = ViewHolder.get(convertView, R.id.tv_content);
            TextView tvContent = ViewHolder.get(convertView, R.id.tv_time);

            PointListInfo info = getList().get(position);
            tvPoint.setText(info.getSvalue());
            tvContent.setText(info.getSource());
            tvTime.setText(info.getDate());
            return convertView;
        }
    }

    @Override
    public void onRefresh() {
        // Only resets the page counter; it sends no request itself.
        startPage = 1;
    }

    @Override
    public void onLoadMore() {
        startPage++;
        // The counter is incremented before sending so the request carries the next page, and the
        // callback undoes the increment on failure.
        sendMessage(null);
    }

    private void onStopLoad() {
        // Both indicators are stopped whichever one is active, and the refresh time label is set
        // to the just-now text.
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }
}
