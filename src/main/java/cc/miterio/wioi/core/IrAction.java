/*
 * Sends infrared control or learning command bytes to a wifi device and turns the replies, resend
 * requests and reconnection results into broadcasts. irControl and irLearning store the command
 * and device details in fields, register this object as an RE listener, and then use a worker
 * thread to re-register a broadcast receiver for the tag "ic" or "ls" and send the bytes. The
 * bytes go to MinaService.tcpHost when the device's socket model is 2, and to its UDP address
 * otherwise. Later callbacks (handleMsg, receive, onDeviceReconnect) read those same fields to
 * resend, reconnect, or report and tear down. mFinish clears all registrations and nulls the
 * handler.
 */
package cc.miterio.wioi.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cc.miterio.wioi.data.SocketModel;
import cc.miterio.wioi.mina.MinaService;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.util.LogUtil;
import cc.miterio.wioi.util.StringUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;

import java.util.ArrayList;
import java.util.List;

public class  IrAction extends BaseAction implements ICmdListener.REListener {
	private static final String TAG = "IrAction";
	/**
	 * The worker threads read this field through IrAction.this.cmd, so a later call that replaces
	 * it changes what a thread still pending will send.
	 */
	private byte[] cmd;// 指令
	private String destination;// 目的
	private Context context;
	private String uid;
	private String udpId;// 设备udp地址
	private boolean isReconnect;
	private WifiDevices wifiDevice;
	private int connectType;
	private ReconnectAction reconnectAction;
	/**
	 * The value 1 is used both as a handler message code and as a handleMsg code.
	 */
	private int deviceOffline = 1;// 设备离线
	/**
	 * Set only in the constructor; control branches test for 1 and the learning result branch
	 * tests for 2.
	 */
	private int type;
	/**
	 * Reconnects only when isReconnect is set, always using connect type 3. The null check skips
	 * messages that arrive after mFinish has nulled this field.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int msgWhat = msg.what;
			if (handler != null) {
				if (msgWhat == deviceOffline) {// 设备离线
					if (isReconnect && reconnectAction != null) {// 重连
						List<WifiDevices> wifiDevices = new ArrayList<>();
						wifiDevices.add(wifiDevice);
						Log.e("Log", "超时重连 ");
						reconnectAction.reconnect(wifiDevices, "ic", 3);
					}
				}
			}
		};
	};

	public IrAction(Context context, int type) {
		this.context = context;
		this.reconnectAction = new ReconnectAction(context);
		this.type = type;
	}

	/**
	 * 
	 * <p>
	 * irControl
	 * </p>
	 * 红外线控制
	 */
	public void irControl(byte[] cmd, WifiDevices wifiDevice, String destination, boolean isReconnect, int connectType) {
		// A reconnecting call swaps in a fresh ReconnectAction in place of the one built by the
		// constructor.
		if(isReconnect){
			this.reconnectAction = new ReconnectAction(context);
		}
		this.cmd = cmd;
		this.destination = destination;
		this.isReconnect = isReconnect;
		this.wifiDevice = wifiDevice;
		this.uid = wifiDevice.getUid();
		this.udpId = wifiDevice.getUdpIp();
		this.connectType = connectType;
		// Registration happens before the thread starts so that handleMsg callbacks for this
		// command reach this instance.
		CmdListenerManage.getInstance().addReListener(this);

		if (cmd != null) {
			new Thread() {
				public void run() {
					// Unregistering first keeps repeated calls from stacking receivers.
					unRegisterReceiver(context);
					registerReceiver(context, "ic");
					String ip = "";
					int model;
					if (SocketModel.getModel(context, uid) == 2) {
						ip = MinaService.tcpHost;
						model = 2;
					} else {
						model = 1;
						ip = udpId;
					}
					// The tag given to sendMsg is the one that hasWhat checks in handleMsg and
					// that removeMsg clears in receive.
					sendMsg(IrAction.this.cmd, "ic", model);
					send(IrAction.this.cmd, ip);
				};
			}.start();
		}
	}
	/**
	 * Unlike irControl, this sets no connectType, so the value from any earlier irControl call
	 * stays in place.
	 */
	public void irLearning(byte[] cmd, WifiDevices wifiDevice, String destination, boolean isReconnect) {
		if(isReconnect){
			this.reconnectAction = new ReconnectAction(context);
		}
		this.cmd = cmd;
		this.destination = destination;
		this.isReconnect = isReconnect;
		this.wifiDevice = wifiDevice;
		this.uid = wifiDevice.getUid();
		this.udpId = wifiDevice.getUdpIp();
		CmdListenerManage.getInstance().addReListener(this);
		if (cmd != null) {
			new Thread() {
				public void run() {
					unRegisterReceiver(context);
					registerReceiver(context, "ls");
					String ip;
					int model;
					if (SocketModel.getModel(context, uid) == 2) {
						ip = MinaService.tcpHost;
						model = 2;
					}else{
						model = 1;
						ip = udpId;
					}
					sendMsg(IrAction.this.cmd, "ls", model);
					send(IrAction.this.cmd, ip);
				};
			}.start();
		}
	}
	@Override
	public void handleMsg(byte[] cmd, int what) {
		if (what == 23 && hasWhat("ic")) {
			String ip = "";
			if (SocketModel.getModel(context, uid) == 2) {
				ip = MinaService.tcpHost;
			} else {
				ip = udpId;
			}
			send(cmd,ip);
		} else if (what == 24 && type == 1) {
			if (isReconnect) {
				if (reconnectAction != null) {
					List<WifiDevices> wifiDevices = new ArrayList<>();
					wifiDevices.add(wifiDevice);
					Log.e("Log", "超时重连 ");
					reconnectAction.reconnect(wifiDevices, "ic", connectType);
				}
				BroadcastUtil.sendBroadcast(context, 1006, 1005, destination);
			} else {
				BroadcastUtil.sendBroadcast(context, 1006,
						1005, destination);
				unRegisterReceiver(context);
				CmdListenerManage.getInstance().removeReListener(this);
			}
		} else if ( what == 23&& hasWhat("ls")) {
			// Learning resends follow the socket model, like control resends.
			String ip = udpId;
			if (SocketModel.getModel(context, uid) == 2) {
				ip = MinaService.tcpHost;
			}
			send(cmd,ip);
		} else if (what == 24) {
			if (isReconnect) {
				if (reconnectAction != null) {
					List<WifiDevices> wifiDevices = new ArrayList<>();
					wifiDevices.add(wifiDevice);
					Log.e("Log", "超时重连 ");
					reconnectAction.reconnect(wifiDevices, "ic", 3);
				}
			} else {
				BroadcastUtil.sendBroadcast(context, 1006,
						1005, destination);
				unRegisterReceiver(context);
			}
		}
		else if (what == deviceOffline) {// 设备离线
			if (isReconnect) {// 重连
				if(reconnectAction != null){
					List<WifiDevices> wifiDevices = new ArrayList<>();
					wifiDevices.add(wifiDevice);
					Log.e("Log", "超时重连 ");
					reconnectAction.reconnect(wifiDevices, "ic", 3);
				}
			}
			else{
				BroadcastUtil.sendBroadcast(context, 1006,1005, destination);
				unRegisterReceiver(context);
			}
		}
	}

