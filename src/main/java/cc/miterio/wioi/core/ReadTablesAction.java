/*
 * Reads device tables one at a time and writes each into the local database. read() sets up the
 * list of tables and registers the receiver. readCurrent() sends "rt" for tables[index] and starts
 * the resend and timeout messages that handleMsg() acts on. receive() gathers the reply packets of
 * that table, stores them, and then moves index on to the next table. finish() ends the run and
 * reports the result code to des and to the RtFinishListeners. Only one read runs per instance,
 * because uid, index and packets are shared fields.
 */
package cc.miterio.wioi.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.constants.DelayTime;
import cc.miterio.wioi.db.DBHelper;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.util.CmdUtil;
import cc.miterio.wioi.util.LogUtil;
import cc.miterio.wioi.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads device tables with "rt" and stores them in the local database, one table after the other.
 *
 * <pre>
 * request: frame("rt", uid, session, [tableNo])
 * reply:   22 result (0 ok, 8 device offline, other = failed), 23 tableNo, 24-27 table version,
 *          28 packet index (from 0), 29 packet count, 30-31 records in this packet, then per record
 *          a 2-byte length and a UTF-8 JSON object whose keys are the local table's column names.
 * </pre>
 *
 * Tables: 1 wifiDevicesVersion (records {tableNo, tableVersion}), 3 timming, 4 wifiDevices (the one
 * record updates the device row; its "status" goes to DeviceStatusManage), 6 ir_timming, 7 rgb_time,
 * 8 music_radio_time, 9 yun_model, 10 device_status, 11 yun_set; other tables replace the rows of the
 * device. The version of each table read is saved in wifiDevicesVersion.
 *
 * Result on des: flag 13 with event 255 (all read), 11 (no reply), 259 (refused) or 260 (device
 * offline); the same code goes to RtFinishListener.onRtFinish(uid, code).
 */
public class ReadTablesAction extends BaseAction {
	private static final String TAG = "ReadTablesAction";
	private static final Map<Integer, String> TABLES = new HashMap<Integer, String>();
	static {
		TABLES.put(1, "wifiDevicesVersion");
		TABLES.put(3, "timming");
		TABLES.put(4, "wifiDevices");
		TABLES.put(6, "ir_timming");
		TABLES.put(7, "rgb_time");
		TABLES.put(8, "music_radio_time");
		TABLES.put(9, "yun_model");
		TABLES.put(10, "device_status");
		TABLES.put(11, "yun_set");
	}
	/** wifiDevices columns the phone keeps for itself. */
	private static final Set<String> LOCAL_DEVICE_COLUMNS = new HashSet<String>(Arrays.asList("uid", "username",
			"udpIp", "status", "newFlag", "lightStatus"));

	private Context context;
	private String uid;
	private String destination;
	/**
	 * The table numbers still to read, in the order they were asked for; index points at the one
	 * in progress.
	 */
	private List<Integer> tables = new ArrayList<Integer>();
	private int index;
	/**
	 * Reply packets of the current table, keyed by packet index. A resent packet replaces its
	 * earlier copy instead of being counted twice.
	 */
	private Map<Integer, List<String>> packets = new HashMap<Integer, List<String>>();
	private int tableVersion;

	public ReadTablesAction(Context context) {
		this.context = context;
	}

	/** Reads the tables (zeros are skipped) of device uid; the result goes to des. */
	public void read(int[] tableNos, String uid, String des) {
		// Stops any resend or timeout left from an earlier read before the shared fields are
		// replaced.
		removeAllMsg();
		this.uid = uid;
		this.destination = des;
		this.tables = new ArrayList<Integer>();
		if (tableNos != null) {
			for (int t : tableNos) {
				if (t > 0) {
					tables.add(t);
				}
			}
		}
		this.index = 0;
		// An empty list, or a null uid, still ends with 255 (all read), even though nothing was
		// sent.
		if (tables.isEmpty() || uid == null) {
			finish(255);
			return;
		}
		registerReceiver(context, Constant.readTable);
		readCurrent();
	}

