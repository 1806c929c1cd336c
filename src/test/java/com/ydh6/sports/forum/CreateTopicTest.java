/*
 * Drives the topic-writing screen from the community tab's right header button, then checks the
 * result straight against the stub server. First a forum and a circle are chosen through two
 * successive alert dialogs, then the title and text are filled in. Two photos are then handed back
 * as the picker's result, and the header button sends the topic. Once the screen finishes, the
 * user's own topic list is fetched with a direct request, and its newest entry must carry the
 * title, the area and both images.
 */
package com.ydh6.sports.forum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.selnotec.activity.MainActivity;
import com.ydh6.sports.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Writing a topic from the community tab: forum then circle, title, text, two photos. */
public class CreateTopicTest extends ForumTestBase {

	@Test
	public void postATopicWithPlaceAndPhotos() throws Exception {
		login("13800000002", "654321");
		MainActivity main = communityTab();
		rightButton(communityView(main)).performClick();
		final Activity create = open(main);

		// Forum 健身, then its first circle.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				create.findViewById(R.id.tv_category).performClick();
				// The click is repeated on every poll until an alert dialog exists, so a click
				// that comes before the dialog can open is simply tried again.
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		// Each choice goes to the latest alert dialog: position 1 of the forum list, then position
		// 0 of the circle list that follows it. The label then reads forum and circle joined by a
		// slash.
		choose(1);
		choose(0);
		assertEquals("健身/增肌减脂", ((TextView) create.findViewById(R.id.tv_category)).getText().toString());
		((EditText) create.findViewById(R.id.et_card_create_title)).setText("第一次练硬拉");
		((EditText) create.findViewById(R.id.et_card_create_content)).setText("腰有点酸");

		// Two photos from the picker (its answer is handed back as the picker would).
		GridView photos = (GridView) create.findViewById(R.id.gv_card_create_photo);
		photos.performItemClick(null, 0, 0);
		Intent picker = shadowOf(create).getNextStartedActivityForResult().intent;
		ArrayList<String> picked = new ArrayList<String>(Arrays.asList(photo("a"), photo("b")));
		// The result carries the two temp-file paths under select_result, the key the screen reads
		// from the picker.
		shadowOf(create).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
		final GridView grid = photos;
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Two photos give three cells, so the grid always holds one cell beyond the
				// pictures; the wait ends once both have been added.
				return grid.getAdapter().getCount() == 3;
			}
		});

		rightButton(create.getWindow().getDecorView()).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return create.isFinishing();
			}
		});
		// Entry 0 of user 2's first page of 15 topics is taken as the topic just sent. Its title
		// comes back URL-encoded and is decoded as UTF-8 before comparing.
		JSONObject mine = api("acttype=getmytopiclist&userid=2&startpage=1&pagecount=15").getJSONArray("topiclist")
				.getJSONObject(0);
		assertEquals("第一次练硬拉", URLDecoder.decode(mine.getString("title"), "UTF-8"));
		assertEquals("其他", mine.getString("area"));
		JSONArray images = mine.getJSONArray("images");
		assertEquals(2, images.length());
	}

	static void choose(int which) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The same value serves as position and id; no row view is passed.
		d.getListView().performItemClick(null, which, which);
	}

	/**
	 * Returns the last view with the header button id in the pre-order walk under root, or null
	 * when there is none.
	 */
	static android.view.View rightButton(android.view.View root) {
		android.view.View right = null;
		for (android.view.View v : views(root))
			if (v.getId() == R.id.header_layout_imagebuttonlayout)
				right = v;
		return right;
	}

	static String photo(String name) throws Exception {
		// Writes a blank 40×30 bitmap as JPEG at quality 90 into a new temp file and returns its
		// absolute path, which is what the picker result carries.
		File f = File.createTempFile("forum_" + name, ".jpg");
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f.getAbsolutePath();
	}

	/** A reply of the stub server, asked directly. */
	static JSONObject api(String query) throws Exception {
		// The query rides in the URL of a POST with no body. The Scanner's \A delimiter makes the
		// whole reply one token, so next() returns all of it; an empty reply makes next() throw.
		HttpURLConnection c = (HttpURLConnection) new URL(StubServer.base() + "/api?" + query).openConnection();
		c.setRequestMethod("POST");
		InputStream in = c.getInputStream();
		String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return new JSONObject(text);
	}
}
