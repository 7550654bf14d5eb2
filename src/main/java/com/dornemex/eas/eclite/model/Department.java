package com.dornemex.eas.eclite.model;

import java.io.Serializable;

/**
 * A department a person belongs to, with the job held there.
 */
public class Department implements Serializable {
	private static final long serialVersionUID = 1L;

	public String orgId;
	public String name;
	public String jobTitle;
}
