/*
 * Runs one parameterised select per table for a given username and maps each row into its bean
 * through a small reader callback, so every public method shares the same open, iterate and close
 * path in query. Rows come back ordered by id or rowid. Mapping of wifiDevices rows is delegated
 * to WifiDevicesDao.readDevice, so both classes read that table the same way.
 */
package cc.miterio.wioi.backup.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.wioi.camera.bo.Camera;
import cc.miterio.wioi.db.DBHelper;
import cc.miterio.wioi.ir.bo.DBCustomContrl;
import cc.miterio.wioi.ir.bo.DBIrChannelNo;
import cc.miterio.wioi.ir.bo.DBIrCode;
import cc.miterio.wioi.ir.bo.DBTvProvider;
import cc.miterio.wioi.ir.bo.DBUserRemoteControl;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads one user's rows of the seven tables that go into a cloud backup (BackupManager):
 * wifiDevices, camera, ir_device, ir_code, ir_tv_sup, ir_channel_no and ir_defined. Every method
 * holds DBHelper.LOCK, closes its database before returning and returns an empty list, never
 * null, when nothing is found or the query fails.
 */
public class BackupDao {
	/**
	 * Each query obtains and closes its own database through this helper, so no connection is held
	 * between calls.
	 */
	private DBHelper dbHelper;

	public BackupDao(Context context) {
		this.dbHelper = new DBHelper(context);
	}

	/** Turns the row under the cursor into a bean. */
	private interface RowReader<T> {
		T read(Cursor c);
	}

	/**
	 * Collects every row the select returns for the username bound to its single ? placeholder;
	 * any exception, whether opening the database or a reader failing on a column, is printed and
	 * ends the loop, so the caller gets whatever rows were added before it.
	 */
	private <T> List<T> query(String sql, String username, RowReader<T> reader) {
		// Holding the lock for the whole open, read and close sequence serialises it with any
		// other code that synchronises on DBHelper.LOCK.
		synchronized (DBHelper.LOCK) {
			List<T> list = new ArrayList<T>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = dbHelper.getReadableDatabase();
				cursor = db.rawQuery(sql, new String[] { username });
				while (cursor.moveToNext()) {
					list.add(reader.read(cursor));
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
	 * getColumnIndex gives -1 for a column the row lacks, and reading that index fails; the
	 * exception ends the scan in query's catch.
	 */
	private static String str(Cursor c, String column) {
		return c.getString(c.getColumnIndex(column));
	}

	/**
	 * Reads through Cursor.getInt, so a SQL NULL in the column comes back as 0.
	 */
	private static int integer(Cursor c, String column) {
		return c.getInt(c.getColumnIndex(column));
	}

	/** 用户的插座、红外转发器和云朵 */
	public List<WifiDevices> queryAllWifiDevices(String username) {
		return query("select * from wifiDevices where username = ? order by rowid", username,
				new RowReader<WifiDevices>() {
					public WifiDevices read(Cursor c) {
						// Same mapping WifiDevicesDao uses for this table, so backup reads and
						// ordinary reads of wifiDevices build identical beans.
						return WifiDevicesDao.readDevice(c);
					}
				});
	}

	/** 用户的摄像头 */
	public List<Camera> queryAllCamera(String username) {
		return query("select * from camera where username = ? order by id", username, new RowReader<Camera>() {
			public Camera read(Cursor c) {
				Camera camera = new Camera();
				camera.setId(integer(c, "id"));
				camera.setName(str(c, "name"));
				camera.setDid(str(c, "did"));
				camera.setUser(str(c, "user"));
				camera.setPwd(str(c, "pwd"));
				camera.setUsername(str(c, "username"));
				return camera;
			}
		});
	}

	/** 用户的遥控器 */
	public List<DBUserRemoteControl> queryAllRemoteControl(String username) {
		return query("select * from ir_device where username = ? order by id", username,
				new RowReader<DBUserRemoteControl>() {
					public DBUserRemoteControl read(Cursor c) {
						DBUserRemoteControl rc = new DBUserRemoteControl();
						rc.id = integer(c, "id");
						rc.uuid = str(c, "uuid");
						rc.name = str(c, "name");
						rc.type = str(c, "type");
						rc.e_id = str(c, "e_id");
						rc.b_id = str(c, "b_id");
						rc.b_name = str(c, "b_name");
						rc.t_id = str(c, "t_id");
						rc.t_name = str(c, "t_name");
						rc.username = str(c, "username");
						rc.isVibrator = str(c, "isVibrator");
						return rc;
					}
				});
	}

	/** 用户遥控器的红外码 */
	public List<DBIrCode> queryAllDBIrCode(String username) {
		return query("select * from ir_code where username = ? order by rowid", username, new RowReader<DBIrCode>() {
			public DBIrCode read(Cursor c) {
				// Arguments go positionally to DBIrCode's constructor in the order ir_remote_id,
				// ir_no, ir_value, isDefine, username; isDefine is the only one read as an int.
				return new DBIrCode(str(c, "ir_remote_id"), str(c, "ir_no"), str(c, "ir_value"),
						integer(c, "isDefine"), str(c, "username"));
			}
		});
	}

	/** 用户电视遥控器的供应商 */
	public List<DBTvProvider> queryTvProvider(String username) {
		return query("select * from ir_tv_sup where username = ? order by id", username,
				new RowReader<DBTvProvider>() {
					public DBTvProvider read(Cursor c) {
						DBTvProvider p = new DBTvProvider();
						p.id = integer(c, "id");
						p.ir_device_id = str(c, "ir_device_id");
						p.area_id = str(c, "area_id");
						p.area_name = str(c, "area_name");
						p.sup_id = str(c, "sup_id");
						p.sup_name = str(c, "sup_name");
						p.username = str(c, "username");
						return p;
					}
				});
	}

	/** 用户电视遥控器的频道 */
	public List<DBIrChannelNo> queryDBIrChannelNo(String username) {
		return query("select * from ir_channel_no where username = ? order by id", username,
				new RowReader<DBIrChannelNo>() {
					public DBIrChannelNo read(Cursor c) {
						DBIrChannelNo ch = new DBIrChannelNo();
						ch.id = integer(c, "id");
						ch.ir_device_id = str(c, "ir_device_id");
						ch.channel_id = str(c, "channel_id");
						ch.channel_no = str(c, "channel_no");
						ch.channel_name = str(c, "channel_name");
						ch.channel_img_src = str(c, "channel_img_src");
						// seq_no and pitch_on are read as ints; every other channel column is read
						// as a string.
						ch.seq_no = integer(c, "seq_no");
						ch.is_love = str(c, "is_love");
						ch.is_shortcut = str(c, "is_shortcut");
						ch.pitch_on = integer(c, "pitch_on");
						ch.username = str(c, "username");
						return ch;
					}
				});
	}

	/** 用户自定义遥控器的按键 */
	public List<DBCustomContrl> queryAllIrDefinedByControl(String username) {
		return query("select * from ir_defined where username = ? order by id", username,
				new RowReader<DBCustomContrl>() {
					public DBCustomContrl read(Cursor c) {
						DBCustomContrl key = new DBCustomContrl();
						key.setId(integer(c, "id"));
						key.setIr_device_id(str(c, "ir_device_id"));
						key.setName(str(c, "name"));
						key.setRemote(str(c, "remote"));
						key.setUsername(str(c, "username"));
						return key;
					}
				});
	}
}
