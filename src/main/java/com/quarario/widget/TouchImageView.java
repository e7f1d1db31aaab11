/*
 * Keeps one matrix that maps the picture onto the view. fit resets the matrix whenever the picture
 * or the view size changes. Pinches, double taps and drags change it, and fix then pulls the
 * picture back into place. canScrollHorizontally reads the same matrix so a parent knows when to
 * take the drag. mScale is the zoom relative to the fitted size, not the matrix's absolute scale.
 */
package com.quarario.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.quarario.activity.LargerPictureActivity;

/**
 * Zoomable picture: fitted to the view at first, pinch or double tap zooms (1x to 4x), a drag
 * moves a zoomed picture (the pager takes over at its edges). A single tap asks
 * LargerPictureActivity to close (handler message -10).
 */
public class TouchImageView extends ImageView {
	private static final float MAX_SCALE = 4;
	private Matrix mMatrix = new Matrix();
	private float mScale = 1;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (LargerPictureActivity.handler != null) {
					LargerPictureActivity.handler.sendEmptyMessage(-10);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap toggles. A zoomed picture gets factor 1/mScale, which returns it to
				// the fitted size. An unzoomed picture gets factor 2.
				zoom(mScale > 1 ? 1 / mScale : 2, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				mMatrix.postTranslate(-distanceX, -distanceY);
				fix();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/**
	 * Returns the picture's bounds in view coordinates after the matrix. Callers check hasImage
	 * first, because a null drawable would fail here.
	 */
	private RectF imageRect() {
		Drawable d = getDrawable();
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(r);
		return r;
	}

	private boolean hasImage() {
		Drawable d = getDrawable();
		// Without a drawable of real size and a measured view, nothing can be fitted or mapped, so
		// fit, zoom and fix all return early.
		return mMatrix != null && d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0;
	}

	private void fit() {
		if (!hasImage()) {
			return;
		}
		Drawable d = getDrawable();
		// CENTER scales uniformly to fit and then centres. For example, a 1000x500 picture in a
		// 500x500 view becomes 500x250, with 125 px above and below.
		mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		mScale = 1;
		setImageMatrix(mMatrix);
	}

	private void zoom(float factor, float x, float y) {
		if (!hasImage()) {
			return;
		}
		// Clamps the target zoom to the range 1 to 4, then scales by its ratio to the current zoom
		// around the focus point. For example, at mScale 3 a factor of 2 gives 4, so the matrix is
		// scaled by 4/3.
		float scale = Math.max(1, Math.min(MAX_SCALE, mScale * factor));
		mMatrix.postScale(scale / mScale, scale / mScale, x, y);
		mScale = scale;
		fix();
	}

	/** Centres the picture along a side that fits, otherwise leaves no gap at that side's edges. */
	private void fix() {
		if (!hasImage()) {
			return;
		}
		RectF r = imageRect();
		// For example, take a 500 px wide view and a picture 1000 px wide whose left edge is at
		// 20. The picture is wider than the view and leaves a gap on the left, so dx is -20. A
		// picture 400 px wide would be centred instead.
		float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left
				: r.left > 0 ? -r.left : r.right < getWidth() ? getWidth() - r.right : 0;
		float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top
				: r.top > 0 ? -r.top : r.bottom < getHeight() ? getHeight() - r.bottom : 0;
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		if (!hasImage()) {
			return false;
		}
		RectF r = imageRect();
		// One pixel of slack means a picture lying within a pixel of an edge counts as being at
		// that edge.
		return direction < 0 ? r.left < -1 : r.right > getWidth() + 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getPointerCount() > 1) {
			// While two fingers are down, the parent is told not to intercept, so it cannot claim
			// a pinch as its own drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			// The gesture detector is skipped while a scale is in progress, so a pinch does not
			// also drag the picture or count as a tap.
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}
}
