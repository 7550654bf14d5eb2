/*
 * Overrides the inherited decodeBody with an empty one, so no body fields are read.
 */
package com.dornemex.eas.eclite.message;

import org.json.JSONObject;

/**
 * 批量更新消息未读状态
 * 
 */
public class GroupNotifyMarkAllAsReadResponse extends
		GroupMarkAllAsReadResponse {

	@Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {
    }

}
