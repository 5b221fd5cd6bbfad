package cc.miterio.wioi.wifioutlet.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.wioi.db.DBHelper;

/**
 * Access to table countdown, a socket's running countdown. Every method holds DBHelper.LOCK and
 * closes its database before returning.
 */
public class CountdownDao {
	private DBHelper dbHelper;

	public CountdownDao(Context context) {
		this.dbHelper = new DBHelper(context);
	}

	/**
	 * 删除插座的倒计时
	 */
	public void delCountdownByUid(String uid, String username) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				db.delete("countdown", "uid = ? and username = ?", new String[] { uid, username });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
		}
	}
}
