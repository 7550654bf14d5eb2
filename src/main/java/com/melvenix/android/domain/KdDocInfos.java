package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * A document in the user's cloud files: id, name, extension, size in bytes, upload date, and the
 * group it was shared in.
 */
public class KdDocInfos implements Serializable {
	private static final long serialVersionUID = 1L;

	public String fileID;
	public String fileName;
	public String fileExt;
	public long length;
	public String uploadDate;
	public String groupName;
}
