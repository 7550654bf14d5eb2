/*
 * Drives the chat settings screen end to end against a local server started for every test, going
 * through the real login and home list. Each test opens a conversation from the home list with
 * openChat and then opens its settings with openSettings. Sub-screens that settings starts are
 * built from their intents, and their results are handed back with returnResult, because no system
 * delivers them here. Outcomes are checked three ways: what the settings screen shows, the
 * client's group cache, and the server's answers fetched through as for a chosen account.
 */
package com.melvenix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.ChatSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Chat settings: members, rename, add, remove, leave, push, mark read, clear history, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingsTest {
	/**
	 * Server for one test: it is started before every test and stopped after it.
	 */
	private server.ClientServer backend;

	@Before
	public void startServer() throws Exception {
		backend = Screens.startServer();
	}

	@After
	public void stopServer() {
		backend.stop();
	}

	/** Logs in as zhangwei and opens the conversation titled title from the home list. */
	static ChatActivity openChat(String title) {
		return openChat("zhangwei", "zw123456", title);
	}

	/**
	 * Logs in as user and waits until the conversation is listed, then clicks its row as a user
	 * would and returns the chat activity that the click starts.
	 */
	static ChatActivity openChat(String user, String password, String title) {
		Activity home = Screens.login(user, password);
		// The home list fills asynchronously from the server, so the title is polled for up to
		// five seconds before the row is looked up.
		assertTrue(Screens.await(5000, () -> Screens.describe(home).contains(title)));
		ListView list = (ListView) home.findViewById(R.id.list_group);
		int i = HomeTest.row(list, title);
		// A missing conversation fails here with its title rather than later with a bad position.
		if (i < 0) {
			throw new AssertionError("no row " + title);
		}
		// The row view is built fresh by the adapter and passed along with the position and item
		// id, so the list's item listener fires as it would for a real tap.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
		return Screens.open(Screens.awaitStarted(home, 3000));
	}

	/**
	 * Gathers the text of v and of every TextView below it, depth first, each followed by a space,
	 * so a row can be matched by a substring such as a person's name whatever its layout.
	 */
	static String text(View v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof android.widget.TextView) {
			b.append(((android.widget.TextView) v).getText()).append(' ');
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				b.append(text(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}

	static ChatSettingActivity openSettings(ChatActivity chat, String groupId) {
		// Starts settings the way the chat itself does, then builds whatever activity the chat
		// started within two seconds.
		chat.gotoChatSettingActivity(groupId, "", false);
		return Screens.open(Screens.awaitStarted(chat, 2000));
	}

	/** Hands the result child set back to caller, as the system does when child finishes. */
	static void returnResult(Activity caller, Intent started, Activity child) {
		org.robolectric.shadows.ShadowActivity c = shadowOf(child);
		// The result intent is copied through a parcel, so the caller reads extras the way the
		// system would deliver them rather than sharing the child's object; a child that set no
		// result intent gives null.
		shadowOf(caller).receiveResult(started, c.getResultCode(), c.getResultIntent() == null ? null : parcel(c.getResultIntent()));
	}

	/** Opens the activity an intent names with a copy of its extras, as the system passes them between screens. */
	static <T extends Activity> T open(Intent started) {
		return Screens.open(parcel(started));
	}

	/**
	 * Round-trips intent through a Parcel: it is written, the position is rewound to 0 so reading
	 * starts at the beginning, and a new Intent is read back; the parcel is recycled once the copy
	 * exists.
	 */
	static Intent parcel(Intent intent) {
		android.os.Parcel p = android.os.Parcel.obtain();
		intent.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return copy;
	}

	/** Presses the positive button of the dialog on screen. */
	static void confirm() {
		((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Position in the member grid of the cell whose PersonDetail id equals id, or -1. The add and
	 * delete cells are PersonDetail items too, which is how the tests find them by the ids +add
	 * and -del.
	 */
	static int cell(GridView grid, String id) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (id.equals(((PersonDetail) grid.getAdapter().getItem(i)).id)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Clicks the cell for id, passing its position as both position and item id; the cell is
	 * expected to exist.
	 */
	static void tap(GridView grid, String id) {
		int i = cell(grid, id);
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
	}

	/** The group as lina's client would get it from the server. */
	static String asLina(String path, String form) throws Exception {
		return as("lina", "ln123456", path, form);
	}

	/** Calls the server as user's client would (login, then the ecLite path with its openToken); returns the answer. */
	static String as(String user, String password, String path, String form) throws Exception {
		return Screens.as("http://127.0.0.1:18090", user, password, path, form);
	}


	/** Searches the picker's search panel on the server for word and ticks the row named name. */
	static void searchAndTick(Activity pick, String word, String name) {
		// The search field only appears after the search header is opened, and the search runs on
		// the keyboard's search action rather than on typing.
		pick.findViewById(R.id.search_header).performClick();
		android.widget.EditText input = (android.widget.EditText) pick.findViewById(R.id.idSelectInput);
		input.setText(word);
		input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		ListView found = (ListView) pick.findViewById(R.id.person_select_list_view);
		// Results arrive from the server, so the wait allows up to three seconds before the tick
		// control in the matching row is clicked.
		assertTrue(Screens.await(3000, () -> row(found, name) != null));
		row(found, name).findViewById(R.id.widget41).performClick();
	}

	/**
	 * First row of list whose text contains name, or null. Rows are built from the adapter rather
	 * than read from the screen, so rows out of view are found too; matching is by substring.
	 */
	static View row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row).contains(name)) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void creatorRenamesAddsAndRemovesMembersTogglesPushMarksReadAndClears() throws Exception {
		ChatActivity chat = openChat("项目组");
		ChatSettingActivity set = openSettings(chat, "g-project");
		GridView grid = (GridView) set.findViewById(R.id.groupParticipantView);
		// Before any change the grid shows the other two members and the title counts three
		// people.
		assertTrue(Screens.describe(set).contains("[李娜] [王芳]"));
		assertTrue(Screens.describe(set).contains("[聊天信息(3人)]"));
		// rename
		set.findViewById(R.id.groupNameContainer).performClick();
		// Renaming happens in its own activity; the test plays the system's part by building it
		// from the started intent and feeding its result back to settings.
		Intent started = Screens.awaitStarted(set, 2000);
		Activity name = Screens.open(started);
		((android.widget.EditText) name.findViewById(R.id.group_name_editor)).setText("评审组");
		name.findViewById(R.id.btn_right).performClick();
		returnResult(set, started, name);
		// The new name must reach both the screen and the group cache.
		assertTrue(Screens.await(3000, () -> Screens.describe(set).contains("[评审组]")));
		assertEquals("评审组", com.dornemex.eas.eclite.cache.Cache.loadGroup("g-project").groupName);
		// add 刘洋 through the picker
		tap(grid, "+add");
		started = Screens.awaitStarted(set, 2000);
		Activity pick = Screens.open(started);
		searchAndTick(pick, "liu", "刘洋");
		pick.findViewById(R.id.confirm_btn).performClick();
		returnResult(set, started, pick);
		// The addition counts as done once the new member's id has a grid cell and the title
		// counts four.
		assertTrue(Screens.await(3000, () -> cell(grid, "p-liu") >= 0));
		assertTrue(Screens.describe(set), Screens.describe(set).contains("[聊天信息(4"));
		// remove 王芳
		tap(grid, "-del");
		grid.getAdapter().getView(cell(grid, "p-wang"), null, grid).findViewById(R.id.deleteBtn).performClick();
		confirm();
		assertTrue(Screens.await(3000, () -> cell(grid, "p-wang") < 0));
		// The server side is checked from another member's account: the rename, the addition and
		// the removal must all show in that member's group list.
		String lina = asLina("ecLite/convers/groupList.action", "");
		assertTrue(lina, lina.contains("\"groupName\":\"评审组\"") && lina.contains("\"p-liu\"") && !lina.contains("\"p-wang\""));
		// push off, mark read, clear history
		set.findViewById(R.id.enable_push).performClick();
		assertTrue(Screens.await(3000, () -> !com.dornemex.eas.eclite.cache.Cache.loadGroup("g-project").isEnablePush()));
		set.findViewById(R.id.groupMaskAsReaded).performClick();
		assertTrue(Screens.await(3000, () -> "已标识为已读".equals(ShadowToast.getTextOfLatestToast())));
		set.findViewById(R.id.delGroupRecord).performClick();
		confirm();
		assertTrue(Screens.await(3000, () -> "已清除".equals(ShadowToast.getTextOfLatestToast())));
		String mine = as("zhangwei", "zw123456", "ecLite/convers/groupList.action", "");
		// Marking read leaves both unread counts at zero in the server's list.
		assertTrue(mine, mine.contains("\"unreadCount\":0,\"notifyUnreadCount\":0,\"status\":1"));
		String left = as("zhangwei", "zw123456", "ecLite/convers/recordTimeline.action", "groupId=g-project");
		// Clearing history removes the last message from the server's timeline for this group.
		assertTrue(left, !left.contains("客户希望下月演示"));
		set.finish();
		// Once the history is cleared, the result handed back to the chat carries DeleteAll set to
		// true.
		assertTrue(shadowOf(set).getResultIntent().getBooleanExtra("DeleteAll", false));
	}

	@Test
	public void aMemberCannotRemoveOthersABlankNameIsRefusedAndLeavingEndsMembership() throws Exception {
		ChatActivity chat = openChat("lina", "ln123456", "项目组");
		ChatSettingActivity set = openSettings(chat, "g-project");
		GridView grid = (GridView) set.findViewById(R.id.groupParticipantView);
		// A member who is not the creator still gets the add cell but no delete cell.
		assertTrue(cell(grid, "+add") >= 0);
		assertEquals(-1, cell(grid, "-del"));
		set.findViewById(R.id.groupNameContainer).performClick();
		Activity name = Screens.open(Screens.awaitStarted(set, 2000));
		((android.widget.EditText) name.findViewById(R.id.group_name_editor)).setText("  ");
		name.findViewById(R.id.btn_right).performClick();
		assertTrue(!name.isFinishing() && ShadowAlertDialog.getLatestDialog().isShowing());
		set.findViewById(R.id.logoutGroup).performClick();
		confirm();
		// Leaving asks for confirmation and then closes the settings screen.
		assertTrue(Screens.await(3000, set::isFinishing));
		String zhang = as("zhangwei", "zw123456", "ecLite/convers/groupList.action", "");
		// The server's answer is cut just before the one-to-one group's entry, so the checks read
		// only the project group's part; it must hold the leave notice, and its participant list
		// must no longer hold the member who left.
		String project = zhang.substring(0, zhang.indexOf("g-zhang-li"));
		assertTrue(project, project.contains("李娜退出了群组") && !project.substring(project.indexOf("participant")).contains("\"p-li\""));
		com.dornemex.eas.eclite.model.Group left = com.dornemex.eas.eclite.cache.Cache.loadGroup("g-project");
		// Locally, the group is either gone from the cache or has bit 1 of its status cleared.
		assertTrue(left == null || (left.status & 1) == 0);
	}

	@Test
	public void addingToAOneToOneChatCreatesAGroupWithBothPeople() throws Exception {
		ChatActivity chat = openChat("李娜");
		ChatSettingActivity set = openSettings(chat, "g-zhang-li");
		GridView grid = (GridView) set.findViewById(R.id.groupParticipantView);
		tap(grid, "+add");
		Intent started = Screens.awaitStarted(set, 2000);
		Activity pick = open(started);
		// The picker opened from a one-to-one chat shows its person list directly, without a
		// search.
		ListView list = (ListView) pick.findViewById(R.id.person_list_view);
		assertTrue(Screens.await(3000, () -> row(list, "王芳") != null));
		// Every row whose text contains the name is clicked by position with a null view, which
		// the list accepts for an item click.
		for (int i = 0; i < list.getCount(); i++) {
			if (text(list.getAdapter().getView(i, null, list)).contains("王芳")) {
				list.performItemClick(null, i, i);
			}
		}
		pick.findViewById(R.id.confirm_btn).performClick();
		returnResult(set, started, pick);
		// The settings title counts three people once the third person is added.
		assertTrue(Screens.await(3000, () -> Screens.describe(set).contains("[聊天信息(3人)]")));
		set.finish();
		// The chat gets back a new group id, and that id must differ from the one-to-one chat's
		// and appear in the added person's own server list.
		String created = shadowOf(set).getResultIntent().getStringExtra("groupId");
		String wang = as("wangfang", "wf123456", "ecLite/convers/groupList.action", "");
		assertTrue(wang, wang.contains("\"groupId\":\"" + created + "\"") && !"g-zhang-li".equals(created));
	}
}
