/*
 * Builds a three-stage bottom-sheet menu for one topic: a main menu that offers share, report and,
 * optionally, delete, plus a share sheet and a report sheet. The main menu opens either sheet and
 * closes itself; a sheet's cancel button reopens the main menu. A share tap reads its content from
 * a ShareListener and hands it to ShareSDK for WeChat, WeChat Moments, QQ or QZone. Report and
 * delete send the topic id to the server through HttpUtil. The shared field method records which
 * button was tapped just before sendShareMsg or doReport reads it.
 */
package com.selnotec.activity.custom;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import com.flyco.animation.Attention.Swing;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.base.Run;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.listener.ShareListener;
import com.ydh6.sports.R;

import java.io.File;

import org.json.JSONObject;

/**
 * The instance is itself a PopupWindow, but the three sheets it shows are separate PopupWindow
 * fields, and dismissAll also dismisses the instance.
 */
public class ShareWindow extends PopupWindow {

	private TextView menu_cancel;
	private ImageView ivShare;
	private ImageView ivReport;
	private ImageView shareToWechatCircle;
	private ImageView shareToWechat;
	private ImageView shareToQQ;
	private ImageView shareToQQzone;
	private TextView share_cancel;
	/**
	 * Each of these three windows fills the screen (MATCH_PARENT in both directions) and is
	 * anchored at the bottom of parent.
	 */
	private PopupWindow menu;
	private PopupWindow share;
	private PopupWindow report;
	private TextView report_cancel;
	private Activity activity;
	private View parent;
	private TextView reportAdv;
	private TextView reportSex;
	private TextView reportDisturb;
	private TextView reportDilvulge;
	private TextView reportOther;
	private ImageView ivDeleteTopic;
	/**
	 * The same topic id feeds both the delete request and the report query string.
	 */
	private String topicId;
	
	private ShareListener sListener;
	private ReportListener rListener;
	
	/**
	 * These report codes go to the server as the "type" query parameter, so their numeric values
	 * are part of the request.
	 */
	public static final int 
	REPORT_TO_ADV=0,REPORT_TO_SEX=1,REPORT_TO_DISTURB=2,REPORT_TO_DILVULGE=3,REPORT_TO_OTHER=4;
	
	/**
	 * These share codes only select a branch in sendShareMsg and are never sent anywhere.
	 */
	public static final int 
	SHARE_TO_WECHAT = 291,SHARE_TO_WECHAT_CIRCLE = 292,SHARE_TO_QQ = 293,SHARE_TO_QQZONE = 294;
	
	/**
	 * Holds either a REPORT_TO_* or a SHARE_TO_* code, whichever was tapped last. Every click
	 * handler sets it before calling the method that reads it.
	 */
	private int method;
	private boolean isShowDeleteTopic;
	
	/**
	 * All three sheets are built here, but nothing appears until popup() is called.
	 */
	public ShareWindow(Activity activity, View view,String topicId,boolean isShowDeleteTopic) {
		this.activity = activity;
		this.parent = view;
		this.topicId = topicId;
		this.isShowDeleteTopic = isShowDeleteTopic;
		initWindow();
	}
	
