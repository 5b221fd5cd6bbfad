package cc.miterio.wioi.yun.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;

/**
 * Joins the Yunduo to one of the Wi-Fi networks it sees (from NetworkStatusActivity; extras
 * "name" = SSID, "type", "wifiDevices" = the device). So far it shows the network and takes its
 * password; sending the "join" command is not written yet (no builder for it exists).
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
		type = getIntent().getIntExtra("type", 3);
		wifiDevice = (WifiDevices) getIntent().getSerializableExtra("wifiDevices");
		ImageButton ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		TextView ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText("无线设置");
		TextView wifiname = (TextView) findViewById(R.id.wifiname);
		wifiname.setText(ssid);
		wifipassword = (EditText) findViewById(R.id.wifipassword);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ivTitleBtnLeft) {
			finish();
		}
	}
}
