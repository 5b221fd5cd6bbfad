/*
 * Reads and writes rows of radio_child, which link a username to a radio_id with a hits count.
 * Each method takes DBHelper.LOCK, opens the database, runs one statement or one transaction, and
 * closes everything in finally. Errors are printed and not thrown, so callers see -1, null or no
 * effect. updateBroads does not increment in SQL: it stores the number it is given plus one, so
 * callers first read the current count with searchNumber.
 */
package cc.miterio.wioi.yun.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.wioi.db.DBHelper;
import cc.miterio.wioi.yun.bo.BroadcastChild;

import java.util.List;

/**
 * Access to table radio_child, a user's favourite stations with their play counts. Every method
 * holds DBHelper.LOCK and closes its database before returning.
 */
public class BroadcastChildDao {
	/**
	 * Each DAO builds its own helper; the static DBHelper.LOCK is what serializes access across
	 * instances.
	 */
	private DBHelper dbHelper;

	public BroadcastChildDao(Context context) {
		this.dbHelper = new DBHelper(context);
	}

	/**
	 * id is never put, so inserts leave it to the table.
	 */
	private static ContentValues toValues(BroadcastChild child) {
		ContentValues cv = new ContentValues();
		cv.put("radio_id", child.getRadio_id());
		cv.put("username", child.getUsername());
		cv.put("hits", child.getHits());
		return cv;
	}

	/**
	 * 添加收藏电台
	 * 
	 * @return the new row id, -1 on failure
	 */
	public long insBroadcastChild(BroadcastChild child) {
		synchronized (DBHelper.LOCK) {
			long ret = -1;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				// SQLiteDatabase.insert returns -1 rather than throwing on a constraint failure,
				// so ret stays -1 either way.
				ret = db.insert("radio_child", null, toValues(child));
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
	 * 在一个事务中添加多个收藏电台
	 */
	public void insBroadcastChilds(List<BroadcastChild> children) {
		// A null list returns without touching the database; an empty list commits an empty
		// transaction.
		if (children == null)
			return;
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				// Rows are committed together; an exception skips setTransactionSuccessful, and
				// endTransaction then rolls back every insert so far. A row whose insert returns
				// -1 does not throw, so the rest still commit.
				try {
					for (BroadcastChild child : children) {
						db.insert("radio_child", null, toValues(child));
					}
					db.setTransactionSuccessful();
				} finally {
					// endTransaction runs in this inner finally, before the outer finally closes
					// the database.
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
	 * 查询用户对一个电台的收听记录
	 * 
	 * @return the row, or null
	 */
	public BroadcastChild searchNumber(int radioId, String username) {
		synchronized (DBHelper.LOCK) {
			BroadcastChild child = null;
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = dbHelper.getReadableDatabase();
				// Duplicate rows for one station and user are possible, since nothing prevents
				// them; ordering by id makes the earliest one the result.
				c = db.rawQuery("select * from radio_child where radio_id = ? and username = ? order by id",
						new String[] { String.valueOf(radioId), username });
				if (c.moveToNext()) {
					child = new BroadcastChild();
					child.setId(c.getInt(c.getColumnIndex("id")));
					child.setRadio_id(c.getInt(c.getColumnIndex("radio_id")));
					child.setUsername(c.getString(c.getColumnIndex("username")));
					child.setHits(c.getInt(c.getColumnIndex("hits")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null)
					c.close();
				if (db != null)
					db.close();
			}
			return child;
		}
	}

	/**
	 * 收听次数加一
	 * 
	 * @param hits
	 *            the count read before; hits + 1 is stored
	 */
	public void updateBroads(int hits, int radioId, String username) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				ContentValues cv = new ContentValues();
				// Example: searchNumber read hits 4, so 5 is stored.
				cv.put("hits", hits + 1);
				// Every row matching radio_id and username gets the same count; if none match,
				// nothing is inserted.
				db.update("radio_child", cv, "radio_id = ? and username = ?",
						new String[] { String.valueOf(radioId), username });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
		}
	}

	/**
	 * 删除用户的所有收藏电台 (by username only, whatever device)
	 */
	public void delAllYunSetsByUid(String username) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				// Matches on username alone, so favourites are removed for every device of that
				// user.
				db.delete("radio_child", "username = ?", new String[] { username });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
		}
	}
}
