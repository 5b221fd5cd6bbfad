/*
 * Sets or cancels a countdown that the socket itself runs. The sure and cancel buttons build the
 * same command from the wheels and the checkbox; only the enable value differs. The command goes
 * out on a background thread, by TCP to MinaService.tcpHost for model 2 or otherwise to the
 * socket's mapped IP. Sending arms a timeout, and a matching reply on cd_action disarms it. The
 * reply updates the countdown table, and show() always redraws from that table rather than from
 * the reply.
 */
package cc.miterio.wioi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.data.SocketModel;
import cc.miterio.wioi.mina.MinaService;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.util.CmdUtil;
import cc.miterio.wioi.util.StringUtil;
import cc.miterio.wioi.util.ToastUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.wifioutlet.dao.CountdownDao;
import cc.miterio.wioi.wifioutlet.view.wheelview.NumericWheelAdapter;
import cc.miterio.wioi.wifioutlet.view.wheelview.WheelView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The countdown of the socket in app.getWifiDevices() (layout socket_countdown), from SocketCtrlActivity:
 * after the hours and minutes of the wheels the socket switches on or off (status). sure sends it as "cd"
 * (CmdUtil.getCountdownCmd), cancel cancels it; the reply comes on cd_action (ReceiveThread). With result 0
 * the countdown the device now keeps is stored in table countdown (CountdownDao) and shown in time; no reply
 * within the timeout, or another result, shows failSet.
 */
public class SocketCountdownActivity extends BaseFragmentActivity {

	/**
	 * The timeout's what code; the receiver and onDestroy remove it by this value.
	 */
	private static final int TIMEOUT_WHAT = 1;
	private MicroSmartApplication app;
	private WifiDevices socket;
	private CountdownDao countdownDao;
	private WheelView hour_wv, min_wv;
	private CheckBox status;
	private TextView time;
	private BroadcastReceiver receiver;
	/**
	 * Runs only when no matching reply removed the message in time.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ToastUtil.showToast(SocketCountdownActivity.this, R.string.failSet);
		}
	};

	@Override
	protected int getContentViewID() {
		return R.layout.socket_countdown;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		app = MicroSmartApplication.getInstance();
		socket = app.getWifiDevices();
		countdownDao = new CountdownDao(this);
		getView(R.id.title_back).setOnClickListener(this);
		((TextView) getView(R.id.title_content)).setText(R.string.countdown);
		hour_wv = (WheelView) getView(R.id.hour_wv);
		// The wheels start at 0, so an item index equals its value: hour item 7 is 7 hours.
		hour_wv.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		hour_wv.setLabel(getString(R.string.hour));
		min_wv = (WheelView) getView(R.id.min_wv);
		min_wv.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		min_wv.setLabel(getString(R.string.min));
		status = (CheckBox) getView(R.id.status);
		time = (TextView) getView(R.id.time);
		getView(R.id.sure).setOnClickListener(this);
		getView(R.id.cancel).setOnClickListener(this);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				byte[] buf = intent.getByteArrayExtra("receData");
				// Ignores short packets, other commands and other sockets. At least 23 bytes are
				// needed before the result byte at index 22 is read.
				if (buf == null || buf.length < 23 || !"cd".equals(CmdUtil.getCmd(buf))
						|| !socket.getUid().equals(CmdUtil.getUid(buf))) {
					return;
				}
				handler.removeMessages(TIMEOUT_WHAT);
				// A non-zero result fails, and so does a packet shorter than 29 bytes, which
				// cannot hold the state at 23, the action at 24 and the four-byte seconds at
				// 25..28.
				if (buf[22] != 0 || buf.length < 29) {
					ToastUtil.showToast(context, R.string.failSet);
				} else if (buf[23] == 1) {
					// Stores the countdown as enabled, with the device's action and seconds and
					// the current time as its start; show() adds the seconds to that start.
					countdownDao.updCountdown(socket.getUid(), app.getU_id(), 1, buf[24], StringUtil.byte2Int4(buf, 25),
							System.currentTimeMillis());
					ToastUtil.showToast(context, R.string.successfullySet);
				} else {
					countdownDao.delCountdownByUid(socket.getUid(), app.getU_id());
					ToastUtil.showToast(context, R.string.cancleCountdownSuccess);
				}
				show();
			}
		};
		BroadcastUtil.recBroadcast(receiver, this, Constant.cd_action);
		show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		app.setCurrentActivityFlag(Constant.COUNTDOWNACTIVITY);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
		} else if (v.getId() == R.id.sure || v.getId() == R.id.cancel) {
			String uid = socket.getUid();
			// Example: 1 h 30 min gives (60 + 30) * 60 = 5400 seconds.
			int second = (hour_wv.getCurrentItem() * 60 + min_wv.getCurrentItem()) * 60;
			boolean remote = SocketModel.getModel(this, uid) == 2;
			// The session id is sent only for model 2, 0 otherwise. sure sends enable 1 and cancel
			// sends 0; the checked box means the socket will switch on.
			final byte[] cmd = CmdUtil.getCountdownCmd(uid, remote ? app.getSessionId() : 0, v.getId() == R.id.sure ? 1 : 0,
					status.isChecked() ? 1 : 0, second);
			final String ip = remote ? MinaService.tcpHost : MinaService.outletUidToIpMap.get(uid);
			// Armed on the main thread before the send thread starts, with the TCP wait for remote
			// sockets and the UDP wait otherwise.
			handler.sendEmptyMessageDelayed(TIMEOUT_WHAT, remote ? Constant.TIMEOUT_TIME_TCP : Constant.TIMEOUT_TIME_UDP);
			new Thread() {
				public void run() {
					MinaService.send(cmd, ip);
				}
			}.start();
		}
	}

	/** The running countdown: when it ends and what it then does. */
	private void show() {
		// cd[1] is the action, cd[2] the seconds and cd[3] the start in milliseconds. A start at
		// 10:00 with 5400 s ends at 11:30, shown as "11:30". No row, or an end already past, shows
		// non_set.
		long[] cd = countdownDao.queryCountdown(socket.getUid(), app.getU_id());
		long end = cd == null ? 0 : cd[3] + cd[2] * 1000;
		if (end <= System.currentTimeMillis()) {
			time.setText(R.string.non_set);
		} else {
			time.setText(getString(R.string.countdownTime, new SimpleDateFormat("HH:mm").format(new Date(end)),
					getString(cd[1] == 1 ? R.string.status_on : R.string.status_off)));
		}
	}

	@Override
	protected void onDestroy() {
		// Drops a pending timeout so no failSet toast appears after leaving.
		handler.removeMessages(TIMEOUT_WHAT);
		BroadcastUtil.unregisterBroadcast(receiver, this);
		super.onDestroy();
	}
}
