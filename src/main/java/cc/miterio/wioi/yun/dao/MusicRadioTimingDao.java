/*
 * Keeps the music and radio entries of device timers in music_radio_time. Reads return lists
 * ordered by musicRadioTimeNo: either one timer's entries, selected by timeNo, or every entry
 * number in use for a device and user. updMusicRadioTiming saves an entry by trying an update on
 * its key and inserting only when no row matched. delMusicRadioTiming removes an entry by the same
 * key. Each method holds DBHelper.LOCK for its whole run and closes cursor and database in
 * finally. Errors are only printed, so reads then return whatever was collected.
 */
package cc.miterio.wioi.yun.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.wioi.db.DBHelper;
import cc.miterio.wioi.yun.bo.MusicRadioTiming;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to table music_radio_time, the music or radio part of Yunduo timers. A row is
 * identified by uid, username and musicRadioTimeNo; timeNo links it to its timer in table
 * timming. Every method holds DBHelper.LOCK and closes its database before returning.
 */
public class MusicRadioTimingDao {
	/**
	 * Each instance has its own helper; the shared static lock is what keeps calls from different
	 * instances apart.
	 */
	private DBHelper dbHelper;

	public MusicRadioTimingDao(Context context) {
		this.dbHelper = new DBHelper(context);
	}

	/**
	 * 查询一个定时的音乐电台设置
	 * 
	 * @return never null
	 */
	public List<MusicRadioTiming> queryAllMusicRadioTiming(String username, String uid, int timeNo) {
		synchronized (DBHelper.LOCK) {
			List<MusicRadioTiming> list = new ArrayList<MusicRadioTiming>();
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = dbHelper.getReadableDatabase();
				// timeNo is bound as text; SQLite's column affinity lets it match the stored
				// number.
				c = db.rawQuery("select * from music_radio_time where uid = ? and username = ? and timeNo = ?"
						+ " order by musicRadioTimeNo", new String[] { uid, username, String.valueOf(timeNo) });
				// On an exception partway through, the rows read so far are still returned.
				while (c.moveToNext()) {
					MusicRadioTiming t = new MusicRadioTiming();
					t.setMusicRadioTimeNo(c.getInt(c.getColumnIndex("musicRadioTimeNo")));
					t.setTimeNo(c.getInt(c.getColumnIndex("timeNo")));
					t.setStatus(c.getInt(c.getColumnIndex("status")));
					t.setType(c.getInt(c.getColumnIndex("type")));
					t.setLinkLength(c.getInt(c.getColumnIndex("linkLength")));
					t.setRingLink(c.getString(c.getColumnIndex("ringLink")));
					t.setRingName(c.getString(c.getColumnIndex("ringName")));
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
	 * 查询设备已用的音乐电台定时号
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
				// Only one column is selected, so index 0 below is that number.
				c = db.rawQuery("select musicRadioTimeNo from music_radio_time where uid = ? and username = ?"
						+ " order by musicRadioTimeNo", new String[] { uid, username });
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
	 * 保存音乐电台定时（有则改，无则加）
	 * 
	 * @return 0 成功 1 失败
	 */
	public int updMusicRadioTiming(MusicRadioTiming t) {
		synchronized (DBHelper.LOCK) {
			// The result starts at 1 and becomes 0 only after a successful write, so any exception
			// yields 1.
			int result = 1;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				ContentValues cv = new ContentValues();
				// The key columns are put as well, so that an insert gets them; an update rewrites
				// them with the same values.
				cv.put("musicRadioTimeNo", t.getMusicRadioTimeNo());
				cv.put("timeNo", t.getTimeNo());
				cv.put("status", t.getStatus());
				cv.put("type", t.getType());
				cv.put("linkLength", t.getLinkLength());
				cv.put("ringLink", t.getRingLink());
				cv.put("ringName", t.getRingName());
				cv.put("uid", t.getUid());
				cv.put("username", t.getUsername());
				// timeNo is not in the match, so saving an existing entry number with another
				// timeNo moves that entry to the other timer.
				int rows = db.update("music_radio_time", cv, "uid = ? and username = ? and musicRadioTimeNo = ?",
						new String[] { t.getUid(), t.getUsername(), String.valueOf(t.getMusicRadioTimeNo()) });
				// Short-circuit: if the update touched a row, the insert is skipped. Example: if
				// entry 3 exists, the update returns 1 and result is 0. If it does not, the update
				// returns 0, and an insert result of -1 leaves result at 1.
				if (rows > 0 || db.insert("music_radio_time", null, cv) >= 0) {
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
	 * 删除一个音乐电台定时（设备上已删除的）
	 */
	public void delMusicRadioTiming(MusicRadioTiming t) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				// Only uid, username and musicRadioTimeNo of t are used. Nothing is returned, and
				// a missing row is not an error.
				db.delete("music_radio_time", "uid = ? and username = ? and musicRadioTimeNo = ?",
						new String[] { t.getUid(), t.getUsername(), String.valueOf(t.getMusicRadioTimeNo()) });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
		}
	}
}
