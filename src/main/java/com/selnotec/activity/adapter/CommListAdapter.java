/*
 * Shows a list of circles, each with a name, heat, intro text, image and one action control chosen
 * by the circle's status. A null status gives a join toggle; a non-null status gives a sign-in
 * button. Taps go to doJoinExit or doSignCircle, which send the request and then change the shared
 * CircleListInfo and the tapped view in place. The next bind then draws the row from the updated
 * fields. On join or leave the host activity's result is set with the updated circle.
 */
package com.selnotec.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.BaseActivity;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.CircleListInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import java.util.List;

import org.json.JSONObject;

public class CommListAdapter extends BaseListAdapter<CircleListInfo> {
	/**
	 * In HOME_CIRCLE_LIST mode a circle that is joined is removed from the list; ALL_CIRCLE_LIST
	 * keeps the row.
	 */
	private int type = HOME_CIRCLE_LIST;
	public static final int HOME_CIRCLE_LIST = 0;
	public static final int ALL_CIRCLE_LIST = 1;
	private BaseActivity mActivity;

	public CommListAdapter(BaseActivity context, List<CircleListInfo> list,
			int type) {
		super(context, list);
		this.type = type;
		mActivity = context;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_all_comm_content,
					null);
			setOnInViewClickListener(R.id.convertView, listener);
		}
		TextView tvCommName = ViewHolder.get(convertView,
				R.id.tv_all_comm_name);
		TextView tvheart = ViewHolder
				.get(convertView, R.id.tv_all_comm_therm);

		TextView tvContent = ViewHolder.get(convertView,
				R.id.tv_all_comm_introduction);

		ImageView ivComm = ViewHolder.get(convertView, R.id.iv_all_comm);

		CircleListInfo info = getList().get(position);
		// A null status marks a circle the user has not joined, which shows the join icon chosen
		// by isjoin. Otherwise the sign-in area shows, where status "0" means not yet signed in
		// today.
		if (info.getStatus() == null) {
			ImageView ivJoin = ViewHolder.get(convertView,
					R.id.iv_all_comm_join);
			if (TextUtils.equals(info.getIsjoin(), "0")) {
				ivJoin.setImageResource(R.drawable.icon_attention_false);
			} else {
				ivJoin.setImageResource(R.drawable.icon_attention_true);
			}
			ViewHolder.get(convertView, R.id.ll_sign).setVisibility(View.GONE);
			// The click target is registered on every bind because which child is clickable
			// depends on the row's current status.
			setOnInViewClickListener(R.id.iv_all_comm_join, listener);
		} else {
			LinearLayout llsign = ViewHolder.get(convertView, R.id.ll_sign);
			TextView tvSign = ViewHolder.get(convertView, R.id.tv_sign);

			ImageView ivSign = ViewHolder.get(convertView, R.id.iv_sign_view);

			if (TextUtils.equals(info.getStatus(), "0")) {
				tvSign.setText("签到");
				ivSign.setImageResource(R.drawable.iocn_sign);
			} else {
				tvSign.setText("已签到");
				ivSign.setImageResource(R.drawable.iocn_sign_yes);
			}

			llsign.setVisibility(View.VISIBLE);
			setOnInViewClickListener(R.id.ll_sign, listener);
		}

		tvCommName.setText(Run.decoderToUTF_8(info.getTitle()));

		// A heat text equal to "null℃" is shown as "0℃"; any other empty heat falls back to "0℃"
		// through Run.isEmpty.
		if(TextUtils.equals("null℃", Run.decoderToUTF_8(info.getHeat()))){
			tvheart.setText("0℃");
		}else{
			tvheart.setText(Run.isEmpty(Run.decoderToUTF_8(info.getHeat()), "0℃"));
		}
		tvContent.setText(Run.decoderToUTF_8(info.getContent()));

		mImageLoader.displayImage(info.getImagepath(), ivComm);
		return convertView;
	}

	private onInternalClickListener listener = new onInternalClickListener() {

		@Override
		public void OnClickListener(View parentV, View v, Integer position,
				Object values, boolean isLongClick) {
			// The handler branches on the id of the tapped child; a tap on the row itself does
			// nothing.
			CircleListInfo info = (CircleListInfo) values;
			if (v.getId() == R.id.iv_all_comm_join) {
				doJoinExit(info, position, (ImageView) v);
			} else if (v.getId() == R.id.ll_sign) {
				if (TextUtils.equals(info.getStatus(), "0")) {
					doSignCircle(info, v);
				} else {
					showToast("今日已签到", "明天再来签吧~");
				}
			} else if (v.getId() == R.id.convertView) {
			}
		}

	};

	// 弹出Toast信息
	private View toastView;

	private void showToast(String title, String content) {
		Toast toast = new Toast(mActivity);
		if (toastView == null) {
			toastView = mInflater.inflate(R.layout.toast_sign_view, null);
		}

		TextView tvTitle = (TextView) toastView.findViewById(R.id.tv_title);
		TextView tvContent = (TextView) toastView.findViewById(R.id.tv_content);
		tvTitle.setText(title);
		tvContent.setText(content);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(toastView);
		toast.setDuration(3000);
		toast.show();

	}

	/**
	 * 签到
	 * 
	 * @param info
	 * @param view
	 */
	private void doSignCircle(final CircleListInfo info, final View view) {
		// view is the tapped sign-in layout, so findViewById finds its label and icon among its
		// children. Setting status to "1" makes a later tap show the already-signed toast without
		// a request.
		HttpUtil.signCircle(info.getId(), new JsonCallBack(mActivity) {

			@Override
			public void onSuccess(boolean isSuccess, String msg,
					JSONObject resultObject) {
				try {
					if (isSuccess) {
						TextView textView = (TextView) view
								.findViewById(R.id.tv_sign);
						ImageView ivSign = (ImageView) view
								.findViewById(R.id.iv_sign_view);
						ivSign.setImageResource(R.drawable.iocn_sign_yes);
						textView.setText("已签到");
						info.setStatus("1");

						showToast(msg, resultObject.optString("signday"));
					} else {
						ShowToast(msg);
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * 加入或者退出圈子
	 * 
	 * @param info
	 * @param position
	 * @param view
	 */
	private void doJoinExit(final CircleListInfo info, final int position,
			final ImageView view) {
		// The request type is "1" when the circle is not joined, so it is a join, and "0"
		// otherwise, so it is a leave.
		ProgressDialog.openDialog(mContext);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("circleid", info.getId());
		if (TextUtils.equals(info.getIsjoin(), "0")) {
			params.addQueryStringParameter("type", "1");
		} else {
			params.addQueryStringParameter("type", "0");
		}

		HttpUtil.joinCircle(params, new JsonCallBack(mActivity) {

			@Override
			public void onSuccess(boolean isSuccess, String msg,
					JSONObject resultObject) {

				if (isSuccess) {
					// isjoin still holds its value from before the request, so this picks the same
					// branch as the request type. Joining sets status "0", which switches the row
					// to sign-in mode on the next bind; leaving sets status to null to switch it
					// back. Joining sets RESULT_OK and leaving sets RESULT_CANCELED, and both
					// carry the updated circle.
					if (TextUtils.equals(info.getIsjoin(), "0")) {
						info.setIsjoin("1");
						info.setStatus("0");
						view.setImageResource(R.drawable.icon_attention_true);
						if (type == HOME_CIRCLE_LIST) {
							remove(position);
						}
						Intent intent = new Intent();
						intent.putExtra("com.qianseit.westore.EXTRA_DATA", info);
						mActivity.setResult(Activity.RESULT_OK, intent);
					} else {

						info.setIsjoin("0");
						info.setStatus(null);
						view.setImageResource(R.drawable.icon_attention_false);
						Intent intent = new Intent();
						intent.putExtra("com.qianseit.westore.EXTRA_DATA", info);
						mActivity.setResult(Activity.RESULT_CANCELED, intent);
					}
				}

			}
		});
	}
}
