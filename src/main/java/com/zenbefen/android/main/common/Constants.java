package com.zenbefen.android.main.common;

/**
 * Server credentials appended to API urls (&appid= / &appkey=) and the broadcast sent when the
 * stored user changes. API_HOST, APP_ID and APP_KEY are filled by
 * SystemPropertyUtil.initSystemProperties; an empty API_HOST means it has not run yet.
 */
public class Constants {

	public static final String ACTION_USER_INFO = "com.zenbefen.android.app1958.ACTION_USER_INFO";

	/**
	 * Check this for empty before building urls. A url built earlier keeps the empty host.
	 */
	public static String API_HOST = "";
	public static String APP_ID = "";
	public static String APP_KEY = "";
}
