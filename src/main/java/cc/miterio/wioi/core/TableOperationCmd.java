package cc.miterio.wioi.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import cc.miterio.wioi.util.CmdUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds one record operation for a "to" transaction:
 * <pre>
 * action (1: 0 add, 1 modify, 2 delete), table number (1), record number (2),
 * record length (2) + record as UTF-8 JSON (the bean's properties; empty for delete)
 * </pre>
 * Table names: "timming" 3, "irTimming" 6, "rgbTimming" 7, "musicRadioTimming" 8, "yunModel" 9,
 * "outlet" 4. For delete, record is the record number (an Integer).
 */
public class TableOperationCmd {
	private static final Map<String, Integer> TABLE_NOS = new HashMap<String, Integer>();
	private static final Map<String, String> NO_KEYS = new HashMap<String, String>();
	static {
		TABLE_NOS.put("timming", 3);
		TABLE_NOS.put("outlet", 4);
		TABLE_NOS.put("irTimming", 6);
		TABLE_NOS.put("rgbTimming", 7);
		TABLE_NOS.put("musicRadioTimming", 8);
		TABLE_NOS.put("yunModel", 9);
		NO_KEYS.put("timming", "timmingNo");
		NO_KEYS.put("irTimming", "timmingNo");
		NO_KEYS.put("rgbTimming", "rgbTimeNo");
		NO_KEYS.put("musicRadioTimming", "musicRadioTimeNo");
		NO_KEYS.put("yunModel", "modelNo");
	}

	public TableOperationCmd() {
	}

	/** Table number of a table name, or 0. */
	public static int tableNo(String tableName) {
		Integer n = TABLE_NOS.get(tableName);
		return n == null ? 0 : n;
	}

	public byte[] getModifyTableCmd(int action, Object record, String tableName) throws UnsupportedEncodingException {
		int recordNo = 0;
		byte[] json = new byte[0];
		if (record instanceof Number) {
			recordNo = ((Number) record).intValue();
		} else if (record != null) {
			Object o = JSON.toJSON(record);
			if (o instanceof JSONObject) {
				JSONObject jo = (JSONObject) o;
				String key = NO_KEYS.get(tableName);
				if (key != null && jo.get(key) instanceof Number) {
					recordNo = ((Number) jo.get(key)).intValue();
				}
				json = jo.toJSONString().getBytes("UTF-8");
			} else {
				json = String.valueOf(o).getBytes("UTF-8");
			}
		}
		byte[] out = new byte[6 + json.length];
		out[0] = (byte) action;
		out[1] = (byte) tableNo(tableName);
		CmdUtil.putShort(out, 2, recordNo);
		CmdUtil.putShort(out, 4, json.length);
		System.arraycopy(json, 0, out, 6, json.length);
		return out;
	}
}
