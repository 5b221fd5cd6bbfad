package cc.miterio.wioi.core;

import android.content.Context;

import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.data.SocketModel;
import cc.miterio.wioi.mina.MinaService;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.util.CmdUtil;
import cc.miterio.wioi.util.LogUtil;
import cc.miterio.wioi.util.StringUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesDao;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Applies "qg" and "cl" replies (called by DealCmdUtil on ReceiveThread's looper) and remembers the
 * last of each per uid, so that actions waiting on a worker thread (ReconnectAction,
 * QueryDeviceAction, StartWifidevice) can see them.
 */
public class ProgressData {
	private static final String TAG = "ProgressData";
	private static final Map<String, byte[]> queryReplies = new ConcurrentHashMap<String, byte[]>();
	private static final Map<String, Integer> loginResults = new ConcurrentHashMap<String, Integer>();
	private static final Map<String, byte[]> loginReplies = new ConcurrentHashMap<String, byte[]>();

	/**
	 * A qg reply (result at 6, uid at 7-18): stores the sender's address for a known device, marks
	 * it as reachable on the LAN (model 1) and, when no QGListener waits for it (they hear it from
	 * DealCmdUtil), sends flag 1007 with the frame to the current screen's action.
	 * 
	 * @return the stored device, or null when the uid is not one of the user's devices
	 */
	public static WifiDevices progressQuery(Context context, byte[] buf) {
		if (buf == null || buf.length < 19) {
			return null;
		}
		String uid = StringUtil.bytesToHexString(buf, 7, 12).trim();
		queryReplies.put(uid, buf);
		MicroSmartApplication wa = MicroSmartApplication.getInstance();
		WifiDevices device = null;
		try {
			WifiDevicesDao dao = new WifiDevicesDao(context);
			device = dao.queryOutletByUid(uid, wa.getU_id());
			String ip = MinaService.outletUidToIpMap.get(uid);
			if (device != null && ip != null && !ip.equals(device.getUdpIp())) {
				device.setUdpIp(ip);
				dao.updOutlet(device);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "progressQuery()-" + e);
		}
		if (device != null) {
			SocketModel.saveModel(context, uid, 1);
		}
		String des = wa == null ? null : Constant.getCurrentActivityAction(wa.getCurrentActivityFlag());
		if (des != null && CmdListenerManage.getQGlister().isEmpty()) {
			BroadcastUtil.sendBroadcast(context, 1007, des, buf);
		}
		return device;
	}

	/**
	 * A cl reply (uid 6-17, session 18-21, result 22, switch status 23, light status 24). On
	 * success the status goes into DeviceStatusManage (and the light status into the night map,
	 * when present) and the device row; a non-zero session id is kept for the app.
	 * 
	 * @return the result byte, or -1 when the frame is too short
	 */
	public static int progressLogin(Context context, byte[] buf) {
		if (buf == null || buf.length <= CmdUtil.RESULT_OFFSET) {
			return -1;
		}
		String uid = StringUtil.bytesToHexString(buf, 6, 12).trim();
		int result = buf[CmdUtil.RESULT_OFFSET] & 0xFF;
		loginReplies.put(uid, buf);
		loginResults.put(uid, result);
		if (result != 0) {
			LogUtil.w(TAG, "progressLogin()-[" + uid + "] refused, result=" + result);
			return result;
		}
		int status = buf.length > 23 ? buf[23] & 0xFF : 0;
		DeviceStatusManage.getDeviceStatus().put(uid, status);
		if (buf.length > 24) {
			DeviceStatusManage.getNightStatus().put(uid, buf[24] & 0xFF);
		}
		int session = StringUtil.byte2Int4(buf, CmdUtil.SESSION_OFFSET);
		MicroSmartApplication wa = MicroSmartApplication.getInstance();
		if (session != 0 && wa != null) {
			wa.setSessionId(session);
		}
		try {
			new WifiDevicesDao(context).updOutletStatus(uid, status, wa.getU_id());
		} catch (Exception e) {
			LogUtil.e(TAG, "progressLogin()-" + e);
		}
		return result;
	}

	/** The last qg reply of uid, or null. */
	public static byte[] getQueryReply(String uid) {
		return uid == null ? null : queryReplies.get(uid);
	}

	/** The last cl result of uid, or null. */
	public static Integer getLoginResult(String uid) {
		return uid == null ? null : loginResults.get(uid);
	}

	/** The last cl reply of uid, or null. */
	public static byte[] getLoginReply(String uid) {
		return uid == null ? null : loginReplies.get(uid);
	}

	/** Forgets the last cl reply of uid before a new login. */
	public static void clearLogin(String uid) {
		if (uid != null) {
			loginResults.remove(uid);
			loginReplies.remove(uid);
		}
	}

	/** Forgets the replies of uid before a new query or login. */
	public static void clear(String uid) {
		if (uid != null) {
			queryReplies.remove(uid);
			loginResults.remove(uid);
			loginReplies.remove(uid);
		}
	}
}
