package cc.miterio.wioi.core;

import android.content.Context;

import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;

/**
 * Sends a "tm" table command (TableManager) and relays the outcome to des: flag 260 with the reply
 * (uid at 6, byte 22: 0 ok, 0xFC write failed, other see TableError), or flag 260 without data and
 * event 256 (timeout), 1001 or 1002 (reconnect failed).
 */
public class TableManageAction extends DeviceCmdAction {
	private int tableNo;

	public TableManageAction(Context context) {
		super(context, "tm");
	}

	public void tableManage(byte[] buf, WifiDevices device, String destination, int tableNo, boolean isReconnect,
			int reconnectType) {
		this.tableNo = tableNo;
		start(buf, device, destination, isReconnect, reconnectType);
	}

	public int getTableNo() {
		return tableNo;
	}

	@Override
	protected void onReply(byte[] buf) {
		BroadcastUtil.sendBroadcast(context, 260, destination, buf);
	}

	@Override
	protected void onTimeout() {
		BroadcastUtil.sendBroadcast(context, 256, 260, destination);
	}

	@Override
	protected void onReconnectFailed(int event) {
		BroadcastUtil.sendBroadcast(context, event, 260, destination);
	}
}
