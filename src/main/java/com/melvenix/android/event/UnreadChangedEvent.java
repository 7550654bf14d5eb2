/*
 * Wraps one Count snapshot, so subscribers read the new unread totals from it.
 */
package com.melvenix.android.event;

import com.melvenix.android.domain.Count;

/**
 * 未读数变化，经BusProvider发出
 */
public class UnreadChangedEvent {

	private final Count count;

	public UnreadChangedEvent(Count count) {
		this.count = count;
	}

	public Count getCount() {
		return count;
	}
}
