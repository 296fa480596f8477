/*
 * Working replacement of afinal's AjaxParams (net.tsz.afinal.http): request parameters for
 * FinalHttp.post. Text values are sent form-urlencoded (UTF-8); when a file is present the whole
 * request goes as multipart/form-data. As in afinal, a null key or value is ignored.
 */
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

	/**
	 * Kept in insertion order, unlike afinal's ConcurrentHashMap, which keeps none.
	 */
	public final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	public final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException(file == null ? "null" : file.getPath());
		}
		if (key != null) {
			fileParams.put(key, file);
		}
	}
}
