package com.zenbefen.android.main.util;

import android.text.TextUtils;

/**
 * Lenient conversions of Strings from configures.xml and server JSON: null, empty or unparsable
 * input gives the default (0, 0f or false when none is passed).
 */
public class ConvertUtils {

	public static int toInt(String s) {
		return toInt(s, 0);
	}

	/**
	 * Accepts surrounding blanks and a decimal form ("12.0" gives 12).
	 */
	public static int toInt(String s, int d) {
		if (s == null) {
			return d;
		}
		s = s.trim();
		if (s.length() == 0) {
			return d;
		}
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			try {
				// The cast truncates toward zero: "12.9" gives 12 and "-3.7" gives -3. Values
				// beyond the int range clamp to its limits, and "NaN" gives 0.
				return (int) Double.parseDouble(s);
			} catch (NumberFormatException e2) {
				return d;
			}
		}
	}

	public static float toFloat(String s) {
		return toFloat(s, 0f);
	}

	public static float toFloat(String s, float d) {
		if (s == null) {
			return d;
		}
		s = s.trim();
		if (s.length() == 0) {
			return d;
		}
		try {
			float f = Float.parseFloat(s);
			// NaN gives the default. Overflowing input such as "1e99" comes back as Infinity.
			return Float.isNaN(f) ? d : f;
		} catch (NumberFormatException e) {
			return d;
		}
	}

	public static boolean toBoolean(String s) {
		return toBoolean(s, false);
	}

	/**
	 * "true"/"false" (any case) and numbers (non-zero is true) are understood; anything else gives
	 * the default.
	 */
	public static boolean toBoolean(String s, boolean d) {
		if (s == null) {
			return d;
		}
		s = s.trim();
		if ("true".equalsIgnoreCase(s)) {
			return true;
		}
		if ("false".equalsIgnoreCase(s)) {
			return false;
		}
		try {
			// "0.0" is false and "2" is true; an empty string fails to parse and gives d.
			return Double.parseDouble(s) != 0;
		} catch (NumberFormatException e) {
			return d;
		}
	}

	/**
	 * Returns the first argument that is not null or empty, or "" when there is none.
	 */
	public static String outFirstNotEmpty(String... s) {
		if (s != null) {
			for (String v : s) {
				if (!TextUtils.isEmpty(v)) {
					return v;
				}
			}
		}
		return "";
	}
}
