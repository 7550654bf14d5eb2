package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * A tab of the home screen's bottom menu: its place in the original order, icons and title
 * resources, whether it is hidden or selected, and its unread badge (count and kind).
 */
public class GridMenuItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public int orgPosition;
	public int iconNormalRid;
	public int iconDownRid;
	public int itemStrRid;
	public boolean itemHided;
	public boolean itemSelected;
	public long unReadCount;
	public int unReadType;
}
