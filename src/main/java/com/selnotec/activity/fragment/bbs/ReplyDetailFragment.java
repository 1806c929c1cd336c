/*
 * Shows one forum reply with a paged list of the replies to it, a box for posting a new one, a
 * like toggle and an emoji picker. The reply passed in the intent supplies the id that every
 * request uses. sendMessage fetches the full reply, fills the header and only then calls getReply
 * for the first page of sub-replies. startpage is shared by getReply, onRefresh and onLoadMore,
 * and replyAdapter is created by the first successful page. Emoji cells append smiley text to the
 * input, and the delete cell removes a whole emoji token or one character before the cursor.
 */
package com.selnotec.activity.fragment.bbs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.adapter.ExpressionAdapter;
import com.easemob.chatuidemo.adapter.ExpressionPagerAdapter;
import com.easemob.chatuidemo.utils.SmileUtils;
import com.easemob.chatuidemo.widget.ExpandGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.custom.XListView;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.ReplyListInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the list's listener, so pull-to-refresh and load-more call onRefresh and onLoadMore
 * below.
 */
public class ReplyDetailFragment extends ActionBarFragment implements XListView.IXListViewListener {

	private XListView listView;
	private Button btnSend;
	private EditText etReplyContent;
	private TextView tvNickName, tvFloor, tvTime, tvZan, tvContent, tvLevel;
	private ImageView ivHead;
	private LinearLayout llZan, llFaceContainer;
	private ReplyListInfo replyInfo;
	private CheckBox cbFace;
	private ReplyAdapter replyAdapter;
	/**
	 * One-based page index sent to the server and moved by onRefresh, onLoadMore and the failure
	 * branches of getReply.
	 */
	private int startpage = 1;
	private ViewPager expressionViewpager;
	/**
	 * Emoji names built in initDatas; getGridChildView slices this list, so it must be filled
	 * first.
	 */
	private List<String> reslist;

	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_reply_detail;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForLeft("评论详情");
		listView = (XListView) findViewById(R.id.lv_reply);
		btnSend = (Button) findViewById(R.id.tv_card_spec_send, true);
		etReplyContent = (EditText) findViewById(R.id.et_card_spec_input);
		tvNickName = (TextView) findViewById(R.id.tv_item_card_reply_answer);
		tvFloor = (TextView) findViewById(R.id.tv_item_card_reply_floor);
		tvTime = (TextView) findViewById(R.id.tv_item_card_reply_time);
		tvZan = (TextView) findViewById(R.id.tv_zan);
		tvContent = (TextView) findViewById(R.id.tv_item_card_reply_content);
		tvLevel = (TextView) findViewById(R.id.tv_level);
		llZan = (LinearLayout) findViewById(R.id.ll_zan, true);
		ivHead = (ImageView) findViewById(R.id.iv_item_card_reply, true);
		expressionViewpager = (ViewPager) findViewById(R.id.vPager);
		llFaceContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		cbFace = (CheckBox) findViewById(R.id.iv_card_spec_face);
	}

	@Override
	public void initLists(Bundle savedInstanceState) {
		listView.setXListViewListener(this);
		// The emoji panel is shown only while this checkbox is checked.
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
	}

	@Override
	public void initDatas(Bundle savedInstanceState) {
		// Must be a non-null reply, because sendMessage, doReply, doZan and getReply all read its
		// id.
		replyInfo = (ReplyListInfo) mActivity.getIntent().getSerializableExtra(
				"com.qianseit.westore.EXTRA_DATA");
		// Only load-more is offered from the list.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		// Runs before the two getGridChildView calls, which read reslist and need at least 20
		// names in it.
		reslist = getExpressionRes(35);
		List<View> views = new ArrayList<View>();
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);
		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
	}

	@Override
	public void onClick(View v) {
		if (v == btnSend) {
			// Whitespace-only input is rejected; doReply posts the trimmed text.
			if (TextUtils.isEmpty(etReplyContent.getText().toString().trim())) {
				showToast("输入的内容不能空哦!");
			} else {
				doReply();
			}
		} else if (v == llZan) {
			doZan();
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void sendMessage(Bundle savedInstanceState) {
		ProgressDialog.openDialog(mActivity);
		HttpUtil.getReplyDetail(replyInfo.getId(), new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg,
					JSONObject resultObject) {
				// On failure, or if getString throws before getReply, no sub-reply page is
				// requested.
				if (isSuccess) {
					Gson gson = new Gson();
					try {
						// Replaces the object passed in the intent; a null result leaves the
						// header blank and keeps the intent's reply for the list.
						ReplyListInfo parsed = gson.fromJson(
								resultObject.getString("reply"),
								ReplyListInfo.class);
						if (parsed != null) {
							replyInfo = parsed;
							tvNickName.setText(Run.decoderToUTF_8(replyInfo
									.getNickname()));
							tvFloor.setText(replyInfo.getFloor());
							tvTime.setText(Run.decoderToUTF_8(replyInfo
									.getDatetime()));
							tvContent.setText(SmileUtils
									.getSmiledText(mContext,
											Run.decoderToUTF_8(replyInfo
													.getContent())));
							tvZan.setText(replyInfo.getAssistcount());
							// A level of 3 is shown as "LV3".
							tvLevel.setText("LV" + replyInfo.getLevel());
							mImageLoader.displayImage(
									replyInfo.getHeadphoto(), ivHead);
						}
						// Runs after the header is filled, so the list request uses the server's
						// reply id when one was parsed.
						getReply();
					} catch (Exception e) {

					}
				}
			}
		});
	}

	private void doReply() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("replyid", replyInfo.getId());
		params.addQueryStringParameter("content", etReplyContent.getText()
				.toString().trim());
		HttpUtil.replyToReply(params, new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg,
					JSONObject resultObject) {
				// The server message is shown whether or not the post succeeded.
				showToast(msg);
				if (isSuccess) {
					Run.hideKeyboard(mActivity);
					// The input is cleared only on success, so the text is kept for another try
					// after a failure.
					etReplyContent.setText("");
					Gson gson = new Gson();
					try {
						ReplyUserInfo info = gson.fromJson(
								resultObject.getString("result"),
								ReplyUserInfo.class);
						// The new reply goes to the end of the shown list without reloading any
						// page.
						replyAdapter.add(info);
					} catch (Exception e) {

					}
				}

			}
		});
	}

	private void doZan() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("replyid", replyInfo.getId());
		// The request always sends status 1; the server's returned status decides the direction of
		// the count change below.
		params.addQueryStringParameter("status", "1");
		HttpUtil.assistReply(params, new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg,
					JSONObject resultObject) {
				if (isSuccess) {
					try {
						String status = resultObject.getString("status");
						// A count that is not a number throws NumberFormatException, which is
						// caught, and nothing is updated.
						int replyCount = Integer.parseInt(replyInfo
								.getAssistcount());
						// With a count of "5", a returned status of "0" gives 4 and any other
						// status gives 6.
						if (TextUtils.equals(status, "0")) {
							replyCount--;
						} else {
							replyCount++;
						}

						// The shown value never drops below 0.
						tvZan.setText(String.valueOf(replyCount < 0 ? 0
								: replyCount));
						replyInfo.setAssistcount(String.valueOf(replyCount));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void getReply() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("replyid", replyInfo.getId());
		params.addQueryStringParameter("startpage",
				String.valueOf(startpage));
		// Pages hold 15 sub-replies.
		params.addQueryStringParameter("pagecount", "15");
		HttpUtil.getReplyToReplyList(params, new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg,
					JSONObject resultObject) {
				// Both list spinners are stopped before the result is checked, so they stop
				// whatever the outcome.
				onStopLoad();
				if (isSuccess) {
					Gson gson = new Gson();
					try {
						Type lt = new TypeToken<List<ReplyUserInfo>>() {
						}.getType();
						List<ReplyUserInfo> infos = gson.fromJson(
								resultObject.getString("replyinfo"), lt);
						// The first successful page creates the adapter, whatever the value of
						// startpage.
						if (replyAdapter == null) {
							replyAdapter = new ReplyAdapter(mContext, infos);
							listView.setAdapter(replyAdapter);
						} else {
							// Page 1 replaces the whole list, as after onRefresh; later pages are
							// appended.
							if (startpage == 1) {
								replyAdapter.refreshList(infos);
							} else {
								replyAdapter.addAll(infos);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// The guard keeps the index at 1 or more, so a failed first page stays at
						// page 1.
						if (startpage > 1) {
							startpage--;
						}
					}
				} else {
					if (startpage > 1) {
						startpage--;
					}
					showToast(msg);
				}

			}
		});
	}

	@Override
	public void onRefresh() {
		// Setting page 1 makes getReply replace the list instead of appending to it.
		startpage = 1;
		getReply();
	}

	@Override
	public void onLoadMore() {
		// The page number goes up before the request and is rolled back if it fails, so a
		// failed page is asked for again on the next load-more.
		startpage++;
		getReply();
	}

	private void onStopLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Sets the list's refresh-time label to a fixed text, not to a clock value.
		listView.setRefreshTime("刚刚");
	}

	/**
	 * 得到表情图片列表
	 * 
	 * @param getSum
	 *            需要的表情的个数
	 */
	public List<String> getExpressionRes(int getSum) {
		List<String> reslist = new ArrayList<String>();
		// Names are one-based, so 35 gives ee_1 to ee_35; zero or a negative count gives an empty
		// list.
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
		View view = View.inflate(mContext, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (i == 1) {
			// The first page takes names 0 to 19; with 35 names it shows 20 emoji plus the delete
			// cell, 21 cells in all.
			List<String> list1 = reslist.subList(0, 20);
			list.addAll(list1);
		} else if (i == 2) {
			// The second page takes the rest, so with 35 names it shows 15 emoji plus the delete
			// cell.
			list.addAll(reslist.subList(20, reslist.size()));
		}
		// Every page ends with the delete cell, including a page index other than 1 or 2, which
		// holds only this cell.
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
						// Looks up a public static field of SmileUtils named after the cell, such
						// as ee_1, and appends its string value as smiley text; a missing field
						// throws, is caught, and nothing is appended.
						Field field = clz.getField(filename);
						etReplyContent.append(SmileUtils.getSmiledText(
								mActivity, (String) field.get(null)));
					} else { // 删除文字或者表情
						if (!TextUtils.isEmpty(etReplyContent.getText())) {

							int selectionStart = etReplyContent
									.getSelectionStart();// 获取光标的位置
							// With the cursor at position 0 there is nothing before it to delete.
							if (selectionStart > 0) {
								String body = etReplyContent.getText()
										.toString();
								String tempStr = body.substring(0,
										selectionStart);
								// If the text from the last "[" up to the cursor is a SmileUtils
								// key, the whole token is deleted at once; otherwise only the
								// character before the cursor is removed.
								int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
								if (i != -1) {
									CharSequence cs = tempStr.substring(i,
											selectionStart);
									if (SmileUtils.containsKey(cs.toString()))
										etReplyContent.getEditableText()
												.delete(i, selectionStart);
									else
										etReplyContent.getEditableText()
												.delete(selectionStart - 1,
														selectionStart);
								} else {
									// With no "[" before the cursor, one character is removed.
									etReplyContent.getEditableText().delete(
											selectionStart - 1, selectionStart);
								}
							}
						}

					}
				} catch (Exception e) {

				}
			}
		});
		return view;
	}

	/**
	 * Lists the sub-replies, showing each one's nickname and its content with smileys.
	 */
	private class ReplyAdapter extends BaseListAdapter<ReplyUserInfo> {

		public ReplyAdapter(Context context, List<ReplyUserInfo> datalist) {
			super(context, datalist);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_reply_detail_userview, null);
			}
			TextView tvUsername = ViewHolder.get(convertView,
					R.id.tv_item_card_reply_reply);
			TextView tvContent = ViewHolder.get(convertView,
					R.id.tv_item_card_reply_reply_content);
			ImageView ivZan = ViewHolder.get(convertView,
					R.id.iv_item_card_reply_reply);
			// Sub-reply rows have no like icon, so it is hidden on every bound row, recycled ones
			// included.
			ivZan.setVisibility(View.GONE);
			ReplyUserInfo userInfo = getList().get(position);
			// The nickname and content are decoded before display, as the header's text is.
			tvUsername.setText(decoderToUTF_8(userInfo.nickname));
			tvContent.setText(SmileUtils.getSmiledText(mContext,
					decoderToUTF_8(userInfo.content)));
			return convertView;
		}
	}

	/**
	 * Gson fills these fields by name from the JSON items of the "replyinfo" and "result" arrays
	 * or objects; this screen shows only nickname and content.
	 */
	private class ReplyUserInfo {
		public String id;
		public String nickname;
		public String userid;
		public String content;
	}
}
