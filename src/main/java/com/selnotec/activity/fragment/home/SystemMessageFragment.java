/*
 * Lists the user's system messages in pages of 15 in a pull-to-refresh list and lets a row be
 * deleted with a swipe menu. startPage is shared by the refresh callbacks and the response
 * handler. Pulling down resets it to 1, and the result then replaces the list. Pulling up
 * increments it, and the result is appended. A failed load rolls the increment back. mCurrent
 * carries the swiped row index from the menu click to the delete response, which removes that row
 * locally only when the server reports success.
 */
package com.selnotec.activity.fragment.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.custom.PullToRefreshView;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.MessageListInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.util.ImageLoadHelper;
import com.ydh6.sports.R;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * 描述：系统消息
 */
public class SystemMessageFragment extends ActionBarFragment implements
        SwipeMenuListView.OnMenuItemClickListener, PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener {

    private PullToRefreshView refreshView;
    private SwipeMenuListView listView;
    private MessageAdapter adapter;
    /**
     * This is a 1-based page number. It is lowered on failure but never below 1.
     */
    private int startPage = 1; // 初始索引
    /**
     * Row index from the most recent swipe-menu click. The delete response reads it, so it
     * reflects whichever row was clicked last.
     */
    private int mCurrent;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.frag_system_message;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        listView = (SwipeMenuListView) findViewById(R.id.listview);
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_view);
    }

    @Override
    public void initLists(Bundle savedInstanceState) {
        refreshView.setOnFooterRefreshListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setSlidingConflict(true);
        listView.setOnMenuItemClickListener(this);
    }

    @Override
    public void initDatas(Bundle savedInstanceState) {
        // The menu creator is installed before the first load, so rows already have the delete
        // item when they appear.
        initCreater();
        ProgressDialog.openDialog(mActivity);
        doGetMessageList();
    }


    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        mCurrent = position;
        // The row is looked up in the adapter's current list, so the position must come from the
        // same list that is displayed.
        MessageListInfo info = adapter.getList().get(position);
        doDeleteMessage(info.getId());
        return false;
    }

    /**
     * 描述：删除消息
     */
    private void doDeleteMessage(String msgid) {
        ProgressDialog.openDialog(mActivity);
        HttpUtil.deleteMessage(msgid, new JsonCallBack(mActivity) {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                // The server message is shown whether or not the delete succeeded.
                showToast(msg);
                if (isSuccess) {
                    // Removal is done locally by index instead of by reloading, which keeps the
                    // current paging intact.
                    adapter.remove(mCurrent);
                }
            }
        });
    }

    /**
     * 描述：获取消息列表
     */
    private void doGetMessageList() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("startpage",
                String.valueOf(startPage));
        // The page size is fixed at 15 messages per request.
        params.addQueryStringParameter("pagecount", "15");
        HttpUtil.getMessageList(params, new JsonCallBack(mActivity) {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                // The refresh animation is stopped on every response, successful or not, so the
                // pull indicator never stays stuck.
                refreshView.stopOnRefresh();
                try {
                    if (isSuccess) {
                        paserJsonObject(resultObject);
                    } else {
                        showToast(msg);
                        // This undoes the footer increment. For example, pulling up from page 2
                        // requests page 3, and if that fails startPage returns to 2 so the next
                        // pull requests page 3 again.
                        if (startPage > 1) {
                            startPage--;
                        }
                    }
                } catch (Exception e) {
                    // A parse failure, such as a missing "messagelist" key, rolls the page back
                    // the same way as a server error.
                    if (startPage > 1) {
                        startPage--;
                    }
                }
            }
        });
    }

    /**
     * Parses "messagelist" with Gson into MessageListInfo objects. The first response creates the
     * adapter whatever the page is. After that, page 1 replaces the list and later pages append to
     * it. Parse errors propagate to the caller, which handles the page rollback.
     */
    private void paserJsonObject(JSONObject resultObject) throws Exception{
        Gson gson = new Gson();
        // An anonymous TypeToken subclass is needed to keep the generic List element type, which
        // would otherwise be erased at runtime.
        Type lt = new TypeToken<List<MessageListInfo>>() {
        }.getType();
        List<MessageListInfo> infos = gson.fromJson(resultObject.getString("messagelist"), lt);

        if (adapter == null) {
            adapter = new MessageAdapter(mContext, infos);
            listView.setAdapter(adapter);
        } else {
            if (startPage == 1) {
                adapter.refreshList(infos);
            } else {
                adapter.addAll(infos);
            }
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A header pull always restarts from the first page, and the response then replaces the
        // whole list.
        startPage = 1;
        doGetMessageList();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The page counter advances before the request and is rolled back if the response
        // reports an error, so the next pull asks for the same page again.
        startPage++;
        doGetMessageList();
    }


    /**
     * Converts density-independent pixels to pixels with the current display metrics. For example,
     * 90dp at a density of 2.0 gives 180px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * Gives every row a swipe menu with a single red delete item, 90dp wide with a delete icon.
     * Clicking it is handled by onMenuItemClick.
     */
    private void initCreater() {
        // create menu
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        mContext);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set item icon
                deleteItem.setIcon(R.drawable.ic_delete);

                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);
    }

    /**
     * Binds each message to a row with a head photo, a title, content and a time.
     */
    private class MessageAdapter extends BaseListAdapter<MessageListInfo>{

        public MessageAdapter(Context context, List<MessageListInfo> list) {
            super(context, list);
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // New rows are inflated only when there is no recycled view. Recycled views are
                // reused, and ViewHolder.get looks up their child views.
                convertView = mInflater.inflate(R.layout.item_my_message, null);
            }
            ImageView ivHead = ViewHolder.get(convertView,R.id.iv_head);
            TextView tvTitle = ViewHolder.get(convertView,R.id.tv_title);
            TextView tvContent = ViewHolder.get(convertView,R.id.tv_content);
            TextView tvTime = ViewHolder.get(convertView,R.id.tv_time);

            MessageListInfo item = getList().get(position);

            // The head photo is loaded asynchronously by the shared image loader, using the option
            // set chosen by ImageLoadHelper.setOptions(2).
            mImageLoader.displayImage(item.getHeadphoto(),ivHead, ImageLoadHelper.setOptions(2));

            tvTitle.setText(item.getTitle());
            tvContent.setText(item.getContent());
            tvTime.setText(item.getDatetime());
            return convertView;
        }
    }


}
