/*
 * Drives a topic's detail screen, which is opened by clicking its row on the community tab's first
 * forum page. The first test posts a reply with a smiley code, rewards and unfollows the author,
 * then opens one reply's own page to answer it and like it. The second test shares the topic,
 * reports it, deletes an own reply by a long press, and deletes a topic from the author's profile.
 * The small helpers at the end reach the header menu popup, the smiley pager's grid and the first
 * list of a dialog.
 */
package com.ydh6.sports.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chatuidemo.widget.ExpandGridView;
import com.selnotec.activity.MainActivity;
import com.ydh6.sports.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

/** A topic: its pictures, replies with smileys, reward, follow, a reply's sub-replies and like; share, report, profile, deletes. */
public class TopicTest extends ForumTestBase {

	/** From the community tab's first forum page, the topic with this title. */
	static Activity openTopic(String title) throws Exception {
		final MainActivity main = communityTab();
		waitForText(communityView(main), title);
		// Every ListView under the page is searched, and the row that row builds for the title is
		// clicked in each list that holds it. The screen that click started is then taken from
		// main with open.
		for (View v : views(communityView(main)))
			if (v instanceof ListView && row((ListView) v, title) != null)
				row((ListView) v, title).performClick();
		return open(main);
	}

	@Test
	public void replyWithASmileyRewardFollowAndAnswerAReply() throws Exception {
		login("13800000002", "654321");
		final Activity topic = openTopic("今天晨跑10公里");
		ListView replies = (ListView) topic.findViewById(R.id.lv_card_topic);
		waitForRow(replies, "明早六点老地方见");
		// Both of the topic's pictures are laid out in its picture list.
		final ListView pictures = (ListView) topic.findViewById(R.id.lv_card_spec_image);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// childCount counts only views laid out in the list, so 2 means both pictures are
				// actually placed, not just in the adapter.
				return pictures.getChildCount() == 2;
			}
		});

		// An empty reply is refused on the screen.
		topic.findViewById(R.id.tv_card_spec_send).performClick();
		assertEquals("输入的内容不能为空哦!", ShadowToast.getTextOfLatestToast());

		// The smiley grid writes its code into the box; the reply goes out with it.
		EditText input = (EditText) topic.findViewById(R.id.et_card_spec_input);
		topic.findViewById(R.id.iv_card_spec_face).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return smileys(topic) != null;
			}
		});
		smileys(topic).performItemClick(null, 0, 0);
		input.append("一起跑");
		// Smiley cell 0 writes its code before the typed words; the box then holds the raw code
		// followed by the text.
		assertEquals("[ee_1]一起跑", input.getText().toString());
		topic.findViewById(R.id.tv_card_spec_send).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "回复成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The reply count label moves up to 4 once the new reply is counted.
		assertEquals("回复(4)", ((TextView) topic.findViewById(R.id.tv_card_spec_reply_count)).getText().toString());

		// Reward the author once; follow is a toggle (this user already follows the author).
		final ImageView reward = (ImageView) topic.findViewById(R.id.iv_card_spec_give);
		reward.performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The reward icon turns disabled after the reward goes through, which the wait
				// takes as its sign.
				return !reward.isEnabled();
			}
		});
		final ImageView follow = (ImageView) topic.findViewById(R.id.btn_follow);
		follow.performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// ShadowDrawable records the resource a drawable came from; because the user
				// already followed, one click must switch the icon to the not-following drawable.
				return shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.icon_attention_false;
			}
		});

		// A reply's page: its sub-replies, a reply to it, a like.
		waitForRow(replies, "算我一个[ee_2]").performClick();
		Activity reply = open(topic);
		final ListView subs = (ListView) reply.findViewById(R.id.lv_reply);
		final TextView likes = (TextView) reply.findViewById(R.id.tv_zan);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return subs.getAdapter() != null;
			}
		});
		waitForRow(subs, "好的，不见不散");
		// The like count starts at 1 here, and the tap further down must raise it to 2.
		assertEquals("1", likes.getText().toString());
		((EditText) reply.findViewById(R.id.et_card_spec_input)).setText("我也去+1");
		reply.findViewById(R.id.tv_card_spec_send).performClick();
		// The sub-reply must come back with its plus sign intact.
		waitForRow(subs, "我也去+1"); // as typed, "+" too
		reply.findViewById(R.id.ll_zan).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "2".equals(likes.getText().toString());
			}
		});
	}

	@Test
	public void shareReportOpenTheProfileAndDeleteOwnReplyAndTopic() throws Exception {
		login("13800000001", "123456");
		final Activity topic = openTopic("今天晨跑10公里");
		final ListView replies = (ListView) topic.findViewById(R.id.lv_card_topic);
		waitForRow(replies, "明早六点老地方见");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The follow icon gets its drawable only after the topic's details are bound, so
				// the menu is used after that.
				return ((ImageView) topic.findViewById(R.id.btn_follow)).getDrawable() != null;
			}
		});

		// Share to WeChat: the stand-in keeps what the app handed over.
		menu(topic).findViewById(R.id.iv_popup_card_menu_share).performClick();
		popup().findViewById(R.id.iv_share_wechat).performClick();
		// The title and text are handed over unchanged, smiley code included; the image URL must
		// end with the topic's first picture path.
		Map<String, Object> shared = ShareSDK.getLastShare(Wechat.NAME).toMap();
		assertEquals("今天晨跑10公里", shared.get("title"));
		assertEquals("天气不错，大家一起来跑吧[ee_1]", shared.get("text"));
		assertTrue(String.valueOf(shared.get("imageUrl")).endsWith("/img/topic1a.png"));
		assertNotNull(shared.get("url"));

		// Report it as an ad.
		menu(topic).findViewById(R.id.iv_popup_card_menu_report).performClick();
		popup().findViewById(R.id.tv_popup_card_report_ad).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "举报成功，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		// Delete an own reply by a long press.
		waitForRow(replies, "记得带水").performLongClick();
		// Position 0 of the long-press dialog's list is the choice taken to delete the reply.
		chooseFirst(ShadowDialog.getLatestDialog());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Rows are rebuilt from the adapter on each poll, so null means the reply has left
				// the list's data.
				return row(replies, "记得带水") == null;
			}
		});

		// The author's profile lists the author's topics; open one and delete it from its menu.
		topic.findViewById(R.id.rl_card_spec_op).performClick();
		Activity profile = open(topic);
		ListView list = (ListView) profile.findViewById(R.id.lv_comm_info_cards);
		waitForRow(list, "增肌期的饮食安排").performClick();
		assertTrue(allTexts(profile.getWindow().getDecorView()).contains("跑步的小明"));
		final Activity own = open(profile);
		menu(own).findViewById(R.id.iv_popup_card_delete).performClick();
		// The delete confirmation is found by its button text; every matching TextView in the
		// dialog is clicked.
		for (View v : views(ShadowDialog.getLatestDialog().getWindow().getDecorView()))
			if (v instanceof TextView && "删除".equals(((TextView) v).getText().toString()))
				v.performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return own.isFinishing();
			}
		});
		// Only after the screen is finishing is the toast read, since the toast comes with the
		// delete's answer.
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the topic's menu and answers its content. */
	static View menu(Activity topic) {
		// The last view with the header button id under the action bar is clicked; the action bar
		// must hold one. The menu's content comes from the newest popup window.
		View right = null;
		for (View v : views(topic.findViewById(R.id.action_bar)))
			if (v.getId() == R.id.header_layout_imagebuttonlayout)
				right = v;
		right.performClick();
		return popup();
	}

	/** The first page of the smiley grid, once the pager has made it. */
	static ExpandGridView smileys(Activity a) {
		// Pre-order under the pager returns the first grid found, or null before the pager has
		// built a page.
		for (View v : views(a.findViewById(R.id.vPager)))
			if (v instanceof ExpandGridView)
				return (ExpandGridView) v;
		return null;
	}

	static View popup() {
		// Robolectric tracks the latest popup window shown in the application; its content view is
		// what the menu or share buttons live in.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p.getContentView();
	}

	static void chooseFirst(Dialog dialog) {
		// Picks position 0 of the first ListView in pre-order under the dialog's window; a dialog
		// without a list fails the test.
		for (View v : views(dialog.getWindow().getDecorView()))
			if (v instanceof ListView) {
				((ListView) v).performItemClick(null, 0, 0);
				return;
			}
		throw new AssertionError("no list in the dialog");
	}
}
