package cc.miterio.wioi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;

/**
 * Socket password screen (layout modify_socket_pwd), opened from ModifySocketActivity with the
 * socket as Serializable extra "socket". For now it shows the screen for that socket; the
 * password change itself (a device command) is not written yet.
 */
public class ModifySocketPwdActivity extends BaseFragmentActivity {

	private WifiDevices socket;

	@Override
	protected int getContentViewID() {
		return R.layout.modify_socket_pwd;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		socket = (WifiDevices) getIntent().getSerializableExtra("socket");
		View titleBack = findViewById(R.id.title_back);
		if (titleBack != null) {
			titleBack.setOnClickListener(this);
		}
		TextView titleContent = (TextView) findViewById(R.id.title_content);
		if (titleContent != null) {
			titleContent.setText(R.string.modifyRemotePassword);
		}
		View titleMore = findViewById(R.id.title_more);
		if (titleMore != null) {
			titleMore.setVisibility(View.INVISIBLE);
		}
		if (socket == null) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MicroSmartApplication.getInstance().setCurrentActivityFlag(Constant.MODIFYSOCKETPWDACTIVITY);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
		}
	}
}
