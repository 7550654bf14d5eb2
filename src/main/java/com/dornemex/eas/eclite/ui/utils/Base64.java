/*
 * Decodes Base64 text to bytes using Android's default flags.
 */
package com.dornemex.eas.eclite.ui.utils;

/**
 * Base64 解码（分享进来的图片数据）
 */
public class Base64 {

	public static byte[] decode(String data) {
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}
}