	private void readCurrent() {
		packets.clear();
		final int tableNo = tables.get(index);
		final byte[] cmd = CmdUtil.getReadTableCmd(uid, sessionId(), tableNo);
		final int model = modelOf(context, uid);
		// Model 2 means the device is reached through the server, so the TCP resend interval and
		// timeout are used; any other model uses the UDP values.
		if (model == 2) {
			sendMsg(cmd, "rt", DelayTime.RESEND_TCP_TIME, DelayTime.READ_TABLES_TIMEOUT_TCP);
		} else {
			sendMsg(cmd, "rt", DelayTime.RESEND_UDP_TIME, DelayTime.READ_TABLES_TIMEOUT_UDP);
		}
		// The send runs on a new thread, because addressOf and send may block.
		new Thread() {
			public void run() {
				send(cmd, addressOf(context, uid, null));
			}
		}.start();
	}

	@Override
	public void handleMsg(final byte[] cmd, int what) {
		int[] w = whatsOf("rt");
		if (what == w[0] && hasWhat("rt")) {
			new Thread() {
				public void run() {
					send(cmd, addressOf(context, uid, null));
				}
			}.start();
		} else if (what == w[1]) {
			LogUtil.e(TAG, "handleMsg()-rt timeout, uid=" + uid);
			finish(11);
		}
	}

	@Override
	public void receive(byte[] buf, int flag, int event) {
		// Ignores frames that are not an "rt" reply long enough to hold the result byte, and
		// frames that arrive when no read is in progress.
		if (flag != 255 || buf == null || buf.length < 23 || !"rt".equals(CmdUtil.getCmd(buf)) || uid == null
				|| index >= tables.size()) {
			return;
		}
		if (!uid.equals(CmdUtil.getUid(buf))) {
			return;
		}
		int result = buf[22] & 0xFF;
		if (result != 0) {
			// A refusal ends the whole run, and the tables after this one are not read.
			finish(result == 8 ? 260 : 259);
			return;
		}
		// The table-number check drops a late reply to the previous table after index has moved
		// on.
		if (buf.length < 32 || (buf[23] & 0xFF) != tables.get(index)) {
			return;
		}
		tableVersion = StringUtil.byte2Int4(buf, 24);
		int packetIndex = buf[28] & 0xFF;
		// A count of 0 is treated as 1, so a single-packet reply completes at once.
		int packetCount = Math.max(1, buf[29] & 0xFF);
		packets.put(packetIndex, parseRecords(buf));
		// Example: with a count of 3, packets 0 and 2 give a size of 2, so the code keeps waiting;
		// packet 1 completes the set, and the records are joined in the order 0, 1, 2.
		if (packets.size() < packetCount) {
			return;
		}
		// The resend and timeout are cancelled before the database write, so a slow store cannot
		// trigger a timeout finish(11).
		removeMsg("rt");
		List<String> records = new ArrayList<String>();
		for (int i = 0; i < packetCount; i++) {
			List<String> p = packets.get(i);
			if (p != null) {
				records.addAll(p);
			}
		}
		try {
			store(tables.get(index), tableVersion, records);
		} catch (Exception e) {
			LogUtil.e(TAG, "store failed: " + e);
			finish(259);
			return;
		}
		index++;
		if (index < tables.size()) {
			readCurrent();
		} else {
			finish(255);
		}
	}

