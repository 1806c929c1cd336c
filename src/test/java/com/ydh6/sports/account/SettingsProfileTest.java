/*
 * Robolectric tests for the settings screen and the profile editor reached from the main screen's
 * mine tab. Each test checks the stub server's record of what the app sent. loggedInMineTab logs a
 * user in through AccountTest's helpers and returns the main activity on its mine tab. inMine
 * looks views up inside the attached MineFragment, and settings clicks that fragment's header
 * button and builds the activity it started. The profile test swaps the platform Geocoder for
 * TianheGeocoder through @Config, so a simulated location fix becomes a fixed address. Each test's
 * steps must run in order, because a step waits for the server's reply before the next click.
 */
package com.ydh6.sports.account;

import static com.ydh6.sports.account.AccountTest.logIn;
import static com.ydh6.sports.account.AccountTest.loginScreen;
import static com.ydh6.sports.account.AccountTest.mineTab;
import static com.ydh6.sports.account.AccountTest.next;
import static com.ydh6.sports.account.AccountTest.type;
import static com.ydh6.sports.account.AccountTest.waitForFinish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.selnotec.activity.MainActivity;
import com.selnotec.activity.base.BaseApplication;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.fragment.MineFragment;
import com.selnotec.service.DownloadService2;
import com.ydh6.sports.AppTestBase;
import com.ydh6.sports.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.AccountActions;

/** Settings (update, feedback, log out) and the profile editor, from the mine tab. */
public class SettingsProfileTest extends AppTestBase {


	/** A started app with the user logged in, on its mine tab. */
	static ActivityController<MainActivity> loggedInMineTab(String user, String pwd) throws Exception {
		// Any chat user left signed in by an earlier test in the same JVM is logged out first, so
		// the login below starts from a signed-out chat client. The callback is null because the
		// result is not awaited.
		EMChatManager.getInstance().logout(null);
		// logIn reports whether the login screen finished successfully. Asserting here stops the
		// test at the real cause instead of later, on a missing user.
		assertTrue(logIn(loginScreen(), user, pwd));
		// The returned controller stays usable, so callers can replay lifecycle steps on the main
		// activity.
		return mineTab();
	}

