package cc.miterio.wioi.yun.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.wioi.db.DBHelper;
import cc.miterio.wioi.yun.bo.DeviceStatus;

/**
 * Access to table device_status, the last light and music state a Yunduo reported (one row per
 * uid and user). Every method holds DBHelper.LOCK and closes its database before returning.
 */
public class DeviceStatusDao {
	private DBHelper dbHelper;

	public DeviceStatusDao(Context context) {
		this.dbHelper = new DBHelper(context);
	}

	/**
	 * 查询云朵的状态
	 * 
	 * @return the row, or null
	 */
	public DeviceStatus queryDeviceStatus(String username, String uid) {
		synchronized (DBHelper.LOCK) {
			DeviceStatus s = null;
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = dbHelper.getReadableDatabase();
				c = db.rawQuery("select * from device_status where uid = ? and username = ?",
						new String[] { uid, username });
				if (c.moveToNext()) {
					s = new DeviceStatus();
					s.setCluSters(c.getString(c.getColumnIndex("cluSters")));
					s.setCommandIdentifierField(c.getInt(c.getColumnIndex("commandIdentifierField")));
					s.setPlayload(c.getString(c.getColumnIndex("playload")));
					s.setVolume(c.getInt(c.getColumnIndex("volume")));
					s.setCurrentType(c.getInt(c.getColumnIndex("currentType")));
					s.setCurrentOrder(c.getInt(c.getColumnIndex("currentOrder")));
					s.setCycleMode(c.getInt(c.getColumnIndex("cycleMode")));
					s.setRingName(c.getString(c.getColumnIndex("ringName")));
					s.setLastMusicName(c.getString(c.getColumnIndex("lastMusicName")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null)
					c.close();
				if (db != null)
					db.close();
			}
			return s;
		}
	}

	/** Updates the row of uid and user with cv, or inserts one. 0 成功 1 失败 */
	private int upsert(String username, String uid, ContentValues cv) {
		synchronized (DBHelper.LOCK) {
			int result = 1;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				int rows = db.update("device_status", cv, "uid = ? and username = ?",
						new String[] { uid, username });
				if (rows > 0) {
					result = 0;
				} else {
					cv.put("uid", uid);
					cv.put("username", username);
					if (db.insert("device_status", null, cv) >= 0) {
						result = 0;
					}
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
	 * 保存云朵的灯光状态
	 * 
	 * @return 0 成功 1 失败
	 */
	public int updYunDuoStatus(String username, String uid, String cluSters, int commandIdentifierField,
			String playload, int second) {
		ContentValues cv = new ContentValues();
		cv.put("cluSters", cluSters);
		cv.put("commandIdentifierField", commandIdentifierField);
		cv.put("playload", playload);
		cv.put("second", second);
		return upsert(username, uid, cv);
	}

	/**
	 * 保存云朵的音乐电台状态. When something other than the radio (type 2) is playing, ringName is
	 * a music file and is also kept as lastMusicName, which the music player resumes.
	 * 
	 * @return 0 成功 1 失败
	 */
	public int updYunDuoStatus(String username, String uid, int volume, int currentType, int currentOrder,
			int cycleMode, int linkType, String ringName) {
		ContentValues cv = new ContentValues();
		cv.put("volume", volume);
		cv.put("currentType", currentType);
		cv.put("currentOrder", currentOrder);
		cv.put("cycleMode", cycleMode);
		cv.put("linkType", linkType);
		cv.put("ringName", ringName);
		if (currentType != 2 && ringName != null && !"".equals(ringName)) {
			cv.put("lastMusicName", ringName);
		}
		return upsert(username, uid, cv);
	}
}
