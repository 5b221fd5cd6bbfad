package cc.miterio.wioi.yun.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.wioi.db.DBHelper;
import cc.miterio.wioi.yun.bo.YunSet;

/**
 * Access to table yun_set, a Yunduo's settings (one row per uid and user). nightmode and time
 * are integer columns that hold comma lists such as "1,0,2,0"; SQLite keeps such text as it is.
 * Every method holds DBHelper.LOCK and closes its database before returning.
 */
public class YunSetDao {
	private DBHelper dbHelper;

	public YunSetDao(Context context) {
		this.dbHelper = new DBHelper(context);
	}

	/**
	 * 查询云朵设置
	 * 
	 * @return the row, or null
	 */
	public YunSet queryYunSetByUidAndName(String uid, String username) {
		synchronized (DBHelper.LOCK) {
			YunSet s = null;
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = dbHelper.getReadableDatabase();
				c = db.rawQuery("select * from yun_set where uid = ? and username = ?", new String[] { uid, username });
				if (c.moveToNext()) {
					s = new YunSet();
					s.setModelNo(c.getInt(c.getColumnIndex("modelNo")));
					s.setOpen(c.getInt(c.getColumnIndex("open")));
					s.setDaymode(c.getString(c.getColumnIndex("daymode")));
					s.setNightmode(c.getString(c.getColumnIndex("nightmode")));
					s.setTime(c.getString(c.getColumnIndex("time")));
					s.setStartaudio(c.getInt(c.getColumnIndex("startaudio")));
					s.setDlna(c.getInt(c.getColumnIndex("dlna")));
					s.setAp(c.getInt(c.getColumnIndex("ap")));
					s.setSsid(c.getString(c.getColumnIndex("ssid")));
					s.setUsername(c.getString(c.getColumnIndex("username")));
					s.setUid(c.getString(c.getColumnIndex("uid")));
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
				int rows = db.update("yun_set", cv, "uid = ? and username = ?", new String[] { uid, username });
				if (rows > 0) {
					result = 0;
				} else {
					cv.put("uid", uid);
					cv.put("username", username);
					if (db.insert("yun_set", null, cv) >= 0) {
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
	 * 保存整行设置（从设备读到的表）
	 * 
	 * @return 0 成功 1 失败
	 */
	public int updYunSet(YunSet s) {
		ContentValues cv = new ContentValues();
		cv.put("modelNo", s.getModelNo());
		cv.put("open", s.getOpen());
		cv.put("daymode", s.getDaymode());
		cv.put("nightmode", s.getNightmode());
		cv.put("time", s.getTime());
		cv.put("startaudio", s.getStartaudio());
		cv.put("dlna", s.getDlna());
		cv.put("ap", s.getAp());
		cv.put("ssid", s.getSsid());
		return upsert(s.getUsername(), s.getUid(), cv);
	}

	/**
	 * 保存AP开关（1开 2关）
	 * 
	 * @return 0 成功 1 失败
	 */
	public int updYunSetAp(String username, String uid, int ap) {
		ContentValues cv = new ContentValues();
		cv.put("ap", ap);
		return upsert(username, uid, cv);
	}

	/**
	 * 保存DLNA开关
	 * 
	 * @return 0 成功 1 失败
	 */
	public int updYunSetDlna(String username, String uid, int dlna) {
		ContentValues cv = new ContentValues();
		cv.put("dlna", dlna);
		return upsert(username, uid, cv);
	}

	/**
	 * 保存提示音开关（1开 2关）
	 * 
	 * @return 0 成功 1 失败
	 */
	public int updYunSetStartaudio(String username, String uid, int startaudio) {
		ContentValues cv = new ContentValues();
		cv.put("startaudio", startaudio);
		return upsert(username, uid, cv);
	}

	/**
	 * 保存夜灯模式: on/off, the light ("h,s,l,white") and the hours ("start,0,end,0")
	 * 
	 * @return 0 成功 1 失败
	 */
	public int updYunSetNightModel(String username, String uid, int open, String nightmode, String time) {
		ContentValues cv = new ContentValues();
		cv.put("open", open);
		cv.put("nightmode", nightmode);
		cv.put("time", time);
		return upsert(username, uid, cv);
	}

	/**
	 * 保存默认上电状态: the power-on light ("h,s,l,white")
	 * 
	 * @return 0 成功 1 失败
	 */
	public int updYunSetDaymode(String username, String uid, String daymode) {
		ContentValues cv = new ContentValues();
		cv.put("daymode", daymode);
		return upsert(username, uid, cv);
	}

	/**
	 * 删除云朵设置
	 */
	public void delAllYunSetsByUid(String uid, String username) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				db.delete("yun_set", "uid = ? and username = ?", new String[] { uid, username });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
		}
	}
}
