package cc.miterio.wioi.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.util.CmdUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;

import java.io.UnsupportedEncodingException;

/**
 * Builds a whole "tm" frame that changes the device's own record (table 4): payload = action (1:
 * 0 add, 1 modify, 2 delete), table number (1, = 4), record length (2) + the device record as UTF-8
 * JSON (without the fields only the phone keeps: uid, username, udpIp, status, newFlag,
 * isSelected).
 */
public class TableManager {

	public TableManager() {
	}

	public byte[] getModifyTableCmd(int action, WifiDevices device, String tableName) throws UnsupportedEncodingException {
		JSONObject jo = (JSONObject) JSON.toJSON(device);
		jo.remove("uid");
		jo.remove("username");
		jo.remove("udpIp");
		jo.remove("status");
		jo.remove("newFlag");
		jo.remove("isSelected");
		jo.remove("selected");
		byte[] json = jo.toJSONString().getBytes("UTF-8");
		byte[] payload = new byte[4 + json.length];
		payload[0] = (byte) action;
		payload[1] = 4;
		CmdUtil.putShort(payload, 2, json.length);
		System.arraycopy(json, 0, payload, 4, json.length);
		MicroSmartApplication wa = MicroSmartApplication.getInstance();
		return CmdUtil.buildFrame("tm", device.getUid(), wa == null ? 0 : wa.getSessionId(), payload);
	}
}
