/*
 * Stores timers and turns rows into Timing objects through readTiming. updTiming works as an
 * upsert: it first tries to update the row with the same uid, username and number, and inserts
 * only when nothing matched. The two queries return lists ordered by timmingNo, and those lists
 * are empty rather than null when a query fails. delYunduoTimmingByUid also removes the rgb_time
 * and music_radio_time rows that share the timer's number, while delAllTimmingsByUid touches
 * timming alone.
 */
package cc.miterio.wioi.wifioutlet.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.wioi.db.DBHelper;
import cc.miterio.wioi.wifioutlet.bo.Timing;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to table timming, the timers of a socket or Yunduo. A timer is identified by uid,
 * username and timmingNo. timmingNo has no declared type, so SQLite keeps whatever type it is
 * given; lookups cast both sides to integer. Every method holds DBHelper.LOCK and closes its
 * database before returning.
 */
public class TimingDao {
	private DBHelper dbHelper;

	public TimingDao(Context context) {
		this.dbHelper = new DBHelper(context);
	}

	/**
	 * Columns are looked up by name, so this works with select * whatever the column order. It
	 * reads only the cursor's current row and does not move the cursor.
	 */
	private static Timing readTiming(Cursor c) {
		Timing t = new Timing();
		t.setTimmingNo(c.getInt(c.getColumnIndex("timmingNo")));
		t.setName(c.getString(c.getColumnIndex("name")));
		t.setUsername(c.getString(c.getColumnIndex("username")));
		t.setValue(c.getInt(c.getColumnIndex("value")));
		t.setYear(c.getInt(c.getColumnIndex("year")));
		t.setMonth(c.getInt(c.getColumnIndex("month")));
		t.setDay(c.getInt(c.getColumnIndex("day")));
		t.setHour(c.getInt(c.getColumnIndex("hour")));
		t.setMinute(c.getInt(c.getColumnIndex("minute")));
		t.setSecond(c.getInt(c.getColumnIndex("second")));
		t.setWeek(c.getInt(c.getColumnIndex("week")));
		t.setUid(c.getString(c.getColumnIndex("uid")));
		t.setUtype(c.getInt(c.getColumnIndex("utype")));
		t.setStype(c.getInt(c.getColumnIndex("stype")));
		t.setOffFlag(c.getInt(c.getColumnIndex("offFlag")));
		return t;
	}

	/**
	 * 查询设备的所有定时，按定时号排序. Note the order of the arguments: username first.
	 * 
	 * @return never null
	 */
	public List<Timing> queryAllTimmingByUid(String username, String uid) {
		synchronized (DBHelper.LOCK) {
			List<Timing> list = new ArrayList<Timing>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = dbHelper.getReadableDatabase();
				// The bind order is uid then username, the reverse of this method's parameter
				// order.
				cursor = db.rawQuery("select * from timming where uid = ? and username = ? order by timmingNo",
						new String[] { uid, username });
				// Every matching row is added. On an exception the rows read so far are still
				// returned.
				while (cursor.moveToNext()) {
					list.add(readTiming(cursor));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				if (db != null)
					db.close();
			}
			return list;
		}
	}

	/**
	 * 查询设备已用的定时号
	 * 
	 * @return never null
	 */
	public List<Integer> queryAllTimmingNoByUid(String uid, String username) {
		synchronized (DBHelper.LOCK) {
			List<Integer> list = new ArrayList<Integer>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = dbHelper.getReadableDatabase();
				cursor = db.rawQuery("select timmingNo from timming where uid = ? and username = ? order by timmingNo",
						new String[] { uid, username });
				while (cursor.moveToNext()) {
					// getInt turns a timmingNo stored as text into its number, so the list holds
					// plain integers either way.
					list.add(cursor.getInt(0));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				if (db != null)
					db.close();
			}
			return list;
		}
	}

	/**
	 * 保存定时（有则改，无则加）
	 * 
	 * @return 0 成功 1 失败
	 */
	public int updTiming(Timing t) {
		synchronized (DBHelper.LOCK) {
			// Starting at 1 means any exception before a successful write leaves the failure code.
			int result = 1;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put("timmingNo", t.getTimmingNo());
				cv.put("name", t.getName());
				cv.put("username", t.getUsername());
				cv.put("value", t.getValue());
				cv.put("year", t.getYear());
				cv.put("month", t.getMonth());
				cv.put("day", t.getDay());
				cv.put("hour", t.getHour());
				cv.put("minute", t.getMinute());
				cv.put("second", t.getSecond());
				cv.put("week", t.getWeek());
				cv.put("uid", t.getUid());
				cv.put("utype", t.getUtype());
				cv.put("stype", t.getStype());
				cv.put("offFlag", t.getOffFlag());
				// A stored timmingNo of '3' as text and a Timing number of 3 both cast to 3, so
				// the existing row is updated rather than duplicated.
				int rows = db.update("timming", cv, "uid = ? and username = ? and cast(timmingNo as integer) = cast(? as integer)",
						new String[] { t.getUid(), t.getUsername(), String.valueOf(t.getTimmingNo()) });
				if (rows > 0) {
					result = 0;
				} else if (db.insert("timming", null, cv) >= 0) {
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
	 * 删除云朵的一个定时，连同它的灯光定时(rgb_time)和音乐电台定时(music_radio_time)
	 */
	public void delYunduoTimmingByUid(String uid, int timmingNo, String username) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				String no = String.valueOf(timmingNo);
				// The three deletes commit together; if any of them throws, endTransaction runs
				// without setTransactionSuccessful and all three are rolled back.
				db.beginTransaction();
				try {
					db.delete("timming", "uid = ? and username = ? and cast(timmingNo as integer) = cast(? as integer)", new String[] { uid, username, no });
					// The related tables are matched on timeNo against the same number text as the
					// timer.
					db.delete("rgb_time", "uid = ? and username = ? and timeNo = ?", new String[] { uid, username, no });
					db.delete("music_radio_time", "uid = ? and username = ? and timeNo = ?", new String[] { uid, username, no });
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
		}
	}

	/**
	 * 删除设备的所有定时
	 */
	public void delAllTimmingsByUid(String uid, String username) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				// Only timming rows go; the rgb_time and music_radio_time rows of the device are
				// left as they are.
				db.delete("timming", "uid = ? and username = ?", new String[] { uid, username });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
		}
	}
}
