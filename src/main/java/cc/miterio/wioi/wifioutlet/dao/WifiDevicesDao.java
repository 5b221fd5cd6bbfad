package cc.miterio.wioi.wifioutlet.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.wioi.db.DBHelper;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to table wifiDevices (sockets, IR transponders and Yunduos). A device row is identified
 * by uid plus username; the table has no key, so writers check before they insert. Every method
 * holds DBHelper.LOCK and closes its database before returning.
 */
public class WifiDevicesDao {
	private DBHelper dbHelper;

	public WifiDevicesDao(Context context) {
		this.dbHelper = new DBHelper(context);
	}

	/**
	 * Reads the row under the cursor. hardwVersion and firmwareVersion are integer columns read
	 * as text, since screens show them.
	 */
	public static WifiDevices readDevice(Cursor c) {
		WifiDevices d = new WifiDevices();
		d.setUid(c.getString(c.getColumnIndex("uid")));
		d.setuNo(c.getInt(c.getColumnIndex("uNo")));
		d.setUsername(c.getString(c.getColumnIndex("username")));
		d.setName(c.getString(c.getColumnIndex("name")));
		d.setType(c.getString(c.getColumnIndex("type")));
		d.setModel(c.getString(c.getColumnIndex("model")));
		d.setIcon(c.getInt(c.getColumnIndex("icon")));
		d.setVersionID(c.getString(c.getColumnIndex("versionID")));
		d.setHardwVersion(c.getString(c.getColumnIndex("hardwVersion")));
		d.setFirmwareVersion(c.getString(c.getColumnIndex("firmwareVersion")));
		d.setNetfirmwareVersion(c.getString(c.getColumnIndex("netfirmwareVersion")));
		d.setStaticServerPort(c.getInt(c.getColumnIndex("staticServerPort")));
		d.setStaticServerIP(c.getString(c.getColumnIndex("staticServerIP")));
		d.setDomainServerPort(c.getInt(c.getColumnIndex("domainServerPort")));
		d.setDomainName(c.getString(c.getColumnIndex("domainName")));
		d.setLocalStaticIP(c.getString(c.getColumnIndex("localStaticIP")));
		d.setLocalGateway(c.getString(c.getColumnIndex("localGateway")));
		d.setLocalNetMask(c.getString(c.getColumnIndex("localNetMask")));
		d.setDHCPmode(c.getInt(c.getColumnIndex("DHCPmode")));
		d.setDiscoverMode(c.getInt(c.getColumnIndex("discoverMode")));
		d.setTimeZoneSet(c.getInt(c.getColumnIndex("timeZoneSet")));
		d.setTimeZone(c.getInt(c.getColumnIndex("timeZone")));
		d.setLocalPassword(c.getString(c.getColumnIndex("localPassword")));
		d.setRemotePassword(c.getString(c.getColumnIndex("remotePassword")));
		d.setUdpIp(c.getString(c.getColumnIndex("udpIp")));
		d.setUdpPort(c.getInt(c.getColumnIndex("udpPort")));
		d.setTime(c.getLong(c.getColumnIndex("time")));
		d.setStatus(c.getInt(c.getColumnIndex("status")));
		d.setNewFlag(c.getInt(c.getColumnIndex("newFlag")));
		d.setCountdownType(c.getInt(c.getColumnIndex("countdownType")));
		d.setCommand(c.getInt(c.getColumnIndex("command")));
		d.setSecond(c.getInt(c.getColumnIndex("second")));
		d.setLightStatus(c.getInt(c.getColumnIndex("lightStatus")));
		d.setApStatus(c.getInt(c.getColumnIndex("apStatus")));
		return d;
	}

