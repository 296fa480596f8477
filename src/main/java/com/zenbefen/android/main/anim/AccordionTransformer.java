package com.zenbefen.android.main.anim;

import android.view.View;

/**
 * Accordion: the leaving page folds up against one edge while the coming page unfolds from the
 * other.
 */
public class AccordionTransformer extends ABaseTransformer {

	@Override
	protected void onTransform(View view, float position) {
		// A page on the left folds towards its left edge, a page on the right towards its right.
		view.setPivotX(position < 0 ? 0 : view.getWidth());
		// Example: at position -0.25 the page keeps 0.75 of its width, and at 0.6 it keeps 0.4.
		view.setScaleX(position < 0 ? 1f + position : 1f - position);
	}
}
