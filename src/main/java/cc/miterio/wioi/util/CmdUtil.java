package cc.miterio.wioi.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Packet builders for the device protocol, and the one frame layout every builder uses.
 *
 * <pre>
 * bytes 0-1   magic "hd" (0x68 0x64)
 * bytes 2-3   total frame length, unsigned big-endian (StringUtil.byte2Int(buf, 2))
 * bytes 4-5   command, 2 ASCII chars ("qa", "cl", "dc", ...)
 * bytes 6-17  uid, 12 bytes (the app shows it as 24 lower-case hex chars)
 * bytes 18-21 session id, big-endian int (0 on the LAN)
 * byte  22..  request payload; in replies byte 22 is the result (0 ok, 1 fail, 8 device offline,
 *             0xFA/0xFB table versions differ, 0xFC write failed) and data follows from 23
 * </pre>
 *
 * Exceptions, as ReceiveThread reads them: "qa" requests are the 6-byte header only, "qg" requests
 * are header + uid (18 bytes); their replies carry the result at 6, the uid at 7-18, the local
 * password at 19-30, the model (6 ASCII chars) at 31-36, the time at 37-40 (seconds), switch
 * status at 41 and light status at 42. The server's "dn" push has the uid at 6 and the state at 18.
 */
public class CmdUtil {
	public static final byte MAGIC_0 = 0x68;
	public static final byte MAGIC_1 = 0x64;
	public static final int HEADER_LEN = 6;
	public static final int UID_LEN = 12;
	public static final int SESSION_OFFSET = 18;
	public static final int PAYLOAD_OFFSET = 22;
	public static final int RESULT_OFFSET = 22;

	/** Header (magic, length, command) followed by body. */
	public static byte[] buildRawFrame(String cmd, byte[] body) {
		int bodyLen = body == null ? 0 : body.length;
		byte[] out = new byte[HEADER_LEN + bodyLen];
		out[0] = MAGIC_0;
		out[1] = MAGIC_1;
		out[2] = (byte) ((out.length >> 8) & 0xFF);
		out[3] = (byte) (out.length & 0xFF);
		out[4] = (byte) cmd.charAt(0);
		out[5] = (byte) cmd.charAt(1);
		if (bodyLen > 0) {
			System.arraycopy(body, 0, out, HEADER_LEN, bodyLen);
		}
		return out;
	}

	/** Header + uid (12) + session id (4) + payload: the shape of every addressed command. */
	public static byte[] buildFrame(String cmd, String uid, int sessionId, byte[] payload) {
		int payLen = payload == null ? 0 : payload.length;
		byte[] body = new byte[UID_LEN + 4 + payLen];
		System.arraycopy(uidToBytes(uid), 0, body, 0, UID_LEN);
		putInt(body, UID_LEN, sessionId);
		if (payLen > 0) {
			System.arraycopy(payload, 0, body, UID_LEN + 4, payLen);
		}
		return buildRawFrame(cmd, body);
	}

	/**
	 * The 12 uid bytes: a hex uid is parsed (and left-padded to 12 bytes), anything else is taken
	 * as ASCII and zero-padded.
	 */
	public static byte[] uidToBytes(String uid) {
		return toFixed(uid, UID_LEN);
	}

	/** hex text parsed, or ASCII text, fitted into n bytes. */
	public static byte[] toFixed(String text, int n) {
		byte[] out = new byte[n];
		if (text == null) {
			return out;
		}
		text = text.trim();
		if (StringUtil.isHex(text) && text.length() <= n * 2) {
			byte[] b = StringUtil.hexStringToBytes(text);
			System.arraycopy(b, 0, out, n - b.length, b.length);
		} else {
			byte[] b;
			try {
				b = text.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				b = text.getBytes();
			}
			System.arraycopy(b, 0, out, 0, Math.min(n, b.length));
		}
		return out;
	}

	public static void putInt(byte[] b, int offset, int v) {
		b[offset] = (byte) ((v >> 24) & 0xFF);
		b[offset + 1] = (byte) ((v >> 16) & 0xFF);
		b[offset + 2] = (byte) ((v >> 8) & 0xFF);
		b[offset + 3] = (byte) (v & 0xFF);
	}

	public static void putShort(byte[] b, int offset, int v) {
		b[offset] = (byte) ((v >> 8) & 0xFF);
		b[offset + 1] = (byte) (v & 0xFF);
	}

