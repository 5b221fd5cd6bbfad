package cc.miterio.wioi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.core.CmdListenerManage;
import cc.miterio.wioi.core.DeviceStatusManage;
import cc.miterio.wioi.core.ICmdListener;
import cc.miterio.wioi.core.ReconnectAction;
import cc.miterio.wioi.data.SocketModel;
import cc.miterio.wioi.mina.MinaService;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.util.CmdUtil;
import cc.miterio.wioi.util.ToastUtil;
import cc.miterio.wioi.util.VibratorUtil;
import cc.miterio.wioi.util.WifiUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesDao;

import java.util.Arrays;

/**
 * Switches one Wi-Fi socket on and off (layout layout_socket_ctrl). The socket is the one the
 * home page put in app.getWifiDevices(). The switch (onOff_iv) shows cs2 when on, cs otherwise;
 * title_more opens the socket's settings (ModifySocketActivity); timming, countdown and
 * electricity open its timers, countdown and power statistics.
 * <p>
 * A tap sends CmdUtil.getCtrlOutletOnOffCmd(uid, newStatus, sessionId) with MinaService.send to
 * the socket's IP (MinaService.tcpHost for model 2), once more if the send fails. The icon follows
 * DeviceStatusManage when a SocketStatusChangeListener call with a status arrives. Without one
 * within the timeout the socket is reconnected once (ReconnectAction, result as flag 258 on
 * socketCtrlAction) and on success the command is sent again; otherwise ctrl_fail is shown.
 * Back in front it reads the socket again: its current name is the title, and it closes when
 * the socket was deleted.
 */
public class SocketCtrlActivity extends BaseFragmentActivity implements ICmdListener.SocketStatusChangeListener {

	private static final int REFRESH_WHAT = 1;
	private static final int TIMEOUT_WHAT = 2;
	private static final int UDP_TIMEOUT = 1500;
	private static final int TCP_TIMEOUT = 3500;

	private Context context;
	private MicroSmartApplication app;
	private WifiDevices socket;
	private ImageView onOff_iv;
	private TextView titleContent;
	private BroadcastReceiver ctrlReceiver;
	private byte[] cmd;
	private boolean reconnected;

	@Override
	protected int getContentViewID() {
		return R.layout.layout_socket_ctrl;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		app = MicroSmartApplication.getInstance();
		socket = app.getWifiDevices();
		View titleBack = getView(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleContent = (TextView) getView(R.id.title_content);
		View titleMore = getView(R.id.title_more);
		titleMore.setOnClickListener(this);
		onOff_iv = (ImageView) getView(R.id.onOff_iv);
		onOff_iv.setOnClickListener(this);
		getView(R.id.timming).setOnClickListener(this);
		getView(R.id.countdown).setOnClickListener(this);
		getView(R.id.electricity).setOnClickListener(this);
		if (socket == null) {
			ToastUtil.showToast(context, R.string.get_socket_info_error);
			finish();
			return;
		}
		ctrlReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				if (intent.getIntExtra("flag", -1) != 258) {
					return;
				}
				if (intent.getIntExtra("event", -1) == 1000 && cmd != null) {
					send(cmd);
				} else {
					ToastUtil.showToast(context, R.string.ctrl_fail);
				}
			}
		};
		BroadcastUtil.recBroadcast(ctrlReceiver, context, Constant.socketCtrlAction);
		CmdListenerManage.getInstance().addSocketChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MicroSmartApplication.getInstance().setCurrentActivityFlag(Constant.SOCKETACTIVITY);
		if (socket != null) {
			socket = new WifiDevicesDao(context).queryOutletByUid(socket.getUid(), app.getU_id());
			if (socket == null) {
				finish();
				return;
			}
			titleContent.setText(TextUtils.isEmpty(socket.getName()) ? getString(R.string.newSocket) : socket.getName());
			showStatus();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_back) {
			finish();
		} else if (id == R.id.title_more) {
			Intent intent = new Intent(context, ModifySocketActivity.class);
			intent.putExtra("device_ID", socket.getUid());
			intent.putExtra("state", statusIcon(currentStatus()) + "");
			startActivity(intent);
		} else if (id == R.id.onOff_iv) {
			toggle();
		} else if (id == R.id.timming) {
			startActivity(new Intent(context, TimmingListActivity.class));
		} else if (id == R.id.countdown) {
			startActivity(new Intent(context, SocketCountdownActivity.class));
		} else if (id == R.id.electricity) {
			startActivity(new Intent(context, ElectricityquantityActivity.class));
		}
	}

	/** Status from the cache: 0 off, 1 on, anything else unknown (-1 when absent). */
	private int currentStatus() {
		Integer val = DeviceStatusManage.getDeviceStatus().get(socket.getUid());
		return (val == null) ? -1 : val;
	}

	private int statusIcon(int status) {
		return (status == 1) ? R.drawable.cs2 : R.drawable.cs;
	}

	private void showStatus() {
		onOff_iv.setImageResource(statusIcon(currentStatus()));
	}

	private void toggle() {
		if (WifiUtil.checkNet(context) == -1) {
			ToastUtil.showToast(context, R.string.net_not_connect);
			return;
		}
		new VibratorUtil().setVirbrator(context);
		int newStatus = (currentStatus() == 1) ? 0 : 1;
		reconnected = false;
		send(CmdUtil.getCtrlOutletOnOffCmd(socket.getUid(), newStatus, app.getSessionId()));
	}

	private void send(final byte[] cmd) {
		this.cmd = cmd;
		final String uid = socket.getUid();
		final boolean remote = SocketModel.getModel(context, uid) == 2;
		String ip = (MinaService.outletUidToIpMap == null) ? null : MinaService.outletUidToIpMap.get(uid);
		if (remote) {
			ip = MinaService.tcpHost;
		}
		final String target = ip;
		handler.removeMessages(TIMEOUT_WHAT);
		handler.sendEmptyMessageDelayed(TIMEOUT_WHAT, remote ? TCP_TIMEOUT : UDP_TIMEOUT);
		new Thread() {
			@Override
			public void run() {
				if (MinaService.send(cmd, target) != 0) {
					try {
						Thread.sleep(50L);
					} catch (InterruptedException e) {
					}
					MinaService.send(cmd, target);
				}
			}
		}.start();
	}

	@Override
	public void onSocketStatusChange(String uid, int status, int lightStatus) {
		if (socket != null && socket.getUid().equals(uid) && status != -1) {
			handler.removeMessages(TIMEOUT_WHAT);
			handler.sendEmptyMessage(REFRESH_WHAT);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == REFRESH_WHAT) {
				showStatus();
			} else if (msg.what == TIMEOUT_WHAT && !reconnected) {
				reconnected = true;
				new ReconnectAction(context).reconnect(Arrays.asList(socket), Constant.socketCtrlAction, 4);
			} else if (msg.what == TIMEOUT_WHAT) {
				ToastUtil.showToast(context, R.string.ctrl_fail);
				showStatus();
			}
		}
	};

	@Override
	protected void onDestroy() {
		handler.removeMessages(REFRESH_WHAT);
		handler.removeMessages(TIMEOUT_WHAT);
		CmdListenerManage.getInstance().removeSocketChangeListener(this);
		if (ctrlReceiver != null) {
			BroadcastUtil.unregisterBroadcast(ctrlReceiver, context);
		}
		super.onDestroy();
	}
}
