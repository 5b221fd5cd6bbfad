/*
 * Reads and saves the mode rows of table yun_model. Both reading paths go through the private
 * query helper, which maps every column into a YunModel and returns an empty list on no rows or on
 * error. updYunModel writes the whole row, trying an update on uid, username and modelNo and
 * inserting only when no row matched. Each database call holds DBHelper.LOCK and closes its cursor
 * and database in finally.
 */
package cc.miterio.wioi.yun.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.wioi.db.DBHelper;
import cc.miterio.wioi.yun.bo.YunModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to table yun_model, the Yunduo's mode settings (child, song, sleep...). A row is
 * identified by uid, username and modelNo; modelType says which mode it holds. Every method
 * holds DBHelper.LOCK and closes its database before returning.
 */
public class YunModelDao {
	/**
	 * A fresh helper per instance; the static DBHelper.LOCK orders work across instances.
	 */
	private DBHelper dbHelper;

	public YunModelDao(Context context) {
		this.dbHelper = new DBHelper(context);
	}

	/**
	 * Must be given SQL that selects all of yun_model's mapped columns, or getColumnIndex returns
	 * -1 and the getter throws. That would leave the list partly filled.
	 */
	private List<YunModel> query(String sql, String[] args) {
		synchronized (DBHelper.LOCK) {
			List<YunModel> list = new ArrayList<YunModel>();
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = dbHelper.getReadableDatabase();
				c = db.rawQuery(sql, args);
				while (c.moveToNext()) {
					YunModel m = new YunModel();
					m.setModelNo(c.getInt(c.getColumnIndex("modelNo")));
					m.setModelType(c.getInt(c.getColumnIndex("modelType")));
					m.setCycleMode(c.getInt(c.getColumnIndex("cycleMode")));
					m.setSecond(c.getInt(c.getColumnIndex("second")));
					m.setCluSters(c.getString(c.getColumnIndex("cluSters")));
					m.setCommandIdentifierField(c.getInt(c.getColumnIndex("commandIdentifierField")));
					m.setPlayload(c.getString(c.getColumnIndex("playload")));
					m.setUid(c.getString(c.getColumnIndex("uid")));
					m.setUsername(c.getString(c.getColumnIndex("username")));
					list.add(m);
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
	 * 查询一种模式的设置
	 * 
	 * @return never null
	 */
	public List<YunModel> queryAllYunModel(String username, String uid, int modelType) {
		// Rows come back ordered by modelNo, so the first one has the lowest mode number of this
		// type.
		return query("select * from yun_model where uid = ? and username = ? and modelType = ? order by modelNo",
				new String[] { uid, username, String.valueOf(modelType) });
	}

	/**
	 * 查询一种模式的设置（第一条）. Note the order of the arguments: uid first.
	 * 
	 * @return the row, or null
	 */
	public YunModel queryAllYunNoByUidAndNameAndType(String uid, String username, int modelType) {
		// Passes username and uid back in queryAllYunModel's order, swapped from this method's own
		// order.
		List<YunModel> list = queryAllYunModel(username, uid, modelType);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 查询设备已用的模式号
	 * 
	 * @return never null
	 */
	public List<Integer> queryAllTimmingNoByUid(String uid, String username) {
		List<Integer> nos = new ArrayList<Integer>();
		// Full rows are read through query only to take their modelNo values, ascending.
		for (YunModel m : query("select * from yun_model where uid = ? and username = ? order by modelNo",
				new String[] { uid, username })) {
			nos.add(m.getModelNo());
		}
		return nos;
	}

	/**
	 * 保存模式设置（有则改，无则加）
	 * 
	 * @return 0 成功 1 失败
	 */
	public int updYunModel(YunModel m) {
		synchronized (DBHelper.LOCK) {
			// The result becomes 0 only after a write succeeds; exceptions leave it at 1.
			int result = 1;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put("modelNo", m.getModelNo());
				cv.put("modelType", m.getModelType());
				cv.put("cycleMode", m.getCycleMode());
				cv.put("second", m.getSecond());
				cv.put("cluSters", m.getCluSters());
				cv.put("commandIdentifierField", m.getCommandIdentifierField());
				cv.put("playload", m.getPlayload());
				cv.put("uid", m.getUid());
				cv.put("username", m.getUsername());
				// modelType is not in the match. Example: saving modelNo 2 with type 5 over an
				// existing modelNo 2 of type 3 turns that row into type 5.
				int rows = db.update("yun_model", cv, "uid = ? and username = ? and modelNo = ?",
						new String[] { m.getUid(), m.getUsername(), String.valueOf(m.getModelNo()) });
				// The insert runs only when the update changed no rows; an insert result of -1
				// keeps the result at 1.
				if (rows > 0 || db.insert("yun_model", null, cv) >= 0) {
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
}