	/** One length byte then the UTF-8 bytes (at most 255). */
	public static void writeLv(ByteArrayOutputStream out, String s) {
		byte[] b;
		try {
			b = (s == null ? "" : s).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			b = new byte[0];
		}
		int len = Math.min(255, b.length);
		out.write(len);
		out.write(b, 0, len);
	}

	/** Two length bytes (big-endian) then the UTF-8 bytes. */
	public static void writeLv2(ByteArrayOutputStream out, String s) {
		byte[] b;
		try {
			b = (s == null ? "" : s).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			b = new byte[0];
		}
		int len = Math.min(0xFFFF, b.length);
		out.write((len >> 8) & 0xFF);
		out.write(len & 0xFF);
		out.write(b, 0, len);
	}

	/** The uid of an addressed frame (bytes 6-17), or null when the frame is too short. */
	public static String getUid(byte[] frame) {
		if (frame == null || frame.length < HEADER_LEN + UID_LEN) {
			return null;
		}
		return StringUtil.bytesToHexString(frame, HEADER_LEN, UID_LEN);
	}

	/** The 2-char command of a frame. */
	public static String getCmd(byte[] frame) {
		return StringUtil.bytesToString(frame, 2, 4);
	}

	/** qa: search every device on the LAN (UDP broadcast), 6 bytes. */
	public static byte[] getQueryAllOutletBrodcastCmd() {
		return buildRawFrame("qa", null);
	}

	/** qg: ask one device (by uid) to answer, 18 bytes. */
	public static byte[] getQueryAssignOutletCmd(String uid) {
		return buildRawFrame("qg", uidToBytes(uid));
	}

	/** cl: LAN login with the device's local password (12 bytes at 22). */
	public static byte[] getUdpLoginCmd(String uid, String localPassword) {
		return buildFrame("cl", uid, 0, toFixed(localPassword, 12));
	}

	/** cl through the server: session id set, password as for the LAN login. */
	public static byte[] getLoginCmd(String uid, String password, int sessionId) {
		return buildFrame("cl", uid, sessionId, toFixed(password, 12));
	}

	/** dc: switch a socket; status 1 on, 0 off (byte 22). */
	public static byte[] getCtrlOutletOnOffCmd(String uid, int status, int sessionId) {
		return buildFrame("dc", uid, sessionId, new byte[] { (byte) status });
	}

	/**
	 * cd: countdown; operation 1 start / 0 cancel (22), command = switch status when it ends (23),
	 * seconds (24-27). The reply carries the result (22) and the countdown the device keeps:
	 * operation (23), command (24), seconds left (25-28).
	 */
	public static byte[] getCountdownCmd(String uid, int sessionId, int operation, int command, int second) {
		byte[] p = new byte[6];
		p[0] = (byte) operation;
		p[1] = (byte) command;
		putInt(p, 2, second);
		return buildFrame("cd", uid, sessionId, p);
	}

	/**
	 * us: firmware upgrade. Payload: timeout (2 bytes, seconds), firmware type (1), port (2), then
	 * software version, ip and path each as one length byte + UTF-8.
	 */
	public static byte[] getHardwareUpdateCmd(String uid, int sessionId, int timeout, String softwareVersion, String ip,
			int port, int firmwareType, String path) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write((timeout >> 8) & 0xFF);
		out.write(timeout & 0xFF);
		out.write(firmwareType & 0xFF);
		out.write((port >> 8) & 0xFF);
		out.write(port & 0xFF);
		writeLv(out, softwareVersion);
		writeLv(out, ip);
		writeLv(out, path);
		return buildFrame("us", uid, sessionId, out.toByteArray());
	}

	/** ge: a socket's power reading; the reply carries the result (22) and the Wh used since its last ge (23-26). */
	public static byte[] getPowerCmd(String uid, int sessionId) {
		return buildFrame("ge", uid, sessionId, null);
	}

	/** rt: read one device table; payload = table number (1 byte). */
	public static byte[] getReadTableCmd(String uid, int sessionId, int tableNo) {
		return buildFrame("rt", uid, sessionId, new byte[] { (byte) tableNo });
	}

	/** hb: heartbeat to the server; uid field empty, payload = the user id (length byte + UTF-8). */
	public static byte[] getHeartbeatCmd(String userId, int sessionId) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeLv(out, userId);
		return buildFrame("hb", null, sessionId, out.toByteArray());
	}
}
