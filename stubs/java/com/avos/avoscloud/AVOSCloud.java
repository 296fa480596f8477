/*
 * Plain stand-in for AVOS Cloud's AVOSCloud (com.avos.avoscloud): no cloud exists here; it keeps
 * the application context (AVInstallation keeps its id in that context's preferences).
 */
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

	static Context applicationContext;

	/**
	 * The id and key are ignored here. AVOSCloud uses them for its service calls.
	 */
	public static void initialize(Context context, String applicationId, String clientKey) {
		applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}
}
