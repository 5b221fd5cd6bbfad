/*
 * The screen sets up two cyclic wheels and registers a receiver in initView. send arms a timeout
 * on the main-thread handler and then sends cd from a background thread. A matching reply cancels
 * that timeout and is shown by showReply; otherwise the handler shows a failure toast. onDestroy
 * drops the pending timeout and the receiver.
 */
package cc.miterio.wioi.yun.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.data.SocketModel;
import cc.miterio.wioi.mina.MinaService;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.util.CmdUtil;
import cc.miterio.wioi.util.StringUtil;
import cc.miterio.wioi.util.ToastUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.wifioutlet.view.wheelview.NumericWheelAdapter;
import cc.miterio.wioi.wifioutlet.view.wheelview.WheelView;

/**
 * "定时关闭" (switch-off countdown) of a Yunduo, from YunduoMainActivity (extra "wifiDevice").
 * "开始" sends cd (CmdUtil.getCountdownCmd: start, switch off, the hours and minutes of the wheels
 * in seconds), the cancel button cd with operation 0. ReceiveThread hands the Yunduo's cd reply to
 * Constant.yunduoCountdown_action (flag 255); its result (22) 0 shows the countdown the device keeps
 * (operation 23, seconds left 25-28), 8 that the device is offline, anything else a failure, as does
 * no reply within the timeout.
 */
public class CountDownActivity extends BaseFragmentActivity {

	/**
	 * Single message id shared by send, the receiver and onDestroy, so each of them can cancel the
	 * others' pending timeout.
	 */
	private static final int TIMEOUT_WHAT = 1;
	private static final int UDP_TIMEOUT = 1500;
	/**
	 * Delays are in milliseconds, and the longer one applies when cd goes to tcpHost in mode 2.
	 */
	private static final int TCP_TIMEOUT = 3500;

	private WifiDevices wifiDevice;
	private WheelView hour_wv;
	private WheelView min_wv;
	private TextView countdown_state;
	private BroadcastReceiver receiver;

	@Override
	protected int getContentViewID() {
		return R.layout.countdown;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		wifiDevice = (WifiDevices) getIntent().getSerializableExtra("wifiDevice");
		if (wifiDevice == null) {
			// Falls back to the application's current device when the intent carries none.
			wifiDevice = MicroSmartApplication.getInstance().getWifiDevices();
		}
		ImageButton ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		TextView ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText("定时关闭");
		TextView right = (TextView) findViewById(R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setText("开始");
		right.setOnClickListener(this);
		countdown_state = (TextView) findViewById(R.id.countdown_state);
		// The text is 5% of the screen width: on a 1080 px screen that is 54 px, so each row is
		// 108 px and 5 rows make 540 px.
		int textSize = getResources().getDisplayMetrics().widthPixels * 5 / 100;
		hour_wv = (WheelView) findViewById(R.id.hour_wv);
		hour_wv.TEXT_SIZE = textSize;
		hour_wv.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		hour_wv.setLabel(getString(R.string.hour));
		// Cyclic wheels let 23 h or 59 min wrap around to 0.
		hour_wv.setCyclic(true);
		hour_wv.setVisibleItems(5);
		min_wv = (WheelView) findViewById(R.id.min_wv);
		min_wv.TEXT_SIZE = textSize;
		min_wv.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		min_wv.setLabel(getString(R.string.min));
		min_wv.setCyclic(true);
		min_wv.setVisibleItems(5);
		findViewById(R.id.countdown_cancel).setOnClickListener(this);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				byte[] buf = intent.getByteArrayExtra("receData");
				// The length above 22 makes buf[22] readable. Replies whose uid, read as hex from
				// offset 6, belongs to another device are ignored and leave the timeout running.
				if (intent.getIntExtra("flag", -1) == 255 && buf != null && buf.length > 22
						&& wifiDevice.getUid().equals(StringUtil.bytesToHexString(buf, 6, 12).trim())) {
					handler.removeMessages(TIMEOUT_WHAT);
					showReply(buf);
				}
			}
		};
		BroadcastUtil.recBroadcast(receiver, this, Constant.yunduoCountdown_action);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ivTitleBtnLeft) {
			finish();
		} else if (v.getId() == R.id.right) {
			// Wheel indexes are taken as the hours and minutes, so 1 h 30 min sends 3600 + 1800 =
			// 5400 s, and 0 h 0 min sends 0.
			send(1, hour_wv.getCurrentItem() * 3600 + min_wv.getCurrentItem() * 60);
		} else if (v.getId() == R.id.countdown_cancel) {
			send(0, 0);
		}
	}

	/** Sends cd to the Yunduo: operation 1 start (switch off after second seconds) or 0 cancel. */
	private void send(int operation, int second) {
		final String uid = wifiDevice.getUid();
		// Mode 2 adds the session id and routes through tcpHost with the longer timeout.
		final boolean remote = SocketModel.getModel(this, uid) == 2;
		final byte[] cmd = CmdUtil.getCountdownCmd(uid, remote ? MicroSmartApplication.getInstance().getSessionId() : 0,
				operation, 0, second);
		String ip = MinaService.outletUidToIpMap.get(uid);
		// A local send prefers the address MinaService has mapped to the uid and falls back to the
		// device's UDP IP.
		final String target = remote ? MinaService.tcpHost : (ip != null ? ip : wifiDevice.getUdpIp());
		// Rapid presses leave only the latest timeout pending.
		handler.removeMessages(TIMEOUT_WHAT);
		handler.sendEmptyMessageDelayed(TIMEOUT_WHAT, remote ? TCP_TIMEOUT : UDP_TIMEOUT);
		new Thread() {
			@Override
			public void run() {
				// A nonzero return triggers one more attempt; both run off the UI thread.
				if (MinaService.send(cmd, target) != 0) {
					MinaService.send(cmd, target);
				}
			}
		}.start();
	}

	private void showReply(byte[] buf) {
		// The result byte is read as unsigned.
		int result = buf[22] & 0xFF;
		if (result == 8) {
			ToastUtil.showToast(this, R.string.yunduo_offline);
		} else if (result != 0 || buf.length < 29) {
			ToastUtil.showToast(this, R.string.oper_fail);
		} else if (buf[23] == 1) {
			int left = StringUtil.byte2Int4(buf, 25);
			// For example, 5400 s left shows as 1 h and 5400 % 3600 / 60 = 30 min.
			countdown_state.setText(getString(R.string.yunduo_countdown_left, left / 3600, left % 3600 / 60));
		} else {
			countdown_state.setText(R.string.yunduo_countdown_none);
		}
	}

	/**
	 * Created while the activity is built, so it runs on the main thread and can show toasts.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == TIMEOUT_WHAT) {
				ToastUtil.showToast(CountDownActivity.this, R.string.oper_fail);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Without this, a timeout still pending could toast after the screen closed, and the
		// receiver would keep a reference to this activity.
		handler.removeMessages(TIMEOUT_WHAT);
		BroadcastUtil.unregisterBroadcast(receiver, this);
		super.onDestroy();
	}
}
