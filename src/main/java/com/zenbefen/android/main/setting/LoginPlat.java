/*
 * Pairs a list icon resource with a ShareSDK platform name for one login entry.
 */
package com.zenbefen.android.main.setting;

class LoginPlat {

	public int icon;
	public String platname;

	public LoginPlat(int icon, String name) {
		this.icon = icon;
		this.platname = name;
	}
}
