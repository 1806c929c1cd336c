/*
 * Shows one fight entry: it reads a match id from the launching intent, requests that match's
 * details, and puts its images and text in a header above a paged comment list. Header buttons
 * lead to login, a pay dialog, a chat screen or a comment screen. The detail callback sets
 * fightInfo, and the click handlers, the share listener and comment loading all read it. Paying
 * runs in a fixed order: the dialog reports a pay type, then "pay", then doPayMatch sends matchid
 * and payType and hands the result to wx_pay or aliPay. matchid must be set in initDatas before
 * sendMessage sends the detail request.
 */
package com.selnotec.activity.fragment.fight;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.LoginActivity;
import com.selnotec.activity.adapter.CommentAdapter;
import com.selnotec.activity.adapter.ImageListAdapter;
import com.selnotec.activity.base.BaseApplication;
import com.selnotec.activity.base.BasePayFragment;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.custom.ActionBarView;
import com.selnotec.activity.custom.ContentShare;
import com.selnotec.activity.custom.XListView;
import com.selnotec.activity.dialog.PayDialog;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.FightListInfo;
import com.selnotec.bean.GoodsCommentInfo;
import com.selnotec.bean.ImageInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.listener.ICallbackResult;
import com.selnotec.listener.ShareListener;
import com.selnotec.util.FileUtil;
import com.selnotec.util.ImageUtil;
import com.selnotec.util.PixelUtil;
import com.ydh6.sports.R;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

/**
 * 约战详情
 */
public class FightDetailFragment extends BasePayFragment implements XListView.IXListViewListener {

	/**
	 * Anchor view that ContentShare is built with for its share popup.
	 */
	private View parent;
	private ViewFlow viewFlow;
	private CircleFlowIndicator indic;
	private TextView tvTitle, tvTime, tvArea, tvPrice, tvContent;
	private ImageView fightNow, chat;
	private View topView;
	private XListView lvComment;
	private CommentAdapter commAdapter;

	/**
	 * One-based comment page index. onRefresh resets it, onLoadMore raises it before the request,
	 * and a failed load lowers it again.
	 */
	private int startpage = 1;
	/**
	 * Sent as the "type" query parameter of every comment request. Nothing here changes it.
	 */
	private String commentType = "0";

	private ContentShare contentShare;
	/**
	 * Stays null until the detail request succeeds, so paths that read it either check for null or
	 * run only after that callback.
	 */
	private FightListInfo fightInfo;

	private PayDialog payDialog;
	/**
	 * payType holds the last non-"pay" value the dialog reported. It is null until the user picks
	 * one and is sent unchanged.
	 */
	private String matchid, payType;

	@Override
	public int getContentViewLayoutID() {
		return R.layout.fragment_fight_spec;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForBoth("详情", R.drawable.share_without_stroke, null,
				new ActionBarView.onRightImageButtonClickListener() {
					@Override
					public void onClick() {
						// Sharing does nothing before the detail loads, because every share getter
						// reads fightInfo.
						if (fightInfo == null) {
							return;
						}
						// ContentShare and its listener are created once, on the first share tap,
						// and reused afterwards.
						if (contentShare == null) {
							contentShare = new ContentShare(mActivity, parent);
							addShareListener();
						}
						contentShare.popup();
					}
				});

		parent = findViewById(R.id.parent_view);

		lvComment = (XListView) findViewById(R.id.lv_fight_comment);

		// 头布局视图初始化
		topView = mInflater.inflate(R.layout.top_view_fight_detail, null);
		fightNow = (ImageView) topView.findViewById(R.id.iv_fight_spec_fight);
		chat = (ImageView) topView.findViewById(R.id.iv_fight_spec_chat);
		tvTitle = (TextView) topView.findViewById(R.id.tv_fight_spec_title);
		tvTime = (TextView) topView.findViewById(R.id.tv_fight_spec_time);
		tvArea = (TextView) topView.findViewById(R.id.tv_fight_spec_position);
		tvPrice = (TextView) topView.findViewById(R.id.tv_fight_spec_price);
		tvContent = (TextView) topView.findViewById(R.id.tv_detail_des);

		lvComment.addHeaderView(topView);
	}

