package cc.miterio.wioi.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.DelayTime;
import cc.miterio.wioi.data.SocketModel;
import cc.miterio.wioi.mina.MinaService;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.util.CmdUtil;
import cc.miterio.wioi.util.LogUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesDao;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Parent of the actions that send one command and wait for its reply. It listens on one bus action
 * (where ReceiveThread puts the raw replies, flag 255), and keeps per command a resend and a
 * timeout timer on the main looper; when one fires, handleMsg(cmd, what) is called.
 *
 * What codes (resend / timeout): ic and ls 23/24, us 31/32, dm 34/35, tm 41/42, to 43/44, rt 45/46,
 * qg 47/48, cl 49/50, md 51/52, df 53/54.
 */
public abstract class BaseAction {
	private static final String TAG = "BaseAction";
	private static final Map<String, int[]> WHATS = new HashMap<String, int[]>();
	static {
		WHATS.put("ic", new int[] { 23, 24 });
		WHATS.put("ls", new int[] { 23, 24 });
		WHATS.put("us", new int[] { 31, 32 });
		WHATS.put("dm", new int[] { 34, 35 });
		WHATS.put("tm", new int[] { 41, 42 });
		WHATS.put("to", new int[] { 43, 44 });
		WHATS.put("rt", new int[] { 45, 46 });
		WHATS.put("qg", new int[] { 47, 48 });
		WHATS.put("cl", new int[] { 49, 50 });
		WHATS.put("md", new int[] { 51, 52 });
		WHATS.put("df", new int[] { 53, 54 });
	}

	private BroadcastReceiver receiver;
	/** Commands sent and neither answered, removed nor timed out. */
	private final Set<String> pending = new CopyOnWriteArraySet<String>();

	private final Handler timerHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			for (String name : pending) {
				int[] w = whatsOf(name);
				if (w[1] == what) {
					pending.remove(name);
					removeMessages(w[0]);
				}
			}
			try {
				handleMsg((byte[]) msg.obj, what);
			} catch (Exception e) {
				LogUtil.e(TAG, "handleMsg(" + what + ") failed: " + e);
			}
		}
	};

	/** Resend and timeout codes of a command; unknown commands get 61/62. */
	protected static int[] whatsOf(String cmdName) {
		int[] w = WHATS.get(cmdName);
		return w != null ? w : new int[] { 61, 62 };
	}

	public abstract void handleMsg(byte[] cmd, int what);

	public abstract void receive(byte[] buf, int flag, int event);

	public abstract void mFinish();

	/** Listens on action; a receiver registered before is dropped first. */
	public void registerReceiver(Context context, String action) {
		if (context == null || action == null) {
			return;
		}
		unRegisterReceiver(context);
		BroadcastReceiver r = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				if (receiver != this) {
					return;
				}
				receive(intent.getByteArrayExtra("receData"), intent.getIntExtra("flag", -1),
						intent.getIntExtra("event", -1));
			}
		};
		receiver = r;
		BroadcastUtil.recBroadcast(r, context, action);
	}

	/** Safe to call twice or with nothing registered. */
	public void unRegisterReceiver(Context context) {
		BroadcastReceiver r = receiver;
		receiver = null;
		if (r != null && context != null) {
			BroadcastUtil.unregisterBroadcast(r, context);
		}
	}

	/** Arms the resend and timeout timers of cmdName: model 2 uses the TCP times, others UDP. */
	public void sendMsg(byte[] cmd, String cmdName, int model) {
		if (model == 2) {
			sendMsg(cmd, cmdName, DelayTime.RESEND_TCP_TIME, DelayTime.TIMEOUT_TCP_TIME);
		} else {
			sendMsg(cmd, cmdName, DelayTime.RESEND_UDP_TIME, DelayTime.TIMEOUT_UDP_TIME);
		}
	}

	/** Arms the timers with explicit times (a resend time &gt;= the timeout means no resend). */
	public void sendMsg(byte[] cmd, String cmdName, long resendMs, long timeoutMs) {
		int[] w = whatsOf(cmdName);
		timerHandler.removeMessages(w[0]);
		timerHandler.removeMessages(w[1]);
		pending.add(cmdName);
		if (resendMs < timeoutMs) {
			timerHandler.sendMessageDelayed(timerHandler.obtainMessage(w[0], cmd), resendMs);
		}
		timerHandler.sendMessageDelayed(timerHandler.obtainMessage(w[1], cmd), timeoutMs);
	}

	/** True while cmdName is still waiting for its reply. */
	public boolean hasWhat(String cmdName) {
		return pending.contains(cmdName);
	}

	public void removeMsg(String cmdName) {
		pending.remove(cmdName);
		int[] w = whatsOf(cmdName);
		timerHandler.removeMessages(w[0]);
		timerHandler.removeMessages(w[1]);
	}

	public void removeAllMsg() {
		pending.clear();
		timerHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Sends cmd to ip (a LAN address or MinaService.tcpHost), retrying once after 50 ms. Without
	 * an address the uid in the frame is looked up in MinaService.outletUidToIpMap, and failing
	 * that the frame is broadcast on the LAN.
	 */
	public int send(byte[] cmd, String ip) {
		if (cmd == null) {
			return -1;
		}
		if (ip == null || ip.trim().length() == 0) {
			String uid = CmdUtil.getUid(cmd);
			ip = uid == null ? null : MinaService.outletUidToIpMap.get(uid);
		}
		int ret;
		if (ip == null || ip.trim().length() == 0) {
			ret = MinaService.sendBroadcast(cmd);
		} else {
			ret = MinaService.send(cmd, ip);
		}
		if (ret != 0 && Looper.myLooper() != Looper.getMainLooper()) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
			ret = ip == null || ip.trim().length() == 0 ? MinaService.sendBroadcast(cmd) : MinaService.send(cmd, ip);
		}
		return ret;
	}

	/** 2 when the device is reached through the server, else 1. */
	protected static int modelOf(Context context, String uid) {
		return SocketModel.getModel(context, uid) == 2 ? 2 : 1;
	}

	/** Where a frame for uid goes: tcpHost in model 2, else its LAN address (map, then DB). */
	protected static String addressOf(Context context, String uid, String udpIp) {
		if (SocketModel.getModel(context, uid) == 2) {
			return MinaService.tcpHost;
		}
		String ip = uid == null ? null : MinaService.outletUidToIpMap.get(uid);
		if (ip == null || ip.trim().length() == 0) {
			ip = udpIp;
		}
		if ((ip == null || ip.trim().length() == 0) && context != null && uid != null) {
			try {
				WifiDevices d = new WifiDevicesDao(context).queryOutletByUid(uid, MicroSmartApplication.getInstance()
						.getU_id());
				if (d != null) {
					ip = d.getUdpIp();
				}
			} catch (Exception e) {
			}
		}
		return ip;
	}

	/** The app's session id (0 when unknown). */
	protected static int sessionId() {
		MicroSmartApplication wa = MicroSmartApplication.getInstance();
		return wa == null ? 0 : wa.getSessionId();
	}
}
