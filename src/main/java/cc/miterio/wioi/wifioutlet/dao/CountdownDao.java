/*
 * Keeps at most one countdown per uid and username pair. updCountdown replaces the pair's row by
 * deleting it and then inserting a new one. queryCountdown reads the row back as a long array, and
 * delCountdownByUid removes it. Each instance opens its own DBHelper, but all three methods
 * serialize on the shared DBHelper.LOCK, so they never interleave with each other or with the
 * other DAOs here. Failures are printed and swallowed, so callers see a failure only as a null
 * from queryCountdown.
 */
package cc.miterio.wioi.wifioutlet.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.wioi.db.DBHelper;

/**
 * Access to table countdown, a socket's running countdown. Every method holds DBHelper.LOCK and
 * closes its database before returning.
 */
public class CountdownDao {
	private DBHelper dbHelper;

	public CountdownDao(Context context) {
		// The helper is only used to open a database inside each call; the finally blocks close it
		// again, so nothing stays open between calls.
		this.dbHelper = new DBHelper(context);
	}

	/**
	 * 保存插座的倒计时（一台插座一条）
	 */
	public void updCountdown(String uid, String username, int operation, int command, int second, long startTime) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				// Deleting first is what keeps the one-row rule, so a second call for the same uid
				// and username replaces the earlier countdown instead of adding another.
				db.delete("countdown", "uid = ? and username = ?", new String[] { uid, username });
				ContentValues cv = new ContentValues();
				cv.put("uid", uid);
				cv.put("username", username);
				cv.put("operation", operation);
				cv.put("command", command);
				cv.put("second", second);
				cv.put("startTime", startTime);
				db.insert("countdown", null, cv);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
		}
	}

	/**
	 * 查询插座的倒计时
	 * 
	 * @return {operation, command, second, startTime}, or null when there is none
	 */
	public long[] queryCountdown(String uid, String username) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = dbHelper.getReadableDatabase();
				c = db.rawQuery("select operation, command, second, startTime from countdown where uid = ? and username = ?",
						new String[] { uid, username });
				// Only the first row is read; rows written through updCountdown leave at most one
				// per pair.
				if (c.moveToFirst()) {
					// The int columns are widened to long so one array can also carry startTime;
					// operation 1, command 0, second 600 and startTime 123456 come back as {1, 0,
					// 600, 123456}.
					return new long[] { c.getInt(0), c.getInt(1), c.getInt(2), c.getLong(3) };
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null)
					c.close();
				if (db != null)
					db.close();
			}
			// Reached both when no row matched and when the query threw, so null does not tell
			// those cases apart.
			return null;
		}
	}

	/**
	 * 删除插座的倒计时
	 */
	public void delCountdownByUid(String uid, String username) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				db.delete("countdown", "uid = ? and username = ?", new String[] { uid, username });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
		}
	}
}
