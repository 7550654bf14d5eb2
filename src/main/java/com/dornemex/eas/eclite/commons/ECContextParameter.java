package com.dornemex.eas.eclite.commons;

import android.os.Environment;

import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.utils.DfineAction;

import java.io.File;

/**
 * Where the client keeps its files: pictures, head photos and voice on external storage, the "xt"
 * store under the app's own files, one folder per logged-in person.
 */
public class ECContextParameter {

	public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "xt";
	public static final String IMAGE_PATH = ROOT_PATH + File.separator + "images";
	public static final String HEADER_PATH = ROOT_PATH + File.separator + "headers";
	public static final String VOICE_PATH = ROOT_PATH + File.separator + "voice";
	/** Voice folder of older versions, deleted at start. */
	public static final String VOICE_PATH_DEPREATED = ROOT_PATH + File.separator + "amr";

	public static String getHeaderPicPath() {
		return HEADER_PATH;
	}

	public static String getDbPath() {
		return EContactApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator + "xt"
				+ File.separator + DfineAction.currentPersonId;
	}
}
