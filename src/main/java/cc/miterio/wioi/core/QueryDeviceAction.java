package cc.miterio.wioi.core;

import android.content.Context;

import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.mina.MinaService;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.util.StringUtil;

/**
 * Asks the LAN whether one device answers ("qg" broadcast, plus unicast to its known address).
 * A reply reaches des as flag 1007 with the frame (uid at 7); no reply within 3 s gives flag 1007
 * without data ("not found on the LAN"). DealCmdUtil also tells the QGListeners.
 */
public class QueryDeviceAction extends BaseAction implements ICmdListener.QGListener {
	private Context context;
	private String destination;
	private String uid;

	public QueryDeviceAction(Context context) {
		this.context = context;
	}

	public void queryDevice(final byte[] qgCmd, String destination) {
		if (qgCmd == null || qgCmd.length < 18) {
			return;
		}
		this.destination = destination;
		this.uid = StringUtil.bytesToHexString(qgCmd, 6, 12);
		ProgressData.clear(uid);
		CmdListenerManage.getInstance().addQgListener(this);
		sendMsg(qgCmd, "qg", 1000, Constant.QUERYOUTLETTIMEOUT);
		new Thread() {
			public void run() {
				sendQuery(qgCmd);
			}
		}.start();
	}

	private void sendQuery(byte[] qgCmd) {
		MinaService.sendBroadcast(qgCmd);
		String ip = MinaService.outletUidToIpMap.get(uid);
		if (ip != null && ip.length() > 0) {
			MinaService.send(qgCmd, ip);
		}
	}

	@Override
	public void handleMsg(final byte[] cmd, int what) {
		int[] w = whatsOf("qg");
		if (what == w[0] && hasWhat("qg")) {
			new Thread() {
				public void run() {
					sendQuery(cmd);
				}
			}.start();
		} else if (what == w[1]) {
			CmdListenerManage.getInstance().removeQgListener(this);
			BroadcastUtil.sendBroadcast(context, 1007, destination, null);
		}
	}

	@Override
	public void onQueryDevice(String uid, int result) {
		if (uid == null || !uid.equals(this.uid) || !hasWhat("qg")) {
			return;
		}
		removeMsg("qg");
		CmdListenerManage.getInstance().removeQgListener(this);
		MicroSmartApplication wa = MicroSmartApplication.getInstance();
		String current = wa == null ? null : Constant.getCurrentActivityAction(wa.getCurrentActivityFlag());
		// ProgressData has already sent the frame to the current screen's action.
		if (destination != null && !destination.equals(current)) {
			BroadcastUtil.sendBroadcast(context, 1007, destination, ProgressData.getQueryReply(uid));
		}
	}

	@Override
	public void receive(byte[] buf, int flag, int event) {
	}

	@Override
	public void mFinish() {
		removeAllMsg();
		CmdListenerManage.getInstance().removeQgListener(this);
	}
}