	/** All columns of the device, for insert or a full update. */
	public static ContentValues toValues(WifiDevices d) {
		ContentValues v = new ContentValues();
		v.put("uid", d.getUid());
		v.put("uNo", d.getuNo());
		v.put("username", d.getUsername());
		v.put("name", d.getName());
		v.put("type", d.getType());
		v.put("model", d.getModel());
		v.put("icon", d.getIcon());
		v.put("versionID", d.getVersionID());
		v.put("hardwVersion", d.getHardwVersion());
		v.put("firmwareVersion", d.getFirmwareVersion());
		v.put("netfirmwareVersion", d.getNetfirmwareVersion());
		v.put("staticServerPort", d.getStaticServerPort());
		v.put("staticServerIP", d.getStaticServerIP());
		v.put("domainServerPort", d.getDomainServerPort());
		v.put("domainName", d.getDomainName());
		v.put("localStaticIP", d.getLocalStaticIP());
		v.put("localGateway", d.getLocalGateway());
		v.put("localNetMask", d.getLocalNetMask());
		v.put("DHCPmode", d.getDHCPmode());
		v.put("discoverMode", d.getDiscoverMode());
		v.put("timeZoneSet", d.getTimeZoneSet());
		v.put("timeZone", d.getTimeZone());
		v.put("localPassword", d.getLocalPassword());
		v.put("remotePassword", d.getRemotePassword());
		v.put("udpIp", d.getUdpIp());
		v.put("udpPort", d.getUdpPort());
		v.put("time", d.getTime());
		v.put("status", d.getStatus());
		v.put("newFlag", d.getNewFlag());
		v.put("countdownType", d.getCountdownType());
		v.put("command", d.getCommand());
		v.put("second", d.getSecond());
		v.put("lightStatus", d.getLightStatus());
		v.put("apStatus", d.getApStatus());
		return v;
	}

