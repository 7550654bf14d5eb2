/*
 * Maps a storage kind to a directory path string. It uses external storage when that is mounted
 * writable and internal app storage otherwise. getDir is the only public entry: it turns a null
 * kind into CACHE and appends an optional child segment.
 */
package com.alnetro.application;

import android.content.Context;
import android.os.Environment;

public class FileUtils {

	public enum TYPE{
		CACHE,PERSITENT_PRIVATE,PERSISTENT_SD
	}

	/**
	 * For example, with storage mounted and childPath "img", it returns the external files
	 * directory followed by "/img".
	 */
	private static  String  getFilesDirPath(Context context,String childPath){

		String rootPath ; 

		if (isExternalStorageMounted()) { //如果SD卡存在，读SD卡
			rootPath = context.getExternalFilesDir(null).getAbsolutePath();
		} else { //否则读取data/data目录
			rootPath = context.getFilesDir().getAbsolutePath();
		}
		if (childPath != null) {
			rootPath += "/" + childPath;
		}
		return rootPath;
	}

	/**
	 * Returns null when storage is not mounted writable, and getDir takes that as the signal to
	 * fall back to the cache path.
	 */
	private static String getExternalStoragePath(String childPath){
		String path = null;

		if (isExternalStorageMounted()) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();	
			if (childPath != null) {
				path += "/" + childPath;
			}
		}
		return path;
	}

	/**
	 * Only MEDIA_MOUNTED gives true; read-only and every other state give false.
	 */
	private static boolean isExternalStorageMounted() {
		boolean rv = false;

		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			rv = true;
		}else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)){
			rv = false;
		}

		return rv;
	}

	private static  String  getCacheDirPath(Context context,String childPath){

		String rootPath ; 

		if (isExternalStorageMounted()) { //如果SD卡存在，读SD卡
			rootPath = context.getExternalCacheDir().getAbsolutePath();
		} else { //否则读取data/data目录
			rootPath = context.getCacheDir().getAbsolutePath();
		}
		if (childPath != null) {
			rootPath += "/" + childPath;
		}
		return rootPath;
	}

	/**
	 * PERSISTENT_SD points at the shared external storage root. When that is unavailable the
	 * result falls back to the cache path, not to private files.
	 */
	public static  String getDir(Context context,String childPath ,TYPE searchType){
		String rootPath = null;

		if (searchType == null) {
			searchType = TYPE.CACHE;
		}

		switch (searchType) {
		case CACHE:
			rootPath =  getCacheDirPath(context, childPath);
			break;
		case PERSITENT_PRIVATE:
			rootPath = getFilesDirPath(context, childPath);
			break;
		case PERSISTENT_SD:
			rootPath = getExternalStoragePath(childPath);
			if (rootPath == null) {
				rootPath = getCacheDirPath(context, childPath);
			}
			break;
		default:
			rootPath = getCacheDirPath(context, childPath);
		}

		return rootPath;
	}





}
