/*
 * Exchanges a token from another app for an access token using x_auth_mode third_party; a null
 * token omits x_auth_third_token.
 */
package com.melvenix.android.packet;

/**
 * xAuth：用第三方应用传来的token换取access token
 */
public class XauthByThridPartyPacket extends HttpClientOauthPacket {

	public XauthByThridPartyPacket(String thirdToken) {
		super();
		addParam("x_auth_mode", "third_party");
		addParam("x_auth_third_token", thirdToken);
	}
}
