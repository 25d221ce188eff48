/*
 * Opens the app database named by DB_NAME at VERSION and, on first creation, builds the product
 * table from ProductDAO.getCreateSQL.
 */
package com.ralrelia.jewelryshopper.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ShopSQLiteOpenHelper extends SQLiteOpenHelper {
	// 数据库的版本号
	static final int VERSION = 2;
	static final String DB_NAME = "jewelryshop_db";
	static final String TAG = "ShopSQLiteOpenHelper";

	public ShopSQLiteOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);

	}

	public ShopSQLiteOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);

	}

	public ShopSQLiteOpenHelper(Context context) {
		this(context, DB_NAME, null, VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e(TAG, "onCreate");
		db.execSQL(ProductDAO.getCreateSQL());
	}

	/**
	 * Only logs, so an existing database keeps its tables as they are when VERSION rises.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e(TAG, "onUpgrade");
	}

}
