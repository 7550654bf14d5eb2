/*
 * Sends the current user id, a userids string and a current3gNo value to the getSDKByUserid
 * action. The setters fill the fields, and getParams turns them into name/value pairs.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 根据云中小徽号获取用户userID
 * 
 */
public class GetUserIdByCodeRequest extends Request {

    private String userids;
    private String currentUserId;
	private String current3gNo;
    
    
	public String getUserids() {
		return userids;
	}

	public void setUserids(String userids) {
		this.userids = userids;
	}

	
	public String getCurrentUserId() {
		return currentUserId;
	}

	public void setCurrentUserId(String currentUserId) {
		this.currentUserId = currentUserId;
	}

	public String getCurrent3gNo() {
		return current3gNo;
	}

	public void setCurrent3gNo(String current3gNo) {
		this.current3gNo = current3gNo;
	}
	

    @Override
    public Pair[] getParams() {
        // current3gNo goes out under the key "current3gNoNew", so the field name and the wire name
        // differ.
        return Pair.p("currentUserId",currentUserId)
        		.p("userids", userids)
        		.p("current3gNoNew", current3gNo)
        		.get();
    }

    @Override
    public void genMetaData() {
        // Type 1 and this action path are registered through the inherited setTypeAndAction.
        setTypeAndAction(1,"ecLite/getSDKByUserid.action");
    }
}
