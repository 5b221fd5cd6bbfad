/*
 * Records, for each uid, username and device table number, the table version last read from the
 * device. insYunVersions seeds one row at version 0 for each number in YUN_TABLES and skips
 * numbers already present, so stored versions survive a repeated call.
 * queryOutletVerionByUidAndTableNo reads one row back. delTableVerionByUid drops all of a device's
 * rows for that user at once.
 */
package cc.miterio.wioi.wifioutlet.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.wioi.db.DBHelper;
import cc.miterio.wioi.wifioutlet.bo.WifiDevicesVersion;

/**
 * Access to table wifiDevicesVersion: the version of each device table (by table number) last
 * read from a device, per uid and user. Every method holds DBHelper.LOCK and closes its database
 * before returning.
 */
public class WifiDevicesVersionDao {
	/**
	 * The device tables of a Yunduo: 1 versions, 3 timming, 4 wifiDevices, 7 rgb_time,
	 * 8 music_radio_time, 9 yun_model, 10 device_status, 11 yun_set.
	 */
	private static final int[] YUN_TABLES = { 1, 3, 4, 7, 8, 9, 10, 11 };

	private DBHelper dbHelper;

	public WifiDevicesVersionDao(Context context) {
		this.dbHelper = new DBHelper(context);
	}

	/**
	 * 根据uid和表号查询表版本
	 * 
	 * @return the row, or null
	 */
	public WifiDevicesVersion queryOutletVerionByUidAndTableNo(String uid, int tableNo, String username) {
		synchronized (DBHelper.LOCK) {
			WifiDevicesVersion version = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = dbHelper.getReadableDatabase();
				cursor = db.rawQuery("select * from wifiDevicesVersion where uid = ? and tableNo = ? and username = ?",
						new String[] { uid, String.valueOf(tableNo), username });
				// Only the first row is read; insYunVersions never adds a second row for the same
				// uid, table number and username.
				if (cursor.moveToNext()) {
					version = new WifiDevicesVersion();
					version.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					version.setTableNo(cursor.getInt(cursor.getColumnIndex("tableNo")));
					version.setTableVersion(cursor.getInt(cursor.getColumnIndex("tableVersion")));
					version.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				if (db != null)
					db.close();
			}
			return version;
		}
	}

	/**
	 * 插入云朵的各表版本（版本0，表示还没有读过）. Tables already present are left as they are.
	 */
	public void insYunVersions(String uid, String username) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				// All seed rows commit together; a throw leaves endTransaction without
				// setTransactionSuccessful, which rolls back every row inserted so far.
				db.beginTransaction();
				try {
					for (int tableNo : YUN_TABLES) {
						// The existence check runs inside the transaction and under LOCK, so no
						// other call in these DAOs can insert the same row between check and
						// insert. If rows for 3 and 4 already exist, six rows are added.
						Cursor cursor = db.rawQuery(
								"select tableNo from wifiDevicesVersion where uid = ? and tableNo = ? and username = ?",
								new String[] { uid, String.valueOf(tableNo), username });
						boolean exists = cursor.moveToNext();
						// Closing each cursor before the insert keeps a single cursor open at a
						// time through the eight passes.
						cursor.close();
						if (!exists) {
							ContentValues cv = new ContentValues();
							cv.put("uid", uid);
							cv.put("tableNo", tableNo);
							// Version 0 marks a table as never read, so the first comparison with
							// a device's version sees it as changed.
							cv.put("tableVersion", 0);
							cv.put("username", username);
							db.insert("wifiDevicesVersion", null, cv);
						}
					}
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
	 * 删除设备的所有表版本
	 */
	public void delTableVerionByUid(String uid, String username) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				// No tableNo condition, so the rows of all table numbers go together.
				db.delete("wifiDevicesVersion", "uid = ? and username = ?", new String[] { uid, username });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
		}
	}
}
