package com.zenbefen.android.main.util;

import java.util.regex.Pattern;

/**
 * Input checks.
 */
public class CheckUtil {

	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * True for an 11-digit mainland mobile number (1, then 3-9, then nine digits).
	 */
	public static boolean checkPHONE(String tel) {
		// Blanks around the number are allowed; a +86 prefix, spaces or dashes inside it are not.
		return tel != null && PHONE.matcher(tel.trim()).matches();
	}
}
