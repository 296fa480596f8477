package com.zenbefen.android.main.util;

import android.content.Context;

import com.zenbefen.android.main.common.Constants;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.file.SharedPreferenceService;

import java.io.File;

/**
 * Fills the values nothing else assigns: the server credentials in Constants (from
 * assets/configures.xml: base_url, app_id, app_key) and, in Variable, the installed version
 * name, the writable FILE_PATH and IS_DEBUG (version_type "debug").
 */
public class SystemPropertyUtil {

	/**
	 * @param sf the caller's preferences, or null; nothing here needs them.
	 */
	public static void initSystemProperties(Context context, SharedPreferenceService sf) {
		String host = ConfigureUtils.readString("base_url", "");
		// Same form as ConfigureUtils.URL, so a configuration without base_url still counts as read.
		if (!host.endsWith("/")) {
			host += "/";
		}
		Constants.API_HOST = host;
		Constants.APP_ID = ConfigureUtils.readString("app_id", "");
		Constants.APP_KEY = ConfigureUtils.readString("app_key", "");

		Variable.APP_VERSION_NAME = Util.getVersionName(context);
		// version_type defaults to "debug", so a configuration without it counts as a debug build.
		Variable.IS_DEBUG = "debug".equals(ConfigureUtils.readString("version_type", "debug"));

		// getExternalFilesDir returns null when shared storage is not available; the internal
		// files folder is the fallback.
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		// FILE_PATH always ends with "/" so callers can append file names directly.
		Variable.FILE_PATH = dir.getAbsolutePath() + "/";
	}
}
