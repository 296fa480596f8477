package com.zenbefen.android.main.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress (0-100) drawn as a ring that fills clockwise from the top, with the
 * percentage written in its centre. Callers hide it themselves once it reaches 100.
 */
public class ProgressView extends View {

	private int progress = 0;
	private Paint ringPaint = new Paint();
	private Paint textPaint = new Paint();
	private RectF oval = new RectF();
	private float density;

	/**
	 * Only the two-argument constructor is defined, the one used when the view is inflated from
	 * XML.
	 */
	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		ringPaint.setAntiAlias(true);
		ringPaint.setStyle(Style.STROKE);
		ringPaint.setStrokeWidth(3 * density);
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(12 * density);
	}

	/**
	 * Values outside 0-100 are clamped.
	 */
	public void setProgress(int percent) {
		if (percent < 0) {
			percent = 0;
		} else if (percent > 100) {
			percent = 100;
		}
		progress = percent;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int size = Math.min(getWidth(), getHeight());
		// Nothing is drawn before the first layout, while the width or height is still 0.
		if (size <= 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Inset by a whole stroke width; the stroke is centred on the oval, so half of it would
		// just touch the edge.
		float radius = size / 2f - ringPaint.getStrokeWidth();
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

		// The colour is set again on each draw because one Paint draws both the track and the
		// filled arc.
		ringPaint.setColor(Color.parseColor("#55FFFFFF"));
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		ringPaint.setColor(Color.WHITE);
		// Starts at -90 degrees (twelve o'clock). The 100f keeps the sweep in floats, e.g. 37%
		// gives 133.2 degrees.
		canvas.drawArc(oval, -90, progress * 360 / 100f, false, ringPaint);

		// Centres the text vertically on its baseline.
		float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(progress + "%", cx, textY, textPaint);
	}
}
