/*
 * Exercises the home screen's conversation list against a local server on port 18090 that is
 * started for every test. Most tests log in through home, which waits until the list holds the
 * project group. They then act on rows found by group name with row and clicked through click, and
 * read the started activities back from the shadows to check their class and extras. Server state
 * is fetched with the client's own GroupListRequest through serverGroups, so each change made on
 * screen is checked on both sides. Other tests cover the network-state and logout broadcasts, the
 * public-account manager list, and launch intents from an invite link and from notifications.
 */
package com.melvenix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.message.GroupListRequest;
import com.dornemex.eas.eclite.message.GroupListResponse;
import com.dornemex.eas.eclite.message.ToggleGroupTopRequest;
import com.dornemex.eas.eclite.message.ToggleGroupTopResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.BaiduPushMessage;
import com.melvenix.android.ui.activity.NewMsgActivity;
import com.melvenix.android.ui.activity.SwitchNetworkActivity;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.PushJumpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The home screen: the conversation list, opening, pinning and deleting, the manager list, broadcasts and push routing. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private server.ClientServer backend;

	@Before
	public void startServer() throws Exception {
		backend = server.ClientServer.start(18090);
	}

	@After
	public void stopServer() {
		backend.stop();
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.list_group);
	}

	/** The list's row for the conversation named name (header rows counted), or -1. */
	static int row(ListView list, String name) {
		// Header and footer rows are not Group items and are skipped, but they still count in the
		// returned position, so the result can go straight to click or getItem.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Group && name.equals(((Group) item).groupName)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The Group shown in the row named name, or null when the list has none.
	 */
	private static Group group(ListView list, String name) {
		int i = row(list, name);
		return i < 0 ? null : (Group) list.getAdapter().getItem(i);
	}

	private static HomeMainFragmentActivity home(String name, String password) {
		Activity landed = Screens.login(name, password);
		// A refused login fails here with the latest toast as the message, which shows why the
		// home activity was not reached.
		assertEquals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), HomeMainFragmentActivity.class, landed.getClass());
		HomeMainFragmentActivity home = (HomeMainFragmentActivity) landed;
		// The list loads from the server after login, so this waits up to six seconds for the list
		// view to exist and hold the project group.
		assertTrue(Screens.await(6000, () -> list(home) != null && row(list(home), "项目组") >= 0));
		return home;
	}

	/** The groups the server now lists for the logged-in user, fetched through the client's own request. */
	private static java.util.List<Group> serverGroups() {
		// doRemote fills resp from the server. Tests call this inside await loops, so every poll
		// sends a fresh request rather than reading a cached answer.
		GroupListResponse resp = new GroupListResponse();
		HttpRemoter.doRemote(new GroupListRequest(), resp);
		assertTrue(resp.isOk());
		return resp.getGroups();
	}

	/**
	 * Group with groupId in the server's current list, or null once the server no longer lists it.
	 */
	private static Group serverGroup(String groupId) {
		for (Group g : serverGroups()) {
			if (groupId.equals(g.groupId)) {
				return g;
			}
		}
		return null;
	}

	private static void click(ListView list, int row) {
		// getChildAt counts visible children only, so the first visible position is subtracted;
		// for example row 5 with row 3 at the top of the screen is child 2.
		list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
	}

	@Test
	public void homeListsTheServersConversationsKeptInTheDbWithTheFetchTime() {
		HomeMainFragmentActivity home = home("zhangwei", "zw123456");
		ListView list = list(home);
		for (String name : new String[] { "待办任务", "李娜", "项目组", "公司新闻" }) {
			assertTrue(name, row(list, name) >= 0);
		}
		// Position 0 holds the to-do conversation, ahead of every other conversation.
		assertEquals("the to-do conversation stays first", 0, row(list, "待办任务"));
		assertTrue(Screens.describe(home), Screens.describe(home).contains("项目组"));
		assertTrue("a row shows its last message", Screens.await(3000, () -> Screens.describe(home).contains("客户希望下月演示。")));
		assertTrue(Screens.await(3000, () -> Cache.getGroupLastFetchTime() != null));
		// Reads the database table directly to prove the conversation was stored and not only
		// shown.
		android.database.Cursor c = StoreManager.getInstance().getDb().rawQuery("select groupName from GroupCacheItem where groupId='g-project'", null);
		assertTrue(c.moveToFirst());
		assertEquals("项目组", c.getString(0));
		c.close();
	}

	@Test
	public void openingAConversationOpensItsChatThePublicAccountsChatOrTheAggregateList() {
		HomeMainFragmentActivity home = home("zhangwei", "zw123456");
		ListView list = list(home);
		click(list, row(list, "项目组"));
		Intent chat = Screens.nextStarted(home);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("g-project", chat.getStringExtra("groupId"));

		click(list, row(list, "公司新闻"));
		Intent pub = Screens.nextStarted(home);
		assertEquals(ChatActivity.class.getName(), pub.getComponent().getClassName());
		assertEquals("pub-news", pub.getStringExtra("publicId"));

		// The log is cleared so only messages from this click are searched for the to-do tracking
		// tag.
		ShadowLog.clear();
		click(list, row(list, "待办任务"));
		assertNotNull(Screens.nextStarted(home));
		assertTrue("a to-do account is tracked as one", ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("msg_public_todo")));

		// the server folds 人事通知 into the aggregate row
		assertTrue(Screens.await(3000, () -> row(list, "公众号") >= 0 && row(list, "人事通知") < 0));
		// Selecting position 0 scrolls the list back to the top before the aggregate row's text is
		// looked for.
		list.setSelection(0);
		assertTrue("the aggregate row shows its newest folded message", Screens.await(3000, () -> Screens.describe(home).contains("五一假期安排已发布。")));
		click(list, list.getCount() - 1); // the footer row opens nothing
		assertNull(Screens.nextStarted(home));
		click(list, row(list, "公众号"));
		Intent aggregate = Screens.nextStarted(home);
		assertEquals(NewMsgActivity.class.getName(), aggregate.getComponent().getClassName());
		// The aggregate screen must list the folded account that home no longer shows.
		Activity folded = Screens.open(aggregate);
		assertTrue(Screens.await(3000, () -> row(list(folded), "人事通知") >= 0));
	}

	@Test
	public void longPressPinsUnpinsAndDeletesAConversationOnTheServerToo() {
		HomeMainFragmentActivity home = home("zhangwei", "zw123456");
		ListView list = list(home);
		// The last argument is the menu position: pin and unpin are entry 0 and delete is entry 1
		// of the menu shown.
		longPressAndChoose(list, "李娜", "置顶会话", 0);
		// Each pin change must show both on the listed Group and in the server's list.
		assertTrue(Screens.await(3000, () -> group(list, "李娜").isTop() && serverGroup("g-zhang-li").isTop()));
		longPressAndChoose(list, "李娜", "取消置顶", 0);
		assertTrue(Screens.await(3000, () -> !group(list, "李娜").isTop() && !serverGroup("g-zhang-li").isTop()));
		longPressAndChoose(list, "项目组", "删除该会话", 1);
		assertTrue(Screens.await(3000, () -> row(list, "项目组") < 0));
		// Deleting removes the conversation from the server's list too, not only from the screen.
		assertTrue(Screens.await(3000, () -> serverGroup("g-project") == null));
	}

	/**
	 * Calls the list's long-click listener directly with a null view and asserts that it consumed
	 * the press. It then checks that the menu entry at which has the expected label, so a
	 * reordered menu fails clearly, and clicks that entry.
	 */
	private static void longPressAndChoose(ListView list, String name, String item, int which) {
		int row = row(list, name);
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, row, 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(item, dialog.getListView().getAdapter().getItem(which));
		shadowOf(dialog).clickOnItem(which);
	}

	@Test
	public void theManagerListShowsThePublicAccountsConversationsAndKeepsItsFetchTime() {
		home("lina", "ln123456");
		// Builds the manager screen's intent by hand with ShowType 3 and the public account's id
		// and name, then waits for its items and for a fetch time stored under that account's id.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMsgActivity.class);
		intent.putExtra("ShowType", 3).putExtra("PublicId", "pub-news").putExtra("GroupName", "公司新闻");
		Activity manager = Screens.open(intent);
		assertTrue(Screens.await(4000, () -> list(manager).getAdapter().getCount() > 1 && Cache.getGroupLastFetchTime("pub-news") != null));
		Group g = (Group) list(manager).getAdapter().getItem(0);
		assertEquals("g-news-zhang", g.groupId);
	}

	@Test
	public void netStateShowsTheBannerAndRestartsTheFetchBadgeCountAndDoubleTapToNextUnread() throws Exception {
		HomeMainFragmentActivity home = home("zhangwei", "zw123456");
		View banner = home.findViewById(R.id.quick_network_failed);
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the net_state broadcast must make the offline banner visible.
		shadowOf(cm).setActiveNetworkInfo(null);
		home.sendBroadcast(new Intent("com.dornemex.xt.net_state"));
		assertTrue(Screens.await(2000, () -> banner.getVisibility() == View.VISIBLE));

		// While offline, the project group is pinned on the server through a direct request, so
		// only a new fetch after reconnecting can bring that change into the list.
		ToggleGroupTopRequest top = new ToggleGroupTopRequest();
		top.setGroupId("g-project");
		top.setStatus(1);
		HttpRemoter.doRemote(top, new ToggleGroupTopResponse());
		// A connected Wi-Fi network is restored and the broadcast is sent again; the banner must
		// hide and the refetched list must show the pin.
		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		home.sendBroadcast(new Intent("com.dornemex.xt.net_state"));
		ListView list = list(home);
		assertTrue("the fetch restarts and brings the change", Screens.await(4000, () -> banner.getVisibility() == View.GONE && group(list, "项目组").isTop()));

		// The loop keeps overwriting badge, so the last badge-update broadcast is the one checked.
		Intent badge = null;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("android.intent.action.APPLICATION_MESSAGE_UPDATE".equals(sent.getAction())) {
				badge = sent;
			}
		}
		// The badge text must equal the sum of unread counts over all Group rows; for example rows
		// with 2, 0 and 3 unread give "5".
		int unread = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			unread += item instanceof Group ? ((Group) item).unreadCount : 0;
		}
		assertEquals(String.valueOf(unread), badge.getStringExtra("android.intent.extra.update_application_message_text"));

		// Two taps on the first footer tab, 100 ms apart and each made of a down and an up 50 ms
		// later, make up a double tap.
		View tab = ((android.widget.GridView) home.findViewById(R.id.footer_grid_menu)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		for (long at : new long[] { t, t + 100 }) {
			tab.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
			tab.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		}
		// The fragment's private pos field holds the position it moved to, and is read by
		// reflection.
		java.lang.reflect.Field pos = com.melvenix.android.ui.fragment.NewMsgFragment.class.getDeclaredField("pos");
		pos.setAccessible(true);
		Object fragment = home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.footer_menu_message));
		int firstUnread = -1;
		// The target is the first Group row after position 0 that has unread messages, or -1 when
		// no row has any; every miss resets firstUnread to -1, so the loop stops at the first hit.
		for (int i = 1; i < list.getAdapter().getCount() && firstUnread < 0; i++) {
			Object item = list.getAdapter().getItem(i);
			firstUnread = item instanceof Group && ((Group) item).unreadCount > 0 ? i : -1;
		}
		int expected = firstUnread;
		assertTrue("double tap goes to the next unread", Screens.await(2000, () -> {
			try {
				return pos.getInt(fragment) == expected;
			} catch (IllegalAccessException e) {
				return false;
			}
		}));
	}

	@Test
	public void aRemoteLogoutReturnsToLoginAndTheNextUserGetsTheirOwnList() {
		HomeMainFragmentActivity home = home("zhangwei", "zw123456");
		// The logout broadcast must send the app to the login activity.
		home.sendBroadcast(new Intent("com.melvenix.logout.brad"));
		Intent login = Screens.awaitStarted(home, 3000);
		assertEquals(com.dornemex.eas.eclite.ui.login.ECLoginActivity.class.getName(), login.getComponent().getClassName());
		HomeMainFragmentActivity next = home("lina", "ln123456");
		// The second account then gets its own list, which includes its conversation with the
		// first account's user.
		assertTrue(Screens.await(3000, () -> row(list(next), "张伟") >= 0));
	}

	@Test
	public void anInviteLinkOpensTheInviteScreenFromTheDrawer() {
		home("zhangwei", "zw123456");
		// A second home activity is built and then handed a new intent with from set to invite,
		// which must start the invite screen.
		org.robolectric.android.controller.ActivityController<HomeMainFragmentActivity> again = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup();
		again.newIntent(new Intent().putExtra("from", "invite"));
		assertEquals(com.dornemex.eas.eclite.ui.invites.InvitesColleaguesActivity.class.getName(), Screens.nextStarted(again.get()).getComponent().getClassName());
	}

	@Test
	public void aPushNotificationOpensItsChatAndAMobileSignPromptLeadsToSwitchNetwork() {
		HomeMainFragmentActivity home = home("zhangwei", "zw123456");
		// A notification payload with type -1 and a group id, placed in the launch intent, must
		// open that group's chat.
		BaiduPushMessage push = new BaiduPushMessage();
		push.type = "-1";
		push.groupId = "g-zhang-li";
		Intent tap = new Intent(home, HomeMainFragmentActivity.class).putExtra(PushJumpUtil.NOTIFICATION_BAIDU_PUSH_MESSAGE, push);
		HomeMainFragmentActivity pushed = Robolectric.buildActivity(HomeMainFragmentActivity.class, tap).setup().get();
		Intent chat = Screens.nextStarted(pushed);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("g-zhang-li", chat.getStringExtra("groupId"));

		// With a non-default network, a mobile-sign launch shows a prompt. Its negative button
		// must start the network switch screen flagged as mobile sign, and the default-network
		// flag must then read true.
		MelvenixApplication.isDefaultNetwork = false;
		Intent sign = new Intent(home, HomeMainFragmentActivity.class).putExtra(PushJumpUtil.NOTIFICATION_TARGET_TYPE, PushJumpUtil.MOBILE_SIGN);
		HomeMainFragmentActivity signed = Robolectric.buildActivity(HomeMainFragmentActivity.class, sign).setup().get();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(prompt);
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Intent next = Screens.awaitStarted(signed, 2000);
		assertEquals(SwitchNetworkActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra(SwitchNetworkActivity.IS_MOBILE_SIGN, false));
		assertTrue("switching goes to the default network", MelvenixApplication.isDefaultNetwork);
	}
}