	private static List<String> parseRecords(byte[] buf) {
		List<String> out = new ArrayList<String>();
		// Bytes 30-31 hold the record count. Each record is a 2-byte length followed by that many
		// bytes, starting at offset 32.
		int n = StringUtil.byte2Int(buf, 30);
		int p = 32;
		for (int i = 0; i < n && p + 2 <= buf.length; i++) {
			int len = StringUtil.byte2Int(buf, p);
			p += 2;
			// A truncated frame stops the parse, and the records read up to that point are kept.
			if (p + len > buf.length) {
				break;
			}
			try {
				out.add(new String(buf, p, len, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
			p += len;
		}
		return out;
	}

	/** Writes the records of one table for this device and user. */
	private void store(int tableNo, int version, List<String> records) {
		String table = TABLES.get(tableNo);
		// An unknown table number is skipped without saving a version, and the read still moves on
		// to the next table.
		if (table == null) {
			LogUtil.w(TAG, "store()-unknown table " + tableNo);
			return;
		}
		String username = MicroSmartApplication.getInstance().getU_id();
		// Holds DBHelper.LOCK for the whole transaction. If anything throws before
		// setTransactionSuccessful, endTransaction rolls back the delete and the inserts.
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
			db.beginTransaction();
			try {
				Set<String> columns = columnsOf(db, table);
				// The wifiDevices row is only updated, never inserted. Columns the phone keeps for
				// itself are skipped, so the device's uid, username, address and status in the row
				// are not overwritten.
				if (tableNo == 4) {
					for (String r : records) {
						JSONObject o = JSON.parseObject(r);
						ContentValues cv = toValues(o, columns, LOCAL_DEVICE_COLUMNS);
						if (cv.size() > 0) {
							db.update(table, cv, "uid=? and username=?", new String[] { uid, username });
						}
						if (o != null && o.get("status") instanceof Number) {
							DeviceStatusManage.getDeviceStatus().put(uid, o.getIntValue("status"));
						}
					}
				} else {
					// The device's rows are replaced as a whole. uid and username are put after
					// toValues, so they override any values of the same name in the record.
					db.delete(table, "uid=? and username=?", new String[] { uid, username });
					for (String r : records) {
						ContentValues cv = toValues(JSON.parseObject(r), columns, null);
						cv.put("uid", uid);
						cv.put("username", username);
						db.insert(table, null, cv);
					}
				}
				// Table 1 is the version table itself, so no version row is written for it.
				if (tableNo != 1) {
					ContentValues v = new ContentValues();
					v.put("tableVersion", version);
					int n = db.update("wifiDevicesVersion", v, "uid=? and username=? and tableNo=?", new String[] { uid,
							username, String.valueOf(tableNo) });
					// No row was updated, meaning this table has no version yet, so a new row is
					// inserted.
					if (n == 0) {
						v.put("tableNo", tableNo);
						v.put("uid", uid);
						v.put("username", username);
						db.insert("wifiDevicesVersion", null, v);
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	private static Set<String> columnsOf(SQLiteDatabase db, String table) {
		Set<String> cols = new HashSet<String>();
		Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		try {
			int idx = c.getColumnIndex("name");
			while (c.moveToNext()) {
				cols.add(c.getString(idx));
			}
		} finally {
			c.close();
		}
		return cols;
	}

	/**
	 * Maps JSON values to column values: null becomes NULL, a Boolean becomes 1 or 0, any other
	 * Number becomes a double, and anything else becomes its string form.
	 */
	private static ContentValues toValues(JSONObject o, Set<String> columns, Set<String> skip) {
		ContentValues cv = new ContentValues();
		if (o == null) {
			return cv;
		}
		for (Map.Entry<String, Object> e : o.entrySet()) {
			String k = e.getKey();
			if (!columns.contains(k) || (skip != null && skip.contains(k))) {
				continue;
			}
			Object v = e.getValue();
			if (v == null) {
				cv.putNull(k);
			} else if (v instanceof Integer) {
				cv.put(k, (Integer) v);
			} else if (v instanceof Long) {
				cv.put(k, (Long) v);
			} else if (v instanceof Number) {
				cv.put(k, ((Number) v).doubleValue());
			} else if (v instanceof Boolean) {
				cv.put(k, ((Boolean) v) ? 1 : 0);
			} else {
				cv.put(k, v.toString());
			}
		}
		return cv;
	}

	private void finish(int event) {
		removeAllMsg();
		unRegisterReceiver(context);
		String u = uid;
		if (destination != null) {
			BroadcastUtil.sendBroadcast(context, event, 13, destination);
		}
		if (u != null) {
			// Each listener call is wrapped in its own try, so one failing listener does not stop
			// the others from being told.
			for (ICmdListener.RtFinishListener l : CmdListenerManage.getRtFinishListener()) {
				try {
					l.onRtFinish(u, event);
				} catch (Exception e) {
					LogUtil.e(TAG, "RtFinishListener failed: " + e);
				}
			}
		}
	}

	@Override
	public void mFinish() {
		// Unlike finish, this stops the read without reporting anything to des or to the
		// listeners.
		removeAllMsg();
		unRegisterReceiver(context);
	}
}
