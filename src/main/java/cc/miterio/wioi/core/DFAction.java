package cc.miterio.wioi.core;

import android.content.Context;

import cc.miterio.wioi.constants.DelayTime;
import cc.miterio.wioi.util.LogUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;

/**
 * Sends a "df" query (DFBase). The reply is not broadcast: DealCmdUtil hands it to the
 * YunduoDfChangeListeners (uid, buf, buf[24]); this action only stops its timers when it sees it.
 * Reconnect outcomes reach the same listeners as (uid, null, 1000|1001|1002); a timeout without
 * reconnect is reported as (uid, null, 1001).
 */
public class DFAction extends DeviceCmdAction implements ICmdListener.YunduoDfChangeListener {

	public DFAction(Context context) {
		super(context, "df");
	}

	public void dfControl(byte[] df, WifiDevices device, String destination, boolean isReconnect, int connectType) {
		CmdListenerManage.getInstance().addYunduoDfChangeListener(this);
		start(df, device, destination, isReconnect, connectType);
	}

	@Override
	public void sendMsg(byte[] cmd, String cmdName, int model) {
		sendMsg(cmd, cmdName, model == 2 ? DelayTime.RESEND_TCP_TIME : DelayTime.RESEND_UDP_TIME,
				DelayTime.DF_TIMEOUT_UDP_TIME - 1000);
	}

	@Override
	public void onYunduoDfChangeListener(String uid, byte[] buf, int type) {
		if (buf != null && uid != null && uid.equals(this.uid) && hasWhat(cmdName)) {
			removeMsg(cmdName);
		}
	}

	private void tell(int event) {
		for (ICmdListener.YunduoDfChangeListener l : CmdListenerManage.getYunduoDfChangeListener()) {
			if (l == this) {
				continue;
			}
			try {
				l.onYunduoDfChangeListener(uid, null, event);
			} catch (Exception e) {
				LogUtil.e("DFAction", "listener failed: " + e);
			}
		}
	}

	@Override
	protected void onReply(byte[] buf) {
	}

	@Override
	protected void onTimeout() {
		tell(1001);
	}

	@Override
	protected void onReconnectFailed(int event) {
		tell(event);
	}

	@Override
	protected void onReconnected() {
		tell(1000);
	}

	@Override
	public void mFinish() {
		super.mFinish();
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
	}
}
