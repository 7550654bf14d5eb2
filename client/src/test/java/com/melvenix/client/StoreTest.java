/*
 * Tests the person table through PersonCacheItem's static methods, on the store that
 * EContactApplication.initDB opens before each test. DfineAction.insertEnable is a static flag
 * shared across tests: the first test turns it on and the second off, so its earlier value is
 * captured per instance and put back after each test. The first test stores two rows and looks
 * them up by id, name, phone and user id, then updates, favours and subscribes one. The second
 * expects a bulk init run with the flag off to leave the database outside any transaction.
 */
package com.melvenix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.utils.DfineAction;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The person store (PersonCacheItem) in the "xt" store, opened as after a login. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	private final boolean insertEnable = DfineAction.insertEnable;

	@Before
	public void openStoreAsLoginDoes() {
		// Runs before each test so every PersonCacheItem call below works against the store initDB
		// opened.
		EContactApplication.initDB(RuntimeEnvironment.getApplication());
	}

	@After
	public void restoreInsertFlag() {
		DfineAction.insertEnable = insertEnable;
	}

	/**
	 * Column names are the keys of one row; hasOpened starts at 0 for each person built here.
	 */
	private static ContentValues person(String id, String name, String phone, String wbUserId) {
		ContentValues v = new ContentValues();
		v.put("personId", id);
		v.put("name", name);
		v.put("defaultPhone", phone);
		v.put("wbUserId", wbUserId);
		v.put("hasOpened", 0);
		return v;
	}

	@Test
	public void personsAreStoredFoundFavouredAndSubscribed() {
		// Switched on so init writes the two rows that the lookups below expect to find.
		DfineAction.insertEnable = true;
		PersonCacheItem.init(Arrays.asList(person("p-li", "李娜", "13800000002", "u-1002"), person("p-wang", "王芳", "13800000003", "u-1003")));
		PersonDetail li = PersonCacheItem.getPersonDetail("p-li");
		assertEquals("李娜", li.name);
		// Name and phone lookups take part of the value and return ids; "0002" is the tail of
		// "13800000002", so it finds only p-li.
		assertEquals("王芳", PersonCacheItem.getPersonDetail(PersonCacheItem.getIdByName("王").get(0)).name);
		assertEquals("p-li", PersonCacheItem.getPersonDetail(PersonCacheItem.getIdByPhonenumber("0002").get(0)).id);
		assertEquals("p-wang", PersonCacheItem.getPersonByWbUserId("u-1003").id);

		li.jobTitle = "工程师";
		li.hasOpened = 1;
		li.subscribe = 0;
		PersonCacheItem.insertOrUpdate(li);
		assertEquals("工程师", PersonCacheItem.getPersonDetail("p-li").jobTitle);
		// With hasOpened set to -1 before changeFavorite, the name search for this person is
		// expected to come back empty.
		li.hasOpened = -1;
		assertTrue(PersonCacheItem.changeFavorite(li));
		assertTrue(PersonCacheItem.getIdByName("李").isEmpty());
		li.subscribe = 1;
		PersonCacheItem.changeSubscribe(li);
		assertEquals(1, PersonCacheItem.getPersonDetail("p-li").subscribe);
		// An id never stored: changeFavorite returns false and no row appears for it.
		PersonDetail unknown = new PersonDetail();
		unknown.id = "p-none";
		assertFalse(PersonCacheItem.changeFavorite(unknown));
		assertNull(PersonCacheItem.getPersonDetail("p-none"));
	}

	@Test
	public void aBulkInitStoppedByLogoutClosesItsTransaction() {
		// With the flag off, init is expected to stop early, and the assertion checks that no
		// transaction is left open on the shared database.
		DfineAction.insertEnable = false;
		PersonCacheItem.init(Arrays.asList(person("p-chen", "陈杰", "13800000005", "u-1005")));
		assertFalse(StoreManager.getInstance().getDb().inTransaction());
	}
}
