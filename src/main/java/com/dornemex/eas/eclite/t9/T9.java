package com.dornemex.eas.eclite.t9;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Search over the cached colleagues. A keyword of digits is read as T9 keypad presses and matches
 * the full pinyin, the pinyin initials or the phone number; any other keyword matches the name or
 * pinyin. The index is built from the person store by init.
 */
public class T9 {

	private static final String KEYS = "22233344455566677778889999";
	private static T9 instance;

	private volatile List<Entry> index;
	private Context refreshedBy;

	private static class Entry {
		PersonDetail person;
		String letters;
		String initials;
		String digits;
		String initialDigits;
	}

	public static synchronized T9 get() {
		if (instance == null) {
			instance = new T9();
		}
		return instance;
	}

	public boolean isInit() {
		return index != null;
	}

	/** Builds the index on a background thread, and again each time the home list has cached its contacts. */
	public void startT9(Context ctx) {
		if (refreshedBy != ctx.getApplicationContext()) {
			refreshedBy = ctx.getApplicationContext();
			refreshedBy.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					build();
				}
			}, new IntentFilter("com.dornemex.xt.recent_contacts"));
		}
		build();
	}

	private void build() {
		new Thread() {
			@Override
			public void run() {
				init();
			}
		}.start();
	}

	/** (Re)builds the index from the cached colleagues. */
	public synchronized void init() {
		List<Entry> list = new ArrayList<Entry>();
		try {
			for (PersonDetail p : Cache.getAllPersonList("t9")) {
				Entry e = new Entry();
				e.person = p;
				String py = p.pinyin == null ? "" : p.pinyin.toLowerCase(Locale.US);
				StringBuilder letters = new StringBuilder();
				StringBuilder initials = new StringBuilder();
				for (String word : py.split("[^a-z]+")) {
					if (word.length() > 0) {
						letters.append(word);
						initials.append(word.charAt(0));
					}
				}
				e.letters = letters.toString();
				e.initials = initials.toString();
				e.digits = toDigits(e.letters);
				e.initialDigits = toDigits(e.initials);
				list.add(e);
			}
		} catch (Exception ex) {
			LogUtil.e("T9", "init: " + ex.getMessage());
		}
		index = list;
	}

	private static String toDigits(String letters) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < letters.length(); i++) {
			sb.append(KEYS.charAt(letters.charAt(i) - 'a'));
		}
		return sb.toString();
	}

	/** The matching persons, those matching from the start first; null before init. */
	public List<T9SearchResult> search(String keyword) {
		List<Entry> idx = index;
		if (idx == null) {
			return null;
		}
		String key = keyword.trim().toLowerCase(Locale.US);
		boolean digits = key.matches("[0-9]+");
		List<T9SearchResult> first = new ArrayList<T9SearchResult>();
		List<T9SearchResult> rest = new ArrayList<T9SearchResult>();
		if (key.length() == 0) {
			return first;
		}
		for (Entry e : idx) {
			boolean start;
			boolean any;
			if (digits) {
				start = e.digits.startsWith(key) || e.initialDigits.startsWith(key);
				any = start || e.digits.contains(key)
						|| (e.person.defaultPhone != null && e.person.defaultPhone.contains(key));
			} else {
				String name = e.person.name == null ? "" : e.person.name.toLowerCase(Locale.US);
				start = name.startsWith(key) || e.letters.startsWith(key) || e.initials.startsWith(key);
				any = start || name.contains(key) || e.letters.contains(key);
			}
			if (start) {
				first.add(new T9SearchResult(e.person));
			} else if (any) {
				rest.add(new T9SearchResult(e.person));
			}
		}
		first.addAll(rest);
		return first;
	}
}
