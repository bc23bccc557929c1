/*
 * Stores saved accounts, each a username and password, in a local SQLite table and reads them back
 * newest first by ordering on the auto-increment id. One instance is kept per application context,
 * and the helper opens the database on its first read or write. Saving never replaces a row with
 * the same name, so a caller that wants one row per account must check findUserLoginInfoByName or
 * delete the old row first.
 */
package com.belbevo.sdk.db.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belbevo.sdk.domain.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的登录账号，最后保存的在前
 */
public class UserLoginInfodao {

	private static final String TABLE = "user_login";
	private static UserLoginInfodao instance;
	/**
	 * The application context, used to decide whether the cached instance can be reused.
	 */
	private final Context ctx;
	private final SQLiteOpenHelper helper;

	private UserLoginInfodao(Context c) {
		ctx = c;
		// Schema version 1 with an empty onUpgrade: raising the version would run onUpgrade
		// without changing the table.
		helper = new SQLiteOpenHelper(c, "dysdk_user.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE
						+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, password TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized UserLoginInfodao getInstance(Context c) {
		Context app = c.getApplicationContext();
		// Comparing against the application context lets calls from any activity reuse the
		// instance.
		if (instance == null || instance.ctx != app) {
			instance = new UserLoginInfodao(app);
		}
		return instance;
	}

	public boolean findUserLoginInfoByName(String name) {
		Cursor c = helper.getReadableDatabase().query(TABLE, new String[] { "id" }, "username = ?",
				new String[] { name }, null, null, null);
		try {
			// True when at least one row has this username.
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public void deleteUserLoginByName(String name) {
		helper.getWritableDatabase().delete(TABLE, "username = ?", new String[] { name });
	}

	public void saveUserLoginInfo(String name, String pwd) {
		ContentValues values = new ContentValues();
		values.put("username", name);
		values.put("password", pwd);
		helper.getWritableDatabase().insert(TABLE, null, values);
	}

	/** 最后保存的账号，没有时为null */
	public UserInfo getUserInfoLast() {
		// LIMIT 1 with id DESC returns only the row inserted last.
		List<UserInfo> list = query("1");
		return list.isEmpty() ? null : list.get(0);
	}

	/** 所有账号，最后保存的在前 */
	public List<UserInfo> getUserLoginInfo() {
		return query(null);
	}

	/**
	 * limit is the SQL LIMIT clause as a string; null returns every row.
	 */
	private List<UserInfo> query(String limit) {
		List<UserInfo> list = new ArrayList<UserInfo>();
		Cursor c = helper.getReadableDatabase().query(TABLE, new String[] { "username", "password" }, null,
				null, null, null, "id DESC", limit);
		try {
			while (c.moveToNext()) {
				UserInfo info = new UserInfo();
				info.username = c.getString(0);
				info.password = c.getString(1);
				list.add(info);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
