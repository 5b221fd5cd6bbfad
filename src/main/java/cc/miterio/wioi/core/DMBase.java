package cc.miterio.wioi.core;

import cc.miterio.wioi.util.CmdUtil;

import java.io.ByteArrayOutputStream;

/**
 * Builders of Yunduo "dm" control frames (see CmdUtil for the frame). Payload from byte 22: a kind
 * byte, then
 * <pre>
 * 1 light:  order (3 bytes, the hex of e.g. "010011"), h, s, l, extra (2 bytes each, signed; -1 unused)
 *           orders: 010001 white level, 010011 colour, 010012 atmosphere, 010013 twinkle, 010015 preset
 * 2 model:  model type (3 story, 4 song, 5 sleep), on (1) / off (0)
 * 3 music:  action (1 skip, 2 play/pause, 3 volume, 4 mode), value (2, signed), cycle mode (1),
 *           path and name (2-byte length + UTF-8 each)
 * 4 radio:  action (2 play/stop, 3 volume), value (2, signed), url and name (2-byte length + UTF-8)
 * 5 night:  status (1), night mode "h,s,l,white" and time "h1,0,h2,0" (1-byte length + text)
 * 6 power-on light: "h,s,l,white" (1-byte length + text)
 * </pre>
 */
public class DMBase {
	public static final int KIND_LIGHT = 1;
	public static final int KIND_MODEL = 2;
	public static final int KIND_MUSIC = 3;
	public static final int KIND_RADIO = 4;
	public static final int KIND_NIGHT = 5;
	public static final int KIND_POWER_ON = 6;

	public DMBase() {
	}

	private static void short2(ByteArrayOutputStream out, int v) {
		out.write((v >> 8) & 0xFF);
		out.write(v & 0xFF);
	}

	private static byte[] light(String uid, int sessionId, String order, int h, int s, int l, int extra) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(KIND_LIGHT);
		byte[] o = CmdUtil.toFixed(order, 3);
		out.write(o, 0, 3);
		short2(out, h);
		short2(out, s);
		short2(out, l);
		short2(out, extra);
		return CmdUtil.buildFrame("dm", uid, sessionId, out.toByteArray());
	}

	/** Colour (010011, 010015: h, s, l), atmosphere (010012: extra 1..3) or twinkle (010013: extra = speed). */
	public byte[] getRGBControlZCL(String uid, int sessionId, String order, int h, int s, int l, int extra) {
		return light(uid, sessionId, order, h, s, l, extra);
	}

	/** White lamp (010001) at level 0..255 (sent as h; the rest -1). */
	public byte[] getWhiteLampControlZCL(String uid, int sessionId, String order, int level) {
		return light(uid, sessionId, order, level, -1, -1, -1);
	}

	/** Story (3), song (4) or sleep (5) mode on (1) or off (0). */
	public byte[] getYUNModelControlZCL(String uid, int sessionId, int modelType, int onOff) {
		return CmdUtil.buildFrame("dm", uid, sessionId, new byte[] { KIND_MODEL, (byte) modelType, (byte) onOff });
	}

	public byte[] getMusicControlZCL(String uid, int sessionId, int actionType, int value, String path, int cycleMode,
			String musicName) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(KIND_MUSIC);
		out.write(actionType & 0xFF);
		short2(out, value);
		out.write(cycleMode & 0xFF);
		CmdUtil.writeLv2(out, path);
		CmdUtil.writeLv2(out, musicName);
		return CmdUtil.buildFrame("dm", uid, sessionId, out.toByteArray());
	}

	public byte[] getRadioControlZCL(String uid, int sessionId, int actionType, int value, String url, String name) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(KIND_RADIO);
		out.write(actionType & 0xFF);
		short2(out, value);
		CmdUtil.writeLv2(out, url);
		CmdUtil.writeLv2(out, name);
		return CmdUtil.buildFrame("dm", uid, sessionId, out.toByteArray());
	}

	public byte[] getRgbNightMode(String uid, int sessionId, String nightmode, String time, int status) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(KIND_NIGHT);
		out.write(status & 0xFF);
		CmdUtil.writeLv(out, nightmode);
		CmdUtil.writeLv(out, time);
		return CmdUtil.buildFrame("dm", uid, sessionId, out.toByteArray());
	}

	public byte[] getRgbDayMode(String uid, int sessionId, String daymode) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(KIND_POWER_ON);
		CmdUtil.writeLv(out, daymode);
		return CmdUtil.buildFrame("dm", uid, sessionId, out.toByteArray());
	}
}
