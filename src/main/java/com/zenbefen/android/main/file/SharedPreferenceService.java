package com.zenbefen.android.main.file;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value settings (preferences file "settings"). Numbers read back whichever way
 * they were put: a key put as a long can be read as an int and the other way round.
 */
public class SharedPreferenceService {

	private static SharedPreferenceService mInstance;

	private final SharedPreferences sp;

	private SharedPreferenceService(Context context) {
		sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so that two threads cannot each build an instance.
	 */
	public static synchronized SharedPreferenceService getInstance(Context context) {
		if (mInstance == null) {
			// The application context is kept so that the singleton holds no Activity. The given
			// context is used only when there is none.
			Context app = context.getApplicationContext();
			mInstance = new SharedPreferenceService(app != null ? app : context);
		}
		return mInstance;
	}

	public String get(String key, String defValue) {
		try {
			// A value stored under this key with another type makes getString throw; the default
			// is returned instead.
			return sp.getString(key, defValue);
		} catch (ClassCastException e) {
			return defValue;
		}
	}

	public int get(String key, int defValue) {
		try {
			return sp.getInt(key, defValue);
		} catch (ClassCastException e) {
			// The key was stored as a long: it is read that way and narrowed, dropping any bits
			// above the int range.
			return (int) get(key, (long) defValue);
		}
	}

	public long get(String key, long defValue) {
		try {
			return sp.getLong(key, defValue);
		} catch (ClassCastException e) {
			// The key was stored as an int and is widened. The default here is never returned,
			// because a missing key does not throw.
			return sp.getInt(key, (int) defValue);
		}
	}

	public boolean get(String key, boolean defValue) {
		try {
			return sp.getBoolean(key, defValue);
		} catch (ClassCastException e) {
			return defValue;
		}
	}

	// commit, not apply: the exit dialog puts values and then ends the process at once.
	public void put(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public void put(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public void put(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public void put(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
