/*
 * Working replacement of afinal's FinalDb (net.tsz.afinal), written from the app's calls only.
 * Beans are kept in SQLite through Android's SQLiteOpenHelper: one table per bean class (afinal's
 * naming: the class name with '.' turned into '_'), its declared non-static fields of simple type as
 * typed columns, a field "_id" or "id" as primary key (int/long: INTEGER PRIMARY KEY AUTOINCREMENT,
 * left out on save; String: stored as given). Values go in and out by reflection. Where and order
 * strings are used raw, as the callers give them, a where's '?' bound to the arguments given. Tables
 * are made (and missing columns added) on first use of a class.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {

	private static final String TAG = "FinalDb";
	private static final HashMap<String, FinalDb> daoMap = new HashMap<String, FinalDb>();
	private static final HashMap<Class<?>, TableInfo> tableInfos = new HashMap<Class<?>, TableInfo>();

	private final SQLiteDatabase db;
	private final boolean debug;
	private final Set<Class<?>> checkedTables = new HashSet<Class<?>>();

	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	private FinalDb(Context context, String dbName, boolean isDebug, int dbVersion, final DbUpdateListener listener) {
		this.debug = isDebug;
		SQLiteOpenHelper helper = new SQLiteOpenHelper(context, dbName, null, dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// With no listener this stub leaves the old tables as they are on an upgrade,
				// unlike afinal, which then drops every table.
				if (listener != null) {
					listener.onUpgrade(db, oldVersion, newVersion);
				}
			}
		};
		this.db = helper.getWritableDatabase();
	}

	/** One instance per database name (as afinal), reopened if the old one was closed. */
	public static synchronized FinalDb create(Context context, String dbName, boolean isDebug, int dbVersion, DbUpdateListener listener) {
		FinalDb dao = daoMap.get(dbName);
		if (dao == null || !dao.db.isOpen()) {
			Context app = context.getApplicationContext();
			dao = new FinalDb(app != null ? app : context, dbName, isDebug, dbVersion, listener);
			daoMap.put(dbName, dao);
		}
		return dao;
	}

	public void save(Object entity) {
		TableInfo info = checkTable(entity.getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field f : info.columns) {
				if (f == info.id && info.autoId) {
					continue;
				}
				putValue(values, f.getName(), f.get(entity));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		debugSql("INSERT INTO " + info.name + " " + values);
		db.insertOrThrow(info.name, null, values);
	}

	public void deleteByWhere(Class<?> clazz, String strWhere) {
		deleteByWhere(clazz, strWhere, null);
	}

	/** deleteByWhere with the where-clause's '?' bound to whereArgs by SQLite. */
	public void deleteByWhere(Class<?> clazz, String strWhere, String[] whereArgs) {
		TableInfo info = checkTable(clazz);
		String sql = "DELETE FROM " + info.name + (TextUtils.isEmpty(strWhere) ? "" : " WHERE " + strWhere);
		debugSql(sql);
		db.execSQL(sql, whereArgs == null ? new Object[0] : whereArgs);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return findAllByWhere(clazz, strWhere, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy) {
		return findAllByWhere(clazz, strWhere, null, orderBy);
	}

	/** findAllByWhere with the where-clause's '?' bound to whereArgs by SQLite. */
	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String[] whereArgs, String orderBy) {
		TableInfo info = checkTable(clazz);
		String sql = "SELECT * FROM " + info.name
				+ (TextUtils.isEmpty(strWhere) ? "" : " WHERE " + strWhere)
				+ (TextUtils.isEmpty(orderBy) ? "" : " ORDER BY " + orderBy);
		debugSql(sql);
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.rawQuery(sql, whereArgs);
		try {
			while (cursor.moveToNext()) {
				list.add(toEntity(cursor, clazz, info));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private <T> T toEntity(Cursor cursor, Class<T> clazz, TableInfo info) {
		try {
			Constructor<T> c = clazz.getDeclaredConstructor();
			c.setAccessible(true);
			T t = c.newInstance();
			for (Field f : info.columns) {
				int i = cursor.getColumnIndex(f.getName());
				if (i < 0 || cursor.isNull(i)) {
					continue;
				}
				Class<?> type = f.getType();
				Object v;
				if (type == String.class) {
					v = cursor.getString(i);
				} else if (type == int.class || type == Integer.class) {
					v = cursor.getInt(i);
				} else if (type == long.class || type == Long.class) {
					v = cursor.getLong(i);
				} else if (type == short.class || type == Short.class) {
					v = cursor.getShort(i);
				} else if (type == byte.class || type == Byte.class) {
					v = (byte) cursor.getInt(i);
				} else if (type == boolean.class || type == Boolean.class) {
					v = cursor.getInt(i) != 0;
				} else if (type == float.class || type == Float.class) {
					v = cursor.getFloat(i);
				} else {
					v = cursor.getDouble(i);
				}
				f.set(t, v);
			}
			return t;
		} catch (Exception e) {
			throw new RuntimeException("cannot read " + clazz.getName() + " from " + info.name, e);
		}
	}

	private static void putValue(ContentValues values, String key, Object v) {
		if (v == null) {
			values.putNull(key);
		} else if (v instanceof String) {
			values.put(key, (String) v);
		} else if (v instanceof Boolean) {
			values.put(key, ((Boolean) v) ? 1 : 0);
		} else if (v instanceof Float || v instanceof Double) {
			values.put(key, ((Number) v).doubleValue());
		} else {
			values.put(key, ((Number) v).longValue());
		}
	}

	/** Makes the class's table if missing and adds columns for fields the table lacks. */
	private synchronized TableInfo checkTable(Class<?> clazz) {
		TableInfo info = getTableInfo(clazz);
		if (checkedTables.contains(clazz)) {
			return info;
		}
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(info.name).append(" (");
		for (int i = 0; i < info.columns.size(); i++) {
			Field f = info.columns.get(i);
			sb.append(i > 0 ? ", " : "").append('"').append(f.getName()).append("\" ").append(columnType(f));
			if (f == info.id) {
				sb.append(info.autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		sb.append(')');
		debugSql(sb.toString());
		db.execSQL(sb.toString());

		Set<String> existing = new HashSet<String>();
		Cursor c = db.rawQuery("PRAGMA table_info(" + info.name + ")", null);
		try {
			while (c.moveToNext()) {
				existing.add(c.getString(c.getColumnIndex("name")));
			}
		} finally {
			c.close();
		}
		// Adding the columns a table lacks goes beyond afinal, which only creates a table that is
		// missing and never alters an existing one.
		for (Field f : info.columns) {
			if (!existing.contains(f.getName())) {
				String sql = "ALTER TABLE " + info.name + " ADD COLUMN \"" + f.getName() + "\" " + columnType(f);
				debugSql(sql);
				db.execSQL(sql);
			}
		}
		checkedTables.add(clazz);
		return info;
	}

	private static String columnType(Field f) {
		Class<?> t = f.getType();
		if (t == String.class) {
			return "TEXT";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		return "INTEGER";
	}

	private static synchronized TableInfo getTableInfo(Class<?> clazz) {
		TableInfo info = tableInfos.get(clazz);
		if (info != null) {
			return info;
		}
		info = new TableInfo();
		info.name = clazz.getName().replace('.', '_');
		Field idField = null;
		for (Field f : clazz.getDeclaredFields()) {
			int m = f.getModifiers();
			if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || !isSimple(f.getType())) {
				continue;
			}
			f.setAccessible(true);
			info.columns.add(f);
			// This stub picks the key by field name alone and allows a class with no key, unlike
			// afinal, which first takes a field marked with its Id annotation and throws when no
			// key field exists.
			if ("_id".equals(f.getName()) || ("id".equals(f.getName()) && idField == null)) {
				idField = f;
			}
		}
		info.id = idField;
		if (idField != null) {
			Class<?> t = idField.getType();
			info.autoId = t == int.class || t == Integer.class || t == long.class || t == Long.class;
		}
		tableInfos.put(clazz, info);
		return info;
	}

	/**
	 * Date fields are not columns in this stub, unlike afinal, which also stores java.util.Date
	 * and java.sql.Date fields.
	 */
	private static boolean isSimple(Class<?> t) {
		return t == String.class || t.isPrimitive() && t != char.class || t == Integer.class || t == Long.class
				|| t == Short.class || t == Byte.class || t == Boolean.class || t == Float.class || t == Double.class;
	}

	private void debugSql(String sql) {
		if (debug) {
			Log.d(TAG, sql);
		}
	}

	private static class TableInfo {
		String name;
		final List<Field> columns = new ArrayList<Field>();
		Field id;
		boolean autoId;
	}
}
