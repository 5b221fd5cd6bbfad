package cc.miterio.wioi.wifioutlet.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.wioi.db.DBHelper;

/**
 * Access to table power, the power readings of a socket (no username column). Every method
 * holds DBHelper.LOCK and closes its database before returning.
 */
public class PowerDao {
	private DBHelper dbHelper;

	public PowerDao(Context context) {
		this.dbHelper = new DBHelper(context);
	}

	/**
	 * 删除插座的电量数据
	 */
	public void delPowerByUid(String uid) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				db.delete("power", "uid = ?", new String[] { uid });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
		}
	}
}
