// The multi-image-selector picker screen, written for this app (the library's own screen cannot
// be used): it must extend com.selnotec.activity.base.BaseFragment because AgentActivity hosts it
// as one, so it lives in src/main/java. It lists the images the device holds (MediaStore).
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotec.activity.base.BaseFragment;
import com.ydh6.sports.R;

import java.util.ArrayList;

/**
 * Image picker. "select_count_mode" 0 picks one image and returns at once; otherwise up to
 * EXTRA_VALUE images (default 9) are checked and "完成" returns them. The chosen paths go back in
 * "select_result" with RESULT_OK.
 */
public class MultiImageFragment extends BaseFragment {

	/**
	 * Message code that carries the loaded image list to ui.
	 */
	private static final int LOADED = 1;

	/**
	 * Every image path on the device, newest first; replaced as a whole when loading finishes.
	 */
	private final ArrayList<String> images = new ArrayList<String>();
	/**
	 * Chosen paths in tap order; this is the list returned to the caller.
	 */
	private final ArrayList<String> selected = new ArrayList<String>();
	private boolean single;
	private int maxCount;
	private GridView gridView;
	private TextView btnDone;
	private ImageAdapter adapter;

	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_multi_image;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		Intent intent = mActivity.getIntent();
		// Without the extra the picker allows several images; only 0 means single mode.
		single = intent.getIntExtra("select_count_mode", 1) == 0;
		maxCount = intent.getIntExtra("com.qianseit.westore.EXTRA_VALUE", 9);
		gridView = (GridView) findViewById(R.id.gv_multi_image);
		btnDone = (TextView) findViewById(R.id.btn_multi_image_done, true);
		// Single mode returns on the first tap, so there is nothing to confirm.
		btnDone.setVisibility(single ? View.GONE : View.VISIBLE);
		adapter = new ImageAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = images.get(position);
				if (single) {
					selected.add(path);
					finishWithResult();
				} else if (selected.remove(path)) {
					adapter.notifyDataSetChanged();
				} else if (selected.size() < maxCount) {
					selected.add(path);
					adapter.notifyDataSetChanged();
				} else {
					showToast("最多选择" + maxCount + "张图片");
				}
			}
		});
	}

	@Override
	public void sendMessage(Bundle savedInstanceState) {
		// The MediaStore query runs off the main thread. The list goes back through call with
		// LOADED, and ui applies it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<String> found = new ArrayList<String>();
				// Reads only the DATA column, a file path, sorted by DATE_ADDED with the newest
				// first.
				Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media.DATA }, null, null,
						MediaStore.Images.Media.DATE_ADDED + " DESC");
				// A null cursor still sends an empty list, so the grid simply stays empty.
				if (cursor != null) {
					while (cursor.moveToNext()) {
						found.add(cursor.getString(0));
					}
					cursor.close();
				}
				Message msg = new Message();
				msg.obj = found;
				call(LOADED, msg);
			}
		}).start();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void ui(int what, Message msg) {
		if (what == LOADED) {
			// Clearing first makes a repeated load replace the list rather than append to it;
			// choices already made are kept.
			images.clear();
			images.addAll((ArrayList<String>) msg.obj);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnDone) {
			finishWithResult();
		} else {
			// Other clicks keep the base fragment's handling.
			super.onClick(v);
		}
	}

	private void finishWithResult() {
		// The result is the selected list in tap order; in single mode it holds only the tapped
		// path.
		mActivity.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", selected));
		mActivity.finish();
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so the image and checkbox are set again for every position below.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_multi_image, parent, false);
			}
			String path = images.get(position);
			mImageLoader.displayImage("file://" + path, (ImageView) convertView.findViewById(R.id.iv_multi_image));
			CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_multi_image);
			check.setVisibility(single ? View.GONE : View.VISIBLE);
			check.setChecked(selected.contains(path));
			return convertView;
		}
	}
}
