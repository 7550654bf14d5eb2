/*
 * Keeps a single key file under the app's files directory. saveLockPattern overwrites it with a
 * digest of the pattern, and checkPattern hashes a candidate the same way and compares the two.
 * Both go through hash, so a pattern matches only if the same cells come in the same order.
 */
package com.melvenix.android.unlockgesture;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

/**
 * 手势密码的保存与校验：图案的 SHA-1 摘要存在 files/gesture.key
 */
public class LockPatternUtils {
	static final String LOCK_PATTERN_FILE = "gesture.key";
	private static LockPatternUtils instance;
	private final File keyFile;

	private LockPatternUtils(Context context) {
		keyFile = new File(context.getFilesDir(), LOCK_PATTERN_FILE);
	}

	public static synchronized LockPatternUtils getInstance(Context context) {
		if (instance == null) {
			// Holding the application context keeps the shared instance from keeping an Activity
			// alive.
			instance = new LockPatternUtils(context.getApplicationContext());
		}
		return instance;
	}

	private static byte[] hash(List<LockPatternView.Cell> pattern) {
		byte[] bytes = new byte[pattern.size()];
		for (int i = 0; i < bytes.length; i++) {
			// Each cell becomes one byte from 0 to 8, taken from its row-major index. If SHA-1 is
			// unavailable the raw bytes are returned, and saving and checking stay consistent
			// because both use this method.
			bytes[i] = (byte) pattern.get(i).index();
		}
		try {
			return MessageDigest.getInstance("SHA-1").digest(bytes);
		} catch (Exception e) {
			return bytes;
		}
	}

	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(keyFile);
			out.write(hash(pattern));
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if (out != null) out.close();
			} catch (Exception ignored) {
			}
		}
	}

	public boolean checkPattern(List<LockPatternView.Cell> pattern) {
		if (!keyFile.exists()) {
			return false;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(keyFile);
			byte[] stored = new byte[(int) keyFile.length()];
			int n = in.read(stored);
			// A short read yields false, as does a missing file or any read error.
			return n == stored.length && Arrays.equals(stored, hash(pattern));
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception ignored) {
			}
		}
	}
}
