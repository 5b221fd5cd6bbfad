/*
 * Stores and reads a user's IR remote controls and what hangs on them: key codes, custom keys, TV
 * provider, channel list, air-con state and programme reminders. Beans go in and come out; save
 * methods fill a missing owner from the logged-in user through owner(), and inserts of beans that
 * carry an id write the new row id back, so saving the same bean again takes the update path.
 * Exceptions raised inside each try are printed, not thrown, and show up as a 1 result, a null, or
 * an empty list.
 */
package cc.miterio.wioi.ir.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.db.DBHelper;
import cc.miterio.wioi.ir.bo.ContentJsonItem;
import cc.miterio.wioi.ir.bo.DBCustomContrl;
import cc.miterio.wioi.ir.bo.DBIrChannelNo;
import cc.miterio.wioi.ir.bo.DBIrCode;
import cc.miterio.wioi.ir.bo.DBTvProvider;
import cc.miterio.wioi.ir.bo.DBUserRemoteControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to the IR tables: ir_device (remote controls), ir_code, ir_tv_sup, ir_channel_no,
 * ir_defined and ir_timming. Every method holds DBHelper.LOCK and closes its database before
 * returning, so calls are serialized and no connection outlives a call. Rows are always filtered by
 * the owner (column username = the user's u_id).
 */
public class UserDatabase {
	private DBHelper dbHelper;

	public UserDatabase(Context context) {
		this.dbHelper = new DBHelper(context);
	}

	/** The owner to store when a bean carries none: the logged-in user. */
	private static String owner(String username) {
		// A non-null username is kept as given, even an empty one; only null falls back to the
		// application's current u_id, and to null when there is no application instance.
		if (username != null) {
			return username;
		}
		MicroSmartApplication app = MicroSmartApplication.getInstance();
		return app != null ? app.getU_id() : null;
	}

	/**
	 * Accepts nulls so finally blocks can call it whether or not the method got far enough to open
	 * either.
	 */
	private static void closeAll(Cursor cursor, SQLiteDatabase db) {
		if (cursor != null)
			cursor.close();
		if (db != null)
			db.close();
	}

	// ------------------------------------------------------------------ ir_device

	private static DBUserRemoteControl readRemoteControl(Cursor cursor) {
		DBUserRemoteControl rc = new DBUserRemoteControl();
		// Columns are found by name, so the select * callers need no fixed column order.
		rc.id = cursor.getInt(cursor.getColumnIndex("id"));
		rc.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
		rc.name = cursor.getString(cursor.getColumnIndex("name"));
		rc.type = cursor.getString(cursor.getColumnIndex("type"));
		rc.e_id = cursor.getString(cursor.getColumnIndex("e_id"));
		rc.b_id = cursor.getString(cursor.getColumnIndex("b_id"));
		rc.b_name = cursor.getString(cursor.getColumnIndex("b_name"));
		rc.t_id = cursor.getString(cursor.getColumnIndex("t_id"));
		rc.t_name = cursor.getString(cursor.getColumnIndex("t_name"));
		rc.username = cursor.getString(cursor.getColumnIndex("username"));
		rc.isVibrator = cursor.getString(cursor.getColumnIndex("isVibrator"));
		return rc;
	}

	private static ContentValues remoteControlValues(DBUserRemoteControl rc) {
		// id and uuid are left out: insert lets the table assign id, and saveOrUpdateRemoteControl
		// adds uuid itself depending on the path taken.
		ContentValues cv = new ContentValues();
		cv.put("name", rc.name);
		cv.put("type", rc.type);
		cv.put("e_id", rc.e_id);
		cv.put("b_id", rc.b_id);
		cv.put("b_name", rc.b_name);
		cv.put("t_id", rc.t_id);
		cv.put("t_name", rc.t_name);
		cv.put("username", rc.username);
		cv.put("isVibrator", rc.isVibrator);
		return cv;
	}

	/**
	 * 添加或更新遥控器。A remote whose id names an existing row of the same owner is updated;
	 * otherwise a new row is inserted, and rc.id (and rc.uuid, when empty) get the new row id.
	 * rc.username is filled with the logged-in user when null.
	 * 
	 * @return 0 成功 1 失败
	 */
	public int saveOrUpdateRemoteControl(DBUserRemoteControl rc) {
		synchronized (DBHelper.LOCK) {
			// result starts as failure and becomes 0 only when a row is stored, so an exception or
			// a failed insert returns 1.
			int result = 1;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				// The owner is settled first because both the existence check and the update
				// filter on it.
				rc.username = owner(rc.username);
				db = dbHelper.getWritableDatabase();
				boolean exists = false;
				// An id of 0 or less marks an unsaved remote, so no lookup is made and the row is
				// inserted.
				if (rc.id > 0) {
					cursor = db.rawQuery("select id from ir_device where id = ? and username = ?",
							new String[] { rc.id + "", rc.username });
					exists = cursor.moveToNext();
				}
				ContentValues cv = remoteControlValues(rc);
				if (exists) {
					// A null uuid is not put, so an update keeps the stored uuid instead of
					// clearing it.
					if (rc.uuid != null) {
						cv.put("uuid", rc.uuid);
					}
					int ret = db.update("ir_device", cv, "id = ? and username = ?",
							new String[] { rc.id + "", rc.username });
					// update returns the number of rows changed; 0 rows counts as failure.
					result = ret > 0 ? 0 : 1;
				} else {
					cv.put("uuid", rc.uuid);
					// The insert never carries rc.id, so a remote whose id matched no row of this
					// owner also gets a fresh id.
					long rowId = db.insert("ir_device", null, cv);
					if (rowId > 0) {
						rc.id = (int) rowId;
						// The home list shows remotes by uuid; a new remote takes its own id, as
						// the version-3 upgrade did for existing rows.
						if (rc.uuid == null || rc.uuid.length() == 0) {
							// Example: a new remote inserted as row 7 with no uuid ends with id 7
							// and uuid "7", written to the row by this second update.
							rc.uuid = rc.id + "";
							ContentValues uv = new ContentValues();
							uv.put("uuid", rc.uuid);
							db.update("ir_device", uv, "id = ?", new String[] { rc.id + "" });
						}
						result = 0;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// cursor is still null when no existence check ran; closeAll skips it.
				closeAll(cursor, db);
			}
			return result;
		}
	}

	/**
	 * 查询用户最大的遥控器id
	 * 
	 * @return the highest id of the user's remotes, 0 when there is none
	 */
	public int queryRemoteControlMaxId(String u_id) {
		synchronized (DBHelper.LOCK) {
			int maxId = 0;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = dbHelper.getReadableDatabase();
				// An aggregate yields one row even when the user has no remotes; its value is then
				// NULL, which the SQLite cursor's getInt returns as 0.
				cursor = db.rawQuery("select max(id) from ir_device where username = ?",
						new String[] { u_id });
				if (cursor.moveToNext()) {
					maxId = cursor.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeAll(cursor, db);
			}
			return maxId;
		}
	}

	/**
	 * Shared reader for ir_device: where is pasted into the SQL as text, so it must be a fixed
	 * clause with ? placeholders whose values come in args. Rows come back in id order.
	 */
	private List<DBUserRemoteControl> queryRemoteControls(String where, String[] args) {
		synchronized (DBHelper.LOCK) {
			List<DBUserRemoteControl> list = new ArrayList<DBUserRemoteControl>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = dbHelper.getReadableDatabase();
				cursor = db.rawQuery("select * from ir_device where " + where + " order by id", args);
				while (cursor.moveToNext()) {
					list.add(readRemoteControl(cursor));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeAll(cursor, db);
			}
			return list;
		}
	}

	/**
	 * 查询绑定到某个红外设备的所有遥控器
	 * 
	 * @return never null
	 */
	public List<DBUserRemoteControl> queryAllControlByEid(String e_id, String u_id) {
		return queryRemoteControls("e_id = ? and username = ?", new String[] { e_id, u_id });
	}

	/**
	 * 查询用户的所有遥控器
	 * 
	 * @return never null
	 */
	public List<DBUserRemoteControl> queryAllRemoteControl(String u_id) {
		return queryRemoteControls("username = ?", new String[] { u_id });
	}

	/**
	 * 根据uuid查询遥控器
	 * 
	 * @return the first matching remote, or null
	 */
	public DBUserRemoteControl queryDBUserRemoteControlByUUID(String uuid, String u_id) {
		List<DBUserRemoteControl> list = queryRemoteControls("uuid = ? and username = ?",
				new String[] { uuid, u_id });
		// When several rows share a uuid, the one with the lowest id is returned.
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 删除遥控器及其红外码、供应商、频道和自定义按键
	 * 
	 * @return 0 成功 1 失败
	 */
	public int deleteRemoteControl(DBUserRemoteControl rc) {
		synchronized (DBHelper.LOCK) {
			int result = 1;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Every table below keys its rows on the remote's id and owner, so one argument array
			// serves all six deletes.
			String[] args = new String[] { rc.id + "", owner(rc.username) };
			// All six deletes share one transaction: if any throws, none of them is kept and
			// result stays 1.
			db.beginTransaction();
			try {
				db.delete("ir_device", "id = ? and username = ?", args);
				// ir_code and air_short_oper name the remote column ir_remote_id, the others
				// ir_device_id; both hold the remote's id as text.
				db.delete("ir_code", "ir_remote_id = ? and username = ?", args);
				db.delete("ir_tv_sup", "ir_device_id = ? and username = ?", args);
				db.delete("ir_channel_no", "ir_device_id = ? and username = ?", args);
				db.delete("ir_defined", "ir_device_id = ? and username = ?", args);
				db.delete("air_short_oper", "ir_remote_id = ? and username = ?", args);
				db.setTransactionSuccessful();
				result = 0;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
			return result;
		}
	}

	// ------------------------------------------------------------------ ir_timming

	/**
	 * 删除某个红外设备的所有定时
	 * 
	 * @return 0 成功 1 失败
	 */
	public int delAllIrTimmingsByUid(String uid, String u_id) {
		synchronized (DBHelper.LOCK) {
			// result starts at 0 and turns 1 only on an exception, so deleting no rows still
			// counts as success.
			int result = 0;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				db.delete("ir_timming", "uid = ? and username = ?", new String[] { uid, u_id });
			} catch (Exception e) {
				e.printStackTrace();
				result = 1;
			} finally {
				db.close();
			}
			return result;
		}
	}

	// ------------------------------------------------------------------ ir_code

	/**
	 * 查询遥控器的红外码，按键号排序
	 * 
	 * @return never null
	 */
	public List<DBIrCode> queryIrCodes(String remoteId, String u_id) {
		synchronized (DBHelper.LOCK) {
			List<DBIrCode> list = new ArrayList<DBIrCode>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = dbHelper.getReadableDatabase();
				cursor = db.rawQuery(
						"select * from ir_code where ir_remote_id = ? and username = ? order by ir_no",
						new String[] { remoteId, u_id });
				while (cursor.moveToNext()) {
					DBIrCode code = new DBIrCode();
					code.ir_remote_id = cursor.getString(cursor.getColumnIndex("ir_remote_id"));
					code.ir_no = cursor.getString(cursor.getColumnIndex("ir_no"));
					code.ir_value = cursor.getString(cursor.getColumnIndex("ir_value"));
					code.isDefine = cursor.getInt(cursor.getColumnIndex("isDefine"));
					code.username = cursor.getString(cursor.getColumnIndex("username"));
					list.add(code);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeAll(cursor, db);
			}
			return list;
		}
	}

	/**
	 * 查询遥控器某个按键的红外码
	 * 
	 * @return the code value, or null
	 */
	public String queryIrCodeValue(String remoteId, String irNo, String u_id) {
		// Loads all of the remote's codes and scans them, returning the first with a matching key;
		// irNo must not be null, since equals is called on it.
		for (DBIrCode code : queryIrCodes(remoteId, u_id)) {
			if (irNo.equals(code.ir_no)) {
				return code.ir_value;
			}
		}
		return null;
	}

	/**
	 * 保存或更新一个按键的红外码 (one row per remote, key and owner)
	 * 
	 * @return 0 成功 1 失败
	 */
	public int saveOrUpdateIrCode(DBIrCode code) {
		synchronized (DBHelper.LOCK) {
			int result = 1;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				// The owner is filled before building args, since the update below matches on it.
				code.username = owner(code.username);
				String[] args = new String[] { code.ir_remote_id, code.ir_no, code.username };
				ContentValues cv = new ContentValues();
				// ir_remote_id and ir_no are written too, so the same values serve a fresh insert
				// when the update matched nothing.
				cv.put("ir_remote_id", code.ir_remote_id);
				cv.put("ir_no", code.ir_no);
				cv.put("ir_value", code.ir_value);
				cv.put("isDefine", code.isDefine);
				cv.put("username", code.username);
				// Update first and insert only when no row matched, which keeps one row per
				// remote, key and owner for rows written here. Example: saving key 1 of remote 5 a
				// second time updates the first row instead of adding another.
				int ret = db.update("ir_code", cv, "ir_remote_id = ? and ir_no = ? and username = ?", args);
				if (ret > 0) {
					result = 0;
				} else if (db.insert("ir_code", null, cv) > 0) {
					result = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
			return result;
		}
	}

	// ------------------------------------------------------------------ ir_defined

	/**
	 * 查询自定义遥控器的按键
	 * 
	 * @return never null
	 */
	public List<DBCustomContrl> queryIrDefinedByControl(String irDeviceId, String u_id) {
		synchronized (DBHelper.LOCK) {
			List<DBCustomContrl> list = new ArrayList<DBCustomContrl>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = dbHelper.getReadableDatabase();
				cursor = db.rawQuery(
						"select * from ir_defined where ir_device_id = ? and username = ? order by id",
						new String[] { irDeviceId, u_id });
				while (cursor.moveToNext()) {
					DBCustomContrl key = new DBCustomContrl();
					key.setId(cursor.getInt(cursor.getColumnIndex("id")));
					key.setIr_device_id(cursor.getString(cursor.getColumnIndex("ir_device_id")));
					key.setName(cursor.getString(cursor.getColumnIndex("name")));
					key.setRemote(cursor.getString(cursor.getColumnIndex("remote")));
					key.setUsername(cursor.getString(cursor.getColumnIndex("username")));
					list.add(key);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeAll(cursor, db);
			}
			return list;
		}
	}

	/**
	 * 添加或更新自定义按键。A key with id -1 (or an id not stored) is inserted and gets the new id.
	 * 
	 * @return 0 成功 1 失败
	 */
	public int saveOrUpdateIrDefined(DBCustomContrl key) {
		synchronized (DBHelper.LOCK) {
			int result = 1;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				// The owner is filled and written, but the update below does not match on it.
				key.setUsername(owner(key.getUsername()));
				ContentValues cv = new ContentValues();
				cv.put("ir_device_id", key.getIr_device_id());
				cv.put("name", key.getName());
				cv.put("remote", key.getRemote());
				cv.put("username", key.getUsername());
				int ret = 0;
				// id -1 skips the update entirely; any other id is tried as a row id, matched on
				// id alone.
				if (key.getId() != -1) {
					ret = db.update("ir_defined", cv, "id = ?", new String[] { key.getId() + "" });
				}
				if (ret > 0) {
					result = 0;
				} else {
					// Once the key holds the new id, saving it again takes the update path.
					long rowId = db.insert("ir_defined", null, cv);
					if (rowId > 0) {
						key.setId((int) rowId);
						result = 0;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
			return result;
		}
	}

	/**
	 * 删除自定义按键
	 * 
	 * @return 0 成功 1 失败
	 */
	public int delIrDefined(DBCustomContrl key) {
		synchronized (DBHelper.LOCK) {
			int result = 0;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				// Matches on id alone; a key with id -1 deletes nothing and still returns 0.
				db.delete("ir_defined", "id = ?", new String[] { key.getId() + "" });
			} catch (Exception e) {
				e.printStackTrace();
				result = 1;
			} finally {
				db.close();
			}
			return result;
		}
	}

	// ------------------------------------------------------------------ ir_tv_sup

	/**
	 * 查询遥控器的电视供应商
	 * 
	 * @return the provider, or null
	 */
	public DBTvProvider queryTvProvider(String irDeviceId, String u_id) {
		synchronized (DBHelper.LOCK) {
			// provider stays null when no row matches or the query throws.
			DBTvProvider provider = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = dbHelper.getReadableDatabase();
				// Only the first row the query yields is read into the bean.
				cursor = db.rawQuery("select * from ir_tv_sup where ir_device_id = ? and username = ?",
						new String[] { irDeviceId, u_id });
				if (cursor.moveToNext()) {
					provider = new DBTvProvider();
					provider.id = cursor.getInt(cursor.getColumnIndex("id"));
					provider.ir_device_id = cursor.getString(cursor.getColumnIndex("ir_device_id"));
					provider.area_id = cursor.getString(cursor.getColumnIndex("area_id"));
					provider.area_name = cursor.getString(cursor.getColumnIndex("area_name"));
					provider.sup_id = cursor.getString(cursor.getColumnIndex("sup_id"));
					provider.sup_name = cursor.getString(cursor.getColumnIndex("sup_name"));
					provider.username = cursor.getString(cursor.getColumnIndex("username"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeAll(cursor, db);
			}
			return provider;
		}
	}

	/**
	 * 删除遥控器的电视供应商
	 * 
	 * @return 0 成功 1 失败
	 */
	public int deleteTvProvider(String irDeviceId, String u_id) {
		synchronized (DBHelper.LOCK) {
			int result = 0;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				db.delete("ir_tv_sup", "ir_device_id = ? and username = ?", new String[] { irDeviceId, u_id });
			} catch (Exception e) {
				e.printStackTrace();
				result = 1;
			} finally {
				db.close();
			}
			return result;
		}
	}

	/**
	 * 保存电视供应商
	 * 
	 * @return 0 成功 1 失败
	 */
	public int saveTvProvider(DBTvProvider provider) {
		synchronized (DBHelper.LOCK) {
			int result = 1;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				provider.username = owner(provider.username);
				ContentValues cv = new ContentValues();
				cv.put("ir_device_id", provider.ir_device_id);
				cv.put("area_id", provider.area_id);
				cv.put("area_name", provider.area_name);
				cv.put("sup_id", provider.sup_id);
				cv.put("sup_name", provider.sup_name);
				cv.put("username", provider.username);
				// Always inserts and never replaces: to change a remote's provider,
				// deleteTvProvider has to run first, or the remote gains a second row.
				long rowId = db.insert("ir_tv_sup", null, cv);
				if (rowId > 0) {
					provider.id = (int) rowId;
					result = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
			return result;
		}
	}

	// ------------------------------------------------------------------ ir_channel_no

	private static ContentValues channelValues(DBIrChannelNo channel) {
		// id is left out, so insert gets a new row id and update keeps the existing one.
		ContentValues cv = new ContentValues();
		cv.put("ir_device_id", channel.ir_device_id);
		cv.put("channel_id", channel.channel_id);
		cv.put("channel_no", channel.channel_no);
		cv.put("channel_name", channel.channel_name);
		cv.put("channel_img_src", channel.channel_img_src);
		cv.put("seq_no", channel.seq_no);
		cv.put("is_love", channel.is_love);
		cv.put("is_shortcut", channel.is_shortcut);
		cv.put("pitch_on", channel.pitch_on);
		cv.put("username", channel.username);
		return cv;
	}

	/**
	 * 查询遥控器的频道，按 seq_no 排序
	 * 
	 * @param onlyPitchOn
	 *            true for the shown channels only (pitch_on = 1)
	 * @return never null
	 */
	public List<DBIrChannelNo> queryChannelNumbers(String irDeviceId, String u_id, boolean onlyPitchOn) {
		synchronized (DBHelper.LOCK) {
			List<DBIrChannelNo> list = new ArrayList<DBIrChannelNo>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = dbHelper.getReadableDatabase();
				// The pitch_on filter is a fixed literal, not caller text; id breaks ties among
				// equal seq_no so the order is the same on every call.
				cursor = db.rawQuery("select * from ir_channel_no where ir_device_id = ? and username = ?"
						+ (onlyPitchOn ? " and pitch_on = 1" : "") + " order by seq_no, id",
						new String[] { irDeviceId, u_id });
				while (cursor.moveToNext()) {
					DBIrChannelNo channel = new DBIrChannelNo();
					channel.id = cursor.getInt(cursor.getColumnIndex("id"));
					channel.ir_device_id = cursor.getString(cursor.getColumnIndex("ir_device_id"));
					channel.channel_id = cursor.getString(cursor.getColumnIndex("channel_id"));
					channel.channel_no = cursor.getString(cursor.getColumnIndex("channel_no"));
					channel.channel_name = cursor.getString(cursor.getColumnIndex("channel_name"));
					channel.channel_img_src = cursor.getString(cursor.getColumnIndex("channel_img_src"));
					channel.seq_no = cursor.getInt(cursor.getColumnIndex("seq_no"));
					channel.is_love = cursor.getString(cursor.getColumnIndex("is_love"));
					channel.is_shortcut = cursor.getString(cursor.getColumnIndex("is_shortcut"));
					channel.pitch_on = cursor.getInt(cursor.getColumnIndex("pitch_on"));
					channel.username = cursor.getString(cursor.getColumnIndex("username"));
					list.add(channel);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeAll(cursor, db);
			}
			return list;
		}
	}

	/**
	 * 删除遥控器的所有频道
	 * 
	 * @return 0 成功 1 失败
	 */
	public int deleteChannelNumber(String irDeviceId, String u_id) {
		synchronized (DBHelper.LOCK) {
			// As with the other deletes, 0 means only that nothing threw.
			int result = 0;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				db.delete("ir_channel_no", "ir_device_id = ? and username = ?",
						new String[] { irDeviceId, u_id });
			} catch (Exception e) {
				e.printStackTrace();
				result = 1;
			} finally {
				db.close();
			}
			return result;
		}
	}

	/**
	 * 在一个事务中保存多个频道; each channel gets its new row id.
	 */
	public void saveChannelNumbers(List<DBIrChannelNo> channels) {
		// A null list returns before taking the lock; an empty one runs an empty transaction.
		if (channels == null) {
			return;
		}
		// The lock is held across the whole batch, so no other call sees half of it.
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				for (DBIrChannelNo channel : channels) {
					channel.username = owner(channel.username);
					// insert reports a failed row as -1 instead of throwing, so that channel keeps
					// its old id and the others still commit; only a thrown exception rolls back
					// the whole batch.
					long rowId = db.insert("ir_channel_no", null, channelValues(channel));
					if (rowId > 0) {
						channel.id = (int) rowId;
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * 添加或更新频道。A channel whose id names a stored row is updated, otherwise it is inserted.
	 * 
	 * @return 0 成功 1 失败
	 */
	public int saveOrUpdateDBIrChannelNo(DBIrChannelNo channel) {
		synchronized (DBHelper.LOCK) {
			int result = 1;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				// The owner is filled before channelValues copies it into the row.
				channel.username = owner(channel.username);
				ContentValues cv = channelValues(channel);
				int ret = 0;
				// An id of 0 or less skips the update; the update matches on id alone, and an id
				// matching no row falls through to insert, which gives the channel a new id.
				if (channel.id > 0) {
					ret = db.update("ir_channel_no", cv, "id = ?", new String[] { channel.id + "" });
				}
				if (ret > 0) {
					result = 0;
				} else {
					long rowId = db.insert("ir_channel_no", null, cv);
					if (rowId > 0) {
						channel.id = (int) rowId;
						result = 0;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
			return result;
		}
	}

	// ------------------------------------------------------------------ air_short_oper

	/**
	 * 查询空调遥控器的状态: the mode and temperature last set, kept in the column of the mode
	 * (shor_cold_temp_one while cooling, shor_hot_temp_one while heating, the other null).
	 * 
	 * @return {mode (0 cooling, 1 heating), temperature}, or null when none is kept
	 */
	public int[] queryAirState(String remoteId, String u_id) {
		synchronized (DBHelper.LOCK) {
			int[] state = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = dbHelper.getReadableDatabase();
				cursor = db.rawQuery("select shor_cold_temp_one, shor_hot_temp_one from air_short_oper"
						+ " where ir_remote_id = ? and username = ?", new String[] { remoteId, u_id });
				if (cursor.moveToNext()) {
					// Whichever column is non-null gives the mode, and that same column holds the
					// temperature. Example: cold NULL and hot 26 gives {1, 26}; cold 18 gives {0,
					// 18}.
					boolean cooling = !cursor.isNull(0);
					state = new int[] { cooling ? 0 : 1, cursor.getInt(cooling ? 0 : 1) };
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeAll(cursor, db);
			}
			// null when no row matches or the query throws.
			return state;
		}
	}

	/**
	 * 保存空调遥控器的状态 (see {@link #queryAirState}): mode 0 cooling, 1 heating.
	 */
	public void saveAirState(String remoteId, String u_id, int mode, int temperature) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				// Deleting first keeps one row per remote and owner, and the fresh insert leaves
				// the other mode's column null, which queryAirState reads as the mode.
				db.delete("air_short_oper", "ir_remote_id = ? and username = ?", new String[] { remoteId, u_id });
				ContentValues cv = new ContentValues();
				cv.put("ir_remote_id", remoteId);
				// Any mode other than 0 is stored as heating.
				cv.put(mode == 0 ? "shor_cold_temp_one" : "shor_hot_temp_one", temperature);
				cv.put("username", u_id);
				db.insert("air_short_oper", null, cv);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
	}

	// ------------------------------------------------------------------ ir_clock_timming

	/**
	 * 查询到期的节目提醒: rows whose clockTime ("yyyy-MM-dd HH:mm") is not later than the given
	 * time. Each row is returned as {temp, programName, cname, channel, clockTime}.
	 * 
	 * @return never null
	 */
	public List<String[]> queryDueClockTimmings(String nowTime) {
		synchronized (DBHelper.LOCK) {
			List<String[]> list = new ArrayList<String[]>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = dbHelper.getReadableDatabase();
				// The comparison is on text: with zero-padded fields from year down to minute,
				// text order matches time order, so every reminder due at or before nowTime is
				// found, earliest first. Rows are not filtered by owner.
				cursor = db.rawQuery("select temp, programName, cname, channel, clockTime from ir_clock_timming"
						+ " where clockTime <= ? order by clockTime", new String[] { nowTime });
				while (cursor.moveToNext()) {
					list.add(new String[] { cursor.getString(0), cursor.getString(1), cursor.getString(2),
							cursor.getString(3), cursor.getString(4) });
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeAll(cursor, db);
			}
			return list;
		}
	}

	/**
	 * 保存节目提醒 of a programme (ContentJsonItem: c1 channel id, c2 channel name, p1 title, p2 id) for a
	 * remote, due at clockTime ("yyyy-MM-dd HH:mm").
	 * 
	 * @return 0 成功 1 失败
	 */
	public int saveClockTimming(String irDeviceId, ContentJsonItem programme, String clockTime) {
		synchronized (DBHelper.LOCK) {
			// result starts at 1, so an exception also reports failure.
			int result = 1;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				ContentValues cv = new ContentValues();
				cv.put("ir_device_id", irDeviceId);
				cv.put("programName", programme.p1);
				// p2 goes to programTag, the key that queryClockProgramTags returns and
				// deleteClockTimmingByProgram matches; no owner column is written.
				cv.put("programTag", programme.p2);
				cv.put("clockTime", clockTime);
				cv.put("cname", programme.c2);
				cv.put("channel", programme.c1);
				// insert returns -1 on failure, which gives result 1.
				result = db.insert("ir_clock_timming", null, cv) > 0 ? 0 : 1;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
			return result;
		}
	}

	/**
	 * 查询遥控器的节目提醒
	 * 
	 * @return the programme ids (programTag) of the remote's reminders, never null
	 */
	public List<String> queryClockProgramTags(String irDeviceId) {
		synchronized (DBHelper.LOCK) {
			List<String> list = new ArrayList<String>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = dbHelper.getReadableDatabase();
				// Every reminder of the remote is listed, one tag per row, so a programme with two
				// reminders appears twice.
				cursor = db.rawQuery("select programTag from ir_clock_timming where ir_device_id = ?",
						new String[] { irDeviceId });
				while (cursor.moveToNext()) {
					list.add(cursor.getString(0));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeAll(cursor, db);
			}
			return list;
		}
	}

	/**
	 * 删除遥控器某个节目的提醒
	 * 
	 * @return the number of reminders deleted
	 */
	public int deleteClockTimmingByProgram(String irDeviceId, String programTag) {
		synchronized (DBHelper.LOCK) {
			int deleted = 0;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				// Unlike the other deletes this returns the row count, which stays 0 when nothing
				// matched or the delete threw.
				deleted = db.delete("ir_clock_timming", "ir_device_id = ? and programTag = ?",
						new String[] { irDeviceId, programTag });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
			return deleted;
		}
	}

	/**
	 * 删除一条节目提醒
	 */
	public void deleteClockTimming(String temp) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				// temp is the first element of each queryDueClockTimmings row, so a reminder found
				// there can be removed once handled.
				db.delete("ir_clock_timming", "temp = ?", new String[] { temp });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
	}
}
