/*
 * Runs insert, query, update, delete and getType on MelvenixProvider through the application's
 * ContentResolver under Robolectric, so each call passes through the provider's URI matching into
 * the app's database. The read helper turns a one-column query into the first row's string or
 * null, and the tests use it to watch values change across the group, unread-count and
 * direct-message tables.
 */
package com.melvenix.client;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.melvenix.android.dao.MelvenixProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MelvenixProvider through a ContentResolver, over the melvenix DB the app opens. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Queries one column with a single selection argument and returns the first row's value as a
	 * string, or null when nothing matches. try-with-resources closes the cursor even when an
	 * assertion fails.
	 */
	private String read(Uri uri, String column, String where, String arg) {
		try (Cursor c = resolver.query(uri, new String[] { column }, where, new String[] { arg }, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	@Test
	public void insertQueryUpdateAndDeleteThroughTheResolver() {
		ContentValues v = new ContentValues();
		v.put("id", "g-project");
		v.put("json", "项目组");
		resolver.insert(MelvenixProvider.GROUPS_CONTENT_URI, v);
		assertEquals("项目组", read(MelvenixProvider.GROUPS_CONTENT_URI, "json", "id=?", "g-project"));
		v.put("json", "新项目组");
		// update and delete return the number of rows affected, so exactly one row with id
		// g-project must match each time.
		assertEquals(1, resolver.update(MelvenixProvider.GROUPS_CONTENT_URI, v, "id=?", new String[] { "g-project" }));
		assertEquals("新项目组", read(MelvenixProvider.GROUPS_CONTENT_URI, "json", "id=?", "g-project"));
		assertEquals(1, resolver.delete(MelvenixProvider.GROUPS_CONTENT_URI, "id=?", new String[] { "g-project" }));
		// After the delete, read finds no row and returns null.
		assertEquals(null, read(MelvenixProvider.GROUPS_CONTENT_URI, "json", "id=?", "g-project"));
	}

	@Test
	public void unreadCountsAndDirectMessagesHaveTheirTables() {
		ContentValues unread = new ContentValues();
		unread.put("groupId", "g-project");
		unread.put("msgId", "m-1");
		unread.put("unreadCount", 2);
		resolver.insert(MelvenixProvider.OUT_MSGUNREAD_CONTENT_URI, unread);
		// unreadCount was stored as the integer 2, and Cursor.getString returns it as the text
		// "2".
		assertEquals("2", read(MelvenixProvider.OUT_MSGUNREAD_CONTENT_URI, "unreadCount", "msgId=?", "m-1"));
		ContentValues dm = new ContentValues();
		dm.put("id", "dm-1");
		dm.put("json", "{}");
		resolver.insert(MelvenixProvider.DIRECTMESSAGELION_CONTENT_URI, dm);
		assertEquals("{}", read(MelvenixProvider.DIRECTMESSAGELION_CONTENT_URI, "json", "id=?", "dm-1"));
		// getType on the unread table's URI must return the provider's declared content type
		// constant for that table.
		assertEquals(MelvenixProvider.OUT_MSGUNREAD_CONTENT_TYPE, resolver.getType(MelvenixProvider.OUT_MSGUNREAD_CONTENT_URI));
	}
}
