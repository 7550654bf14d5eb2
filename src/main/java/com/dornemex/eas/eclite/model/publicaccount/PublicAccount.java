package com.dornemex.eas.eclite.model.publicaccount;

import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * A public account, passed to ChatActivity as its "header"; members are the people who run it.
 */
public class PublicAccount extends PersonDetail {
	private static final long serialVersionUID = 1L;

	public List<String> members = new ArrayList<String>();

	public String getPublicId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isInMember(String personId) {
		return personId != null && members.contains(personId);
	}
}
