/*
 * Shows a forum's topics in a pull-to-refresh list, with an optional strip of circle tags above
 * it. onCreate reads the mode key, forumId, circleId and title from the arguments. initViews then
 * builds either the tag header (key 1) or a visible action bar (key 2), and wires up the refresh
 * layout. sendMessage asks for suggested topics when forumId is set and for one page of topics
 * when circleId is set. Both results go into loadTopicViewData, which shares startPage with the
 * refresh listener to decide whether to replace or append. The suggested-topics result also fills
 * the tag strip through loadMycircleData.
 */
package com.selnotec.activity.fragment.bbs;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.adapter.CommContentAdapter;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.custom.MyListView;
import com.selnotec.bean.CircleListInfo;
import com.selnotec.bean.ImageInfo;
import com.selnotec.bean.TopicListInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.tag.FlowTagLayout;
import com.selnotec.tag.OnTagClickListener;
import com.ydh6.sports.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleListFragment extends ActionBarFragment {
    /**
     * startPage is the 1-based page sent as startpage; the refresh and failure handlers move it,
     * and loadTopicViewData reads it to choose between replacing and appending. key picks the
     * layout mode.
     */
    private int startPage=1,key;
    private GridAdapter gridAdapter;
    private String forumId,circleId,title;
    private FlowTagLayout flow_tag;
    private MyListView lvArticles;
    private CommContentAdapter contentAdapter;
    private ScrollView scrollView;
    private TextView tvEmpty;
    private SwipyRefreshLayout refresh_layout;
    @Override
    public int getContentViewLayoutID() {
        return R.layout.frag_circle_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle=getArguments();
        // Bundle.getInt gives 0 when the key is absent, so in that case neither the tag header nor
        // the action bar branch in initViews runs.
        key=bundle.getInt("com.qianseit.westore.EXTRA_KEYWORDS");
        forumId=bundle.getString("forumId");
        circleId=bundle.getString("circleId");
        title=bundle.getString("com.qianseit.westore.EXTRA_TITLE");
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        lvArticles=(MyListView) findViewById(R.id.listview);
        scrollView=(ScrollView) findViewById(R.id.scrollView);
        tvEmpty=(TextView) findViewById(R.id.tv_empty);
        refresh_layout=(SwipyRefreshLayout) findViewById(R.id.refresh_layout);
        // The tag strip is added as a list header here, before loadTopicViewData later sets the
        // adapter on lvArticles.
        if (key==1) {
            View flowTagView = mInflater.inflate(R.layout.item_flow_tag, null);
            flow_tag = (FlowTagLayout) flowTagView.findViewById(R.id.flow_tag);
            lvArticles.addHeaderView(flowTagView);

            // The tag adapter starts empty and is filled only by loadMycircleData, once suggested
            // topics arrive.
            gridAdapter = new GridAdapter(mActivity, new ArrayList<>());
            flow_tag.setTagCheckedMode(0);
            flow_tag.setAdapter(gridAdapter);
            gridAdapter.notifyDataSetChanged();
            flow_tag.setOnTagClickListener(new OnTagClickListener() {
                @Override
                public void onItemClick(FlowTagLayout parent, View view, int position) {
                    CircleListInfo info = gridAdapter.getItem(position);
                    // The trailing entry that loadMycircleData appends is recognised by its title
                    // and opens fragment 292 with the forum id. Every other tag opens fragment 374
                    // in key 2 mode for that circle, so the next screen shows the action bar and
                    // loads by circleId.
                    if ("更多圈子".equals(info.getTitle())) {
                        startActivity(AgentActivity.intentForFragment(mActivity, 292)
                                .putExtra("com.qianseit.westore.EXTRA_VALUE", info.getForumId()));
                    } else {
                        startActivity(AgentActivity.intentForFragment(mActivity, 374)
                                .putExtra("circleId",info.getId())
                                .putExtra("com.qianseit.westore.EXTRA_KEYWORDS",2)
                                .putExtra("com.qianseit.westore.EXTRA_TITLE",info.getTitle()));
                    }
                }
            });
        }else if(key==2){
            findViewById(R.id.common_actionbar).setVisibility(View.VISIBLE);
            this.initActionBarForLeft(Run.decoderToUTF_8(title));
        }
        // Refresh wiring runs for every key, including modes with neither header nor action bar.
        initRefreshView();
    }
    private void initRefreshView(){
        refresh_layout.setColorSchemeResources(R.color.action_bar_color);
        refresh_layout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // TOP resets to page 1, so loadTopicViewData replaces the list. BOTTOM advances
                // one page and appends. A failed topic-list request rolls startPage back.
                if (direction== SwipyRefreshLayoutDirection.TOP){
                    startPage=1;
                    sendMessage(null);
                }else if (direction==SwipyRefreshLayoutDirection.BOTTOM){
                    // Example: from page 2, a bottom pull requests page 3; if that request fails,
                    // startPage drops back to 2.
                    startPage+=1;
                    sendMessage(null);
                }
            }
        });
    }

    @Override
    public void sendMessage(Bundle savedData) {
        // This request returns both topicList and myCircleList. The topics go through the same
        // path as the paged list, and they always replace it, since this request has no page.
        if (forumId!=null) {
            RequestParams params=new RequestParams();
            params.addQueryStringParameter("forumId",forumId);
            HttpUtil.getSuggestedTopics(params, new JsonCallBack() {
                @Override
                public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                    if (isSuccess) {
                        try {
                            startPage=1;
                            loadTopicViewData(resultObject);
                            // Both loaders share one try, so if topic parsing throws, the circle
                            // strip is not updated either.
                            loadMycircleData(resultObject);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else {
                        refresh_layout.setRefreshing(false);
                        showToast(msg);
                    }
                }
            });
        }
        // When forumId and circleId are both set, both requests go out in one call and each
        // callback writes to the same list independently.
        if (circleId!=null) {
            RequestParams params=new RequestParams();
            params.addQueryStringParameter("circleid",circleId);
            params.addQueryStringParameter("type","0");
            params.addQueryStringParameter("startpage",String.valueOf(startPage));
            // Each page asks for a fixed 15 topics.
            params.addQueryStringParameter("pagecount","15");
            HttpUtil.getTopicList(params, new JsonCallBack() {
                @Override
                public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                    if (isSuccess) {
                        try {
                            loadTopicViewData(resultObject);
                        }catch (Exception e){
                            e.printStackTrace();
                            // The rollback only happens above page 1, so startPage never falls
                            // below 1 after a failed first page.
                            if (startPage>1) {
                                startPage--;
                            }
                        }
                    }else {
                        if (startPage>1) {
                            startPage--;
                        }
                        refresh_layout.setRefreshing(false);
                        showToast(msg);
                    }
                }
            });
        }
    }

    /**
     * Converts myCircleList into CircleListInfo objects with Gson, or starts from an empty list
     * when the key is absent. It then appends the "更多圈子" entry, which carries forumId for the
     * click handler, so the strip always has at least one tag. refreshList replaces the adapter's
     * whole contents.
     */
    private void loadMycircleData(JSONObject resultObject)throws Exception{
        Gson gson=new Gson();
        List<CircleListInfo> list;
        JSONArray resultArray=resultObject.optJSONArray("myCircleList");
        if (resultArray!=null) {
            Type lt=new TypeToken<List<CircleListInfo>>(){}.getType();
            list=gson.fromJson(resultArray.toString(),lt);
        }else {
            list=new ArrayList<>();
        }
        list.add(list.size(),new CircleListInfo("更多圈子","更多圈子",forumId));
        gridAdapter.refreshList(list);
    }
    /**
     * Builds TopicListInfo objects from topicList; getJSONArray throws when the key is missing,
     * and the callers catch that. Each topic's images field is a JSON string, parsed separately
     * into a list of ImageInfo and attached to the topic.
     */
    private void loadTopicViewData(JSONObject resultObject)throws Exception{
        Gson gson=new Gson();
        List<TopicListInfo> listInfos;
        JSONArray array=resultObject.getJSONArray("topicList");
        listInfos=new ArrayList<>();
        for (int i=0;i<array.length();i++){
            JSONObject obj=array.getJSONObject(i);
            TopicListInfo topicListInfo=gson.fromJson(obj.toString(),TopicListInfo.class);
            Type lt=new TypeToken<List<ImageInfo>>(){}.getType();
            String images=obj.optString("images");
            // optString returns an empty string for a missing images field, so such topics keep
            // their image infos unset.
            if (!TextUtils.isEmpty(images)) {
                List<ImageInfo> infos=gson.fromJson(images,lt);
                topicListInfo.setImageInfos(infos);
            }
            listInfos.add(topicListInfo);
        }
        // The first successful response creates the adapter whatever startPage is. Later responses
        // on page 1 replace the contents and scroll the outer ScrollView back to the top; on later
        // pages they append.
        if (contentAdapter==null){
            contentAdapter=new CommContentAdapter(mActivity,listInfos);
            lvArticles.setAdapter(contentAdapter);
        }else{
            if (startPage==1) {
                contentAdapter.refreshList(listInfos);
                scrollView.scrollTo(0, 0);
            }else {
                contentAdapter.addAll(listInfos);
            }
        }
        // The empty view follows the adapter's total count, so an empty later page leaves the
        // earlier items showing.
        if (contentAdapter.getCount()==0){
            tvEmpty.setVisibility(View.VISIBLE);
        }else {
            tvEmpty.setVisibility(View.GONE);
        }
        // The spinner is stopped here when parsing succeeds. An exception leaves it
        // showing.
        refresh_layout.setRefreshing(false);
    }

    /**
     * Renders each CircleListInfo as a tag from item_grid_sort, showing its title after
     * Run.decoderToUTF_8; ViewHolder.get finds tv_name inside the reused view.
     */
    private class GridAdapter extends BaseListAdapter<CircleListInfo>{
        public GridAdapter(Context context, List<CircleListInfo> list) {
            super(context, list);
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            if (convertView==null){
                convertView=mInflater.inflate(R.layout.item_grid_sort,null);
            }
            CircleListInfo info=getItem(position);
            TextView tvName=(TextView) ViewHolder.get(convertView,R.id.tv_name);
            tvName.setText(Run.decoderToUTF_8(info.getTitle()));
            return convertView;
        }
    }
}
