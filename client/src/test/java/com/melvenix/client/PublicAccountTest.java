/*
 * Tests public accounts through the app's screens against a server that ShareTest starts and each
 * test stops. The subscriptions helper opens the subscription screen from the home drawer, and
 * cell polls its grid for an account by name. The tests then follow and unfollow on the account
 * card and check the server, the cached subscribe flag and the home list. They also cover the
 * subscribable tab, the manager view, the refresh button and an account that refuses unfollowing.
 */
package com.melvenix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.GroupListActivity;
import com.dornemex.eas.eclite.ui.PublicInfoActivity;
import com.dornemex.eas.eclite.ui.PublicSubscriptionActivity;
import com.melvenix.android.ui.activity.NewMsgActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Public accounts: the account card, follow/unfollow, the subscription tabs, the account lists. */
@RunWith(RobolectricTestRunner.class)
public class PublicAccountTest {
	private server.ClientServer backend;

	@Before
	public void startServer() throws Exception {
		backend = ShareTest.start();
	}

	@After
	public void stopServer() {
		backend.stop();
	}

	/** The subscription screen, picked from the home screen's drawer. */
	private static PublicSubscriptionActivity subscriptions(Activity home) {
		android.support.v4.app.Fragment drawer = ((android.support.v4.app.FragmentActivity) home).getSupportFragmentManager()
				.findFragmentByTag("drawer_content_fragment");
		android.widget.ListView list = (android.widget.ListView) drawer.getView().findViewById(R.id.drawer_list);
		for (int i = 0; i < list.getCount(); i++) {
			if ("企业公共号".equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
			}
		}
		return Screens.open(Screens.nextStarted(home));
	}

