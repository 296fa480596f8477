package com.zenbefen.android.main.anim;

import android.support.v4.view.ViewPager.PageTransformer;
import android.view.View;

/**
 * Base of the guide-screen page transitions. Each page is first reset to a plain state
 * (onPreTransform), then the subclass applies its effect (onTransform).
 * Subclasses must keep a public no-argument constructor: the guide creates them with newInstance().
 */
public abstract class ABaseTransformer implements PageTransformer {

	/**
	 * Applies the effect. position is the page's offset from the centre in page widths: 0 is the
	 * current page, -1 the page to its left, 1 the page to its right.
	 */
	protected abstract void onTransform(View view, float position);

	@Override
	public void transformPage(View page, float position) {
		// The reset must run first, or leftovers from an earlier effect would stack with this one.
		onPreTransform(page, position);
		onTransform(page, position);
	}

	/**
	 * If true, pages keep the pager's own sideways movement. If false, each page is shifted back
	 * over the current one, so the effect alone decides what moves.
	 */
	protected boolean isPagingEnabled() {
		return false;
	}

	/**
	 * Clears what a previous effect may have left on a recycled page. Pages wholly off screen are
	 * made transparent.
	 */
	protected void onPreTransform(View page, float position) {
		final float width = page.getWidth();

		page.setRotationX(0);
		page.setRotationY(0);
		page.setRotation(0);
		page.setScaleX(1);
		page.setScaleY(1);
		// The pivot goes to the top-left corner. Effects that scale or turn about the centre must
		// set it themselves.
		page.setPivotX(0);
		page.setPivotY(0);
		page.setTranslationY(0);
		// Example: a page at position 1 with width 720 gets -720, which places it over the current
		// page.
		page.setTranslationX(isPagingEnabled() ? 0f : -width * position);
		// Exactly -1 or 1 also counts as off screen.
		page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
	}
}
