/*
 * Base for list adapters over a typed list: subclasses only implement bindView, and getView wraps
 * it to attach the per-child click and long-click listeners registered by view id. It also
 * supplies an inflater, the shared image loader, and the screen size to subclasses. Every mutator
 * replaces or edits the backing list and then notifies the attached view so it rebinds.
 */
package com.selnotec.activity.adapter.base;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnotec.activity.base.Run;
import com.ydh6.sports.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List adapter over a List<T>: subclasses bind a row in bindView. Rows are indexed modulo the list
 * size, because a looping banner reports a huge count and passes raw positions.
 * setOnInViewClickListener(viewId, l) wires clicks on a child view (R.id.convertView = the row
 * itself) for the row being bound, setOnLongInViewClickListener the same for long clicks; the
 * listener gets the row's item as values.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	/**
	 * parentV is the whole row, v the view tapped, position the wrapped index, and values the
	 * row's item at click time.
	 */
	public interface onInternalClickListener {
		void OnClickListener(View parentV, View v, Integer position, Object values, boolean isLongClick);
	}

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected ImageLoader mImageLoader;
	protected Point mScreenSize;
	private List<T> list;
	/**
	 * Keyed by view id, so registering a second listener for the same id replaces the first. These
	 * maps are applied on every bind, not once.
	 */
	private final Map<Integer, onInternalClickListener> canClickItem = new HashMap<Integer, onInternalClickListener>();
	private final Map<Integer, onInternalClickListener> canLongClickItem = new HashMap<Integer, onInternalClickListener>();

	public BaseListAdapter(Context context, List<T> list) {
		this.mContext = context;
		// A null list becomes an empty one, so getCount and the mutators never see null.
		this.list = list != null ? list : new ArrayList<T>();
		this.mInflater = LayoutInflater.from(context);
		this.mImageLoader = ImageLoader.getInstance();
		this.mScreenSize = Run.getScreenSize((android.view.WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE));
	}

	public abstract View bindView(int position, View convertView, ViewGroup parent);

	public List<T> getList() {
		return list;
	}

	public void refreshList(List<T> list) {
		// Keeps the given list itself, so later changes the caller makes to it show up after the
		// next notify.
		this.list = list != null ? list : new ArrayList<T>();
		notifyDataSetChanged();
	}

	public void addAll(List<T> more) {
		if (more != null) {
			list.addAll(more);
		}
		// Notifies even when more is null.
		notifyDataSetChanged();
	}

	public void add(T item) {
		list.add(item);
		notifyDataSetChanged();
	}

	public void remove(int position) {
		list.remove(position);
		notifyDataSetChanged();
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		// Position modulo size, e.g. size 3 and position 7 give item 1.
		return list.get(position % list.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The raw position is passed only when the list is empty; otherwise bindView always gets
		// an index inside the list.
		int pos = list.isEmpty() ? position : position % list.size();
		View view = bindView(pos, convertView, parent);
		for (Map.Entry<Integer, onInternalClickListener> e : canClickItem.entrySet()) {
			// The row id is changed only when a listener is registered for the row itself.
			if (e.getKey() == R.id.convertView) {
				// Listeners tell the row from its children by v.getId() == R.id.convertView.
				view.setId(R.id.convertView);
			}
			// R.id.convertView stands for the row itself; any other id is searched among the row's
			// children, and a row without that child is skipped.
			View target = e.getKey() == R.id.convertView ? view : view.findViewById(e.getKey());
			if (target != null) {
				wire(view, target, pos, e.getValue());
			}
		}
		for (Map.Entry<Integer, onInternalClickListener> e : canLongClickItem.entrySet()) {
			View target = e.getKey() == R.id.convertView ? view : view.findViewById(e.getKey());
			if (target != null) {
				wireLong(view, target, pos, e.getValue());
			}
		}
		return view;
	}

	private void wire(final View parentV, View target, final int position, final onInternalClickListener l) {
		target.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is read when clicked, not when bound, so it reflects the list as it is
				// at that moment.
				l.OnClickListener(parentV, v, position, list.get(position), false);
			}
		});
	}

	private void wireLong(final View parentV, View target, final int position, final onInternalClickListener l) {
		target.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				l.OnClickListener(parentV, v, position, list.get(position), true);
				// Returning true consumes the long click, so no ordinary click follows it.
				return true;
			}
		});
	}

	public void setOnInViewClickListener(Integer viewId, onInternalClickListener listener) {
		// Takes effect for rows bound after this call; rows already on screen keep their old
		// listeners until rebound.
		canClickItem.put(viewId, listener);
	}

	public void setOnLongInViewClickListener(Integer viewId, onInternalClickListener listener) {
		canLongClickItem.put(viewId, listener);
	}

	public String decoderToUTF_8(String s) {
		return Run.decoderToUTF_8(s);
	}

	public void ShowToast(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}
}
