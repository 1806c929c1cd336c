/*
 * Shows a full-screen popup with a cancel button and four share targets, and hands the chosen
 * content to ShareSDK. A tap on a target calls sendShareMsg with a platform code, but only if a
 * ShareListener has been set. sendShareMsg reads the title, text, link and image from the
 * listener, builds that platform's ShareParams, starts the share and closes the popup. Without a
 * listener the targets do nothing and the popup stays open, so setShareListener should be called
 * before popup() shows it.
 */
package com.selnotec.activity.custom;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.selnotec.listener.ShareListener;
import com.ydh6.sports.R;

import java.io.File;

/**
 * 分享到QQ,微信的popWindow
 * 
 * 
 */
public class ContentShare {

	/**
	 * Platform codes passed to sendShareMsg; only the switch there reads them.
	 */
	public static final int SHARE_TO_WECHAT = 0x123;

	public static final int SHARE_TO_WECHAT_CIRCLE = 0x124;

	public static final int SHARE_TO_QQ = 0x125;
	
	public static final int SHARE_TO_QQZONE = 0x126;

	private Activity activity;

	private PopupWindow share;

	private View parent;

	private TextView cancel;

	private ImageView shareToFriends, shareToWechat, shareToQQ, shareToQQzone;

	private ShareListener sListener;

	public ContentShare(Activity activity, View parent) {
		this.parent = parent;
		this.activity = activity;
		init();
	}

	private void init() {
		View view = View.inflate(activity, R.layout.popupwindow_card_share, null);
		// MATCH_PARENT on both axes makes the popup cover the whole window, and setFocusable(true)
		// lets it take input focus.
		share = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		cancel = (TextView) view.findViewById(R.id.tv_popup_card_share_cancel);
		shareToFriends = (ImageView) view.findViewById(R.id.iv_share_friends);
		shareToWechat = (ImageView) view.findViewById(R.id.iv_share_wechat);
		shareToQQ = (ImageView) view.findViewById(R.id.iv_share_qq);
		shareToQQzone = (ImageView) view.findViewById(R.id.iv_share_qqzone);
		share.setFocusable(true);
		addListener();

	}

	private void addListener() {
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (share.isShowing()) {
					share.dismiss();
				}
			}
		});
		// The friends icon maps to the WeChat Moments code, not to SHARE_TO_WECHAT.
		shareToFriends.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sListener != null) {
					sendShareMsg(SHARE_TO_WECHAT_CIRCLE);
				}
			}
		});
		shareToQQ.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sListener != null) {
					sendShareMsg(SHARE_TO_QQ);
				}
			}
		});
		shareToWechat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sListener != null) {
					sendShareMsg(SHARE_TO_WECHAT);
				}
			}
		});
		
		shareToQQzone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sListener != null) {
					sendShareMsg(SHARE_TO_QQZONE);
				}
			}
		});
	}

	private void sendShareMsg(int method) {
		Platform platform;
		String shareImageUrl = sListener.getShareImageUrl();
		String shareImageFile = sListener.getShareImageFile();
		String shareText = sListener.getShareText();
		String shareTitle = sListener.getShareTitle();
		File file = null;
		// A File is built only for a non-empty path; when the listener returns null or empty, file
		// stays null and no local image is used.
		if (!TextUtils.isEmpty(shareImageFile)) {
			file = new File(sListener.getShareImageFile());
		}
		String shareUrl = sListener.getShareUrl();
		switch (method) {
		case SHARE_TO_WECHAT:
			platform = ShareSDK.getPlatform(activity,Wechat.NAME);
			 Wechat.ShareParams params = new Wechat.ShareParams();
			 // The local image path is attached whenever a file exists. The share type prefers a
			 // link, then the file, then text; for example, no link plus a file gives SHARE_IMAGE.
			 if(file != null){
				 params.setImagePath(file.getAbsolutePath());
			 }
			 if(!TextUtils.isEmpty(shareUrl)){
				 params.setShareType(Platform.SHARE_WEBPAGE);
			 }
			 else if(file != null){
				 params.setShareType(Platform.SHARE_IMAGE);
			 }
			 else{
				 params.setShareType(Platform.SHARE_TEXT);
			 }
			 params.setTitle(shareTitle);
			 params.setText(shareText);
			 params.setTitleUrl(shareUrl);//图片的详情链接
			 params.setImageUrl(shareImageUrl);//图片的链接
			 params.setUrl(shareUrl);
			 platform.share(params);
			 break;
		case SHARE_TO_WECHAT_CIRCLE:
			platform = ShareSDK.getPlatform(activity, WechatMoments.NAME);
			WechatMoments.ShareParams paramsWE = new WechatMoments.ShareParams();
			// With no link and no image file, the share is sent as plain text.
			if(!TextUtils.isEmpty(shareUrl)){
				// With a link, a non-null image URL is used as the picture in preference to the
				// local file.
				paramsWE.setShareType(Platform.SHARE_WEBPAGE);
				if(shareImageUrl != null){
					paramsWE.setImageUrl(shareImageUrl);
				}
				else if(file != null){
					paramsWE.setImagePath(file.getAbsolutePath());
				}
				paramsWE.setUrl(shareUrl);
			}
			else if(file != null){
				paramsWE.setImagePath(file.getAbsolutePath());
				paramsWE.setShareType(Platform.SHARE_IMAGE);
			}
			else{
				paramsWE.setShareType(Platform.SHARE_TEXT);
			}
			paramsWE.setTitle(shareTitle);
			paramsWE.setText(shareText);
			platform.share(paramsWE);
			break;
		case SHARE_TO_QQ:
			platform = ShareSDK.getPlatform(activity, QQ.NAME);
			// The QQ branch sends the title, the text and the link in three URL fields; no image
			// is attached here.
			QQ.ShareParams paramss = new QQ.ShareParams();
			paramss.setTitle(shareTitle);
			paramss.setText(shareText);
			paramss.setTitleUrl(shareUrl);//详情链接
			paramss.setSiteUrl(shareUrl);//详情地址
			paramss.setUrl(shareUrl);//详情链接
			platform.share(paramss);
			break;
		case SHARE_TO_QQZONE:
			platform = ShareSDK.getPlatform(activity, QZone.NAME);
		    QZone.ShareParams QZParams = new QZone.ShareParams();
		    // A non-empty image URL is used before the local file, and the site label is filled
		    // with the share text.
		    if(!TextUtils.isEmpty(shareImageUrl)){
		    	QZParams.setImageUrl(shareImageUrl);
		    }
		    else if(file != null){
		    	QZParams.setImagePath(file.getAbsolutePath());
		    }
		    QZParams.setTitle(shareTitle);
		    QZParams.setText(shareText);
		    QZParams.setTitleUrl(sListener.getShareUrl());
		    QZParams.setSite(shareText);
		    QZParams.setSiteUrl(sListener.getShareUrl());
		    platform.share(QZParams);
			break;
		}
		// Runs after every branch, so the popup closes as soon as the share has been started.
		share.dismiss();
	}

	public void popup() {
		// Anchored at the bottom of the window that parent belongs to, with no offset; parent must
		// already be attached to a window.
		share.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public void setShareListener(ShareListener listener) {
		this.sListener = listener;
	}

}
