/*
 * Shows a device's wireless relay switch and toggles it by sending a control frame and waiting for
 * the device's reply. initView reads the WifiDevices from the launching intent, registers a
 * receiver on Constant.WifiFunctionActivity and sets the starting image from the ap value saved in
 * YunSetDao. A tap builds a frame through MDBase and sends it through MDAction tagged with that
 * same constant. Replies with flag 1012 reach MyReceiver, which flips the switch and saves ap on
 * success, or shows the outline error panel otherwise.
 */
package cc.miterio.wioi.yun.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import cc.miterio.wioi.data.SocketModel;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.yun.bo.YunSet;
import cc.miterio.wioi.yun.dao.YunSetDao;

public class WifiFunctionActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ImageButton ivTitleBtnLeft;
	private TextView ivTitleName;
	private LinearLayout editpass;
	private ImageView wifi_control;
	private WifiDevices wifiDevice;
	private Context context;
	private MyReceiver myReceiver;
	/**
	 * Switch state shared by the tap handler and the reply handler: 1 shows kaiguan1 and 0 shows
	 * kaiguan2. It changes only when a successful reply arrives, not when the user taps.
	 */
	private int statues = 0;
	/**
	 * Value saved through YunSetDao after a successful toggle: 1 when the switch ends at statues
	 * 1, and 2 when it ends at 0.
	 */
	private int ap = 0;
	private YunSetDao yunSetDao;
	private MDAction mdAction;
	private TextView error_tips;
	private LinearLayout outline;
	/**
	 * Stays 0 unless the device's socket model is 2; in that case every frame built in onClick
	 * carries the application's session id.
	 */
	private int sessionId;

	@Override
	protected int getContentViewID() {
		return R.layout.wififunction;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);

		context = this;
		initlayout();
		mdAction = new MDAction(context, 2);
		yunSetDao = new YunSetDao(context);
		wifiDevice = (WifiDevices) getIntent().getSerializableExtra("wifiDevice");
		sessionId = 0;
		
		/**
		 * 设备模式为2时，发送控制指令需要带上sessionId
		 */
		if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		
		/**
		 * 重构广播
		 */
		if (myReceiver != null) {
			BroadcastUtil.unregisterBroadcast(myReceiver, context);
			myReceiver = null;
		}
		myReceiver = new MyReceiver();
		BroadcastUtil.recBroadcast(myReceiver, context, Constant.WifiFunctionActivity);

		if (wifiDevice != null) {
			YunSet yunSet = yunSetDao.queryYunSetByUidAndName(wifiDevice.getUid(), wifiDevice.getUsername());
			// This local ap hides the field. With no saved YunSet it defaults to 1, so a device
			// with no stored settings starts at statues 1 with the kaiguan1 image.
			int ap = 1;
			if (yunSet != null) {
				ap = yunSet.getAp();
			}
			if (ap == 1) {
				wifi_control.setImageResource(R.drawable.kaiguan1);
				statues = 1;
			} else {
				wifi_control.setImageResource(R.drawable.kaiguan2);
				statues = 0;
			}
		}
	}

	private void initlayout() {

		error_tips = (TextView) findViewById(R.id.error_tips);
		outline = (LinearLayout) findViewById(R.id.outline);
		editpass = (LinearLayout) findViewById(R.id.editpass);
		editpass.setOnClickListener(this);
		wifi_control = (ImageView) findViewById(R.id.wifi_control);
		wifi_control.setOnClickListener(this);
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText("无线中继");
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			finish();
			break;
		case R.id.wifi_control:
			byte[] md;
			if (statues == 0) {
				// When off (0) the frame asks for argument 1, and when on it asks for 2. The reply
				// handler flips statues instead of reading the requested value, so the two must
				// stay in step.
				md = MDBase.getsetyunduoControl(wifiDevice.getUid(), sessionId, 3, 1);
				mdAction.mdControl(md, wifiDevice, Constant.WifiFunctionActivity, true);
			} else {
				md = MDBase.getsetyunduoControl(wifiDevice.getUid(), sessionId, 3, 2);
				mdAction.mdControl(md, wifiDevice, Constant.WifiFunctionActivity, true);
			}
			break;
		case R.id.editpass:
			Intent intent = new Intent(context, EditWifiPassActivity.class);
			intent.putExtra("wifiDevice", wifiDevice);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/****************************** 广播接收 **********************************/
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int event = intent.getIntExtra("event", -1);
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			if (flag == 1012) {
				if (receData != null) {

					// Reply byte 22 holds the result code and is masked to read as unsigned, so
					// 0xF0 gives 240 rather than -16. Code 0 means success, 8 and 1 show the error
					// panel, and any other code changes nothing.
					int status = receData[22] & 0xFF;
					// 控制成功
					if (status == 0) {
						outline.setVisibility(View.GONE);
						if (statues == 1) {
							wifi_control.setImageResource(R.drawable.kaiguan2);
							statues = 0;
							ap = 2;
						} else {
							wifi_control.setImageResource(R.drawable.kaiguan1);
							statues = 1;
							ap = 1;
						}

						// Saving ap lets the next initView restore the same switch image from
						// YunSetDao.
						int number = yunSetDao.updYunSetAp(wifiDevice.getUsername(), wifiDevice.getUid(), ap);
						if (number == 0) {
							Toast.makeText(context, "成功！", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "失败！", Toast.LENGTH_SHORT).show();
						}
					} else if (status == 8) {
						error_tips.setText("世界上最悲伤的事莫过于设备掉线啦");
						outline.setVisibility(View.VISIBLE);
					} else if (status == 1) {
						error_tips.setText("操作失败");
						outline.setVisibility(View.VISIBLE);
					}
				}
				// 无返回数据，按连接事件处理
				else {
					// With no reply data, the event code drives the panel: 1001 and 1002 show it
					// with different text, 1000 hides it, and any other event leaves it as it is.
					if (event == 1001) {
						error_tips.setText("无法连接服务器,请检查网络连接");
						outline.setVisibility(View.VISIBLE);
					}
					if (event == 1000) {
						outline.setVisibility(View.GONE);
					}
					if (event == 1002) {
						error_tips.setText("世界上最悲伤的事莫过于设备掉线啦");
						outline.setVisibility(View.VISIBLE);
					}
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in initView, so broadcasts stop reaching this screen once
		// it closes.
		BroadcastUtil.unregisterBroadcast(myReceiver, context);
	}
}
