/*
 * Keeps one Matrix as the drawn image's transform. fitImage resets it to a centred fit whenever
 * the drawable or the view size changes. The scale detector multiplies it about the pinch focus,
 * and one-finger moves translate it. After every zoom or drag, fixTranslation maps the drawable's
 * bounds through the matrix and shifts it so the image stays centred or covers the view. The scale
 * field is the only record of the zoom and is what the clamp uses. canScrollHorizontally answers
 * from those same bounds, so a parent asking can tell whether a sideways drag would still move the
 * image.
 */
package com.zenviro.doctor.view.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动的ImageView。The image starts fitted and centred; pinching zooms it up to
 * MAX_SCALE times that size, and a zoomed image can be dragged within its edges.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 3f;

	private Matrix matrix = new Matrix();
	/** Zoom relative to the fitted image, from 1 to MAX_SCALE. */
	private float scale = 1f;
	private PointF last = new PointF();
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// With MATRIX the view draws through whatever setImageMatrix last received, and every
		// change here ends by passing the matrix there.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the new zoom to [1, MAX_SCALE] and scales the matrix only by the part
				// allowed. For example, at scale 2.5 a gesture factor of 1.5 would give 3.75; that
				// is clamped to 3, so the matrix is scaled by 3 / 2.5 = 1.2.
				float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				float factor = newScale / scale;
				scale = newScale;
				// Scaling about the focus keeps the point between the fingers still. Zooming out
				// can open a gap at an edge, which fixTranslation then closes.
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixTranslation();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The fit depends on both the drawable's size and the view's size, so it is redone when
		// either changes, and any zoom is dropped with it.
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * Shows the whole image centred in the view and drops any zoom. Before the view has a size
	 * (also while the super constructor runs) there is nothing to fit.
	 */
	private void fitImage() {
		Drawable drawable = getDrawable();
		if (getWidth() == 0 || getHeight() == 0 || drawable == null || drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		scale = 1f;
		setImageMatrix(matrix);
	}

	/** The image's bounds in view coordinates, or null without an image. */
	private RectF getImageRect() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		// mapRect gives the axis-aligned bounds after the current scale and translation.
		matrix.mapRect(rect);
		return rect;
	}

	/**
	 * Centres the image on an axis where it is smaller than the view, and otherwise keeps its
	 * edges from moving inside the view.
	 */
	private void fixTranslation() {
		RectF rect = getImageRect();
		if (rect == null) {
			return;
		}
		matrix.postTranslate(fixOffset(rect.left, rect.right, getWidth()), fixOffset(rect.top, rect.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private float fixOffset(float start, float end, int size) {
		// Returns the shift for one axis. For a view 1000 wide: an image 600 wide starting at 100
		// gets (1000 - 600) / 2 - 100 = 100, which centres it at 200. An image 1500 wide starting
		// at 50 gets -50. Starting at -700 its end is 800, so it gets +200, which brings the end
		// to the right edge.
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so it can follow the whole pointer sequence. Its
		// isInProgress result then decides whether a move drags.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Only one-finger moves drag, so a pinch does not also translate the image.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				fixTranslation();
			}
			// last follows every move, including moves during a pinch, so a drag that resumes
			// afterwards starts from where the finger is and does not jump.
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The drag goes on from the finger that stays down.
			int index = event.getActionIndex() == 0 ? 1 : 0;
			// When pointer 0 lifts, the remaining finger is read at index 1, otherwise at index 0,
			// so the pointer going up is never the one used.
			last.set(event.getX(index), event.getY(index));
			break;
		}
		// Returning true claims the gesture, so the later MOVE and POINTER_UP events also arrive
		// here.
		return true;
	}

	/**
	 * Whether the image can be dragged on towards direction (negative: shows more of its left
	 * side), which is the case only while zoomed past the view's width.
	 */
	public boolean canScrollHorizontallyFroyo(int direction) {
		RectF rect = getImageRect();
		if (rect == null || rect.width() <= getWidth()) {
			return false;
		}
		// The half-pixel margin keeps an edge left a hair past the view by float rounding from
		// counting as room to scroll.
		return direction < 0 ? rect.left < -0.5f : rect.right > getWidth() + 0.5f;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		// The platform's horizontal-scroll check is answered from the image bounds, not from the
		// view's own scroll offset.
		return canScrollHorizontallyFroyo(direction);
	}
}
