/*
 * Reads the chosen SSID, security type and device from the intent, and on "连接" packs them with the
 * typed password and an optional session id. The control message goes through MDAction, and the
 * screen closes at once without waiting for the device's answer.
 */
package cc.miterio.wioi.yun.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.core.MDAction;
import cc.miterio.wioi.core.MDBase;
import cc.miterio.wioi.data.SocketModel;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;

/**
 * Joins the Yunduo to one of the Wi-Fi networks it sees (from NetworkStatusActivity; extras
 * "name" = SSID, "type", "wifiDevices" = the device): "连接" sends the network and its password as
 * an md (MDBase.getAddWifiControl) to Constant.yunduoWifiSet_action, where NetworkStatusActivity
 * shows the device's answer, and closes.
 */
public class AddWifiActivity extends BaseFragmentActivity {

	private String ssid;
	private int type;
	private WifiDevices wifiDevice;
	private EditText wifipassword;

	@Override
	protected int getContentViewID() {
		return R.layout.addwifi;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		ssid = getIntent().getStringExtra("name");
		// The security type defaults to 3 when the caller passes none.
		type = getIntent().getIntExtra("type", 3);
		// This must be present, because onClick reads its uid both for the connection mode and for
		// the message.
		wifiDevice = (WifiDevices) getIntent().getSerializableExtra("wifiDevices");
		ImageButton ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		TextView ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText("无线设置");
		TextView wifiname = (TextView) findViewById(R.id.wifiname);
		wifiname.setText(ssid);
		wifipassword = (EditText) findViewById(R.id.wifipassword);
		TextView right = (TextView) findViewById(R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setText("连接");
		right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ivTitleBtnLeft) {
			finish();
		} else if (v.getId() == R.id.right) {
			int sessionId = 0;
			// A session id is added only when SocketModel reports mode 2 for this device;
			// otherwise 0 is sent.
			if (SocketModel.getModel(this, wifiDevice.getUid()) == 2) {
				sessionId = MicroSmartApplication.getInstance().getSessionId();
			}
			// The password is sent as typed, so an empty field sends an empty password.
			byte[] md = MDBase.getAddWifiControl(wifiDevice.getUid(), sessionId, type, ssid, wifipassword.getText()
					.toString());
			new MDAction(this, 2).mdControl(md, wifiDevice, Constant.yunduoWifiSet_action, true);
			// The activity closes right after handing off the message, so any reply must be
			// handled by whoever listens on the action.
			finish();
		}
	}
}
