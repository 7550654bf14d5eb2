/*
 * Tests ChatActivity end to end against a local server that each test starts on a port of its own.
 * It logs in as zhangwei, opens chats from the home list or from an intent, and checks both what
 * the screen shows and what reaches the server. Other users act through as, and serverMessages
 * reads g-project's timeline as lina. Every chat goes through open, which records its controller
 * in opened so stopServer can destroy those still alive before stopping the server. Activities the
 * chat starts are not launched by themselves: tests take the started intent and then build the
 * activity or answer it with receiveResult.
 */
package com.melvenix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.XTMessageAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Chat: open, send, receive, older messages, media and mentions, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	private server.ClientServer backend;
	/**
	 * Static so the static helper as can reach the running server; it is set again for each test.
	 */
	private static String base;
	/**
	 * Home screen of the last login, used to find conversations and to build intents.
	 */
	private Activity home;
	/**
	 * Every controller made by open. It is static and emptied in stopServer after each test.
	 */
	private static final List<ActivityController<ChatActivity>> opened = new ArrayList<ActivityController<ChatActivity>>();

	@Before
	public void startServer() throws Exception {
		// External storage is reported as mounted, so code that writes there sees it as available.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// a port of its own, so test classes running at the same time don't meet; the client is pointed at it as its
		// manifest meta-data would
		backend = Screens.startServerOnItsOwnPort();
		base = backend.base();
	}

	@After
	public void stopServer() {
		// Chats a test already destroyed are skipped, so each activity is destroyed only once.
		for (ActivityController<ChatActivity> c : opened) {
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		opened.clear();
		backend.stop();
	}

	/** Logs in as zhangwei, opens the conversation named title from the home list and returns its controller. */
	private ActivityController<ChatActivity> openFromHome(String title) {
		home = Screens.login("zhangwei", "zw123456");
		ListView[] list = new ListView[1];
		int[] at = { -1 };
		// the list may be reloaded by a poll while it is searched: look again until the row is there
		assertTrue("no row " + title, Screens.await(10000, () -> {
			list[0] = findList(home.getWindow().getDecorView());
			return list[0] != null && (at[0] = HomeTest.row(list[0], title)) >= 0;
		}));
		// The row's own view and id are passed, so the click reaches the list's listener as a real
		// tap would.
		list[0].performItemClick(list[0].getAdapter().getView(at[0], null, list[0]), at[0], list[0].getItemIdAtPosition(at[0]));
		// The chat intent that the home screen starts is awaited and then built by open.
		return open(Screens.awaitStarted(home, 3000));
	}

	private static ActivityController<ChatActivity> open(Intent intent) {
		// setup takes the activity through create, start and resume.
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		opened.add(c);
		// Lets work the chat posts while opening run before a test looks at it.
		Screens.settle(300);
		return c;
	}

	private static ListView findList(View v) {
		// Empty or hidden lists are skipped, so the first shown list with rows, found depth first,
		// is the one returned.
		if (v instanceof ListView && v.getVisibility() == View.VISIBLE && ((ListView) v).getCount() > 0) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/** Calls the server as another user's client would (log in, then the ecLite path with its openToken); returns the answer. */
	static String as(String user, String password, String path, String form) throws Exception {
		// Uses base, so it only works while a test's server runs.
		return Screens.as(base, user, password, path, form);
	}


	/** The messages of g-project as lina's client fetches them. */
	static List<JsonObject> serverMessages() throws Exception {
		// lina belongs to g-project, so her timeline is the server's record of the group.
		JsonArray list = JsonParser.parseString(as("lina", "ln123456", "ecLite/convers/recordTimeline.action", "groupId=g-project"))
				.getAsJsonObject().getAsJsonObject("data").getAsJsonArray("list");
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : list) {
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	static JsonObject lastOnServer() throws Exception {
		List<JsonObject> all = serverMessages();
		// The newest message is the last one in the timeline list.
		return all.get(all.size() - 1);
	}

	static XTMessageAdapter adapter(ChatActivity chat) {
		return (XTMessageAdapter) ((ListView) chat.findViewById(R.id.listview)).getAdapter();
	}

	static RecMessageItem row(ChatActivity chat, String content) {
		// Walks the adapter's items, so rows out of view are found too; the first match by content
		// wins.
		for (int i = 0; i < adapter(chat).getCount(); i++) {
			RecMessageItem m = (RecMessageItem) adapter(chat).getItem(i);
			if (content.equals(m.content)) {
				return m;
			}
		}
		return null;
	}

	static EditText input(ChatActivity chat) {
		return (EditText) chat.findViewById(R.id.chat_bottom_edit_input);
	}

	/** Types text and taps send as a user would, switching the bar from voice to the keyboard first where it is in voice. */
	static void send(ChatActivity chat, String text) {
		// The keyboard button is tapped only when the input is hidden, and the assert then
		// requires the input to be shown.
		if (!input(chat).isShown()) {
			chat.findViewById(R.id.chat_bottom_btn_keyboard).performClick();
		}
		assertTrue(input(chat).isShown());
		input(chat).setText(text);
		// The send button must be shown once text is typed.
		assertTrue(chat.findViewById(R.id.chat_bottom_btn_send).isShown());
		chat.findViewById(R.id.chat_bottom_btn_send).performClick();
	}

	// ---- open a chat

	@Test
	public void aGroupChatOpensWithItsMessagesAndGetsItsDraftBack() {
		ActivityController<ChatActivity> c = openFromHome("项目组");
		assertTrue(Screens.await(3000, () -> Screens.describe(c.get()).contains("客户希望下月演示。")));
		// an @ whose member picker is left without a choice still lets the draft be kept
		input(c.get()).setText("@");
		Intent pick = Screens.nextStarted(c.get());
		// The chat is paused around the result, as it would be while the picker is in front.
		c.pause();
		shadowOf(c.get()).receiveResult(pick, Activity.RESULT_CANCELED, null);
		c.resume();
		input(c.get()).setText("明天再说");
		// Destroying the chat keeps the typed text as a draft, and the chat opened again from the
		// same intent restores it.
		c.pause().stop().destroy();
		ChatActivity again = open(c.getIntent()).get();
		assertEquals("明天再说", input(again).getText().toString());
		assertTrue(Screens.describe(again).contains("客户希望下月演示。"));
	}

	@Test
	public void aUserIdOpensANewOneToOneChatThatSendsToThatPerson() throws Exception {
		home = Screens.login("zhangwei", "zw123456");
		// A userId and title with no groupId open a one-to-one chat that has no group yet.
		Intent intent = new Intent(home, ChatActivity.class).putExtra("userId", "p-wang").putExtra("title", "王芳");
		// with no history yet, a message id to jump to leaves the chat as it is
		ActivityController<ChatActivity> jumped = open(new Intent(intent).putExtra("msgId", "m-none"));
		assertFalse(jumped.get().isFinishing());
		jumped.pause().stop().destroy();
		ChatActivity chat = open(intent).get();
		assertTrue(Screens.describe(chat).contains("王芳"));
		// the chat has no group yet: another chat's close leaves it open, and one's own photo opens the profile
		chat.sendBroadcast(new Intent("com.dornemex.xt.chatactivity_close").putExtra("groupId", "g-project"));
		Screens.settle(100);
		assertFalse(chat.isFinishing());
		send(chat, "你好王芳");
		// The sent row is built fresh and its photo tapped, after which some activity must be
		// started.
		adapter(chat).getView(adapter(chat).getCount() - 1, null, (ListView) chat.findViewById(R.id.listview)).findViewById(R.id.photo).performClick();
		assertTrue(Screens.await(3000, () -> Screens.nextStarted(chat) != null));
		assertTrue(Screens.await(5000, () -> row(chat, "你好王芳").msgId.startsWith("m")));
		// wangfang's timeline with p-zhang holds the text, which shows the new chat sent to her.
		assertTrue(as("wangfang", "wf123456", "ecLite/convers/recordTimeline.action", "userId=p-zhang").contains("你好王芳"));
	}

	@Test
	public void aSchemeUriOpensTheChatItNames() {
		openFromHome("项目组").pause().stop().destroy();
		Intent scheme = new Intent(Intent.ACTION_VIEW, Uri.parse("cloudhub://chat?groupId=g-project"));
		// The manifest must route the chat URI to ChatActivity. setClass then gives the intent the
		// explicit component used to build the activity.
		assertEquals(ChatActivity.class.getName(), home.getPackageManager().resolveActivity(scheme, 0).activityInfo.name);
		ChatActivity chat = open(scheme.setClass(home, ChatActivity.class)).get();
		// The groupId in the URI is enough to show the group's title with its 3 members.
		assertTrue(Screens.describe(chat).contains("项目组(3人)"));
		assertTrue(Screens.await(3000, () -> Screens.describe(chat).contains("客户希望下月演示。")));
		// with neither extras nor a uri the screen closes, and closing it is clean
		ActivityController<ChatActivity> none = Robolectric.buildActivity(ChatActivity.class, new Intent(home, ChatActivity.class)).create();
		assertTrue(none.get().isFinishing());
		none.destroy();
	}

	@Test
	public void aPublicAccountChatShowsItsMenuAndGetsNewPostsOnResume() throws Exception {
		ActivityController<ChatActivity> c = openFromHome("公司新闻");
		// The public account's menu entries 本周要闻 and 更多 are shown in the chat.
		assertTrue(Screens.describe(c.get()).contains("[本周要闻] [更多]"));
		// publicId marks lina's post as going to the public account conversation.
		as("lina", "ln123456", "ecLite/convers/send.action", "groupId=g-news-zhang&publicId=pub-news&msgType=2&content=" + Uri.encode("新品发布"));
		c.pause().resume();
		assertTrue(Screens.await(5000, () -> row(c.get(), "新品发布") != null));
	}

	@Test
	public void aPersonChosenOnTheProfileIsHandedBackWithItsHeader() {
		ChatActivity chat = openFromHome("项目组").get();
		com.dornemex.eas.eclite.model.PersonDetail wang = com.dornemex.eas.eclite.cache.PersonCacheItem.getPersonDetail("p-wang");
		// A person chosen on the profile is handed back through this chat's own result, with its
		// header.
		chat.gotoPersonInfoActivity("p-wang", wang);
		Intent profile = Screens.nextStarted(chat);
		shadowOf(chat).receiveResult(profile, Activity.RESULT_OK, new Intent().putExtra("userId", "p-wang").putExtra("header", wang));
		assertEquals("p-wang", ((com.dornemex.eas.eclite.model.PersonDetail) shadowOf(chat).getResultIntent().getSerializableExtra("header")).id);
	}

	@Test
	public void theBarSwitchesBetweenVoiceAndKeyboardAndTheTextModeIsKeptForTheNextOpen() {
		ActivityController<ChatActivity> c = openFromHome("项目组");
		ChatActivity chat = c.get();
		// The chat opens in voice mode, where the voice and more buttons show and the input does
		// not.
		assertTrue(chat.findViewById(R.id.chat_bottom_btn_voice_send).isShown());
		assertTrue(chat.findViewById(R.id.chat_bottom_btn_more).isShown());
		assertFalse(input(chat).isShown());
		chat.findViewById(R.id.chat_bottom_btn_keyboard).performClick();
		assertTrue(input(chat).isShown());
		assertTrue(chat.findViewById(R.id.chat_bottom_btn_face).isShown());
		assertTrue(chat.findViewById(R.id.chat_bottom_btn_more).isShown());
		assertFalse(chat.findViewById(R.id.chat_bottom_btn_voice_send).isShown());
		c.pause().stop().destroy();
		// Reopened with the same intent, the chat starts in text mode as it was left.
		assertTrue(input(open(c.getIntent()).get()).isShown());
	}

	// ---- send text

	@Test
	public void sentTextsShowAtOnceAndAreReplacedByTheServersCopies() throws Exception {
		ChatActivity chat = openFromHome("项目组").get();
		send(chat, "今天开会");
		// The row exists right after the tap, before the server has answered.
		assertNotNull(row(chat, "今天开会"));
		assertTrue(Screens.await(5000, () -> row(chat, "今天开会").msgId.startsWith("m")));
		send(chat, "三点开始");
		assertTrue(Screens.await(5000, () -> row(chat, "三点开始") != null && row(chat, "三点开始").msgId.startsWith("m")));
		List<JsonObject> all = serverMessages();
		// Both texts reach the server in the order sent, as its last two messages.
		assertEquals("今天开会", all.get(all.size() - 2).get("content").getAsString());
		assertEquals("三点开始", all.get(all.size() - 1).get("content").getAsString());
	}

	@Test
	public void aRefusedSendIsMarkedFailedAndResendDeliversIt() throws Exception {
		ChatActivity chat = openFromHome("项目组").get();
		// Leaving the group makes the next send fail, which leaves the row at status 5.
		as("zhangwei", "zw123456", "ecLite/convers/delGroupUser.action", "groupId=g-project&userId=p-zhang");
		send(chat, "还在吗");
		assertTrue(Screens.await(5000, () -> row(chat, "还在吗").status == 5));
		as("lina", "ln123456", "ecLite/convers/addGroupUser.action", "groupId=g-project&userIds=p-zhang");
		ListView list = (ListView) chat.findViewById(R.id.listview);
		int at = adapter(chat).getCount() - 1;
		// The failed message stays as the last row, and a freshly built view of that row shows the
		// resend button.
		assertTrue(row(chat, "还在吗") == adapter(chat).getItem(at));
		View resend = adapter(chat).getView(at, null, list).findViewById(R.id.resendBtn);
		assertEquals(View.VISIBLE, resend.getVisibility());
		resend.performClick();
		assertTrue(Screens.await(5000, () -> row(chat, "还在吗") != null && row(chat, "还在吗").msgId.startsWith("m")));
		assertEquals("还在吗", lastOnServer().get("content").getAsString());
	}

	// ---- receive

	@Test
	public void messagesFromOthersArriveOnResumeAndWhenTheGroupListChanges() throws Exception {
		ActivityController<ChatActivity> c = openFromHome("项目组");
		// Sent as lina while the chat is resumed; the pause and resume that follow make the chat
		// fetch it.
		as("lina", "ln123456", "ecLite/convers/send.action", "groupId=g-project&msgType=2&content=" + Uri.encode("我到了"));
		c.pause().resume();
		assertTrue(Screens.await(5000, () -> row(c.get(), "我到了") != null));
		as("wangfang", "wf123456", "ecLite/convers/send.action", "groupId=g-project&msgType=2&content=" + Uri.encode("我也到了"));
		// A group list fetch also brings new messages into the open chat.
		com.dornemex.eas.eclite.service.EcLite.getGroupList();
		assertTrue(Screens.await(5000, () -> row(c.get(), "我也到了") != null));
	}

	// ---- older messages

	@Test
	public void scrollingToTheTopLoadsOlderMessagesFromTheDb() throws Exception {
		// The twenty-five messages are sent before the chat is opened.
		for (int i = 1; i <= 25; i++) {
			as("lina", "ln123456", "ecLite/convers/send.action", "groupId=g-project&msgType=2&content=n" + i);
		}
		ActivityController<ChatActivity> c = openFromHome("项目组");
		assertTrue(Screens.await(5000, () -> row(c.get(), "n25") != null));
		c.pause().stop().destroy();
		ChatActivity chat = open(c.getIntent()).get();
		// Reopened, the chat does not hold n3 at first.
		assertNull(row(chat, "n3"));
		ListView list = (ListView) chat.findViewById(R.id.listview);
		list.setSelection(0);
		Screens.settle(100);
		// The scroll listener is called directly with IDLE while at position 0, which loads the
		// older rows from the database.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertNotNull(row(chat, "n3"));
	}

	// ---- NOTES: reload keeps the id set in step

	@Test
	public void reloadedRowsAreFoundByTheirIds() {
		ChatActivity chat = openFromHome("项目组").get();
		RecMessageItem item = new RecMessageItem();
		item.msgId = "x1";
		item.content = "重载";
		item.sendTime = "2024-05-06 10:00:00";
		List<RecMessageItem> list = new java.util.LinkedList<RecMessageItem>();
		list.add(item);
		// reload replaces the list with one item, and findItem by id must return that same object.
		adapter(chat).reload(list);
		assertTrue(adapter(chat).findItem("x1") == item);
	}

	// ---- images, voice, sticker, cloud file

	/** A small PNG written where a camera or the gallery would put it. */
	static java.io.File png(String path) throws Exception {
		java.io.File f = new java.io.File(path);
		f.getParentFile().mkdirs();
		// 40 by 30 pixels; PNG is lossless, so the quality argument of 100 has no effect.
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
			b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Taps the n-th entry of the "more" panel (照片, 拍照, 文件) and returns the intent it starts. */
	static Intent more(ChatActivity chat, int n) {
		chat.findViewById(R.id.chat_bottom_btn_more).performClick();
		android.widget.GridView grid = findGrid(chat.getWindow().getDecorView());
		// Position and id are both n, and no view is passed.
		grid.performItemClick(null, n, n);
		return Screens.nextStarted(chat);
	}

	private static android.widget.GridView findGrid(View v) {
		if (v instanceof android.widget.GridView && v.getVisibility() == View.VISIBLE) {
			return (android.widget.GridView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				android.widget.GridView g = findGrid(((ViewGroup) v).getChildAt(i));
				if (g != null) {
					return g;
				}
			}
		}
		return null;
	}

	/** Waits for the newest message on the server to be of the type and from zhangwei. */
	static JsonObject awaitSent(int type) throws Exception {
		JsonObject[] last = new JsonObject[1];
		assertTrue(Screens.await(5000, () -> {
			try {
				last[0] = lastOnServer();
			} catch (Exception e) {
				// The server call's checked exception is rethrown unchecked because the lambda
				// cannot throw it.
				throw new IllegalStateException(e);
			}
			// The message must be both of the type and from p-zhang, so an older message of
			// another type or sender does not count.
			return last[0].get("msgType").getAsInt() == type && "p-zhang".equals(last[0].get("fromUserId").getAsString());
		}));
		return last[0];
	}

	@Test
	public void picturesFromTheGalleryAndTheCameraReachTheServerAsImages() throws Exception {
		ChatActivity chat = openFromHome("项目组").get();
		// Entry 0 opens the multi-image chooser; the chosen picture comes back as a list of
		// ImageUrl under result.
		Intent pick = more(chat, 0);
		assertEquals(com.melvenix.android.ui.activity.MultiImageChooseActivity.class.getName(), pick.getComponent().getClassName());
		ArrayList<com.melvenix.android.domain.ImageUrl> chosen = new ArrayList<com.melvenix.android.domain.ImageUrl>();
		String path = png(chat.getCacheDir() + "/dcim/a.png").getPath();
		com.melvenix.android.domain.ImageUrl url = new com.melvenix.android.domain.ImageUrl(path);
		url.setThumbUrl(path);
		chosen.add(url);
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", chosen));
		// A gallery picture arrives as type 4 with bgType 0 in its param.
		assertEquals("{\"bgType\":\"0\"}", awaitSent(4).get("param").toString());

		Intent camera = more(chat, 1);
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent names the output file, and a PNG is written there as the camera would.
		png(((Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
		// Counted before the shot is returned, so the check below sees exactly one new message.
		int before = serverMessages().size();
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// The shot first opens a filter preview, and its OK result is what sends the picture.
		Intent filter = Screens.nextStarted(chat);
		ActivityController<com.melvenix.android.ui.activity.PhotoFilterActivity> preview = Robolectric.buildActivity(
				com.melvenix.android.ui.activity.PhotoFilterActivity.class, filter).setup();
		preview.get().findViewById(R.id.photo_filter_ok).performClick();
		shadowOf(chat).receiveResult(filter, shadowOf(preview.get()).getResultCode(), shadowOf(preview.get()).getResultIntent());
		assertTrue(Screens.await(5000, () -> {
			try {
				return serverMessages().size() == before + 1 && lastOnServer().get("msgType").getAsInt() == 4;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}));
	}

	@Test
	public void theLatestShotIsOfferedAndSentWithOneTap() throws Exception {
		ChatActivity chat = openFromHome("项目组").get();
		java.io.File shot = png(chat.getCacheDir() + "/dcim/new.png");
		// date_added is in seconds, hence the current millis divided by 1000.
		Media.shots = new android.database.MatrixCursor(new String[] { "_data", "date_added" });
		Media.shots.addRow(new Object[] { shot.getPath(), System.currentTimeMillis() / 1000 });
		// Registers Media under the authority media, so the chat's query for recent shots reads
		// shots.
		Robolectric.setupContentProvider(Media.class, "media");
		chat.findViewById(R.id.chat_bottom_btn_more).performClick();
		View quick = chat.findViewById(R.id.quick_imageView);
		// The quick image holds the shot's path as its tag once it has loaded.
		assertTrue(Screens.await(2000, () -> shot.getPath().equals(quick.getTag())));
		quick.performClick();
		awaitSent(4);
	}

	/** The system's media store, holding the shots a test puts in. */
	public static class Media extends android.content.ContentProvider {
		/**
		 * Set by a test before the provider is registered.
		 */
		static android.database.MatrixCursor shots;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Every query gets the same cursor, whatever its uri, projection, selection or sort.
			return shots;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aVoiceNoteOfASecondIsSentAndAShorterOneIsDropped() throws Exception {
		ChatActivity chat = openFromHome("项目组").get();
		View voice = chat.findViewById(R.id.chat_bottom_ll_voice_send);
		assertTrue(voice.isShown());
		int before = serverMessages().size();
		// A 300 ms hold sends nothing, while a 1300 ms hold is sent with msgLen 1, so only one
		// message is added.
		record(chat, voice, 300);
		record(chat, voice, 1300);
		JsonObject sent = awaitSent(3);
		assertEquals(before + 1, serverMessages().size());
		assertEquals(1, sent.get("msgLen").getAsInt());
	}

	/** Holds the voice button for millis; the test plays the microphone and writes the recording file. */
	private static void record(ChatActivity chat, View voice, long millis) throws Exception {
		voice.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		// recAudioFile is read after ACTION_DOWN, so the field holds this recording's file, which
		// the test then writes itself.
		java.lang.reflect.Field f = ChatActivity.class.getDeclaredField("recAudioFile");
		f.setAccessible(true);
		java.io.File file = (java.io.File) f.get(chat);
		file.getParentFile().mkdirs();
		// The bytes start with the AMR file header, followed by filler.
		java.nio.file.Files.write(file.toPath(), "#!AMR\n0123456789".getBytes("UTF-8"));
		// The time between the down and up events is the length of the recording.
		Screens.settle(millis);
		voice.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void aStickerAndACloudFileGoAsFileMessagesWithTheirParams() throws Exception {
		ChatActivity chat = openFromHome("项目组").get();
		// A sticker goes out as type 8, with [name] as content, emojiType original and the emoji
		// id as file_id.
		chat.sendEmojiExpression("xl_01", "emoji-1", "微笑");
		JsonObject sticker = awaitSent(8);
		assertEquals("[微笑]", sticker.get("content").getAsString());
		assertEquals("original", sticker.getAsJsonObject("param").get("emojiType").getAsString());
		assertEquals("emoji-1", sticker.getAsJsonObject("param").get("file_id").getAsString());

		Intent files = more(chat, 2);
		assertEquals(com.melvenix.android.ui.activity.MyFileActivity.class.getName(), files.getComponent().getClassName());
		com.melvenix.android.domain.KdDirOrFile file = new com.melvenix.android.domain.KdDirOrFile();
		file.fileInfo = new com.melvenix.android.domain.KdDocInfos();
		file.fileInfo.fileID = "doc-1";
		file.fileInfo.fileName = "需求说明";
		file.fileInfo.fileExt = "txt";
		file.fileInfo.length = 30;
		ArrayList<com.melvenix.android.domain.KdDirOrFile> list = new ArrayList<com.melvenix.android.domain.KdDirOrFile>();
		list.add(file);
		// A cloud file chosen in MyFileActivity comes back under fileList. It is sent as [分享文件]:
		// followed by its name, with its fileID as file_id.
		shadowOf(chat).receiveResult(files, Activity.RESULT_OK, new Intent().putExtra("fileList", list));
		assertTrue(Screens.await(5000, () -> {
			try {
				return "[分享文件]:需求说明".equals(lastOnServer().get("content").getAsString());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}));
		assertEquals("doc-1", lastOnServer().getAsJsonObject("param").get("file_id").getAsString());
	}

	// ---- mentions

	@Test
	public void typingAtPicksMembersWhoseIdsGoAsNotifyToAndAMentionShowsTheBanner() throws Exception {
		ActivityController<ChatActivity> controller = openFromHome("项目组");
		ChatActivity chat = controller.get();
		// Typing @ on its own starts the reply-contact picker.
		input(chat).setText("@");
		Intent pick = Screens.nextStarted(chat);
		assertEquals(com.melvenix.android.ui.activity.SelectReplyContactActivity.class.getName(), pick.getComponent().getClassName());
		ActivityController<com.melvenix.android.ui.activity.SelectReplyContactActivity> picker = Robolectric.buildActivity(
				com.melvenix.android.ui.activity.SelectReplyContactActivity.class, pick).setup();
		ListView members = (ListView) picker.get().findViewById(R.id.reply_contact_list);
		for (int i = 0; i < members.getCount(); i++) {
			// Items are compared as names; checking 李娜 and confirming returns her to the chat.
			if ("李娜".equals(members.getItemAtPosition(i))) {
				members.setItemChecked(i, true);
			}
		}
		picker.get().findViewById(R.id.reply_contact_ok).performClick();
		shadowOf(chat).receiveResult(pick, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
		// The picked name is inserted with a trailing space, and her id goes with the send as
		// param.notifyTo.
		assertEquals("@李娜 ", input(chat).getText().toString());
		assertTrue(chat.findViewById(R.id.chat_bottom_btn_send).isShown());
		chat.findViewById(R.id.chat_bottom_btn_send).performClick();
		assertEquals("[\"p-li\"]", awaitSent(2).getAsJsonObject("param").get("notifyTo").toString());

		// lina mentions zhangwei with notifyType 1 and his id, then sends ten more messages so the
		// mention is not the newest.
		as("lina", "ln123456", "ecLite/convers/send.action", "groupId=g-project&msgType=2&content=" + Uri.encode("@张伟 请看")
				+ "&param=" + Uri.encode("{\"notifyType\":1,\"notifyTo\":[\"p-zhang\"]}"));
		for (int i = 0; i < 10; i++) {
			as("lina", "ln123456", "ecLite/convers/send.action", "groupId=g-project&msgType=2&content=more" + i);
		}
		com.dornemex.eas.eclite.service.EcLite.getGroupList();
		assertTrue(Screens.await(10000, () -> Screens.describe(chat).contains("@了你: @张伟 请看")));
		ListView list = (ListView) chat.findViewById(R.id.listview);
		// The list follows the newest message down.
		assertTrue("new messages scroll the list down", Screens.await(2000, () -> "more9".equals(((RecMessageItem) list.getItemAtPosition(list.getLastVisiblePosition())).content)));
		// The banner reads the sender, @了你: and the text; tapping it scrolls until the mention is
		// the first visible row.
		ChatMessagesTest.find(chat.getWindow().getDecorView(), android.widget.TextView.class, "李娜 @了你: @张伟 请看").performClick();
		assertTrue("the tap brings the mention into view", Screens.await(3000,
				() -> "@张伟 请看".equals(((RecMessageItem) list.getItemAtPosition(list.getFirstVisiblePosition())).content)));
		// one arriving while the chat is left shows its banner on return, though resuming fetches it twice
		controller.pause();
		as("lina", "ln123456", "ecLite/convers/send.action", "groupId=g-project&msgType=2&content=" + Uri.encode("@张伟 再看")
				+ "&param=" + Uri.encode("{\"notifyType\":1,\"notifyTo\":[\"p-zhang\"]}"));
		controller.resume();
		assertTrue(Screens.await(10000, () -> Screens.describe(chat).contains("@了你: @张伟 再看")));
	}
}
