/*
 * Shows members with avatar, nickname and signature, plus a follow toggle icon. Tapping the icon
 * sends the member id to HttpUtil.followMember. The status in the reply decides the icon: "0"
 * marks the member as unfollowed, anything else as followed. That state is kept in unfollowedIds,
 * so rows rebound after scrolling show the same icon.
 */
package com.selnotec.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.custom.CircleImageView;
import com.selnotec.bean.Member;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class PeopleFollowAdapter extends BaseListAdapter<Member> {
	/**
	 * Ids of members unfollowed through this adapter, keyed by id rather than position so the
	 * state holds across view recycling.
	 */
	private final Set<String> unfollowedIds = new HashSet<String>();
	public PeopleFollowAdapter(Context context, List<Member> list) { 
		super(context, list); 
	}

	@Override 
	public View bindView(int position, View convertView, ViewGroup parent) { 
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_people_follow, null);
		}
		final Member item = getItem(position);
		//头像
		CircleImageView iv_head = ViewHolder.get(convertView, R.id.iv_head);
		mImageLoader.displayImage(item.getHeadphoto(), iv_head);
		//用户名
		TextView tv_username = ViewHolder.get(convertView, R.id.tv_username);
		tv_username.setText(item.getNickname());
		//简介描述
		TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
		tv_content.setText(item.getSign());
		//是否关注
		final ImageView follow = ViewHolder.get(convertView, R.id.btn_follow);
		// Each row starts as followed, since this list shows followed members, unless unfollowed here.
		follow.setImageResource(unfollowedIds.contains(item.getId())
				? R.drawable.icon_attention_false : R.drawable.icon_attention_true);
		// A new listener is set on every bind, so the captured item and icon belong to the row
		// being shown.
		follow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userid = item.getId();
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("memberId",userid);
				HttpUtil.followMember(params,new JsonCallBack(){
					@Override
					public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
						if(isSuccess){
							// The icon and set change only on a successful response. The reply's
							// status, not the tap, picks the direction: status "0" adds the id and
							// shows icon_attention_false, any other value removes it and shows
							// icon_attention_true.
							if(TextUtils.equals(resultObject.optString("status"),"0")){
								unfollowedIds.add(item.getId());
								follow.setImageResource(R.drawable.icon_attention_false);
							}else{
								unfollowedIds.remove(item.getId());
								follow.setImageResource(R.drawable.icon_attention_true);
							}
						}
					}
				});
			}
		});
		return convertView;  
	}  
}
