/*
 * Signs a user in: the form's username and MD5-hashed password go to HttpUtil.login, and on
 * success the credentials are kept in preferences, the returned profile is stored on
 * BaseApplication, and a second login to the Easemob chat server follows. If the chat SDK already
 * has a session, doLoginOutHX logs it out first and then calls HXAutoLogin; otherwise saveUser
 * calls HXAutoLogin directly. The progress dialog opened in doLogin is closed only inside the chat
 * callbacks, and the successful chat login also seeds the default contact rows and finishes the
 * activity. The screen also toggles password visibility and opens the register and
 * forgotten-password screens.
 */
package com.selnotec.activity;

import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.parse.codec.digest.DigestUtils;
import com.selnotec.activity.base.BaseActivity;
import com.selnotec.activity.base.BaseApplication;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.custom.ActionBarView;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.UserInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.umeng.analytics.MobclickAgent;
import com.ydh6.sports.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private Button btnRegist;
	private TextView tvForget;
	private Button btnLogin;
	private EditText etUserName;
	private EditText etPwd;
	private ImageButton ibSeePwd;
	/**
	 * Whether the password is currently shown as plain text; it starts false, so the first tap on
	 * ibSeePwd reveals the password.
	 */
	private boolean isVisiable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);
		initActionBar();
	}

   @Override
	public void initViews() {
		btnRegist = (Button) findViewById(R.id.btn_regist);
		tvForget = (TextView) findViewById(R.id.tv_forget);
		btnLogin = (Button) findViewById(R.id.btn_login);
		etUserName = (EditText) findViewById(R.id.et_user_name);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		ibSeePwd = (ImageButton) findViewById(R.id.ib_visible);
	}

   @Override
	public void initLists() {
		btnRegist.setOnClickListener(this);
		tvForget.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		ibSeePwd.setOnClickListener(this);

	}

	private void initActionBar() {
		ActionBarView actionBar = (ActionBarView) findViewById(R.id.action_bar);
		actionBar.init(ActionBarView.HeaderStyle.TITLE_DOUBLE_IMAGEBUTTON);
		actionBar.setTitleAndLeftImageButton(getString(R.string.login),
				R.drawable.icon_back,
				new ActionBarView.onLeftImageButtonClickListener() {

					@Override
					public void onClick() {
						finish();
					}
				});
	}

	@Override
	public void initDatas() {
		// The field is prefilled only when a previous successful login stored a non-empty username
		// under login_username, which doLogin writes.
		String username = Run.loadOptionString(this, "login_username", null);// 读取本地已经保存的账号
		Run.loadOptionString(this, "login_pawssord", null);// 读取本地已经保存的密码
		if (!TextUtils.isEmpty(username)) {
			etUserName.setText(username);
		}
	}



	@Override
	public void onClick(View v) {
		// Register and forgotten-password open the fragments selected by the codes 256 and 257
		// through AgentActivity; any view not matched here falls through to BaseActivity's own
		// click handling.
		if (v == btnRegist) {
			startActivity(AgentActivity.intentForFragment(LoginActivity.this,
					256));
		} else if (v == tvForget) {
			startActivity(AgentActivity.intentForFragment(LoginActivity.this,
					257));
		} else if (v == btnLogin) {
			doLogin();
		} else if (v == ibSeePwd) {
			// Each tap flips between plain text (HideReturnsTransformationMethod) and masked text
			// (PasswordTransformationMethod), and swaps the icon to match.
			if (!isVisiable) {
				ibSeePwd.setImageResource(R.drawable.login_visible);
				isVisiable = true;
				etPwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			} else {
				ibSeePwd.setImageResource(R.drawable.login_invisible);
				isVisiable = false;
				etPwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			}
			etPwd.postInvalidate();
			// 切换后将EditText光标置于末尾
			CharSequence charSequence = etPwd.getText();
			// EditText text is normally an Editable, which is Spannable; the check only avoids a
			// failed cast if it is not.
			if (charSequence instanceof Spannable) {
				Spannable spanText = (Spannable) charSequence;
				Selection.setSelection(spanText, charSequence.length());
			}
		} else {
			super.onClick(v);
		}
	}

	/**
	 * The dialog opened here stays up across both the HTTP login and the chat login, and this
	 * method never closes it itself.
	 */
	private void doLogin() {
		ProgressDialog.openDialog(this);
		// The password is trimmed and then sent and saved only as its lowercase MD5 hex digest, so
		// the login_pawssord preference holds the hash, not the typed text.
		final String username = etUserName.getText().toString().trim();
		final String pwd = DigestUtils.md5Hex(etPwd.getText().toString()
				.trim());

		HttpUtil.login(username,pwd, new JsonCallBack(false) {
			@Override
			public void onSuccess(boolean isSuccess, String msg,
					JSONObject resultObject) {
				// On success the username and hash are persisted before saveUser starts the chat
				// login; on failure only the server's message is shown.
				if (isSuccess) {
					Run.savePrefs(LoginActivity.this, "login_username",
							username);
					Run.savePrefs(LoginActivity.this, "login_pawssord", pwd);
					saveUser(resultObject);
				} else {
					showToast(msg);
				}
			}
		});
	}

	/**
	 * The credential setters run on the callback thread; the nick update, contact seeding, dialog
	 * close and finish are posted with runOnUiThread, because Android requires view work on the
	 * main thread.
	 */
	private void HXAutoLogin(final String user, final String pwd) {
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(user, pwd, new EMCallBack() {

			@Override
			public void onSuccess() {
				// 设置当前用户
				BaseApplication.getInstance().setUserName(user);
				BaseApplication.getInstance().setPassword(pwd);

				runOnUiThread(new Runnable() {
					public void run() {
						// BaseApplication.currentUserNick must be non-null here, since trim() is
						// called on it directly.
						EMChatManager.getInstance().updateCurrentUserNick(
								BaseApplication.currentUserNick.trim());
						initializeContacts();
						ProgressDialog.closeDialog();
						// 进入主页面
						finish();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, final String message) {
				// On failure the dialog is closed and the chat server's message is shown, and the
				// activity stays open.
				runOnUiThread(new Runnable() {
					public void run() {
						ProgressDialog.closeDialog();
						showToast(message);
					}
				});
			}
		});

	}

	private void doLoginOutHX() {
		DemoHXSDKHelper.getInstance().logout(true, new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The chat account name is built the same way as in saveUser, by
						// Run.buildString from "ydh" and getUserId_2, which is read after
						// setUserInfo has run.
						String currentUser = Run.buildString(
								"ydh", BaseApplication
										.getInstance().getUserId_2());// 用户id"ydh"
						String currentPwd = "YOUR_HX_PASSWORD";// 用户默认密码
						HXAutoLogin(currentUser, currentPwd);
						// finish() runs right after the chat login starts, so this path does not
						// wait for its result; HXAutoLogin's callbacks still close the dialog
						// later.
						finish();
					}

				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(final int code, final String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						ProgressDialog.closeDialog();
						showToast(message);
					}
				});
			}
		});
	}

	/**
	 * Seeds three fixed list entries (notices, group chat, robot chat), each keyed by the same
	 * string as its username, so a repeated put replaces an entry instead of duplicating it; the
	 * map goes into DemoHXSDKHelper's memory and its values into the database through UserDao.
	 */
	private void initializeContacts() {
		Map<String, User> userlist = new HashMap<String, User>();
		// 添加user"申请与通知"
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		String strChat = getResources().getString(
				R.string.Application_and_notify);
		newFriends.setNick(strChat);
		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		User groupUser = new User();
		String strGroup = getResources().getString(R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);

		// 添加"Robot"
		User robotUser = new User();
		String strRobot = getResources().getString(R.string.robot_chat);
		robotUser.setUsername("item_robots");
		robotUser.setNick(strRobot);
		robotUser.setHeader("");
		userlist.put("item_robots", robotUser);

		// 存入内存
		((DemoHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(LoginActivity.this);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}

	/**
	 * The response must hold a "result" object, or getJSONObject throws and the catch below skips
	 * the chat login; optString yields an empty string for any missing field, so absent profile
	 * fields become "" in UserInfo.
	 */
	private void saveUser(JSONObject resultObject) {
		try {
			JSONObject object = resultObject.getJSONObject("result");
			String userid = object.optString("userid");// 用户的id
			String username = object.optString("username");// 用户的名字
			String email = object.optString("email");
			String name = object.optString("name");
			String nickname = object.optString("nickname");
			String mobile = object.optString("mobile");// 手机号
			String point = object.optString("point");
			String gender = object.optString("gender");
			String level = object.optString("level");
			String address = object.optString("address");
			String sign = object.optString("sign");
			String headphoto = object.optString("headphoto");
			String role = object.optString("role");
			UserInfo userInfo = new UserInfo(userid, username, email, name,
					nickname, mobile, point, gender, level, address, sign,
					headphoto, role);
			BaseApplication.getInstance().setUserInfo(userInfo);// 单例模式保存用户信息
			// Reports the sign-in to Umeng analytics, tagged with the username.
			MobclickAgent.onProfileSignIn("用户=" + username);
			// Both branches end in HXAutoLogin; the logout branch reaches it only after the logout
			// succeeds.
			if (DemoHXSDKHelper.getInstance().isLogined()) {
				/**
				 * 退出环信登录
				 */
				doLoginOutHX();
			} else {
				String currentUser = Run.buildString("ydh",
						BaseApplication.getInstance().getUserId_2());
				String currentPwd = "YOUR_HX_PASSWORD";
				HXAutoLogin(currentUser, currentPwd);
			}
		} catch (Exception e) {
		}
	}
}
