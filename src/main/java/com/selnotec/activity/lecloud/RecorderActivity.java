/*
 * Pushes a live video stream from the phone to the stream URL passed in the launching intent, and
 * runs a chat room beside it on the same screen. onCreate reads the intent extras, configures the
 * publisher skin and asks the server for live details. When the details arrive they fill the top
 * bar, start the tip list request and join the chat room. A successful join installs the room
 * listener and the chat adapter, which both outgoing messages (sendText) and incoming ones
 * (onEvent) feed. Leaving goes through a confirm dialog: if still recording, the stream is stopped
 * first, and the button then turns into the exit button; finishing triggers the stop-live request
 * in onPause.
 */
package com.selnotec.activity.lecloud;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.EMChatRoomChangeListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.EMNotifierEvent.Event;
import com.easemob.EMValueCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatRoom;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.EMLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.le.skin.BaseSkinView.OnChatListener;
import com.le.skin.BaseSkinView.OnLiveMessageListener;
import com.le.skin.PublisherSkinView;
import com.le.skin.ui.SkinParams;
import com.letv.recorder.util.LeLog;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnotec.activity.adapter.LeChatAdapter;
import com.selnotec.activity.adapter.RewardImageAdapter;
import com.selnotec.activity.base.BaseActivity;
import com.selnotec.activity.base.BaseApplication;
import com.selnotec.activity.custom.CircleImageView;
import com.selnotec.activity.custom.HorizontalListView;
import com.selnotec.bean.AnchormanInfo;
import com.selnotec.bean.LiveBean;
import com.selnotec.bean.RewardInfo;
import com.selnotec.bean.UserInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机推流
 * 
 */
public class RecorderActivity extends BaseActivity implements OnClickListener,EMEventListener{

	/**
	 * Owns the camera preview, the stream publisher, the chat list and the top container; every
	 * lifecycle callback below is forwarded to it.
	 */
	private PublisherSkinView skinView;
	/**
	 * Defaults to true when the extra is absent; it is inverted when passed to setLanscape, so a
	 * vertical request means landscape is false.
	 */
	private boolean isVertical;
	private String pushSteamUrl;
	private String pushName; 
	private TextView my_live_title;
	
	public EMChatRoom room;
	private TextView my_line_content;
	private TextView my_open_live;
	private View my_publish_view;
	private InputMethodManager manager;
	private ImageView btnFollow;
	/** 聊天室的id **/
	private String toChatUsername;
	private final int pagesize = 20;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on for the whole broadcast, and resizes the layout so the chat input
		// stays above the soft keyboard.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		isVertical = getIntent().getBooleanExtra("isVertical", true);
		pushSteamUrl = getIntent().getStringExtra("streamUrl");
		pushName = getIntent().getStringExtra("pushName");
		liveId = getIntent().getStringExtra("liveId");
		if (TextUtils.isEmpty(pushSteamUrl)) {
		}
		LeLog.w("推流地址是:" + pushSteamUrl);
		setContentView(R.layout.activity_stream_recorder);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		skinView = (PublisherSkinView) findViewById(R.id.psv_stream_recorder);
		my_live_title = (TextView) findViewById(R.id.my_live_title);
		my_line_content = (TextView) findViewById(R.id.my_line_content);
		my_open_live = (TextView) findViewById(R.id.my_open_live);
		my_end_title = (TextView) findViewById(R.id.my_end_title);
		my_publish_view = findViewById(R.id.my_publish_view);
		// These params are set on the skin before initPublish receives the stream URL, with a
		// fixed 720 by 1080 pixel video size.
		SkinParams skinParams = skinView.getSkinParams();
		// 录制选取是否横屏,true为横屏，false为竖屏
		skinParams.setLanscape(!isVertical);
		// 设置视频宽度，单位px
		skinParams.setVideoWidth(720);
		// 设置视频高度，单位px
		skinParams.setVideoHeight(1080);
		skinView.initPublish(pushSteamUrl);
		
