package com.zenbefen.android.main.common;

import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.util.Util;

/**
 * Process-wide runtime state. Screen metrics are filled by ScreenUtil.initScreenProperties,
 * FILE_PATH and IS_DEBUG by SystemPropertyUtil.initSystemProperties; the rest are written where
 * they change (location, flags, action-bar alpha).
 */
public class Variable {

	/** Screen size in pixels and display density (ScreenUtil). */
	public static int WIDTH = 0;
	/**
	 * These stay 0 until ScreenUtil runs, so views sized from them earlier get zero.
	 */
	public static int HEIGHT = 0;
	/**
	 * This stays 1 until then, so earlier dp conversions come out as raw pixels.
	 */
	public static float DESITY = 1f;

	/**
	 * The installed versionName. Set as soon as the class loads, because ConfigureUtils.init
	 * compares it with the stored one before InitUtil runs; SystemPropertyUtil sets it again.
	 */
	public static String APP_VERSION_NAME = Util.getVersionName(MainApplication.getInstance());

	/** FinalDb settings shared by every screen and CacheRequestService. */
	public static String DATABASE_NAME = "zenbefen.db";
	public static int DATABASE_VERSION = 1;
	public static boolean IS_DEBUG = false;

	/** Page size of the comment list (the server's default count). */
	public static int DEFAULT_COUNT = 20;

	/** Writable folder for saved pictures and backgrounds, ending in "/" (SystemPropertyUtil). */
	public static String FILE_PATH;
	/** Folder of the weather advert picture, ending in "/" (InitUtil). */
	public static String AD_PATH;

	/**
	 * These stay empty until a location is known. Check them before sending.
	 */
	public static String LAT = "";
	public static String LNG = "";

	public static boolean IS_FIRST_OPEN = false;
	public static boolean IS_RECEIVE_NOTIFY = true;

	/** Action-bar background alpha 0-255, from the template's navBgAlpha (ConfigureUtils). */
	public static int ACTIONBAR_ALPHA = 255;

	/** The logged-in user's values as the web pages' bridges hand them on. */
	public static String SETTING_USER_TOKEN;
	public static String SETTING_USER_NAME;
	public static String SETTING_USER_AVATAR;
	/**
	 * The user fields are null until a bridge hands them on. Check them before use.
	 */
	public static String SETTING_USER_ID;
	public static String SETTING_USER_MOBILE;
}
