package com.zenbefen.android.main.anim;

import android.view.View;

/**
 * The coming page slides in at full size while the leaving page shrinks into the background (down
 * to half size) and drifts slowly away.
 */
public class ForegroundToBackgroundTransformer extends ABaseTransformer {

	@Override
	protected void onTransform(View view, float position) {
		final float height = view.getHeight();
		final float width = view.getWidth();
		// Pages to the right stay at full size; pages to the left shrink with their distance, never
		// below 0.5.
		final float scale = Math.max(position > 0 ? 1f : Math.abs(1f + position), 0.5f);

		view.setScaleX(scale);
		view.setScaleY(scale);
		// onPreTransform left the pivot at the corner, but the shrink must happen about the
		// centre.
		view.setPivotX(width * 0.5f);
		view.setPivotY(height * 0.5f);
		// This replaces the shift set in onPreTransform. Example with width 720: position -0.4
		// gives 72 px, and 0.4 gives 288 px.
		view.setTranslationX(position > 0 ? width * position : -width * position * 0.25f);
	}
}
