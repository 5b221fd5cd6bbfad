package cc.miterio.wioi.core;

import android.content.Context;

import cc.miterio.wioi.util.CmdUtil;
import cc.miterio.wioi.util.LogUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;

import java.util.ArrayList;
import java.util.List;

/**
 * Common flow of the actions that send one addressed command to a device and relay the outcome
 * (TableManageAction, TransactionOperationAction, MDAction, DFAction): listen on the command's bus
 * action, send to the device's LAN address or the server, resend once, and on timeout (or a
 * reply with result 8, device offline) reconnect when allowed. A successful reconnect sends the
 * command again, once; the reconnect result comes back as flag 258 on the command's action.
 */
abstract class DeviceCmdAction extends BaseAction {
	private static final String TAG = "DeviceCmdAction";
	protected Context context;
	protected final String cmdName;
	protected byte[] cmd;
	protected WifiDevices device;
	protected String uid;
	protected String destination;
	protected boolean isReconnect;
	protected int reconnectType;
	private boolean awaitingReconnect;

	protected DeviceCmdAction(Context context, String cmdName) {
		this.context = context;
		this.cmdName = cmdName;
	}

	/** Relays a reply of this command for this device. */
	protected abstract void onReply(byte[] buf);

	/** No reply and no reconnect: tell des. */
	protected abstract void onTimeout();

	/** Reconnect failed: event 1001 (nothing answered) or 1002 (offline / refused). */
	protected abstract void onReconnectFailed(int event);

	/** Reconnect succeeded, just before the command is sent again. */
	protected void onReconnected() {
	}

	protected void start(byte[] cmd, WifiDevices device, String destination, boolean isReconnect, int reconnectType) {
		if (cmd == null || device == null) {
			return;
		}
		this.cmd = cmd;
		this.device = device;
		this.uid = device.getUid();
		this.destination = destination;
		this.isReconnect = isReconnect;
		this.reconnectType = reconnectType;
		this.awaitingReconnect = false;
		registerReceiver(context, cmdName);
		sendNow();
	}

	private void sendNow() {
		final byte[] c = cmd;
		sendMsg(c, cmdName, modelOf(context, uid));
		new Thread() {
			public void run() {
				send(c, addressOf(context, uid, device == null ? null : device.getUdpIp()));
			}
		}.start();
	}

	@Override
	public void handleMsg(final byte[] c, int what) {
		int[] w = whatsOf(cmdName);
		if (what == w[0] && hasWhat(cmdName)) {
			new Thread() {
				public void run() {
					send(c, addressOf(context, uid, device == null ? null : device.getUdpIp()));
				}
			}.start();
		} else if (what == w[1]) {
			LogUtil.w(TAG, cmdName + " timeout, uid=" + uid);
			if (!reconnect()) {
				onTimeout();
			}
		}
	}

	/** Starts a reconnect when allowed; false when not. */
	protected boolean reconnect() {
		if (!isReconnect || device == null) {
			return false;
		}
		isReconnect = false; // one reconnect per command
		awaitingReconnect = true;
		List<WifiDevices> list = new ArrayList<WifiDevices>();
		list.add(device);
		new ReconnectAction(context).reconnect(list, cmdName, reconnectType);
		return true;
	}

	@Override
	public void receive(byte[] buf, int flag, int event) {
		if (flag == 258) {
			if (!awaitingReconnect) {
				return;
			}
			awaitingReconnect = false;
			if (event == 1000) {
				onReconnected();
				sendNow();
			} else {
				onReconnectFailed(event);
			}
			return;
		}
		if (flag == 255 && buf != null && buf.length > CmdUtil.RESULT_OFFSET && cmdName.equals(CmdUtil.getCmd(buf))
				&& uid != null && uid.equals(CmdUtil.getUid(buf)) && hasWhat(cmdName)) {
			handleReply(buf);
		}
	}

	/** A reply for this command and device: stop the timers, relay it, reconnect on result 8. */
	protected void handleReply(byte[] buf) {
		removeMsg(cmdName);
		onReply(buf);
		if ((buf[CmdUtil.RESULT_OFFSET] & 0xFF) == 8) {
			reconnect();
		}
	}

	@Override
	public void mFinish() {
		removeAllMsg();
		unRegisterReceiver(context);
		awaitingReconnect = false;
	}
}
