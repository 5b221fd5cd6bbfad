package cc.miterio.wioi.ir.util;

import android.content.Context;

import cc.miterio.wioi.ir.bo.DBIrCode;
import cc.miterio.wioi.ir.dao.UserDatabase;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Builds the data of one remote control that is shared to the cloud: its IR codes (table
 * ir_code), like backup.BackupManager does for a whole user.
 */
public class ShareControlManager {
	private Context context;
	private String controlId;
	private String u_id;

	public ShareControlManager(Context context, String controlId, String u_id) {
		this.context = context;
		this.controlId = controlId;
		this.u_id = u_id;
	}

	/**
	 * Returns {"number": count of codes as text, "" when there is none, "ir_code": [{"ir_no",
	 * "ir_value", "isDefine"}, ...]}.
	 */
	public JSONObject sharedataOper() {
		List<DBIrCode> codes = new UserDatabase(context).queryIrCodes(controlId, u_id);
		JSONObject json = new JSONObject();
		JSONArray array = new JSONArray();
		for (DBIrCode code : codes) {
			JSONObject obj = new JSONObject();
			obj.put("ir_no", code.ir_no);
			obj.put("ir_value", code.ir_value);
			obj.put("isDefine", code.isDefine);
			array.add(obj);
		}
		json.put("number", codes.isEmpty() ? "" : codes.size() + "");
		json.put("ir_code", array);
		return json;
	}
}
