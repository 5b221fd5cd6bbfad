package cc.miterio.wioi.backup;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.wioi.db.DBHelper;
import cc.miterio.wioi.util.LogUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Restores a cloud backup: the "data" object that BackupManager builds, with the keys
 * WifiDevices, camera, ir_device, ir_code, ir_tv_sup, ir_channel_no and ir_custom_control. The
 * user's rows of the seven tables are replaced by the backup's, in one transaction, so a failed
 * restore leaves the old rows. A table whose key is missing ends up empty, as it was when backed
 * up. Remotes get new row ids; the ir_device_id (ir_remote_id) of their codes, providers, channels
 * and keys is moved to the new id.
 */
public class BackupReductionManager {
	private static final String TAG = "BackupReductionManager";

	/** Columns of wifiDevices that a backup carries, under the same names. */
	private static final String[] WIFI_DEVICE_COLUMNS = { "uid", "uNo", "name", "type", "model", "icon",
			"versionID", "hardwVersion", "firmwareVersion", "netfirmwareVersion", "staticServerPort",
			"staticServerIP", "domainServerPort", "domainName", "localStaticIP", "localGateway",
			"localNetMask", "DHCPmode", "discoverMode", "timeZoneSet", "timeZone", "localPassword",
			"remotePassword", "udpIp", "udpPort", "time", "status", "newFlag", "countdownType", "command",
			"second", "lightStatus", "apStatus" };

	private Context context;
	private String u_id;
	/** 0 restored, -1 the text is not a backup (format), 1 the database write failed. */
	public int result = -1;

	public BackupReductionManager(Context context, String u_id) {
		this.context = context;
		this.u_id = u_id;
	}

	/**
	 * Restores the backup in json and sets result.
	 */
	public void backupdataReduciton(String json) {
		JSONObject data;
		try {
			data = JSON.parseObject(json);
			if (data == null) {
				result = -1;
				return;
			}
			// The whole {"remark", "data"} object is accepted too.
			if (data.get("data") instanceof JSONObject) {
				data = data.getJSONObject("data");
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "backup format: " + e);
			result = -1;
			return;
		}
		if (u_id == null || u_id.length() == 0) {
			result = 1;
			return;
		}
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = new DBHelper(context).getWritableDatabase();
				db.beginTransaction();
				try {
					restore(db, data);
					db.setTransactionSuccessful();
					result = 0;
				} finally {
					db.endTransaction();
				}
			} catch (ClassCastException e) {
				// A key holds something other than an array of objects.
				LogUtil.e(TAG, "backup format: " + e);
				result = -1;
			} catch (com.alibaba.fastjson.JSONException e) {
				LogUtil.e(TAG, "backup format: " + e);
				result = -1;
			} catch (Exception e) {
				e.printStackTrace();
				result = 1;
			} finally {
				if (db != null)
					db.close();
			}
		}
	}

	private void restore(SQLiteDatabase db, JSONObject data) {
		String[] user = new String[] { u_id };
		for (String table : new String[] { "wifiDevices", "camera", "ir_device", "ir_code", "ir_tv_sup",
				"ir_channel_no", "ir_defined" }) {
			db.delete(table, "username = ?", user);
		}

		JSONArray array = data.getJSONArray("WifiDevices");
		for (int i = 0; array != null && i < array.size(); i++) {
			JSONObject o = array.getJSONObject(i);
			db.insertOrThrow("wifiDevices", null, values(o, WIFI_DEVICE_COLUMNS));
		}

		array = data.getJSONArray("camera");
		for (int i = 0; array != null && i < array.size(); i++) {
			JSONObject o = array.getJSONObject(i);
			db.insertOrThrow("camera", null, values(o, "name", "did", "user", "pwd"));
		}

		// Old remote id -> new remote id, both as text.
		Map<String, String> remoteIds = new HashMap<String, String>();
		array = data.getJSONArray("ir_device");
		for (int i = 0; array != null && i < array.size(); i++) {
			JSONObject o = array.getJSONObject(i);
			ContentValues cv = values(o, "b_id", "b_name", "e_id", "name", "t_id", "t_name", "type", "isVibrator");
			long newId = db.insertOrThrow("ir_device", null, cv);
			// Remotes made by the app show on the home list by a uuid equal to their id.
			ContentValues uuid = new ContentValues();
			uuid.put("uuid", String.valueOf(newId));
			db.update("ir_device", uuid, "id = ?", new String[] { String.valueOf(newId) });
			if (o.get("id") != null) {
				remoteIds.put(o.getString("id"), String.valueOf(newId));
			}
		}

		array = data.getJSONArray("ir_code");
		for (int i = 0; array != null && i < array.size(); i++) {
			JSONObject o = array.getJSONObject(i);
			ContentValues cv = values(o, "ir_no", "ir_value", "isDefine");
			cv.put("ir_remote_id", remoteId(remoteIds, o.getString("ir_device_id")));
			db.insertOrThrow("ir_code", null, cv);
		}

		array = data.getJSONArray("ir_tv_sup");
		for (int i = 0; array != null && i < array.size(); i++) {
			JSONObject o = array.getJSONObject(i);
			ContentValues cv = values(o, "area_id", "area_name", "sup_id", "sup_name");
			cv.put("ir_device_id", remoteId(remoteIds, o.getString("ir_device_id")));
			db.insertOrThrow("ir_tv_sup", null, cv);
		}

		array = data.getJSONArray("ir_channel_no");
		for (int i = 0; array != null && i < array.size(); i++) {
			JSONObject o = array.getJSONObject(i);
			ContentValues cv = values(o, "channel_id", "channel_no", "channel_name", "channel_img_src", "seq_no",
					"is_love", "is_shortcut", "pitch_on");
			cv.put("ir_device_id", remoteId(remoteIds, o.getString("ir_device_id")));
			db.insertOrThrow("ir_channel_no", null, cv);
		}

		array = data.getJSONArray("ir_custom_control");
		for (int i = 0; array != null && i < array.size(); i++) {
			JSONObject o = array.getJSONObject(i);
			ContentValues cv = values(o, "name", "remote");
			cv.put("ir_device_id", remoteId(remoteIds, o.getString("ir_device_id")));
			db.insertOrThrow("ir_defined", null, cv);
		}
	}

	/** The new id of a restored remote; an id that names no restored remote is kept. */
	private static String remoteId(Map<String, String> remoteIds, String oldId) {
		String newId = oldId == null ? null : remoteIds.get(oldId);
		return newId != null ? newId : oldId;
	}

	/** The given keys of o as columns of the same name, plus username. Absent keys are left out. */
	private ContentValues values(JSONObject o, String... keys) {
		ContentValues cv = new ContentValues();
		for (String key : keys) {
			if (!o.containsKey(key))
				continue;
			Object v = o.get(key);
			if (v == null) {
				cv.putNull(key);
			} else if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
				cv.put(key, ((Number) v).longValue());
			} else if (v instanceof BigDecimal || v instanceof Double || v instanceof Float) {
				cv.put(key, ((Number) v).doubleValue());
			} else if (v instanceof Boolean) {
				cv.put(key, ((Boolean) v) ? 1 : 0);
			} else if (v instanceof String) {
				cv.put(key, (String) v);
			} else {
				// Nested objects or arrays have no column to go to.
				throw new ClassCastException("backup value of " + key + " is " + v.getClass().getSimpleName());
			}
		}
		cv.put("username", u_id);
		return cv;
	}
}
