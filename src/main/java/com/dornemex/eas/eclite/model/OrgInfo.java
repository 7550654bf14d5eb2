package com.dornemex.eas.eclite.model;

import java.io.Serializable;

/**
 * A node of the organisation tree: its id, name and how many people it holds (as shown).
 */
public class OrgInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	private String name;
	private String personCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPersonCount() {
		return personCount;
	}

	public void setPersonCount(String personCount) {
		this.personCount = personCount;
	}
}
