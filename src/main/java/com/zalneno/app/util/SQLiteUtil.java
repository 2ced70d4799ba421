/*
 * Keeps one shared SQLiteDatabase handle in a static field, opening it lazily and opening it again
 * once it has been closed. initLocalDb fills the database by running the bundled raw script
 * statement by statement inside one transaction. backup and restore copy the database file byte
 * for byte to and from one fixed file under external storage. restore closes the shared handle
 * first, so the next openDatabase opens the copied file. openDatabase, initLocalDb and restore
 * share the class lock, so none of them runs while another holds it.
 */
package com.zalneno.app.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.zalneno.app.deposit.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's one SQLite database, created from the script in res/raw/deposit, and its single
 * backup copy in external storage.
 */
public class SQLiteUtil {
	private static final String DB_NAME = "deposit.db";
	/**
	 * Shared by every caller; it is null until the first openDatabase and is left closed by
	 * restore.
	 */
	private static SQLiteDatabase _db;

	private static File getDbFile() {
		return new File(Environment.getDataDirectory(), "data/com.zalneno.app.deposit/databases/" + DB_NAME);
	}

	private static File getBackupFile() {
		return new File(Environment.getExternalStorageDirectory(), "deposit/" + DB_NAME);
	}

	public static synchronized SQLiteDatabase openDatabase(Context ctx) throws IOException {
		if (_db == null || !_db.isOpen()) {
			// The databases folder may not exist yet on a fresh install, and openOrCreateDatabase
			// needs its parent folder in place.
			getDbFile().getParentFile().mkdirs();
			_db = SQLiteDatabase.openOrCreateDatabase(getDbFile(), null);
		}
		return _db;
	}

	public static boolean existsDictDb() {
		return getDbFile().exists();
	}

	public static synchronized void initLocalDb(Context ctx) throws IOException {
		ByteArrayOutputStream script = new ByteArrayOutputStream();
		copy(ctx.getResources().openRawResource(R.raw.deposit), script);
		SQLiteDatabase db = openDatabase(ctx);
		db.beginTransaction();
		try {
			// one statement per line end that closes it with ';'
			for (String sql : script.toString("UTF-8").split(";\\s*\\n")) {
				// Skips blank pieces, such as whatever follows the last ';' at the end of the
				// script.
				if (!sql.trim().equals(""))
					db.execSQL(sql);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public static boolean hasBackup() {
		return getBackupFile().exists();
	}

	public static boolean backup(Context ctx) {
		try {
			getBackupFile().getParentFile().mkdirs();
			copy(new FileInputStream(getDbFile()), new FileOutputStream(getBackupFile()));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static synchronized boolean restore() {
		try {
			if (_db != null && _db.isOpen())
				_db.close();
			copy(new FileInputStream(getBackupFile()), new FileOutputStream(getDbFile()));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0)
				out.write(buffer, 0, count);
		} finally {
			in.close();
			out.close();
		}
	}
}
