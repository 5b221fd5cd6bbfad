/*
 * Sends a "dm" command to one device and relays the reply or reconnect outcome to the destination
 * action by broadcast, tagged 1009. dmControl registers this object as a reconnect listener and
 * sends from a background thread, over TCP to MinaService.tcpHost when SocketModel reports mode 2,
 * otherwise to the device's UDP address. handleMsg resends on message 34 and broadcasts 1010 on
 * 35. Reconnect events 1000, 1001 and 1002 arrive through receive with flag 258 or through
 * onDeviceReconnect, and both broadcast them the same way.
 */
package cc.miterio.wioi.core;

import android.content.Context;
import android.util.Log;

import cc.miterio.wioi.data.SocketModel;
import cc.miterio.wioi.mina.MinaService;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.util.LogUtil;
import cc.miterio.wioi.util.StringUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;

import java.util.ArrayList;
import java.util.List;

public class DmAction extends BaseAction implements ICmdListener.REListener {
	private static final String TAG = "DmAction";
	private byte[] cmd;
	private String destination;
	private String uid;
	private String udpId;
	private int connectType;
	/**
	 * Created in the constructor and replaced per call when isReconnect is set, so a "dm" reply
	 * can start a reconnect even when isReconnect is false.
	 */
	private ReconnectAction reconnectAction;
	private boolean isReconnect;
	private WifiDevices wifiDevice;
	private Context context;

	public DmAction(Context context) {
		this.context =context;
		reconnectAction = new ReconnectAction(context);
	}

	public void dmControl(byte[] cmd, WifiDevices wifiDevice, String destination, boolean isReconnect, int connectType) {
		if (isReconnect) {
			reconnectAction = new ReconnectAction(context);
		}
		this.cmd = cmd;
		this.destination = destination;
		this.isReconnect = isReconnect;
		this.wifiDevice = wifiDevice;
		this.uid = wifiDevice.getUid();
		this.udpId = wifiDevice.getUdpIp();
		this.connectType = connectType;
		CmdListenerManage.getInstance().addReListener(this);
		if (cmd != null) {
			new Thread() {
				public void run() {
					unRegisterReceiver(context);
					registerReceiver(context, "dm");
					String ip = "";
					// 1 = UDP, 2 = TCP
					int ma = 1;
					if (SocketModel.getModel(context, uid) == 2) {
						ip = MinaService.tcpHost;
						ma = 2;
					} else {
						ip = udpId;
					}
					sendMsg(DmAction.this.cmd, "dm", ma);
					send(DmAction.this.cmd, ip);
				}
			}.start();

		}
	}

	@Override
	public void handleMsg(byte[] cmd, int what) {
		// Resends only while "dm" is still pending; receive removes it once the reply arrives.
		if (what == 34 && hasWhat("dm")) {
			String ip = "";
			if (SocketModel.getModel(context, uid) == 2) {
				ip = MinaService.tcpHost;
			} else {
				ip = udpId;
			}
			send(cmd, ip);
		} else if (what == 35) {
			// With reconnection on, the device is queued for reconnect and 1010 is still
			// broadcast; without it the reconnect listener is removed as well.
			if (isReconnect) {
				if (reconnectAction != null) {
					List<WifiDevices> wifiDevices = new ArrayList<WifiDevices>();
					wifiDevices.add(wifiDevice);
					Log.e("Log", "\u8d85\u65f6\u91cd\u8fde ");
					reconnectAction.reconnect(wifiDevices, "dm", connectType);
				}
				BroadcastUtil.sendBroadcast(context, 1010, 1009, destination);
				unRegisterReceiver(context);
			} else {
				BroadcastUtil.sendBroadcast(context, 1010, 1009, destination);
				unRegisterReceiver(context);
				CmdListenerManage.getInstance().removeReListener(this);
			}
		}
	}

	@Override
	public void receive(byte[] buf, int flag, int event) {
		LogUtil.d(TAG, "receive()-\u63a5\u6536\u5230\u5e7f\u64ad");
		Log.e("Log", "\u63a5\u6536\u5230\u5e7f\u64ad");
		// Flag 255 with a buffer is treated as the device reply, flag 258 as a reconnect event.
		if (flag == 255 && buf != null) {
			String cmd = StringUtil.bytesToString(buf, 2, 4);
			if ("dm".equals(cmd)) {
				removeMsg(cmd);
				BroadcastUtil.sendBroadcast(context, 1009, destination, buf);
				unRegisterReceiver(context);
				// Byte 22 equal to 8 starts a reconnect and keeps this object registered for its
				// result; any other value ends the exchange by removing the listener. The buffer
				// must be at least 23 bytes long for this read.
				if ((buf[22] & 0xff) == 8) {
					if (reconnectAction != null) {
						List<WifiDevices> wifiDevices = new ArrayList<WifiDevices>();
						wifiDevices.add(wifiDevice);
						Log.e("Log", "\u8d85\u65f6\u91cd\u8fde ");
						reconnectAction.reconnect(wifiDevices, "dm", connectType);
					}
				} else {
					unRegisterReceiver(context);
					CmdListenerManage.getInstance().removeReListener(this);
				}
			}
		} else if (flag == 258) {
			LogUtil.i(TAG, "\u8fd4\u56de\u91cd\u8fde\u7ed3\u679c[" + event + "]");
			if (event == 1000) {
				// Clearing isReconnect means a later 35 broadcasts without reconnecting again.
				this.isReconnect = false;
				BroadcastUtil.sendBroadcast(context, event, 1009, destination);
				unRegisterReceiver(context);
			} else if (event == 1001) {
				BroadcastUtil.sendBroadcast(context, event, 1009, destination);
				unRegisterReceiver(context);
			} else if (event == 1002) {
				BroadcastUtil.sendBroadcast(context, event, 1009, destination);
				unRegisterReceiver(context);
			}
		}
	}

	@Override
	public void mFinish() {
		// Unlike DeviceUpdateAction.mFinish, only the "dm" message is removed and the fields are
		// kept.
		removeMsg("dm");
		unRegisterReceiver(context);
		CmdListenerManage.getInstance().removeReListener(this);
		CmdListenerManage.getInstance().removeClListener(reconnectAction);
		CmdListenerManage.getInstance().removeQgListener(reconnectAction);
	}

	@Override
	public void onDeviceReconnect(String des, int event) {
		// Only results for "dm" count; the listener is removed first so a result is handled once.
		if ("dm".equals(des)) {
			CmdListenerManage.getInstance().removeReListener(this);
			if (event == 1000) {
				this.isReconnect = false;
				BroadcastUtil.sendBroadcast(context, event, 1009, destination);
				unRegisterReceiver(context);
			} else if (event == 1001) {
				BroadcastUtil.sendBroadcast(context, event, 1009, destination);
				unRegisterReceiver(context);
			} else if (event == 1002) {
				BroadcastUtil.sendBroadcast(context, event, 1009, destination);
				unRegisterReceiver(context);
			}
		}

	}
}