	@Override
	public void initLists(Bundle savedInstanceState) {

		fightNow.setOnClickListener(this);
		topView.findViewById(R.id.btn_comment).setOnClickListener(this);
		chat.setOnClickListener(this);

		// Only load-more is enabled here, though onRefresh is still wired as the list listener.
		lvComment.setPullRefreshEnable(false);
		lvComment.setPullLoadEnable(true);
		// The image loader pauses during scrolling but not during flings.
		lvComment.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true, false));
		lvComment.setXListViewListener(this);
		lvComment.setSlidingConflict(true);
	}

	@Override
	public void initDatas(Bundle savedInstanceState) {
		// matchid is null if the extra is missing, and it is passed to the detail request
		// unchanged.
		matchid = mActivity.getIntent().getStringExtra("com.qianseit.westore.EXTRA_DATA");
	}

	@Override
	public void onClick(View v) {
		if (v == fightNow) {
			// A null user id counts as logged out, so the user is sent to the login screen
			// instead.
			if (BaseApplication.getInstance().getUserId_2() == null) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				// The dialog is built once and takes the price at that moment. If the detail has
				// not loaded by the first tap, it keeps the empty price on later shows.
				if (payDialog == null) {
					createFightDialog();
				} else {
					payDialog.show();
				}
			}
		} else if (v == chat) {
			if (BaseApplication.getInstance().getUserId_2() == null) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				if (fightInfo == null || fightInfo.getUserid() == null) {
					showToast("约战主人还没上线哦!");
				} else {
					// The member array holds the match owner's id first and the current user's id
					// second. The chat user id is the owner id with the "ydh" prefix.
					String[] memberId = { fightInfo.getUserid(), BaseApplication.getInstance().getUserId_2() };
					startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("userId",
							"ydh" + fightInfo.getUserid()).putExtra("memberId", memberId));
				}
			}
		} else if (v.getId() == R.id.btn_comment) {
			// fightInfo may still be null when it is passed here. 353 picks the fragment that
			// AgentActivity hosts.
			startActivity(AgentActivity.intentForFragment(mActivity, 353).putExtra(
					"com.qianseit.westore.EXTRA_DATA", fightInfo));
		} else {
			super.onClick(v);
		}
	}

	/**
	 * 网络请求
	 */
	@Override
	public void sendMessage(Bundle savedInstanceState) {
		HttpUtil.getFightDetail(matchid, new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				if (isSuccess) {
					try {
						Gson gson = new Gson();
						// The match is parsed twice. It is read once as a FightListInfo, and its
						// "images" array is read again through a TypeToken, since Gson needs the
						// generic list type. A parse error is only printed.
						fightInfo = gson.fromJson(resultObject.getString("match"), FightListInfo.class);
						Type lt = new TypeToken<List<ImageInfo>>() {
						}.getType();
						List<ImageInfo> imageInfos = gson.fromJson(resultObject.getJSONObject("match").getString(
								"images"), lt);
						fightInfo.setImageInfos(imageInfos);
						// The first comment page is requested only from here, so comments always
						// wait for the detail response.
						refreshCommon();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 获取头布局数据
	 */
	private void refreshCommon() {
		if (fightInfo != null) {
			getImageList();
			tvTitle.setText(Run.decoderToUTF_8(fightInfo.getTitle()));
			tvTime.setText(Run.decoderToUTF_8(fightInfo.getDatetime()));
			tvPrice.setText(Run.decoderToUTF_8(fightInfo.getPrice()));
			tvArea.setText(Run.decoderToUTF_8(fightInfo.getAddress()));
			tvContent.setText(Run.isEmpty(Run.decoderToUTF_8(fightInfo.getContent()), "无"));
			getCommentList();
		}
	}

	/**
	 * 设置头试图上部ViewFlow,以及指示器
	 */
	private void getImageList() {
		// With no images, the image frame gets a height of 0 and is hidden.
		if (fightInfo != null && fightInfo.getImageInfos().size() > 0) {
			List<ImageInfo> infos = fightInfo.getImageInfos();
			if (viewFlow == null) {
				viewFlow = (ViewFlow) topView.findViewById(R.id.viewflow);
			}
			if (indic == null) {
				indic = (CircleFlowIndicator) topView.findViewById(R.id.viewflowindic);
			}
			// The frame height is the screen width minus 100dp. On a 1080px-wide screen where
			// 100dp is 300px, that gives 780px.
			topView.findViewById(R.id.framelayout).setLayoutParams(
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							Run.getScreenSize(mActivity.getWindowManager()).x - PixelUtil.dp2px(100.0F)));
			viewFlow.setAdapter(new ImageListAdapter(mActivity, infos));
			// The side buffer equals the image count. The flow starts at position 1000 and
			// advances every 4500 ms.
			viewFlow.setmSideBuffer(infos.size());
			viewFlow.setFlowIndicator(indic);
			viewFlow.setTimeSpan(4500);
			viewFlow.setSelection(1000);
			viewFlow.startAutoFlowTimer();
		} else {
			topView.findViewById(R.id.framelayout).setLayoutParams(
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		}
	}

	/**
	 * 创建支付对话框
	 */
	private void createFightDialog() {
		payDialog = new PayDialog(mActivity, fightInfo == null ? "" : fightInfo.getPrice());
		payDialog.setOnCallBackResult(new ICallbackResult() {
			@Override
			public void OnBackResult(Object result) {
				// The dialog reports either "pay" or a pay type string. Any value other than "pay"
				// replaces payType.
				if (TextUtils.equals("pay", result.toString())) {
					payDialog.dismiss();
					doPayMatch();
				} else {
					payType = result.toString();
				}
			}
		});
		payDialog.show();
	}

	/**
	 * 付款操作
	 */
	private void doPayMatch() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("matchid", matchid);
		params.addQueryStringParameter("type", payType);
		HttpUtil.payMatch(params, new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				try {
					// A "404" status is checked before isSuccess. It shows a failure toast and
					// closes the activity.
					if (TextUtils.equals("404", resultObject.optString("status"))) {
						showToast("提交失败");
						mActivity.finish();
					} else if (isSuccess) {
						JSONObject object = resultObject.getJSONObject("result");
						// The progress dialog and status 291 are set before the payment call.
						// WeChat ("0") gets the whole result object, Alipay ("1") gets only its
						// "sign" field, and any other type sets status 292.
						ProgressDialog.openDialog(mActivity);
						resetPaymentStatusView(291, "支付结果确认中...");

						if (TextUtils.equals("0", payType)) { // 微信支付
							wx_pay(object);
						} else if (TextUtils.equals("1", payType)) { // 支付宝支付
							String sign = object.getString("sign");
							aliPay(sign);
						} else { // 其他情况
							resetPaymentStatusView(292, getString(R.string.confirm_order_pay_failed));
						}
					}
				} catch (Exception e) {

				}
			}
		});

	}

	/**
	 * 获取评论列表
	 */
	private void getCommentList() {
		RequestParams params = new RequestParams();
		// Each request asks for 15 comments from page startpage, with source fixed at 1.
		params.addQueryStringParameter("contentid", fightInfo.getId());
		params.addQueryStringParameter("type", commentType);
		params.addQueryStringParameter("startpage", String.valueOf(startpage));
		params.addQueryStringParameter("pagecount", "15");
		params.addQueryStringParameter("source", "1");
		HttpUtil.getReviewList(params, new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				try {
					// The list's loading state is stopped first, so it ends whether the request
					// succeeded or not.
					onStopLoad();
					if (isSuccess) {
						Gson gson = new Gson();
						Type ltComment = new TypeToken<List<GoodsCommentInfo>>() {
						}.getType();
						List<GoodsCommentInfo> commentInfos = gson.fromJson(resultObject.getString("reviewlist"),
								ltComment);
						// The adapter is created once, from the first response. Later pages are
						// appended to it.
						if (commAdapter == null) {
							commAdapter = new CommentAdapter(mActivity, commentInfos, "fight");
							lvComment.setAdapter(commAdapter);
						} else {
							commAdapter.addAll(commentInfos);
						}

						// The footer text depends on the result. It shows 暂无评论 when the list is
						// empty on page 1 and 暂无更多 when a later page comes back empty. For
						// example, page 3 returning 0 items with 30 already shown gives 暂无更多.
						if (commAdapter.getCount() <= 0 && startpage == 1) {
							lvComment.setFooterText("暂无评论");
						} else if (commentInfos.size() == 0) {
							lvComment.setFooterText("暂无更多");
						} else {
							lvComment.setFooterText("查看更多");
						}
					} else if (startpage > 1) {
						// Rolling back lets the next load-more ask for the same page again. If
						// page 2 fails, startpage returns to 1 and the next scroll requests 2.
						startpage--;
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (startpage > 1) {
						startpage--;
					}
				}
			}
		});
	}

	/**
	 * 分享监听设置
	 */
	private void addShareListener() {
		// Writes the default share image to disk. getShareImageFile later returns the path to this
		// same file name.
		ImageUtil.saveMyBitmap("share_default.jpg", FileUtil.getFileFolderPath(Run.doImageSaveFolder).getPath(),
				ImageUtil.readResource(mActivity, R.drawable.icon_share_default));
		contentShare.setShareListener(new ShareListener() {
			@Override
			public String getShareUrl() {
				return Run.loadOptionString(mActivity, "apk_url", fightInfo.getShareurl());
			}

			@Override
			public String getShareTitle() {
				return Run.decoderToUTF_8(fightInfo.getTitle());
			}

			@Override
			public String getShareText() {
				return Run.decoderToUTF_8(fightInfo.getContent());
			}

			@Override
			public String getShareImageUrl() {
				// The share image is the first image's path, or null when the match has no images.
				if (fightInfo.getImageInfos().size() >= 1) {
					return fightInfo.getImageInfos().get(0).getImagepath();
				} else {
					return null;
				}
			}

			@Override
			public String getShareImageFile() {
				return Run.buildString(Run.doImageSaveFolder, "share_default.jpg");
			}
		});
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Sets paging back to the first page before requesting comments again.
		startpage = 1;
		getCommentList();
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		// Without a loaded detail there is no content id to request, so this only stops the
		// footer's loading state.
		if (fightInfo == null) {
			onStopLoad();
			return;
		}
		startpage++;
		getCommentList();
	}

	/**
	 * 停止下拉加载刷新
	 */
	private void onStopLoad() {
		// Both the refresh and load-more indicators are stopped, since either one may have started
		// the request.
		lvComment.stopRefresh();
		lvComment.stopLoadMore();
		lvComment.setRefreshTime("刚刚");
	}
}
