package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * A client release: its version name, number and what changed.
 */
public class Version implements Serializable {
	private static final long serialVersionUID = 1L;

	public String versionName;
	public String versionNO;
	public String desc;
}
