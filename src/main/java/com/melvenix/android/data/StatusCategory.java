/*
 * Has one category, publicTimeline, whose display label getDisplayName returns.
 */
package com.melvenix.android.data;

/**
 * 动态的分类
 */
public enum StatusCategory {

	publicTimeline("消息");

	private final String displayName;

	private StatusCategory(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}
}
