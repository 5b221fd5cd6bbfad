package cc.miterio.wioi.yun.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.wifioutlet.view.wheelview.NumericWheelAdapter;
import cc.miterio.wioi.wifioutlet.view.wheelview.WheelView;

/**
 * "定时关闭" (switch-off countdown) of a Yunduo, from YunduoMainActivity (extra "wifiDevice").
 * So far it shows the hour and minute wheels; the countdown command is not written yet.
 */
public class CountDownActivity extends BaseFragmentActivity {

	private WifiDevices wifiDevice;
	private WheelView hour_wv;
	private WheelView min_wv;

	@Override
	protected int getContentViewID() {
		return R.layout.countdown;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		wifiDevice = (WifiDevices) getIntent().getSerializableExtra("wifiDevice");
		if (wifiDevice == null) {
			wifiDevice = MicroSmartApplication.getInstance().getWifiDevices();
		}
		ImageButton ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		TextView ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText("定时关闭");
		int textSize = getResources().getDisplayMetrics().widthPixels * 5 / 100;
		hour_wv = (WheelView) findViewById(R.id.hour_wv);
		hour_wv.TEXT_SIZE = textSize;
		hour_wv.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		hour_wv.setLabel(getString(R.string.hour));
		hour_wv.setCyclic(true);
		hour_wv.setVisibleItems(5);
		min_wv = (WheelView) findViewById(R.id.min_wv);
		min_wv.TEXT_SIZE = textSize;
		min_wv.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		min_wv.setLabel(getString(R.string.min));
		min_wv.setCyclic(true);
		min_wv.setVisibleItems(5);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ivTitleBtnLeft) {
			finish();
		}
	}
}
