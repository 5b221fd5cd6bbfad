package cc.miterio.wioi.core;

import android.content.Context;
import android.content.Intent;

import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.DelayTime;
import cc.miterio.wioi.data.SocketModel;
import cc.miterio.wioi.mina.MinaService;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.util.CmdUtil;
import cc.miterio.wioi.util.LogUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;

import java.util.List;

/**
 * Finds a device again and logs in: first on the LAN ("qg" broadcast, then "cl" to the address that
 * answered; model 1), then through the server ("cl" to tcpHost; model 2). The outcome, 1000 (ok),
 * 1001 (nothing answered) or 1002 (device offline or password refused), goes to action des with
 * flag 258 and to every REListener as onDeviceReconnect(des, event).
 */
public class ReconnectAction implements ICmdListener.CLListener, ICmdListener.QGListener {
	private static final String TAG = "ReconnectAction";
	public static final int RECONNECT_SUCCESS = 1000;
	public static final int RECONNECT_FAIL = 1001;
	public static final int RECONNECT_OFFLINE = 1002;

	private Context context;

	public ReconnectAction(Context context) {
		this.context = context;
	}

	/** Runs on a worker thread; devices may hold one or more devices (the first decides). */
	public void reconnect(final List<WifiDevices> devices, final String des, final int reconnectType) {
		new Thread("Reconnect-" + des) {
			public void run() {
				int event = RECONNECT_FAIL;
				byte[] reply = null;
				if (devices != null) {
					for (int i = devices.size() - 1; i >= 0; i--) {
						WifiDevices d = devices.get(i);
						if (d == null) {
							continue;
						}
						event = connectDevice(d);
						reply = ProgressData.getLoginReply(d.getUid());
					}
				}
				LogUtil.i(TAG, "reconnect()-des=" + des + ",type=" + reconnectType + ",event=" + event);
				notifyResult(des, event, reply);
			}
		}.start();
	}

	private void notifyResult(String des, int event, byte[] reply) {
		if (des != null && context != null) {
			Intent intent = new Intent(des);
			intent.putExtra("flag", 258);
			intent.putExtra("event", event);
			intent.putExtra("receData", reply != null ? reply : new byte[0]);
			BroadcastUtil.sendBroadcast(context, intent);
		}
		for (ICmdListener.REListener l : CmdListenerManage.getReListener()) {
			try {
				l.onDeviceReconnect(des, event);
			} catch (Exception e) {
				LogUtil.e(TAG, "REListener failed: " + e);
			}
		}
	}

	/**
	 * Blocking: finds and logs in one device (call off the main thread). Updates SocketModel and,
	 * when the device is refused or offline, DeviceStatusManage (2).
	 * 
	 * @return 1000, 1001 or 1002
	 */
	public int connectDevice(WifiDevices device) {
		String uid = device.getUid();
		if (uid == null) {
			return RECONNECT_FAIL;
		}
		ProgressData.clear(uid);
		// 1. LAN: who has this uid?
		byte[] qg = CmdUtil.getQueryAssignOutletCmd(uid);
		String known = MinaService.outletUidToIpMap.get(uid);
		if (known == null || known.length() == 0) {
			known = device.getUdpIp();
		}
		byte[] found = null;
		for (int i = 0; i < 3 && found == null; i++) {
			MinaService.sendBroadcast(qg);
			if (known != null && known.length() > 0) {
				MinaService.send(qg, known);
			}
			found = waitQuery(uid, 1000);
		}
		if (found != null) {
			String ip = MinaService.outletUidToIpMap.get(uid);
			if (ip == null) {
				ip = known;
			}
			int r = login(CmdUtil.getUdpLoginCmd(uid, device.getLocalPassword()), ip, uid,
					DelayTime.TIMEOUT_UDP_TIME);
			if (r == 0) {
				SocketModel.saveModel(context, uid, 1);
				return RECONNECT_SUCCESS;
			} else if (r > 0) {
				DeviceStatusManage.getDeviceStatus().put(uid, 2);
				return RECONNECT_OFFLINE;
			}
		}
		// 2. through the server
		if (MinaService.tcpHost == null || MinaService.tcpHost.length() == 0) {
			return RECONNECT_FAIL;
		}
		String pwd = device.getRemotePassword();
		if (pwd == null || pwd.trim().length() == 0) {
			pwd = device.getLocalPassword();
		}
		MicroSmartApplication wa = MicroSmartApplication.getInstance();
		int session = wa == null ? 0 : wa.getSessionId();
		int r = login(CmdUtil.getLoginCmd(uid, pwd, session), MinaService.tcpHost, uid, DelayTime.TIMEOUT_TCP_TIME);
		if (r == 0) {
			SocketModel.saveModel(context, uid, 2);
			return RECONNECT_SUCCESS;
		} else if (r > 0) {
			DeviceStatusManage.getDeviceStatus().put(uid, 2);
			return RECONNECT_OFFLINE;
		}
		return RECONNECT_FAIL;
	}

	/** Sends cl (twice if needed) and waits; the result byte, or -1 when nothing came. */
	private int login(byte[] cl, String ip, String uid, long timeoutMs) {
		ProgressData.clearLogin(uid);
		long half = timeoutMs / 2;
		for (int i = 0; i < 2; i++) {
			MinaService.send(cl, ip);
			Integer r = waitLogin(uid, half);
			if (r != null) {
				return r.intValue();
			}
		}
		return -1;
	}

	private static byte[] waitQuery(String uid, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			byte[] b = ProgressData.getQueryReply(uid);
			if (b != null) {
				return b;
			}
			sleep(50);
		}
		return ProgressData.getQueryReply(uid);
	}

	private static Integer waitLogin(String uid, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			Integer r = ProgressData.getLoginResult(uid);
			if (r != null) {
				return r;
			}
			sleep(50);
		}
		return ProgressData.getLoginResult(uid);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Replies are read through ProgressData; registered listeners need nothing more. */
	@Override
	public void onLoginDevice(String uid, int result) {
	}

	@Override
	public void onQueryDevice(String uid, int result) {
	}
}
