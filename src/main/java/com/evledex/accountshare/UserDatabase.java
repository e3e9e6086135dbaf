/*
 * Keeps saved login accounts in a SQLite file under the storage root, in one table "user" whose
 * rows are tagged with a channel id. getInstance must run first to capture the Context, and init
 * then reads that Context to open the file and load channelId. getUsers, saveUser and deleteUser
 * then share the static database and channelId. close drops both the handle and the singleton.
 * Most failures are swallowed, so reads come back empty and writes return 0 or -1 instead of
 * throwing.
 */
package com.evledex.accountshare;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evledex.accountshare.core.AppUtil;
import com.evledex.libcore.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserDatabase {
	public static final String TAG = "a";

	/**
	 * Set by init from AppUtil.getChannelId. It filters every read and delete and is written into
	 * every saved row.
	 */
	private static String channelId;

	private static Context context;
	
	private static UserDatabase instance;

	private UserDatabase() {
	}

	/**
	 * Context is stored only when the instance is created, so later ctx arguments are ignored
	 * until close resets the instance.
	 */
	public static synchronized UserDatabase getInstance(Context ctx) {
		if (instance == null) {
			instance = new UserDatabase();
			UserDatabase.context = ctx;
		}
		return instance;
	}

	private static SQLiteDatabase database;

	/**
	 * Must follow getInstance, because it reads the static context set there. A null context fails
	 * inside the try and is only logged.
	 */
	public static void init() {
		channelId = AppUtil.getChannelId(context);
		try {
			File path = new File(StoragePaths.getStorageRoot(context)
					.getAbsolutePath() + "/downjoy/SDK3.1/");
			if (!path.exists()) {
				path.mkdirs();
			}
			File file = new File(path, "user.db.downjoy");
			// Both branches open the file the same way, and the existence check only decides
			// whether the CREATE statement runs.
			if (!file.exists()) {
				database = SQLiteDatabase.openOrCreateDatabase(file, null);
				String sql = "create table if not exists user ( " + "MID Long primary key,"
						+ "TOKEN varchar(100)," + "USERNAME varchar(100)," + "NICKNAME varchar(100),"
						+ "LAST_LOGIN_TIME Long," + "IS_FAST integer,"
						+ "LOGIN_STR varchar(200)," + "ENCRYPTED_STR_V4 varchar(800),"
						+ "AVATAR varchar(800),"
						+ "PH varchar(800)," + "PASSWORD varchar(100),"
						+ "CHANNEL_ID varchar(800)" + ");";
				try {
					database.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				database = SQLiteDatabase.openOrCreateDatabase(file, null);
			}
			// Files made by older schemas may lack these columns, so each missing one is added as
			// varchar(800). If an ALTER throws, init's catch skips the remaining checks.
			ensureVarcharColumn(database,"user","ENCRYPTED_STR_V4");
			ensureVarcharColumn(database,"user","AVATAR");
			ensureVarcharColumn(database,"user","CHANNEL_ID");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void close() {
		if (database != null) {
			database.close();
			database = null;
		}
		instance = null;
	}

	private static boolean ensureVarcharColumn(SQLiteDatabase database, String tableName, String column) {
		return ensureColumn(database, tableName, column, "varchar(800)");
	}

	/**
	 * Column names come from the cursor's metadata, which exists even when the table has no rows,
	 * and a failed query counts as a missing column. The ALTER always targets table user on the
	 * static handle, not the parameters. The method returns whether the column already existed.
	 */
	private static boolean ensureColumn(SQLiteDatabase database, String tableName, String column, String columnType) {
		boolean hasColumn = false;
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT * FROM " + tableName + " LIMIT 1", null);
			if(null!=cursor&&cursor.getColumnIndex(column)!= -1){
				hasColumn = true;
			}
		} catch (Exception e) {
		} finally {
			if(null!=cursor&&!cursor.isClosed()){
				cursor.close();
			}
		}
		if (!hasColumn) {
			UserDatabase.database.execSQL("alter table user add column " + column + " " + columnType + " ;");
		}
		return hasColumn;
	}

	public static List<UserTO> getUsers() {
		List<UserTO> value = new ArrayList<UserTO>();
		Cursor cursor = null;
		try {
			// Returns only rows of the current channel, newest login first.
			cursor = queryUsers(new String[] { "MID", "TOKEN", "USERNAME",
					"NICKNAME", "PASSWORD", "LAST_LOGIN_TIME", "IS_FAST",
					"LOGIN_STR", "ENCRYPTED_STR_V4", "AVATAR","CHANNEL_ID" },
					"CHANNEL_ID=?",new String[]{channelId},
					"LAST_LOGIN_TIME desc");
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					UserTO user = null;
					String encryptedStr=cursor.getString(cursor
							.getColumnIndex("ENCRYPTED_STR_V4"));
					// Rows without ENCRYPTED_STR_V4 are skipped, and the cursor must advance
					// before continue or the loop never ends.
					if(!TextUtils.isEmpty(encryptedStr)){
						user = new UserTO();
						user.setEncryptedStr(encryptedStr);
					}else{
						cursor.moveToNext();
						continue;
					}
					user.setMid(cursor.getLong(cursor.getColumnIndex("MID")));
					user.setToken(cursor.getString(cursor.getColumnIndex("TOKEN")));
					user.setUserName(cursor.getString(cursor
							.getColumnIndex("USERNAME")));
					user.setNickName(cursor.getString(cursor
							.getColumnIndex("NICKNAME")));
					user.setLastLoginTime(cursor.getLong(cursor
							.getColumnIndex("LAST_LOGIN_TIME")));
					user.setAvatar(cursor
							.getString(cursor.getColumnIndex("AVATAR")));
					user.setLoginStr(cursor.getString(cursor
							.getColumnIndex("LOGIN_STR")));
					value.add(user);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return value;
	}

	private static Cursor queryUsers(String[] columns, String selection,
			String[] selectionArgs, String sortOrder) {
		// Null before init or after close, and callers treat null as no rows.
		if (database == null) {
			return null;
		} else {
			try {
				Cursor value = database.query("user", columns, selection,
						selectionArgs, null, null, sortOrder);
				return value;
			} catch (Exception e) {
				return null;
			}
		}
	}

	public static void saveUser(UserTO user) {
		// Rows need a positive MID, because it is the table's primary key.
		if (user == null || user.getMid() <= 0) {
			return;
		}
		if (user.getLastLoginTime() <= 0) {
			user.setLastLoginTime(System.currentTimeMillis());
		}
		// Match found: a row with this MID but no channel is updated by MID alone and takes the
		// current channel id.
		if (existsUser(user)) {
			// update
			String whereClause = "MID=?";
			String[] whereArgs = { Long.toString(user.getMid()) };
			ContentValues values = new ContentValues();
			values.put("CHANNEL_ID", channelId);
			// Token and names are overwritten only when an encrypted string is present, so a save
			// without one keeps the stored identity.
			if(!TextUtils.isEmpty(user.getEncryptedStr())){
				values.put("TOKEN", user.getToken());
				values.put("USERNAME", user.getUserName());
				values.put("NICKNAME", user.getNickName());
			}
			if (user.getLastLoginTime() > 0) {
				values.put("LAST_LOGIN_TIME", user.getLastLoginTime());
			}
			if (user.getLoginStr() != null) {
				values.put("LOGIN_STR", user.getLoginStr());
			}
			if(!TextUtils.isEmpty(user.getEncryptedStr())){
				values.put("ENCRYPTED_STR_V4", user.getEncryptedStr());
			}
			updateRow(values, whereClause, whereArgs);

		} else {
			// insert
			if (!insertUser(user)) {

				// update
				String whereClause = "MID=? and CHANNEL_ID=?";
				String[] whereArgs = { Long.toString(user.getMid()),channelId };
				ContentValues values = new ContentValues();
				values.put("CHANNEL_ID", channelId);
				if(!TextUtils.isEmpty(user.getEncryptedStr())){
					values.put("TOKEN", user.getToken());
					values.put("USERNAME", user.getUserName());
					values.put("NICKNAME", user.getNickName());
				}
				if (user.getLastLoginTime() > 0) {
					values.put("LAST_LOGIN_TIME", user.getLastLoginTime());
				}
				if (user.getLoginStr() != null) {
					values.put("LOGIN_STR", user.getLoginStr());
				}
				if(!TextUtils.isEmpty(user.getEncryptedStr())){
					values.put("ENCRYPTED_STR_V4", user.getEncryptedStr());
				}
				updateRow(values, whereClause, whereArgs);
			}
		}
	}

	// true when a row for this MID has no channel assigned yet
	private static boolean existsUser(UserTO user) {
		boolean result = false;
		String selection = "MID=?";
		String[] selectionArgs = { Long.toString(user.getMid()) };
		Cursor cursor = null;
		try {
			cursor = queryUsers(new String[] { "MID","CHANNEL_ID" }, selection,
					selectionArgs, null);
			if (cursor != null) {
				// moveToNext from the initial position visits each row, and an empty or null
				// CHANNEL_ID counts as unassigned.
				while(cursor.moveToNext()){
					String channelId_=cursor.getString(cursor.getColumnIndex("CHANNEL_ID"));
					if(TextUtils.isEmpty(channelId_)){
						result=true;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Inserts only when no row matches this MID and channel. If that lookup throws, the current
	 * channel's row for the MID is deleted first and the insert still goes ahead.
	 */
	private static boolean insertUser(UserTO user) {
		Cursor cursor = null;
		boolean bExists = false;
		String whereClause = "MID=? and CHANNEL_ID=?";
		String[] whereArgs = { Long.toString(user.getMid()),channelId };
		try {
			cursor = queryUsers(new String[] { "MID","CHANNEL_ID" }, whereClause,
					whereArgs, null);
			if (cursor != null) {
				bExists = cursor.getCount() > 0;
			}
		} catch (Exception e) {
			deleteUser(user.getMid());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (bExists) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("MID", user.getMid());
		values.put("TOKEN", user.getToken());
		values.put("USERNAME", user.getUserName());
		values.put("NICKNAME", user.getNickName());
		values.put("LAST_LOGIN_TIME", user.getLastLoginTime());
		values.put("LOGIN_STR", user.getLoginStr());
		values.put("ENCRYPTED_STR_V4", user.getEncryptedStr());
		values.put("AVATAR", user.getAvatar());
		values.put("CHANNEL_ID", channelId);
		// insert returns -1 on failure, for example when the MID is already stored under another
		// channel, which violates the primary key. That makes this return false.
		return insertRow(values) > 0;
	}

	private static long insertRow(ContentValues values) {
		try {
			// A null handle throws inside the try, so this returns -1 without inserting.
			return database.insert("user", null, values);
		} catch (Exception e) {
			return -1;
		}
	}

	private static int updateRow(ContentValues values, String whereClause,
			String[] whereArgs) {
		try {
			return database.update("user", values, whereClause, whereArgs);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Deletes only the current channel's row for mid and returns the rows removed, 0 on any
	 * failure.
	 */
	public static int deleteUser(long mid) {
		int value = 0;
		try {
			String whereClause = "MID=? and CHANNEL_ID=?";
			String[] whereArgs = { Long.toString(mid),channelId };
			value = deleteRows(whereClause, whereArgs);
		} catch (Exception e) {
		}
		return value;
	}

	private static int deleteRows(String whereClause, String[] whereArgs) {
		try {
			return database.delete("user", whereClause, whereArgs);
		} catch (Exception e) {
			return 0;
		}
	}
}
