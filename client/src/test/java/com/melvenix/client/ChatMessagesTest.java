/*
 * Runs ChatActivity against a local HTTP server started on port 18090 before each test and stopped
 * after it, logging in as zhangwei and opening conversations from the home list. Other users act
 * straight on the server through call, which logs in once per user and caches the openToken, and
 * through linaSends; timeline and group read the server's state back. The screen side is read
 * through the message ListView: rows walks the adapter, holder finds an on-screen row's view
 * holder, and render builds a row afresh. Typically a test changes the server, has the chat fetch,
 * then awaits the result.
 */
package com.melvenix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.ChatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Chat messages: long-press and voice, public-account menu, to-do tabs, search and gallery, rows, settings and profile. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessagesTest {
	/**
	 * Started before and stopped after each test.
	 */
	private server.ClientServer backend;

	@Before
	public void startServer() throws Exception {
		// The port must match the address that post sends to.
		backend = server.ClientServer.start(18090);
		// Cached tokens came from the previous test's server, so they are dropped and each user
		// logs in again on first call.
		tokens.clear();
	}

	@After
	public void stopServer() {
		// Null when the test never opened a chat, since JUnit creates a new instance of the class
		// for each test.
		if (chatScreen != null) {
			chatScreen.pause().stop().destroy(); // its listeners leave the message centre
		}
		backend.stop();
	}

	/**
	 * Set by openChat and torn down in stopServer.
	 */
	private org.robolectric.android.controller.ActivityController<ChatActivity> chatScreen;

	/** Logs in as zhangwei and opens, from the home list, the conversation shown under name. */
	ChatActivity openChat(String name) {
		Activity home = Screens.login("zhangwei", "zw123456");
		ListView[] list = new ListView[1];
		int[] row = { -1 };
		// The search repeats until the group is found, because the home list may not be filled
		// yet. A later match overwrites row[0], so the last row with that name is the one opened.
		assertTrue(Screens.await(8000, () -> {
			list[0] = find(home.getWindow().getDecorView(), ListView.class, null);
			for (int i = 0; list[0] != null && i < list[0].getCount(); i++) {
				Object g = list[0].getItemAtPosition(i);
				row[0] = g instanceof Group && name.equals(((Group) g).groupName) ? i : row[0];
			}
			return row[0] >= 0;
		}));
		list[0].performItemClick(null, row[0], 0);
		// The click only starts an intent; awaitStarted yields it, and the ChatActivity is built
		// and set up from it by hand.
		chatScreen = org.robolectric.Robolectric.buildActivity(ChatActivity.class, Screens.awaitStarted(home, 3000)).setup();
		return chatScreen.get();
	}

	/** Leaves the chat for a moment and comes back: it fetches what came meanwhile; waits for the message. */
	ChatActivity receive(String content) {
		chatScreen.pause().resume();
		// The condition reads the adapter's items rather than on-screen views, so the message
		// counts as received even when it is out of view.
		assertTrue(Screens.await(10000, () -> row(chatScreen.get(), content) != null));
		return chatScreen.get();
	}

	/** The first shown view of the type (with the text, when given) under view. */
	static <T extends View> T find(View view, Class<T> type, String text) {
		// The search is depth first and checks a view before its children, so the outermost shown
		// match wins. A text given with a type that is not a TextView would fail the cast.
		if (type.isInstance(view) && view.isShown() && (text == null || ((TextView) view).getText().toString().equals(text))) {
			return type.cast(view);
		}
		// The loop condition also ends at once for leaf views, which are not ViewGroups.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static TextView text(Activity screen, String text) {
		return find(screen.getWindow().getDecorView(), TextView.class, text);
	}

	static List<RecMessageItem> rows(ChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.listview);
		List<RecMessageItem> out = new ArrayList<RecMessageItem>();
		// Items come from the adapter, so rows scrolled off screen are included.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add((RecMessageItem) list.getAdapter().getItem(i));
		}
		return out;
	}

	static RecMessageItem row(ChatActivity chat, String content) {
		for (RecMessageItem m : rows(chat)) {
			// Returns the first message whose content matches, or null when none does. Calling
			// equals on content keeps a row with null content from throwing.
			if (content.equals(m.content)) {
				return m;
			}
		}
		return null;
	}

	/** Long-presses view and picks item from the menu that opens; returns the menu's items. */
	static List<String> longPress(View view, String item) {
		view.performLongClick();
		// The menu opened by the long press is taken to be the latest AlertDialog shown.
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		List<String> items = new ArrayList<String>();
		for (CharSequence s : shadowOf(menu).getItems()) {
			items.add(s.toString());
		}
		// A null item only lists the menu. Otherwise item must be one of the entries, because its
		// index is what gets clicked.
		if (item != null) {
			shadowOf(menu).clickOnItem(items.indexOf(item));
		}
		return items;
	}

	/**
	 * openToken per user name, shared across tests and cleared in startServer.
	 */
	private static final java.util.Map<String, String> tokens = new java.util.HashMap<String, String>();

	/** Calls the server as user would (logged in once, then path with the openToken); returns the answer. */
	static String call(String user, String path, String form) throws Exception {
		// On the first call for a user this logs in with authToken.action and keeps data.openToken
		// from the JSON answer; later calls reuse the token.
		if (!tokens.containsKey(user)) {
			tokens.put(user, com.google.gson.JsonParser.parseString(post("3gol/authToken.action", "userName=" + user + "&password=" + password(user), null))
					.getAsJsonObject().getAsJsonObject("data").get("openToken").getAsString());
		}
		return post(path, form, tokens.get(user));
	}

	private static String password(String user) {
		// Only these three users have passwords; any other name gives null.
		return java.util.Map.of("zhangwei", "zw123456", "lina", "ln123456", "liuyang", "ly123456").get(user);
	}

	/** The holder of the shown row of the message. */
	static com.dornemex.eas.eclite.ui.XTMessageAdapter.XTViewHolder holder(ChatActivity chat, RecMessageItem m) {
		ListView list = (ListView) chat.findViewById(R.id.listview);
		// Only the ListView's current children are searched, so the message's row must be on
		// screen; callers await a non-null holder or scroll first.
		for (int i = 0; i < list.getChildCount(); i++) {
			Object h = list.getChildAt(i).getTag();
			if (h instanceof com.dornemex.eas.eclite.ui.XTMessageAdapter.XTViewHolder
					&& m.msgId.equals(((com.dornemex.eas.eclite.ui.XTMessageAdapter.XTViewHolder) h).messageId)) {
				return (com.dornemex.eas.eclite.ui.XTMessageAdapter.XTViewHolder) h;
			}
		}
		return null;
	}

	static String post(String path, String form, String token) throws Exception {
		return Screens.post("http://127.0.0.1:18090", path, form, token);
	}

	/** lina sends a message of the type to the project group; param is JSON, file bytes are sent Base64. */
	static void linaSends(int type, String content, String param, byte[] file) throws Exception {
		// Type 3 (the voices in these tests) is sent with msgLen 4 and every other type with 0.
		// Content, param and the Base64 text of file are URL-encoded, and param and file are left
		// out when null.
		String form = "groupId=g-project&msgType=" + type + "&msgLen=" + (type == 3 ? 4 : 0) + "&content=" + enc(content)
				+ (param == null ? "" : "&param=" + enc(param)) + (file == null ? "" : "&file=" + enc(java.util.Base64.getEncoder().encodeToString(file)));
		// A reply without "success":true fails the test at once.
		assertTrue(call("lina", "ecLite/convers/send.action", form).contains("\"success\":true"));
	}

	static String enc(String s) throws Exception {
		return java.net.URLEncoder.encode(s, "UTF-8");
	}

	@Test
	public void longPressCopiesDeletesAndResendsAndVoicesPlayOnToTheNextUnread() throws Exception {
		ChatActivity chat = openChat("项目组");
		String said = "下午三点开会";
		say(chat, said);
		// The await for an id starting with m waits for the server's copy of the sent text to
		// reach the row.
		assertTrue(Screens.await(5000, () -> row(chat, said).msgId.startsWith("m")));
		// A delivered text's menu has exactly 复制 and 删除, and picking 复制 must put the text on the
		// clipboard.
		assertEquals(Arrays.asList("复制", "删除"), longPress(text(chat, said), "复制"));
		ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(said, clip.getPrimaryClip().getItemAt(0).getText().toString());

		// Deleting removes the row, the local cache entry and zhangwei's server copy, while lina
		// still sees the message in her timeline.
		longPress(text(chat, said), "删除");
		assertNull(row(chat, said));
		assertFalse(com.dornemex.eas.eclite.cache.Cache.queryAllMsg("g-project").stream().anyMatch(m -> said.equals(m.content)));
		assertTrue(Screens.await(3000, () -> !timeline("zhangwei", "g-project").contains(said)));
		assertTrue(timeline("lina", "g-project").contains(said));

		// a message the server refused is offered for resending
		call("zhangwei", "ecLite/convers/delGroupUser.action", "groupId=g-project&userId=p-zhang");
		say(chat, "稍后再发");
		assertTrue(Screens.await(5000, () -> row(chat, "稍后再发").status == 5));
		// Adding him back lets the resend succeed. A failed message's menu offers 删除 and 重发
		// instead of 复制.
		call("lina", "ecLite/convers/addGroupUser.action", "groupId=g-project&userIds=p-zhang");
		assertEquals(Arrays.asList("删除", "重发"), longPress(text(chat, "稍后再发"), "重发"));
		assertTrue(Screens.await(5000, () -> row(chat, "稍后再发").msgId.startsWith("m")));
		assertTrue(timeline("lina", "g-project").contains("稍后再发"));

		// voices: the one played goes on to the next unread one
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		linaSends(3, "v1", null, new byte[] { 1, 2, 3 });
		linaSends(3, "v2", null, new byte[] { 4, 5, 6 });
		receive("v2");
		RecMessageItem v1 = row(chat, "v1"), v2 = row(chat, "v2");
		// A received voice starts at status 0. Clicking only v1 must still end with both v1 and v2
		// at status 1.
		assertEquals(0, v2.status);
		// holder needs v1's row on screen, so the row is awaited before clicking.
		assertTrue(Screens.await(2000, () -> holder(chat, v1) != null));
		holder(chat, v1).content.performClick();
		assertTrue(Screens.await(5000, () -> v1.status == 1 && v2.status == 1));
	}

	static void say(ChatActivity chat, String text) {
		ChatTest.send(chat, text);
	}

	@Test
	public void publicAccountMenuOpensSubMenusAppsPagesWithATokenAndSendsClicks() throws Exception {
		ChatActivity chat = openChat("公司新闻");
		// The server answers a tap on 本周要闻 with a text in the timeline, and no row of type 9 is
		// added to the chat.
		text(chat, "本周要闻").performClick();
		assertTrue(Screens.await(3000, () -> timeline("zhangwei", "g-news-zhang").contains("本周要闻：新版客户端下周一发布。")));
		assertFalse(rows(chat).stream().anyMatch(m -> m.msgType == 9));

		text(chat, "更多").performClick();
		// The sub-menu under 更多 is a PopupWindow, taken as the application's latest one.
		android.widget.PopupWindow sub = shadowOf(chat.getApplication()).getLatestPopupWindow();
		assertTrue(sub.isShowing());
		find(sub.getContentView(), TextView.class, "关于我们").performClick();
		Intent page = Screens.awaitStarted(chat, 3000);
		String url = page.getStringExtra("webviewUrl");
		// The page link carries the openToken and the account id as query parameters. Stripping
		// the base address leaves the path that post fetches.
		assertTrue(url, url.contains("?opentoken=") && url.contains("&pubaccid=pub-news"));
		assertTrue(post(url.substring("http://127.0.0.1:18090/".length()), null, null).contains("公司动态与通知"));

		text(chat, "更多").performClick();
		// The PopupWindow object from the first open is searched again after 更多 is tapped once
		// more.
		find(sub.getContentView(), TextView.class, "新闻客户端").performClick();
		// An app entry starts an intent whose data string is the app's URI.
		assertEquals("melvenixnews://home", Screens.nextStarted(chat).getDataString());
		org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS); // the first click's spinner goes
		text(chat, "更多").performClick();
		find(sub.getContentView(), TextView.class, "联系我们").performClick();
		// The server answers the third entry with a text in zhangwei's timeline.
		assertTrue(Screens.await(3000, () -> timeline("zhangwei", "g-news-zhang").contains("请拨打行政专员陈杰的电话")));
	}

	@Test
	public void todoTabsSortTheCardsNoticesAreMarkedReadAndAJoinRequestIsApproved() throws Exception {
		ChatActivity chat = openChat("待办任务");
		// The to-do conversation shows its own tab bar, including the done tab.
		assertTrue("the to-do chat shows its tabs", chat.findViewById(R.id.nav_top_btn_done).isShown());
		assertTrue(Screens.await(3000, () -> Screens.describe(chat).contains("刘洋申请加入项目组")));
		// The default tab lists the join request but not the notice; the notice tab swaps them.
		assertFalse(Screens.describe(chat).contains("系统维护"));
		chat.findViewById(R.id.nav_top_btn_notice).performClick();
		assertTrue(Screens.await(3000, () -> Screens.describe(chat).contains("系统维护") && !Screens.describe(chat).contains("刘洋申请加入项目组")));
		// Opening the notice tab resets the conversation's notifyUnreadCount on the server to 0.
		assertTrue(Screens.await(3000, () -> group("zhangwei", "g-todo-zhang").get("notifyUnreadCount").getAsInt() == 0));

		chat.findViewById(R.id.nav_top_btn_todo).performClick();
		assertTrue(Screens.await(3000, () -> Screens.describe(chat).contains("刘洋申请加入项目组")));
		// Tapping the card's detail asks for approval, and the positive button approves, after
		// which liuyang appears in g-project.
		chat.findViewById(R.id.xtchating_item_msg_done_detail).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("刘洋申请加入群组“项目组”，是否同意？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.await(3000, () -> "审批入群通过！".equals(ShadowToast.getTextOfLatestToast())));
		assertNotNull(group("liuyang", "g-project"));
		com.dornemex.eas.eclite.service.EcLite.getGroupList(); // the next poll fetches the decided card
		// Once the decided card is in the local cache under the done status, only the done tab
		// lists it.
		assertTrue(Screens.await(5000, () -> !com.dornemex.eas.eclite.cache.Cache.queryAllMsg("g-todo-zhang", RecMessageItem.todoPriStatus_done).isEmpty()));
		chat.findViewById(R.id.nav_top_btn_done).performClick();
		assertTrue(Screens.await(5000, () -> Screens.describe(chat).contains("刘洋申请加入项目组")));
		chat.findViewById(R.id.nav_top_btn_todo).performClick();
		assertTrue(Screens.await(3000, () -> !Screens.describe(chat).contains("刘洋申请加入项目组")));
	}

	@Test
	public void searchJumpsToTheMessageFoundAndImagesOpenInTheGallery() throws Exception {
		ChatActivity chat = openChat("项目组");
		// Twenty-five messages push the list down, so its first visible position is past 0.
		for (int i = 1; i <= 25; i++) {
			linaSends(2, "第" + i + "条", null, null);
		}
		receive("第25条");
		String found = "客户希望下月演示。";
		ListView list = (ListView) chat.findViewById(R.id.listview);
		assertTrue(Screens.await(2000, () -> list.getFirstVisiblePosition() > 0));
		// A down event and two moves, from y 100 to y 300, drag the list 200 pixels downward. The
		// drag comes before the 搜索 text is looked up, and find only returns shown views.
		for (int[] move : new int[][] { { android.view.MotionEvent.ACTION_DOWN, 100 }, { android.view.MotionEvent.ACTION_MOVE, 100 },
				{ android.view.MotionEvent.ACTION_MOVE, 300 } }) {
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, move[0], 50, move[1], 0));
		}
		text(chat, "搜索").performClick();
		// The search screen is started for a result and built by hand from the intent. Its result
		// is passed back with receiveResult.
		org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
		Activity search = Screens.open(asked.intent);
		((android.widget.EditText) search.findViewById(R.id.search_input)).setText("演示");
		Screens.settle(200);
		text(search, found).performClick();
		assertTrue(search.isFinishing());
		shadowOf(chat).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		// After the result, the list begins at the found message, both as its first item and as
		// its first visible position.
		assertTrue(Screens.await(3000, () -> found.equals(rows(chat).get(0).content) && list.getFirstVisiblePosition() == 0));

		linaSends(4, "图一", null, new byte[] { 1 });
		linaSends(4, "图二", null, new byte[] { 2 });
		receive("图二");
		// Selecting the last row brings the new image rows on screen, so holder can find them.
		list.setSelection(list.getCount() - 1);
		assertTrue(Screens.await(2000, () -> holder(chat, row(chat, "图二")) != null));
		holder(chat, row(chat, "图二")).content.performClick();
		Intent gallery = Screens.nextStarted(chat);
		// The gallery receives the ids of both images in order and index 1 for the one tapped.
		assertEquals(Arrays.asList(row(chat, "图一").msgId, row(chat, "图二").msgId), Arrays.asList(gallery.getStringArrayExtra("extra_msgIds")));
		assertEquals(1, gallery.getIntExtra("click_positon", -1));
		assertFalse(Screens.open(gallery).isFinishing());
	}

	@Test
	public void everyMessageTypeRendersItsRow() throws Exception {
		ChatActivity chat = openChat("项目组");
		// The current time is sent as clientTime, so the timer of the 60-second message starts now
		// and it is still present when rendered.
		String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
		linaSends(5, "会议纪要\n详见链接", "{\"attach\":[{\"name\":\"打开纪要\",\"value\":\"http://127.0.0.1:18090/x\"}]}", null);
		linaSends(0, "李娜更新了群公告", null, null);
		linaSends(2, "看看 http://127.0.0.1:18090/x [微笑]", null, null);
		linaSends(2, "阅后即焚", "{\"effectiveDuration\":\"60\",\"clientTime\":\"" + now + "\"}", null);
		// Type 3 is sent with msgLen 4, which the row shows as 4".
		linaSends(3, "语音", null, new byte[] { 1 });
		linaSends(4, "图片", null, new byte[] { 1 });
		linaSends(6, "新闻", "{\"model\":\"2\",\"list\":[{\"title\":\"新版发布\",\"text\":\"客户端新版本上线\",\"url\":\"http://127.0.0.1:18090/x\",\"date\":\"" + now + "\"}]}", null);
		linaSends(7, "分享", "{\"appName\":\"工作圈\",\"title\":\"分享标题\",\"content\":\"分享的内容\",\"webpageUrl\":\"http://127.0.0.1:18090/x\"}", null);
		linaSends(8, "文件", "{\"name\":\"需求说明.txt\",\"ext\":\"txt\",\"size\":\"2048\",\"file_id\":\"doc-1\"}", null);
		linaSends(10, "分享图片", "{\"name\":\"截图.png\",\"ext\":\"png\",\"size\":\"100\",\"file_id\":\"doc-3\"}", null);
		receive("分享图片");
		assertEquals("李娜更新了群公告", ((TextView) render(chat, "李娜更新了群公告").tvSystemMsg).getText().toString());
		android.text.Spanned text = (android.text.Spanned) render(chat, "看看 http://127.0.0.1:18090/x [微笑]").contentText.getText();
		assertTrue(text.getSpans(0, text.length(), android.text.style.ImageSpan.class).length == 1);
		assertTrue(render(chat, "看看 http://127.0.0.1:18090/x [微笑]").contentText.getUrls().length == 1);
		View countdown = render(chat, "阅后即焚").timerlayout;
		assertEquals(View.VISIBLE, countdown.getVisibility());
		// Measuring the row at exactly 1080 pixels wide with free height gives the timer's first
		// child a measured height to check.
		countdown.getRootView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		assertTrue(((ViewGroup) countdown).getChildAt(0).getMeasuredHeight() > 0);
		assertEquals("4\"", render(chat, "语音").contentVoiceSeconds.getText().toString());
		assertEquals(View.VISIBLE, render(chat, "图片").contentImage.getVisibility());
		// the link opens a new minute: its card and send time show; the seeded texts, minutes apart, show theirs
		assertTrue(shown(render(chat, "会议纪要\n详见链接").contentTextLink_Title) && shown(render(chat, "会议纪要\n详见链接").tvSendTime));
		assertTrue(shown(render(chat, "客户希望下月演示。").contentText) && shown(render(chat, "客户希望下月演示。").tvSendTime));
		assertTrue(shown(render(chat, "新闻").news_title));
		// The first line of a type-5 content becomes the card title, and the attach entry's name
		// becomes the link text.
		assertEquals("会议纪要", render(chat, "会议纪要\n详见链接").contentTextLink_Title.getText().toString());
		assertEquals("打开纪要", render(chat, "会议纪要\n详见链接").contentTextLink_Link2.getText().toString());
		assertEquals("新版发布", render(chat, "新闻").news_title.getText().toString());
		assertEquals("分享标题", render(chat, "分享").share_title.getText().toString());
		assertEquals("需求说明.txt", render(chat, "文件").fileName.getText().toString());
		assertEquals(View.VISIBLE, render(chat, "分享图片").contentImage.getVisibility());
	}

	@Test
	public void aSelfDestructingMessageGoesWhenItsTimeIsUp() throws Exception {
		ChatActivity chat = openChat("项目组");
		String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
		// An effectiveDuration of 2 from now has passed once the main looper is advanced by 3
		// seconds.
		linaSends(2, "两秒后消失", "{\"effectiveDuration\":\"2\",\"clientTime\":\"" + now + "\"}", null);
		receive("两秒后消失");
		org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(Screens.await(3000, () -> row(chat, "两秒后消失") == null));
		// The expired message is gone both from the chat and from zhangwei's server timeline.
		assertTrue(Screens.await(3000, () -> !timeline("zhangwei", "g-project").contains("两秒后消失")));
	}

	/** Whether the view and every view holding it, up to its row, are visible. */
	static boolean shown(View v) {
		// The walk ends where the parent is null or is not a View.
		for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getVisibility() != View.VISIBLE) {
				return false;
			}
		}
		return true;
	}

	/** Draws the row of the message as the list would and returns its views. */
	static com.dornemex.eas.eclite.ui.XTMessageAdapter.XTViewHolder render(ChatActivity chat, String content) {
		ListView list = (ListView) chat.findViewById(R.id.listview);
		// A fresh row is built with a null convertView for the message's adapter position, so this
		// works for rows off screen too. The row's tag is its holder.
		View row = list.getAdapter().getView(rows(chat).indexOf(row(chat, content)), null, list);
		return (com.dornemex.eas.eclite.ui.XTMessageAdapter.XTViewHolder) row.getTag();
	}

	@Test
	public void settingsAndProfileResultsComeBackToTheChat() throws Exception {
		ChatActivity chat = openChat("项目组");
		// The right title-bar button opens the group settings for a result.
		chat.getTitleBar().findViewById(R.id.btn_right).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
		Activity settings = Screens.open(asked.intent);
		settings.findViewById(R.id.delGroupRecord).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.await(3000, () -> "已清除".equals(ShadowToast.getTextOfLatestToast())));
		settings.finish();
		shadowOf(chat).receiveResult(asked.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		assertTrue(rows(chat).isEmpty());
		assertEquals("项目组(3人)", ((TextView) chat.getTitleBar().findViewById(R.id.titlebar_tv_title)).getText().toString());

		linaSends(2, "在吗", null, null);
		receive("在吗");
		assertTrue(Screens.await(2000, () -> holder(chat, row(chat, "在吗")) != null));
		// Tapping the sender's photo opens the profile. Its chat button returns a result that
		// finishes this chat, handing back the person's id and header.
		holder(chat, row(chat, "在吗")).logo.performClick();
		Intent profile = Screens.awaitStarted(chat, 3000);
		Activity person = Screens.open(profile);
		person.findViewById(R.id.user_info_chat).performClick();
		shadowOf(chat).receiveResult(profile, shadowOf(person).getResultCode(), shadowOf(person).getResultIntent());
		assertTrue(chat.isFinishing());
		Intent result = shadowOf(chat).getResultIntent();
		assertEquals("p-li", result.getStringExtra("NewUserId"));
		assertEquals("李娜", ((com.dornemex.eas.eclite.model.PersonDetail) result.getSerializableExtra("header")).name);
	}

	@Test
	public void aRejectedJoinRequestKeepsTheRequesterOutAndCannotBeDecidedAgain() throws Exception {
		ChatActivity chat = openChat("待办任务");
		assertTrue(Screens.await(3000, () -> Screens.describe(chat).contains("刘洋申请加入项目组")));
		chat.findViewById(R.id.xtchating_item_msg_done_detail).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(Screens.await(3000, () -> "已驳回入群申请！".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(group("liuyang", "g-project"));

		// A second decision on the same card fails with 审批入群失败！ and changes nothing.
		chat.findViewById(R.id.xtchating_item_msg_done_detail).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.await(3000, () -> "审批入群失败！".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(group("liuyang", "g-project"));

		// performLongClick returns true only when the long press was handled.
		assertTrue("a long press on the card opens its menu", chat.findViewById(R.id.xtchating_item_msg_done_detail).performLongClick());
		assertEquals("删除", ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView().getItemAtPosition(0));
	}

	/** The conversation as user's group list shows it, or null. */
	static com.google.gson.JsonObject group(String user, String groupId) {
		try {
			// Reads user's groups from groupList.action and returns the entry whose groupId
			// matches.
			for (com.google.gson.JsonElement g : com.google.gson.JsonParser.parseString(call(user, "ecLite/convers/groupList.action", ""))
					.getAsJsonObject().getAsJsonObject("data").getAsJsonArray("list")) {
				if (groupId.equals(g.getAsJsonObject().get("groupId").getAsString())) {
					return g.getAsJsonObject();
				}
			}
			return null;
		} catch (Exception e) {
			// Checked exceptions become AssertionError, so group and timeline can be called inside
			// await lambdas.
			throw new AssertionError(e);
		}
	}

	/** What user sees in the conversation on the server now (fetching reads it). */
	static String timeline(String user, String groupId) {
		try {
			return call(user, "ecLite/convers/recordTimeline.action", "groupId=" + groupId);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
