package com.selnotec.activity.fragment.bbs;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.adapter.ForumAdapter;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.custom.ActionBarView;
import com.selnotec.bean.Forum;
import com.selnotec.dragrecyclerview.helper.MyItemTouchCallback;
import com.selnotec.dragrecyclerview.helper.OnRecyclerItemClickListener;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.util.VibratorUtil;
import com.ydh6.sports.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel manager: "my" channels sit above a header row and the other channels below it, and rows
 * move across the header by tapping.
 */
public class AllForumFragment extends ActionBarFragment implements
		MyItemTouchCallback.OnDragListener {
	private RecyclerView myRecy;
	private ForumAdapter forumAdapter;
	private ItemTouchHelper itemTouchHelper;
	private ArrayList<Forum> myForumList;

	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_all_forum;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForBoth("频道管理", 0, "保存", new ActionBarView.onRightImageButtonClickListener() {
			
			@Override
			public void onClick() {
				// Only MY_FORUM rows before the FORUM_TITLE header are saved, in their shown
				// order, for example "12,5,9," with a trailing comma.
				List<Forum> results = forumAdapter.getResults();
				String ids = "";
				for (Forum forum : results) {
					if (forum.getForum_type()==Forum.MY_FORUM) {
						ids+=forum.getId()+",";
					}else if(forum.getForum_type()==Forum.FORUM_TITLE){
						break;
					}
				}
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("forumIds", ids);
				HttpUtil.followForum(params, new JsonCallBack() {
					@Override
					public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
						if (isSuccess) {
							showToast("保存成功");
						}
					}
				});
				
			}
		});
		myRecy = (RecyclerView) findViewById(R.id.my_recy);
		myForumList = (ArrayList<Forum>) getArguments().getSerializable("com.qianseit.westore.EXTRA_DATA");
	}

	@Override
	public void initDatas(Bundle savedInstanceState) {
		myRecy.setHasFixedSize(true);
		forumAdapter = new ForumAdapter();
		myRecy.setAdapter(forumAdapter);
		// FORUM_TITLE and FORUM_TITLE_MINE header rows span all 3 columns, while channel rows
		// take one column each.
		GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
		manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return (forumAdapter.getItemViewType(position) == Forum.FORUM_TITLE
						|| forumAdapter.getItemViewType(position) == Forum.FORUM_TITLE_MINE) ? 3
						: 1;
			}
		});
		myRecy.setLayoutManager(manager);

		itemTouchHelper = new ItemTouchHelper(new MyItemTouchCallback(
				forumAdapter).setOnDragListener(this));
		itemTouchHelper.attachToRecyclerView(myRecy);

		myRecy.addOnItemTouchListener(new OnRecyclerItemClickListener(myRecy) {
			@Override
			public void onItemClick(RecyclerView.ViewHolder vh) {
				if (vh instanceof ForumAdapter.ViewNameHolder) {
					ForumAdapter.ViewNameHolder viewNameHolder = (ForumAdapter.ViewNameHolder) vh;
					// Moves the tapped row to the index of the FORUM_TITLE header. ALL_FORUM rows
					// are in the list below the header, so taking one there sets MY_FORUM and
					// moves it up into "my" channels. Removing a row from above makes it
					// ALL_FORUM and moves it below.
					int position = vh.getAdapterPosition();
					int index = checkIndex();
					if (viewNameHolder.isMove) {//我的频道操作
						forumAdapter.getResults().get(position).setForum_type(Forum.ALL_FORUM);
						forumAdapter.onMove(position, index);
					}else{
						forumAdapter.getResults().get(position).setForum_type(Forum.MY_FORUM);
						forumAdapter.onMove(position, index);
					}
				}
			}

			@Override
			public void onLongClick(RecyclerView.ViewHolder vh) {
				// Only rows whose holder has isMove set can be dragged.
				if (vh instanceof ForumAdapter.ViewNameHolder) {
						ForumAdapter.ViewNameHolder viewNameHolder = (ForumAdapter.ViewNameHolder) vh;
						if (viewNameHolder.isMove) {
							itemTouchHelper.startDrag(vh);
							VibratorUtil.Vibrate(getActivity(), 70);
						}
				}
			}
		});
		
		doGetAllForum();
	}

	/**
	 * Returns the index of the FORUM_TITLE "all channels" header, or 0 if the list has none yet.
	 */
	private int checkIndex() {
		List<Forum> results = forumAdapter.getResults();
		for (int i = 0; i < results.size(); i++) {
			if (results.get(i).getForum_type()==Forum.FORUM_TITLE) {
				return i;
			}
		}
		return 0;
	}

	private void doGetAllForum() {
		HttpUtil.getAllCircle(new JsonCallBack() {

			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				if (isSuccess) {
					try {
						getAllForumList(resultObject);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showToast(msg);
				}

			}
		});
	}

	/**
	 * Builds the list as: a FORUM_TITLE_MINE header, the followed channels from the arguments, a
	 * FORUM_TITLE header, then every server forum not already followed, as ALL_FORUM.
	 */
	private void getAllForumList(JSONObject jsonObject) throws JSONException {
		JSONArray array = jsonObject.getJSONArray("forumlist");
		List<Forum> result = new ArrayList<>();
		List<Forum> noResult = new ArrayList<>();
		result.add(new Forum(Forum.FORUM_TITLE_MINE, null, "我的频道(长按拖动调整顺序)"));
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			String id = object.getString("id");
			String title = object.getString("title");
			if (!isFollow(id)) {
				noResult.add(new Forum(Forum.ALL_FORUM, id, title));
			}
		}
		// The followed channels come in the order passed in the arguments, not the server order.
		result.addAll(myForumList);
		result.add(new Forum(Forum.FORUM_TITLE, null, "全部频道(点击添加)"));
		result.addAll(noResult);
		forumAdapter.addAll(result);
	}

	/**
	 * Compares by id against the channels passed in, so one that is already followed is not listed
	 * twice.
	 */
	private boolean isFollow(String id) {
		for (Forum forum : myForumList) {
			if (TextUtils.equals(id, forum.getId())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onFinishDrag() {

	}
}
