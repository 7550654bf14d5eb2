/*
 * Treats the presence of the pre-3.0 database file as the sign that an upgrade is needed;
 * hasUpgrad and hasShortCut both return that same check.
 */
package com.melvenix.android.update;

import android.content.Context;

import java.io.File;

/**
 * 从 3.0 以前的版本升级：旧版本的数据库还在时需要重新登录，旧版本也装过桌面快捷方式
 */
public class UpgradTo30 implements upgradTask {
	static final String OLD_DB_NAME = "melvenix_v2.db";
	private final Context context;

	public UpgradTo30(Context context) {
		this.context = context;
	}

	private boolean hasOldData() {
		File db = context.getDatabasePath(OLD_DB_NAME);
		return db != null && db.exists();
	}

	@Override
	public boolean hasUpgrad() {
		return hasOldData();
	}

	public boolean hasShortCut() {
		return hasOldData();
	}
}
