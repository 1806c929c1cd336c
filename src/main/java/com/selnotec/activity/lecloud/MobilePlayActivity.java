/*
 * Plays a live stream chosen from intent extras and pairs it with a chat room, a follow button and
 * a tip dialog. onCreate reads the extras in initData, builds the player in initView, then calls
 * getLiveDetail. The success callback of getLiveDetail sets anchorman and toChatUsername, fills
 * the header, loads tips and, for a logged-in user, joins the room through onChatRoomViewCreation,
 * onConversationInit and onListViewCreation. Chat events are registered in onResume and
 * unregistered in onStop, and incoming messages are posted to the UI thread into leChatAdapter.
 * The tip dialog shares amount and payType with doPay.
 */
package com.selnotec.activity.lecloud;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.EMChatRoomChangeListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.EMValueCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatRoom;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.EMLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lecloud.sdk.surfaceview.ISurfaceView;
import com.lecloud.sdk.surfaceview.impl.BaseSurfaceView;
import com.lecloud.sdk.videoview.VideoViewListener;
import com.lecloud.sdk.videoview.mobile.IMobileLiveVideoView;
import com.lecloud.sdk.videoview.mobile.MobileLiveVideoView;
import com.lecloud.skin.videoview.mobile.UIMobileLiveVideoView;
import com.lecloud.skin.videoview.mobile.VideoDragSurfaceView;
import com.lecloud.skin.videoview.pano.mobile.PanoMobileVideoView;
import com.lecloud.skin.videoview.pano.mobile.UIPanoMobileVideoView;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnotec.activity.adapter.LeChatAdapter;
import com.selnotec.activity.adapter.RewardImageAdapter;
import com.selnotec.activity.base.BaseActivity;
import com.selnotec.activity.base.BaseApplication;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.custom.CircleImageView;
import com.selnotec.activity.custom.HorizontalListView;
import com.selnotec.activity.lecloud.utils.VideoLayoutParams;
import com.selnotec.bean.AnchormanInfo;
import com.selnotec.bean.LiveBean;
import com.selnotec.bean.RewardInfo;
import com.selnotec.bean.UserInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.util.PayUtil;
import com.selnotec.util.PayUtil.OnPayResultListener;
import com.ydh6.sports.R;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MobilePlayActivity extends BaseActivity implements OnClickListener, EMEventListener {

	/**
	 * Created only in initView when the play mode is 10003, so every lifecycle and event method
	 * checks it for null first.
	 */
	private IMobileLiveVideoView videoView;
	private String customerId = null; // 乐视传过来的Id
	private boolean mHasSkin; // 用户传过来是否有皮肤
	private boolean mPano;
	/**
	 * Stream address from the "path" extra, handed to setDataSource once the view is attached.
	 */
	private String mPlayUrl;
	/**
	 * Bundle from the most recent event 210, kept so surface sizing can read its width and height.
	 */
	private Bundle mVideoBundle; // videoInfoMap

	public static final String DATA = "data";

	/**
	 * Filled only when event 210 arrives while the player is a UIMobileLiveVideoView.
	 */
	private ISurfaceView surfaceView = null;

	/**
	 * Built on first use by showErrorDialog and reused after that.
	 */
	private AlertDialog errorDialog;

	private Bundle mBundle;

	private ImageView ivClose;

	/**
	 * Sent as the "liveId" query parameter by both getLiveDetail and the follow request.
	 */
	private String liveId;

	/**
	 * Defaults to -1 when the extra is absent, which matches no case in initView.
	 */
	private int mPlayMode; // 播放模式

	private CircleImageView ivUserhead;

	private TextView tvUsername;

	private ImageView btnFollow;

	private TextView tvSend;

	private EditText etComment;

	private ImageView btnReward;

	private HorizontalListView rewardList;

	private ListView listViewChat;
	/**
	 * Stays null until the chat room is joined, so sendText and onEvent check it before
	 * refreshing.
	 */
	private LeChatAdapter leChatAdapter;

	/**
	 * Registered in onConversationInit and removed in onDestroy.
	 */
	private EMChatRoomChangeListener chatRoomChangeListener;

	/**
	 * Rebuilt on every reward click by initRewardDialog, and dismissed whenever the activity
	 * resumes.
	 */
	private Dialog rewardDialog;

	/**
	 * Null until getLiveDetail succeeds; the reward button and getRewardList both wait for it.
	 */
	private AnchormanInfo anchorman;

	/**
	 * "0" sends doPay down the wx_pay path and "1" down the aliPay path; null means no method
	 * picked yet.
	 */
	private String payType;

	/**
	 * Holds "1", "5", "10" or the raw text typed in the other-amount box, with null meaning
	 * nothing chosen; it lives on the activity, so a value survives into the next dialog.
	 */
	private String amount;

	public EMChatRoom room; // 聊天室

	/**
	 * Starts as the "groupId" extra and is replaced by the live detail's chat room once that
	 * loads.
	 */
	private String toChatUsername; // 主播传过来的聊天室名称

	private InputMethodManager manager;

	private ImageView iv_chat;

	/**
	 * Shown in place of iv_chat while typing; updateChatInputView swaps the two.
	 */
	private View chat_input_view;


	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Adjust-resize makes the window shrink above the soft keyboard, keeping the comment field
		// in view.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_play);
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		tvSend = (TextView) findViewById(R.id.tv_send);
		etComment = (EditText) findViewById(R.id.et_comment);
		btnReward = (ImageView) findViewById(R.id.iv_reward);
		btnFollow = (ImageView) findViewById(R.id.btn_follow);
		rewardList = (HorizontalListView) findViewById(R.id.reward_list);
		listViewChat = (ListView) findViewById(R.id.chat_listView);
		iv_chat = (ImageView) findViewById(R.id.iv_chat);
		chat_input_view = findViewById(R.id.chat_view);
		tvUsername = (TextView) findViewById(R.id.tv_username);
		ivUserhead = (CircleImageView) findViewById(R.id.iv_userhead);
		ivClose = (ImageView) findViewById(R.id.iv_close);
		tvSend.setOnClickListener(this);
		btnReward.setOnClickListener(this);
		btnFollow.setOnClickListener(this);
		ivClose.setOnClickListener(this);
		iv_chat.setOnClickListener(this);
		// initData must come first, because initView needs mPlayMode and mPlayUrl and
		// getLiveDetail needs liveId.
		initData();
		initView();
		getLiveDetail();
	}

	/**
	 * 从前一页面中获取播放信息
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// All play settings arrive nested in one bundle under the DATA key, not as separate
			// extras.
			mBundle = intent.getBundleExtra(DATA);
			if (mBundle != null) {
				liveId = mBundle.getString("liveId");
				mHasSkin = mBundle.getBoolean("hasSkin");
				mPano = mBundle.getBoolean("pano");
				customerId = mBundle.getString("customerId"); // 由乐视提供
				mPlayUrl = mBundle.getString("path");
				toChatUsername = mBundle.getString("groupId"); // 主播的聊天室
				mPlayMode = mBundle.getInt("playMode", -1);
			}
		}
	}

	/**
	 * 根据播放模式生成对应的播放器
	 */
	private void initView() {
		switch (mPlayMode) {
		case 10003: // 直播
			// mHasSkin picks the skinned UI classes and mPano picks the panoramic ones, giving
			// four players; for example, hasSkin true with pano false gives UIMobileLiveVideoView.
			videoView = mHasSkin ? mPano ? new UIPanoMobileVideoView(this, customerId, true) // 全景视频
					: new UIMobileLiveVideoView(this, customerId, true)// 直播视频
					: mPano ? new PanoMobileVideoView(this, customerId) : new MobileLiveVideoView(this, customerId);
			break;
		}
		videoView.setVideoViewListener(mVideoViewListener);
		RelativeLayout videoContainer = (RelativeLayout) findViewById(R.id.videoContainer);
		// The container size is derived from the full screen size through VideoLayoutParams.
		Point screenSize = Run.getScreenSize(getWindowManager());
		videoContainer.addView((View) videoView,
				VideoLayoutParams.computeContainerSize(this, screenSize.x, screenSize.y));
		videoView.setDataSource(mPlayUrl); // 播放源
	}

	private void getLiveDetail() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("liveId", liveId);
		HttpUtil.getLiveDetail(params, new JsonCallBack() {

			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				try {
					if (isSuccess) {
						// getString throws when "anchorman" or "live" is missing, which skips the
						// rest of this block; a missing followLive reads as 0 and shows the
						// not-followed icon.
						String anch = resultObject.getString("anchorman");
						String live = resultObject.getString("live");
						int followLive = resultObject.optInt("followLive");
						LiveBean liveBean = new Gson().fromJson(live, LiveBean.class);
						// The server's chat room id overrides the extra, so the room joined later
						// comes from this value.
						toChatUsername = liveBean.getChatRoom();
						anchorman = new Gson().fromJson(anch, AnchormanInfo.class);
						if (followLive == 1) {
							btnFollow.setImageResource(R.drawable.icon_attention_ok);
						} else {
							btnFollow.setImageResource(R.drawable.attention);
						}
						ImageLoader.getInstance().displayImage(anchorman.getMember().getHeadphoto(), ivUserhead);
						tvUsername.setText(anchorman.getMember().getNickname());
						// Called here rather than in onCreate because it needs anchorman to be
						// set.
						getRewardList();
						// Only users with an id join the chat; others still see the stream and
						// header.
						if(BaseApplication.getInstance().getUserId_2()!=null) {
							onChatRoomViewCreation();
						}
					}
				} catch (JSONException e) {

				}
			}
		});
	}

	private void getRewardList() {
		if (anchorman != null) {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("anchormanId", anchorman.getId());
			HttpUtil.getAnchormanTips(params, new JsonCallBack() {

				@Override
				public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
					if (isSuccess) {
						// optString gives an empty string for a missing list, which Gson parses to
						// null, so the check below covers it.
						List<RewardInfo> liveList = new Gson().fromJson(resultObject.optString("tipList"),
								new TypeToken<List<RewardInfo>>() {
								}.getType());
						// An empty or missing list leaves the strip's current adapter in place.
						if (liveList != null && liveList.size() > 0) {
							rewardList
									.setAdapter(new RewardImageAdapter(MobilePlayActivity.this, liveList));
						}
					}
				}
			});
		}
	}
	/**
	 * 初始时，加入聊天组
	 */
	protected void onChatRoomViewCreation() {
		// Joining is asynchronous; the room fetch and list setup run only on success and are
		// posted to the UI thread because they touch views.
		EMChatManager.getInstance().joinChatRoom(toChatUsername, new EMValueCallBack<EMChatRoom>() {

			@Override
			public void onSuccess(EMChatRoom value) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						room = EMChatManager.getInstance().getChatRoom(toChatUsername);
						onConversationInit();
						onListViewCreation();
					}
				});
			}

			@Override
			public void onError(final int error, String errorMsg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast("加入聊天室失败");
					}
				});
				// The failure is logged with the error code after the toast is queued.
				EMLog.d("chat", "join room failure : " + error);
			}
		});
	}
	
	/**
	 * 初始化聊天监听
	 */
	protected void onConversationInit() {
		// The listener reacts only to events for this room: the activity closes when the room is
		// destroyed or when the current user is the one kicked.
		chatRoomChangeListener = new EMChatRoomChangeListener() {

			@Override
			public void onChatRoomDestroyed(String roomId, String roomName) {
				if (roomId.equals(toChatUsername)) {
					finish();
				}
			}

			@Override
			public void onMemberJoined(String roomId, String participant) {

			}

			@Override
			public void onMemberExited(String roomId, String roomName, String participant) {

			}

			@Override
			public void onMemberKicked(String roomId, String roomName, String participant) {
				if (roomId.equals(toChatUsername)) {
					String curUser = EMChatManager.getInstance().getCurrentUser();
					if (curUser.equals(participant)) {
						// A kicked user also leaves the room before the screen closes.
						EMChatManager.getInstance().leaveChatRoom(toChatUsername);
						finish();
					}
				}
			}
		};
		// Kept in a field so onDestroy can remove this same instance.
		EMChatManager.getInstance().addChatRoomChangeListener(chatRoomChangeListener);
	}

	/**
	 * 初始化ListView
	 */
	protected void onListViewCreation() {
		// The adapter is bound to the room id so it works on that room's messages.
		leChatAdapter = new LeChatAdapter(MobilePlayActivity.this, toChatUsername);
		listViewChat.setAdapter(leChatAdapter);

		// 隐藏键盘
		listViewChat.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				// Returning false leaves the touch to the list, so scrolling still works after the
				// keyboard hides.
				return false;
			}
		});
		
		// 刚进入聊天室的提示
		String nickname = BaseApplication.getInstance().mUserInfo.getNickname();
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setChatType(ChatType.ChatRoom);
		TextMessageBody txtBody = new TextMessageBody(nickname);
		message.addBody(txtBody);
		message.setReceipt(toChatUsername);
		// room_title=1 together with chat_room_nick sets this notice apart from ordinary text;
		// LeChatAdapter decides how it is shown.
		message.setAttribute("room_title", 1);
		message.setAttribute("chat_room_nick", nickname);
		leChatAdapter.refresh(message);
		sendMsgInBackground(message);
	}

	@Override
	public void onClick(View v) {
		// Clicks are told apart by view identity, since one listener serves all five buttons.
		if (v == tvSend) {
			String comment = etComment.getText().toString();
			if (TextUtils.isEmpty(comment)) {
				showToast("内容不能为空哦");
			} else if (toChatUsername == null) {
				showToast("发送失败，您未成功加入聊天室,请重新登录");
				updateChatInputView(false);
				hideKeyboard();
			} else {
				hideKeyboard();
				// sendText clears the field, and updateChatInputView clears it again while hiding
				// the input.
				sendText(comment);
				updateChatInputView(false);
			}
		} else if (v == btnReward) {
			// 主播信息尚未加载时不弹出打赏框
			if (anchorman != null) {
				// The dialog is rebuilt on each click so it shows the current anchorman data with
				// fresh listeners.
				initRewardDialog();
				rewardDialog.show();
			}
		} else if (v == btnFollow) {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("liveId", liveId);
			HttpUtil.followLive(params, new JsonCallBack() {

				@Override
				public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
					if (isSuccess) {
						// A status of "0" shows the follow icon and any other value shows the
						// followed icon, so the server's reply sets the state.
						if (TextUtils.equals(resultObject.optString("status"), "0")) {
							btnFollow.setImageResource(R.drawable.attention);
						} else {
							btnFollow.setImageResource(R.drawable.icon_attention_ok);
						}
					}
				}
			});
		} else if (v == ivClose) {
			back();
		} else if (v==iv_chat) {
			// Uses the same login test as getLiveDetail uses before joining the chat.
			if(BaseApplication.getInstance().getUserId_2()==null) {
				showToast("您未登录");
			}else {
				updateChatInputView(true);
			}
		}
	}

	private void updateChatInputView(boolean isShow) {
		// Text is cleared when the input opens and when it closes.
		etComment.setText("");
		if (isShow) {
			iv_chat.setVisibility(View.GONE);
			chat_input_view.setVisibility(View.VISIBLE);
		} else {
			iv_chat.setVisibility(View.VISIBLE);
			chat_input_view.setVisibility(View.GONE);
		}
	}

	private void initRewardDialog() {
		String name = BaseApplication.getInstance().mUserInfo.getNickname();
		rewardDialog = new Dialog(this, R.style.reward_dialog);
		View inflate = getLayoutInflater().inflate(R.layout.dialog_reward, null);
		ImageView ivColse = (ImageView) inflate.findViewById(R.id.iv_close);
		final EditText etAmount = (EditText) inflate.findViewById(R.id.et_amount);
		final TextView tvOther = (TextView) inflate.findViewById(R.id.other_money);
		TextView myName = (TextView) inflate.findViewById(R.id.my_name);
		TextView username = (TextView) inflate.findViewById(R.id.username);
		TextView tvSign = (TextView) inflate.findViewById(R.id.tv_sign);
		ImageView ivHead = (ImageView) inflate.findViewById(R.id.iv_head);
		myName.setText(name);
		username.setText(anchorman.getMember().getNickname());
		String sign = anchorman.getMember().getSign();
		if (TextUtils.isEmpty(sign)) {
			tvSign.setVisibility(View.GONE);
		} else {
			tvSign.setText(sign);
		}
		ImageLoader.getInstance().displayImage(anchorman.getMember().getHeadphoto(), ivHead);

		View relWechat = inflate.findViewById(R.id.rel_wechat);
		View relAli = inflate.findViewById(R.id.rel_ali);
		Button btn_pay = (Button) inflate.findViewById(R.id.btn_pay);
		final RadioButton rbWechat = (RadioButton) inflate.findViewById(R.id.rb_wechat);
		final RadioButton rbAli = (RadioButton) inflate.findViewById(R.id.rb_ali);
		final RadioGroup rgSelect = (RadioGroup) inflate.findViewById(R.id.rg_select);

		// 点击支付
		btn_pay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The amount is checked before the pay method, so only the first missing choice is
				// reported.
				if (amount == null) {
					showToast("请选择打赏金额");
				} else if (payType == null) {
					showToast("请选择支付方式");
				} else {
					doPay();
				}
			}
		});

		// 选择金额
		rgSelect.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Preset buttons overwrite any typed amount; clearCheck reports -1, which matches
				// no branch here.
				if (checkedId == R.id.rb_one) {
					amount = "1";
				} else if (checkedId == R.id.rb_five) {
					amount = "5";
				} else if (checkedId == R.id.rb_ten) {
					amount = "10";
				}
			}
		});

		ivColse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rewardDialog.dismiss();
			}
		});

		// 监听其他金额输入框
		etAmount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke replaces amount with the whole field text, so typing overrides a
				// preset.
				amount = etAmount.getText().toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 其他金额
		tvOther.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// setText("") fires the watcher and sets amount to an empty string; when the box
				// is opening, amount is then reset to null and the presets are unchecked, so a new
				// choice is needed.
				etAmount.setText("");
				if (etAmount.getVisibility() == View.VISIBLE) {
					etAmount.setVisibility(View.GONE);
				} else {
					amount = null;
					rgSelect.clearCheck();
					etAmount.setVisibility(View.VISIBLE);
				}
			}
		});

		// 选择支付宝支付
		relAli.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The two method buttons are checked by hand because their rows, not a RadioGroup,
				// handle the clicks.
				rbAli.setChecked(true);
				rbWechat.setChecked(false);
				payType = "1";
			}
		});

		// 选择微信支付
		relWechat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rbAli.setChecked(false);
				rbWechat.setChecked(true);
				payType = "0";
			}
		});
		// The dialog is only built here; the caller shows it.
		rewardDialog.setContentView(inflate);
	}

	/**
	 * 调用服务器接口支付
	 */
	private void doPay() {
		RequestParams params = new RequestParams();
		// anchorman is non-null here because the reward button opens this dialog only once the
		// detail has loaded.
		params.addQueryStringParameter("anchormanId", anchorman.getId());
		params.addQueryStringParameter("amount", amount);
		params.addQueryStringParameter("payMethod", payType);
		HttpUtil.gratuity(params, new JsonCallBack() {

			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				if (isSuccess) {
					try {
						// A missing "result" throws, and the error is printed without any payment
						// starting.
						JSONObject result = resultObject.getJSONObject("result");
						// "0" passes the whole result object to wx_pay; any other value passes
						// only its "sign" field to aliPay, whose reply is shown as a toast on the
						// UI thread.
						if (TextUtils.equals("0", payType)) {
							PayUtil.wx_pay(result, MobilePlayActivity.this);
						} else {
							String sign = result.optString("sign");
							PayUtil.aliPay(MobilePlayActivity.this, sign, new OnPayResultListener() {

								@Override
								public void onResult(final String msg) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											// Concatenating with "" turns a null message into the
											// text "null" rather than failing.
											showToast("" + msg);
										}
									});

								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (videoView != null) {
			videoView.onResume();
		}
		// Any reward dialog still open is closed whenever the activity comes back to the front.
		if (rewardDialog != null) {
			rewardDialog.dismiss();
		}
		// Four event types are registered, but onEvent acts only on new messages.
		EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[] {
				EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage,
				EMNotifierEvent.Event.EventDeliveryAck, EMNotifierEvent.Event.EventReadAck });
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null) {
			videoView.onPause();
		}
	}

	@Override
	protected void onStop() {
		// Pairs with the registration in onResume, so events stop while the screen is hidden.
		EMChatManager.getInstance().unregisterEventListener(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (chatRoomChangeListener != null) {
			EMChatManager.getInstance().removeChatRoomChangeListener(chatRoomChangeListener);
		}
		if (videoView != null) {
			videoView.onDestroy();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (videoView != null) {
			videoView.onConfigurationChanged(newConfig);
		}

	}

	/**
	 * Each player event goes to all three handlers in turn; each handler picks the codes it cares
	 * about.
	 */
	VideoViewListener mVideoViewListener = new VideoViewListener() {

		@Override
		public void onStateResult(int event, Bundle bundle) {
			handleVideoInfoEvent(event, bundle);
			handlePlayerEvent(event, bundle);
			handleLiveEvent(event, bundle);
		}

		@Override
		public String onGetVideoRateList(LinkedHashMap<String, String> map) {
			return "";
		}
	};

	/**
	 * 处理视频详细信息
	 * 
	 * @param event
	 * @param bundle
	 */
	private void handleVideoInfoEvent(int event, Bundle bundle) {

	}

	/**
	 * Player相关信息
	 * 
	 * @param event
	 * @param bundle
	 */
	private void handlePlayerEvent(int event, Bundle bundle) {
		// Event 208 starts playback, 202 and 205 show the error dialog, and 210 sizes the surface
		// from the event bundle.
		switch (event) {
		case 206:
			int errorCode = bundle.getInt("status_code");
			if (errorCode == 500006) {
				
			}
			break;
		case 208:
			if (videoView != null) {
				videoView.onStart();
			}
			break;
		case 202:
		case 205:
			recoverVideoState();
			break;
		case 210:
			if (videoView instanceof UIMobileLiveVideoView) {
				if (videoView != null && videoView instanceof UIMobileLiveVideoView) {
					surfaceView = ((UIMobileLiveVideoView) videoView).getSurfaceView();
					// The bundle is kept before sizing so the latest video size stays available.
					mVideoBundle = bundle;
					computeSurfaceViewSize(mVideoBundle);
				}
			}
			break;
		}
	}

	/**
	 * 恢复播放状态
	 */
	private void recoverVideoState() {
		// Recovery here only shows the error dialog; playback is not restarted.
		showErrorDialog();
	}

	/**
	 * 播放器异常，显示错误弹窗
	 */
	private void showErrorDialog() {
		// The isShowing check keeps repeated error events from stacking dialogs.
		if (errorDialog == null) {
			errorDialog = new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("主播不在，去其他地方看看吧")
					.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
		}
		if (!errorDialog.isShowing()) {
			errorDialog.show();
		}
	}

	/**
	 * 根据视频裸数据大小计算surfaceview大小
	 * 
	 * @param videoBundle
	 *            视频信息
	 */
	private void computeSurfaceViewSize(Bundle videoBundle) {
		// The drag view gets display mode 6, while any other BaseSurfaceView gets mode 1; missing
		// width or height keys read as 0.
		if (surfaceView != null && surfaceView instanceof VideoDragSurfaceView) {
			((VideoDragSurfaceView) surfaceView).setDisplayMode(6);
			int width = videoBundle.getInt("width");
			int height = videoBundle.getInt("height");
			((VideoDragSurfaceView) surfaceView).onVideoSizeChanged(width, height);
		} else if (surfaceView != null && surfaceView instanceof BaseSurfaceView) {
			((BaseSurfaceView) surfaceView).setDisplayMode(1);
			int width = videoBundle.getInt("width");
			int height = videoBundle.getInt("height");
			((BaseSurfaceView) surfaceView).onVideoSizeChanged(width, height);
		}
	}

	/**
	 * 直播中的相关信息返回
	 * 
	 * @param event
	 * @param bundle
	 */
	private void handleLiveEvent(int event, Bundle bundle) {

	}

	public void sendText(String content) {
		// Empty text sends nothing, which matches the check already made in onClick.
		if (content.length() > 0) {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			message.setChatType(ChatType.ChatRoom);
			TextMessageBody txtBody = new TextMessageBody(content);
			message.addBody(txtBody);
			message.setReceipt(toChatUsername);
			etComment.setText("");
			// The nickname falls back to the username when empty; with no user info, the message
			// goes out without a chat_room_nick attribute.
			UserInfo mUserInfo = BaseApplication.getInstance().mUserInfo;
			if (mUserInfo != null) {
				String nickName = mUserInfo.getNickname();
				if (TextUtils.isEmpty(nickName)) {
					nickName = mUserInfo.getUsername();
				}
				message.setAttribute("chat_room_nick", nickName);
			}
			// Before the room is joined there is no adapter, so the message is sent without being
			// shown locally.
			if (leChatAdapter != null) {
				leChatAdapter.refresh(message);
			}
			sendMsgInBackground(message);
		}
	}

	/**
	 * 返回
	 */
	public void back() {
		// Closing through the close button also unregisters events and leaves the room before
		// finishing.
		EMChatManager.getInstance().unregisterEventListener(this);
		if (toChatUsername != null) {
			EMChatManager.getInstance().leaveChatRoom(toChatUsername);
		}
		finish();

	}

	@Override
	public void onBackPressed() {
		// The default back handling finishes the activity first, and then the room is left.
		super.onBackPressed();
		if (toChatUsername != null) {
			EMChatManager.getInstance().leaveChatRoom(toChatUsername);
		}
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		// Only new messages are handled; offline, delivery and read events fall through to
		// default.
		switch (event.getEvent()) {
		case EventNewMessage:
			final EMMessage message = (EMMessage) event.getData();

			// The adapter refresh touches views, so it is posted to the UI thread from the chat
			// callback.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (leChatAdapter != null) {
						leChatAdapter.refresh(message);
					}
				}
			});
			break;

		default:
			break;
		}
	}

	public void sendMsgInBackground(EMMessage message) {
		// The send result is not used; the message was already added to the list by the caller.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {

			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String error) {
			}
		});
	}
	
	 /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // hideSoftInputFromWindow needs the focused view's window token, so with nothing focused
        // nothing happens.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
	
}
