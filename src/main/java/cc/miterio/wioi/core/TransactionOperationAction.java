package cc.miterio.wioi.core;

import android.content.Context;

import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;

/**
 * Sends a "to" transaction (TransactionOperationCmd) and relays the outcome to des: flag 263 with
 * the reply (byte 22: 0 ok, 1 failed, 8 device offline, 0xFA/0xFB table versions differ), or flag
 * 263 without data and event 256 (timeout), 1001 or 1002 (reconnect failed).
 */
public class TransactionOperationAction extends DeviceCmdAction {

	public TransactionOperationAction(Context context) {
		super(context, "to");
	}

	public void tableManage(byte[] toCmd, WifiDevices device, String destination, boolean isReconnect, int reconnectType) {
		start(toCmd, device, destination, isReconnect, reconnectType);
	}

	@Override
	protected void onReply(byte[] buf) {
		BroadcastUtil.sendBroadcast(context, 263, destination, buf);
	}

	@Override
	protected void onTimeout() {
		BroadcastUtil.sendBroadcast(context, 256, 263, destination);
	}

	@Override
	protected void onReconnectFailed(int event) {
		BroadcastUtil.sendBroadcast(context, event, 263, destination);
	}
}
