/*
 * Exercises the ways of choosing people: the address book picker, picking through an existing
 * group, the organisation tree, server search, the unread-recipients screen, group selection and
 * message forwarding. Each test starts from a logged-in home screen set up in startServer. Nested
 * pickers are driven by opening each started intent with Screens.open and then handing each
 * child's result back to its parent with returnResult, innermost first, so every level sees the
 * selection made below it. Rows are found by matching their rendered text, and several results are
 * checked again by querying the server as a second user through GroupSettingsTest.as.
 */
package com.melvenix.client;

import static com.melvenix.client.GroupSettingsTest.open;
import static com.melvenix.client.GroupSettingsTest.returnResult;
import static com.melvenix.client.GroupSettingsTest.row;
import static com.melvenix.client.GroupSettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.CollectionContactActivity;
import com.dornemex.eas.eclite.ui.GroupSelectListActivity;
import com.dornemex.eas.eclite.ui.NavOrgActivity;
import com.dornemex.eas.eclite.ui.PersonAllSearchActivity;
import com.dornemex.eas.eclite.ui.PersonContactsSelectActivity;
import com.melvenix.android.ui.activity.MsgUnreadUsersActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** People pickers: address book, groups, org tree, search, unread recipients, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PeoplePickersTest {
	private server.ClientServer backend;
	private Activity home;

	@Before
	public void startServer() throws Exception {
		// The server is started before login because login talks to it; each test then gets its
		// own home activity in the field below.
		backend = Screens.startServer();
		home = Screens.login("zhangwei", "zw123456");
		// The home list fills in after login, so this waits up to ten seconds for the group row;
		// the failure message is the screen description, for diagnosis.
		assertTrue(Screens.describe(home), Screens.await(10000, () -> Screens.describe(home).contains("项目组")));
	}

	@After
	public void stopServer() {
		backend.stop();
	}

	/** Opens the people picker as the home title bar's "发起聊天" does. */
	private PersonContactsSelectActivity startChatPicker() {
		// Child 0 of the title bar popup's content view is taken to be the start-chat entry;
		// reordering the menu would make this open some other screen.
		ViewGroup menu = (ViewGroup) ((com.melvenix.android.ui.fragment.HomeMainFragmentActivity) home).getTitleBar().getPopUpWindow().getContentView();
		menu.getChildAt(0).performClick();
		PersonContactsSelectActivity pick = Screens.open(Screens.awaitStarted(home, 2000));
		// Waits until the person list has more than two rows, so that click-by-name in the tests
		// finds loaded contacts rather than an empty list.
		Screens.await(3000, () -> ((ListView) pick.findViewById(R.id.person_list_view)).getCount() > 2);
		return pick;
	}

	/**
	 * Like GroupSettingsTest.row, but it fails the test and reports the list size when no row
	 * shows the name, instead of returning null.
	 */
	private static View rowOf(ListView list, String name) {
		View row = row(list, name);
		assertTrue(name + " not in " + list.getCount(), row != null);
		return row;
	}

	/**
	 * Builds each row afresh from the adapter (null convertView) and matches its text, returning
	 * the first matching adapter position or -1. ListView.getAdapter returns a wrapper that counts
	 * header rows, so the position fits performItemClick directly.
	 */
	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text(list.getAdapter().getView(i, null, list)).contains(name)) {
				return i;
			}
		}
		return -1;
	}

	private static void click(ListView list, String name) {
		int i = position(list, name);
		// The same value is passed as position and id. A name that is not listed gives -1, which
		// is then handed to the adapter, so callers wait for the row before clicking.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	@Test
	public void pickTwoFromTheAddressBookMakesANewGroupAndOpensItsChat() throws Exception {
		PersonContactsSelectActivity pick = startChatPicker();
		ListView list = (ListView) pick.findViewById(R.id.person_list_view);
		click(list, "李娜");
		click(list, "王芳");
		// The confirm label carries the pick count, and the selected strip holds one child per
		// picked person: two clicks give "开始(2)" and two children.
		assertEquals("开始(2)", ((android.widget.Button) pick.findViewById(R.id.confirm_btn)).getText().toString());
		assertEquals(2, ((ViewGroup) pick.findViewById(R.id.selected_person_layout)).getChildCount());
		pick.findViewById(R.id.confirm_btn).performClick();
		Intent chat = Screens.awaitStarted(pick, 3000);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// Confirming with two people starts ChatActivity with isCreate set, which marks a group
		// created by this pick.
		assertTrue(chat.getBooleanExtra("isCreate", false));
		String lina = GroupSettingsTest.as("lina", "ln123456", "ecLite/convers/groupList.action", "");
		// The second user's group list from the server must contain the groupId the chat was
		// opened with, which proves the group exists on the server and not just locally.
		assertTrue(lina, lina.contains("\"groupId\":\"" + chat.getStringExtra("groupId") + "\""));
	}

	@Test
	public void pickFromAnExistingGroupReturnsItsMembersToThePicker() {
		PersonContactsSelectActivity pick = startChatPicker();
		pick.findViewById(R.id.message_lxr_huihua_layout).performClick();
		Intent started = Screens.awaitStarted(pick, 2000);
		GroupSelectListActivity groups = open(started);
		ListView list = (ListView) groups.findViewById(R.id.list_group);
		assertTrue(Screens.await(2000, () -> row(list, "项目组") != null));
		// The widget40 view inside the group row opens that group's members in
		// CollectionContactActivity.
		row(list, "项目组").findViewById(R.id.widget40).performClick();
		Intent members = Screens.awaitStarted(groups, 2000);
		CollectionContactActivity collect = open(members);
		ListView people = (ListView) collect.findViewById(R.id.collection_person_list_view);
		click(people, "王芳");
		assertEquals("开始(1)", ((android.widget.Button) collect.findViewById(R.id.confirm_btn)).getText().toString());
		collect.finish();
		// Results go back innermost first: members to the group list, then the group list to the
		// first picker. Calling them in the other order would hand the picker a result that still
		// lacks this pick.
		returnResult(groups, members, collect);
		returnResult(pick, started, groups);
		// The single person picked two levels down appears in the first picker's count.
		assertEquals("开始(1)", ((android.widget.Button) pick.findViewById(R.id.confirm_btn)).getText().toString());
	}

	@Test
	public void selectAllInAnOrgThenConfirmReturnsEveryoneAndEndsThePick() {
		PersonContactsSelectActivity pick = startChatPicker();
		pick.findViewById(R.id.message_lxr_org_layout).performClick();
		Intent started = Screens.awaitStarted(pick, 2000);
		NavOrgActivity org = open(started);
		// NavOrgActivity starts a member screen on its own when it opens, with no click, so the
		// test waits for that intent.
		Intent members = Screens.awaitStarted(org, 3000);
		CollectionContactActivity collect = open(members);
		assertTrue(Screens.describe(collect), Screens.describe(collect).contains("[研发部]"));
		// The department header toggles selecting everyone: the first click selects both members,
		// giving "开始(2)", and the second clears them, giving a bare "开始".
		collect.findViewById(R.id.department_header_layout).performClick();
		assertEquals("开始(2)", ((android.widget.Button) collect.findViewById(R.id.confirm_btn)).getText().toString());
		collect.findViewById(R.id.department_header_layout).performClick();
		assertEquals("开始", ((android.widget.Button) collect.findViewById(R.id.confirm_btn)).getText().toString());
		click((ListView) collect.findViewById(R.id.collection_person_list_view), "李娜");
		collect.findViewById(R.id.confirm_btn).performClick();
		returnResult(org, members, collect);
		returnResult(pick, started, org);
		Intent chat = Screens.awaitStarted(pick, 2000);
		// With exactly one person confirmed, the picker starts a chat whose intent carries that
		// person's userId instead of creating a group.
		assertEquals("p-li", chat.getStringExtra("userId"));
	}

	@Test
	public void orgTreeWalksDownAndUpAndReturnsTheTickedPeople() {
		PersonContactsSelectActivity pick = startChatPicker();
		pick.findViewById(R.id.message_lxr_org_layout).performClick();
		Intent started = Screens.awaitStarted(pick, 2000);
		NavOrgActivity org = open(started);
		Intent members = Screens.awaitStarted(org, 3000);
		CollectionContactActivity collect = open(members);
		click((ListView) collect.findViewById(R.id.collection_person_list_view), "李娜");
		collect.finish();
		returnResult(org, members, collect);
		// back up at the company level: its own people (陈杰) and departments
		assertTrue(Screens.describe(org), Screens.await(4000, () -> Screens.describe(org).contains("[陈杰]")));
		assertTrue(Screens.describe(org).contains("[销售部]"));
		View chen = rowWith((ViewGroup) org.findViewById(R.id.person_select_header_layout), "陈杰");
		chen.performClick();
		// The title bar's right button confirms the org screen. The picker then counts the person
		// ticked in the department plus the person ticked at company level, which makes two.
		org.getTitleBar().findViewById(R.id.btn_right).performClick();
		returnResult(pick, started, org);
		assertEquals("开始(2)", ((android.widget.Button) pick.findViewById(R.id.confirm_btn)).getText().toString());
	}

	/**
	 * Looks only at the direct children of the given layout and fails the test when no child's
	 * text contains the name.
	 */
	static View rowWith(ViewGroup rows, String name) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (text(rows.getChildAt(i)).contains(name)) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	@Test
	public void searchFindsPeopleOnTheServerOpensAProfileAndKeepsTheKeyboardChoice() {
		PersonAllSearchActivity search = Screens.open(new Intent(home, PersonAllSearchActivity.class));
		android.widget.EditText input = (android.widget.EditText) search.findViewById(R.id.idSearchInput);
		ListView list = (ListView) search.findViewById(R.id.person_all_list_view);
		// This first query is answered without the explicit search action, and the test requires
		// one listed person to show and another to be absent within two seconds.
		input.setText("926");
		assertTrue(Screens.await(2000, () -> row(list, "王芳") != null && row(list, "李娜") == null));
		input.setText("liu");
		// The IME search action sends the typed text to the server; the result row then carries
		// widget41, which opens the profile.
		input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		assertTrue(Screens.await(3000, () -> row(list, "刘洋") != null));
		row(list, "刘洋").findViewById(R.id.widget41).performClick();
		Intent profile = shadowOf(search).getNextStartedActivity();
		// The profile intent carries the PersonDetail as the "header" extra, so its id identifies
		// whose profile opened.
		assertEquals("p-liu", ((PersonDetail) profile.getSerializableExtra("header")).id);
		search.findViewById(R.id.HideKeyBoard).performClick();
		assertTrue(Screens.await(1000, () -> search.findViewById(R.id.KeyBoard).getVisibility() == View.VISIBLE));
		search.finish();
		PersonAllSearchActivity again = Screens.open(new Intent(home, PersonAllSearchActivity.class));
		assertTrue(Screens.await(1000, () -> again.findViewById(R.id.KeyBoard).getVisibility() == View.VISIBLE));
	}

	@Test
	public void unreadRecipientsListAndSmsReminderReachTheServer() {
		ArrayList<PersonDetail> unread = new ArrayList<PersonDetail>();
		unread.add(com.dornemex.eas.eclite.cache.Cache.getPersonDetail("p-li"));
		ArrayList<PersonDetail> read = new ArrayList<PersonDetail>();
		read.add(com.dornemex.eas.eclite.cache.Cache.getPersonDetail("p-wang"));
		Intent intent = new Intent(home, MsgUnreadUsersActivity.class).putExtra("groupId", "g-project").putExtra("msgId", "m3")
				.putExtra("unreadusers", unread).putExtra("readusers", read);
		MsgUnreadUsersActivity users = Screens.open(intent);
		android.widget.GridView grid = (android.widget.GridView) users.findViewById(R.id.user_main_gridview);
		assertEquals("[李娜]", names(grid));
		users.findViewById(R.id.message_unread_users_tab_read).performClick();
		// The tabs swap the grid between the unread list and the read list, and names is read from
		// the same grid each time.
		assertEquals("[王芳]", names(grid));
		users.findViewById(R.id.message_unread_users_tab_unread).performClick();
		users.findViewById(R.id.btn_sendsms).performClick();
		// The SMS button is pressed on the unread tab, and the server's reply is seen only through
		// the toast naming the unread person.
		assertTrue(Screens.await(3000, () -> "已向 李娜 发送短信提醒".equals(ShadowToast.getTextOfLatestToast())));
	}

	/**
	 * Collects the names of PersonDetail items only, skipping any other grid items, and returns
	 * List.toString, e.g. "[a, b]".
	 */
	private static String names(android.widget.GridView grid) {
		java.util.List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (grid.getAdapter().getItem(i) instanceof PersonDetail) {
				names.add(((PersonDetail) grid.getAdapter().getItem(i)).name);
			}
		}
		return names.toString();
	}

	@Test
	public void alphabetBarReachesEverySectionAndTypedInputSearchesTheAddressBook() {
		// This extra cached person gives the address book a P section, so the letter P can be
		// checked alongside L and W.
		PersonDetail pan = new PersonDetail();
		pan.id = "p-pan";
		pan.name = "潘明";
		pan.pinyin = "panming";
		pan.hasOpened = 1;
		com.dornemex.eas.eclite.cache.PersonCacheItem.insertOrUpdate(pan);
		PersonContactsSelectActivity pick = startChatPicker();
		ListView list = (ListView) pick.findViewById(R.id.person_list_view);
		View bar = pick.findViewById(R.id.alphabetButton);
		// The bar is laid out 24 px wide and 260 px tall. The letter string has 26 entries, so
		// each letter gets a 10 px band.
		bar.layout(0, 0, 24, 260);
		String letters = "!*ABCDEFGHJKLMNOPQRSTWXYZb";
		for (String letter : new String[] { "L", "P", "W" }) {
			// The touch lands in the middle of the letter's band. For "L", at index 12, y = (12 +
			// 0.5) * 10 = 125.
			float y = (letters.indexOf(letter) + 0.5f) * 10;
			bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, y, 0));
			Object first = list.getItemAtPosition(list.getSelectedItemPosition());
			// The list's selected row must be the first person whose stort field is that letter.
			assertEquals(letter, ((PersonDetail) first).stort);
		}
		pick.findViewById(R.id.search_header).performClick();
		// the index has the people the first fetch cached after home started
		((android.widget.EditText) pick.findViewById(R.id.idSelectInput)).setText("5462");
		ListView found = (ListView) pick.findViewById(R.id.person_select_list_view);
		// A digit query and a pinyin query both search the local index filled by the earlier
		// fetch, not the server.
		assertTrue(Screens.await(2000, () -> row(found, "李娜") != null));
		((android.widget.EditText) pick.findViewById(R.id.idSelectInput)).setText("wang");
		assertTrue(Screens.await(2000, () -> row(found, "王芳") != null));
	}

	@Test
	public void returningFromAnOrgsPeopleUpdatesTheTicksOnTheLevelsOwnPeople() {
		PersonContactsSelectActivity pick = startChatPicker();
		pick.findViewById(R.id.message_lxr_org_layout).performClick();
		NavOrgActivity org = open(Screens.awaitStarted(pick, 2000));
		Intent members = Screens.awaitStarted(org, 3000);
		CollectionContactActivity collect = open(members);
		// The first visit to the member screen returns with nothing picked, which brings the org
		// screen back to the company level.
		collect.finish();
		returnResult(org, members, collect);
		assertTrue(Screens.await(4000, () -> Screens.describe(org).contains("[陈杰]")));
		ViewGroup header = (ViewGroup) org.findViewById(R.id.person_select_header_layout);
		View chen = rowWith(header, "陈杰");
		chen.performClick();
		ListView orgs = (ListView) org.findViewById(R.id.org_list);
		rowOf(orgs, "研发部").performClick();
		members = Screens.awaitStarted(org, 3000);
		collect = open(members);
		((ViewGroup) collect.findViewById(R.id.add_person_layout)).getChildAt(0).findViewById(R.id.photo).performClick();
		collect.finish();
		returnResult(org, members, collect);
		android.widget.ImageView tick = (android.widget.ImageView) rowWith(header, "陈杰").findViewById(R.id.common_member_item_iv_lefticon);
		assertEquals(R.drawable.common_btn_tick_normal, shadowOf(tick.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void pickingAGroupForChosenPeopleAddsThemAndOpensItsChat() throws Exception {
		GroupSelectListActivity groups = Screens.open(new Intent(home, GroupSelectListActivity.class).putExtra("personId", new String[] { "p-wang" }));
		ListView list = (ListView) groups.findViewById(R.id.list_group);
		assertTrue(Screens.await(2000, () -> row(list, "项目组") != null));
		row(list, "项目组").findViewById(R.id.widget40).performClick();
		// The person given by personId is already in the group, so picking that group gives only
		// this toast.
		assertTrue("不能重复添加人员".equals(ShadowToast.getTextOfLatestToast()));
		groups = Screens.open(new Intent(home, GroupSelectListActivity.class).putExtra("personId", new String[] { "p-liu" }));
		ListView list2 = (ListView) groups.findViewById(R.id.list_group);
		assertTrue(Screens.await(2000, () -> row(list2, "项目组") != null));
		row(list2, "项目组").findViewById(R.id.widget40).performClick();
		((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Intent chat = Screens.awaitStarted(groups, 3000);
		assertEquals("g-project", chat.getStringExtra("groupId"));
		String lina = GroupSettingsTest.as("lina", "ln123456", "ecLite/convers/groupList.action", "");
		// The server's group list for the second user must now include the added member.
		assertTrue(lina, lina.contains("刘洋"));
	}

	@Test
	public void forwardingAMessageSharesItWithThePickedPerson() throws Exception {
		com.dornemex.eas.eclite.model.RecMessageItem msg = new com.dornemex.eas.eclite.model.RecMessageItem();
		// msgType 2 with text content is the message handed to the share flow, which opens the
		// people picker.
		msg.msgType = 2;
		msg.content = "请看评审纪要";
		com.melvenix.android.util.ActivityIntentTools.gotoPersonContactsSelectAndShare(home, msg, null);
		PersonContactsSelectActivity pick = open(Screens.awaitStarted(home, 2000));
		ListView list = (ListView) pick.findViewById(R.id.person_list_view);
		// Waits for the row at a position above 0, not just any match, before clicking.
		assertTrue(Screens.await(3000, () -> position(list, "李娜") > 0));
		click(list, "李娜");
		pick.findViewById(R.id.confirm_btn).performClick();
		((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.await(3000, () -> "分享成功".equals(ShadowToast.getTextOfLatestToast())));
		String lina = GroupSettingsTest.as("lina", "ln123456", "ecLite/convers/recordTimeline.action", "groupId=g-zhang-li");
		// The second user's timeline for their direct conversation must contain the shared text,
		// which confirms the server received it.
		assertTrue(lina, lina.contains("请看评审纪要"));
	}

	@Test
	public void browsingTheOrgTreeOpensAPersonAndADepartmentsPeople() {
		NavOrgActivity org = Screens.open(new Intent(home, NavOrgActivity.class));
		// Opened with no orgId, the org screen shows the company level with its own people and its
		// departments.
		assertTrue(Screens.await(4000, () -> Screens.describe(org).contains("[陈杰]") && Screens.describe(org).contains("[销售部]")));
		((ViewGroup) org.findViewById(R.id.selected_person_layout1)).getChildAt(0).findViewById(R.id.photo).performClick();
		// The first photo in selected_person_layout1 starts a profile intent whose "header"
		// PersonDetail has id p-chen.
		assertEquals("p-chen", ((PersonDetail) shadowOf(org).getNextStartedActivity().getSerializableExtra("header")).id);
		rowOf((ListView) org.findViewById(R.id.org_list), "销售部").performClick();
		Intent people = Screens.awaitStarted(org, 3000);
		assertEquals("销售部", people.getStringExtra("orgName"));
		// A department row starts the people screen with orgName and a Serializable list of that
		// department's two people.
		assertEquals(2, ((java.util.List<?>) people.getSerializableExtra("person")).size());
	}

	@Test
	public void backFromADepartmentWithItsOwnDepartmentsGoesUpToTheCompany() {
		// Opening with orgId org-ops starts inside that department, which lists departments of its
		// own.
		NavOrgActivity org = Screens.open(new Intent(home, NavOrgActivity.class).putExtra("orgId", "org-ops"));
		assertTrue(Screens.describe(org), Screens.await(4000, () -> Screens.describe(org).contains("[运营一组]")));
		// The title bar's left button moves up one level within the same activity, reaching the
		// company level's departments.
		org.getTitleBar().findViewById(R.id.titlebar_btn_left).performClick();
		assertTrue(Screens.describe(org), Screens.await(4000, () -> Screens.describe(org).contains("[研发部]")));
	}
}
