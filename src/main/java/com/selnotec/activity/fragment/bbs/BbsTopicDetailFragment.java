/*
 * Shows one forum topic in detail. The topic passed in the hosting activity's intent fills a
 * header view above a paged list of replies. Two requests then load the topic's images, reward
 * state and follow state, plus fifteen replies per page. The page counter startPage is shared by
 * onRefresh, onLoadMore, doGetReply and getReplyList, which move it forward before a request and
 * back when a page fails or comes back empty. An input bar sends replies, and an emoji panel of
 * two grid pages appends smiley text or deletes back from the cursor. A share window takes its
 * title, text, image and link from the topic and from the share URL returned by the detail
 * request.
 */
package com.selnotec.activity.fragment.bbs;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.adapter.ExpressionAdapter;
import com.easemob.chatuidemo.adapter.ExpressionPagerAdapter;
import com.easemob.chatuidemo.utils.SmileUtils;
import com.easemob.chatuidemo.widget.ExpandGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.adapter.TopicReplyAdapter;
import com.selnotec.activity.adapter.TopicSpecImgAdapter;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.BaseApplication;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.custom.ActionBarView;
import com.selnotec.activity.custom.ShareWindow;
import com.selnotec.activity.custom.XListView;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.ImageInfo;
import com.selnotec.bean.ReplyListInfo;
import com.selnotec.bean.TopicListInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.listener.ShareListener;
import com.selnotec.util.FileUtil;
import com.selnotec.util.ImageUtil;
import com.ydh6.sports.R;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paged topic-detail screen; XListView calls back into onRefresh and onLoadMore.
 */
