/*
 * Callbacks a host activity implements: go home, open child, right click.
 */
package com.zenbefen.android.main;

public interface HomeEvent {

	public void toHome();

	public void gotoChild(ModuleData last);
	public void rightClick();
}
