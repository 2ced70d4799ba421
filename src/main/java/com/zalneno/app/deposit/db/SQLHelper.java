/*
 * Static SQLite helpers that each open the database through SQLiteUtil.openDatabase and run one
 * statement. An IOException from opening becomes a null or false result instead of propagating.
 * query builds its SELECT from the given pieces and maps each row onto a new entity by reflection.
 * insert, update and delete fill ContentValues from parallel column and value arrays.
 */
package com.zalneno.app.deposit.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalneno.app.util.SQLiteUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SQLHelper {
	public static String getFieldValue(Context ct, String sql,
			String[] selectionArgs) {
		Cursor c = null;
		try {
			SQLiteDatabase db = SQLiteUtil.openDatabase(ct);
			c = db.rawQuery(sql, selectionArgs);
			// Returns the first column of the first row as a string, or null when there are no
			// rows or the open fails.
			if (c.moveToFirst()) {
				return c.getString(0);
			}
		} catch (IOException e) {

		} finally {
			if (c != null)
				c.close();
		}
		return null;
	}

	public static List<Object> query(Context ct, Class<?> entityClass,
			String table, String[] columns, String whereClause,
			String[] selectionArgs, String orderBy, int pageSize, int pageIndex) {
		Cursor c = null;
		try {
			// The table, whereClause and orderBy are joined into the SQL as text; only
			// selectionArgs are bound to the ? placeholders.
			String sql = "SELECT * FROM " + table;
			if (whereClause != null && !whereClause.equals(""))
				sql = sql + " WHERE " + whereClause;
			if (orderBy != null && !orderBy.equals(""))
				sql = sql + " ORDER BY " + orderBy;
			// pageIndex counts from 1, e.g. pageSize 20 and pageIndex 3 give LIMIT 40,20; if
			// either is 0, every row is returned.
			if (pageSize != 0 && pageIndex != 0)
				sql += String.format(" LIMIT %1$s,%2$s", (pageIndex - 1)
						* pageSize, pageSize);

			SQLiteDatabase db = SQLiteUtil.openDatabase(ct);
			c = db.rawQuery(sql, selectionArgs);
			List<Object> list = new ArrayList<Object>();
			if (c.moveToFirst()) {
				do {
					// The entity needs a public no-argument constructor and a public
					// set<ColumnName>(String) for every column, with the column name matched
					// exactly. Any reflection failure makes the whole call return null instead of
					// a partial list.
					Object entity = entityClass.newInstance();
					for (int i = 0; i < c.getColumnCount(); i++) {
						String columnName = c.getColumnName(i);
						Method m = entityClass.getMethod("set" + columnName,
								String.class);
						String columnValue = c.getString(i);
						m.invoke(entity, columnValue);
					}
					list.add(entity);
				} while (c.moveToNext());
			}

			// No matching rows yields an empty list, while a failure yields null.
			return list;
		} catch (SecurityException e) {

		} catch (NoSuchMethodException e) {

		} catch (IllegalArgumentException e) {

		} catch (IllegalAccessException e) {

		} catch (InvocationTargetException e) {

		} catch (InstantiationException e) {

		} catch (IOException e) {
		} finally {
			// The cursor is closed whether the rows were read or not.
			if (c != null)
				c.close();
		}
		return null;
	}

	public static boolean insert(Context ct, String tableName,
			String[] columns, String[] columnValues) {
		try {

			ContentValues values = new ContentValues();
			// Columns and values pair up by index, so columnValues must be at least as long as
			// columns.
			for (int i = 0; i < columns.length; i++) {
				values.put(columns[i], columnValues[i]);
			}
			SQLiteDatabase db = SQLiteUtil.openDatabase(ct);
			db.insert(tableName, null, values);
			// True means the database opened; the row id that insert returns is not checked.
			return true;
		} catch (IOException e) {
		}
		return false;
	}

	public static boolean update(Context ct, String tableName,
			String[] columns, String[] columnValues, String whereClause,
			String[] whereArgs) {
		try {
			ContentValues values = new ContentValues();
			for (int i = 0; i < columns.length; i++) {
				values.put(columns[i], columnValues[i]);
			}
			SQLiteDatabase db = SQLiteUtil.openDatabase(ct);
			db.update(tableName, values, whereClause, whereArgs);
			// The number of rows updated is not returned.
			return true;
		} catch (IOException e) {

		}

		return false;
	}

	public static boolean delete(Context ct, String tableName,
			String whereClause, String[] whereArgs) {
		try {

			SQLiteDatabase db = SQLiteUtil.openDatabase(ct);
			db.delete(tableName, whereClause, whereArgs);

			return true;
		} catch (IOException e) {

		}
		return false;
	}

	public static boolean executeSQL(Context ct, String sql) {
		try {
			SQLiteDatabase db = SQLiteUtil.openDatabase(ct);
			db.execSQL(sql);

			return true;
		} catch (IOException e) {
		}
		return false;
	}

	public static void vacuum(Context ct) {
		try {
			SQLiteDatabase db = SQLiteUtil.openDatabase(ct);
			// VACUUM rebuilds the database file to reclaim free space.
			db.execSQL("vacuum");
		} catch (IOException e) {

		}
	}
}
