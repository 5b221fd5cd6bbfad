/*
 * Sends a "us" command to one device and reports the outcome to the destination action by
 * broadcast. deviceUpdateAction stores the target and sends from a background thread. handleMsg
 * resends on message 31 and, on 32, either reconnects or broadcasts flag 261 with event 256.
 * receive forwards a "us" reply and handles reconnect events carried with flag 258. mFinish drops
 * pending messages, the receiver and reconnect listeners, and nulls the stored references.
 */
package cc.miterio.wioi.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cc.miterio.wioi.data.SocketModel;
import cc.miterio.wioi.mina.MinaService;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.util.LogUtil;
import cc.miterio.wioi.util.StringUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;

import java.util.ArrayList;
import java.util.List;

public class DeviceUpdateAction extends BaseAction {
	private static final String TAG = "DeviceUpdateAction";

	private boolean isReconnect;
	private String destination;
	private String uid;
	private String udpId;
	private byte[] cmd;
	private  int reconnectType=-1;
	private ReconnectAction reconnectAction;
	private WifiDevices wifiDevice;
	private Context context;
	public DeviceUpdateAction(Context context) {
		this.context =context;
	}

	public void deviceUpdateAction(byte[] tmCmd, WifiDevices wifiDevice, String destination, boolean isReconnect,
			int reconnectType) {
		// A fresh ReconnectAction per call when reconnection is wanted; otherwise any earlier one
		// is kept.
		if (isReconnect) {
			reconnectAction = new ReconnectAction(context);
		}
		this.destination = destination;
		this.uid = wifiDevice.getUid();
		this.udpId = wifiDevice.getUdpIp();
		this.cmd = tmCmd;
		this.isReconnect = isReconnect;
		this.reconnectType = reconnectType;
		this.wifiDevice = wifiDevice;
		registerReceiver(context,"us");
		if (tmCmd != null) {
			new Thread(){
				public void run() {
					// Unregistering first means the registration made just above on the calling
					// thread is replaced, not doubled.
					unRegisterReceiver(context);
					registerReceiver(context,"us");
					String ip = "";
					// 1 = UDP, 2 = TCP
					int ma = 1;
					// Mode 2 from SocketModel routes through the shared TCP host with ma 2;
					// anything else goes to the device's UDP address with ma 1.
					if (SocketModel.getModel(context, uid) == 2) {
						ip = MinaService.tcpHost;
						ma = 2;
					} else {
						ip = udpId;
					}
					sendMsg(cmd, "us", ma);
					send(cmd, ip);
				}
			}.start();
		}
	}

	@Override
	public void handleMsg(byte[] cmd, int what) {
		// Resends only while a "us" entry is still pending, so a reply that removed it stops the
		// resends.
		if (what == 31 && hasWhat("us")) {
			String ip = "";
			ip = SocketModel.getModel(context, uid) == 2 ? MinaService.tcpHost : udpId;
			send(cmd, ip);
		} else if (what == 32) {
			// isReconnect is cleared after event 1000, so a later 32 broadcasts instead of
			// reconnecting again.
			if (isReconnect) {
				if (reconnectAction != null) {
					List<WifiDevices> wifiDevices = new ArrayList<WifiDevices>();
					wifiDevices.add(wifiDevice);
					Log.e("Log", "\u8d85\u65f6\u91cd\u8fde ");
					reconnectAction.reconnect(wifiDevices, "us", reconnectType);
				}
			} else {
				LogUtil.e(TAG, "handleMsg()-us\u8d85\u65f6\u65f6\u95f4");
				Intent intent = new Intent(destination);
				intent.putExtra("flag", 261);
				intent.putExtra("event", 256);
				BroadcastUtil.sendBroadcast(context, intent);
				unRegisterReceiver(context);
			}
		}

	}

	@Override
	public void receive(byte[] buf, int flag, int event) {
		LogUtil.d(TAG, "receive()-\u63a5\u6536\u5230\u5e7f\u64ad");
		Log.e(TAG, "\u63a5\u6536\u5230\u5e7f\u64ad");
		if (buf != null) {
			// Replies are matched by the command code read from the buffer at offset 2.
			String cmd = StringUtil.bytesToString(buf, 2, 4);
			if ("us".equals(cmd)) {
				LogUtil.d(TAG, "receive()-\u63a5\u6536\u5230us\u7ed3\u679c\u7684\u5e7f\u64ad");
				removeMsg(cmd);
				BroadcastUtil.sendBroadcast(context, 261, destination, buf);
			} else {
				if (flag == 258) {
					// Event 1000 clears isReconnect and sends the stored command again; 1001 and
					// 1002 broadcast the event with 261 and unregister.
					if (event == 1000) {
						this.isReconnect = false;
						String ip = "";
						int ma = 1;
						if (SocketModel.getModel(context, uid) == 2) {
							ip = MinaService.tcpHost;
							ma = 2;
						} else {
							ip = udpId;
						}
						sendMsg(this.cmd, "us", ma);
						send(this.cmd, ip);
					} else if (event == 1001) {
						BroadcastUtil.sendBroadcast(context, event, 261, destination);
						unRegisterReceiver(context);
					} else if (event == 1002) {
						BroadcastUtil.sendBroadcast(context, event, 261, destination);
						unRegisterReceiver(context);
					}
				}
			}
		}
	}

	@Override
	public void mFinish() {
		removeAllMsg();
		unRegisterReceiver(context);
		CmdListenerManage.getInstance().removeClListener(reconnectAction);
		CmdListenerManage.getInstance().removeQgListener(reconnectAction);
		this.context = null;
		this.destination = null;
		this.uid = null;
		this.udpId = null;
		this.cmd = null;
		this.reconnectAction = null;
		this.wifiDevice = null;
	}

}