		// Must run before getLiveDetail, because the detail callback writes into ivUserhead,
		// tvUsername and btnFollow, which are created here.
		initTopContainer();
		getLiveDetail();
		my_open_live.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button text serves as state: "开启直播" starts publishing, and after code 110
				// sets it to "确认", a click calls back() to leave.
				if (TextUtils.equals("开启直播", my_open_live.getText().toString())) {
					skinView.openClickPublisher();
				}else{
					back();
				}
			}
		});
		skinView.setOnLiveMessageListener(new OnLiveMessageListener() {

			@Override
			public void onMessage(Message msg) {
				// Status codes from the skin: 100 and 102 are connect or push failures, 104 means
				// the first frame went out, and 110 means publishing stopped.
				switch (msg.what) {
				case 100:
					Log.d("recorder", "UI mHandler，RTMP 连接建立失败");
					showToast("开启直播失败");
					break;
				case 102:
					Log.d("recorder", "UI mHandler，RTMP 推流失败");
					showToast("开启直播失败");
					break;
				case 104:
					Log.d("recorder", "UI mHandler，RTMP 第一帧画面推流成功");
					// Hiding the overlay also changes onBackPressed, which then shows the confirm
					// dialog instead of leaving directly.
					my_publish_view.setVisibility(View.GONE);
					break;
				case 110:
					Log.d("recorder", "UI mHandler，停止推流");
					my_publish_view.setVisibility(View.VISIBLE);
					my_end_title.setVisibility(View.VISIBLE);
					my_open_live.setText("确认");
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * 头部用户信息视图
	 */
	private String liveId;
	private CircleImageView ivUserhead;
	private TextView tvUsername;
	private HorizontalListView rewardList;
	/**
	 * Inflates the header layout and hands it to the skin; the close icon and follow button route
	 * to this activity's onClick.
	 */
	private void initTopContainer(){
		View container = getLayoutInflater().inflate(R.layout.lecloud_top_container, null);
		ivUserhead = (CircleImageView) container.findViewById(R.id.iv_userhead);
		tvUsername = (TextView) container.findViewById(R.id.tv_username);
		btnFollow = (ImageView) container.findViewById(R.id.btn_follow);
		rewardList = (HorizontalListView) container.findViewById(R.id.reward_list);
		container.findViewById(R.id.iv_close).setOnClickListener(this);
		btnFollow.setOnClickListener(this);
		
		skinView.addTopContainer(container);
		
	}
	
	/**
	 * 获取主播信息
	 */
	private AnchormanInfo anchorman;
	/**
	 * Sends liveId to the server; on success, the "anchorman" and "live" fields are JSON strings
	 * parsed with Gson. If isSuccess is false or a field is missing, nothing is shown and the chat
	 * room is never joined.
	 */
	private void getLiveDetail(){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("liveId", liveId);
		HttpUtil.getLiveDetail(params, new JsonCallBack() {

			@SuppressWarnings("unused")
			@Override
			public void onSuccess(boolean isSuccess, String msg,
					JSONObject resultObject) {
				if (isSuccess) {
					try {
						String anch = resultObject.getString("anchorman");
						String live = resultObject.getString("live");
						
						anchorman = new Gson().fromJson(anch, AnchormanInfo.class);
						LiveBean liveBean = new Gson().fromJson(live, LiveBean.class);
						// The chat room id comes only from this reply, so toChatUsername stays
						// null until it arrives, which back() and onBackPressed check.
						toChatUsername = liveBean.getChatRoom();
						btnFollow.setVisibility(View.GONE);
						
						ImageLoader.getInstance().displayImage(anchorman.getMember().getHeadphoto(), ivUserhead);
						tvUsername.setText(anchorman.getMember().getNickname());
						my_live_title.setText("直播标题："+liveBean.getTitle());
						my_line_content.setText("直播描述："+liveBean.getContent());
						
						// Both calls depend on values set just above: the tip list needs
						// anchorman, and the join needs toChatUsername.
						getRewardList();
						onChatRoomViewCreation();
					} catch (JSONException e) {
					}
				}
			}
		});
	}
	
	/**
	 * 请求礼物Tip列表
	 */
	private void getRewardList() {
		// Skips the request when the live detail has not been parsed yet.
		if(anchorman != null){
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("anchormanId", anchorman.getId());
			HttpUtil.getAnchormanTips(params, new JsonCallBack() {

				@Override
				public void onSuccess(boolean isSuccess, String msg,
						JSONObject resultObject) {
					if(isSuccess){
						// optString yields an empty string when "tipList" is missing; a null or
						// empty list leaves the reward strip without an adapter.
						List<RewardInfo> liveList = new Gson().fromJson(resultObject.optString("tipList"), new TypeToken<List<RewardInfo>>(){}.getType());
						if(liveList != null && liveList.size() > 0){
							rewardList.setAdapter(new RewardImageAdapter(RecorderActivity.this, liveList));
						}
					}
				}
			});
		}
	}
	
	//聊天室相关
	private LeChatAdapter leChatAdapter;
	private EMChatRoomChangeListener chatRoomChangeListener;
	/**
	 * The join callbacks are posted with runOnUiThread before touching views or showing a toast; a
	 * failure only shows a toast, and chat stays unavailable.
	 */
	protected void onChatRoomViewCreation() {
		EMChatManager.getInstance().joinChatRoom(
				toChatUsername, new EMValueCallBack<EMChatRoom>() {

					@Override
					public void onSuccess(EMChatRoom value) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								room = EMChatManager.getInstance().getChatRoom(
										toChatUsername);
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
						EMLog.d("chat", "join room failure : " + error);
					}
				});
	}
	
	/**
	 * Only events for this screen's room id matter: if the room is destroyed, the screen closes,
	 * and if the current user is kicked, the screen leaves the room and then closes.
	 */
	protected void onConversationInit(){
		chatRoomChangeListener = new EMChatRoomChangeListener() {

					@Override
					public void onChatRoomDestroyed(
							String roomId, String roomName) {
						if (roomId.equals(toChatUsername)) {
							finish();
						}
					}

					@Override
					public void onMemberJoined(String roomId,
							String participant) {

					}

					@Override
					public void onMemberExited(String roomId,
							String roomName, String participant) {

					}

					@Override
					public void onMemberKicked(String roomId,
							String roomName, String participant) {
						if (roomId.equals(toChatUsername)) {
							String curUser = EMChatManager.getInstance()
									.getCurrentUser();
							if (curUser.equals(participant)) {
								EMChatManager.getInstance().leaveChatRoom(
										toChatUsername);
								finish();
							}
						}
					}
				};
		// Registered only after a successful join, which is why onDestroy checks for null before
		// removing it.
		EMChatManager.getInstance().addChatRoomChangeListener(chatRoomChangeListener);
	}
	
	protected void onListViewCreation() {
		leChatAdapter = new LeChatAdapter(this, toChatUsername);
		skinView.setAdapter(leChatAdapter);
		// Empty input only shows a toast; non-empty input hides the keyboard, then sends the
		// message.
		skinView.setOnChatListener(new OnChatListener() {
			
			@Override
			public void onMsg(String msg) {
				if(!TextUtils.isEmpty(msg)){
					hideKeyboard();
					sendText(msg);
					skinView.updateChatView(false);
				}else{
					showToast("内容不能为空");
				}
			}
		});
	}
	
	/**
	 * Builds a text message addressed to the chat room id and tags it with a nickname, falling
	 * back to the username when the nickname is empty. It is added to the local adapter before
	 * sending, so it appears at once whatever the send result.
	 */
	public void sendText(String content) {

		if (content.length() > 0) {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			message.setChatType(ChatType.ChatRoom);
			TextMessageBody txtBody = new TextMessageBody(content);
			message.addBody(txtBody);
			message.setReceipt(toChatUsername);

			// 设置消息的昵称字段
			UserInfo mUserInfo = BaseApplication.getInstance().mUserInfo;
			if (mUserInfo != null) {
				String nick = mUserInfo.getNickname();
				if (TextUtils.isEmpty(nick)) {
					nick = mUserInfo.getUsername();
				}
				message.setAttribute("chat_room_nick", nick);
			}

			leChatAdapter.refresh(message);
			sendMsgInBackground(message);
		}

	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		skinView.onResume();
		// Listens for four event types, but onEvent acts only on new messages; the listener is
		// removed again in onStop.
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] { Event.EventNewMessage,
						Event.EventOfflineMessage, Event.EventDeliveryAck,
						Event.EventReadAck });
	}

	@Override
	protected void onPause() {
		super.onPause();
		skinView.onPause();
		// The stop-live request is sent only when the screen is leaving, since a paused screen
		// keeps streaming; the reply is ignored.
		if (!isFinishing()) {
			return;
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("liveId", liveId);
		HttpUtil.stopLive(params, new JsonCallBack() {

			@Override
			public void onSuccess(boolean isSuccess, String msg,
					JSONObject resultObject) {
				
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		EMChatManager.getInstance().unregisterEventListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when the join never succeeded or the details never loaded.
		if (chatRoomChangeListener != null) {
			EMChatManager.getInstance().removeChatRoomChangeListener(chatRoomChangeListener);
		}
		skinView.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			showBackDialog();
			break;
		case R.id.btn_follow:
			follow();
		default:
			break;
		}
	}
	private TextView my_end_title;
	
	/**
	 * 关注主播
	 */
	private void follow(){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("liveId", liveId);
		HttpUtil.followLive(params, new JsonCallBack() {
			
			@Override
			public void onSuccess(boolean isSuccess, String msg,
					JSONObject resultObject) {
				if (isSuccess) {
					// A "0" status shows the not-followed icon; any other status shows the
					// followed icon.
					if(TextUtils.equals(resultObject.optString("status"), "0")){
						btnFollow.setImageResource(R.drawable.attention);
					}else{
						btnFollow.setImageResource(R.drawable.icon_attention_ok);
					}
				}
				
			}
		});
		
	}
	
	/**
	 * The send result is not used: success, error and progress callbacks all do nothing, so a
	 * failed message stays in the list.
	 */
	public void sendMsgInBackground(EMMessage message) {
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {

			}

			@Override
			public void onError(int code, String error) {

			}

			@Override
			public void onProgress(int progress, String status) {
			}

		});

	}
	/**
	 * Leaves the room only if its id is known, then finishes; onPause sees isFinishing and sends
	 * the stop-live request.
	 */
	public void back(){
		if (toChatUsername != null) {
			EMChatManager.getInstance().leaveChatRoom(toChatUsername);
		}
		this.finish();
	}
	@Override
	public void onBackPressed() {
		// A GONE overlay means the first frame was pushed (code 104), so the user must confirm
		// before leaving. Otherwise the default back runs and the room is left if joined.
		if (my_publish_view.getVisibility() == View.GONE) {
			showBackDialog();
		}else{
			super.onBackPressed();
			if (toChatUsername != null) {
				EMChatManager.getInstance().leaveChatRoom(toChatUsername);
			}
		}
	}
	private void showBackDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("温馨提示");
		dialog.setMessage("您确认退出直播?");
		dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// While recording, confirming only stops the publisher; the screen stays until
				// code 110 turns the button into "确认". When not recording, confirming leaves at
				// once.
				if (skinView.isRecording()) {
					skinView.stopPublisher();
				}else{
					back();
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		dialog.show();
		
	}
	@Override
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
		case EventNewMessage: { // 接收到新消息
			// The adapter is null until the chat room join succeeds, so messages arriving earlier
			// are not shown.
			final EMMessage message = (EMMessage) event.getData();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (leChatAdapter != null) {
						leChatAdapter.refresh(message);
					}
				}
			});
			break;
		}
		default:
			break;
		}

	}
	private void hideKeyboard() {
		// Hides the keyboard only when a view has focus, since its window token is needed for the
		// call.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	

}
