/*
 * Keeps the category lookup tables m_channel_type, m_ft_type and m_equ. initTvChannel replaces the
 * rows of all three together from caller-supplied lists, and the two queries read channel and
 * programme categories back as beans ordered by the temp column. Each DAO builds its own DBHelper,
 * but all of them synchronize on the one static DBHelper.LOCK, so seeding cannot interleave with a
 * query.
 */
package cc.miterio.wioi.ir.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.wioi.db.DBHelper;
import cc.miterio.wioi.ir.bo.DBChannelType;
import cc.miterio.wioi.ir.bo.DBDeviceType;
import cc.miterio.wioi.ir.bo.DBVideoType;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to the programme category tables m_channel_type, m_ft_type and m_equ. Every method holds
 * DBHelper.LOCK and closes its database before returning.
 */
public class TvChannelDao {
	private DBHelper dbHelper;

	public TvChannelDao(Context context) {
		this.dbHelper = new DBHelper(context);
	}

	/**
	 * 初始化频道类型、节目类型和设备类型。The three tables are emptied first, so calling this again
	 * does not duplicate rows; all of it runs in one transaction.
	 */
	public void initTvChannel(List<DBChannelType> channels, List<DBVideoType> videos,
			List<DBDeviceType> devices) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// When any delete or insert throws, setTransactionSuccessful is skipped and
			// endTransaction rolls back, so the tables keep what they held before the call.
			db.beginTransaction();
			try {
				db.delete("m_channel_type", null, null);
				db.delete("m_ft_type", null, null);
				db.delete("m_equ", null, null);
				// A null list leaves its table empty, since the delete above has already run.
				if (channels != null) {
					for (DBChannelType type : channels) {
						ContentValues values = new ContentValues();
						values.put("id", type.id);
						values.put("name", type.name);
						db.insert("m_channel_type", null, values);
					}
				}
				if (videos != null) {
					for (DBVideoType type : videos) {
						ContentValues values = new ContentValues();
						values.put("id", type.id);
						values.put("name", type.name);
						db.insert("m_ft_type", null, values);
					}
				}
				if (devices != null) {
					for (DBDeviceType type : devices) {
						ContentValues values = new ContentValues();
						values.put("id", type.id);
						values.put("name", type.name);
						db.insert("m_equ", null, values);
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// endTransaction must run before close, and it commits only when
				// setTransactionSuccessful was reached.
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * 查询频道类型，按插入顺序
	 */
	public List<DBChannelType> queryChannelTypes() {
		synchronized (DBHelper.LOCK) {
			List<DBChannelType> list = new ArrayList<DBChannelType>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = dbHelper.getReadableDatabase();
				// On a failed query the exception is printed and the list is returned empty or
				// partly filled.
				cursor = db.rawQuery("select id, name from m_channel_type order by temp", null);
				while (cursor.moveToNext()) {
					list.add(new DBChannelType(cursor.getInt(0), cursor.getString(1)));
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
	 * 查询节目类型，按插入顺序
	 */
	public List<DBVideoType> queryVideoTypes() {
		synchronized (DBHelper.LOCK) {
			List<DBVideoType> list = new ArrayList<DBVideoType>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = dbHelper.getReadableDatabase();
				cursor = db.rawQuery("select id, name from m_ft_type order by temp", null);
				while (cursor.moveToNext()) {
					list.add(new DBVideoType(cursor.getInt(0), cursor.getString(1)));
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
}
