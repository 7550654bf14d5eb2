/*
 * Draws a 3x3 grid of circles centred in the view and turns one touch gesture into an ordered list
 * of cells, with lines drawn between them. Touch handling fills the pattern list, and onDraw reads
 * it along with the display mode and the last touch point. The listener receives copies of the
 * list, so callers may keep them. clearPattern or a new touch-down empties the list and resets the
 * mode.
 */
package com.melvenix.android.unlockgesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 手势图案输入视图
 */
public class LockPatternView extends View {

	public static class Cell {
		public final int row;
		public final int column;

		public Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int index() {
			// Row-major: (0,0) is 0, (1,2) is 5 and (2,2) is 8. This is also the hash code, so
			// equal cells hash alike.
			return row * 3 + column;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
		}

		@Override
		public int hashCode() {
			return index();
		}

		@Override
		public String toString() {
			return "(" + row + "," + column + ")";
		}
	}

	public enum DisplayMode {
		/**
		 * onDraw only tells Wrong apart, drawing it in red. Correct and Animate both draw in blue.
		 */
		Correct, Animate, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private final List<Cell> pattern = new ArrayList<Cell>();
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnPatternListener listener;
	private DisplayMode displayMode = DisplayMode.Correct;
	private boolean tactileFeedback = false;
	private boolean inProgress = false;
	private float touchX, touchY;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(4);
		linePaint.setStrokeWidth(8);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		tactileFeedback = enabled;
	}

	public void setDisplayMode(DisplayMode mode) {
		displayMode = mode;
		invalidate();
	}

	public void clearPattern() {
		pattern.clear();
		displayMode = DisplayMode.Correct;
		inProgress = false;
		invalidate();
	}

	private float cellSize() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int column) {
		float size = cellSize();
		// The grid is a square sized by the smaller side and centred along the longer one. In a
		// 300 by 450 view, the cell size is 100, column 0 centres at x 50 and row 0 at y 125.
		return (getWidth() - size * 3) / 2 + size * column + size / 2;
	}

	private float centerY(int row) {
		float size = cellSize();
		return (getHeight() - size * 3) / 2 + size * row + size / 2;
	}

	/**
	 * 触点落在某个圆点的命中半径内时返回该点
	 */
	private Cell hit(float x, float y) {
		// The hit radius is a third of a cell while circles are drawn at a quarter, so a touch
		// slightly outside a drawn circle still selects it.
		float radius = cellSize() / 3;
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				float dx = x - centerX(c), dy = y - centerY(r);
				if (dx * dx + dy * dy <= radius * radius) {
					return new Cell(r, c);
				}
			}
		}
		return null;
	}

	private void addCell(Cell cell) {
		if (cell == null || pattern.contains(cell)) {
			return;
		}
		// 直线跨过的中间点一并加入，例如 (0,0) 到 (0,2) 会经过 (0,1)
		if (!pattern.isEmpty()) {
			Cell last = pattern.get(pattern.size() - 1);
			// A middle cell exists only when both the row sum and the column sum are even. (0,0)
			// to (2,2) adds (1,1), while (0,0) to (1,2) adds nothing. The middle cell joins
			// without its own haptic pulse or callback.
			if ((last.row + cell.row) % 2 == 0 && (last.column + cell.column) % 2 == 0) {
				Cell middle = new Cell((last.row + cell.row) / 2, (last.column + cell.column) / 2);
				if (!pattern.contains(middle)) {
					pattern.add(middle);
				}
			}
		}
		pattern.add(cell);
		if (tactileFeedback) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
		if (listener != null) {
			listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each gesture starts from an empty pattern. Listeners hear cleared, then start, and
			// the first cell is added only if the touch hits a circle.
			clearPattern();
			if (listener != null) {
				listener.onPatternCleared();
			}
			inProgress = true;
			if (listener != null) {
				listener.onPatternStart();
			}
			addCell(hit(touchX, touchY));
			break;
		case MotionEvent.ACTION_MOVE:
			addCell(hit(touchX, touchY));
			break;
		case MotionEvent.ACTION_UP:
			inProgress = false;
			// A gesture that touched no circle reports nothing. The drawn cells stay shown until
			// the next touch-down.
			if (!pattern.isEmpty() && listener != null) {
				listener.onPatternDetected(new ArrayList<Cell>(pattern));
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			clearPattern();
			if (listener != null) {
				listener.onPatternCleared();
			}
			break;
		}
		invalidate();
		// Returning true keeps the following move and up events coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = displayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x33, 0x99, 0xff);
		float radius = cellSize() / 4;
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				circlePaint.setColor(pattern.contains(new Cell(r, c)) ? color : Color.GRAY);
				canvas.drawCircle(centerX(c), centerY(r), radius, circlePaint);
			}
		}
		linePaint.setColor(color);
		for (int i = 1; i < pattern.size(); i++) {
			Cell a = pattern.get(i - 1), b = pattern.get(i);
			canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), linePaint);
		}
		// The trailing line to the finger is drawn only mid-gesture, from the last cell to the
		// latest touch point.
		if (inProgress && !pattern.isEmpty()) {
			Cell last = pattern.get(pattern.size() - 1);
			canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, linePaint);
		}
	}
}