	private List<WifiDevices> query(String sql, String[] args) {
		synchronized (DBHelper.LOCK) {
			List<WifiDevices> list = new ArrayList<WifiDevices>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = dbHelper.getReadableDatabase();
				cursor = db.rawQuery(sql, args);
				while (cursor.moveToNext()) {
					list.add(readDevice(cursor));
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

	/** Updates the matching rows; 0 when at least one row changed, else 1. */
	private int update(ContentValues cv, String where, String[] args) {
		synchronized (DBHelper.LOCK) {
			int result = 1;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				if (db.update("wifiDevices", cv, where, args) > 0) {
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

	/** Deletes the matching rows; 0 unless the delete threw. */
	private int delete(String where, String[] args) {
		synchronized (DBHelper.LOCK) {
			int result = 0;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				db.delete("wifiDevices", where, args);
			} catch (Exception e) {
				e.printStackTrace();
				result = 1;
			} finally {
				if (db != null)
					db.close();
			}
			return result;
		}
	}

	/**
	 * 查询用户的所有设备
	 * 
	 * @return never null
	 */
	public List<WifiDevices> queryAllOutlets(String username) {
		return query("select * from wifiDevices where username = ? order by rowid",
				new String[] { username });
	}

	/**
	 * 按类型查询用户的设备（"1"插座, "2"红外, "3"云朵）
	 * 
	 * @return never null
	 */
	public List<WifiDevices> queryAllOutletsByType(String username, String type) {
		return query("select * from wifiDevices where username = ? and type = ? order by rowid",
				new String[] { username, type });
	}

	/**
	 * 根据uid查询设备
	 * 
	 * @return the first matching device, or null
	 */
	public WifiDevices queryOutletByUid(String uid, String username) {
		List<WifiDevices> list = query(
				"select * from wifiDevices where uid = ? and username = ? order by rowid",
				new String[] { uid, username });
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 根据uid查询设备型号
	 * 
	 * @return the model text, or null when the device is not stored
	 */
	public String queryModelByUid(String uid, String username) {
		synchronized (DBHelper.LOCK) {
			String model = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = dbHelper.getReadableDatabase();
				cursor = db.rawQuery(
						"select model from wifiDevices where uid = ? and username = ? order by rowid",
						new String[] { uid, username });
				if (cursor.moveToNext()) {
					model = cursor.getString(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				if (db != null)
					db.close();
			}
			return model;
		}
	}

	/**
	 * 添加或更新设备，在一个事务中。 A device whose uid is already stored for its user gets all
	 * its columns rewritten, except that null texts keep the stored value (a search result has no
	 * name, for example).
	 */
	public void insSockets(List<WifiDevices> devices) {
		if (devices == null || devices.isEmpty())
			return;
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				try {
					for (WifiDevices d : devices) {
						ContentValues cv = toValues(d);
						String[] args = new String[] { d.getUid(), d.getUsername() };
						cursor = db.rawQuery(
								"select uid from wifiDevices where uid = ? and username = ?", args);
						boolean exists = cursor.moveToNext();
						cursor.close();
						cursor = null;
						if (exists) {
							for (String key : new ArrayList<String>(cv.keySet())) {
								if (cv.get(key) == null) {
									cv.remove(key);
								}
							}
							db.update("wifiDevices", cv, "uid = ? and username = ?", args);
						} else {
							db.insert("wifiDevices", null, cv);
						}
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				if (db != null)
					db.close();
			}
		}
	}

	/**
	 * 删除多个设备
	 */
	public void delSockets(List<String> uids, String username) {
		if (uids == null)
			return;
		for (String uid : uids) {
			delete("uid = ? and username = ?", new String[] { uid, username });
		}
	}

	/**
	 * 根据uid删除设备
	 */
	public void delOutletByUid(String uid, String username) {
		delete("uid = ? and username = ?", new String[] { uid, username });
	}

	/**
	 * 删除云朵及其所有数据: the device row and its rows in wifiDevicesVersion, timming, rgb_time,
	 * music_radio_time, yun_model and device_status, in one transaction.
	 * 
	 * @return 1 when the device row was deleted, 0 when there was none, -1 on error
	 */
	public int delWifiDevice(String uid, String username) {
		synchronized (DBHelper.LOCK) {
			int result = -1;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				String[] args = new String[] { uid, username };
				String where = "uid = ? and username = ?";
				db.beginTransaction();
				try {
					int rows = db.delete("wifiDevices", where, args);
					for (String table : new String[] { "wifiDevicesVersion", "timming", "rgb_time",
							"music_radio_time", "yun_model", "device_status" }) {
						db.delete(table, where, args);
					}
					db.setTransactionSuccessful();
					result = rows > 0 ? 1 : 0;
				} finally {
					db.endTransaction();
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
	 * 修改设备的所有字段（按uid和用户名）
	 * 
	 * @return 0 成功 1 失败（没有这一行）
	 */
	public int updOutlet(WifiDevices device) {
		return update(toValues(device), "uid = ? and username = ?",
				new String[] { device.getUid(), device.getUsername() });
	}

	/**
	 * 修改设备名称和发现模式
	 * 
	 * @param newFlag
	 *            written to newFlag, the device's "changed" mark (callers pass 2)
	 * @return 0 成功 1 失败
	 */
	public int updOutlet(String uid, String name, int discoverMode, int newFlag, String username) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("discoverMode", discoverMode);
		cv.put("newFlag", newFlag);
		return update(cv, "uid = ? and username = ?", new String[] { uid, username });
	}

	/**
	 * 修改设备状态
	 * 
	 * @return 0 成功 1 失败
	 */
	public int updOutletStatus(String uid, int status, String username) {
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		return update(cv, "uid = ? and username = ?", new String[] { uid, username });
	}

	/**
	 * 修改用户所有设备的状态
	 */
	public int updAllOutletStatus(int status, String username) {
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		return update(cv, "username = ?", new String[] { username });
	}

	/**
	 * 清除用户所有设备的新设备标志
	 */
	public int updAllOutletNewFlag(String username) {
		ContentValues cv = new ContentValues();
		cv.put("newFlag", 0);
		return update(cv, "username = ?", new String[] { username });
	}

	/**
	 * 修改云朵名称。 The name comes from the device itself, so every local row of that uid is
	 * renamed, whichever user stored it.
	 * 
	 * @return 0 成功 1 失败
	 */
	public int updYunDuoName(String uid, String name) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		return update(cv, "uid = ?", new String[] { uid });
	}
}
