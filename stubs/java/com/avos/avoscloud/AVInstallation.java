/*
 * Plain stand-in for AVOS Cloud's AVInstallation (com.avos.avoscloud): this device's installation.
 * Its id is made once (32 hex characters) and kept in SharedPreferences, so it stays the same across
 * launches; saveInBackground has no server to send to and does nothing.
 */
package com.avos.avoscloud;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AVInstallation {

	private static final String PREFS = "com.avos.avoscloud.installation";
	private static final String KEY_ID = "installationId";
	private static AVInstallation sCurrent;
	private static Context sContext;

	private final String mInstallationId;

	private AVInstallation(String installationId) {
		mInstallationId = installationId;
	}

	public static synchronized AVInstallation getCurrentInstallation() {
		if (sCurrent == null || sContext != AVOSCloud.applicationContext) {
			sContext = AVOSCloud.applicationContext;
			String id = null;
			SharedPreferences sp = null;
			if (AVOSCloud.applicationContext != null) {
				sp = AVOSCloud.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
				id = sp.getString(KEY_ID, null);
			}
			if (id == null || id.length() == 0) {
				id = UUID.randomUUID().toString().replace("-", "");
				if (sp != null) {
					sp.edit().putString(KEY_ID, id).commit();
				}
			}
			sCurrent = new AVInstallation(id);
		}
		return sCurrent;
	}

	public String getInstallationId() {
		return mInstallationId;
	}

	public void saveInBackground() {
	}
}