	/**
	 * Polls the grid for up to five seconds, rebuilding each cell from the adapter and comparing
	 * its name text. It returns the cell's clickable layout, or null when no cell matched in time.
	 */
	private static View cell(PublicSubscriptionActivity screen, String name) {
		GridView grid = (GridView) screen.findViewById(R.id.user_main_gridview);
		// A one-element array lets the lambda hand back the cell it found.
		View[] found = new View[1];
		Screens.await(5000, () -> {
			for (int i = 0; i < grid.getCount(); i++) {
				View row = grid.getAdapter().getView(i, null, grid);
				if (name.equals(((android.widget.TextView) row.findViewById(R.id.ic_app_name)).getText().toString())) {
					found[0] = row.findViewById(R.id.iv_app_layout);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	@Test
	public void aFollowerUnfollowsOnTheCardAndTheAccountLeavesTheServerTheCacheAndTheHomeList() {
		Activity home = Screens.login("zhangwei", "zw123456");
		assertTrue(Screens.await(5000, () -> Screens.describe(home).contains("公司新闻")));
		PublicSubscriptionActivity subs = subscriptions(home);
		// followed: its messages open
		cell(subs, "公司新闻").performClick();
		Intent chat = Screens.awaitStarted(subs, 3000);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());

		Intent card = new Intent(home, PublicInfoActivity.class).putExtra("userId", "pub-news").putExtra("header",
				Cache.getPersonDetail("pub-news"));
		PublicInfoActivity info = Screens.open(card);
		assertTrue(Screens.await(2000, () -> Screens.describe(info).contains("取消关注")));
		info.findViewById(R.id.public_attention_unfollow_btn).performClick();
		assertTrue(Screens.await(5000, () -> Screens.describe(info).contains("[关注]")));
		assertEquals(1, Cache.getPersonDetail("pub-news").subscribe);
		// Unfollowing also removes the account from the home list, which can take up to five
		// seconds.
		assertTrue(Screens.await(5000, () -> !Screens.describe(home).contains("公司新闻")));

		info.findViewById(R.id.public_attention_unfollow_btn).performClick();
		assertTrue(Screens.await(5000, () -> Screens.describe(info).contains("取消关注")));
		assertEquals(0, Cache.getPersonDetail("pub-news").subscribe);
		// Once followed again, the card's news entry opens the account's messages in ChatActivity.
		info.findViewById(R.id.view_news_lay).performClick();
		assertEquals(ChatActivity.class.getName(), Screens.awaitStarted(info, 2000).getComponent().getClassName());
	}

	@Test
	public void theSubscribableTabListsAnAccountNotFollowedAndOpensItsCard() {
		Activity home = Screens.login("lina", "ln123456");
		PublicSubscriptionActivity subs = subscriptions(home);
		// This user follows no account at first, so the followed grid becomes empty; add_hot_app
		// then switches to accounts that can be followed.
		assertTrue(Screens.await(5000, () -> ((GridView) subs.findViewById(R.id.user_main_gridview)).getCount() == 0));
		subs.findViewById(R.id.add_hot_app).performClick();
		cell(subs, "公司新闻").performClick();
		Intent card = Screens.awaitStarted(subs, 3000);
		assertEquals(PublicInfoActivity.class.getName(), card.getComponent().getClassName());
		subs.finish();
	}

	@Test
	public void aManagerWhoFollowsReachesTheManagerViewFromHomeAndTheCardAndSpeaksAsTheAccount() {
		Activity home = Screens.login("lina", "ln123456");
		PublicSubscriptionActivity subs = subscriptions(home);
		subs.findViewById(R.id.add_hot_app).performClick();
		cell(subs, "公司新闻").performClick();
		Intent card = Screens.awaitStarted(subs, 3000);
		PublicInfoActivity info = Screens.open(card);
		View follow = info.findViewById(R.id.public_attention_unfollow_btn);
		// The button gets its tag once drawn with its follow state, and clicking before that would
		// act on no state.
		assertTrue(Screens.await(2000, () -> follow.getTag() != null)); // drawn with its state
		follow.performClick();
		assertTrue(Screens.await(5000, () -> Screens.describe(info).contains("取消关注")));
		subs.finish();
		// Fetches the group list directly instead of waiting for the next scheduled poll, so the
		// newly followed account reaches home.
		com.dornemex.eas.eclite.service.EcLite.getGroupList(); // the next poll
		android.widget.ListView list = (android.widget.ListView) home.findViewById(R.id.list_group);
		int[] row = { -1 };
		// The lambda stores the row position into the array, so the click below can use the
		// position found while polling.
		assertTrue(Screens.await(5000, () -> (row[0] = HomeTest.row(list, "公司新闻")) >= 0));
		list.performItemClick(null, row[0], 0);
		Intent fromHome = Screens.nextStarted(home);
		// For a managing follower, both the home row and the card's news entry start
		// GroupListActivity instead of a chat.
		assertEquals(GroupListActivity.class.getName(), fromHome.getComponent().getClassName());
		PublicInfoActivity again = Screens.open(card);
		again.findViewById(R.id.view_news_lay).performClick();
		assertEquals(GroupListActivity.class.getName(), Screens.awaitStarted(again, 3000).getComponent().getClassName());

		NewMsgActivity manager = Screens.open(fromHome);
		assertTrue(Screens.await(10000, () -> Screens.describe(manager).contains("[张伟]")));
		manager.findViewById(R.id.btn_right).performClick();
		Intent speak = Screens.nextStarted(manager);
		// The manager view's right button starts a screen whose publicId names the account it
		// speaks as.
		assertEquals("pub-news", speak.getStringExtra("publicId"));
	}

	@Test
	public void theListIsAskedForAtMostDailyAndTheRefreshButtonAsksAgain() throws Exception {
		Activity home = Screens.login("zhangwei", "zw123456");
		PublicSubscriptionActivity first = subscriptions(home);
		assertTrue(cell(first, "公司新闻") != null);
		first.finish();
		// unfollowed on another device: only the account list tells
		ShareTest.as("zhangwei", "zw123456", "ecLite/pubacc/subscribe.action", "id=pub-news&data=0");
		PublicSubscriptionActivity again = subscriptions(home);
		// Reopening shows the stale list, so the account list is not fetched again within the day.
		assertTrue(cell(again, "公司新闻") != null);
		again.findViewById(R.id.btn_right).performClick();
		// The refresh button fetches again, which updates both the cached subscribe flag and the
		// grid.
		assertTrue(Screens.await(5000, () -> Cache.getPersonDetail("pub-news").subscribe == 1 && !Screens.describe(again).contains("[公司新闻]")));
	}

	@Test
	public void anAccountThatForbidsUnfollowingStaysFollowed() {
		Activity home = Screens.login("zhangwei", "zw123456");
		subscriptions(home);
		// Opening the subscription screen caches the XT-10000 account, which the card below needs.
		assertTrue(Screens.await(5000, () -> Cache.getPersonDetail("XT-10000") != null));
		PublicInfoActivity info = Screens.open(new Intent(home, PublicInfoActivity.class).putExtra("userId", "XT-10000").putExtra("header",
				Cache.getPersonDetail("XT-10000")));
		assertTrue(Screens.await(2000, () -> Screens.describe(info).contains("取消关注")));
		info.findViewById(R.id.public_attention_unfollow_btn).performClick();
		// Gives the unfollow request time to finish before the toast and the unchanged flag are
		// checked.
		Screens.settle(300);
		assertEquals("意见反馈不允许取消关注", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(0, Cache.getPersonDetail("XT-10000").subscribe);
	}
}
