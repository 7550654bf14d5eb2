package com.dornemex.eas.eclite.t9;

import com.dornemex.eas.eclite.model.PersonDetail;

/**
 * A person found by the T9 search, shown in the search lists like any PersonDetail.
 */
public class T9SearchResult extends PersonDetail {
	private static final long serialVersionUID = 1L;

	public T9SearchResult(PersonDetail p) {
		id = p.id;
		wbUserId = p.wbUserId;
		name = p.name;
		pinyin = p.pinyin;
		defaultPhone = p.defaultPhone;
		department = p.department;
		jobTitle = p.jobTitle;
		photoUrl = p.photoUrl;
		photoId = p.photoId;
		hasOpened = p.hasOpened;
		subscribe = p.subscribe;
		note = p.note;
	}

	public String getId() {
		return id;
	}
}
