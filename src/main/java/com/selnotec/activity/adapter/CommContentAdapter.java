/*
 * Fills each row of a topic list with text fields, a badge, up to three square thumbnails and an
 * image-count label, using the row's TopicListInfo. A short tap opens the topic screen for a
 * result. A long tap on a topic owned by the current user vibrates and opens a list dialog. The
 * dialog's first entry calls doDelete, which asks the server to delete the topic and removes the
 * row from the adapter only when the server reports success.
 */
package com.selnotec.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.NormalListDialog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.BaseActivity;
import com.selnotec.activity.base.BaseApplication;
import com.selnotec.activity.base.Run;
import com.selnotec.bean.ImageInfo;
import com.selnotec.bean.TopicListInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.util.PixelUtil;
import com.ydh6.sports.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommContentAdapter extends BaseListAdapter<TopicListInfo> {
	/**
	 * Menu entries for the owner's long-press dialog; initDialog treats index 0 as delete and any
	 * other index as a plain dismiss.
	 */
	private ArrayList<DialogMenuItem> testItems = new ArrayList<>();
	private boolean isPersonalHome = false;

	/**
	 * This constructor builds a one-entry menu, so the dialog offers only the delete entry.
	 */
	public CommContentAdapter(Context context, List<TopicListInfo> list) {
		super(context, list);

		testItems.add(new DialogMenuItem("删除", 0));
	}

	/**
	 * This constructor adds a second menu entry at index 1, which initDialog answers by just
	 * closing the dialog.
	 */
	public CommContentAdapter(Context context, List<TopicListInfo> list,
			boolean isPersonalHome) {
		super(context, list);

		this.testItems.add(new DialogMenuItem("删除", 0));
		this.testItems.add(new DialogMenuItem("取消", 0));

		this.isPersonalHome = isPersonalHome;
	}

	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {
		// The listeners are attached only when a row view is first inflated, and recycled views
		// keep them; the listener casts values to TopicListInfo, so it must carry the row's item.
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.item_comm_spec_content, null);
			setOnInViewClickListener(R.id.convertView, listener);
			setOnLongInViewClickListener(R.id.convertView, listener);
		}
		TextView tvTitle = ViewHolder.get(convertView,
				R.id.tv_comm_spec_content_title);

		TextView tvContent = ViewHolder.get(convertView,
				R.id.tv_comm_spec_content_text);

		TextView tvAuthor = ViewHolder.get(convertView,
				R.id.tv_comm_spec_content_creater);

		TextView tvLocation = ViewHolder.get(convertView,
				R.id.tv_comm_spec_content_location);

		TextView tvTime = ViewHolder.get(convertView,
				R.id.tv_comm_spec_content_time);

		TextView tvCommentCount = ViewHolder.get(convertView,
				R.id.tv_comm_spec_content_commentcount);

		ImageView ivType = ViewHolder.get(convertView,
				R.id.iv_comm_spec_content_type);

		LinearLayout imageLayout = ViewHolder.get(convertView,
				R.id.ll_comm_spec_content_photo);

		TextView tvImageCount = ViewHolder.get(convertView,
				R.id.tv_comm_spec_content_imagecount);

		TopicListInfo info = getList().get(position);
		tvTitle.setText(Run.decoderToUTF_8(info.getTitle()));

		tvContent.setText(Run.decoderToUTF_8(info.getContent()));

		tvAuthor.setText(Run.decoderToUTF_8(info.getNickname()));

		tvLocation.setText(Run.decoderToUTF_8(info.getArea()));

		tvTime.setText(Run.decoderToUTF_8(info.getDatetime()));

		tvCommentCount.setText(info.getReplycount());
		// Hiding the badge first stops a recycled row from keeping an earlier badge; only the
		// first set flag is shown, checked in the order recommend, essence, top.
		ivType.setVisibility(View.GONE);
		if (TextUtils.equals(info.getIsrecommend(), "1")) {
			ivType.setVisibility(View.VISIBLE);
			ivType.setImageResource(R.drawable.suggest);
		} else if (TextUtils.equals(info.getIsessence(), "1")) {
			ivType.setVisibility(View.VISIBLE);
			ivType.setImageResource(R.drawable.essence);
		} else if (TextUtils.equals(info.getIstop(), "1")) {
			ivType.setVisibility(View.VISIBLE);
			ivType.setImageResource(R.drawable.top);
		}

		List<ImageInfo> imageInfos = info.getImageInfos();

		if (imageInfos == null || imageInfos.size() <= 0) {
			imageLayout.setVisibility(View.GONE);
			tvImageCount.setVisibility(View.GONE);
		} else {
			if (imageInfos != null) {
				// Each thumbnail is a square a third of the screen wide, less 20dp; on a
				// 1080px-wide screen where 20dp is 60px, that is 360 - 60 = 300px per side, plus a
				// 7dp left margin.
				int width = mScreenSize.x / 3 - PixelUtil.dp2px(20);
				imageLayout.setVisibility(View.VISIBLE);
				// A recycled row still holds the previous topic's thumbnails, so they are cleared
				// before new ones are added.
				imageLayout.removeAllViews();
				for (int i = 0; i < imageInfos.size(); i++) {
					ImageInfo imageInfo = imageInfos.get(i);
					ImageView iv = new ImageView(mContext);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
					params.leftMargin = PixelUtil.dp2px(7);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					iv.setLayoutParams(params);
					if (i == 0) {
						mImageLoader.displayImage(imageInfo.getImagepath(), iv);
						imageLayout.addView(iv);
					} else if (i == 1) {
						mImageLoader.displayImage(imageInfo.getImagepath(), iv);
						imageLayout.addView(iv);
					} else if (i == 2) {
						mImageLoader.displayImage(imageInfo.getImagepath(), iv);
						imageLayout.addView(iv);
					}

					// only the first three images are shown, the rest is summed up in a count
					if (i >= 3) {
						// The label shows getImgcount() rather than the list size and appears only
						// when a fourth image exists; with exactly three images the loop ends with
						// it hidden.
						tvImageCount.setVisibility(View.VISIBLE);
						tvImageCount.setText(mContext.getResources().getString(
								R.string.image_count, info.getImgcount()));
						break;
					} else {
						tvImageCount.setVisibility(View.GONE);
					}

				}
			} else {
				imageLayout.setVisibility(View.GONE);
				tvImageCount.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	private onInternalClickListener listener = new onInternalClickListener() {

		@Override
		public void OnClickListener(View parentV, View v, Integer position,
				Object values, boolean isLongClick) {
			// Long taps on topics whose userid differs from the current user's getUserId_2() are
			// ignored, so only owners get the delete dialog.
			if (isLongClick) {
				TopicListInfo info = (TopicListInfo) values;
				if (TextUtils.equals(info.getUserid(), BaseApplication
						.getInstance().getUserId_2())) {
					Run.vibrate(mContext, 50);
					initDialog(info.getId(), position);
				}
			} else {
				((BaseActivity) mContext)
						.startActivityForResult(
								AgentActivity
										.intentForFragment(mContext, 294)
										.putExtra("com.qianseit.westore.EXTRA_DATA",
												(TopicListInfo) values), 100);
			}
		}
	};

	/**
	 * topicId and pos are captured when the dialog opens, so the dialog deletes the row that was
	 * long-pressed at that moment.
	 */
	private void initDialog(final String topicId, final int pos) {
		final NormalListDialog dialog = new NormalListDialog(mContext,
				testItems);
		dialog.title("请选择").showAnim(new BounceTopEnter())
				.dismissAnim(new SlideBottomExit()).show();
		dialog.layoutAnimation(null);
		dialog.setOnOperItemClickL(new OnOperItemClickL() {
			@Override
			public void onOperItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Here position is the menu index, not the list row; the row index is pos.
				if (position == 0) {
					doDelete(topicId, pos);
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * The server message is toasted whatever the outcome, but the row is removed only when
	 * isSuccess is true.
	 */
	private void doDelete(String topicId, final int position) {
		HttpUtil.deleteTopic(topicId, new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg,
					JSONObject resultObject) {
				ShowToast(msg);
				if (isSuccess) {
					remove(position);
				}
			}
		});
	}

	private ImageLoadingListener loadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};
}
