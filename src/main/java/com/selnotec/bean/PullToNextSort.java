/*
 * One page of the category screen's right side in the pull-to-next pager, showing the
 * sub-categories of one top-level category in a grid. onBindView first sets the pager's prompt
 * texts. It then either shows the empty hint, whose tap asks the listener to reload this
 * category's id, or fills the grid and opens the product list for the tapped item. The id and list
 * are fixed for the page's lifetime. The listener must be set before the hint is tapped, or the
 * tap does nothing.
 */
package com.selnotec.bean;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.mingle.pulltonextlayout.PullToNextView;
import com.mingle.pulltonextlayout.model.PullToNextModel;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.Run;
import com.ydh6.sports.R;

import java.util.List;

/**
 * 分类页右侧的一页：一个一级分类下的子分类。点子分类进入该分类的商品列表（281，EXTRA_DATA=子分类id）；
 * 没有子分类时点提示请求重新加载
 */
public class PullToNextSort extends PullToNextModel {

	public interface OnRefreshListener {
		void onRefresh(String id);
	}

	/**
	 * Id of the top-level category, handed back to the refresh listener when the empty hint is
	 * tapped.
	 */
	private final String id;
	/**
	 * Sub-categories shown in the grid. Null and an empty list are both treated as no data.
	 */
	private final List<SortItemInfo> itemInfos;
	private OnRefreshListener onRefreshListener;

	public PullToNextSort(String id, List<SortItemInfo> itemInfos) {
		this.id = id;
		this.itemInfos = itemInfos;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.item_sort_right_view;
	}

	@Override
	public void onBindView(int position, View convertView, PullToNextView view) {
		// The prompts are set on every bind, so each page the pager shows uses the same wording
		// for pulling to the previous or next category and for refreshing at the first one.
		view.getPromptEntity().setPullDownToPreviousPtn("下拉查看上一个分类");
		view.getPromptEntity().setReleaseToPreviousPtn("松开查看上一个分类");
		view.getPromptEntity().setPullUpToNextPtn("上拉查看下一个分类");
		view.getPromptEntity().setReleaseToNextPtn("松开查看下一个分类");
		view.getPromptEntity().setTheFirstPtn("下拉刷新");
		view.getPromptEntity().setRefreshNewDatas("松开刷新");

		GridView gvSort = (GridView) findViewById(R.id.gv_sort);
		TextView tvEmpty = (TextView) findViewById(R.id.tv_empty);
		// Returning early skips the adapter and the item listener, so in this state only the hint
		// responds to taps.
		if (itemInfos == null || itemInfos.isEmpty()) {
			gvSort.setVisibility(View.GONE);
			tvEmpty.setVisibility(View.VISIBLE);
			tvEmpty.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onRefreshListener != null)
						onRefreshListener.onRefresh(id);
				}
			});
			return;
		}
		gvSort.setAdapter(new SortGridAdapter(itemInfos));
		gvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long itemId) {
				// The tapped position indexes itemInfos directly, which matches the grid because
				// the adapter wraps the same list. The sub-category id travels under the
				// EXTRA_DATA key.
				mContext.startActivity(AgentActivity.intentForFragment(mContext, 281)
						.putExtra("com.qianseit.westore.EXTRA_DATA", itemInfos.get(pos).getId()));
			}
		});
	}

	/**
	 * Grid adapter that inflates one name cell per sub-category, reusing the convert view when the
	 * grid passes one back.
	 */
	private class SortGridAdapter extends BaseListAdapter<SortItemInfo> {

		public SortGridAdapter(List<SortItemInfo> list) {
			super(PullToNextSort.this.mContext, list);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.item_grid_sort, null);
			TextView tvName = ViewHolder.get(convertView, R.id.tv_name);
			// Titles are passed through Run.decoderToUTF_8 before they are shown, rather than set
			// as stored.
			tvName.setText(Run.decoderToUTF_8(getList().get(position).getTitle()));
			return convertView;
		}
	}
}
