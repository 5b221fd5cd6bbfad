package cc.miterio.wioi.ir.util;

import android.content.Context;
import android.content.Intent;

import cc.miterio.wioi.R;

import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.core.IrAction;
import cc.miterio.wioi.ir.bo.DBUserRemoteControl;
import cc.miterio.wioi.ir.dao.UserDatabase;
import cc.miterio.wioi.util.CmdUtil;
import cc.miterio.wioi.util.StringUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesDao;

/**
 * IR transponder commands of the remote screens, in the device frame of CmdUtil:
 * <ul>
 * <li>"ic" (emit): payload = the code bytes (ir_code.ir_value / ir_defined.remote, hex text);
 * reply result at byte 22 (0 ok).</li>
 * <li>"ls" (learn): no payload; the device answers "ls" with result 0 at byte 22 and the learnt code
 * bytes from byte 23 to the end of the frame.</li>
 * </ul>
 * Key numbers (ir_code.ir_no) used by the screens are the KEY_* constants.
 */
public class IrCmdHelper {
	public static final String KEY_POWER = "1";
	public static final String KEY_MUTE = "2";
	public static final String KEY_VOL_UP = "3";
	public static final String KEY_VOL_DOWN = "4";
	public static final String KEY_CH_UP = "5";
	public static final String KEY_CH_DOWN = "6";
	/** Air-con mode and fan keys; its power is KEY_POWER, its temperature up / down KEY_VOL_UP / KEY_VOL_DOWN. */
	public static final String KEY_AIR_MODE = "7";
	public static final String KEY_AIR_FAN = "8";
	/** Digit keys 0..9 are "10".."19". */
	public static final int KEY_NUM_BASE = 10;
	/** The two air-con shortcut keys (AirShortcutActivity). */
	public static final String KEY_AIR_SHORT_ONE = "21";
	public static final String KEY_AIR_SHORT_TWO = "22";

	private IrCmdHelper() {
	}

	/** The key number of a digit 0..9. */
	public static String numberKey(int digit) {
		return (KEY_NUM_BASE + digit) + "";
	}

	/** "ic" frame that makes the transponder emit the code. */
	public static byte[] getIrControlCmd(String uid, int sessionId, String hexCode) {
		return CmdUtil.buildFrame("ic", uid, sessionId, StringUtil.hexStringToBytes(hexCode));
	}

	/** "ls" frame that puts the transponder into learning. */
	public static byte[] getIrLearnCmd(String uid, int sessionId) {
		return CmdUtil.buildFrame("ls", uid, sessionId, null);
	}

	/**
	 * @return the learnt code as hex text from an "ls" reply, null when it failed or carries none
	 */
	public static String parseLearntCode(byte[] frame) {
		if (frame == null || frame.length <= CmdUtil.RESULT_OFFSET + 1
				|| (frame[CmdUtil.RESULT_OFFSET] & 0xFF) != 0) {
			return null;
		}
		int offset = CmdUtil.RESULT_OFFSET + 1;
		return StringUtil.bytesToHexString(frame, offset, frame.length - offset);
	}

	/**
	 * What a screen tells of an IrAction broadcast (flag 1005) to its destination.
	 * 
	 * @return the string to show, 0 when the code was sent or the device asks to log in again (IrAction
	 *         then reconnects and reports the outcome)
	 */
	public static int replyMessage(Intent intent) {
		byte[] frame = intent.getByteArrayExtra("receData");
		int event = intent.getIntExtra("event", -1);
		if (frame != null) {
			int result = frame.length > CmdUtil.RESULT_OFFSET ? frame[CmdUtil.RESULT_OFFSET] & 0xFF : 1;
			return result == 0 || result == 8 ? 0 : R.string.irCodeSendFail;
		} else if (event == 1000) {
			return R.string.connect_ir_success;
		} else if (event == 1002) {
			return R.string.ir_not_line;
		}
		return R.string.controlIrTimeout;
	}

	/**
	 * @return the transponder a remote is bound to, null when unbound or unknown
	 */
	public static WifiDevices getBoundDevice(Context context, DBUserRemoteControl control) {
		if (control == null || control.e_id == null || control.e_id.length() == 0) {
			return null;
		}
		return new WifiDevicesDao(context).queryOutletByUid(control.e_id,
				MicroSmartApplication.getInstance().getU_id());
	}

	/**
	 * Sends one stored key of a remote through its bound transponder. The reply is broadcast to
	 * destination (flag 1005) by IrAction.
	 * 
	 * @return false when the remote is unbound or the key has no code
	 */
	public static boolean sendKey(Context context, DBUserRemoteControl control, String irNo, String destination) {
		if (control == null) {
			return false;
		}
		String code = new UserDatabase(context).queryIrCodeValue(control.id + "", irNo,
				MicroSmartApplication.getInstance().getU_id());
		return sendCode(context, control, code, destination);
	}

	/**
	 * Sends a code (hex text) through the remote's bound transponder.
	 * 
	 * @return false when the remote is unbound or the code is empty
	 */
	public static boolean sendCode(Context context, DBUserRemoteControl control, String code, String destination) {
		WifiDevices device = getBoundDevice(context, control);
		if (device == null || code == null || code.length() == 0) {
			return false;
		}
		byte[] cmd = getIrControlCmd(device.getUid(), MicroSmartApplication.getInstance().getSessionId(), code);
		new IrAction(context, 1).irControl(cmd, device, destination, true, 3);
		return true;
	}
}
