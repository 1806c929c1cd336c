/*
 * Fills review rows with the nickname, text, time, avatar, a star rating and a spec line from each
 * GoodsCommentInfo. The type string passed at construction decides whether ratings are shown.
 */
package com.selnotec.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.Run;
import com.selnotec.bean.GoodsCommentInfo;
import com.selnotec.util.ImageLoadHelper;
import com.ydh6.sports.R;

import java.util.List;

public class CommentAdapter extends BaseListAdapter<GoodsCommentInfo> {
	/**
	 * Passing FIGHT_TYPE hides the rating bar; any other type string shows the parsed score.
	 */
	public static final String FIGHT_TYPE = "fight";
	public static final String GOODS_TYPE = "goods";
	private String type;

	public CommentAdapter(Context context, List<GoodsCommentInfo> list,String type) {
		super(context, list);
		this.type = type;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_fight_comm, null);
		}
		TextView tvNickname = ViewHolder.get(convertView,
				R.id.tv_fight_reply_user);

		TextView tvContent = ViewHolder.get(convertView,
				R.id.tv_fight_reply_content);

		TextView tvDateTime = ViewHolder.get(convertView,
				R.id.tv_fight_reply_time);
		
		TextView tvSpec = ViewHolder.get(convertView, R.id.tv_goods_spec);
		
		ImageView ivHead = ViewHolder
				.get(convertView, R.id.iv_fight_reply);

		
		RatingBar ratingBar = ViewHolder.get(convertView, R.id.rating_fight_reply);

		GoodsCommentInfo info = getList().get(position);
		tvNickname.setText(decoderToUTF_8(info.getNickname()));

		tvContent.setText(decoderToUTF_8(info.getContent()));

		tvDateTime.setText(decoderToUTF_8(info.getDatetime()));

		mImageLoader.displayImage(
				decoderToUTF_8(info.getHeadphoto()), ivHead,
				ImageLoadHelper.setOptions(2));
		// A score such as "4.5" gives 4.5 stars; a null or non-numeric score makes parseFloat
		// throw, and the row shows 0 stars.
		if (TextUtils.equals(type, FIGHT_TYPE)) {
			ratingBar.setVisibility(View.GONE);
		} else {
			try {
				ratingBar.setRating(Float.parseFloat(info.getScore()));	
			} catch (Exception e) {
				ratingBar.setRating(0);
			}
		}
		
		// Only one spec part is used: color if it is non-empty, otherwise model, each followed by
		// a space, so a color "Red" gives "Red ".
		String spec = "";
		if (!TextUtils.isEmpty(info.getColor())) {
			spec += decoderToUTF_8(info.getColor()) + " ";
		} else if (!TextUtils.isEmpty(info.getModel())) {
			spec += decoderToUTF_8(info.getModel()) + " ";
		} 
		
		
		// This relies on Run.isEmpty returning the given null when spec is empty, so a row with
		// neither color nor model hides the spec label.
		if (Run.isEmpty(spec, null)!=null) {
			tvSpec.setVisibility(View.VISIBLE);
			tvSpec.setText(spec);
		}else{
			tvSpec.setVisibility(View.GONE);
		}
		
		return convertView;
	}
}
