/*
 * Response to adding a group announcement. Its decodeBody is empty, so nothing is read from the
 * body.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 添加群公告响应
 * 
 */
public class AddAnnouncementResponse extends Response {

    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {
    }
}
