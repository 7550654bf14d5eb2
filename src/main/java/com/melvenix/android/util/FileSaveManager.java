/*
 * Saves one object to a file in the app's internal files directory with Java serialization and
 * reads it back. Failures are logged, and the caller sees null on read or false on save.
 */
package com.melvenix.android.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 把可序列化对象保存到应用私有目录，或读回
 */
public class FileSaveManager {

	public static Object getInfosFromFile(Context ctx, String fileName) {
		File f = new File(ctx.getFilesDir(), fileName);
		// A missing file gives null without logging.
		if (!f.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);
			in = new ObjectInputStream(fis);
			// The caller must cast the result. A class mismatch or a corrupt stream is caught
			// below and gives null.
			return in.readObject();
		} catch (Exception e) {
			KLog.d("FileSaveManager", "read " + fileName + ": " + e.getMessage());
			return null;
		} finally {
			try {
				// Closing the ObjectInputStream also closes the FileInputStream under it. fis is
				// closed directly only when the object stream was never created.
				if (in != null) in.close();
				else if (fis != null) fis.close();
			} catch (Exception ignored) {
			}
		}
	}

	public static boolean saveInfosToFile(Context ctx, String fileName, Object infos) {
		ObjectOutputStream out = null;
		try {
			// FileOutputStream replaces any existing file of that name.
			out = new ObjectOutputStream(new FileOutputStream(new File(ctx.getFilesDir(), fileName)));
			out.writeObject(infos);
			return true;
		} catch (Exception e) {
			KLog.d("FileSaveManager", "save " + fileName + ": " + e.getMessage());
			return false;
		} finally {
			try {
				if (out != null) out.close();
			} catch (Exception ignored) {
			}
		}
	}
}
