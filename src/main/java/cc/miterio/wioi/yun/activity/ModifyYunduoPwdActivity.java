package cc.miterio.wioi.yun.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;

/**
 * Changes a Yunduo's password, from ModifyYunDuoActivity (extra "socket" = the device). So far it
 * shows the form; the command that changes the password is not written yet.
 */
public class ModifyYunduoPwdActivity extends BaseFragmentActivity {

	private WifiDevices socket;

	@Override
	protected int getContentViewID() {
		return R.layout.modify_yunduo_pwd;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		socket = (WifiDevices) getIntent().getSerializableExtra("socket");
		ImageButton ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		TextView ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText("修改密码");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ivTitleBtnLeft) {
			finish();
		}
	}
}
