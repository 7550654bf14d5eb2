package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * An entry of a file listing; fileInfo is set when the entry is a document (null for a folder).
 */
public class KdDirOrFile implements Serializable {
	private static final long serialVersionUID = 1L;

	public KdDocInfos fileInfo;
}
