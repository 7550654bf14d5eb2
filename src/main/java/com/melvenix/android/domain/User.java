/*
 * Holds the logged-in user's profile. The JSON constructor copies the server's snake_case keys
 * into fields, and the no-argument constructor leaves every field null.
 */
package com.melvenix.android.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The logged-in user as verify-credentials returns it; kept as JSON in UserPrefs.
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String screenName;
	public String email;
	public String profileImageUrl;
	public String companyName;
	public String userDomain;
	private String defaultNetworkType;

	public User() {
	}

	/**
	 * optString gives an empty string, not null, for any key missing from json.
	 */
	public User(JSONObject json) {
		id = json.optString("id");
		screenName = json.optString("screen_name");
		email = json.optString("email");
		profileImageUrl = json.optString("profile_image_url");
		companyName = json.optString("company_name");
		userDomain = json.optString("user_domain");
		defaultNetworkType = json.optString("default_network_type");
	}

	public String getId() {
		return id;
	}

	public String getDefaultNetworkType() {
		return defaultNetworkType;
	}

	@Override
	public String toString() {
		// Only id and screen name are printed.
		return "User [id=" + id + ", screenName=" + screenName + "]";
	}
}
