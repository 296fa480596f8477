package com.zenbefen.android.main.util;

import com.zenbefen.android.main.MainApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads files from the app's assets.
 */
public class FileHelper {

	/**
	 * The whole text (UTF-8) of an asset file, or "" when it cannot be read.
	 */
	public static String readAssetsFile(String path) {
		InputStream in = null;
		try {
			in = MainApplication.getInstance().getAssets().open(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// Decoded once at the end, so multi-byte characters split across 4096-byte reads stay
			// whole.
			return out.toString("UTF-8");
		} catch (Exception e) {
			Util.log("readAssetsFile %0 failed: %1", path, e);
			return "";
		} finally {
			if (in != null) {
				// A close failure is ignored; by then the text has been returned or the ""
				// fallback chosen.
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
