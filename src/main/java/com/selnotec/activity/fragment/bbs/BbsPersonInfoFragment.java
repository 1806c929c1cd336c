/*
 * Shows a forum user's profile and that user's topics, switching between the two panels with a
 * radio group. The user comes from the activity intent as either a topic or a reply object, which
 * supplies the header fields and userId. sendMessage requests one page of 15 of that user's topics
 * for userId and startPage. loadMyTopicList replaces the list for page 1 and appends later pages,
 * then updates the count label and footer. Pull-to-refresh resets startPage to 1 and load-more
 * raises it, and both reuse sendMessage.
 */
package com.selnotec.activity.fragment.bbs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.selnotec.activity.adapter.CommContentAdapter;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.BaseApplication;
import com.selnotec.activity.custom.XListView;
import com.selnotec.bean.ImageInfo;
import com.selnotec.bean.ReplyListInfo;
import com.selnotec.bean.TopicListInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements IXListViewListener so the topic list's refresh and load-more gestures call back here.
 */
public class BbsPersonInfoFragment extends ActionBarFragment implements
        XListView.IXListViewListener {

    private ImageView back;
    private ImageView ivHead;
    private ImageView ivGender;
    private TextView tvNickname;
    private TextView tvLevel;
    private TextView tvMoney;
    private TextView tvGender;
    private TextView tvArea;
    private TextView tvTopicCount;

    private XListView lvTopic;
    private RadioGroup rg;

    private RelativeLayout commInfo;
    private LinearLayout llMyTopic;

    /**
     * One-based page index shared by sendMessage and loadMyTopicList; a failed later page lowers
     * it by one.
     */
    private int startPage = 1;

    private TopicListInfo topicInfo;
    private ReplyListInfo replyInfo;
    private CommContentAdapter contentAdapter;
    /**
     * Taken from whichever intent object is present; it stays null if neither is.
     */
    private String userId;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.fragment_comm_info;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initActionBarForBoth(null, R.drawable.comm_menu_white, null, null);

        commInfo = (RelativeLayout) findViewById(R.id.rl_comm_info_info);
        rg = (RadioGroup) findViewById(R.id.rg_comm_info);
        lvTopic = (XListView) findViewById(R.id.lv_comm_info_cards);

        back = (ImageView) findViewById(R.id.iv_comm_info_back, true);

        ivHead = (ImageView) findViewById(R.id.iv_comm_info_photo);
        ivGender = (ImageView) findViewById(R.id.iv_comm_info_sex);

        tvNickname = (TextView) findViewById(R.id.tv_comm_info_name);
        tvLevel = (TextView) findViewById(R.id.tv_comm_info_level);
        tvMoney = (TextView) findViewById(R.id.tv_comm_info_currency);
        tvGender = (TextView) findViewById(R.id.tv_comm_info_sex);
        tvArea = (TextView) findViewById(R.id.tv_comm_info_location);
        tvTopicCount = (TextView) findViewById(R.id.tv_comm_info_cards_count);

        llMyTopic = (LinearLayout) findViewById(R.id.ll_my_topic);

    }

    @Override
    public void initDatas(Bundle savedInstanceState) {
        lvTopic.setPullLoadEnable(true);
        lvTopic.setPullRefreshEnable(false);
        lvTopic.setXListViewListener(this);
        // Image loading pauses both while the list is dragged by touch and during flings.
        lvTopic.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true, true));

        // The topics panel and the info panel are shown one at a time.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_cards:
                        llMyTopic.setVisibility(View.VISIBLE);
                        commInfo.setVisibility(View.GONE);
                        break;
                    case R.id.radio_info:
                        llMyTopic.setVisibility(View.GONE);
                        commInfo.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // Checked after the listener is attached, so the listener runs and the info panel starts
        // visible.
        rg.check(R.id.radio_info);

        if (mActivity.getIntent() == null) {
            showToast("获取用户信息失败!");

        } else {
            String nickName = null;
            String levelName = null;
            String headPath = null;
            String gender = "其他";
            String area = "其他";

            // A topic object is preferred; the reply object is used only when there is no topic.
            topicInfo = (TopicListInfo) mActivity.getIntent().getSerializableExtra(
                    "com.qianseit.westore.EXTRA_DATA");
            replyInfo = (ReplyListInfo) mActivity.getIntent().getSerializableExtra(
                    "com.qianseit.westore.EXTRA_VALUE");

            if (topicInfo != null) {

                // Gender "0" and "1" get their own icon and label; any other value keeps the
                // default label and leaves the icon unchanged.
                if (TextUtils.equals(topicInfo.getGender(), "0")) {
                    ivGender.setImageResource(R.drawable.icon_sex_man);
                    tvGender.setText("男");
                } else if (TextUtils.equals(topicInfo.getGender(), "1")) {
                    ivGender.setImageResource(R.drawable.icon_sex_girl);
                    tvGender.setText("女");
                } else {
                    tvGender.setText(gender);
                }
                nickName = topicInfo.getNickname();
                // The level is shown with an LV prefix, so level 3 becomes LV3.
                levelName = "LV" + topicInfo.getLevel();
                // The topic's area replaces the default, while the reply branch keeps the default
                // area.
                area = topicInfo.getArea();
                headPath = topicInfo.getHeadphoto();

                userId = topicInfo.getUserid();

            } else if (replyInfo != null) {
                tvGender.setText(gender);
                nickName = replyInfo.getNickname();
                levelName = "LV" + replyInfo.getLevel();
                headPath = replyInfo.getHeadphoto();
                userId = replyInfo.getUserid();
            }
            // With neither object present, these views receive null values.
            mImageLoader.displayImage(headPath, ivHead);
            tvNickname.setText(nickName);
            tvLevel.setText(levelName);
            tvArea.setText(area);

        }

    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            mActivity.onBackPressed();
        } else {
            super.onClick(v);
        }

    }

    @Override
    public void initLists(Bundle savedInstanceState) {
    }

    /**
     * Loads the page given by startPage; the same method serves the first load, refresh and
     * load-more.
     */
    @Override
    public void sendMessage(Bundle savedInstanceState) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userid", userId);
        params.addQueryStringParameter("startpage", String.valueOf(startPage));
        params.addQueryStringParameter("pagecount", "15");

        HttpUtil.getMyTopicList(params, new JsonCallBack() {

            @Override
            public void onSuccess(boolean isSuccess, String msg,
                                  JSONObject resultObject) {

                // Stops the list's header and footer animations first, whatever the outcome.
                onStopLoad();

                if (isSuccess) {
                    try {
                        loadMyTopicList(resultObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Rolls back the load-more increment so the failed page is requested
                        // again; page 1 stays at 1.
                        if (startPage > 1) startPage--;
                    }
                } else {
                    if (startPage > 1) startPage--;
                    showToast(msg);
                }
            }
        });
    }

    private void loadMyTopicList(JSONObject resultObject) throws Exception {

        // getInt throws when totalcount is missing; the caller catches the exception.
        int totalCount = resultObject.getInt("totalcount");

        // The count label is filled and shown only for a positive total; for example, 7 gives "7"
        // followed by the topic suffix. A zero total leaves the label as it was.
        if (totalCount > 0) {
            tvTopicCount.setText(String.valueOf(totalCount) + "篇帖子");
            tvTopicCount.setVisibility(View.VISIBLE);
        }

        Gson gson = new Gson();

        JSONArray array = resultObject.getJSONArray("topiclist");

        List<TopicListInfo> listInfos = new ArrayList<TopicListInfo>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);

            TopicListInfo topicListInfo = gson.fromJson(obj.toString(),
                    TopicListInfo.class);

            Type lt = new TypeToken<List<ImageInfo>>() {
            }.getType();

            // Each topic's images field is parsed separately into ImageInfo objects; a missing
            // field fails the whole page.
            List<ImageInfo> infos = gson.fromJson(obj.getString("images"), lt);

            topicListInfo.setImageInfos(infos);

            listInfos.add(topicListInfo);
        }

        if (contentAdapter == null) {
            contentAdapter = new CommContentAdapter(mActivity,
                    listInfos, true);

            lvTopic.setAdapter(contentAdapter);
        } else {
            // Page 1 replaces the items and later pages append them.
            if (startPage == 1) {
                contentAdapter.refreshList(listInfos);
            } else {
                contentAdapter.addAll(listInfos);
            }
        }

        // A later page that returned nothing still shows the see-more text, because only an empty
        // list changes the footer.
        if (contentAdapter.getCount() <= 0) {

            // own profile gets a prompt to post, others get a placeholder
            if (TextUtils.equals(BaseApplication.getInstance().getUserId_2(),
                    userId)) {
                lvTopic.setFooterText("您还没创建帖子,赶紧去创建吧");
            } else {
                lvTopic.setFooterText("该用户很懒,什么也没有（╯︿╰） ");
            }

        } else {
            lvTopic.setFooterText("查看更多");
        }

    }

    @Override
    public void onRefresh() {
        // A refresh restarts at page 1, so the reply replaces the list.
        startPage = 1;
        sendMessage(null);

    }

    @Override
    public void onLoadMore() {
        // The page number goes up before the request and is rolled back if the request fails or
        // its page cannot be parsed, so the next load-more asks for that page again.
        startPage++;
        sendMessage(null);
    }

    private void onStopLoad() {
        // Also sets the refresh-time label to its just-now text.
        lvTopic.stopRefresh();
        lvTopic.stopLoadMore();
        lvTopic.setRefreshTime("刚刚");
    }

}
