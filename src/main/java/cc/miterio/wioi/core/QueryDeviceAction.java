package cc.miterio.wioi.core;

import android.content.Context;

import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.util.StringUtil;

/**
 * Asks the LAN whether one device answers ("qg" to its known address, else broadcast; sent again
 * after 1 s without a reply). The reply reaches the asking screen once, through DealCmdUtil's
 * QGListeners; no reply within 3 s gives flag 1007 without data ("not found on the LAN") on des.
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
		send(qgCmd, null);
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
