/*
 * Tests the document picker opened from a group chat, and the uploaded-files and favourites
 * screens, against a local server that is started before each test and stopped after it. Picking a
 * document sends a share message to the chat and keeps the recent list in the local database. A
 * later pick then still shows five rows while the server is down.
 */
package com.melvenix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.dornemex.eas.eclite.ui.FileShareActivity;
import com.melvenix.android.dao.MyFileRecentDaoHelper;
import com.melvenix.android.ui.activity.MyFileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My documents: recent documents from the server kept in the DB, the classified lists, the picker, collecting. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
	/**
	 * Reassigned inside a test when the server is restarted, so the after-hook stops whichever
	 * instance is running.
	 */
	private server.ClientServer backend;

	@Before
	public void startServer() throws Exception {
		backend = ShareTest.start();
	}

	@After
	public void stopServer() {
		backend.stop();
	}

	/** The picker the chat's "文件" entry opens, with the recent documents loaded (header row first). */
	private static MyFileActivity picker(ChatActivity chat) {
		chat.findViewById(R.id.chat_bottom_btn_more).performClick();
		// Picks position 2 in the first visible grid under the chat window.
		grid(chat.getWindow().getDecorView()).performItemClick(null, 2, 2); // 照片, 拍照, 文件
		MyFileActivity files = Screens.open(Screens.nextStarted(chat));
		ListView list = (ListView) files.findViewById(R.id.myfile_recent_list);
		// Five rows means the header row plus the loaded documents; the wait fails after five
		// seconds.
		assertTrue(Screens.await(5000, () -> list.getAdapter().getCount() == 5));
		return files;
	}

	/**
	 * Depth-first search for the first visible GridView; it returns null when there is none, and
	 * the caller's click would then throw.
	 */
	private static android.widget.GridView grid(View v) {
		if (v instanceof android.widget.GridView && v.getVisibility() == View.VISIBLE) {
			return (android.widget.GridView) v;
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			android.widget.GridView g = grid(((android.view.ViewGroup) v).getChildAt(i));
			if (g != null) {
				return g;
			}
		}
		return null;
	}

	private static ChatActivity chat() {
		Activity home = Screens.login("zhangwei", "zw123456");
		return Screens.open(new Intent(home, ChatActivity.class).putExtra("groupId", "g-project").putExtra("title", "项目组"));
	}

	@Test
	public void aTickedRecentDocumentIsSentToTheChatAndTheListIsKept() throws Exception {
		ChatActivity chat = chat();
		MyFileActivity files = picker(chat);
		ListView list = (ListView) files.findViewById(R.id.myfile_recent_list);
		// Builds the row for position 2 through the adapter directly rather than from the laid-out
		// children.
		View row = list.getAdapter().getView(2, null, list);
		list.performItemClick(row, 2, 2);
		files.findViewById(R.id.myfile_sendFileBtn).performClick();
		assertTrue(files.isFinishing());
		// Robolectric does not deliver results by itself, so the picker's result intent is handed
		// back to the chat here.
		shadowOf(chat).receiveResult(shadowOf(chat).peekNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(files).getResultIntent());
		// The lambda cannot throw checked exceptions, so a failed server read is rethrown
		// unchecked and ends the wait.
		assertTrue(Screens.await(5000, () -> {
			try {
				return "[分享文件]:接口文档".equals(ShareTest.last("g-project").get("content").getAsString());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}));
		// The kept list holds three rows once the pick is stored.
		assertTrue(Screens.await(3000, () -> new MyFileRecentDaoHelper("").queryAll().size() == 3));
		// the next pick shows the kept list without asking the server
		backend.stop();
		// The server is down here, so the five rows must come from what was stored.
		picker(chat);
		// Restarted so the after-hook has a running server to stop.
		backend = ShareTest.start();
	}

	@Test
	public void theUploadedListOpensAFileThatIsCollectedIntoFavourites() {
		Activity home = Screens.login("zhangwei", "zw123456");
		MyFileActivity files = Screens.open(new Intent(home, MyFileActivity.class).putExtra("titleName", "我的文件"));
		ListView list = (ListView) files.findViewById(R.id.myfile_recent_list);
		assertTrue(Screens.await(5000, () -> list.getAdapter().getCount() == 5));
		((View) list.getAdapter().getView(0, null, list).findViewById(R.id.myfile_upload)).performClick();
		FileShareActivity uploaded = Screens.open(Screens.awaitStarted(files, 1000));
		assertTrue(Screens.await(5000, () -> Screens.describe(uploaded).contains("[演示计划] [需求说明]")));
		ListView rows = (ListView) uploaded.findViewById(R.id.file_share_list);
		// Position 1 is the entry that later appears in favourites.
		rows.performItemClick(null, 1, 1);
		FilePreviewActivity preview = Screens.open(Screens.awaitStarted(uploaded, 1000));
		preview.findViewById(R.id.file_preview_collect).performClick();
		assertTrue(Screens.await(5000, () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));

		FileShareActivity favourites = Screens.open(new Intent(home, FileShareActivity.class).putExtra("titleName", "我收藏的"));
		assertTrue(Screens.await(5000, () -> Screens.describe(favourites).contains("[需求说明]")));
		// Only the collected file is listed, not the other uploaded one.
		assertEquals(false, Screens.describe(favourites).contains("演示计划"));
	}
}
