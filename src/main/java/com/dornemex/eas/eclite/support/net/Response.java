/*
 * Decodes the common JSON envelope into success, error text and error code; HttpRemoter calls
 * either decode or fail on each response.
 */
package com.dornemex.eas.eclite.support.net;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 响应基类。服务器返回 {"success":bool,"error":"...","errorCode":n,"data":...}，
 * 成功时整个 JSON 交给子类的 decodeBody。
 */
public abstract class Response {
	private boolean success = false;
	private String error;
	private int errorCode;

	protected abstract void decodeBody(JSONObject bodyJSON) throws Exception;

	public void decode(String body) {
		try {
			JSONObject json = new JSONObject(body);
			// A missing or non-boolean success key counts as failure, so decodeBody is skipped.
			success = json.optBoolean("success", false);
			error = getString(json, "error");
			errorCode = json.optInt("errorCode", 0);
			if (success) {
				decodeBody(json);
			}
		} catch (Exception e) {
			// Malformed text and an exception from decodeBody both end here, leaving success false
			// even if the envelope said true.
			fail("数据解析错误:" + e.getMessage());
		}
	}

	public void fail(String error) {
		this.success = false;
		this.error = error;
	}

	public boolean isOk() {
		return success;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getError() {
		return error;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public static String getString(JSONObject json, String key) {
		// The has and isNull checks make an absent key and a JSON null both give null instead of a
		// string.
		if (json == null || !json.has(key) || json.isNull(key)) {
			return null;
		}
		return json.optString(key);
	}

	public static int getInt(JSONObject json, String key) {
		return json == null ? 0 : json.optInt(key, 0);
	}

	public static boolean getBoolean(JSONObject json, String key) {
		return json != null && json.optBoolean(key, false);
	}

	/**
	 * 键不存在、为 null 或不是数组时返回 null。
	 */
	public static JSONArray getJSONArray(JSONObject json, String key) {
		return json == null ? null : json.optJSONArray(key);
	}
}
