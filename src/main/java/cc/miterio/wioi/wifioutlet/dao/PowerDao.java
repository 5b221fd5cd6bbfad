/*
 * Keeps a log of power readings per socket uid and sums them over a time window. addPower appends
 * one row per reading, with no check for duplicates. queryPowerSum totals w over the rows at or
 * after fromTime, and delPowerByUid clears the whole history of a uid. Rows carry no username, so
 * one uid's readings are the same for every account.
 */
package cc.miterio.wioi.wifioutlet.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.wioi.db.DBHelper;

/**
 * Access to table power, the power readings of a socket (no username column). Every method
 * holds DBHelper.LOCK and closes its database before returning.
 */
public class PowerDao {
	private DBHelper dbHelper;

	public PowerDao(Context context) {
		this.dbHelper = new DBHelper(context);
	}

	/**
	 * 插座从某时刻(秒)起的电量之和
	 */
	public int queryPowerSum(String uid, long fromTime) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = dbHelper.getReadableDatabase();
				// The time bound is bound as text. An aggregate without group by always yields
				// exactly one row, so moveToFirst succeeds even for a uid with no readings.
				c = db.rawQuery("select sum(w) from power where uid = ? and time >= ?",
						new String[] { uid, String.valueOf(fromTime) });
				// Readings of 5, 7 and 3 at times 100, 200 and 300, queried with fromTime 200,
				// give 7 + 3 = 10. The sum is narrowed to int by getInt.
				return c.moveToFirst() ? c.getInt(0) : 0;
			} catch (Exception e) {
				e.printStackTrace();
				// A failed query returns 0, the same value as a socket with no readings.
				return 0;
			} finally {
				if (c != null)
					c.close();
				if (db != null)
					db.close();
			}
		}
	}

	/**
	 * 存一次插座的电量读数(time为秒)
	 */
	public void addPower(String uid, int w, long time) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("w", w);
				values.put("time", time);
				values.put("uid", uid);
				db.insert("power", null, values);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
		}
	}

	/**
	 * 删除插座的电量数据
	 */
	public void delPowerByUid(String uid) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				db.delete("power", "uid = ?", new String[] { uid });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
		}
	}
}
