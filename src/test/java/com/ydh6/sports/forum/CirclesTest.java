package com.ydh6.sports.forum;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.selnotec.activity.MainActivity;
import com.ydh6.sports.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Circles: all circles of a forum (join, sign in), a circle's topic page and its detail page. */
public class CirclesTest extends ForumTestBase {

	@Test
	public void joinASignInAndBrowseACirclesTopics() throws Exception {
		login("13800000001", "123456");
		MainActivity main = communityTab();
		View tab = communityView(main);
		waitForText(tab, "更多圈子");

		// "更多圈子" opens all circles of the running forum; join 马拉松备赛, then sign in to it.
		tag(tab, "更多圈子").performClick();
		Activity all = open(main);
		final ListView circles = (ListView) all.findViewById(R.id.lv_all_comm_content);
		waitForRow(circles, "马拉松备赛").findViewById(R.id.iv_all_comm_join).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return allTexts(row(circles, "马拉松备赛")).contains("签到");
			}
		});
		View signRow = row(circles, "马拉松备赛");
		signRow.findViewById(R.id.ll_sign).performClick();
		waitForText(signRow, "已签到");
		// Bound again (a scroll), the row still reads as signed in.
		assertTrue(allTexts(row(circles, "马拉松备赛")).contains("已签到"));

		// A circle tag opens that circle's own topic page.
		tag(tab, "晨跑打卡").performClick();
		Activity topics = open(main);
		waitForText(topics.findViewById(R.id.listview), "新手跑步注意事项");
		assertTrue(allTexts(topics.findViewById(R.id.action_bar)).toString(),
				allTexts(topics.findViewById(R.id.action_bar)).contains("晨跑打卡"));
	}

	@Test
	public void circleDetailOpenedByIdFromHomeLoads() throws Exception {
		MainActivity main = start();
		final View hot = main.findViewById(R.id.home_container);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((android.view.ViewGroup) hot).getChildCount() == 6;
			}
		});
		hot.findViewById(R.id.view_hot).performClick();
		final Activity detail = open(main);
		ListView list = (ListView) detail.findViewById(R.id.lv_comm_spec_content);
		waitForRow(list, "新手跑步注意事项");
		assertTrue(allTexts(detail.findViewById(R.id.action_bar)).contains("晨跑打卡"));
		assertNotNull(row((ListView) detail.findViewById(R.id.lv_comm_spec_top), "今天晨跑10公里"));
		assertNotNull(row(list, "今天晨跑10公里"));

		// Essence only: the pinned topic is not one.
		detail.findViewById(R.id.rb_comm_spec_essence).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row((ListView) detail.findViewById(R.id.lv_comm_spec_content), "今天晨跑10公里") == null;
			}
		});
		assertNotNull(row(list, "新手跑步注意事项"));

		// A pull to refresh that fails (the network is down) still stops the spinner.
		final SwipeRefreshLayout swipe = (SwipeRefreshLayout) detail.findViewById(R.id.wave_frash_layout);
		swipe.setRefreshing(true);
		network(false);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !swipe.isRefreshing();
			}
		});

		// Opened again while the network is down, the circle's detail never comes; a filter tapped
		// once it is back loads the topics by the circle's id.
		hot.findViewById(R.id.view_hot).performClick();
		Activity again = open(main);
		network(true);
		again.findViewById(R.id.rb_comm_spec_essence).performClick();
		waitForRow((ListView) again.findViewById(R.id.lv_comm_spec_content), "新手跑步注意事项");
	}

	/** The tag of the forum page's tag row showing this text. */
	static View tag(View tab, String text) {
		for (View v : views(tab.findViewById(R.id.pager)))
			if (v.getParent() instanceof com.selnotec.tag.FlowTagLayout && allTexts(v).contains(text))
				return v;
		throw new AssertionError("no tag " + text);
	}
}
