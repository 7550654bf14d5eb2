/*
 * Hashes the UTF-8 bytes of a string with MD5 and hex-encodes the digest; a null input returns
 * null instead of being hashed.
 */
package com.dornemex.eas.eclite.ui.utils;

import java.security.MessageDigest;

/**
 * MD5 摘要，返回 32 位小写十六进制串
 */
public class MD5 {

	public static String toMD5(String s) {
		if (s == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255, so -1 is written as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
