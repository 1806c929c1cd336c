/*
 * Robolectric tests for the app's live-room features, each started from the screen a user would
 * use: browsing rooms, the live list, creating and editing one's own room, inviting anchors,
 * watching and broadcasting. Many screens are AgentActivity instances selected by the
 * EXTRA_FRAGMENT number in the started intent. The tests therefore check that number and build the
 * activity from the captured intent. The stub server's LiveActions and AccountActions hold the
 * data the app sends, and the tests read them directly. The helpers at the end walk view trees
 * breadth-first, poll through waitFor, and answer the picture-picker and crop requests.
 */
package com.ydh6.sports.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.EMValueCallBack;
import com.easemob.chat.EMChatRoom;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.EMChatManager;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.MainActivity;
import com.selnotec.activity.lecloud.LiveListActivity;
import com.selnotec.activity.custom.HorizontalListView;
import com.selnotec.activity.lecloud.MobilePlayActivity;
import com.selnotec.activity.lecloud.RecorderActivity;
import com.selnotec.util.FileUtil;
import com.ydh6.sports.AppTestBase;
import com.ydh6.sports.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import stubserver.AccountActions;
import stubserver.LiveActions;

/** The live rooms' jobs, each from where the app starts it. */
public class LiveTest extends AppTestBase {

	/** Community tab, live page: the rooms and category tags; a tag opens that category's rooms. */
	@Test
	public void browseRoomsAndOneCategory() throws Exception {
		// The main activity is built without a login. The tab_bbs click shows the community tab,
		// whose live page loads the room list from the server.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_bbs).performClick();
		waitForText(main.getWindow().getDecorView(), "晨间瑜伽");
		// The "直播中" label shows for a room that is currently live.
		assertTrue(texts(main.getWindow().getDecorView()).contains("直播中"));
		// waitForText returns the matching TextView. clickRow then climbs to the nearest ancestor
		// with a click listener, which is the tag itself.
		View tag = waitForText(main.getWindow().getDecorView(), "户外");
		clickRow(tag);
		Intent category = shadowOf(main).getNextStartedActivity();
		// The category list is an AgentActivity whose fragment number must be 373.
		assertEquals(373, category.getIntExtra(AgentActivity.EXTRA_FRAGMENT, -1));
		AgentActivity list = Robolectric.buildActivity(AgentActivity.class, category).setup().get();
		View root = list.getWindow().getDecorView();
		waitForText(root, "周末登山直播");
		// This screen shows only the chosen category's rooms, so the morning yoga room from the
		// full list is absent.
		assertFalse(texts(root).contains("晨间瑜伽"));
	}

	/** The live button's screen lists the rooms; a row opens the player with that room's bundle. */
	@Test
	public void liveListScreenOpensThePlayer() throws Exception {
		LiveListActivity activity = Robolectric.buildActivity(LiveListActivity.class).setup().get();
		// The live list screen loads the rooms itself; the test waits for a known room title to
		// appear.
		View row = waitForText(activity.getWindow().getDecorView(), "晨间瑜伽");
		clickRow(row);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(MobilePlayActivity.class.getName(), play.getComponent().getClassName());
		Bundle data = play.getBundleExtra("data");
		assertEquals("1", data.getString("liveId"));
		// The bundle carries the room id "1", the play mode value 10003, and the server's playUrl
		// for that room as the path.
		assertEquals(10003, data.getInt("playMode"));
		assertEquals(LiveActions.live("1").get("playUrl"), data.getString("path"));
	}

