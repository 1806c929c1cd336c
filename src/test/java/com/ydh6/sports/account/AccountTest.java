/*
 * Account flows driven end to end: each test builds screens with Robolectric, types into fields,
 * taps buttons, waits for the stub server's reply to land, then checks the app's user, chat
 * identity and saved prefs. The package-level static helpers here are shared with ChatTest and
 * SettingsProfileTest: next opens the screen just started, and logIn reports success by whether
 * the login screen finished. call and serverRegister talk to the stub server directly over HTTP.
 * Codes the server would text are read from AccountActions' static maps, which exist once because
 * the runner keeps the stubserver package out of the sandbox.
 */
package com.ydh6.sports.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.LoginActivity;
import com.selnotec.activity.MainActivity;
import com.selnotec.activity.base.BaseApplication;
import com.selnotec.activity.base.Run;
import com.ydh6.sports.AppTestBase;
import com.ydh6.sports.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import stubserver.AccountActions;
import stubserver.StubServer;

/** Log in, auto-login, register and reset password, each from the app's start. */
public class AccountTest extends AppTestBase {

	@Before
	public void chatLoggedOut() {
		// The chat stand-in lives for the whole run; each test starts like a fresh process.
		EMChatManager.getInstance().logout(null);
	}

	/** The mine tab of a started app (logged out unless a test logged in first). */
	static ActivityController<MainActivity> mineTab() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.tab_mine).performClick();
		return main;
	}

	/** The screen the activity started last, built as the app would build it. */
	static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Only two targets are told apart: a class name ending in LoginActivity builds
		// LoginActivity, anything else AgentActivity; if nothing was started the intent is null
		// and this throws NullPointerException.
		Class<? extends Activity> c = intent.getComponent().getClassName().endsWith("LoginActivity")
				? LoginActivity.class : AgentActivity.class;
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void waitForToast() throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
	}

	static void waitForFinish(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/** Fills LoginActivity and taps login; true when it logged in (the screen closes). */
	static boolean logIn(LoginActivity login, String user, String pwd) throws Exception {
		// Reset first so a toast left by an earlier attempt does not end the wait at once.
		ShadowToast.reset();
		type(login, R.id.et_user_name, user);
		type(login, R.id.et_pwd, pwd);
		login.findViewById(R.id.btn_login).performClick();
		final Activity a = login;
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Either outcome ends the wait: finishing on success, a toast on failure.
				return a.isFinishing() || ShadowToast.getTextOfLatestToast() != null;
			}
		});
		// Success is judged only by finishing; the toast text is left for the caller to check.
		return login.isFinishing();
	}

	static LoginActivity loginScreen() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** The code the server texted to this phone. */
	static String smsTo(String phone) {
		// Null when the server has sent no code to that phone.
		return AccountActions.SMS_CODES.get(phone);
	}

	@Test
	public void logInFromMineTabShowsTheUser() throws Exception {
		ActivityController<MainActivity> main = mineTab();
		main.get().findViewById(R.id.iv_login_head).performClick();
		LoginActivity login = (LoginActivity) next(main.get());

		// The wrong password leaves the screen open, so the same LoginActivity is reused for the
		// right one.
		assertFalse(logIn(login, "13800000001", "000000"));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

		assertTrue(logIn(login, "13800000001", "123456"));
		assertEquals("1", BaseApplication.getInstance().getUserId_2());
		// The pref must hold this fixed string, not the typed 123456.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", Run.loadOptionString(login, "login_pawssord", null));
		assertEquals("ydh1", EMChatManager.getInstance().getCurrentUser());

		// The header is read after a pause and resume, not as the tab was built while logged out.
		main.pause().resume();
		assertTrue(texts(main.get().findViewById(R.id.user_view)).contains("跑步的小明"));
		assertFalse(main.get().findViewById(R.id.iv_login_head).isShown());
	}

	@Test
	public void restartedAppLogsInWithSavedPrefsAndTheSameChatIdentity() throws Exception {
		assertTrue(logIn(loginScreen(), "13800000002", "654321"));
		assertEquals("ydh2", EMChatManager.getInstance().getCurrentUser());

		// A new process: no user in memory, chat not logged in; only the prefs remain.
		BaseApplication.getInstance().setUserInfo(null);
		EMChatManager.getInstance().logout(null);
		// onCreate is run again by hand so the application's start-up code sees only the saved
		// prefs.
		BaseApplication.getInstance().onCreate();
		final ActivityController<MainActivity> main = mineTab();
		// The user comes back asynchronously, so the test waits until a user id appears.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return BaseApplication.getInstance().getUserId_2() != null;
			}
		});
		assertEquals("ydh2", EMChatManager.getInstance().getCurrentUser());
		main.pause().resume();
		assertTrue(texts(main.get().findViewById(R.id.user_view)).contains("健身达人"));
	}

	@Test
	public void registerWithTheTextedCodeThenLogIn() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.btn_regist).performClick();
		Activity regist = next(login);

		type(regist, R.id.et_username, "13900000003");
		regist.findViewById(R.id.btn_getvcode).performClick();
		final View getCode = regist.findViewById(R.id.btn_getvcode);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !getCode.isEnabled(); // the reply landed: the countdown runs
			}
		});
		// Reset so the assertion below sees only the toast from tapping register without a code.
		ShadowToast.reset();
		regist.findViewById(R.id.btn_regist).performClick();
		// Read at once, with no wait, so this toast comes straight from the tap.
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

		type(regist, R.id.et_vcode, smsTo("13900000003"));
		type(regist, R.id.et_pwd, "pass99");
		type(regist, R.id.et_pwd_sure, "pass99");
		// READ_PHONE_STATE is granted just before the register tap that is expected to succeed.
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		regist.findViewById(R.id.btn_regist).performClick();
		waitForFinish(regist);

		assertTrue(logIn(loginScreen(), "13900000003", "pass99"));
		assertEquals("13900000003", BaseApplication.getInstance().mUserInfo.getUsername());
	}

	@Test
	public void resetPasswordThenOnlyTheNewOneLogsIn() throws Exception {
		// The account is made on the server directly, so only the reset goes through the app.
		serverRegister("13900000004", "old111");
		LoginActivity login = loginScreen();
		login.findViewById(R.id.tv_forget).performClick();
		Activity reset = next(login);

		type(reset, R.id.et_username, "13900000004");
		// Reset so waitForToast waits for this tap's toast, not an older one.
		ShadowToast.reset();
		reset.findViewById(R.id.btn_getvcode).performClick();
		waitForToast();
		// The reset screen's code comes from CAPTCHAS, a different map from the SMS_CODES used to
		// register.
		type(reset, R.id.et_vcode, AccountActions.CAPTCHAS.get("13900000004"));
		type(reset, R.id.et_pwd, "new222");
		type(reset, R.id.et_pwd_sure, "new222");
		reset.findViewById(R.id.btn_update).performClick();
		waitForFinish(reset);

		assertFalse(logIn(loginScreen(), "13900000004", "old111"));
		assertTrue(logIn(loginScreen(), "13900000004", "new222"));
	}

	/** Registers an account straight on the server (getsmscode, then userregister). */
	static void serverRegister(String phone, String pwd) throws Exception {
		// getsmscode must come first: it puts the code into SMS_CODES that userregister then
		// sends.
		call("acttype=getsmscode&username=" + phone);
		String reply = call("acttype=userregister&username=" + phone + "&password=" + pwd + "&smscode="
				+ smsTo(phone));
		// The reply is the assertion message, so a failed registration shows what the server said.
		assertTrue(reply, reply.contains("\"code\":1"));
	}

	static String call(String query) throws Exception {
		// The query travels in the URL even for POST; no body is written.
		HttpURLConnection c = (HttpURLConnection) new URL(StubServer.base() + "/api?" + query).openConnection();
		c.setRequestMethod("POST");
		InputStream in = c.getInputStream();
		// \A matches only at the input's start, so next() returns the whole reply as one token; an
		// empty reply throws NoSuchElementException.
		String text = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return text;
	}
}
