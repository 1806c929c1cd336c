/*
 * Shows a paged list of reviews for the item passed in the intent, filtered by a radio group of
 * review types. The intent supplies the item, the starting filter and the source, which is 0 for
 * goods or 1 for events. initDatas selects the matching button, and checkCommentListener turns
 * every selection change into a reload from page 1. Each response either creates the adapter,
 * replaces its list for page 1, or appends for later pages. When a page fails, startPage is rolled
 * back so that loading more retries it.
 */
package com.selnotec.activity.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.adapter.CommentAdapter;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.custom.XListView;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.GoodsCommentInfo;
import com.selnotec.bean.GoodsDetailInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class AllCommentsFragment extends ActionBarFragment implements XListView.IXListViewListener{
    // 评论类型 0 全部 1 好评 2 中评 3差评 4带图
    private String commentType;
    /**
     * Content source sent with every request; it also picks the adapter's display mode.
     */
    private String typeSource;
    /**
     * 1-based page number of the latest request. It is reset to 1 on a filter change or refresh,
     * and incremented before a load more.
     */
    private int startPage = 1;
    /**
     * Must be present in the intent, because initCommentView and every request read it without a
     * null check.
     */
    private GoodsDetailInfo goodsInfo;
    private RadioGroup rgComment;
    private CommentAdapter adapter;
    private XListView lvComment;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.frag_all_comments;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initActionBarForLeft("全部评论");
        lvComment = (XListView) findViewById(R.id.lv_comment);
        rgComment = (RadioGroup) findViewById(R.id.rg_coment);
    }

    @Override
    public void initLists(Bundle savedInstanceState) {
        rgComment.setOnCheckedChangeListener(checkCommentListener);
    }

    @Override
    public void initDatas(Bundle savedInstanceState) {
        // Only paging at the bottom is offered; pull-to-refresh is switched off even though
        // onRefresh is implemented.
        lvComment.setPullRefreshEnable(false);
        lvComment.setPullLoadEnable(true);
        lvComment.setXListViewListener(this);

        // Extras are read only when an intent exists. A null or unknown commentType checks the all
        // button, but the field itself stays unchanged until the listener sets it.
        Intent intent = mActivity.getIntent();
        if (intent != null) {
            goodsInfo = (GoodsDetailInfo) intent.getSerializableExtra("goods");
            commentType = intent.getStringExtra("commentType");
            typeSource = intent.getStringExtra("typeSource");
        }

        //设置当前展示的评论类型
        if (TextUtils.equals("0", commentType)) {
            ((RadioButton) findViewById(R.id.rb_all)).setChecked(true);
        } else if (TextUtils.equals("1", commentType)) {
            ((RadioButton) findViewById(R.id.rb_good)).setChecked(true);
        } else if (TextUtils.equals("2", commentType)) {
            ((RadioButton) findViewById(R.id.rb_mediu)).setChecked(true);
        } else if (TextUtils.equals("3", commentType)) {
            ((RadioButton) findViewById(R.id.rb_bad)).setChecked(true);
        } else if (TextUtils.equals("4", commentType)) {
            ((RadioButton) findViewById(R.id.rb_image)).setChecked(true);
        } else {
            ((RadioButton) findViewById(R.id.rb_all)).setChecked(true);
        }
        // No request is made directly here. The first page loads when a setChecked above fires
        // checkCommentListener, which needs the listener attached and the selection to actually
        // change.
        initCommentView();
    }

    // 获取评论类型统计
    private void initCommentView() {
        
        RadioButton rb_all=(RadioButton)findViewById(R.id.rb_all);
        RadioButton rb_good=(RadioButton)findViewById(R.id.rb_good);
        RadioButton rb_mediu=(RadioButton)findViewById(R.id.rb_mediu);
        RadioButton rb_bad=(RadioButton)findViewById(R.id.rb_bad);
        RadioButton rb_image=(RadioButton)findViewById(R.id.rb_image);
        
        // Each label embeds a count from goodsInfo, with "0" passed to Run.isEmpty as the
        // fallback; the with-pictures count is always shown as 0.
        rb_all.setText(mActivity.getString(R.string.all_comments, Run.isEmpty(goodsInfo.getTotalreview(),"0")));
        rb_good.setText(mActivity.getString(R.string.positive_comment, Run.isEmpty(goodsInfo.getPositive(),"0")));
        rb_mediu.setText(mActivity.getString(R.string.normal_comment,Run.isEmpty( goodsInfo.getModerate(),"0")));
        rb_bad.setText(mActivity.getString(R.string.negative_comment, Run.isEmpty(goodsInfo.getNegative(),"0")));
        rb_image.setText(mActivity.getString(R.string.with_picture, "0"));
    }

    // 获取商品评论信息
    @SuppressWarnings("deprecation")
    private void doGetAllcomment() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("contentid", goodsInfo.getId());// 商品ID
        params.addQueryStringParameter("source", typeSource); // 内容来源 0 为商品,//1为赛事
        params.addQueryStringParameter("type", commentType);// 评论类型 0 全部 1 好评 2 中评//3差评
                                                                // 4带图
        params.addQueryStringParameter("startpage", String.valueOf(startPage));// 请求起始页序号
        // Page size is fixed at 15.
        params.addQueryStringParameter("pagecount", "15");
        HttpUtil.getReviewList(params, new JsonCallBack() {

            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                // Both loading indicators stop on every response, whether it succeeded or not.
                onStopLoad();
                if (isSuccess) {
                    try {
                        paserCommentDatas(resultObject);
                    } catch (Exception e) {
                        // A parse failure rolls the page back like a server failure: if page 3
                        // fails, startPage returns to 2, so the next load more asks for 3 again.
                        // Page 1 is never lowered.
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
            }

        });
    }

    /**
     * Parses the reviewlist array with Gson; any exception propagates to the caller, which rolls
     * back the page.
     */
    private void paserCommentDatas(JSONObject resultObject) throws Exception {
        Gson gson = new Gson();
        Type ltReply = new TypeToken<List<GoodsCommentInfo>>() {
        }.getType();
        List<GoodsCommentInfo> replyInfos = gson.fromJson(resultObject.getString("reviewlist"), ltReply);

        // The first successful response creates the adapter, choosing goods or fight mode from
        // typeSource and using this page's list directly.
        if (adapter == null) {
            if (TextUtils.equals(typeSource, "0")) {
                adapter = new CommentAdapter(mContext, replyInfos, "goods");
            } else if (TextUtils.equals(typeSource, "1")) {
                adapter = new CommentAdapter(mContext, replyInfos, "fight");
            }
            lvComment.setAdapter(adapter);
        } else {
            // Page 1 means a new filter or a refresh, so the list is replaced; later pages are
            // appended.
            if (startPage == 1) {
                adapter.refreshList(replyInfos);
            } else {
                adapter.addAll(replyInfos);
            }
        }

    }

    /**
     * Every selection change shows the progress dialog, sets the server type code for that button,
     * restarts at page 1 and requests. The mapping is 0 all, 1 good, 2 medium, 3 bad, 4 with
     * pictures.
     */
    private RadioGroup.OnCheckedChangeListener checkCommentListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
            case R.id.rb_all:
                ProgressDialog.openDialog(mActivity);
                commentType = "0";
                startPage = 1;
                doGetAllcomment();
                break;
            case R.id.rb_good:
                ProgressDialog.openDialog(mActivity);
                commentType = "1";
                startPage = 1;
                doGetAllcomment();
                break;
            case R.id.rb_mediu:
                ProgressDialog.openDialog(mActivity);
                commentType = "2";
                startPage = 1;
                doGetAllcomment();
                break;
            case R.id.rb_bad:
                ProgressDialog.openDialog(mActivity);
                commentType = "3";
                startPage = 1;
                doGetAllcomment();
                break;
            case R.id.rb_image:
                ProgressDialog.openDialog(mActivity);
                commentType = "4";
                startPage = 1;
                doGetAllcomment();
                break;
            default:
                break;
            }
        }
    };
    
    @Override
    public void onRefresh() {
        startPage = 1;
        doGetAllcomment();
    }
    @Override
    public void onLoadMore() {
        // Incremented before the request; the callback undoes this if the page fails.
        startPage++;
        doGetAllcomment();
    }
    
    /**
     * Resets both the header and footer indicators and sets the text shown as the last refresh
     * time.
     */
    private void onStopLoad(){
        lvComment.stopRefresh();
        lvComment.stopLoadMore();
        lvComment.setRefreshTime("刚刚");
    }
}
