/*
 * Main menu for one device. A spinner lists the user's stored devices of type "3", and each menu
 * row opens a feature screen. initView loads the list, shows the device names and preselects the
 * device received in the intent. Selecting an entry replaces wifiDevice and also hands it to
 * MicroSmartApplication. Launches that pass a device read wifiDevice at tap time, so they follow
 * the latest spinner choice.
 */
package cc.miterio.wioi.yun.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.wioi.yun.bo.DeviceStatus;
import cc.miterio.wioi.yun.dao.DeviceStatusDao;
import cc.miterio.wioi.zlistview.MusicListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 云多主页面
 */
public class YunduoMainActivity extends BaseFragmentActivity implements View.OnClickListener {
	private Context context;
	private LinearLayout sleepmodel, childmodel, countdown, radio, himalayas_control, playmusic, white_lamp_control_ll, yun_timming_show;
	private ImageButton ivTitleBtnLeft, ivTitleBtnRight;
	private WifiDevices wifiDevice;
	private MicroSmartApplication application;
	private Spinner spinner;
	/**
	 * Spinner labels, one per entry of devices at the same index, so a spinner position indexes
	 * both.
	 */
	private String[] cityInfo = null;
	private List<WifiDevices> devices = new ArrayList<WifiDevices>();
	private WifiDevicesDao wifiDevicesDao;
	private TextView ivTitleName;

	@Override
	protected int getContentViewID() {
		return R.layout.main;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		this.initView();
		// Precondition: a WifiDevices must be passed under "wifiDevice"; its username and uid
		// drive the list and the preselection.
		wifiDevice = (WifiDevices) getIntent().getSerializableExtra("wifiDevice");
		application = MicroSmartApplication.getInstance();
		wifiDevicesDao = new WifiDevicesDao(context);
		// Lists the same user's devices of type "3"; spinner positions index into this list.
		devices = wifiDevicesDao.queryAllOutletsByType(wifiDevice.getUsername(), "3");
		cityInfo = new String[devices.size()];
		for (int i = 0; i < devices.size(); i++) {
			// An empty name shows the fixed label "云朵RGB" in place of the name.
			if ("".equals(devices.get(i).getName())) {
				cityInfo[i] = "云朵RGB";
			} else {
				cityInfo[i] = devices.get(i).getName();
			}
		}
		MusicListAdapter adap = new MusicListAdapter(context, cityInfo);
		spinner.setAdapter(adap);
		spinner.setOnItemSelectedListener(new ItemSelectedListenerImpl());
		// Preselects the device that was passed in, matched by uid. If several entries match, the
		// last one wins; if none match, the spinner keeps its default selection.
		for (int i = 0; i < devices.size(); i++) {
			if (wifiDevice.getUid().equals(devices.get(i).getUid())) {
				spinner.setSelection(i);
			}

		}
	}

