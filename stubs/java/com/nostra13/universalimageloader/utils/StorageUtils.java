/*
 * Working replacement of Universal Image Loader's StorageUtils (same name, so this source copy
 * shadows the class in the UIL 1.8.6 jar). It keeps the two methods UIL itself calls
 * (getCacheDirectory, getIndividualCacheDirectory, used by DefaultConfigurationFactory) with UIL's
 * behaviour, and adds getPath(Context), which the app's copy of UIL had: the cache folder's path
 * ending in "/", made if missing.
 */
package com.nostra13.universalimageloader.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public final class StorageUtils {

	private static final String INDIVIDUAL_DIR_NAME = "uil-images";

	private StorageUtils() {
	}

	/** External Android/data/<package>/cache when mounted and writable by the app, else the internal cache dir. */
	public static File getCacheDirectory(Context context) {
		File appCacheDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
			appCacheDir = getExternalCacheDir(context);
		}
		if (appCacheDir == null) {
			appCacheDir = context.getCacheDir();
		}
		return appCacheDir;
	}

	public static File getIndividualCacheDirectory(Context context) {
		File cacheDir = getCacheDirectory(context);
		File individualCacheDir = new File(cacheDir, INDIVIDUAL_DIR_NAME);
		if (!individualCacheDir.exists() && !individualCacheDir.mkdir()) {
			individualCacheDir = cacheDir;
		}
		return individualCacheDir;
	}

	/** The app's cache folder (see getCacheDirectory) as a path ending in the separator. */
	public static String getPath(Context context) {
		File dir = getCacheDirectory(context);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String path = dir.getAbsolutePath();
		return path.endsWith(File.separator) ? path : path + File.separator;
	}

	private static File getExternalCacheDir(Context context) {
		File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
		File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
		if (!appCacheDir.exists()) {
			if (!appCacheDir.mkdirs()) {
				return null;
			}
			try {
				new File(appCacheDir, ".nomedia").createNewFile();
			} catch (IOException e) {
				// no .nomedia file: images may show in the gallery, nothing more
			}
		}
		return appCacheDir;
	}
}
