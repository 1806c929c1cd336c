/*
 * Robolectric tests that drive the match-invitation screens from the match list and check both
 * what the screens show and what the stub server received. The tests cover sorting and city or
 * district filters, publishing a match with photos and a price, the detail screen's pictures,
 * chat, share and payment, comments, the identity form that gates creating a match, and screens
 * that only show a layout. The static helpers find list headers, read row titles, confirm dialogs,
 * answer the image picker and write small PNG files. The base class's waiting, row-reading, login
 * and API calls bind these steps together. Order matters within each test: headers, popups and
 * started intents exist only after the step that makes them.
 */
package com.ydh6.sports.matches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.ImageSwitchActivity;
import com.ydh6.sports.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import stubserver.MatchActions;

/** Match invitations, each job from the app's home tab. */
public class MatchesTest extends MatchTestBase {

	/** The list header holding this view (the sort bar, the create icon, the detail's buttons). */
	static View header(final ListView list, int id) throws Exception {
		// Header views can only be reached through the list's adapter, which is null until the
		// first page loads, so the loop below would fail without this wait.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null; // set with the first page the screen loads
			}
		});
		// Headers sit at the first getHeaderViewsCount positions of the list's wrapping adapter,
		// which returns the header view itself for those positions. A click on the returned view
		// therefore acts on the live header, not on a copy.
		for (int i = 0; i < list.getHeaderViewsCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (v.findViewById(id) != null)
				return v;
		}
		// Failing here, rather than returning null, makes a missing header show up as a test
		// failure at the lookup instead of as a later NullPointerException.
		throw new AssertionError("no header");
	}

	/**
	 * Column 0 of each row read by rows() is treated as the row's title.
	 */
	static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		for (List<String> row : rows(list))
			out.add(row.get(0));
		return out;
	}

	static void waitForTitles(final ListView list, final String... first) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<String> t = titles(list);
				// Checks a prefix only, so later rows may follow. For first = {"足球", "篮球"}, the
				// list [足球, 篮球, 网球] passes, but [篮球, 足球] and [足球] do not.
				return t.size() >= first.length && t.subList(0, first.length).equals(Arrays.asList(first));
			}
		});
	}

	/** Taps the dialog's positive button (its click arrives through the main looper). */
	static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper's queued tasks makes sure the dialog's listener has finished
		// before the caller takes its next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static PopupWindow popup() {
		// Returns the most recent popup shown anywhere in the application, so callers must open
		// the wanted popup just before calling this.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static void clickRightButton(Activity a) {
		// The title bar's right-hand button publishes on the create screen and opens the share
		// popup on the detail screen.
		a.findViewById(R.id.header_layout_rightview_container).findViewById(R.id.header_layout_imagebuttonlayout)
				.performClick();
	}

	static File picture(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// A 40x30 bitmap is enough for upload and preview. The same name overwrites the earlier
		// file in the cache directory, and PNG ignores the quality argument.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	/** Answers the image picker (FRAG_MULTI_IMAGE) the screen opened last with these files. */
	static void pick(Activity a, File... files) {
		ArrayList<String> paths = new ArrayList<String>();
		for (File f : files)
			paths.add(f.getPath());
		// This consumes the next activity started for a result, so the call must directly follow
		// the tap that opened the picker.
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		// Checks that the pending request really targets the picker fragment before a result is
		// sent back to it.
		assertEquals(337, asked.getIntExtra(AgentActivity.EXTRA_FRAGMENT, 0));
		// The picker's answer carries the chosen paths under "select_result", in the order the
		// files were passed.
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
	}

	@Test
	public void listSortsByHotPriceAndDistance() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Granting the location permission, enabling GPS and simulating a fix give the distance
		// sort a position to measure from.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.99);
		here.setLongitude(116.39);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);

		AgentActivity a = matchList().get();
		ListView list = (ListView) a.findViewById(R.id.lv_fight_list);
		waitForTitles(list, "足球", "篮球");
		// The sort bar is one of the list's headers; it is found by its price radio button.
		View sort = header(list, R.id.radio_price);
		sort.findViewById(R.id.radio_price).performClick();
		// The price sort reorders the list, so the wait checks the new first three titles.
		waitForTitles(list, "羽毛球", "篮球", "足球");
		sort.findViewById(R.id.radio_outhere).performClick();
		// Sorting by distance puts a different match first.
		waitForTitles(list, "网球");
		// Column 4 must look like a distance with one decimal, such as "3.4km"; the assertion
		// message prints the whole row if it does not.
		assertTrue(rows(list).get(0).toString(), rows(list).get(0).get(4).matches("\\d+\\.\\dkm"));
	}

	@Test
	public void anotherCityThenADistrict() throws Exception {
		ActivityController<AgentActivity> c = matchList();
		AgentActivity a = c.get();
		final ListView list = (ListView) a.findViewById(R.id.lv_fight_list);
		CheckBox city = (CheckBox) a.findViewById(R.id.cb_location);
		// Checking the city box opens the popup, and its pick row opens the city list screen.
		city.setChecked(true);
		popup().getContentView().findViewById(R.id.rl_activity_pick).performClick();
		AgentActivity cities = open(a);
		ListView cityList = (ListView) cities.findViewById(R.id.lv_city);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cityList(cityList).contains("广州市");
			}
		});
		int at = cityList(cityList).indexOf("广州市");
		// The position and the id are both passed as the row index.
		cityList.performItemClick(cityList.getAdapter().getView(at, null, cityList), at, at);
		// Choosing a city closes the city screen straight away.
		assertTrue(cities.isFinishing());

		// Pausing and resuming the list screen is what makes it pick up the chosen city and
		// reload.
		c.pause().resume();
		assertEquals("广州市", city.getText().toString());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The reload is done only when every row is in the new city and the expected match
				// is among them.
				return onlyIn(list, "广州市") && titles(list).contains("足球");
			}
		});

		// Checking the box again shows the popup, now listing the chosen city's districts.
		city.setChecked(true);
		GridView districts = (GridView) popup().getContentView().findViewById(R.id.gv_popup_select);
		// The grid's views are built through its adapter. Checking the radio button whose text
		// matches is what applies the district filter; no click is made.
		for (int i = 0; i < districts.getAdapter().getCount(); i++) {
			RadioButton d = (RadioButton) districts.getAdapter().getView(i, null, districts)
					.findViewById(R.id.tv_select_district);
			if (d.getText().toString().equals("天河区"))
				d.setChecked(true);
		}
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return onlyIn(list, "天河区") && titles(list).contains("篮球");
			}
		});
	}

	static List<String> cityList(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(String.valueOf(list.getAdapter().getItem(i)));
		return out;
	}

	/** Every row's address names this place. */
	static boolean onlyIn(ListView list, String place) {
		// Column 3 of each row holds the address.
		for (List<String> row : rows(list))
			if (!row.get(3).contains(place))
				return false;
		// An empty list returns false, so a filter that shows nothing cannot pass.
		return !rows(list).isEmpty();
	}

	@Test
	public void publishWithPhotosNeedsAPrice() throws Exception {
		// The match is published as this user; the server record is later expected to hold userid
		// "1".
		login("13800000001", "123456");
		AgentActivity a = matchList().get();
		// The first fragment of the activity is the list. The create tap is made only after its
		// status field has been set.
		final Fragment list = a.getSupportFragmentManager().getFragments().get(0);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ReflectionHelpers.getField(list, "status") != null;
			}
		});
		ListView lv = (ListView) a.findViewById(R.id.lv_fight_list);
		header(lv, R.id.iv_fight_create).findViewById(R.id.iv_fight_create).performClick();
		final AgentActivity create = open(a);

		create.findViewById(R.id.et_create_fight_topic).performClick();
		// Tapping the topic field opens a popup grid of categories, filled asynchronously. Item 0
		// is expected to fill the topic with 篮球.
		final GridView cates = (GridView) popup().getContentView().findViewById(R.id.gv_cate);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cates.getAdapter() != null && cates.getAdapter().getCount() > 0;
			}
		});
		cates.performItemClick(cates.getAdapter().getView(0, null, cates), 0, 0);
		assertEquals("篮球", ((TextView) create.findViewById(R.id.et_create_fight_topic)).getText().toString());

		create.findViewById(R.id.tv_create_fight_position).performClick();
		// The position dialog is accepted as it opens. The stored address is later expected to end
		// with the typed text after two spaces.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
		((EditText) create.findViewById(R.id.et_create_fight_address)).setText("天河体育中心东门");
		create.findViewById(R.id.tv_create_fight_pick_time).performClick();
		// Picking a time shows two dialogs in turn, and each is confirmed.
		confirm((AlertDialog) ShadowDialog.getLatestDialog());
		confirm((AlertDialog) ShadowDialog.getLatestDialog());
		((EditText) create.findViewById(R.id.et_create_fight_intro)).setText("新年第一场球，三缺二");

		final GridView photos = (GridView) create.findViewById(R.id.gv_fight_create_photo);
		// A null view is enough here, because the grid's item listener only needs the position to
		// open the picker.
		photos.performItemClick(null, 0, 0);
		pick(create, picture("a.png"), picture("b.png"));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// After two pictures are picked, the grid is expected to hold 3 cells.
				return photos.getAdapter().getCount() == 3;
			}
		});

		clickRightButton(create);
		// Without a price the screen shows a toast and stays open, even though every other field
		// is set.
		assertEquals("价格不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(!create.isFinishing());

		((EditText) create.findViewById(R.id.tv_create_fight_price)).setText("66");
		clickRightButton(create);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return create.isFinishing();
			}
		});
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		// The stub server's list is read back with up to 100 entries, and the new match is found
		// by its decoded text. Content and address come URL-encoded and are decoded as UTF-8.
		JSONArray all = api("acttype=getmatchlist&type=0&pagecount=100").getJSONArray("matchlist");
		JSONObject mine = null;
		for (int i = 0; i < all.length(); i++)
			if (URLDecoder.decode(all.getJSONObject(i).getString("content"), "UTF-8").equals("新年第一场球，三缺二"))
				mine = all.getJSONObject(i);
		assertNotNull(mine);
		assertEquals("66", mine.getString("price"));
		assertEquals("1", mine.getString("userid"));
		// The address ends with the typed text after two spaces; the part before it comes from the
		// chosen position.
		assertTrue(mine.getString("address"), URLDecoder.decode(mine.getString("address"), "UTF-8").endsWith("  天河体育中心东门"));
		// Both picked pictures must have been uploaded with the match.
		assertEquals(2, mine.getJSONArray("images").length());
	}

	@Test
	public void viewPicturesChatShareAndPayEndsUnpaid() throws Exception {
		// This fixes what the pay task answers in this test. With this answer the detail shows
		// 支付失败, and the order is recorded with status "0".
		PayTask.setAnswerForTest("6001");
		login("13800000002", "654321");
		AgentActivity a = matchList().get();
		clickRow((ListView) a.findViewById(R.id.lv_fight_list), "周六下午三对三半场，差两人");
		final AgentActivity detail = open(a);
		final ListView lv = (ListView) detail.findViewById(R.id.lv_fight_comment);
		final View top = header(lv, R.id.tv_fight_spec_title);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(lv).size() > 0;
			}
		});
		assertEquals("篮球", ((TextView) top.findViewById(R.id.tv_fight_spec_title)).getText().toString());
		assertTrue(rows(lv).get(0).contains("场地很好，组织得不错"));

		ViewPager pictures = (ViewPager) top.findViewById(R.id.viewflow);
		// The pager creates its page views only during measure and layout; without these calls
		// getChildAt(0) would be null.
		pictures.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		pictures.layout(0, 0, 480, 300);
		pictures.getChildAt(0).performClick();
		Intent viewer = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImageSwitchActivity.class.getName(), viewer.getComponent().getClassName());
		// The viewer receives both picture URLs, and the built viewer's pager is expected to hold
		// 2 pages.
		assertEquals(2, viewer.getStringArrayExtra("extra_image_url").length);
		ImageSwitchActivity switcher = Robolectric.buildActivity(ImageSwitchActivity.class, viewer).setup().get();
		// The viewer's content view has the pager as its first child.
		ViewPager pager = (ViewPager) ((ViewGroup) switcher.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, pager.getAdapter().getCount());

		top.findViewById(R.id.iv_fight_spec_chat).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is opened with the match owner's id from the stub data.
		assertEquals("ydh1", chat.getStringExtra("userId"));

		clickRightButton(detail);
		popup().getContentView().findViewById(R.id.iv_share_wechat).performClick();
		// The last share sent to WeChat is read back as a map, and its title must match the
		// match's topic.
		Map<String, Object> shared = ShareSDK.getLastShare(Wechat.NAME).toMap();
		assertEquals("篮球", shared.get("title"));

		top.findViewById(R.id.iv_fight_spec_fight).performClick();
		Dialog pay = ShadowDialog.getLatestDialog();
		// Alipay is selected before the pay button is tapped.
		pay.findViewById(R.id.rel_alipay).performClick();
		pay.findViewById(R.id.iv_pay_method_pay).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(detail.findViewById(R.id.show_view)).contains("支付失败");
			}
		});
		// The newest order the stub server recorded is compared field by field in this order:
		// userid, matchid, amount, paytype, status.
		Map<String, Object> order = MatchActions.ORDERS.get(MatchActions.ORDERS.size() - 1);
		assertEquals(Arrays.asList("2", "1", "30", "1", "0"), Arrays.asList(order.get("userid"), order.get("matchid"),
				order.get("amount"), order.get("paytype"), order.get("status")));
	}

	@Test
	public void commentShowsInTheMatchsList() throws Exception {
		login("13800000001", "123456");
		AgentActivity a = matchList().get();
		ListView matches = (ListView) a.findViewById(R.id.lv_fight_list);
		clickRow(matches, "五人制足球友谊赛，来者不拒");
		AgentActivity detail = open(a);
		final ListView lv = (ListView) detail.findViewById(R.id.lv_fight_comment);
		// A non-empty title means the detail has loaded, and only then is the comment button
		// tapped.
		final TextView title = (TextView) header(lv, R.id.tv_fight_spec_title).findViewById(R.id.tv_fight_spec_title);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return title.getText().length() > 0;
			}
		});
		header(lv, R.id.btn_comment).findViewById(R.id.btn_comment).performClick();
		final AgentActivity comment = open(detail);
		((EditText) comment.findViewById(R.id.et_content)).setText("周末见+带上球衣");
		comment.findViewById(R.id.btn_submit).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return comment.isFinishing();
			}
		});

		// The list activity is still there after the comment screen finishes, so the same match
		// row opens a fresh detail.
		clickRow(matches, "五人制足球友谊赛，来者不拒");
		final ListView again = (ListView) open(a).findViewById(R.id.lv_fight_comment);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The new comment is expected in the first row.
				return rows(again).size() > 0 && rows(again).get(0).contains("周末见+带上球衣"); // as typed
			}
		});
		// The same first row must also show the nickname of the logged-in commenter.
		assertTrue(rows(again).get(0).contains("跑步的小明"));
	}

	@Test
	public void creatingAsksForIdentityWhichIsSubmitted() throws Exception {
		// This user is expected to be sent to the identity form: tapping create shows an alert,
		// and confirming it opens the form.
		login("13800000002", "654321");
		AgentActivity a = matchList().get();
		final Fragment list = a.getSupportFragmentManager().getFragments().get(0);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ReflectionHelpers.getField(list, "status") != null;
			}
		});
		ListView lv = (ListView) a.findViewById(R.id.lv_fight_list);
		header(lv, R.id.iv_fight_create).findViewById(R.id.iv_fight_create).performClick();
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		final AgentActivity id = open(a);
		// The form is recognised by the fragment number carried in its intent.
		assertEquals(320, id.getIntent().getIntExtra(AgentActivity.EXTRA_FRAGMENT, 0));

		// For each side of the card, the screen first asks the picker, then asks a crop screen for
		// a result. Writing a PNG to the crop's "output" path and answering OK stands in for the
		// crop.
		for (int side : new int[] { R.id.ib_fight_img_front, R.id.ib_fight_img_back }) {
			id.findViewById(side).performClick();
			pick(id, picture("card.png"));
			Intent crop = shadowOf(id).getNextStartedActivityForResult().intent;
			Uri out = crop.getParcelableExtra("output");
			picture("crop.png").renameTo(new File(out.getPath()));
			shadowOf(id).receiveResult(crop, Activity.RESULT_OK, null);
		}
		((EditText) id.findViewById(R.id.et_bank_number)).setText("6222020200112233445");
		((EditText) id.findViewById(R.id.et_phone_number)).setText("13800000002");
		// The form keeps the code it was sent in its verifyCode field; the test waits for that
		// field and types its value.
		id.findViewById(R.id.btn_getvcode).performClick();
		final Fragment form = id.getSupportFragmentManager().getFragments().get(0);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ReflectionHelpers.getField(form, "verifyCode") != null;
			}
		});
		// the code the sms brought
		((EditText) id.findViewById(R.id.et_vcode)).setText((String) ReflectionHelpers.getField(form, "verifyCode"));
		// With the phone changed after the code was sent, the server refuses the code.
		((EditText) id.findViewById(R.id.et_phone_number)).setText("13800000009");
		// The code was sent for the first phone number, so submitting with a changed number must
		// be refused with 验证码错误.
		id.findViewById(R.id.btn_upload_identity_submit).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "验证码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		((EditText) id.findViewById(R.id.et_phone_number)).setText("13800000002");
		// With the original number back, the same code is accepted and the form finishes.
		id.findViewById(R.id.btn_upload_identity_submit).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return id.isFinishing();
			}
		});
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// After submission, the server's identity check for user 2 reports status "2".
		assertEquals("2", api("acttype=checkvalidate&type=0&userid=2").getString("status"));
	}

	@Test
	public void layoutOnlyScreensShowThemselves() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Titles run parallel to the screen numbers; a null title skips the title check for that
		// screen.
		String[] titles = { "如果的事", null, "客服", "定位" };
		int[] screens = { 296, 324, 325, 327 };
		for (int i = 0; i < screens.length; i++) {
			// Each screen is started on its own from an intent built for its fragment number.
			AgentActivity s = Robolectric.buildActivity(AgentActivity.class, AgentActivity.intentForFragment(app,
					screens[i])).setup().get();
			// Each layout-only screen must stay open and show an action bar.
			assertTrue(!s.isFinishing());
			View bar = s.findViewById(R.id.action_bar);
			assertNotNull(bar);
			if (titles[i] != null)
				assertTrue(texts(bar).toString(), texts(bar).contains(titles[i]));
		}
	}
}
