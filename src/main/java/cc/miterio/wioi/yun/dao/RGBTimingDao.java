/*
 * Keeps the light entries of device timers in rgb_time. The code can list one timer's entries by
 * timeNo, list every rgbTimeNo a device and user already use, save an entry by update-then-insert
 * on its key, and delete one entry. Every method runs under DBHelper.LOCK and closes cursor and
 * database in finally. Exceptions are printed rather than thrown.
 */
package cc.miterio.wioi.yun.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.wioi.db.DBHelper;
import cc.miterio.wioi.yun.bo.RGBTiming;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to table rgb_time, the light part of Yunduo timers. A row is identified by uid,
 * username and rgbTimeNo; timeNo links it to its timer in table timming. Every method holds
 * DBHelper.LOCK and closes its database before returning.
 */
public class RGBTimingDao {
	/**
	 * The static DBHelper.LOCK, not this per-instance helper, is what serializes calls across DAO
	 * instances.
	 */
	private DBHelper dbHelper;

	public RGBTimingDao(Context context) {
		this.dbHelper = new DBHelper(context);
	}

	/**
	 * 查询一个定时的灯光设置
	 * 
	 * @return never null
	 */
	public List<RGBTiming> queryAllRGBTiming(String username, String uid, int timeNo) {
		synchronized (DBHelper.LOCK) {
			List<RGBTiming> list = new ArrayList<RGBTiming>();
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = dbHelper.getReadableDatabase();
				// The ORDER BY makes the list follow rgbTimeNo; timeNo is bound as a string and
				// compared under the column's affinity.
				c = db.rawQuery("select * from rgb_time where uid = ? and username = ? and timeNo = ? order by rgbTimeNo",
						new String[] { uid, username, String.valueOf(timeNo) });
				// Rows read before an exception stay in the returned list.
				while (c.moveToNext()) {
					RGBTiming t = new RGBTiming();
					t.setRgbTimeNo(c.getInt(c.getColumnIndex("rgbTimeNo")));
					t.setTimeNo(c.getInt(c.getColumnIndex("timeNo")));
					t.setStatus(c.getInt(c.getColumnIndex("status")));
					t.setCluSters(c.getString(c.getColumnIndex("cluSters")));
					t.setCommandIdentifierField(c.getInt(c.getColumnIndex("commandIdentifierField")));
					t.setPlayload(c.getString(c.getColumnIndex("playload")));
					t.setUid(c.getString(c.getColumnIndex("uid")));
					t.setUsername(c.getString(c.getColumnIndex("username")));
					list.add(t);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null)
					c.close();
				if (db != null)
					db.close();
			}
			return list;
		}
	}

	/**
	 * 查询设备已用的灯光定时号
	 * 
	 * @return never null
	 */
	public List<Integer> queryAllTimmingNoByUid(String uid, String username) {
		synchronized (DBHelper.LOCK) {
			List<Integer> list = new ArrayList<Integer>();
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = dbHelper.getReadableDatabase();
				// A single column is selected, which is why getInt(0) below reads the entry
				// number.
				c = db.rawQuery("select rgbTimeNo from rgb_time where uid = ? and username = ? order by rgbTimeNo",
						new String[] { uid, username });
				while (c.moveToNext()) {
					list.add(c.getInt(0));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null)
					c.close();
				if (db != null)
					db.close();
			}
			return list;
		}
	}

	/**
	 * 保存灯光定时（有则改，无则加）
	 * 
	 * @return 0 成功 1 失败
	 */
	public int updRGBTiming(RGBTiming t) {
		synchronized (DBHelper.LOCK) {
			// The result stays 1 unless a write succeeds, so a thrown exception also reports 1.
			int result = 1;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				ContentValues cv = new ContentValues();
				// The key fields go into cv so that the insert path has them; on update they are
				// rewritten unchanged.
				cv.put("rgbTimeNo", t.getRgbTimeNo());
				cv.put("timeNo", t.getTimeNo());
				cv.put("status", t.getStatus());
				cv.put("cluSters", t.getCluSters());
				cv.put("commandIdentifierField", t.getCommandIdentifierField());
				cv.put("playload", t.getPlayload());
				cv.put("uid", t.getUid());
				cv.put("username", t.getUsername());
				// The match ignores timeNo, so an entry saved with a different timeNo is
				// reassigned rather than duplicated.
				int rows = db.update("rgb_time", cv, "uid = ? and username = ? and rgbTimeNo = ?",
						new String[] { t.getUid(), t.getUsername(), String.valueOf(t.getRgbTimeNo()) });
				// The insert is tried only when the update matched no row. Example: for a new
				// rgbTimeNo 2, the update returns 0 and the insert returns the row id, so the
				// result is 0. An insert returning -1 keeps the result at 1.
				if (rows > 0 || db.insert("rgb_time", null, cv) >= 0) {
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
	 * 删除一个灯光定时（设备上已删除的）
	 */
	public void delRGBTiming(RGBTiming t) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				// Deletes by uid, username and rgbTimeNo only. It reports nothing, and a row that
				// is already gone is not an error.
				db.delete("rgb_time", "uid = ? and username = ? and rgbTimeNo = ?",
						new String[] { t.getUid(), t.getUsername(), String.valueOf(t.getRgbTimeNo()) });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
		}
	}
}
