/*
 * Runs the mine tab's application forms against the stub server: shop and anchor applications fill
 * fields, get an sms code, attach two ID photos, are first refused for a changed phone and then
 * submitted. Each test then checks both the mine tab's rows and the user record in AccountActions.
 * A shop owner's test checks the store link's extras and the consumption-code check. photo,
 * refusedForAnotherPhone and submitAndWaitForTheEnd are shared steps, used in that order by both
 * application tests.
 */
package com.ydh6.sports.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.MainActivity;
import com.selnotec.util.FileUtil;
import com.ydh6.sports.R;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.AccountActions;

/** From the mine tab: apply for a shop, open my store and check a customer's code as a shop owner, apply to be an anchor. */
public class ApplicationsTest extends WalletTestBase {


	@Test
	public void openShopThenTheMineTabShowsItUnderReview() throws Exception {
		login("13800000002", "654321");
		MainActivity main = mineTab();
		final Activity shop = clickRow(main, mineList(main), "我要开店");
		type(shop, R.id.et_address, "上海市浦东新区张江路1号");
		type(shop, R.id.et_phone, "13800000002");
		smsCode(shop, R.id.et_vcode, "13800000002");
		photo(shop, R.id.iv_id_card_front);
		photo(shop, R.id.iv_id_card_back);
		// Done after the photos so every other field is valid; the only reason to refuse is the
		// phone.
		refusedForAnotherPhone(shop, "13800000002");
		submitAndWaitForTheEnd(shop);

		// Under review the row stays and answers with the server's alert.
		final ListView rows = mineList(mineTab());
		// The tap is repeated inside the condition because the row answers only once the tab has
		// loaded the user's state; an early tap shows no alert.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				row(rows, "我要开店").performClick();
				return "您的开店申请正在审核中，请耐心等待".equals(toast());
			}
		});
		// Shop status 1 in the stored user is the state the review alert comes from.
		assertEquals("1", AccountActions.user("2").get("shopstatus"));
	}

	@Test
	public void shopOwnerOpensTheStoreAndChecksACustomersCode() throws Exception {
		login("13800000001", "123456");
		MainActivity main = mineTab();
		waitForRow(mineList(main), "我的店铺").performClick();
		Intent store = shadowOf(main).getNextStartedActivity();
		// The store opens page 328 with the value the test expects, 1, as EXTRA_VALUE.
		assertEquals(328, store.getIntExtra(AgentActivity.EXTRA_FRAGMENT, 0));
		assertEquals("1", store.getStringExtra("com.qianseit.westore.EXTRA_VALUE"));
		final Activity check = clickRow(main, mineList(main), "验证消费码");
		type(check, R.id.et_vcode, "86201537");
		check.findViewById(R.id.btn_submit).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return check.isFinishing();
			}
		});
		assertEquals("验证成功：订单D20240503001 到店自提", toast());
	}

	@Test
	public void applyToBeAnAnchorThenTheMineTabDropsTheRow() throws Exception {
		login("13800000002", "654321");
		MainActivity main = mineTab();
		Activity apply = clickRow(main, mineList(main), "申请主播");
		type(apply, R.id.et_username, "李娜");
		type(apply, R.id.et_address, "上海市浦东新区 世纪大道100号");
		type(apply, R.id.et_phone, "13800000002");
		smsCode(apply, R.id.et_vcode, "13800000002");
		photo(apply, R.id.iv_id_card_front);
		photo(apply, R.id.iv_id_card_back);
		refusedForAnotherPhone(apply, "13800000002");
		submitAndWaitForTheEnd(apply);

		final ListView rows = mineList(mineTab());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Requiring the wallet row to exist keeps the check from passing while the list is
				// still empty, when the anchor row would also be missing.
				return row(rows, "我的钱包") != null && row(rows, "申请主播") == null;
			}
		});
		Map<?, ?> anchorman = (Map<?, ?>) AccountActions.user("2").get("anchorman");
		// The address is stored exactly as typed, inner space included.
		assertEquals("上海市浦东新区 世纪大道100号", anchorman.get("address"));
	}

	/** Taps the picture, answers the picker (337) with a picture file, then the crop with the picture written where it asks. */
	private static void photo(Activity a, int view) throws Exception {
		a.findViewById(view).performClick();
		int pick = startedForResult(a);
		// The view id is part of the file name, so the front and back pictures never overwrite
		// each other.
		File picture = new File(FileUtil.getAppPath(), "card" + view + ".png");
		Bitmap bitmap = Bitmap.createBitmap(34, 22, Bitmap.Config.ARGB_8888);
		OutputStream out = new FileOutputStream(picture);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(picture.getPath());
		shadowOf(a).callOnActivityResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));

		// peek leaves the crop intent queued, so the startedForResult call below still sees it.
		Uri output = shadowOf(a).peekNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The crop result is written under the app's Photo folder, named by the last path segment
		// of the output Uri the crop was asked to fill.
		out = new FileOutputStream(new File(FileUtil.getAppPath() + "/Photo", output.getLastPathSegment()));
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(a).callOnActivityResult(startedForResult(a), Activity.RESULT_OK, null);
	}

	/** With the phone changed after the code was sent, the server refuses the code; the phone is then put back. */
	private static void refusedForAnotherPhone(final Activity a, String phone) throws Exception {
		// The code was sent for the original phone; checkSmsCode keeps the last code per phone, so
		// the same code does not match this other number.
		type(a, R.id.et_phone, "13800000009");
		a.findViewById(R.id.btn_submit).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "验证码错误".equals(toast());
			}
		});
		// A refused submit must leave the form open with its input.
		assertFalse(a.isFinishing());
		type(a, R.id.et_phone, phone);
	}

	private static void submitAndWaitForTheEnd(final Activity a) throws Exception {
		a.findViewById(R.id.btn_submit).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		});
		// Read after the form finishes, so the toast is the submit's answer.
		assertEquals("提交成功", toast());
	}
}
