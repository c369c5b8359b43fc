/*
 * Opens or creates the app's SQLite database at version 1 and runs each table-creation statement
 * from CreateSQL when the database is first created. The constructor opens a writable database at
 * once and keeps it in a protected field for subclasses. Because of that, creating a DBHelper on a
 * fresh install runs onCreate before the constructor returns.
 */
package com.elnelio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库的创建与打开，表结构见 CreateSQL / DBTable
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "elnelio_reader.db";
	private static final int DB_VERSION = 1;

	protected Context mContext;
	protected SQLiteDatabase db;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
		db = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CreateSQL.getDeleteBookInfoSQL());
		db.execSQL(CreateSQL.getUserInfoSQL());
		db.execSQL(CreateSQL.getBookInfoSQL());
		db.execSQL(CreateSQL.getBookmarkSQL());
		db.execSQL(CreateSQL.getNoteSQL());
		db.execSQL(CreateSQL.getLogSQL());
		db.execSQL(CreateSQL.getSearchHistorySQL());
		db.execSQL(CreateSQL.getVideoInfoSQL());
		db.execSQL(CreateSQL.getUserDownloadInfoSQL());
	}

	/**
	 * With the version fixed at 1 this is not called. Raising DB_VERSION would call it with an
	 * empty body and leave the existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 只有第 1 版，不会升级
	}
}
