package com.dornemex.eas.eclite.model;

import java.io.Serializable;

/**
 * One way to reach a person: type 1 mobile, 2 phone, 3 email (see PersonDetail.setPersonContactsByType).
 */
public class Contact implements Serializable {
	private static final long serialVersionUID = 1L;

	public int type;
	public String value;
}
