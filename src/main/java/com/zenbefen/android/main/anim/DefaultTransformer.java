package com.zenbefen.android.main.anim;

import android.view.View;

/**
 * Simplest imaginable {@link ABaseTransformer}. It does <b>not</b> apply any
 * position or scale modifications.
 */
public class DefaultTransformer extends ABaseTransformer {

	@Override
	protected void onTransform(View view, float position) {
	}

	@Override
	public boolean isPagingEnabled() {
		return true;
	}

}
