/*
 * Fills annotated fields by reflection, using either an activity or a given view as the source.
 * For each field declared directly on the target's class and marked InjectByName, it reads the int
 * constant with the same name from the generated R$id class. It then assigns the view found under
 * that id. Inherited fields are not scanned. A field with no matching id is skipped.
 */
package com.zenbefen.android.main.util;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * 变量注入
 */
public class Injection {

	public static void init(Activity activity){
		try {
			Class<?> idClass	= Class.forName("com.zenbefen.android.app1958.R$id");
			//注入id
			Field[] fields = activity.getClass().getDeclaredFields();
			for (Field field : fields) {
				if (field.getAnnotation(InjectByName.class) != null) {
					String name = field.getName();
					boolean isAccess = field.isAccessible();
					try {
						// The id constant is static, so the object passed to getInt is ignored.
						int fVal = idClass.getDeclaredField(name).getInt(idClass);

						field.setAccessible(true);
						field.set(activity, activity.findViewById(fVal));

					}catch (Exception e){

					}finally {
						// Restores the original accessibility flag whether or not the lookup
						// succeeded.
						field.setAccessible(isAccess);
					}

				}
			}

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static void init(Object object, View view){
		try {
			Class<?> idClass	= Class.forName("com.zenbefen.android.app1958.R$id");
			//注入id
			Field[] fields = object.getClass().getDeclaredFields();
			for (Field field : fields) {
				if (field.getAnnotation(InjectByName.class) != null) {
					String name = field.getName();
					boolean isAccess = field.isAccessible();
					try {
						int fVal = idClass.getDeclaredField(name).getInt(idClass);

						field.setAccessible(true);
						field.set(object, view.findViewById(fVal));

					}catch (Exception e){
						e.printStackTrace();
					}finally {
						field.setAccessible(isAccess);
					}

				}
			}

		}catch (Exception e){

		}
	}

}
