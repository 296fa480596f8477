package com.zenbefen.android.widget.fimg.zoom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.widget.fimg.interfaces.OnImageViewHideListener;
import com.zenbefen.android.widget.fimg.interfaces.OnImageViewShowListener;

import java.util.WeakHashMap;

/**
 * ImageView with pinch and double-tap zoom (see PhotoViewAttacher). A single tap goes to the
 * view tap listener and also toggles the surrounding UI through the hide and show listeners.
 */
public class PhotoView extends ImageView {
	/** Whether the pages of one screen (keyed by its Context) have hidden the surrounding UI. */
	private static final WeakHashMap<Context, Boolean> sHidden = new WeakHashMap<Context, Boolean>();

	/**
	 * Created after the super constructor, so it is null while ImageView's constructor runs.
	 */
	private PhotoViewAttacher mAttacher;
	private PhotoViewAttacher.OnViewTapListener mViewTapListener;
	private OnImageViewShowListener mShowListener;
	private OnImageViewHideListener mHideListener;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mAttacher = new PhotoViewAttacher(this);
		// PhotoView keeps the attacher's tap listener for itself. Callers register through
		// setOnViewTapListener here, so the show/hide toggle stays in place.
		mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				// The toggle runs before the caller's listener, so that listener already sees the
				// new shared state.
				toggleShown();
				if (mViewTapListener != null) {
					mViewTapListener.onViewTap(view, x, y);
				}
			}
		});
	}

	/**
	 * Replacing this listener leaves the show/hide toggle in place.
	 */
	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	public void setOnImageViewShowListener(OnImageViewShowListener listener) {
		mShowListener = listener;
	}

	public void setOnImageViewHideListener(OnImageViewHideListener listener) {
		mHideListener = listener;
	}

	/**
	 * The state is shared by all PhotoViews of one screen, so paging to another image and tapping
	 * it shows the UI again instead of hiding it twice.
	 */
	private void toggleShown() {
		// A screen with no entry counts as shown. The weak key lets the entry go once the Context
		// is collected.
		boolean hidden = Boolean.TRUE.equals(sHidden.get(getContext()));
		// Without a show listener the state stays hidden, and every later tap on this view does
		// nothing.
		if (hidden && mShowListener != null) {
			sHidden.put(getContext(), Boolean.FALSE);
			mShowListener.show();
		} else if (!hidden && mHideListener != null) {
			sHidden.put(getContext(), Boolean.TRUE);
			mHideListener.hide();
		}
	}

	/**
	 * Each new image, and each size change below, refits the image and drops any zoom.
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		update();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		update();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		update();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		update();
	}

	private void update() {
		// The super constructor may set a drawable before the attacher exists.
		if (mAttacher != null) {
			mAttacher.update();
		}
	}
}
