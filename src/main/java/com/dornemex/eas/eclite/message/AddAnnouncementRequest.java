/*
 * Holds the values for adding a group announcement. getParams turns them into name/value pairs in
 * a fixed order, and genMetaData registers type 1 with the saveGroupAnnountId action path, so the
 * inherited Request machinery has both parameters and target.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 添加群公告请求
 *
 */
public class AddAnnouncementRequest extends Request {
    
    private String groupId;
    private String issuer;
    private String annountTitle;
    private String annountContent;
	private String Flag;
	private String timeInterval;

    @Override
    public Pair[] getParams() {
        // Each field is sent under its own name, including the capitalised "Flag" key. Fields that
        // were never set are still passed to Pair, as null.
        return Pair.p("groupId", groupId)
        		   .p("issuer", issuer)
        		   .p("annountTitle", annountTitle)
        		   .p("annountContent", annountContent)
        		   .p("Flag", Flag)
        		   .p("timeInterval", timeInterval)
        		   .get();
    }

    @Override
    public void genMetaData() {
        // Registers type 1 and this action path through the inherited setTypeAndAction.
        setTypeAndAction(1,"ecLite/convers/saveGroupAnnountId.action");
    }

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getAnnountTitle() {
		return annountTitle;
	}

	public void setAnnountTitle(String annountTitle) {
		this.annountTitle = annountTitle;
	}

	public String getAnnountContent() {
		return annountContent;
	}

	public void setAnnountContent(String annountContent) {
		this.annountContent = annountContent;
	}


	public String getFlag() {
		return Flag;
	}

	/**
	 * Assigns the field Flag directly, because the parameter name differs from it only in case.
	 */
	public void setFlag(String flag) {
		Flag = flag;
	}

	public String getTimeInterval() {
		return timeInterval;
	}

	public void setTimeInterval(String timeInterval) {
		this.timeInterval = timeInterval;
	}
    

   
}
