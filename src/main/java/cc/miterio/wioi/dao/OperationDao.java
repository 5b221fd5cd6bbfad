/*
 * Keeps per-user, per-device use counts in the SQLite table operation (device_id, number,
 * username) and joins them onto the user's list of devices. Each method takes DBHelper.LOCK, opens
 * a database from the helper and closes it before leaving, so calls into this class from different
 * threads run one at a time. Methods returning int use 0 for success and 1 for failure. Query
 * methods print any exception and return what they had gathered.
 */
package cc.miterio.wioi.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.wioi.bo.DeviceItem;
import cc.miterio.wioi.bo.Operation;
import cc.miterio.wioi.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class OperationDao {
	/**
	 * Each method opens and closes its own database through this helper.
	 */
	private DBHelper dbHelper;

	public OperationDao(Context context) {
		this.dbHelper = new DBHelper(context);
	}

	/**
	 * 添加操作次数
	 * 
	 * @param op
	 *            添加成功返回0， 失败返回1
	 * **/
	public int insOperation(Operation op) {
		// Stays 1 if the insert throws; insert itself reports failure by returning −1.
		int result = 1;
		synchronized (DBHelper.LOCK) {
			// Opened outside the try, so a failure to open goes to the caller; the lock is still
			// released as the exception leaves the synchronized block.
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("device_id", op.getDevice_id());
			values.put("number", op.getNumber());
			values.put("username", op.getUsername());
			try {
				int ret = (int) db.insert("operation", null, values);
				if (ret < 0) {
					result = 1;
				} else {
					result = 0;
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				db.close();
			}

		}
		return result;
	}

	/**
	 * 在一个事务中添加多条操作次数数据
	 * **/
	public void insOperations(List<Operation> devices) {
		synchronized (DBHelper.LOCK) {

			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			// One ContentValues serves every row because each iteration overwrites the same three
			// keys.
			ContentValues values = new ContentValues();
			for (Operation op : devices) {
				values.put("device_id", op.getDevice_id());
				values.put("number", op.getNumber());
				values.put("username", op.getUsername());
				// A rejected row makes insert return −1 without throwing, so that row is skipped
				// while the others still commit.
				db.insert("operation", null, values);
			}
			// Marking success before endTransaction commits all inserts at once; an empty list
			// commits an empty transaction.
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}

	}

	/**
	 * 根据用户名查询操作次数 按次数降序最多返回前四条
	 * 
	 * @return Operation列表
	 * **/
	public List<Operation> queryOperations(String username) {
		synchronized (DBHelper.LOCK) {
			Cursor cursor = null;
			SQLiteDatabase db = null;
			List<Operation> oplist = new ArrayList<Operation>();
			int num = 0;
			try {
				db = dbHelper.getReadableDatabase();
				cursor = db.rawQuery(
						"select * from operation where username = ? order by number desc",
						new String[] { username });
				// moveToNext is tested first, so after four rows the cursor moves once more before
				// num < 4 ends the loop. For counts 9,7,5,3,2 the result holds 9,7,5,3; rows with
				// equal counts come back in whatever order SQLite yields.
				while (cursor.moveToNext() && num < 4) {
					num++;
					Operation op = new Operation();
					op.setDevice_id(cursor.getString(cursor
							.getColumnIndex("device_id")));
					op.setNumber(cursor.getInt(cursor.getColumnIndex("number")));
					op.setUsername(cursor.getString(cursor
							.getColumnIndex("username")));
					oplist.add(op);
				}

			} catch (Exception e) {
				// The list gathered so far is returned, possibly empty.
				e.printStackTrace();
			} finally {

				if (null != cursor)
					cursor.close();

				if (null != db)
					db.close();
			}

			return oplist;
		}

	}

	/**
	 * 根据设备id和用户名查询操作次数
	 * 
	 * @return 最后一条匹配的Operation，没有则为null
	 * **/
	public Operation queryOperation(String did, String username) {
		synchronized (DBHelper.LOCK) {
			Cursor cursor = null;
			SQLiteDatabase db = null;
			Operation oplist = null;

			try {
				db = dbHelper.getReadableDatabase();
				cursor = db
						.rawQuery(
								"select * from operation where device_id = ? and username = ?",
								new String[] { did, username });
				// Each matching row replaces the previous object, so with duplicates the last row
				// read is returned; the result is null when nothing matches or the query throws
				// before a row is read.
				while (cursor.moveToNext()) {
					oplist = new Operation();
					oplist.setDevice_id(cursor.getString(cursor
							.getColumnIndex("device_id")));
					oplist.setNumber(cursor.getInt(cursor.getColumnIndex("number")));
					oplist.setUsername(cursor.getString(cursor
							.getColumnIndex("username")));
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				if (null != cursor)
					cursor.close();

				if (null != db)
					db.close();
			}

			return oplist;
		}

	}

	/**
	 * 查询所有设备
	 * 
	 * @return DeviceItem列表
	 * **/
	public List<DeviceItem> getDeviceItems(String username) {
		synchronized (DBHelper.LOCK) {
			Cursor cursor = null;
			SQLiteDatabase db = null;
			List<DeviceItem> devicelist = new ArrayList<DeviceItem>();

			try {
				db = dbHelper.getReadableDatabase();

				// The inner UNION stacks three sources under one column list matched by position:
				// WifiDevices rows with their device_status (a left join, so those columns may be
				// NULL); cameras with type '002', status 6 and −1 placeholders; and IR devices
				// whose gateway is looked up in WifiDevices by e_id, with irId '' and status 3
				// when none matches. UNION drops identical rows. The outer left join adds
				// operation.number as deviceNumber, NULL for devices never counted, one row per
				// matching operation row. The same username fills the three placeholders in order.
				cursor = db
						.rawQuery(
								"select a.*,"
										+ "operation.number as deviceNumber from ("
										+ "select WifiDevices.uid as deviceId , WifiDevices.uid as irId ,WifiDevices.type as deviceType ,WifiDevices.status as deviceStatus ,WifiDevices.icon as deviceIcon, WifiDevices.name as deviceName, 'socket' as deviceUser ,'-1' as devicePwd ,"
										+ "WifiDevices.username as username,device_status.cluSters as cluSters,device_status.playload as playload,device_status.linkType as linkType,device_status.ringName as ringName,WifiDevices.username as username, device_status.commandIdentifierField as commandIdentifierField,device_status.currentType as currentType,device_status.currentOrder as currentOrder "
										+ "  from WifiDevices left join device_status on WifiDevices.uid=device_status.uid and WifiDevices.username=device_status.username  "
										+ " where  WifiDevices.username = ? "
										+ "union select camera.did as deviceId, camera.did as irId,'002' as deviceType, 6 as deviceStatus,-1 as deviceIcon,camera.name as deviceName, camera.user as deviceUser ,camera.pwd as devicePwd, "
										+ "camera.username as username,'-1' as cluSters,'-1' as playload,-1 as linkType,'-1' as ringName,camera.username as username,-1 as commandIdentifierField,-1 as currentType,-1 as currentOrder  "
										+ " from camera where camera.username = ? "
										+ "union select ir_device.uuid as deviceId,ifnull(WifiDevices.uid,'') as irId,  "
										+ " ir_device.type as deviceType,ifnull(WifiDevices.status,3) as deviceStatus, -1 as deviceIcon,ir_device.name as deviceName,'ctrl' as deviceUser ,'-1' as devicePwd,"
										+ "ir_device.username as username,'-1' as cluSters,'-1' as playload,-1 as linkType,'-1' as ringName,ir_device.username as username,-1 as commandIdentifierField,-1 as currentType,-1 as currentOrder  "
										+ " from ir_device left join WifiDevices on ir_device.e_id = WifiDevices.uid and ir_device.username = WifiDevices.username"
										+ " where ir_device.username = ? "
										+ ") a "
										+ "left join operation on a.deviceId = operation.device_id and a.username=operation.username "
										+ " ", new String[] { username, username, username });

				// Columns are read by alias; username appears twice in the select list, but both
				// copies hold the same value.
				while (cursor.moveToNext()) {
					DeviceItem device = new DeviceItem();
					device.setDevice_id(cursor.getString(cursor
							.getColumnIndex("deviceId")));
					device.setDevice_type(cursor.getString(cursor
							.getColumnIndex("deviceType")));
					device.setDevice_icon(cursor.getInt(cursor
							.getColumnIndex("deviceIcon")));
					device.setDevice_status(cursor.getInt(cursor
							.getColumnIndex("deviceStatus")));
					device.setOperation_count(cursor.getInt(cursor
							.getColumnIndex("deviceNumber")));
					device.setDevice_name(cursor.getString(cursor
							.getColumnIndex("deviceName")));
					device.setDevice_user(cursor.getString(cursor
							.getColumnIndex("deviceUser")));
					device.setDevice_pwd(cursor.getString(cursor
							.getColumnIndex("devicePwd")));
					device.setUsername(cursor.getString(cursor
							.getColumnIndex("username")));
					device.setCluSters(cursor.getString(cursor
							.getColumnIndex("cluSters")));
					device.setPlayload(cursor.getString(cursor
							.getColumnIndex("playload")));
					device.setLinkType(cursor.getInt(cursor
							.getColumnIndex("linkType")));
					device.setRingName(cursor.getString(cursor
							.getColumnIndex("ringName")));
					device.setIrId(cursor.getString(cursor
							.getColumnIndex("irId")));
					
					device.setCommandIdentifierField(cursor.getInt(cursor
							.getColumnIndex("commandIdentifierField")));
					device.setCurrentOrder(cursor.getInt(cursor
							.getColumnIndex("currentOrder")));
					device.setCurrentType(cursor.getInt(cursor
							.getColumnIndex("currentType")));
					devicelist.add(device);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				if (null != cursor)
					cursor.close();

				if (null != db)
					db.close();
			}

			return devicelist;
		}

	}

	/**
	 * 更新设备操作次数
	 * 
	 * @return 1 为失败 0 为成功
	 * **/
	public int UpdateOperation(Operation op) {
		synchronized (DBHelper.LOCK) {
			int result = 1;

			SQLiteDatabase db = null;

			try {
				db = dbHelper.getReadableDatabase();
				// Only number changes; the row is found by device_id and username.
				String where = "device_id=? and username=? ";
				String[] whereValue = { op.getDevice_id(), op.getUsername() };
				ContentValues cv = new ContentValues();
				cv.put("number", op.getNumber());
				long ret = db.update("operation", cv, where, whereValue);
				// ret counts updated rows, so a missing row reports 1 just as an exception does.
				if (ret <= 0) {
					result = 1;
				} else {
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
	 * 添加或更新设备操作次数
	 * 
	 * @return 1 为失败 0 为成功
	 * **/
	public int saveOrUpdateOperation(Operation op) {
		synchronized (DBHelper.LOCK) {
			int result = 1;

			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = dbHelper.getReadableDatabase();
				String selection = "select * from operation where device_id= ?"
						+ "and username=? ";

				// No other method of this class can write between this check and the write below,
				// since all of them hold DBHelper.LOCK.
				cursor = db.rawQuery(selection, new String[] {
						op.getDevice_id(), op.getUsername() });
				// An existing pair is updated in place; otherwise a new row is inserted.
				if (cursor.moveToNext()) {
					String where = "device_id=? and username=? ";
					String[] whereValue = { op.getDevice_id(),
							op.getUsername() };
					ContentValues cv = new ContentValues();
					cv.put("number", op.getNumber());
					long ret = db.update("operation", cv, where, whereValue);
					if (ret <= 0) {
						result = 1;
					} else {
						result = 0;
					}
				} else {
					ContentValues cv = new ContentValues();
					cv.put("device_id", op.getDevice_id());
					cv.put("number", op.getNumber());
					cv.put("username", op.getUsername());
					try {
						long ret = db.insert("operation", null, cv);
						// insert returns the new row id or −1, so any value that is not positive
						// is reported as 1.
						if (ret <= 0) {
							result = 1;
						} else {
							result = 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				if (null != cursor) {
					cursor.close();
				}
				if (db != null)
					db.close();
			}

			return result;
		}
	}

	/**
	 * 根据设备id和用户名删除操作次数记录
	 * 
	 * @return 0 成功 1 失败
	 **/
	public int delOperationById(String did, String username) {
		synchronized (DBHelper.LOCK) {
			int ret = 0;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				// execSQL gives no row count, so deleting a pair that does not exist still returns
				// 0; only an SQLException yields 1, and other exceptions go to the caller.
				db.execSQL(
						"delete from operation where device_id = ? and username=? ",
						new String[] { did, username });
				ret = 0;
			} catch (SQLException e) {
				e.printStackTrace();
				ret = 1;
			} finally {
				if (db != null)
					db.close();

			}
			return ret;
		}
	}

}
