package cc.miterio.wioi.yun.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.wioi.db.DBHelper;

/**
 * Access to table yunmusic_version, the versions of a Yunduo's music lists. Every method holds
 * DBHelper.LOCK and closes its database before returning.
 */
public class YunMusicVersionDao {
	private DBHelper dbHelper;

	public YunMusicVersionDao(Context context) {
		this.dbHelper = new DBHelper(context);
	}

	/**
	 * 删除云朵的所有音乐版本
	 */
	public void delAllYunMusicVersionsByUid(String uid, String username) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				db.delete("yunmusic_version", "uid = ? and username = ?", new String[] { uid, username });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
		}
	}
}
