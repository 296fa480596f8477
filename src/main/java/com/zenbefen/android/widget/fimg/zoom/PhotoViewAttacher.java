package com.zenbefen.android.widget.fimg.zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Zoom engine of a PhotoView: the image is fitted to the view (centred), then pinch and
 * double-tap scale it between MIN_SCALE and MAX_SCALE through the image matrix, and a drag moves
 * the zoomed image inside the view. When the image cannot move further sideways the parent
 * (a ViewPager) is allowed to take the drag, so paging still works.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	/**
	 * Single tap on the view; x and y are the tap position in view coordinates.
	 */
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	/**
	 * These are scales of mSuppMatrix, relative to the fitted image: 1.0 is the fitted size.
	 */
	static final float MIN_SCALE = 1.0f;
	static final float MID_SCALE = 1.75f;
	static final float MAX_SCALE = 3.0f;

	private final ImageView mImageView;
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	private final Matrix mBaseMatrix = new Matrix();
	/**
	 * The fit is held in mBaseMatrix and the user's zoom and pan in mSuppMatrix. mDrawMatrix holds
	 * their product and is reused as scratch.
	 */
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private OnViewTapListener mViewTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		// Only with MATRIX does setImageMatrix take effect.
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		// This replaces any touch listener already set on the view.
		mImageView.setOnTouchListener(this);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// Keeps the total scale inside [MIN_SCALE, MAX_SCALE].
				if (scale * factor > MAX_SCALE) {
					// Example: at scale 2.5 a factor of 1.5 would give 3.75, so the factor becomes
					// 1.2 and the scale lands on 3.0.
					factor = MAX_SCALE / scale;
				} else if (scale * factor < MIN_SCALE) {
					factor = MIN_SCALE / scale;
				}
				// The pinch focus point, in view coordinates, stays fixed on screen.
				mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true here lets the detector go on to report scrolls and taps.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mViewTapListener != null) {
					mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Double tap zooms in to MID_SCALE around the tap, and back to the fitted size when
				// already zoomed.
				if (getScale() < MID_SCALE) {
					setScale(MID_SCALE, e.getX(), e.getY());
				} else {
					setScale(MIN_SCALE, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// During a pinch the fingers' movement is not also applied as a pan.
				if (mScaleDetector.isInProgress()) {
					return false;
				}
				RectF before = getDisplayRect();
				// Scroll distances are old position minus new, hence the negation.
				mSuppMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				RectF after = getDisplayRect();
				// Nothing moved sideways: the image is at its edge (or not zoomed), so the parent
				// may page.
				if (before != null && after != null && Math.abs(after.left - before.left) < 0.5f
						&& Math.abs(distanceX) > Math.abs(distanceY)) {
					requestParentIntercept(true);
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				mImageView.performLongClick();
			}
		});
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// With no drawable the event is not consumed, so the view handles it as usual.
		if (mImageView.getDrawable() == null) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// A zoomed image keeps the drag for itself until it reaches an edge.
			requestParentIntercept(getScale() <= MIN_SCALE);
		}
		// The scale detector runs first, so isInProgress is current when onScroll checks it.
		mScaleDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);
		// Consuming every event keeps the rest of the gesture coming here.
		return true;
	}

	/**
	 * Fits a new drawable or a new view size and drops any zoom.
	 */
	public void update() {
		Drawable d = mImageView.getDrawable();
		int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		// Both matrices are reset even when no fit is possible, so a stale zoom never survives.
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		// Before layout, or for a drawable without an intrinsic size (reported as -1), the base
		// matrix stays identity. onSizeChanged calls this again later.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			// CENTER keeps the aspect ratio. Example: 2000x1000 in a 1000x1000 view scales by 0.5
			// to 1000x500 at top 250.
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	private float getScale() {
		mSuppMatrix.getValues(mValues);
		// Scaling is always uniform and never rotated, so MSCALE_X is the whole zoom.
		return mValues[Matrix.MSCALE_X];
	}

	private void setScale(float scale, float focusX, float focusY) {
		// Example: going from 2.4 to 1.0 gives a factor of about 0.417.
		float factor = scale / getScale();
		mSuppMatrix.postScale(factor, factor, focusX, focusY);
		applyMatrix();
	}

	private void requestParentIntercept(boolean allow) {
		ViewParent parent = mImageView.getParent();
		if (parent != null) {
			// The platform call takes a disallow flag, so the meaning is inverted here.
			parent.requestDisallowInterceptTouchEvent(!allow);
		}
	}

	/**
	 * The drawable's bounds on screen under the current matrices, or null without a drawable.
	 */
	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		// The scratch matrix may be overwritten here, because applyMatrix sets it again before
		// use.
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDrawMatrix.mapRect(rect);
		return rect;
	}

	/**
	 * Keeps the image from leaving gaps: smaller than the view it is centred, larger it is
	 * clamped to the view's edges. Then the result is set on the view.
	 */
	private void applyMatrix() {
		RectF rect = getDisplayRect();
		if (rect != null) {
			float viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
			float viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
			// The correction goes into mSuppMatrix, so the clamp persists into later gestures.
			mSuppMatrix.postTranslate(delta(rect.left, rect.right, viewWidth), delta(rect.top, rect.bottom, viewHeight));
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDrawMatrix);
	}

	/**
	 * The shift needed along one axis. Example: size 1000 and length 500 starting at 100 gives
	 * 150, centring it at 250. Longer than the view, start 20 gives -20 and end 900 gives +100.
	 */
	private static float delta(float start, float end, float size) {
		float length = end - start;
		if (length <= size) {
			return (size - length) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}
}