	/**
	 * This scans every fragment attached to the main activity's support manager and looks the id
	 * up in the MineFragment's view. It returns null when no MineFragment is attached, so a caller
	 * that clicks the result throws instead of clicking.
	 */
	static View inMine(MainActivity main, int id) {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof MineFragment)
				return f.getView().findViewById(id);
		return null;
	}

	/**
	 * The header image button of the mine tab opens settings. next then builds whatever activity
	 * that click started, so the click must come first.
	 */
	static Activity settings(MainActivity main) {
		inMine(main, R.id.header_layout_imagebuttonlayout).performClick();
		return next(main);
	}

	@Test
	public void checkUpdateDownloadsTheApkTheServerGives() throws Exception {
		// The download service is created by hand and registered as the binder for its component
		// name. The app's bindService call to DownloadService2 is then connected to this instance,
		// which does the download.
		Application app = RuntimeEnvironment.getApplication();
		DownloadService2 service = Robolectric.buildService(DownloadService2.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService2.class),
				service.onBind(null));
		// The user with phone 13800000002 is logged in; the feedback test below expects the server
		// to know this account as user id "2".
		Activity settings = settings(loggedInMineTab("13800000002", "654321").get());

		// Row 3 of the settings list is the update check. Its confirmation dialog appears only
		// after the server's version reply arrives, hence the wait.
		shadowOf((ListView) settings.findViewById(R.id.listview)).performItemClick(3);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		// Confirming starts the download. The install screen is started on the application
		// context, so the next wait polls the application's started activities, not those of the
		// settings screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final Intent[] install = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// An anonymous class cannot assign a local variable, so the intent found is passed
				// out through a one-element array.
				install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return install[0] != null;
			}
		});
		// The install request is an ACTION_VIEW of the APK MIME type. Its URI ends in update.apk,
		// the same name as the file checked below.
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals("update.apk", install[0].getData().getLastPathSegment());
		// The file is read from the app's external Downloads folder, where the service saved the
		// server's reply.
		InputStream in = new FileInputStream(
				new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk"));
		// 'P' then 'K' is the ZIP signature every APK begins with. These two bytes show that the
		// server's file body, not an error page, was written.
		assertEquals('P', in.read());
		assertEquals('K', in.read());
		in.close();
	}

	@Test
	public void feedbackFromSettingsIsKeptByTheServer() throws Exception {
		Activity settings = settings(loggedInMineTab("13800000002", "654321").get());
		// Row 5 of the settings list opens the feedback form.
		shadowOf((ListView) settings.findViewById(R.id.listview)).performItemClick(5);
		Activity feedback = next(settings);
		type(feedback, R.id.et_content, "希望增加夜跑活动");
		feedback.findViewById(R.id.btn_submit).performClick();
		waitForFinish(feedback);
		// The server appends feedback in arrival order, so the last entry is the one just sent.
		// Its userid "2" ties it to the logged-in account.
		Map<String, Object> last = AccountActions.FEEDBACKS.get(AccountActions.FEEDBACKS.size() - 1);
		assertEquals("2", last.get("userid"));
		assertEquals("希望增加夜跑活动", last.get("content"));
	}

	@Test
	public void logOutClearsUserChatAndPrefsAndTheMineTabShowsLogin() throws Exception {
		ActivityController<MainActivity> main = loggedInMineTab("13800000002", "654321");
		Activity settings = settings(main.get());
		settings.findViewById(R.id.btn_login_out).performClick();
		// The logout confirmation is answered by clicking the touchable view labelled "我要退出" in
		// the latest dialog's window.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我要退出");
		waitForFinish(settings);

		assertNull(BaseApplication.getInstance().getUserId_2());
		assertNull(EMChatManager.getInstance().getCurrentUser());
		// The saved password reads as "" and not as the null default, so logout overwrote the
		// preference rather than removing it.
		assertEquals("", Run.loadOptionString(settings, "login_pawssord", null));
		// A pause and resume makes the mine tab redraw for the logged-out state. The login avatar
		// shows and the user panel is hidden.
		main.pause().resume();
		assertTrue(inMine(main.get(), R.id.iv_login_head).isShown());
		assertFalse(inMine(main.get(), R.id.user_view).isShown());
	}

	/** The host's geocoder, answering as a device in Guangzhou's Tianhe district would. */
	@Implements(Geocoder.class)
	public static class TianheGeocoder {
		/**
		 * This returning true makes the app treat a geocoder as available and ask it for an
		 * address.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address a = new Address(Locale.CHINA);
			a.setAdminArea("广东省");
			a.setLocality("广州市");
			a.setSubLocality("天河区");
			return Collections.singletonList(a);
		}
	}

	@Test
	@Config(shadows = TianheGeocoder.class)
	public void editNicknameAddressAvatarThroughPickerAndCropThenSign() throws Exception {
		// A fresh account is registered, so its profile starts empty. The later check that the
		// head photo is still "" after a cancelled crop relies on this.
		AccountTest.serverRegister("13900000006", "abc123");
		MainActivity main = loggedInMineTab("13900000006", "abc123").get();
		inMine(main, R.id.tv_edit).performClick();
		// The profile screen's controller is kept so its lifecycle can be replayed later, to make
		// it reload what the server saved.
		ActivityController<? extends Activity> perMsg = Robolectric.buildActivity(
				com.selnotec.activity.AgentActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		// The user id is read after login and used to look up the server's copy of this user.
		final String userId = BaseApplication.getInstance().getUserId_2();

		perMsg.get().findViewById(R.id.rel_nickname).performClick();
		Activity edit = next(perMsg.get());
		type(edit, R.id.et_edit, "夜跑团长");
		((View) edit.findViewById(R.id.header_ib_button).getParent()).performClick(); // 保存
		waitForFinish(edit);
		// The server's user record now carries the nickname typed on the edit screen.
		assertEquals("夜跑团长", AccountActions.user(userId).get("nickname"));
		// A stop and start of the profile screen makes it read the profile again, so the new
		// nickname shows.
		perMsg.pause().stop().start().resume();
		assertEquals("夜跑团长", ((TextView) perMsg.get().findViewById(R.id.tv_nickname)).getText().toString());

		// The address from the device's location: a fix, the geocoder's address for it, then saved.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is switched on and the location permission was granted just above, so
		// the address screen's request for updates is accepted.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		perMsg.get().findViewById(R.id.rel_live).performClick();
		// The address screen is built before the fix is simulated, so its location listener is
		// already registered when the fix arrives.
		final Activity where = next(perMsg.get());
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.13);
		here.setLongitude(113.33);
		here.setTime(System.currentTimeMillis());
		// The coordinates only need to form a valid fix, because TianheGeocoder ignores them.
		shadowOf(lm).simulateLocation(here);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The city label is filled only after both the fix and the geocoder answer have
				// arrived, so the test polls it.
				return "广东省广州市天河区".equals(((TextView) where.findViewById(R.id.tv_city)).getText().toString());
			}
		});
		((View) where.findViewById(R.id.header_ib_button).getParent()).performClick(); // 保存
		waitForFinish(where);
		// Saving sends the joined address string to the server as the user's address.
		assertEquals("广东省广州市天河区", AccountActions.user(userId).get("address"));

		// The device holds one picture (added to its MediaStore); the picker lists it and returns it.
		ContentValues row = new ContentValues();
		// The row inserted into the shadow MediaStore gets a file path from the provider, which
		// the query below reads back from the DATA column.
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "run.png");
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		row.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
		Uri image = RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(image,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		File picture = new File(c.getString(0));
		c.close();
		// The provider only names the file. Its folder is created and an 8x8 PNG is written there,
		// so the picker lists a real, decodable image.
		picture.getParentFile().mkdirs();
		FileOutputStream png = new FileOutputStream(picture);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		perMsg.get().findViewById(R.id.rel_head_view).performClick();
		// Clicking the head view starts the picker for a result. The intent is kept, because
		// receiveResult must be given the same request.
		Intent pick = shadowOf(perMsg.get()).getNextStartedActivityForResult().intent;
		Activity picker = Robolectric.buildActivity(com.selnotec.activity.AgentActivity.class, pick).setup().get();
		final GridView grid = (GridView) picker.findViewById(R.id.gv_multi_image);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The picker loads the device's images in the background; the single inserted
				// picture makes the count 1.
				return grid.getAdapter().getCount() == 1;
			}
		});
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The picker's result intent is handed back to the profile screen, which then requests a
		// crop of the chosen file.
		shadowOf(perMsg.get()).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

		// The crop app made its (empty) output, then the crop was cancelled: nothing is uploaded.
		Intent crop = shadowOf(perMsg.get()).getNextStartedActivityForResult().intent;
		// The crop request names its output by URI. An empty file with that name is created under
		// the app's external Photo folder, as a crop app would before being cancelled.
		Uri cropped = (Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Photo/" + cropped.getLastPathSegment())
				.createNewFile();
		shadowOf(perMsg.get()).receiveResult(crop, Activity.RESULT_CANCELED, null);
		// The sleep and idle let any background handling of the cancel finish before checking that
		// nothing was uploaded.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// The head photo is still "", so neither a cancelled crop nor an empty output file causes
		// an upload.
		assertEquals("", BaseApplication.getInstance().mUserInfo.getHeadphoto());
		perMsg.get().findViewById(R.id.rel_head_view).performClick();
		pick = shadowOf(perMsg.get()).getNextStartedActivityForResult().intent;
		// The picker's earlier result intent is reused, so the same picture is chosen again
		// without building a new picker.
		shadowOf(perMsg.get()).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

		// The crop app writes its output, then the avatar is uploaded.
		crop = shadowOf(perMsg.get()).getNextStartedActivityForResult().intent;
		// The second crop request is checked to be the standard camera crop action before its
		// output is written.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		cropped = (Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		OutputStream out = new FileOutputStream(new File(
				RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Photo/" + cropped.getLastPathSegment()));
		// Three bytes are enough for a non-empty output file. Once the crop returns RESULT_OK, the
		// app uploads the file.
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		shadowOf(perMsg.get()).receiveResult(crop, Activity.RESULT_OK, null);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The upload ends when the app stores the photo path the server returned. The
				// assertion below then compares it with the server's record.
				return !"".equals(BaseApplication.getInstance().mUserInfo.getHeadphoto());
			}
		});
		assertEquals(AccountActions.user(userId).get("headphoto"),
				BaseApplication.getInstance().mUserInfo.getHeadphoto());

		// The signature shows as typed, "+" and "%" too, when the profile screen opens again.
		perMsg.get().findViewById(R.id.ll_sign).performClick();
		edit = next(perMsg.get());
		// The signature contains "+" and "%", which URL form encoding treats specially. Reading it
		// back unchanged shows the value survived the round trip to the server.
		type(edit, R.id.et_edit, "5km+核心 全勤率100%");
		((View) edit.findViewById(R.id.header_ib_button).getParent()).performClick(); // 保存
		waitForFinish(edit);
		// The profile is opened again from the mine tab, so the signature shown comes from a fresh
		// load.
		inMine(main, R.id.tv_edit).performClick();
		assertEquals("5km+核心 全勤率100%", ((TextView) next(main).findViewById(R.id.tv_sign)).getText().toString());
	}

	/**
	 * Every touchable TextView under root whose text equals the given string exactly is clicked.
	 * With no match, nothing happens.
	 */
	static void clickText(View root, String text) {
		for (View v : root.getTouchables())
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
				v.performClick();
	}
}
