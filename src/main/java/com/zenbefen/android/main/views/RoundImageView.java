package com.zenbefen.android.main.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture cropped to the largest circle centred in the view (user
 * avatars). Everything else behaves as a normal ImageView.
 */
public class RoundImageView extends ImageView {

	private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path maskPath = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// DST_OUT erases what the mask covers: the mask is everything outside the circle.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		// The inverse fill makes the circle path cover everything outside the circle.
		maskPath.setFillType(Path.FillType.INVERSE_WINDING);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// With no size or no picture there is nothing to mask, and a zero-sized layer is avoided.
		if (width == 0 || height == 0 || getDrawable() == null) {
			super.onDraw(canvas);
			return;
		}
		// The picture is drawn into its own layer so the mask clears only the picture, not what
		// lies behind the view.
		int saveCount = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		maskPath.reset();
		// The radius is half the shorter side. A 120x80 view gives a circle of radius 40 centred
		// at (60, 40).
		maskPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
		canvas.drawPath(maskPath, maskPaint);
		canvas.restoreToCount(saveCount);
	}
}