public class BbsTopicDetailFragment extends ActionBarFragment implements
		XListView.IXListViewListener {
	private View parent;
	private Button btnSend;
	private EditText etContent;
	private ShareWindow menu;
	/**
	 * Set from the topic detail response and null until it arrives; getShareUrl passes it as the
	 * fallback argument to Run.loadOptionString.
	 */
	private String shareurl;
	private XListView topicLv;
	private View topView;
	private RelativeLayout op;
	private ListView imgLv;
	private TextView tvNickName, tvTitle, tvContent, tvTime, tvReplyCount;
	private ImageView ivHead, ivReward, ivFollow;
	/**
	 * Assigned only in initDatas from the intent extra; the requests, the follow click and
	 * initPopupWindow dereference it without a null check.
	 */
	private TopicListInfo topicListInfo;
	/**
	 * One-based page number sent as "startpage" with each reply request.
	 */
	private int startPage = 1;
	private TopicReplyAdapter replyAdapter;
	private ViewPager expressionViewpager;
	private LinearLayout llFaceContainer;
	private CheckBox cbFace;// 消息输入框 表情checkbox
	/**
	 * Inflated once by showMyToast and reused for every later toast.
	 */
	private View toastView;
	/**
	 * Emoji resource names built in initDatas and split across the two grid pages by
	 * getGridChildView.
	 */
	private List<String> reslist;

	@Override
	public int getContentViewLayoutID() {
		return R.layout.fragment_card_spec;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		// The right button shows the share menu, building it first if it is still null.
		initActionBarForBoth("帖子详情", R.drawable.comm_menu_white,
				null, new ActionBarView.onRightImageButtonClickListener() {
					@Override
					public void onClick() {
						if (menu == null) {
							initPopupWindow();
						}
						menu.popup();
					}
				});
		
		parent = findViewById(R.id.card_spec);
		btnSend = (Button) findViewById(R.id.tv_card_spec_send, true);
		etContent = (EditText) findViewById(R.id.et_card_spec_input);
		topicLv = (XListView) findViewById(R.id.lv_card_topic);

		// Inflated without a parent and added as the list header below, so the topic scrolls
		// together with its replies.
		topView = mInflater.inflate(R.layout.topic_detail_top_view, null);
		op = (RelativeLayout) topView.findViewById(R.id.rl_card_spec_op);
		imgLv = (ListView) topView.findViewById(R.id.lv_card_spec_image);
		tvNickName = (TextView) topView.findViewById(R.id.tv_card_spec_name);
		tvTime = (TextView) topView.findViewById(R.id.tv_card_spec_create_time);
		tvTitle = (TextView) topView.findViewById(R.id.tv_card_spec_title);
		tvReplyCount = (TextView) topView
				.findViewById(R.id.tv_card_spec_reply_count);
		tvContent = (TextView) topView.findViewById(R.id.tv_card_spec_note);
		ivHead = (ImageView) topView.findViewById(R.id.iv_card_spec_photo);
		ivReward = (ImageView) topView.findViewById(R.id.iv_card_spec_give);
		ivFollow = (ImageView) topView.findViewById(R.id.btn_follow);
		expressionViewpager = (ViewPager) findViewById(R.id.vPager);
		llFaceContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		cbFace = (CheckBox) findViewById(R.id.iv_card_spec_face);
		// Added here, before getReplyList first calls setAdapter, because older ListView versions
		// reject header views added after the adapter is set.
		topicLv.addHeaderView(topView);
	}

	@Override
	public void initLists(Bundle savedInstanceState) {
		ivReward.setOnClickListener(this);
		topicLv.setXListViewListener(this);
		// Universal Image Loader pauses image loading while the image list scrolls (true) but not
		// while it flings (false).
		imgLv.setOnScrollListener(new PauseOnScrollListener(mImageLoader,
				true, false));
		// 表情checkbox的监听
		cbFace.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					llFaceContainer.setVisibility(View.VISIBLE);
				} else {
					llFaceContainer.setVisibility(View.GONE);
				}
			}
		});
		// Opens screen 295 through AgentActivity and passes the current topic under the same extra
		// key this fragment reads.
		op.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.startActivity(AgentActivity
						.intentForFragment(mActivity,
								295)
						.putExtra("com.qianseit.westore.EXTRA_DATA",
								topicListInfo));
			}
		});
		ivFollow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userid = topicListInfo.getUserid();
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("memberId", userid);
				HttpUtil.followMember(params, new JsonCallBack() {
					@Override
					public void onSuccess(boolean isSuccess, String msg,
							JSONObject resultObject) {
						// On success the icon follows the returned status: "0" shows the
						// not-followed icon and any other value the followed icon. A failed call
						// leaves the icon unchanged.
						if (isSuccess) {
							if (TextUtils.equals(
									resultObject.optString("status"), "0"))
								ivFollow.setImageResource(R.drawable.icon_attention_false);
							else
								ivFollow.setImageResource(R.drawable.icon_attention_true);
						}
					}
				});
			}
		});
	}

	@Override
	public void initDatas(Bundle savedInstanceState) {
		// With 35 names, page one gets ee_1 to ee_20 and page two gets ee_21 to ee_35, each
		// followed by a delete key.
		reslist = getExpressionRes(35);
		List<View> views = new ArrayList<View>();
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);
		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));

		topicListInfo = (TopicListInfo) mActivity.getIntent()
				.getSerializableExtra("com.qianseit.westore.EXTRA_DATA");
		if (topicListInfo != null) {
			tvNickName.setText(Run.decoderToUTF_8(topicListInfo.getNickname()));
			tvTitle.setText(Run.decoderToUTF_8(topicListInfo.getTitle()));
			tvContent.setText(Run.decoderToUTF_8(topicListInfo.getContent()));
			tvTime.setText(Run.decoderToUTF_8(topicListInfo.getDatetime()));
			mImageLoader.displayImage(topicListInfo.getHeadphoto(), ivHead);
			tvReplyCount.setText(getString(
					R.string.reply_topic,
					Run.isEmpty(
							topicListInfo.getReplycount(), "0")));
		}
		// Only pull-up loading is enabled, so new pages come through onLoadMore.
		topicLv.setPullLoadEnable(true);
		topicLv.setPullRefreshEnable(false);
		// Builds the share window now, so topicListInfo must be non-null by this point.
		initPopupWindow();
		ProgressDialog.openDialog(mActivity);
	}

	@Override
	public void sendMessage(Bundle savedInstanceState) {
		// onRefresh and onLoadMore also call this, so every page load fetches the topic detail
		// again as well as the replies.
		doGetTopicDetail();
		doGetReply();
	}

	private void doGetTopicDetail() {
		HttpUtil.getTopicDetail(topicListInfo.getId(), new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg,
					JSONObject resultObject) {
				try {
					if (isSuccess) {
						// A missing "topic" object throws here, and the empty catch leaves every
						// view as it was.
						shareurl = resultObject.getJSONObject("topic")
								.optString("shareurl");
						String status = resultObject.getJSONObject("topic")
								.optString("status");
						int isFollow = resultObject.getJSONObject("topic")
								.optInt("followAuthor");
						Gson gson = new Gson();
						// An anonymous TypeToken subclass keeps the generic List<ImageInfo> type
						// for Gson.
						Type lt = new TypeToken<List<ImageInfo>>() {
						}.getType();
						List<ImageInfo> imageInfos = gson.fromJson(
								resultObject.getJSONObject("topic").optString(
										"images"), lt);
						if (imageInfos != null && imageInfos.size() != 0) {
							// Images are sized against the screen width in pixels, which is the x
							// of the screen size.
							TopicSpecImgAdapter adapter = new TopicSpecImgAdapter(
									mActivity, imageInfos,
									mImageLoader,
									Run.getScreenSize(
											mActivity.getWindowManager()).x);
							imgLv.setAdapter(adapter);
						}
						// A status of "1" shows the rewarded icon and disables the button so it
						// can't be pressed again.
						if (TextUtils.equals("1", status)) {
							ivReward.setImageResource(R.drawable.icon_zan_ok);
							ivReward.setEnabled(false);
						}
						if (isFollow == 1) {
							ivFollow.setImageResource(R.drawable.icon_attention_true);
						} else {
							ivFollow.setImageResource(R.drawable.icon_attention_false);
						}
					}
				} catch (Exception e) {

				}
			}
		});
	}

	private void doGetReply() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("topicid", topicListInfo.getId());
		params.addQueryStringParameter("startpage", String.valueOf(startPage));
		params.addQueryStringParameter("pagecount", "15");
		HttpUtil.getReplyList(params, new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg,
					JSONObject resultObject) {
				// Loading indicators stop first, whatever the outcome.
				onStopLoad();
				if (isSuccess) {
					try {
						getReplyList(resultObject);
					} catch (Exception e) {
						// A parse failure rolls the page back. For example, a load-more from page
						// 3 makes it 4, and this returns it to 3 so the next load-more asks for
						// page 4 again.
						if (startPage > 1) {
							startPage--;
						}
					}
				} else if (startPage > 1) {
					startPage--;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// A reply is sent only when the input has text; otherwise a warning toast is shown.
		if (v == btnSend) {
			if (!TextUtils.isEmpty(etContent.getText()))
				doSendReply();
			else
				showToast("输入的内容不能为空哦!");
		} else if (v == ivReward) {
			doReward();
		}
		// The base class's click handling runs after this fragment's own handling.
		super.onClick(v);
	}

	private void doReward() {
		HttpUtil.rewardHost(topicListInfo.getId(), new JsonCallBack(mActivity) {
			@Override
			public void onSuccess(boolean isSuccess, String msg,
					JSONObject resultObject) {
				// Success marks the reward as given in the same way the detail response does, then
				// shows the server message.
				if (isSuccess) {
					ivReward.setImageResource(R.drawable.icon_zan_ok);
					ivReward.setEnabled(false);
					showMyToast(msg, null);
				} else {
					showMyToast("打赏失败", null);
				}
			}
		});
	}

	/**
	 * Builds a centered toast with the shared custom view; a null content hides the second line.
	 */
	private void showMyToast(String title, String content) {
		Toast toast = new Toast(mActivity);
		if (toastView == null)
			toastView = mInflater.inflate(R.layout.toast_sign_view, null);
		TextView tvTitle = (TextView) toastView.findViewById(R.id.tv_title);
		TextView tvContent = (TextView) toastView.findViewById(R.id.tv_content);
		tvTitle.setText(title);
		if (content == null)
			tvContent.setVisibility(View.GONE);
		else
			tvContent.setText(content);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(toastView);
		toast.show();
	}

	private void doSendReply() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("topicid", topicListInfo.getId());
		params.addQueryStringParameter("content", etContent.getText()
				.toString());
		HttpUtil.replyTopic(params, new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg,
					JSONObject resultObject) {
				// The server message is shown whether or not the reply succeeded.
				showToast(msg);
				if (isSuccess) {
					Run.hideKeyboard(mActivity);
					etContent.setText("");
					Gson gson = new Gson();
					try {
						// The displayed count is the topic's stored reply count plus one. A count
						// that isn't numeric throws, and the empty catch leaves the label and
						// footer unchanged.
						int replyCount = Integer.parseInt(topicListInfo
								.getReplycount());
						replyCount++;
						tvReplyCount.setText(getString(R.string.reply_topic,
								replyCount));
						topicLv.setFooterText("查看更多");
					} catch (Exception e) {

					}
				}
			}
		});
	}

	/**
	 * Turns one reply page into ReplyListInfo items and merges them into the adapter. A missing
	 * "replylist" throws to doGetReply, which rolls back the page.
	 */
	private void getReplyList(JSONObject resultObject) throws Exception {
		JSONArray array = resultObject.getJSONArray("replylist");
		Gson gson = new Gson();
		List<ReplyListInfo> infos = new ArrayList<ReplyListInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			ReplyListInfo info = gson.fromJson(object.toString(),
					ReplyListInfo.class);
			// The nested reply and the images each have their own try, so a missing or malformed
			// part becomes null instead of dropping the whole reply.
			try {
				ReplyListInfo childInfo = gson.fromJson(
						object.getJSONObject("replyinfo").toString(),
						ReplyListInfo.class);
				info.setReplyListInfos(childInfo);
			} catch (Exception e) {
				info.setReplyListInfos(null);
			}
			try {
				Type lt = new TypeToken<List<ImageInfo>>() {
				}.getType();
				List<ImageInfo> imageInfos = gson.fromJson(
						object.getString("images"), lt);
				info.setImageInfos(imageInfos);
			} catch (Exception e) {
				info.setImageInfos(null);
			}
			infos.add(info);
		}
		// The first response creates the adapter; afterwards page 1 replaces the list and later
		// pages append to it.
		if (replyAdapter == null) {
			replyAdapter = new TopicReplyAdapter(mActivity, infos);
			topicLv.setAdapter(replyAdapter);
		} else if (startPage == 1) {
			replyAdapter.refreshList(infos);
		} else {
			replyAdapter.addAll(infos);
		}
		// Footer rules: with nothing shown on page 1 it offers a refresh. An empty later page
		// steps back. For example, if a load-more moved page 2 to 3 and page 3 is empty, startPage
		// returns to 2 and the footer says there are no more.
		if (replyAdapter.getCount() <= 0 && startPage == 1)
			topicLv.setFooterText("暂无评论,点击刷新");
		else if (infos.size() == 0) {
			startPage--;
			topicLv.setFooterText("没有更多评论了");
		} else {
			topicLv.setFooterText("查看更多");
		}
	}

	private void initPopupWindow() {
		// The fourth argument is true only when the topic's author id equals the current user's
		// id.
		if (TextUtils.equals(topicListInfo.getUserid(), BaseApplication
				.getInstance().getUserId_2())) {
			menu = new ShareWindow(mActivity, parent, topicListInfo.getId(),
					true);
		} else {
			menu = new ShareWindow(mActivity, parent, topicListInfo.getId(),
					false);
		}
		addListener();
	}

	private void addListener() {
		// Writes the default share image to the save folder each time listeners are attached;
		// getShareImageFile points to this file name.
		ImageUtil.saveMyBitmap("share_default.jpg", FileUtil
				.getFileFolderPath(Run.doImageSaveFolder).getPath(), ImageUtil
				.readResource(mActivity, R.drawable.icon_share_default));
		menu.setShareListener(new ShareListener() {
			@Override
			public String getShareTitle() {
				return Run.decoderToUTF_8(topicListInfo.getTitle());
			}

			@Override
			public String getShareText() {
				return Run.decoderToUTF_8(topicListInfo.getContent());
			}

			@Override
			public String getShareImageFile() {
				return Run.buildString(Run.doImageSaveFolder,
						"share_default.jpg");
			}

			@Override
			public String getShareImageUrl() {
				// The first topic image path, or null when the topic has no images.
				return topicListInfo.getImageInfos().size() >= 1 ? Run
						.decoderToUTF_8(topicListInfo.getImageInfos().get(0)
								.getImagepath()) : null;
			}

			@Override
			public String getShareUrl() {
				return Run.loadOptionString(mActivity, "apk_url", shareurl);
			}
		});
		menu.setReportListener(new ShareWindow.ReportListener() {
			@Override
			public String getReportedContent() {
				return null;
			}
		});
	}

	@Override
	public void onRefresh() {
		// Restarting at page 1 makes getReplyList replace the list rather than append to it.
		startPage = 1;
		sendMessage(null);
	}

	@Override
	public void onLoadMore() {
		// The page number moves forward before the request. The empty-page branch in getReplyList
		// undoes it, as does a failed request.
		++startPage;
		sendMessage(null);
	}

	private void onStopLoad() {
		// Both indicators are stopped because one callback serves refresh and load-more alike.
		topicLv.stopRefresh();
		topicLv.stopLoadMore();
		topicLv.setRefreshTime("刚刚");
	}

	/**
	 * 生成表情资源名列表（ee_1 到 ee_getSum）
	 * 
	 * @param getSum
	 * @return
	 */
	public List<String> getExpressionRes(int getSum) {
		// A getSum of zero or less gives an empty list.
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= getSum; x++) {
			String filename = "ee_" + x;
			reslist.add(filename);
		}
		return reslist;
	}

	/**
	 * 获取表情的gridview的子view
	 */
	private View getGridChildView(int i) {
		// Page 1 takes names 0 to 19 and page 2 takes the rest; any other page number gets only
		// the delete key. reslist must already hold at least 20 names, or subList throws.
		View view = View.inflate(mContext, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (i == 1) {
			List<String> list1 = reslist.subList(0, 20);
			list.addAll(list1);
		} else if (i == 2) {
			list.addAll(reslist.subList(20, reslist.size()));
		}
		// The delete key is always the last cell of a page.
		list.add("delete_expression");

		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(
				mActivity, 1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						Class<?> clz = Class
								.forName("com.easemob.chatuidemo.utils.SmileUtils");
						// The name is looked up as a public static field of SmileUtils; if the
						// field is missing the exception is swallowed and nothing is appended.
						Field field = clz.getField(filename);
						etContent.append(SmileUtils.getSmiledText(mActivity,
								(String) field.get(null)));
					} else { // 删除文字或者表情
						if (!TextUtils.isEmpty(etContent.getText())) {

							int selectionStart = etContent
									.getSelectionStart();// 获取光标的位置
							// A cursor at position 0 has nothing before it, so nothing is deleted.
							if (selectionStart > 0) {
								String body = etContent.getText().toString();
								String tempStr = body.substring(0,
										selectionStart);
								// Example: with text "ab[x]" and the cursor at 5, i is 2. If "[x]"
								// is a SmileUtils key, characters 2 to 5 are removed; otherwise
								// only the "]" at 4 is removed.
								int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
								if (i != -1) {
									CharSequence cs = tempStr.substring(i,
											selectionStart);
									if (SmileUtils.containsKey(cs.toString()))
										etContent.getEditableText().delete(i,
												selectionStart);
									else
										etContent
												.getEditableText()
												.delete(selectionStart - 1,
														selectionStart);
								} else {
									etContent.getEditableText().delete(
											selectionStart - 1, selectionStart);
								}
							}
						}

					}
				} catch (Exception e) {
				}

			}
		});
		// The inflated page, returned for the expression pager.
		return view;
	}
}
