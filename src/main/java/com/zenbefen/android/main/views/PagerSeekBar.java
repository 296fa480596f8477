/*
 * A horizontal seek bar drawn as a 1 px grey line with a red text thumb that moves by its left
 * margin. Progress runs from 0 to maxSize, which is one less than the value given to setMaxSize.
 * setProgress places the thumb from a progress value and is ignored while the user drags. Dragging
 * turns the thumb position into progress and reports it on each move; release snaps the thumb to
 * the step at or below where it was dropped. onSizeChanged places it again once the width is
 * known.
 */
package com.zenbefen.android.main.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.main.util.Util;
import com.lib.util.MLog;

public class PagerSeekBar extends RelativeLayout {

	public PagerSeekBar(Context context) {
		super(context);
		init();
	}

	public PagerSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PagerSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public interface SeekChangeListener {
		void change(int pos, int max);
	}

	/**
	 * May be null; it receives (progress, maxSize) on each drag move, and from setProgress only
	 * when isUpdataChange is true.
	 */
	SeekChangeListener changeListener;

	public void setChangeListener(SeekChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	private TextView thumb;
	private View background;
	private RelativeLayout.LayoutParams lpThumb;
	private int maxSize;
	/**
	 * True from ACTION_DOWN until any action other than a move, so outside setProgress calls can't
	 * pull the thumb away from the finger.
	 */
	private boolean isDrag = false;
	private int thumbWidth;
	private int progress;

	private void init() {
		background = new View(getContext());
		LayoutParams lpBack = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		lpBack.addRule(RelativeLayout.CENTER_VERTICAL);
		background.setLayoutParams(lpBack);
		background.setBackgroundColor(Color.parseColor("#D3D3D3"));
		addView(background);
		thumb = new TextView(getContext());
		thumb.setGravity(Gravity.CENTER);
		thumb.setTextSize(12);
		thumb.setTextColor(Color.WHITE);
		thumbWidth = Util.toDip(30);
		lpThumb = new LayoutParams(thumbWidth, Util.toDip(20));
		lpThumb.addRule(RelativeLayout.CENTER_VERTICAL);
		thumb.setBackgroundColor(Color.parseColor("#BE0202"));
		thumb.setLayoutParams(lpThumb);
		thumb.setOnTouchListener(new OnTouchListener() {
			private float lastX;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isDrag = true;
					// Raw screen X is used because coordinates local to the thumb would shift as
					// the thumb itself moves under the finger.
					lastX = event.getRawX();
					break;
				case MotionEvent.ACTION_MOVE:
					float dx = event.getRawX() - lastX;
					float left = thumb.getLeft() + dx;
					// Clamps the thumb to the range 0 to width minus thumbWidth, so it never
					// leaves the track.
					if (left < 0) {
						left = 0;
					}
					if (left > getWidth() - thumbWidth) {
						left = getWidth() - thumbWidth;
					}
					updateProgress(left);
					lastX = event.getRawX();
					break;
				// Covers ACTION_UP, ACTION_CANCEL and every other action: the drag ends and the
				// thumb snaps to a whole step.
				default:
					isDrag = false;
					reset();
					break;
				}
				return true;
			}
		});

		addView(thumb);
	}

	public void setMaxSize(int maxSize) {
		// Stored as count minus one, so setMaxSize(10) gives progress 0 to 9; the current progress
		// is then re-clamped and reported.
		this.maxSize = maxSize - 1;
		MLog.log("set Max:%0", maxSize);
		setProgress(progress, true);
	}

	public void setThumbText(String text) {
		thumb.setText(text);
	}

	public void setProgress(int progress, boolean isUpdataChange) {
		if (isDrag)
			return;
		if (progress < 0)
			progress = 0;
		if (progress > maxSize)
			progress = maxSize;
		this.progress = progress;
		// Worked example: progress 3, maxSize 9, width 330 px and thumbWidth 30 give left = 300 *
		// 3 / 9 = 100.
		float weight = progress * 1.0f / maxSize;
		float left = (getWidth() - thumbWidth) * weight;
		lpThumb.leftMargin = (int) left;
		thumb.setLayoutParams(lpThumb);
		if (isUpdataChange && changeListener != null) {
			changeListener.change(progress, maxSize);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The thumb is placed from the width, which is 0 until the first layout; it is placed
		// again once the layout pass is done.
		post(new Runnable() {
			@Override
			public void run() {
				setProgress(progress, false);
			}
		});
	}

	private void reset() {
		int left = lpThumb.leftMargin;
		// Reverse of the mapping in setProgress, truncated to a whole step: with a 300 px track
		// and maxSize 9, a leftMargin of 120 gives weight 0.4, progress 3.6 and so 3, and
		// setProgress moves the thumb back to 100.
		float weight = left * 1.0f / (getWidth() - thumbWidth);
		if (weight > 1f)
			weight = 1f;
		progress = (int) (maxSize * weight);
		setProgress(progress, false);
	}

	private void updateProgress(float left) {
		lpThumb.leftMargin = (int) left;
		thumb.setLayoutParams(lpThumb);
		// The thumb follows the finger freely, while progress is the truncated step under it and
		// is reported on every move during a drag.
		float weight = left / (getWidth() - thumbWidth);
		if (weight > 1f)
			weight = 1f;
		progress = (int) (maxSize * weight);
		if (isDrag && changeListener != null) {
			changeListener.change(progress, maxSize);
		}
	}
}
