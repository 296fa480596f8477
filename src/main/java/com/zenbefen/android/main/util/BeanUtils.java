/*
 * Fills an object's fields from a JSONObject by reflection, matching each field declared directly
 * in its class to the key of the same name.
 */
package com.zenbefen.android.main.util;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class BeanUtils {
	public static void parseBeanFromJson(Object obj, JSONObject json) {
		Field[] fields = obj.getClass().getDeclaredFields();

		for (Field f : fields) {

			boolean isAccess = f.isAccessible();
			if (!isAccess) {
				f.setAccessible(true);
			}
			try {
				// The raw JSON value is assigned only if its type fits the field, e.g. an Integer
				// into an int field; otherwise the exception is swallowed.
				f.set(obj, json.get(f.getName()));
			} catch (Exception e) {
				// missing key or incompatible type: leave the field unchanged
			} finally {
				if (!isAccess){
					f.setAccessible(false);
				}
			}
		}
	}

	public static <T> T parseBeanFromJson(Class<T> clazzTargetType,
			JSONObject json) {
		Object obj = null;
		try {
			// Needs an accessible no-argument constructor; on any failure the method returns null.
			obj = clazzTargetType.newInstance();
			parseBeanFromJson(obj, json);
		} catch (Exception e) {
			e.printStackTrace();
			obj = null;
		} 

		return (T) obj;
	}
}
