/*
 * Reads a single userids string from the data object of the response body.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 根据云中小徽号获取用户userID
 * 
 */
public class GetUserIdByCodeResponse extends Response {

	private String userids;
	
	

	public String getUserids() {
		return userids;
	}

	public void setUserids(String userids) {
		this.userids = userids;
	}

	@Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {
    	// Parsing is skipped when data is absent, JSON null or an empty string, and userids then
    	// stays null.
    	if(!bodyJSON.isNull("data") && bodyJSON.optString("data").length() != 0){
    		JSONObject detailJson = bodyJSON.getJSONObject("data");
    		userids = detailJson.optString("userids");
    	}
    }

}
