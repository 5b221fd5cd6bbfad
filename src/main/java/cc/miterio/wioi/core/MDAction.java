package cc.miterio.wioi.core;

import android.content.Context;
import android.content.Intent;

import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;

/**
 * Sends an "md" (modify device) command built by MDBase.
 * Type 1 (rename, ModifyYunDuoActivity): the reply reaches the screen straight from ReceiveThread;
 * this action only reports a failure, as flag 255 with event 1015 and no data.
 * Type 2 (settings): flag 1012 with the reply (byte 22: 0 ok, 1 failed, 8 offline), or flag 1012
 * without data and event 1000 (reconnected), 1001 (no answer) or 1002 (device offline).
 */
public class MDAction extends DeviceCmdAction {
	private final int type;

	public MDAction(Context context, int type) {
		super(context, "md");
		this.type = type;
	}

	public void mdControl(byte[] md, WifiDevices device, String destination, boolean isReconnect) {
		start(md, device, destination, isReconnect, 4);
	}

	@Override
	protected void onReply(byte[] buf) {
		if (type != 1) {
			BroadcastUtil.sendBroadcast(context, 1012, destination, buf);
		}
	}

	@Override
	protected void onTimeout() {
		if (type == 1) {
			Intent intent = new Intent(destination);
			intent.putExtra("flag", 255);
			intent.putExtra("event", 1015);
			BroadcastUtil.sendBroadcast(context, intent);
		} else {
			BroadcastUtil.sendBroadcast(context, 1001, 1012, destination);
		}
	}

	@Override
	protected void onReconnectFailed(int event) {
		if (type == 1) {
			onTimeout();
		} else {
			BroadcastUtil.sendBroadcast(context, event, 1012, destination);
		}
	}

	@Override
	protected void onReconnected() {
		if (type != 1) {
			BroadcastUtil.sendBroadcast(context, 1000, 1012, destination);
		}
	}
}
