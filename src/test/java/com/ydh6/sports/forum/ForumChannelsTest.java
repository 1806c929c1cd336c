/*
 * Opens the channel editor from the community tab's add icon and moves one forum into the followed
 * list. It waits for the row to appear and taps it with real touch events rather than
 * performClick. It then saves with the header button found by CreateTopicTest's helper, and checks
 * against the stub server that user 1 now follows three forums with the new one last.
 */
package com.ydh6.sports.forum;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.selnotec.activity.MainActivity;
import com.ydh6.sports.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Managing the followed forums: tap one from "all channels" into "my channels" and save. */
public class ForumChannelsTest extends ForumTestBase {

	@Test
	public void addAForumToMyChannels() throws Exception {
		login("13800000001", "123456");
		MainActivity main = communityTab();
		waitForText(communityView(main), "健身");
		communityView(main).findViewById(R.id.icon_add_tag).performClick();
		Activity channels = open(main);
		final RecyclerView recy = (RecyclerView) channels.findViewById(R.id.my_recy);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The list binds its rows after loading, so the row is polled for among the
				// children already laid out.
				return item(recy, "球类") != null;
			}
		});
		tap(recy, item(recy, "球类"));
		CreateTopicTest.rightButton(channels.getWindow().getDecorView()).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "保存成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// After saving, the stub server must list three followed forums, with the newly added one
		// at index 2.
		JSONArray mine = CreateTopicTest.api("acttype=getforumlist&userid=1").getJSONArray("myForumList");
		assertEquals(3, mine.length());
		assertEquals("球类", mine.getJSONObject(2).getString("title"));
	}

	/**
	 * Only children currently laid out are searched; the first whose visible texts include the
	 * text is returned, else null.
	 */
	static View item(RecyclerView recy, String text) {
		for (int i = 0; i < recy.getChildCount(); i++)
			if (allTexts(recy.getChildAt(i)).contains(text))
				return recy.getChildAt(i);
		return null;
	}

	/** A tap on the child, as the finger gives it to the list. */
	static void tap(RecyclerView recy, View child) {
		// Left and top are relative to the list, so this is the child's centre in the list's own
		// coordinates. For example, a child at left 0 and top 120 with size 200×80 gives (100,
		// 160).
		float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		recy.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down and an up at the same point, 50 ms apart, go through the list's own touch
		// dispatch, so whatever touch handling the list has sees an ordinary tap.
		recy.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