	/** Mine tab, "my live" of an anchor without a room: the form creates it with its cover. */
	@Test
	public void createMyRoom() throws Exception {
		// User 1 has no room yet, so the "my live" screen shows the create form (create_view).
		login("13800000001", "123456");
		// openFromMine clicks the row labelled my_live and expects the started screen to be
		// fragment 371.
		AgentActivity screen = openFromMine(R.string.my_live, 371);
		View root = screen.getWindow().getDecorView();
		waitFor(visible(root, R.id.create_view));
		// The category dialog can open once the categories have come (a tap before does nothing).
		final View category = root.findViewById(R.id.category);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Each poll taps the category field, because taps made before the categories
				// arrive open nothing. Polling stops once a dialog shows.
				category.performClick();
				return dialogShown().call();
			}
		});
		// Item 1 of the category dialog is chosen. After reopening, the room is expected to read
		// "跑步".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		((EditText) root.findViewById(R.id.et_title)).setText("晨跑直播间");
		((EditText) root.findViewById(R.id.et_content)).setText("每天六点");
		// A cancelled crop leaves no cover.
		root.findViewById(R.id.iv_image).performClick();
		pickAndCropPicture(screen, false);
		root.findViewById(R.id.btn_submit).performClick();
		// Submitting without a cover is refused with this toast, and the form stays open.
		assertEquals("您上传图片还没完善,请完善!", ShadowToast.getTextOfLatestToast());
		root.findViewById(R.id.iv_image).performClick();
		pickAndCropPicture(screen, true);
		root.findViewById(R.id.btn_submit).performClick();
		// The form finishes only after the server accepts it; the success toast is checked
		// afterwards.
		waitFor(finished(screen));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// Reopening the same mine-tab row now shows the room panel instead of the form.
		AgentActivity again = openFromMine(R.string.my_live, 371);
		View room = again.getWindow().getDecorView();
		waitForText(room, "晨跑直播间");
		assertTrue(texts(room).toString(), texts(room).contains("跑步"));
		// roomOf finds the id of user 1's new room. Its cover in the server's JSON must contain
		// "/files/", so the cropped picture was uploaded.
		assertTrue(String.valueOf(LiveActions.liveJson(LiveActions.live(roomOf("1"))).get("cover")).contains("/files/"));
	}

	/** The room panel's edit icon: a new title of four characters and description are saved and shown on return. */
	@Test
	public void editMyRoom() throws Exception {
		// User 3 already owns room 4, which the checks below read.
		login("13800000003", "123456");
		AgentActivity room = openFromMine(R.string.my_live, 371);
		waitForText(room.getWindow().getDecorView(), "篮球基本功");
		// The action bar's right button on the room panel opens the edit form, which must be
		// fragment 384.
		clickRightOfActionBar(room);
		Intent editIntent = shadowOf(room).getNextStartedActivity();
		assertEquals(384, editIntent.getIntExtra(AgentActivity.EXTRA_FRAGMENT, -1));
		AgentActivity edit = Robolectric.buildActivity(AgentActivity.class, editIntent).setup().get();
		View form = edit.getWindow().getDecorView();
		((EditText) form.findViewById(R.id.et_title)).setText("篮球进阶");
		((EditText) form.findViewById(R.id.et_content)).setText("变向运球");
		// A cancelled crop leaves the cover as it was.
		form.findViewById(R.id.iv_image).performClick();
		// The crop is cancelled, yet submit still succeeds, because the edit form keeps the room's
		// existing cover.
		pickAndCropPicture(edit, false);
		form.findViewById(R.id.btn_submit).performClick();
		waitFor(finished(edit));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The server's copy of room 4 now carries the new title and description.
		assertEquals("篮球进阶", LiveActions.live("4").get("title"));
		assertEquals("变向运球", LiveActions.live("4").get("content"));
	}

	/** Mine tab, "invite anchors": the code is shown, copied and shared. */
	@Test
	public void inviteAnchors() throws Exception {
		login("13800000001", "123456");
		AgentActivity screen = openFromMine(R.string.invite_anchroman, 377);
		final View root = screen.getWindow().getDecorView();
		// The invite view shows only after the server's reply, which fills in the code.
		waitFor(visible(root, R.id.rel_show_view));
		String code = ((TextView) root.findViewById(R.id.invite_code)).getText().toString();
		// The code is expected to be six characters long.
		assertEquals(6, code.length());
		root.findViewById(R.id.btn_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy button puts the code on the clipboard as the first item of its primary clip.
		assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		clickRightOfActionBar(screen);
		// The action bar's right button opens a share popup. Its QQ icon shares through ShareSDK,
		// whose last QQ share is read back below.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_share_qq)
				.performClick();
		assertTrue(String.valueOf(ShareSDK.getLastShare(QQ.NAME).toMap().get("text")).contains("邀请码是" + code));
	}

	/** A room row opens the player: anchor, rewards, room chat both ways, follow, a reward left unpaid. */
	@Test
	public void watchALive() throws Exception {
		// User 2 watches user 11's room 1, as the reward order below records.
		login("13800000002", "654321");
		LiveListActivity list = Robolectric.buildActivity(LiveListActivity.class).setup().get();
		clickRow(waitForText(list.getWindow().getDecorView(), "晨间瑜伽"));
		Intent play = shadowOf(list).getNextStartedActivity();
		// The play URL is registered with the shadow media player with a 60000 ms duration and no
		// preparation delay, so the player can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(play.getBundleExtra("data").getString("path")),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		final MobilePlayActivity activity = Robolectric.buildActivity(MobilePlayActivity.class, play).setup().get();
		View root = activity.getWindow().getDecorView();
		waitForText(root, "瑜伽小雪");
		final ListView chat = (ListView) root.findViewById(R.id.chat_listView);
		final HorizontalListView rewards = (HorizontalListView) root.findViewById(R.id.reward_list);
		// The room's existing chat (one message) and its two rewards come from separate requests,
		// so both adapters are polled until they are set and full.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return chat.getAdapter() != null && chat.getAdapter().getCount() == 1 && rewards.getAdapter() != null
						&& rewards.getAdapter().getCount() == 2;
			}
		});

		root.findViewById(R.id.btn_follow).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The follow request adds room "1" to user 2's followlives list on the server.
				return ((List<?>) AccountActions.user("2").get("followlives")).contains("1");
			}
		});

		root.findViewById(R.id.iv_chat).performClick();
		((EditText) root.findViewById(R.id.et_comment)).setText("早上好");
		root.findViewById(R.id.tv_send).performClick();
		// The sent comment is added to the chat list at once, making two rows.
		assertEquals(2, chat.getAdapter().getCount());
		// Another member of the room (the user of id 1) writes; the message reaches this screen.
		EMChatManager.getInstance().login("ydh1", "YOUR_HX_PASSWORD", NO_CALLBACK);
		EMChatManager.getInstance().joinChatRoom("liveroom1", new EMValueCallBack<EMChatRoom>() {
			@Override
			public void onSuccess(EMChatRoom value) {
			}

			@Override
			public void onError(int error, String errorMsg) {
			}
		});
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setChatType(EMMessage.ChatType.ChatRoom);
		message.addBody(new TextMessageBody("加油"));
		message.setReceipt("liveroom1");
		// The message is a chat-room text addressed to "liveroom1"; results are ignored through
		// NO_CALLBACK.
		EMChatManager.getInstance().sendMessage(message, NO_CALLBACK);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return chat.getAdapter().getCount() == 3;
			}
		});
		// Row 2 is the third message, and its content view shows the text that was sent.
		assertEquals("加油", ((TextView) chat.getAdapter().getView(2, null, chat).findViewById(R.id.content)).getText()
				.toString());

		// The size of the server's tip list is taken first, so the new order's index is known.
		int tips = LiveActions.TIPS.size();
		root.findViewById(R.id.iv_reward).performClick();
		Dialog reward = ShadowDialog.getLatestDialog();
		// The five reward, the rel_ali payment row and the pay button are clicked in that order.
		reward.findViewById(R.id.rb_five).performClick();
		reward.findViewById(R.id.rel_ali).performClick();
		reward.findViewById(R.id.btn_pay).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Payment cannot complete here, so the app shows its pay-failed string, which this
				// wait checks.
				return activity.getString(R.string.confirm_order_pay_failed).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The server recorded the order before payment: user 2 to anchor 11, amount "5", unpaid.
		Map<String, Object> order = LiveActions.TIPS.get(tips);
		assertEquals("2", order.get("userid"));
		assertEquals("11", order.get("anchormanId"));
		assertEquals("5", order.get("amount"));
		assertEquals(Boolean.FALSE, order.get("paid"));
		// The reward list still has two entries, because an unpaid reward is not added.
		assertEquals(2, rewards.getAdapter().getCount());
	}

	/**
	 * This callback ignores every result; the tests check the effects elsewhere.
	 */
	static final EMCallBack NO_CALLBACK = new EMCallBack() {
		@Override
		public void onSuccess() {
		}

		@Override
		public void onError(int code, String error) {
		}

		@Override
		public void onProgress(int progress, String status) {
		}
	};

	/** My room's panel starts the broadcast screen on the local RTMP host; leaving it ends the live. */
	@Test
	public void startBroadcasting() throws Exception {
		login("13800000003", "123456");
		// The camera, microphone and storage permissions are granted up front for the recorder
		// screen.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		AgentActivity room = openFromMine(R.string.my_live, 371);
		View panel = room.getWindow().getDecorView();
		waitFor(visible(panel, R.id.live_view));
		panel.findViewById(R.id.live_view).performClick();
		final ShadowActivity shadowRoom = shadowOf(room);
		// The recorder is started only after the server's reply, so the test polls for a started
		// activity and then takes it.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowRoom.peekNextStartedActivity() != null;
			}
		});
		Intent recorder = shadowRoom.getNextStartedActivity();
		// Room 4's status reads 0 while broadcasting; the end of this test waits for it to become
		// 1.
		assertEquals(0, ((Number) LiveActions.live("4").get("status")).intValue());
		assertEquals(RecorderActivity.class.getName(), recorder.getComponent().getClassName());
		// The stream URL points at the local RTMP host under live/3 with a tm query, and the
		// server's playUrl for room 4 is set to the same form.
		assertTrue(recorder.getStringExtra("streamUrl"), recorder.getStringExtra("streamUrl").startsWith("rtmp://127.0.0.1:1935/live/3?tm="));
		assertTrue(String.valueOf(LiveActions.live("4").get("playUrl")).startsWith("rtmp://127.0.0.1:1935/live/3?tm="));
		// The phone's cameras.
		for (int id = 0; id < 2; id++) {
			// Two camera infos are registered, facing 0 (back) and 1 (front), so the recorder
			// finds both cameras.
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			ShadowCamera.addCameraInfo(id, info);
		}
		// The recorder's controller is kept so the test can drive its pause, resume and leaving.
		ActivityController<RecorderActivity> controller = Robolectric.buildActivity(RecorderActivity.class, recorder).setup();
		final View screen = controller.get().getWindow().getDecorView();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(screen).toString().contains("直播标题：");
			}
		});
		// A pause (a call coming in) keeps the live going; leaving the screen ends it.
		controller.pause().resume();
		// The sleep lets any request sent on pause reach the server before checking that the live
		// is still running.
		Thread.sleep(500);
		assertEquals(0, ((Number) LiveActions.live("4").get("status")).intValue());
		controller.get().back();
		// Back and then pause is how leaving the screen is played out; the live is expected to
		// end, with status 1.
		controller.pause();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((Number) LiveActions.live("4").get("status")).intValue() == 1;
			}
		});
	}

	// ---- helpers

	static String roomOf(String userId) {
		// Room ids are scanned from 1 upward until a lookup returns null. The first room whose
		// userid matches is returned, or null when none does.
		for (int id = 1; LiveActions.live(String.valueOf(id)) != null; id++)
			if (userId.equals(LiveActions.live(String.valueOf(id)).get("userid")))
				return String.valueOf(id);
		return null;
	}

	/** The mine tab's row with this label, clicked; the AgentActivity it starts, built. */
	static AgentActivity openFromMine(final int label, int frag) throws Exception {
		// Each call builds a new main activity and opens its mine tab.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_mine).performClick();
		final View[] row = new View[1];
		// The rows are bound straight from the list's adapter: the screen may show only the first.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The row for each adapter position is built with getView and no recycled view, so
				// rows off screen are searched too. A later match overwrites an earlier one.
				for (View v : all(main.getWindow().getDecorView()))
					if (v instanceof ListView && ((ListView) v).getAdapter() != null)
						for (int i = 0; i < ((ListView) v).getAdapter().getCount(); i++) {
							View r = ((ListView) v).getAdapter().getView(i, null, (ListView) v);
							for (View t : all(r))
								if (t instanceof TextView && main.getString(label).equals(((TextView) t).getText().toString()))
									row[0] = r;
						}
				return row[0] != null;
			}
		});
		row[0].performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The started screen must be the expected fragment before it is built.
		assertEquals(frag, intent.getIntExtra(AgentActivity.EXTRA_FRAGMENT, -1));
		return Robolectric.buildActivity(AgentActivity.class, intent).setup().get();
	}

	/** Answers the picker with a picture file and the cropper by writing the crop to its output, or by cancelling. */
	static void pickAndCropPicture(Activity screen, boolean cropped) throws Exception {
		ShadowActivity shadow = shadowOf(screen);
		// The request is peeked, not removed, so receiveResult can still match it.
		Intent pick = shadow.peekNextStartedActivityForResult().intent;
		// The picture picker is fragment 337.
		assertEquals(337, pick.getIntExtra(AgentActivity.EXTRA_FRAGMENT, -1));
		File picked = new File(FileUtil.getFileFolderPath(FileUtil.getAppPath() + "/Photo"), "picked.jpg");
		writePicture(picked);
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(picked.getPath());
		// The picker's result carries the chosen paths under "select_result"; the app answers it
		// by requesting a crop.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
		Intent crop = shadow.peekNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		if (!cropped) {
			shadow.receiveResult(crop, Activity.RESULT_CANCELED, null);
			return;
		}
		// The crop output is written under the app's Photo folder, using the last segment of the
		// output URI as the file name, and the crop returns RESULT_OK.
		Uri out = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		writePicture(new File(FileUtil.getFileFolderPath(FileUtil.getAppPath() + "/Photo"), out.getLastPathSegment()));
		shadow.receiveResult(crop, Activity.RESULT_OK, null);
	}

	static void writePicture(File f) throws Exception {
		// The picture is a small solid-colour JPEG, written so the file can be decoded as an
		// image.
		Bitmap b = Bitmap.createBitmap(34, 22, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	static void clickRightOfActionBar(Activity activity) {
		// The last view with this id inside the action bar is the one clicked.
		View right = null;
		for (View v : all(activity.findViewById(R.id.action_bar)))
			if (v.getId() == R.id.header_layout_imagebuttonlayout)
				right = v;
		right.performClick();
	}

	/** Clicks the nearest clickable view at or above v. */
	static void clickRow(View v) {
		// The loop climbs through parents until it finds a view that has click listeners.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}

	/** Waits until a shown TextView under root has this text; returns it. */
	static View waitForText(final View root, final String text) throws Exception {
		// The last shown TextView with exactly this text is returned once found.
		final View[] found = new View[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (View v : all(root))
					if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()))
						found[0] = v;
				return found[0] != null;
			}
		});
		return found[0];
	}

	static ArrayList<View> all(View root) {
		ArrayList<View> out = new ArrayList<View>();
		out.add(root);
		// The list grows while it is scanned, which gives a breadth-first order. An index loop is
		// used because an iterator would fail once items are added.
		for (int i = 0; i < out.size(); i++)
			if (out.get(i) instanceof ViewGroup)
				for (int j = 0; j < ((ViewGroup) out.get(i)).getChildCount(); j++)
					out.add(((ViewGroup) out.get(i)).getChildAt(j));
		return out;
	}

	static Callable<Boolean> visible(final View root, final int id) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// This holds when the view with this id and all its ancestors are visible.
				return root.findViewById(id).isShown();
			}
		};
	}

	static Callable<Boolean> finished(final Activity a) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// This holds once finish has been called on the activity.
				return a.isFinishing();
			}
		};
	}

	static Callable<Boolean> dialogShown() {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// The latest AlertDialog must exist and be showing; one that was dismissed does
				// not count.
				return d != null && d.isShowing();
			}
		};
	}
}