	private void initWindow() {
		View menuView = View.inflate(activity, R.layout.popupwindow_card_menu,
				null);
		menu_cancel = (TextView) menuView
				.findViewById(R.id.tv_popup_card_menu_cancel);
		ivDeleteTopic = (ImageView) menuView.findViewById(R.id.iv_popup_card_delete);
		// When deletion is not allowed, the whole delete container is hidden, not just its icon.
		if(!isShowDeleteTopic)
			menuView.findViewById(R.id.delete_container).setVisibility(View.GONE);
		menu = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		menu.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#66000000")));
		View shareView = View.inflate(activity,
				R.layout.popupwindow_card_share, null);
		View reportView = View.inflate(activity, R.layout.popupwindow_card_report,
				null);
		share = new PopupWindow(shareView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		share.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#66000000")));
		report = new PopupWindow(reportView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		report.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#66000000")));
		// 分享的按钮
		ivShare = (ImageView) menuView
				.findViewById(R.id.iv_popup_card_menu_share);
		// 举报的按钮
		ivReport = (ImageView) menuView
				.findViewById(R.id.iv_popup_card_menu_report);

		share_cancel = (TextView) shareView
				.findViewById(R.id.tv_popup_card_share_cancel);
		report_cancel = (TextView) reportView
				.findViewById(R.id.tv_popup_card_report_cancel);

		// 分享的按钮
		// 微信朋友圈的按钮
		shareToWechatCircle = (ImageView) shareView
				.findViewById(R.id.iv_share_friends);
		// 微信发送给好友的按钮
		shareToWechat = (ImageView) shareView.findViewById(R.id.iv_share_wechat);
		// qq的按钮
		shareToQQ = (ImageView) shareView.findViewById(R.id.iv_share_qq);
		// qq空间的按钮
		shareToQQzone = (ImageView) shareView.findViewById(R.id.iv_share_qqzone);
		// 初始化举报的按钮
		// 做广告的按钮
		reportAdv = (TextView) reportView
				.findViewById(R.id.tv_popup_card_report_ad);
		// 涉黄的按钮
		reportSex = (TextView) reportView
				.findViewById(R.id.tv_popup_card_report_sex);
		// 骚扰的按钮
		reportDisturb = (TextView) reportView
				.findViewById(R.id.tv_popup_card_report_disturb);
		// 泄露的按钮
		reportDilvulge = (TextView) reportView
				.findViewById(R.id.tv_popup_card_report_divulge);
		// 其他的
		reportOther = (TextView) reportView
				.findViewById(R.id.tv_popup_card_report_other);

		// All three sheets take focus, but only the main menu is also set to accept outside
		// touches.
		menu.setFocusable(true);
		share.setFocusable(true);
		report.setFocusable(true);
		menu.setOutsideTouchable(true);
		// Listeners are attached last because every handler refers to views and windows found
		// above.
		addListener();
	}

	private void addListener() {
		//删除动态的点击事件
		ivDeleteTopic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initDeleteTopicDialog();
			}
		});
		// 三点的menu窗口的取消按钮的点击事件
		menu_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (menu.isShowing()) {
					menu.dismiss();
				}
			}
		});
		// menu里面分享的按钮点击事件,显示分享的popupwindow
		ivShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu closes before the share sheet opens, so only one sheet is visible at a
				// time.
				menu.dismiss();
				share.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			}
		});
		// menu里面举报的按钮点击事件，显示举报的popupwindow
		ivReport.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menu.dismiss();
				report.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			}
		});
		// 分享popupwindow里面的取消按钮的点击事件
		share_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (share.isShowing()) {
					share.dismiss();
					// Cancelling a sheet goes back to the main menu instead of closing everything.
					popup();
				}
			}
		});
		// 举报popupwindow里面的取消按钮的点击事件
		report_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (report.isShowing()) {
					report.dismiss();
					popup();
				}
			}
		});
		// 分享初始化分享的四个按钮
		// 微信朋友圈的分享按钮
		shareToWechatCircle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				method = SHARE_TO_WECHAT_CIRCLE;
				// With no share listener set, a tap only records method and nothing is shared.
				if(sListener != null)
					sendShareMsg();
			}
		});
		// 微信的分享的按钮
		shareToWechat.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				method = SHARE_TO_WECHAT;
				if(sListener != null)
					sendShareMsg();
			}
		});
		// QQ的分享按钮
		shareToQQ.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				method = SHARE_TO_QQ;
				if(sListener != null)
					sendShareMsg();
			}
		});
		// QQ空间的分享按钮
		shareToQQzone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				method = SHARE_TO_QQZONE;
				if(sListener != null)
					sendShareMsg();
			}
		});
		
		//初始化举报的对话框里面的点击事件
		reportAdv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				method = REPORT_TO_ADV;
				// Only the ad option calls the report listener first. The report is sent whether
				// or not a listener is set.
				if(rListener != null)
					rListener.getReportedContent();
				doReport();
			}
		});
		
		reportSex.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				method = REPORT_TO_SEX;
				doReport();
			}
		});
		
		reportDisturb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				method = REPORT_TO_DISTURB;
				doReport();
			}
		});
		
		reportDilvulge.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				method = REPORT_TO_DILVULGE;
				doReport();
			}
		});
		
		reportOther.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				method = REPORT_TO_OTHER;
				doReport();
			}
		});
		

	}

	//分享措施
	private void sendShareMsg() {
		// Collects every value from the listener up front. A File is made only when the local path
		// is non-empty, so an empty path means no local image for any platform.
		String shareImageUrl = sListener.getShareImageUrl();
		String shareImageFile = sListener.getShareImageFile();
		String shareText = sListener.getShareText();
		String shareTitle = sListener.getShareTitle();
		String shareUrl = sListener.getShareUrl();
		File file = null;
		if(!TextUtils.isEmpty(shareImageFile))
			file = new File(sListener.getShareImageFile());
		Platform shareContent;
		switch (method) {
		case SHARE_TO_WECHAT:
			shareContent = ShareSDK.getPlatform(activity,
					Wechat.NAME);
			Wechat.ShareParams params = new Wechat.ShareParams();
			if(file != null)
				params.setImagePath(file.getAbsolutePath());
			
			// A non-empty URL makes this a webpage share. With no URL and a local file, it becomes
			// an image share. With neither, the share type is left unset.
			if (!TextUtils.isEmpty(shareUrl)) {
				params.setShareType(Platform.SHARE_WEBPAGE);
			} else {
				if(file != null)
					params.setShareType(Platform.SHARE_IMAGE);
			}
			params.setTitle(shareTitle);
			params.setText(shareText);
			params.setTitleUrl(shareUrl);// 标题的超链接
			params.setImageUrl(shareImageUrl);
			params.setUrl(shareUrl);
			shareContent.share(params);
			break;
		case SHARE_TO_WECHAT_CIRCLE:
			shareContent = ShareSDK.getPlatform(activity,
					WechatMoments.NAME);
			WechatMoments.ShareParams paramsWE = new WechatMoments.ShareParams();
			// Moments picks the type the same way as WeChat. It gets the local image in both cases
			// when a file exists, and gets a title but no text.
			if (!TextUtils.isEmpty(shareUrl)) {
				paramsWE.setShareType(Platform.SHARE_WEBPAGE);
				if(file != null)
					paramsWE.setImagePath(file.getAbsolutePath());
				paramsWE.setUrl(shareUrl);
			} else {
				if(file != null){
					paramsWE.setImagePath(file.getAbsolutePath());
					paramsWE.setShareType(Platform.SHARE_IMAGE);
				}
			}
			paramsWE.setTitle(shareTitle);
			shareContent.share(paramsWE);
			break;
		// QQ receives only text fields and the URL in three setters; no image is passed.
		case SHARE_TO_QQ:
			shareContent = ShareSDK.getPlatform(activity,
					QQ.NAME);
			QQ.ShareParams paramss = new QQ.ShareParams();
			paramss.setTitle(shareTitle);
			paramss.setText(shareText);
			paramss.setTitleUrl(shareUrl);
			paramss.setSiteUrl(shareUrl);
			paramss.setUrl(shareUrl);
			shareContent.share(paramss);
			break;
		case SHARE_TO_QQZONE:
			shareContent = ShareSDK.getPlatform(activity,
					QZone.NAME);
			QZone.ShareParams QZParams = new QZone.ShareParams();
			// QZone prefers the remote image URL and falls back to the local file only when the
			// URL is empty.
			if (!TextUtils.isEmpty(shareImageUrl)) {
				QZParams.setImageUrl(shareImageUrl);
			} else {
				if(file != null)
					QZParams.setImagePath(file.getAbsolutePath());
			}
			QZParams.setTitle(shareTitle);
			QZParams.setText(shareText);
			QZParams.setTitleUrl(sListener.getShareUrl()); // 标题的超链接
			QZParams.setSite(shareText);
			QZParams.setSiteUrl(sListener.getShareUrl());
			shareContent.share(QZParams);
			break;
		default:
			break;
		}
		// Every branch, including an unknown method, ends by closing all windows.
		dismissAll();
	}
	
	// 动态删除的弹出对话框
	private void initDeleteTopicDialog() {
		// Two-button dialog: the first button ("删除") confirms; the second gets a null listener.
		final NormalDialog dialog = new NormalDialog(activity);
		dialog.content("真的要删除吗?")
				.style(NormalDialog.STYLE_TWO).titleTextSize(23)
				.btnText("删除", "我再想想")
				.btnTextColor(Color.parseColor("#D4D4D4"),
						Color.parseColor("#383838"))
				.btnTextSize(16f, 16f)
				.showAnim(new Swing()).dimEnabled(false).show();
		dialog.setOnBtnClickL(new OnBtnClickL() {

			@Override
			public void onBtnClick() {
				// The dialog and all sheets close before the asynchronous delete starts, so the UI
				// does not wait on the request.
				dialog.dismiss();
				dismissAll();
				doDelete(topicId);
			}
		}, null);
	}
	
	private void doDelete(String topicId){
		HttpUtil.deleteTopic(topicId, new JsonCallBack() {
			
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				// Only a successful delete reports back: RESULT_OK is set and the host activity
				// finishes. A failed delete gives no feedback here.
				if(isSuccess){
					Run.alert(activity, "删除成功!");
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
				}
			}
		});
	}
	
	// 执行举报操作
	private void doReport() {
		// Builds the query from the topic id and the current method. For example, tapping the sex
		// option gives type "1".
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("topicid",topicId);
		params.addQueryStringParameter("type", String.valueOf(method));
		HttpUtil.reportTopic(params, new JsonCallBack() {

			@Override
			public void onSuccess(boolean isSuccess, String msg,
					JSONObject resultObject) {
				// The server message is shown and the windows close whether or not isSuccess is
				// true.
				Run.alert(activity, msg);
				dismissAll();
			}
		});
	}
	
	/**
	 * Each sheet is dismissed only if it is showing, then the instance itself is dismissed.
	 */
	private void dismissAll(){
		if (menu.isShowing()) {
			menu.dismiss();
		}
		if (share.isShowing()) {
			share.dismiss();
		}
		if (report.isShowing()) {
			report.dismiss();
		}
		dismiss();
	}
	
	/**
	 * The entry point for callers: shows the main menu at the bottom of parent with no offset. The
	 * cancel buttons reuse it to return to the menu.
	 */
	public void popup(){
		menu.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
	
	public void setReportListener(ReportListener rListener){
		this.rListener = rListener;
	}
	
	public void setShareListener(ShareListener sListener){
		this.sListener = sListener;
	}
	/**
	 * Supplies the reported content on demand. Only the ad report option queries it.
	 */
	public interface ReportListener{
		public String getReportedContent();
	}
}
