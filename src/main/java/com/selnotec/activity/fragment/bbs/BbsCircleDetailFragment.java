/*
 * Shows one discussion circle: a header with the circle's description, heat, icon, join button and
 * a pinned-topic list, above a paged list of topics that can be filtered by type. The circle
 * arrives either as a serialized object in the fragment arguments or as an id alone. When only the
 * id is known, the detail response fills circleListInfo and the header from its "circle" object.
 * Every detail load ends in doTopicList, which requests one page of 15 topics using the shared
 * fields circleId, topPicType and startPage. Page 1 replaces the list and later pages are appended
 * to it. Swipe refresh, load-more, the type buttons and an OK activity result each reset or
 * advance startPage before calling doTopicList.
 */
package com.selnotec.activity.fragment.bbs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.adapter.CommContentAdapter;
import com.selnotec.activity.adapter.CommTopAdapter;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.custom.ActionBarView;
import com.selnotec.activity.custom.XListView;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.CircleListInfo;
import com.selnotec.bean.ImageInfo;
import com.selnotec.bean.TopicListInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own XListView listener, so the topic list's load-more gesture arrives in onLoadMore.
 */
public class BbsCircleDetailFragment extends ActionBarFragment implements
        XListView.IXListViewListener {

    /**
     * Inflated separately and attached to lvArticles as a header, so the circle's views below
     * scroll together with the topics.
     */
    private View topView;

    private ImageView circleHead;
    private ImageView circleJoin;
    private TextView tvCircleHeat;
    private TextView tvCircleTitle;
    private TextView tvCircleContent;

    private SwipeRefreshLayout mWaveSwipeRefreshLayout;

    private ListView lvTopList;
    private XListView lvArticles;
    private RadioGroup rgCircleType;

    /**
     * One-based page index sent as startpage; every reload resets it to 1, and a failed later page
     * lowers it by one.
     */
    private int startPage = 1;


    /**
     * Type code sent as the type parameter: the radio buttons set 0 for rb_comm_spec_all, 2 for
     * rb_comm_spec_essence and 1 for rb_comm_spec_new.
     */
    private int topPicType = 0;
    /**
     * Null until it comes from the arguments or from the first detail response; the header, the
     * join button and the action bar all read it.
     */
    private CircleListInfo circleListInfo;
    private String circleId;
    /**
     * Created when the first page is parsed; until then onResume skips its reload.
     */
    private CommContentAdapter contentAdapter;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.fragment_comm_spec;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        topView = mInflater.inflate(R.layout.comm_spec_top_view, null);
        lvTopList = (ListView) topView.findViewById(R.id.lv_comm_spec_top);
        tvCircleContent = (TextView) topView
                .findViewById(R.id.tv_all_comm_introduction);
        tvCircleHeat = (TextView) topView.findViewById(R.id.tv_all_comm_therm);
        tvCircleTitle = (TextView) topView.findViewById(R.id.tv_all_comm_name);
        circleJoin = (ImageView) topView.findViewById(R.id.iv_all_comm_join);
        circleHead = (ImageView) topView.findViewById(R.id.iv_all_comm);
        lvArticles = (XListView) findViewById(R.id.lv_comm_spec_content);
        mWaveSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.wave_frash_layout);
        rgCircleType = (RadioGroup) findViewById(R.id.radioGroup1);
        // The header is not selectable (the false argument) and is added here, before any adapter
        // is set on lvArticles.
        lvArticles.addHeaderView(topView, null, false);
    }

    @Override
    public void initLists(Bundle savedInstanceState) {
        circleJoin.setOnClickListener(this);
        lvArticles.setXListViewListener(this);
        // Image loads pause while the list is dragged by touch but continue during a fling.
        lvArticles.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true, false));
        rgCircleType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button stores its type code and reloads from page 1 behind a progress
                // dialog; any other checked id does nothing.
                switch (checkedId) {
                    case R.id.rb_comm_spec_all:
                        topPicType = 0;
                        ProgressDialog.openDialog(mActivity);
                        startPage = 1;
                        doTopicList();
                        break;
                    case R.id.rb_comm_spec_essence:
                        topPicType = 2;
                        ProgressDialog.openDialog(mActivity);
                        startPage = 1;
                        doTopicList();
                        break;
                    case R.id.rb_comm_spec_new:
                        topPicType = 1;
                        ProgressDialog.openDialog(mActivity);
                        startPage = 1;
                        doTopicList();
                        break;
                }
            }
        });
    }

    @Override
    public void initDatas(Bundle savedInstanceState) {
        // Paging uses the XListView footer, while pull-to-refresh is left to the surrounding
        // SwipeRefreshLayout.
        lvArticles.setPullLoadEnable(true);
        lvArticles.setPullRefreshEnable(false);
        initRefreshView();

        // Both extras are read from the fragment arguments, and either may be absent, leaving
        // circleListInfo or circleId null.
        if (mActivity.getIntent() != null) {

            Bundle bundle = getArguments();

            circleListInfo = (CircleListInfo) bundle
                    .getSerializable("com.qianseit.westore.EXTRA_DATA");

            circleId = bundle.getString("com.qianseit.westore.EXTRA_VALUE");
        }

        initCircleDatas();

    }

    /**
     * Fills the header and the action bar from circleListInfo and does nothing when it is null, so
     * it can run again once a detail response supplies the circle.
     */
    private void initCircleDatas() {

        if (circleListInfo != null) {

            tvCircleContent.setText(Run.decoderToUTF_8(circleListInfo.getContent()));
            tvCircleTitle.setText(Run.decoderToUTF_8(circleListInfo.getTitle()));
            tvCircleHeat.setText(Run.decoderToUTF_8(circleListInfo.getHeat()));

            // An isjoin of "0" means not joined, so the button offers joining; any other value,
            // null included, shows the exit image.
            if (TextUtils.equals(circleListInfo.getIsjoin(), "0")) {
                circleJoin.setImageResource(R.drawable.join_community);
            } else {
                circleJoin.setImageResource(R.drawable.exit_community);
            }

            mImageLoader.displayImage(circleListInfo.getImagepath(), circleHead);
            // The action bar's right button opens another screen through AgentActivity, passing
            // the current circleListInfo.
            initActionBarForBoth(Run.decoderToUTF_8(circleListInfo.getTitle()), R.drawable.icon_edit,
                    null, new ActionBarView.onRightImageButtonClickListener() {

                        @Override
                        public void onClick() {
                            mActivity.startActivity(AgentActivity
                                    .intentForFragment(
                                            mActivity,
                                            310)
                                    .putExtra("com.qianseit.westore.EXTRA_DATA",
                                            circleListInfo));

                        }
                    });


        }

    }

    @Override
    public void sendMessage(Bundle savedInstanceState) {

        // A circle passed in the arguments overrides any id passed alongside it.
        if (circleListInfo != null) {
            circleId = circleListInfo.getId();
        }
        // Hosted by AgentActivity no pager ever makes the page visible, so load it here.
        setUserVisibleHint(true);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the circle only when a page has already been parsed and left the list empty;
        // before the first page contentAdapter is null, so nothing runs.
        if (!isHidden() && circleId != null && contentAdapter != null && contentAdapter.getCount() == 0) {
            HttpUtil.getCircleDetail(circleId, new JsonCallBack() {

                @Override
                public void onSuccess(boolean isSuccess, String msg,
                                      JSONObject resultObject) {
                    if (isSuccess) {
                        try {
                            startPage = 1;
                            // Resets paging before loadTopViewData, which ends by requesting the
                            // first topic page.
                            loadTopViewData(resultObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showToast(msg);
                    }
                }
            });
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Becoming visible with a known circleId fetches the circle detail, which starts the whole
        // load, since loadTopViewData then calls doTopicList.
        if (isVisibleToUser) {
            try {
                if (circleId != null) {
                    HttpUtil.getCircleDetail(circleId, new JsonCallBack() {
                        @Override
                        public void onSuccess(boolean isSuccess, String msg,
                                              JSONObject resultObject) {
                            if (isSuccess) {
                                try {
                                    startPage = 1;
                                    loadTopViewData(resultObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showToast(msg);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Only the join button is handled here; other clicks go to the base class.
        if (v == circleJoin) {
            doJoinExitCircle();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Joins or leaves the circle depending on the current isjoin flag; circleListInfo must be
     * non-null here.
     */
    private void doJoinExitCircle() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("circleid", circleListInfo.getId());
        // Type 1 asks to join when isjoin is "0"; type 0 asks to leave.
        if (TextUtils.equals(circleListInfo.getIsjoin(), "0")) {
            params.addQueryStringParameter("type", "1");
        } else {
            params.addQueryStringParameter("type", "0");
        }
        HttpUtil.joinCircle(params, new JsonCallBack() {

            @Override
            public void onSuccess(boolean isSuccess, String msg,
                                  JSONObject resultObject) {

                showToast(msg);
                // The message is shown for success and failure alike, but the local state flips
                // only on success.
                if (isSuccess) {
                    if (TextUtils.equals(circleListInfo.getIsjoin(), "0")) {
                        circleListInfo.setIsjoin("1");
                        circleListInfo.setStatus("0");
                        circleJoin.setImageResource(R.drawable.exit_community);
                        // Joining posts the whole circle object on the EventBus while leaving
                        // posts only its id string, so subscribers tell the two apart by event
                        // type.
                        EventBus.getDefault().post(circleListInfo);
                    } else {
                        circleListInfo.setIsjoin("0");
                        circleListInfo.setStatus(null);
                        circleJoin.setImageResource(R.drawable.join_community);
                        EventBus.getDefault().post(circleListInfo.getId());
                    }
                }

            }
        });

    }

    /**
     * Requests one page of topics for circleId with the current filter and page; a successful
     * reply is parsed by loadTopicViewData.
     */
    private void doTopicList() {

        RequestParams params = new RequestParams();
        // circleId is set whether the fragment was opened with the circle or by id alone.
        params.addQueryStringParameter("circleid", circleId);
        params.addQueryStringParameter("type", String.valueOf(topPicType));
        params.addQueryStringParameter("startpage", String.valueOf(startPage));
        // Page size is fixed at 15.
        params.addQueryStringParameter("pagecount", "15");

        HttpUtil.getTopicList(params, new JsonCallBack() {

            @Override
            public void onSuccess(boolean isSuccess, String msg,
                                  JSONObject resultObject) {

                // Ends the XListView header and footer animations first, so they stop on failure
                // too.
                onStopLoad();

                if (isSuccess) {
                    try {
                        loadTopicViewData(resultObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Undoes the increment from onLoadMore so the failed page is requested
                        // again; page 1 never drops below 1. For example, load-more from page 3
                        // sets 4, and a failure brings it back to 3.
                        if (startPage > 1) {
                            startPage--;
                        }
                    }
                } else {
                    if (startPage > 1) {
                        startPage--;
                    }
                    showToast(msg);
                }
                // Ends the swipe indicator whichever branch ran.
                stopRefresh();

            }
        });

    }

    /**
     * Handles a circle detail response: it parses the circle when none was passed in, shows the
     * pinned topics from circle.topiclist and then requests the first page of the main list.
     */
    private void loadTopViewData(JSONObject topJsonObject) throws Exception {

        Gson gson = new Gson();

        if (circleListInfo == null) {
            circleListInfo = gson.fromJson(topJsonObject.optString("circle"),
                    CircleListInfo.class);

            initCircleDatas();
        }

        if (topJsonObject != null) {

            // getJSONObject throws when "circle" is missing; the callers catch and print the
            // exception.
            String str = topJsonObject.getJSONObject("circle").optString(
                    "topiclist");

            // An empty object "{}" or a blank value means there are no pinned topics, so the
            // pinned list is hidden.
            if (!TextUtils.equals("{}", str) && !TextUtils.isEmpty(str.trim())) {

                Type lt = new TypeToken<List<TopicListInfo>>() {
                }.getType();
                List<TopicListInfo> infos = gson.fromJson(str, lt);

                // A parsed empty array still gets an adapter, but the list stays hidden.
                lvTopList.setAdapter(new CommTopAdapter(mActivity, infos));

                if (infos.size() == 0) {
                    lvTopList.setVisibility(View.GONE);
                } else {
                    lvTopList.setVisibility(View.VISIBLE);
                }
            } else {
                lvTopList.setVisibility(View.GONE);
            }

        }

        // Runs even when topJsonObject is null, so the topic list loads without header data.
        doTopicList();

    }

    /**
     * Parses one page of topics from the "topiclist" array, merges it into contentAdapter and then
     * sets the footer text.
     */
    private void loadTopicViewData(JSONObject resultObject) throws Exception {

        Gson gson = new Gson();

        JSONArray array = resultObject.getJSONArray("topiclist");
        List<TopicListInfo> listInfos = new ArrayList<TopicListInfo>();
        for (int i = 0; i < array.length(); i++) {

            JSONObject obj = array.getJSONObject(i);

            TopicListInfo topicListInfo = gson.fromJson(obj.toString(),
                    TopicListInfo.class);

            Type lt = new TypeToken<List<ImageInfo>>() {
            }.getType();

            // The images field is parsed into its own list of ImageInfo and attached to the topic;
            // getString throws if the field is missing, which fails the whole page.
            List<ImageInfo> infos = gson.fromJson(obj.getString("images"), lt);

            topicListInfo.setImageInfos(infos);

            listInfos.add(topicListInfo);
        }

        if (contentAdapter == null) {
            contentAdapter = new CommContentAdapter(mActivity,
                    listInfos);
            lvArticles.setAdapter(contentAdapter);

        } else {
            // Page 1 replaces the list and later pages append to it; startPage here is the page
            // that was just requested.
            if (startPage == 1) {
                contentAdapter.refreshList(listInfos);
            } else {
                contentAdapter.addAll(listInfos);
            }
        }

        // An empty list shows a prompt that opens the same screen as the action bar button. A
        // later page that added nothing shows the no-more text. Otherwise the see-more text is
        // shown.
        if (contentAdapter.getCount() <= 0) {
            lvArticles.setFooterText("暂无帖子,赶紧去创建吧", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mActivity.startActivity(AgentActivity
                            .intentForFragment(
                                    mActivity,
                                    310)
                            .putExtra("com.qianseit.westore.EXTRA_DATA", circleListInfo));
                }
            });
        } else if (listInfos.size() <= 0) {
            lvArticles.setFooterText("已无更多");
        } else {
            lvArticles.setFooterText("查看更多");
        }

        // During a swipe refresh the adapter is reset to this page's items and the indicator is
        // stopped.
        if (mWaveSwipeRefreshLayout.isRefreshing()) {
            contentAdapter.refreshList(listInfos);
            stopRefresh();
        }

    }

    /**
     * A swipe refresh waits 1500 ms through mHandler before reloading.
     */
    private void initRefreshView() {

        mWaveSwipeRefreshLayout.setColorSchemeResources(R.color.action_bar_color);
        mWaveSwipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // reload happens in ui() once the delayed message arrives
                        mHandler.sendEmptyMessageDelayed(0, 1500);
                    }
                });

    }

    @Override
    public void ui(int what, Message msg) {
        // A swipe refresh always restarts from page 1.
        startPage = 1;
        doTopicList();

    }

    private void stopRefresh() {
        mWaveSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        startPage = 1;
        doTopicList();
    }

    @Override
    public void onLoadMore() {
        // Raised before the request; doTopicList lowers it again if the request or the parse
        // fails.
        startPage++;
        doTopicList();
    }

    private void onStopLoad() {
        lvArticles.stopRefresh();
        lvArticles.stopLoadMore();
        lvArticles.setRefreshTime("刚刚");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending delayed refresh so ui() cannot run after destruction.
        mHandler.removeMessages(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result, whatever the request code, reloads page 1.
        if (resultCode == Activity.RESULT_OK) {
            startPage = 1;
            ProgressDialog.openDialog(mActivity);
            doTopicList();
        }
    }

}
