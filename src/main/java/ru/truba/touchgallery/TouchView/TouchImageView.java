/*
 * Zoomable picture view driven by one Matrix. fitImage resets it to a centred fit whenever the
 * drawable or the view size changes. Pinch, drag and double-tap gestures post changes onto it, and
 * fixBounds follows each change. The scale field tracks zoom relative to that fit, from 1 to
 * MAX_SCALE, and is what isZoomed and canScrollPicture read; GalleryViewPager asks
 * canScrollPicture before taking a horizontal swipe for paging.
 */
package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that fits its picture to the screen and lets the user zoom it with two fingers or
 * a double tap, and move it while zoomed.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	/**
	 * Zoom relative to the fitted picture, not the matrix's absolute scale; 1 means fitted.
	 */
	private float scale = 1f;

	public TouchImageView(Context context) {
		super(context);
		// Needed so that setImageMatrix positions the drawable.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Dragging moves the picture only while it is zoomed.
				if (isZoomed()) {
					matrix.postTranslate(-dx, -dy);
					fixBounds();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap toggles: a fitted picture zooms 2x around the tap, a zoomed one
				// returns to the fit.
				if (isZoomed()) {
					fitImage();
				} else {
					zoom(2f, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	public boolean isZoomed() {
		// The small margin above 1 absorbs float error left after zooming back down.
		return scale > 1.01f;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	/** Centres the whole picture in the view. */
	private void fitImage() {
		Drawable d = getDrawable();
		// Skipped before layout and for drawables with no intrinsic size; the next size change or
		// drawable set runs it again.
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		RectF dst = new RectF(0, 0, getWidth(), getHeight());
		matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		scale = 1f;
		setImageMatrix(matrix);
	}

	private void zoom(float factor, float focusX, float focusY) {
		// The factor is clamped through the target: at scale 3 a factor of 2 gives target 4, so
		// the matrix is scaled by 4/3 and lands exactly on MAX_SCALE.
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		factor = target / scale;
		scale = target;
		matrix.postScale(factor, factor, focusX, focusY);
		fixBounds();
	}

	/** Keeps the picture covering the view where it is larger, and centred where it is smaller. */
	private void fixBounds() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		float dx = 0, dy = 0;
		if (r.width() <= getWidth()) {
			// Narrower than the view means centred: for a view 1000 wide and a picture 800 wide at
			// left 50, dx = 100 - 50 = 50.
			dx = (getWidth() - r.width()) / 2f - r.left;
		} else if (r.left > 0) {
			// Wider than the view: a gap at the left edge, such as left 30, is closed by dx -30,
			// and a gap at the right edge likewise below.
			dx = -r.left;
		} else if (r.right < getWidth()) {
			dx = getWidth() - r.right;
		}
		if (r.height() <= getHeight()) {
			dy = (getHeight() - r.height()) / 2f - r.top;
		} else if (r.top > 0) {
			dy = -r.top;
		} else if (r.bottom < getHeight()) {
			dy = getHeight() - r.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	/** True while the zoomed picture can still move in direction (negative: left). */
	public boolean canScrollPicture(int direction) {
		Drawable d = getDrawable();
		if (!isZoomed() || d == null) {
			return false;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		// One pixel of slack, so a picture resting at its edge after float rounding counts as
		// unable to move, and the pager takes the swipe.
		return direction < 0 ? r.left < -1 : r.right > getWidth() + 1;
	}
}
