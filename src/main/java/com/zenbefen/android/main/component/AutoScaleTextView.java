package com.zenbefen.android.main.component;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Single-line TextView that shrinks its text size until the text fits its width. The size set in
 * the layout is the largest size used.
 */
public class AutoScaleTextView extends TextView {

	private float maxTextSize;
	private float minTextSize;
	private Paint testPaint = new Paint();

	public AutoScaleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This is captured once, before any refit shrinks the size, so later shorter text can grow
		// back to it.
		maxTextSize = getTextSize();
		// Never below 8sp, so the text stays readable even if it then gets cut.
		minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
				context.getResources().getDisplayMetrics());
		setSingleLine(true);
	}

	private void refitText(String text, int viewWidth) {
		if (viewWidth <= 0 || text == null) {
			return;
		}
		// If the padding exceeds the width, the result is negative, and the loop then runs down to
		// the minimum size.
		int availableWidth = viewWidth - getPaddingLeft() - getPaddingRight();
		float size = maxTextSize;
		testPaint.set(getPaint());
		testPaint.setTextSize(size);
		// Steps down 1px at a time from the largest size until the text fits.
		while (size > minTextSize && testPaint.measureText(text) > availableWidth) {
			size -= 1;
			testPaint.setTextSize(size);
		}
		// Skip the call when the size is unchanged, since setTextSize requests another layout.
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// getWidth is 0 before the first layout, so that fit is skipped here and onSizeChanged
		// does it.
		refitText(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			refitText(getText().toString(), w);
		}
	}
}
