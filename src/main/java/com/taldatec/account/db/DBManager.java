/*
 * Keeps one row per account name in a local SQLite table: a Base64 password, account type, bind
 * state and a last-use time. A save replaces any row with the same name. Reads come back newest
 * first by time. Every public method closes the helper after its work, so each call opens the
 * database again.
 */
package com.taldatec.account.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import com.taldatec.common.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机登录过的账号。密码以Base64保存，读出的UserInfo中密码仍为Base64。
 */
public class DBManager extends SQLiteOpenHelper {
	private static final String TABLE = "lk_user";

	public DBManager(Context context) {
		super(context.getApplicationContext(), "lksdk_account.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// query reads columns by position (0 to 4), so this column order must not change.
		db.execSQL("CREATE TABLE " + TABLE + " (user_name TEXT PRIMARY KEY, password TEXT, user_type INTEGER, bind_state INTEGER, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 保存或更新账号，password为明文 */
	public void save(UserInfo userInfo) {
		ContentValues values = new ContentValues();
		values.put("user_name", userInfo.getUserName());
		// The password is encoded with the platform default charset; switchAccount decodes it the
		// same way. A null password throws here, before anything is written.
		values.put("password", Base64.encodeToString(userInfo.getPassword().getBytes(), Base64.NO_WRAP));
		values.put("user_type", userInfo.getUserType());
		values.put("bind_state", userInfo.getBindState());
		// A time of 0 means unset and is replaced with now. For example, new UserInfo(name, pwd,
		// 1) has time 0 and is stored with the current time.
		values.put("time", userInfo.getTime() == 0 ? Utils.getNowTime() : userInfo.getTime());
		// user_name is the primary key, so saving an existing name overwrites its row instead of
		// failing.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		close();
	}

	public void delete(String userName) {
		getWritableDatabase().delete(TABLE, "user_name=?", new String[] { userName });
		close();
	}

	private List<UserInfo> query(String selection, String[] args, String limit) {
		List<UserInfo> list = new ArrayList<UserInfo>();
		// A null column list selects every column in table order. A null limit returns all
		// matching rows.
		Cursor cursor = getReadableDatabase().query(TABLE, null, selection, args, null, null, "time DESC", limit);
		try {
			while (cursor.moveToNext()) {
				list.add(new UserInfo(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getLong(4)));
			}
		} finally {
			cursor.close();
			// Runs in finally, so the cursor and database are closed even when a row read throws.
			close();
		}
		return list;
	}

	private UserInfo first(String selection, String[] args) {
		List<UserInfo> list = query(selection, args, "1");
		// Returns null when nothing matches; queryLastTimeUser returns null on an empty table.
		return list.isEmpty() ? null : list.get(0);
	}

	public UserInfo queryLastTimeUser() {
		return first(null, null);
	}

	public List<UserInfo> queryAllLKUserHistory() {
		return query("user_type=1", null, null);
	}

	public UserInfo queryTrialUser() {
		return first("user_type=0", null);
	}

	public UserInfo queryLastTimeLKUser() {
		return first("user_type=1", null);
	}

	public boolean isExist(String userName) {
		return first("user_name=?", new String[] { userName }) != null;
	}

	public int queryBindStateByUserName(String userName) {
		UserInfo userInfo = first("user_name=?", new String[] { userName });
		// An unknown name gives 0, which is neither 1 (bound) nor 2 (unbound).
		return userInfo == null ? 0 : userInfo.getBindState();
	}
}
