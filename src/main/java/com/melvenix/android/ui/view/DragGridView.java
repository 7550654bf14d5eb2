/*
 * Tracks one dragged grid position at a time. When dragging is allowed, a long press on an item
 * starts a drag. Until the finger lifts, the grid consumes every touch event itself instead of
 * scrolling or clicking. Moving the items is left to the listeners.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Grid whose items can be reordered: a long press picks an item up, moving over another item
 * reports each step to the changing listener, and lifting the finger reports the end.
 */
public class DragGridView extends GridView {

	public interface OnChangingListener {
		void onChange(int from, int to);
	}

	public interface onChangedListener {
		void onChanged();
	}

	private boolean isCanDrag = true;
	private int dragPosition = INVALID_POSITION;
	private OnChangingListener onChangingListener;
	private onChangedListener onChangedListener;

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!isCanDrag) {
					// Returning false lets normal long-click handling go on; returning true
					// consumes it.
					return false;
				}
				dragPosition = position;
				return true;
			}
		});
	}

	public void setIsCanDrag(boolean canDrag) {
		isCanDrag = canDrag;
	}

	public void setOnChangingListener(OnChangingListener l) {
		onChangingListener = l;
	}

	public void setOnChangedListener(onChangedListener l) {
		onChangedListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			// With no drag running, the grid scrolls and clicks as usual.
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			// Each crossing into another item reports one step and moves the drag there, e.g.
			// going from 2 over 3 to 4 gives onChange(2, 3) then onChange(3, 4). Gaps between
			// items give INVALID_POSITION and are ignored.
			if (to != INVALID_POSITION && to != dragPosition) {
				if (onChangingListener != null) {
					onChangingListener.onChange(dragPosition, to);
				}
				dragPosition = to;
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cancel ends the drag like a lift, so onChanged fires in both cases.
			dragPosition = INVALID_POSITION;
			if (onChangedListener != null) {
				onChangedListener.onChanged();
			}
			return true;
		default:
			return true;
		}
	}
}
