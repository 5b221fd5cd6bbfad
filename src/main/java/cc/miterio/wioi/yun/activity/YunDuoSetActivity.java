/*
 * Shows and changes three switches of a device (prompt sound, AP, and the one drawn by
 * dlna_control) and opens its sub-settings screens. The switch images start from the locally
 * stored YunSet row through refresh(). onResume asks ReadTablesAction for table data, and a
 * flag-13 broadcast with event 255 re-runs refresh() through the handler. A tap on a switch
 * records which switch in type and sends a control packet. The flag-1012 reply then flips that
 * switch, writes the new value to YunSetDao and shows a toast. Replies reach the screen only
 * through MyReceiver, registered on Constant.yunduoSet_action in initView.
 */
package cc.miterio.wioi.yun.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.core.MDAction;
import cc.miterio.wioi.core.MDBase;
import cc.miterio.wioi.core.ReadTablesAction;
import cc.miterio.wioi.data.SocketModel;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.yun.bo.YunSet;
import cc.miterio.wioi.yun.dao.YunSetDao;

/**
 * @desc 云多设置
 */
public class YunDuoSetActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TextView error_tips;
	/**
	 * outline is the error panel holding error_tips; progress_bar is made invisible once a server
	 * event arrives.
	 */
	private LinearLayout outline, progress_bar;
	private LinearLayout wifi_function, wire_night_mode, networkstatus, wire_status;
	private ImageView prompt_control, wifi_control, dlna_control;
	private TextView ivTitleName;
	private ImageButton ivTitleBtnLeft;
	private ReadTablesAction readTablesAction;
	private MyReceiver myReceiver;
	private Context context;
	private WifiDevices wifiDevice;
	/**
	 * prompt, statues and night mirror the switches: each is 1 while its switch shows kaiguan1,
	 * and it picks which value the next tap sends.
	 */
	private int prompt = 0;
	private int statues = 0;
	private int night = 0;
	/**
	 * Records which switch the last tap changed (1 prompt, 2 AP, 3 dlna_control, 0 none yet), so
	 * the shared reply knows which one to flip.
	 */
	private int type = 0;
	/**
	 * Last values written to YunSetDao by the receiver; refresh() uses locals of the same names
	 * and leaves these fields untouched.
	 */
	private int startaudio = 0;
	private int ap = 0;
	private int dlna = 0;
	/**
	 * Stays 0 unless SocketModel reports model 2 for the device, in which case it takes the
	 * application's session id; it goes into every control packet.
	 */
	private int sessionId;
	private MDAction mdAction;
	private YunSetDao yunSetDao;

	@Override
	protected int getContentViewID() {
		return R.layout.yunduoset;
	}

	/**
	 * 收到消息后刷新开关状态
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 comes from MyReceiver on a flag-13, event-255 broadcast and redraws the
			// switches from stored data.
			switch (msg.what) {
			case 0:
				refresh();
				break;
			}
		}
	};

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		this.initView();
		readTablesAction = new ReadTablesAction(context);
		mdAction = new MDAction(context, 2);
		yunSetDao = new YunSetDao(context);

		// Precondition: the caller must put a WifiDevices under "wifiDevice"; without it the
		// getUid() call below throws NullPointerException.
		wifiDevice = (WifiDevices) getIntent().getSerializableExtra("wifiDevice");
		sessionId = 0;
		if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		// Drops any earlier receiver before registering a new one, so a reply is not handled
		// twice.
		if (myReceiver != null) {
			BroadcastUtil.unregisterBroadcast(myReceiver, context);
			myReceiver = null;
		}
		myReceiver = new MyReceiver();
		BroadcastUtil.recBroadcast(myReceiver, context, Constant.yunduoSet_action);
		// Draws the switches from the stored row before any reply from the device arrives.
		refresh();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen and requests table data with the array {0x0b, 0, 0};
		// replies go to the same action the receiver listens on.
		readTablesAction.read(new int[] { 0x0b, 0, 0 }, wifiDevice.getUid(), Constant.yunduoSet_action);
	}

	private void initView() {
		error_tips = (TextView) findViewById(R.id.error_tips);
		outline = (LinearLayout) findViewById(R.id.outline);
		wifi_function = (LinearLayout) findViewById(R.id.wifi_function);
		wifi_function.setOnClickListener(this);
		wire_night_mode = (LinearLayout) findViewById(R.id.wire_night_mode);
		wire_night_mode.setOnClickListener(this);
		progress_bar = (LinearLayout) findViewById(R.id.progress_bar);
		networkstatus = (LinearLayout) findViewById(R.id.networkstatus);
		networkstatus.setOnClickListener(this);
		wire_status = (LinearLayout) findViewById(R.id.wire_status);
		wire_status.setOnClickListener(this);

		prompt_control = (ImageView) findViewById(R.id.prompt_control);
		prompt_control.setOnClickListener(this);
		wifi_control = (ImageView) findViewById(R.id.wifi_control);
		wifi_control.setOnClickListener(this);
		dlna_control = (ImageView) findViewById(R.id.dlna_control);
		dlna_control.setOnClickListener(this);

		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText("设置");
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent, intent2, intent3, intent4;
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			BroadcastUtil.unregisterBroadcast(myReceiver, context);
			finish();
			break;
		case R.id.prompt_control:// 提示音
			// Each switch sends the value opposite to its mirror: prompt 0 sends 0x01 and prompt 1
			// sends 0x02. The image changes only when the reply comes back with status 0.
			type = 1;
			if (prompt == 0) {
				byte[] md = MDBase.getsetyunduoControl(wifiDevice.getUid(), sessionId, 0x01, 0x01);
				mdAction.mdControl(md, wifiDevice, Constant.yunduoSet_action, true);
			} else {
				byte[] md = MDBase.getsetyunduoControl(wifiDevice.getUid(), sessionId, 0x01, 0x02);
				mdAction.mdControl(md, wifiDevice, Constant.yunduoSet_action, true);
			}
			break;
		case R.id.wifi_control:// ap开关
			type = 2;
			if (statues == 0) {
				byte[] md = MDBase.getsetyunduoControl(wifiDevice.getUid(), sessionId, 0x03, 0x01);
				mdAction.mdControl(md, wifiDevice, Constant.yunduoSet_action, true);
			} else {
				byte[] md = MDBase.getsetyunduoControl(wifiDevice.getUid(), sessionId, 0x03, 0x02);
				mdAction.mdControl(md, wifiDevice, Constant.yunduoSet_action, true);
			}
			break;
		case R.id.dlna_control:
			type = 3;
			// Here the mirror is night: 0 sends 0x03 and 1 sends 0x01, matching the dlna values 3
			// and 1 that the receiver stores on success.
			if (night == 0) {
				byte[] md = MDBase.getsetyunduoControl(wifiDevice.getUid(), sessionId, 0x02, 0x03);
				mdAction.mdControl(md, wifiDevice, Constant.yunduoSet_action, true);
			} else {
				byte[] md = MDBase.getsetyunduoControl(wifiDevice.getUid(), sessionId, 0x02, 0x01);
				mdAction.mdControl(md, wifiDevice, Constant.yunduoSet_action, true);
			}
			break;
		case R.id.wifi_function:// WiFi特性
			intent4 = new Intent(context, WifiFunctionActivity.class);
			intent4.putExtra("wifiDevice", wifiDevice);
			startActivity(intent4);
			break;
		case R.id.networkstatus:// 网络状态
			intent = new Intent(context, NetworkStatusActivity.class);
			intent.putExtra("wifiDevice", wifiDevice);
			startActivity(intent);
			break;
		case R.id.wire_status:
			intent2 = new Intent(context, YunDuoSetRGBActivity.class);
			YunSet yunSet = yunSetDao.queryYunSetByUidAndName(wifiDevice.getUid(), wifiDevice.getUsername());
			if (yunSet != null) {
				String daymode = yunSet.getDaymode();
				// The first comma-separated field of daymode picks the start view: "30,..." gives
				// defaultShow 1 and "0,..." gives 2; no stored row also gives 2.
				String[] split = daymode.split(",");
				int angle = Integer.parseInt(split[0]);
				if (angle != 0) {
					intent2.putExtra("defaultShow", 1);
				} else {
					intent2.putExtra("defaultShow", 2);
				}
			} else {
				intent2.putExtra("defaultShow", 2);
			}
			intent2.putExtra("mode", 1);
			intent2.putExtra("wifiDevice", wifiDevice);
			startActivity(intent2);
			break;
		case R.id.wire_night_mode:// 灯的夜间模式
			intent3 = new Intent(context, NightModelActivity.class);
			intent3.putExtra("wifiDevice", wifiDevice);
			startActivity(intent3);
			break;
		}
	}

	private void refresh() {
		if (wifiDevice != null) {
			YunSet yunSet = yunSetDao.queryYunSetByUidAndName(wifiDevice.getUid(), wifiDevice.getUsername());
			// These locals shadow the fields of the same names. The defaults 1, 1 and 2 apply when
			// no row is stored, which shows all three switches as kaiguan1.
			int startaudio = 1;
			int ap = 1;
			int dlna = 2;
			if (yunSet != null) {
				startaudio = yunSet.getStartaudio();// 提示音开关
				ap = yunSet.getAp();// ap开关
				dlna = yunSet.getDlna();
			}
			if (startaudio == 1) {
				prompt_control.setImageResource(R.drawable.kaiguan1);
				prompt = 1;
			} else {
				prompt = 0;
				prompt_control.setImageResource(R.drawable.kaiguan2);
			}
			if (ap == 1) {
				wifi_control.setImageResource(R.drawable.kaiguan1);
				statues = 1;
			} else {
				wifi_control.setImageResource(R.drawable.kaiguan2);
				statues = 0;
			}
			// A dlna value of 1 maps to night 0, and 2 or 3 map to night 1; any other value leaves
			// this image and night as they were.
			if (dlna == 1) {
				dlna_control.setImageResource(R.drawable.kaiguan2);
				night = 0;
			} else if (dlna == 2 || dlna==3) {
				dlna_control.setImageResource(R.drawable.kaiguan1);
				night = 1;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the receiver registered in initView.
		BroadcastUtil.unregisterBroadcast(myReceiver, context);
	}

	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// flag selects the reply kind and receData is the raw reply packet. event is a
			// connection state used when no packet is present. Both ints default to -1.
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			int event = intent.getIntExtra("event", -1);
			switch (flag) {
			case 1012:
				if (receData != null) {
					// Byte 22 of the reply, read unsigned, is the result: 0 success, 1 failure, 8
					// device offline. Other values change nothing.
					int status = receData[22] & 0xff;
					switch (status) {
					case 0:
						outline.setVisibility(View.GONE);
						// On success only the switch named by type flips its image, mirror and
						// stored value; for example, prompt 1 becomes 0 and stores startaudio 2.
						// With type 0, success only hides the error panel.
						if (type == 1) {
							int number;
							if (prompt == 1) {
								prompt_control.setImageResource(R.drawable.kaiguan2);
								prompt = 0;
								startaudio = 2;
							} else {
								prompt_control.setImageResource(R.drawable.kaiguan1);
								prompt = 1;
								startaudio = 1;
							}
							// Which toast appears depends on whether the count returned by the DAO
							// is zero.
							number = yunSetDao.updYunSetStartaudio(wifiDevice.getUsername(), wifiDevice.getUid(), startaudio);
							if (number == 0) {
								Toast.makeText(context, "成功！", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, "失败！", Toast.LENGTH_SHORT).show();
							}
						} else if (type == 2) {
							int number;
							if (statues == 1) {
								wifi_control.setImageResource(R.drawable.kaiguan2);
								statues = 0;
								ap = 2;
							} else {
								wifi_control.setImageResource(R.drawable.kaiguan1);
								statues = 1;
								ap = 1;
							}
							number = yunSetDao.updYunSetAp(wifiDevice.getUsername(), wifiDevice.getUid(), ap);
							if (number == 0) {
								Toast.makeText(context, "成功！", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, "失败！", Toast.LENGTH_SHORT).show();
							}
						} else if (type == 3) {
							int number;
							if (night == 1) {
								dlna_control.setImageResource(R.drawable.kaiguan2);
								night = 0;
								dlna = 1;
							} else {
								dlna_control.setImageResource(R.drawable.kaiguan1);
								night = 1;
								dlna = 3;
							}
							number = yunSetDao.updYunSetDlna(wifiDevice.getUsername(), wifiDevice.getUid(), dlna);
							if (number == 0) {
								Toast.makeText(context, "成功！", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, "失败！", Toast.LENGTH_SHORT).show();
							}
						}
						break;
					case 8:
						error_tips.setText("世界上最悲伤的事莫过于设备掉线啦");
						outline.setVisibility(View.VISIBLE);
						break;
					case 1:
						error_tips.setText("操作失败");
						outline.setVisibility(View.VISIBLE);
						break;
					}
				} else {
					// Without a packet, event 1001 shows the no-server message, 1000 hides the
					// error panel, and 1002 shows the device-offline message; all three hide the
					// progress bar.
					if (event == 1001) {
						error_tips.setText("无法连接服务器,请检查网络连接");
						outline.setVisibility(View.VISIBLE);
						progress_bar.setVisibility(View.INVISIBLE);
					}
					if (event == 1000) {
						outline.setVisibility(View.GONE);
						progress_bar.setVisibility(View.INVISIBLE);
					}
					if (event == 1002) {
						error_tips.setText("世界上最悲伤的事莫过于设备掉线啦");
						outline.setVisibility(View.VISIBLE);
						progress_bar.setVisibility(View.INVISIBLE);
					}
				}
				break;
			// Flag 13 with event 255 is routed through the handler to refresh(), which redraws the
			// switches from YunSetDao.
			case 13:
				switch (event) {
				case 255:
					Message message = new Message();
					message.what = 0;
					handler.sendMessage(message);
					break;
				}
				break;
			}
		}
	}
}
