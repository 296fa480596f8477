/*
 * Fades each page by its position: opaque when centred, half at ±0.5, transparent one page away.
 */
package com.zenbefen.android.main.anim;

import android.view.View;

public class FadeTransformer extends ABaseTransformer {

	@Override
	protected void onTransform(View page, float position) {
		page.setAlpha(position < 0 ? 1f + position : 1 - position);
	}

	@Override
	public boolean isPagingEnabled() {
		return true;
	}
}
