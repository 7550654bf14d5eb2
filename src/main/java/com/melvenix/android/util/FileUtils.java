/*
 * Knows the client's cache folders under "melvenix" on external storage, reports their total size,
 * and empties them together with three folders from ECContextParameter. Sizes and deletions both
 * walk the folder trees recursively.
 */
package com.melvenix.android.util;

import android.os.Environment;

import com.dornemex.eas.eclite.commons.ECContextParameter;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 客户端在存储卡上的缓存目录及其大小、清理
 */
public class FileUtils {
	/**
	 * Computed once when the class loads, from the external storage directory at that moment.
	 */
	public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/melvenix";
	public static final String IMAGE_PATH = ROOT_PATH + "/images";
	public static final String ATTACHMENT_PATH = ROOT_PATH + "/attachment";
	public static final String STORED_VIDEO_PATH = ROOT_PATH + "/video";
	public static final String SDCARD_VOICE_STORE_DIR = ROOT_PATH + "/voice";

	/**
	 * 几个目录的总大小，格式如 "0 B"、"1.5 KB"、"2.3 MB"
	 */
	public static String getDirSize(String... dirs) {
		long total = 0;
		for (String dir : dirs) {
			if (dir != null) {
				total += sizeOf(new File(dir));
			}
		}
		return formatSize(total);
	}

	/**
	 * A file counts its length. A folder counts the sum of its children, recursively. If listFiles
	 * returns null, the folder contributes 0.
	 */
	private static long sizeOf(File f) {
		if (!f.exists()) {
			return 0;
		}
		if (f.isFile()) {
			return f.length();
		}
		long size = 0;
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				size += sizeOf(c);
			}
		}
		return size;
	}

	/**
	 * Below 1024 bytes, whole bytes are shown. Otherwise one decimal place is used: 1536 becomes
	 * "1.5 KB". Any size of 1 MB or more stays in MB, so 2048 MB is shown as "2048.0 MB".
	 */
	static String formatSize(long size) {
		if (size < 1024) {
			return size + " B";
		}
		DecimalFormat df = new DecimalFormat("0.0");
		if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + " KB";
		}
		return df.format(size / (1024.0 * 1024)) + " MB";
	}

	/**
	 * 清空图片、附件、视频和语音缓存目录（含 xt 下的图片、头像和语音）；成功返回 0，有文件删不掉返回 1
	 */
	public static int ClearCache() {
		boolean ok = true;
		// Only the contents are deleted. The top-level folders themselves are kept.
		for (String dir : new String[] { IMAGE_PATH, ATTACHMENT_PATH, STORED_VIDEO_PATH, SDCARD_VOICE_STORE_DIR,
				ECContextParameter.IMAGE_PATH, ECContextParameter.HEADER_PATH, ECContextParameter.VOICE_PATH }) {
			File f = new File(dir);
			if (f.exists()) {
				// &= keeps going after a failure, so every folder is still attempted, and the
				// result is 1 if anything failed.
				ok &= deleteContents(f);
			}
		}
		return ok ? 0 : 1;
	}

	/**
	 * Children of a subfolder are deleted first, because File.delete only removes empty
	 * directories.
	 */
	private static boolean deleteContents(File dir) {
		boolean ok = true;
		File[] children = dir.listFiles();
		if (children != null) {
			for (File c : children) {
				if (c.isDirectory()) {
					ok &= deleteContents(c);
				}
				ok &= c.delete();
			}
		}
		return ok;
	}
}