	private class ItemSelectedListenerImpl implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int posititon, long id) {
			// The loop only finds i equal to the position. The list is re-read so the entry comes
			// from current stored data, and the chosen device becomes both this screen's device
			// and the application's.
			for (int i = 0; i < cityInfo.length; i++) {
				if (posititon == i) {
					devices = wifiDevicesDao.queryAllOutletsByType(wifiDevice.getUsername(), "3");
					wifiDevice = devices.get(i);
					application.setWifiDevices(wifiDevice);
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	@SuppressLint("NewApi")
	private void initView() {
		// setPopupBackgroundResource is a newer-API call, covered by the NewApi suppression; the
		// spinner takes the place of the title text, which is hidden below.
		spinner = (Spinner) findViewById(R.id.spinner);
		spinner.setPopupBackgroundResource(R.drawable.bj);
		spinner.setVisibility(View.VISIBLE);
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setVisibility(View.GONE);
		sleepmodel = (LinearLayout) findViewById(R.id.sleepmodel);// 睡眠模式
		childmodel = (LinearLayout) findViewById(R.id.childmodel);//儿童模式
		radio = (LinearLayout) findViewById(R.id.radio);//收音机
		countdown = (LinearLayout) findViewById(R.id.countdown);//定时关闭
		himalayas_control = (LinearLayout) findViewById(R.id.himalayas_control);//喜马拉雅

		sleepmodel.setOnClickListener(this);
		childmodel.setOnClickListener(this);
		radio.setOnClickListener(this);
		countdown.setOnClickListener(this);
		himalayas_control.setOnClickListener(this);
		playmusic = (LinearLayout) findViewById(R.id.playmusic);//播放音乐
		playmusic.setOnClickListener(this);
		white_lamp_control_ll = (LinearLayout) findViewById(R.id.white_lamp_control_ll);//灯泡控制
		white_lamp_control_ll.setOnClickListener(this);
		yun_timming_show = (LinearLayout) findViewById(R.id.yun_timming_show);//闹钟
		yun_timming_show.setOnClickListener(this);
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);//回退
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleBtnRight = (ImageButton) findViewById(R.id.ivTitleBtnRight);//设置
		ivTitleBtnRight.setImageResource(R.drawable.titleright);
		ivTitleBtnRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent, childintent, radiointent, sleepIntent, whiteIntent, countIntent, timeIntent;
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:// 主界面回退
			finish();
			break;
		case R.id.ivTitleBtnRight:// 设置
			// The settings screen receives the current device, which it reads from the intent in
			// its own initView.
			Intent intent2 = new Intent(context, YunDuoSetActivity.class);
			intent2.putExtra("wifiDevice", wifiDevice);
			startActivity(intent2);
			break;
		case R.id.white_lamp_control_ll:// 白灯控制
			whiteIntent = new Intent();
			whiteIntent.putExtra("wifiDevice", wifiDevice);
			DeviceStatusDao deviceStatusDao = new DeviceStatusDao(context);
			// Looks up the status by the application's user id and the device uid. defaultShow
			// starts at 1 and becomes 2 only when cluSters is exactly "0800", so a missing row or
			// null clusters keeps 1.
			DeviceStatus deviceStatus = deviceStatusDao.queryDeviceStatus(MicroSmartApplication.getInstance().getU_id(),
					wifiDevice.getUid());
			int defaultShow =1;
			if (deviceStatus != null) {
				String cluSters = deviceStatus.getCluSters();
				if(cluSters!=null){
					if ("0800".equals(cluSters)) {
						defaultShow =2;
					}
				}
			} 
			whiteIntent.putExtra("defaultShow", defaultShow);
			whiteIntent.setClass(context, RgbActivity.class);
			startActivity(whiteIntent);
			break;
		case R.id.playmusic:// 播放音乐
			// The music player is opened without a device extra.
			intent = new Intent();
			intent.setClass(context, MusicPlayerActivity.class);
			startActivity(intent);
			break;
		case R.id.radio:// 收音功能
			radiointent = new Intent(context, RadioOnlineActivity.class);
			radiointent.putExtra("wifiDevice", wifiDevice);
			startActivity(radiointent);
			break;
		case R.id.himalayas_control:// 喜马拉雅
			// A duration of 1 equals Toast.LENGTH_LONG; this row opens no screen.
			Toast.makeText(context, "敬请期待！", 1).show();
			break;
		case R.id.sleepmodel:// 睡眠模式
			sleepIntent = new Intent(context, SleepModelActivity.class);
			sleepIntent.putExtra("wifiDevice", wifiDevice);
			startActivity(sleepIntent);
			break;
		case R.id.childmodel:// 儿童模式
			childintent = new Intent();
			childintent.setClass(context, ChildModelActivity.class);
			childintent.putExtra("wifiDevice", wifiDevice);
			startActivity(childintent);
			break;
		case R.id.yun_timming_show:// 定时方案
			timeIntent = new Intent();
			timeIntent.setClass(context, YunduoTimmingListActivity.class);
			timeIntent.putExtra("wifiDevice", wifiDevice);
			startActivity(timeIntent);
			break;
		case R.id.countdown:// 定时关闭
			countIntent = new Intent(context, CountDownActivity.class);
			countIntent.putExtra("wifiDevice", wifiDevice);
			startActivity(countIntent);
			break;
		}
	}

}
