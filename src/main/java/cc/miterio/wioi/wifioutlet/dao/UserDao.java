/*
 * Saves and looks up accounts in userinformation and maps its rows to User objects. toValues
 * builds every write set: text fields go in only when they are non-null. Each insert or upsert
 * stamps datetime with the current time, which is what queryAllLoginNameUsers sorts by.
 * insertOrUpdate updates the rows with the user's u_id and falls back to insert when none matched.
 * updateColumn backs the two gesture setters and reports 0 for a changed row and 1 otherwise.
 */
package cc.miterio.wioi.wifioutlet.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.wioi.db.DBHelper;
import cc.miterio.wioi.wifioutlet.bo.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Access to table userinformation, the accounts that logged in on this phone, one row per u_id.
 * datetime holds the last login ("yyyy-MM-dd HH:mm:ss"). Every method holds DBHelper.LOCK and
 * closes its database before returning.
 */
public class UserDao {
	private DBHelper dbHelper;

	public UserDao(Context context) {
		this.dbHelper = new DBHelper(context);
	}

	/**
	 * A new formatter per call avoids sharing SimpleDateFormat, which is not thread safe. The
	 * fixed-width pattern with Locale.US digits makes text order match time order, and the order
	 * by datetime in queryAllLoginNameUsers depends on that.
	 */
	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	private static User readUser(Cursor c) {
		User user = new User();
		user.setLoginname(c.getString(c.getColumnIndex("loginname")));
		user.setU_id(c.getString(c.getColumnIndex("u_id")));
		user.setuOtherName(c.getString(c.getColumnIndex("uOtherName")));
		// The column is named phomenumber; toValues writes the same name, and the two must stay in
		// step.
		user.setPhonenumber(c.getString(c.getColumnIndex("phomenumber")));
		user.setPassword(c.getString(c.getColumnIndex("password")));
		user.setIsgesturespd(c.getString(c.getColumnIndex("isgesturepd")));
		user.setGesturepassword(c.getString(c.getColumnIndex("gesturepassword")));
		// sex is the one column read as a number; every other field is text.
		user.setSex(c.getInt(c.getColumnIndex("sex")));
		return user;
	}

	/** The user's columns except id; null texts are left out. */
	private static ContentValues toValues(User user) {
		ContentValues cv = new ContentValues();
		putIfSet(cv, "loginname", user.getLoginname());
		putIfSet(cv, "u_id", user.getU_id());
		putIfSet(cv, "uOtherName", user.getuOtherName());
		putIfSet(cv, "phomenumber", user.getPhonenumber());
		putIfSet(cv, "password", user.getPassword());
		putIfSet(cv, "isgesturepd", user.getIsgesturespd());
		putIfSet(cv, "gesturepassword", user.getGesturepassword());
		// sex and datetime are always written, so an upsert overwrites the stored sex and
		// refreshes the login time even when every text is null.
		cv.put("sex", user.getSex());
		cv.put("datetime", now());
		return cv;
	}

	private static void putIfSet(ContentValues cv, String key, String value) {
		// Leaving a null text out, rather than storing NULL, is what lets an update keep the
		// stored value; on insert, left-out columns take the table defaults.
		if (value != null) {
			cv.put(key, value);
		}
	}

	/**
	 * 添加用户
	 * 
	 * @return the new row id, -1 on failure
	 */
	public long insert(User user) {
		synchronized (DBHelper.LOCK) {
			long ret = -1;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				ret = db.insert("userinformation", null, toValues(user));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
			return ret;
		}
	}

	/**
	 * 添加或更新用户（按u_id）。 Null texts of the user keep the stored values.
	 * 
	 * @return the number of rows updated or the new row id, -1 on failure
	 */
	public long insertOrUpdate(User user) {
		synchronized (DBHelper.LOCK) {
			long ret = -1;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				ContentValues cv = toValues(user);
				// Matches on u_id only. When no row matches, the same values are inserted, so a
				// user with no stored row is created.
				int rows = db.update("userinformation", cv, "u_id = ?",
						new String[] { user.getU_id() });
				if (rows > 0) {
					ret = rows;
				} else {
					ret = db.insert("userinformation", null, cv);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
			return ret;
		}
	}

	/**
	 * 根据u_id查询用户
	 * 
	 * @return the user, or null
	 */
	public User selectbyu_id(String u_id) {
		synchronized (DBHelper.LOCK) {
			User user = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = dbHelper.getReadableDatabase();
				// With order by id and a single moveToNext, the oldest row wins when several rows
				// share a u_id.
				cursor = db.rawQuery("select * from userinformation where u_id = ? order by id",
						new String[] { u_id });
				if (cursor.moveToNext()) {
					user = readUser(cursor);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				if (db != null)
					db.close();
			}
			return user;
		}
	}

	/**
	 * 查询所有以帐号登录过的用户（有登录名的），最近登录的在前
	 * 
	 * @return never null
	 */
	public List<User> queryAllLoginNameUsers() {
		synchronized (DBHelper.LOCK) {
			List<User> users = new ArrayList<User>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = dbHelper.getReadableDatabase();
				// Rows whose loginname is NULL and rows whose loginname is empty are both left
				// out. id desc breaks ties between logins stamped in the same second.
				cursor = db.rawQuery("select * from userinformation where loginname is not null"
						+ " and loginname != '' order by datetime desc, id desc", null);
				while (cursor.moveToNext()) {
					users.add(readUser(cursor));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				if (db != null)
					db.close();
			}
			return users;
		}
	}

	/**
	 * 删除用户
	 */
	public void delUserByU_id(String u_id) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				db.delete("userinformation", "u_id = ?", new String[] { u_id });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
		}
	}

	private int updateColumn(String u_id, String column, String value) {
		synchronized (DBHelper.LOCK) {
			// Stays 1 for an unknown u_id, where update changes no row, and for an exception.
			int result = 1;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put(column, value);
				if (db.update("userinformation", cv, "u_id = ?", new String[] { u_id }) > 0) {
					result = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
			return result;
		}
	}

	/**
	 * 修改是否设置了手势密码（"true"/"false"）
	 * 
	 * @return 0 成功 1 失败
	 */
	public int updateisgesturepdByU_id(String u_id, String isgesturepd) {
		return updateColumn(u_id, "isgesturepd", isgesturepd);
	}

	/**
	 * 修改手势密码（已加密）
	 * 
	 * @return 0 成功 1 失败
	 */
	public int updategesturepdpwByU_id(String u_id, String gesturepassword) {
		return updateColumn(u_id, "gesturepassword", gesturepassword);
	}
}
