/*
 * Logs in, opens a store page, taps its service entry until a chat screen is started for the
 * store's owner, then sends a message and checks it went out under the logged-in chat identity.
 * AccountTest's helpers are reused, and logIn is relied on to sign the chat in as well as the app.
 */
package com.ydh6.sports.account;

import static com.ydh6.sports.account.AccountTest.logIn;
import static com.ydh6.sports.account.AccountTest.loginScreen;
import static com.ydh6.sports.account.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.LoginActivity;
import com.ydh6.sports.AppTestBase;
import com.ydh6.sports.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** One-to-one chat under the identity the login gave, opened from a store page. */
public class ChatTest extends AppTestBase {

	@Test
	public void storeServiceOpensTheChatWithTheOwnerAndSendsText() throws Exception {
		// Chat logout first, so the identity checked below can only come from this login.
		EMChatManager.getInstance().logout(null);
		final LoginActivity login = loginScreen();
		assertTrue(logIn(login, "13800000002", "654321"));
		final Activity store = Robolectric.buildActivity(AgentActivity.class, AgentActivity
				.intentForFragment(login, 328).putExtra("com.qianseit.westore.EXTRA_VALUE", "1")).setup().get();
		final Intent[] chat = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The click sits inside the condition, so it is retried on every poll until a tap
				// starts an activity.
				store.findViewById(R.id.tv_my_store_service).performClick();
				chat[0] = shadowOf(store).getNextStartedActivity();
				return chat[0] != null; // the owner is known once the store info landed
			}
		});
		assertEquals(ChatActivity.class.getName(), chat[0].getComponent().getClassName());
		// The chat targets ydh1 while the logged-in user's chat identity is ydh2, so the message
		// goes from one account to the other.
		assertEquals("ydh1", chat[0].getStringExtra("userId"));

		final Activity screen = Robolectric.buildActivity(ChatActivity.class, chat[0]).setup().get();
		type(screen, R.id.et_chat_content, "有羽毛球拍吗?");
		screen.findViewById(R.id.btn_chat_send).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// One item in the message list means the sent text was added.
				return ((ListView) screen.findViewById(R.id.lv_chat_messages)).getAdapter().getCount() == 1;
			}
		});
		// The sender must be ydh2, the identity logIn gave for 13800000002.
		assertEquals("ydh2", EMChatManager.getInstance().getConversation("ydh1").getAllMessages().get(0).getFrom());
	}
}
