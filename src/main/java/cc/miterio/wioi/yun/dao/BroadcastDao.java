package cc.miterio.wioi.yun.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.wioi.db.DBHelper;
import cc.miterio.wioi.yun.bo.BroadcastModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to table radio_list, the radio stations (shared by all users; indexNo gives their
 * order), and to the user's favourites through radio_child. Every method holds DBHelper.LOCK
 * and closes its database before returning.
 */
public class BroadcastDao {
	private DBHelper dbHelper;

	public BroadcastDao(Context context) {
		this.dbHelper = new DBHelper(context);
	}

	private List<BroadcastModel> query(String sql, String[] args) {
		synchronized (DBHelper.LOCK) {
			List<BroadcastModel> list = new ArrayList<BroadcastModel>();
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = dbHelper.getReadableDatabase();
				c = db.rawQuery(sql, args);
				while (c.moveToNext()) {
					BroadcastModel m = new BroadcastModel();
					m.setId(c.getInt(c.getColumnIndex("id")));
					m.setBroadcast(c.getString(c.getColumnIndex("broadcast")));
					m.setUrl(c.getString(c.getColumnIndex("url")));
					m.setIsOften(c.getInt(c.getColumnIndex("isOften")));
					m.setIndexNo(c.getInt(c.getColumnIndex("indexNo")));
					m.setIsDefine(c.getInt(c.getColumnIndex("isDefine")));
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

	private BroadcastModel first(String sql, String[] args) {
		List<BroadcastModel> list = query(sql, args);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 在一个事务中添加多个电台 (the row ids are assigned by the table)
	 */
	public void insBroadcasts(List<BroadcastModel> models) {
		if (models == null)
			return;
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				try {
					for (BroadcastModel m : models) {
						ContentValues cv = new ContentValues();
						cv.put("broadcast", m.getBroadcast());
						cv.put("url", m.getUrl());
						cv.put("isOften", m.getIsOften());
						cv.put("indexNo", m.getIndexNo());
						cv.put("isDefine", m.getIsDefine());
						db.insert("radio_list", null, cv);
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
	 * 查询所有电台，按序号
	 * 
	 * @return never null
	 */
	public List<BroadcastModel> selectAllBroadcastModelList() {
		return query("select * from radio_list order by indexNo, id", null);
	}

	/**
	 * 查询用户收藏的电台，收听次数多的在前
	 * 
	 * @return never null
	 */
	public List<BroadcastModel> searchModel(String username) {
		return query("select radio_list.* from radio_list join radio_child on radio_list.id = radio_child.radio_id"
				+ " where radio_child.username = ? group by radio_list.id"
				+ " order by max(radio_child.hits) desc, min(radio_child.id)", new String[] { username });
	}

	/**
	 * 根据名称查询电台
	 * 
	 * @return the station, or null
	 */
	public BroadcastModel searchBroadcastModel(String name) {
		return first("select * from radio_list where broadcast = ? order by indexNo, id", new String[] { name });
	}

	/**
	 * 上一个电台
	 * 
	 * @return the station before indexNo, or null at the first one
	 */
	public BroadcastModel findLast(int indexNo) {
		return first("select * from radio_list where indexNo < ? order by indexNo desc, id desc",
				new String[] { String.valueOf(indexNo) });
	}

	/**
	 * 下一个电台
	 * 
	 * @return the station after indexNo, or null at the last one
	 */
	public BroadcastModel findNext(int indexNo) {
		return first("select * from radio_list where indexNo > ? order by indexNo, id",
				new String[] { String.valueOf(indexNo) });
	}
}
