/*
 * Checks that the community tab lists the live page first, then the followed forums. It also
 * checks that the first forum page fills in its recommended topics and the user's circles, and
 * that leaving the tab and coming back loads that page again. Every check reads texts through the
 * base class's visible-text search and polls until the wanted text appears.
 */
package com.ydh6.sports.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.selnotec.activity.MainActivity;
import com.ydh6.sports.R;

import org.junit.Test;

import java.util.List;

/** The community tab: forum tabs behind the live page, each forum page with its suggested topics and my circles. */
public class CommunityTabTest extends ForumTestBase {

	@Test
	public void forumPagesShowSuggestedTopicsAndMyCircles() throws Exception {
		login("13800000001", "123456");
		MainActivity main = communityTab();
		View tab = communityView(main);
		waitForText(tab, "健身");
		List<String> shown = allTexts(tab.findViewById(R.id.tabs));
		// Only the first three tab labels are compared, so any further forums after these do not
		// affect the check.
		assertEquals("[直播, 跑步, 健身]", shown.subList(0, 3).toString());
		// The page after the live page is the first forum's: its recommended topics first, then my circles.
		waitForText(tab, "马拉松配速怎么定");
		assertTrue(allTexts(tab).contains("晨跑打卡"));
		assertTrue(allTexts(tab).contains("更多圈子"));

		// Away to another tab and back: the pages are built again and load again.
		main.findViewById(R.id.tab_home).performClick();
		main.findViewById(R.id.tab_bbs).performClick();
		waitForText(tab, "马拉松配速怎么定");
	}
}
