package cc.miterio.wioi.core;

import android.content.Context;

import cc.miterio.wioi.constants.DelayTime;
import cc.miterio.wioi.util.LogUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;

/**
 * Sends a "cl" login and resends it every 2 s, at most 3 times, until a reply for the device
 * arrives. The reply itself is handled by DealCmdUtil/ProgressData, which tell the CLListeners
 * (YunSearch keeps its own 8 s timeout).
 */
public class LoginAction extends BaseAction implements ICmdListener.CLListener {
	private static final String TAG = "LoginAction";
	private Context context;
	private String uid;
	private String ip;
	private int resends;
	private String udpIp;

	public LoginAction(Context context) {
		this.context = context;
	}

	/** des is kept for symmetry with the other actions; results go through CLListener. */
	public void deviceLogin(final byte[] clCmd, WifiDevices device, String des) {
		if (clCmd == null || device == null) {
			return;
		}
		this.uid = device.getUid();
		this.resends = 0;
		this.udpIp = device.getUdpIp();
		CmdListenerManage.getInstance().addClListener(this);
		ProgressData.clearLogin(uid);
		new Thread() {
			public void run() {
				ip = addressOf(context, uid, udpIp);
				sendMsg(clCmd, "cl", DelayTime.RESEND_UDP_TIME, DelayTime.CL_TIMEOUT_TIME);
				send(clCmd, ip);
			}
		}.start();
	}

	@Override
	public void handleMsg(final byte[] cmd, int what) {
		int[] w = whatsOf("cl");
		if (what == w[0] && hasWhat("cl") && ProgressData.getLoginResult(uid) == null && resends < 3) {
			resends++;
			sendMsg(cmd, "cl", DelayTime.RESEND_UDP_TIME, DelayTime.CL_TIMEOUT_TIME);
			new Thread() {
				public void run() {
					send(cmd, ip);
				}
			}.start();
		} else if (what == w[1]) {
			LogUtil.w(TAG, "handleMsg()-cl timeout for " + uid);
			CmdListenerManage.getInstance().removeClListener(this);
		}
	}

	@Override
	public void receive(byte[] buf, int flag, int event) {
	}

	@Override
	public void onLoginDevice(String uid, int result) {
		if (uid != null && uid.equals(this.uid)) {
			removeMsg("cl");
			CmdListenerManage.getInstance().removeClListener(this);
		}
	}

	@Override
	public void mFinish() {
		removeAllMsg();
		CmdListenerManage.getInstance().removeClListener(this);
	}
}
