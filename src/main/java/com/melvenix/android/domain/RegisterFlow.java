package com.melvenix.android.domain;

import org.json.JSONObject;

/**
 * An answer of the register flow: whether it succeeded and its data (as JSON text).
 */
public class RegisterFlow {

	public boolean success;
	public String data;
	public String error;

	public RegisterFlow(JSONObject json) {
		success = json.optBoolean("success");
		data = json.has("data") && !json.isNull("data") ? json.opt("data").toString() : null;
		error = json.optString("error");
	}
}