	@Override
	public void receive(byte[] buf, int flag, int event) {
		LogUtil.d(TAG, "receive()-接收到广播");
		Log.e("Log", "接收到广播");
		// buf must be non-null; StringUtil decodes the reply tag from the bytes starting at index
		// 2.
		if (flag == 255 && buf != null) {
			String cmd = StringUtil.bytesToString(buf, 2, 4);
			if ("ls".equals(cmd)) {// 返回学习结果
				if (type == 2) {// 学习操作
					removeMsg(cmd);
					BroadcastUtil.sendBroadcast(context,
							1005, destination, buf);
					unRegisterReceiver(context);
					CmdListenerManage.getInstance().removeReListener(this);
				}
			} else if ("ic".equals(cmd) && type == 1) {
				removeMsg(cmd);
				BroadcastUtil.sendBroadcast(context,
						1005, destination, buf);
				// Masking reads the byte as unsigned, so (byte)0x08 gives 8. That value starts a
				// reconnect and leaves the receiver and listener registered; any other value
				// finishes the command.
				int result = buf[22]&0xFF;
				if (result == 8) {
					if (reconnectAction != null) {

						List<WifiDevices> wifiDevices = new ArrayList<>();
						wifiDevices.add(wifiDevice);
						Log.e("Log", "超时重连 ");
						reconnectAction.reconnect(wifiDevices, "ic", connectType);

					}
				} else {
					unRegisterReceiver(context);
					CmdListenerManage.getInstance().removeReListener(this);
				}
			}
		} else if (flag == 258) {// 来自重连的广播
			LogUtil.i(TAG, "返回重连结果[" + event + "]");
			if (event == 1000) {// 重连
				isReconnect = false;
				BroadcastUtil.sendBroadcast(context, event,
						1005, destination);
				unRegisterReceiver(context);

			} else if (event == 1001) {// 重连失败或者在局域网时超时
				BroadcastUtil.sendBroadcast(context, event,
						1005, destination);
				unRegisterReceiver(context);
			} else if (event == 1002) {// 密码被更改

				BroadcastUtil.sendBroadcast(context, event ,1005, destination);
				unRegisterReceiver(context);
			}
		}

	}
	
	@Override
	public void mFinish() {
		removeAllMsg();
		unRegisterReceiver(context);
		CmdListenerManage.getInstance().removeReListener(this);
		handler.removeCallbacksAndMessages(null);
		handler = null;
	}

	@Override
	public void onDeviceReconnect(String des, int event) {
		if("ic".equals(des)){
			CmdListenerManage.getInstance().removeReListener(this);
			if (event == 1000) {// 重连
				isReconnect = false;
				BroadcastUtil.sendBroadcast(context, event,
						1005, destination);
				unRegisterReceiver(context);

			} else if (event == 1001) {// 重连失败或者在局域网时超时
				BroadcastUtil.sendBroadcast(context, event,
						1005, destination);
				unRegisterReceiver(context);
			} else if (event == 1002) {// 密码被更改

				BroadcastUtil.sendBroadcast(context, event ,1005, destination);
				unRegisterReceiver(context);
			}
		}
	}
}
