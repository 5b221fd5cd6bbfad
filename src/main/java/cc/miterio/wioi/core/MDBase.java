package cc.miterio.wioi.core;

import cc.miterio.wioi.util.CmdUtil;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Builders of "md" (modify device) frames. Payload from byte 22: a kind byte, then
 * <pre>
 * 1 setting:  item (1 prompt tone: 1 on / 2 off, 2 DLNA: 3 on / 1 off, 3 AP relay: 1 on / 2 off), value
 * 2 AP password: 1-byte length + UTF-8
 * 3 name:     16 bytes, GBK, zero-padded
 * 4 join Wi-Fi: security type (1), SSID and password (1-byte length + UTF-8 each)
 * </pre>
 */
public class MDBase {
	public static final int KIND_SETTING = 1;
	public static final int KIND_WIFI_PASSWORD = 2;
	public static final int KIND_NAME = 3;
	public static final int KIND_JOIN_WIFI = 4;

	public static byte[] getsetyunduoControl(String uid, int sessionId, int item, int value) {
		return CmdUtil.buildFrame("md", uid, sessionId, new byte[] { KIND_SETTING, (byte) item, (byte) value });
	}

	public static byte[] getwififunctionControl(String uid, int sessionId, String password)
			throws UnsupportedEncodingException {
		byte[] p = (password == null ? "" : password).getBytes("UTF-8");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(KIND_WIFI_PASSWORD);
		int len = Math.min(255, p.length);
		out.write(len);
		out.write(p, 0, len);
		return CmdUtil.buildFrame("md", uid, sessionId, out.toByteArray());
	}

	public static byte[] getEditDeviceInfoControl(String uid, int sessionId, String name)
			throws UnsupportedEncodingException {
		byte[] n = (name == null ? "" : name).getBytes("GBK");
		byte[] payload = new byte[17];
		payload[0] = KIND_NAME;
		System.arraycopy(n, 0, payload, 1, Math.min(16, n.length));
		return CmdUtil.buildFrame("md", uid, sessionId, payload);
	}

	/** Joins the Wi-Fi network ssid (AddWifiActivity). */
	public static byte[] getAddWifiControl(String uid, int sessionId, int type, String ssid, String password) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(KIND_JOIN_WIFI);
		out.write(type);
		CmdUtil.writeLv(out, ssid);
		CmdUtil.writeLv(out, password);
		return CmdUtil.buildFrame("md", uid, sessionId, out.toByteArray());
	}
}
