/*
 * An image view that picks its scale type from the image it gets: bitmaps and every resource other
 * than one default logo are center-cropped, while that logo is stretched with FIT_XY to fill the
 * view.
 */
package com.zenbefen.android.main.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenbefen.android.app1958.R;

public class HogeImageView extends ImageView {
	public HogeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		setScaleType(ScaleType.CENTER_CROP);
		super.setImageBitmap(bm);
	}

	@Override
	public void setImageResource(int resId) {
		if (resId == R.drawable.default_logo_50)
			setScaleType(ScaleType.FIT_XY);
		else
			setScaleType(ScaleType.CENTER_CROP);

		super.setImageResource(resId);
	}
}
