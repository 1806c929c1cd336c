/*
 * Base fragment that fixes a setup order and a message loop. onCreateView inflates
 * getContentViewLayoutID() when it is non-zero. onViewCreated then calls initViews, initLists,
 * initDatas and sendMessage, in that order. Messages posted with call or callDelayed go through
 * mHandler and return as ui(what, msg) on the handler's thread. onAttach stores the application
 * context and the host as a BaseActivity, which the toast helpers use.
 */
package com.selnotec.activity.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @Description:抽象fragment
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	public Context mContext;
	public BaseActivity mActivity;
	public LayoutInflater mInflater;
	public ImageLoader mImageLoader;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
	 * every message it gets is passed to ui.
	 */
	public final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ui(msg.what, msg);
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mContext is assigned before the cast, so a host that is not a BaseActivity still sets
		// mContext, while mActivity keeps its previous value.
		try {
			mContext = BaseApplication.getInstance()
					.getApplicationContext();
			mActivity = (BaseActivity) activity;

		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageLoader = ImageLoader.getInstance();
	}

	public abstract int getContentViewLayoutID();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		// A layout ID of 0 falls back to Fragment's default, which creates no view; otherwise the
		// layout is inflated with no parent.
		return getContentViewLayoutID() != 0 ? inflater.inflate(
				getContentViewLayoutID(), null) : super.onCreateView(inflater,
				container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The view exists by now, so findViewById works in all four hooks, and sendMessage runs
		// last, after views and lists are set up.
		initViews(savedInstanceState);
		initLists(savedInstanceState);
		initDatas(savedInstanceState);
		sendMessage(savedInstanceState);
	}

	public void initViews(Bundle savedInstanceState) {
	}

	/**
	 * 初始化列表
	 * 
	 * @param savedInstanceState
	 */
	public void initLists(Bundle savedInstanceState) {
	}

	public void initDatas(Bundle savedInstanceState) {
	}

	public void sendMessage(Bundle savedInstanceState) {
	}

	@Override
	public void onClick(View v) {
	}

	public abstract void ui(int what, Message msg);

	/****************************************
	 * Toast
	 *****************************************/

	private Toast toast;

	public void showToast(final String text) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(mActivity, text, Toast.LENGTH_SHORT);
				} else {
					toast.setText(text);
				}
				toast.show();
			}
		});
	}

	public void showToast(final int resId) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(mActivity, resId, Toast.LENGTH_LONG);
				} else {
					toast.setText(resId);
				}
				toast.show();
			}
		});
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findViewById(int id) {
		// Returns null before the view is created or after it is destroyed; the cast is unchecked,
		// so a wrong T fails at the caller's assignment.
		return getView() != null ? (T) getView().findViewById(id) : null;
	}

	/**
	 * 查找控件
	 * 
	 * @param id
	 * @param isOnClick
	 *            是否绑定点击事件
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T findViewById(int id, boolean isOnClick) {
		View v = findViewById(id);
		if (v != null && isOnClick) {
			v.setOnClickListener(this);
		}
		return (T) v;
	}

	/**
	 * 获取实例化图片对象
	 * 
	 * @return
	 */
	public ImageLoader getImageloader() {
		return mImageLoader;
	}

	/**
	 * Returns false, meaning the key is not handled; subclasses override it to consume keys.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * 发送消息
	 * 
	 * @param what
	 */
	public final void call(int what) {
		call(what, new Message());
	}

	/**
	 * @param what
	 * @param mills
	 */
	public final void callDelayed(int what, long mills) {
		call(what, new Message(), mills);
	}

	public final void call(int what, Message msg) {
		call(what, msg, 0);
	}

	/**
	 * Every call variant ends here: what is set on the message and it is posted after the delay,
	 * with 0 meaning immediately. So call(5) arrives later as ui(5, msg) rather than running
	 * inline.
	 */
	public final void call(int what, Message msg, long mills) {
		msg.what = what;
		mHandler.sendMessageDelayed(msg, mills);
	}
}
