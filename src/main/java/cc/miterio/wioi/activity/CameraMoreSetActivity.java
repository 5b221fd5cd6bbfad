/*
 * Shows one of four settings fragments in the cameraMoreSet_fl frame, picked by four radio
 * buttons, and sends the title bar's save icon to the save method of whichever fragment is
 * showing. When a button becomes checked, onCheckedChanged sets mContent and setType together, and
 * onClick casts mContent according to setType. Those two fields must therefore always change as a
 * pair. initView(Bundle) wires the views and shows the WiFi fragment first.
 */
package cc.miterio.wioi.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.camera.activity.AlarmSetActivity;
import cc.miterio.wioi.camera.activity.DeviceClockSetActivity;
import cc.miterio.wioi.camera.activity.SDCardSetActivity;
import cc.miterio.wioi.camera.activity.WiFiSetActivity;
import cc.miterio.wioi.util.PhoneUtil;

public class CameraMoreSetActivity extends BaseFragmentActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

	
	
	private ImageView titleBack;
	private TextView titleContent;
	private Fragment mContent;
	/**
	 * onClick casts mContent by this value, so it must always match the class of the fragment
	 * assigned with it.
	 */
	private int setType=1;//1:wifi添加;2:警戒添加;3:时钟添加;4:SD卡设置
	private ImageView titleMore;
	private RadioButton wifiSetting,alarmSetting,clockSetting,SDcardSetting;
	private LinearLayout cameraMoreSetTitle_ll;//标题的父容器
	
	@Override
	protected int getContentViewID() {
		return R.layout.camera_moreset;
	}
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		initView();
		mContent = new WiFiSetActivity();;
		switchContent(mContent);
	}

	private void initView(){
		titleBack=(ImageView)findViewById(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleContent=(TextView)findViewById(R.id.title_content);
		titleContent.setText(R.string.moreSetting);
		titleMore=(ImageView)findViewById(R.id.title_more);
		titleMore.setImageResource(R.drawable.savecamera_bg);
		titleMore.setOnClickListener(this);
		
		cameraMoreSetTitle_ll=(LinearLayout)findViewById(R.id.cameraMoreSetTitle_ll);
		PhoneUtil.setLinearLayoutTitleHeight(this, cameraMoreSetTitle_ll, 166, -1);
		
		wifiSetting=(RadioButton)findViewById(R.id.wifiSetting);
		// The listener is attached before setChecked(true), so checking this button also runs
		// onCheckedChanged.
		wifiSetting.setOnCheckedChangeListener(this);
		wifiSetting.setChecked(true);
		
		alarmSetting=(RadioButton)findViewById(R.id.alarmSetting);
		alarmSetting.setOnCheckedChangeListener(this);
		
		clockSetting=(RadioButton)findViewById(R.id.clockSetting);
		clockSetting.setOnCheckedChangeListener(this);
		
		SDcardSetting=(RadioButton)findViewById(R.id.SDcardSetting);
		SDcardSetting.setOnCheckedChangeListener(this);
	}
	
	/**
	 * Swaps whatever the frame holds for the given fragment; commit() only schedules the
	 * transaction, so the new fragment is not attached yet when this returns.
	 */
	public void switchContent(Fragment fragment) {
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.cameraMoreSet_fl, fragment).commit();
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// Called for the button being unchecked as well as the one being checked; only the checked
		// one commits (replacing a fragment with itself drops it from its container).
		switch (buttonView.getId()) {
		case R.id.wifiSetting:
			if (isChecked) {
				mContent = new WiFiSetActivity();
				setType=1;
			}
			break;
		case R.id.alarmSetting:
			if (isChecked) {
				mContent = new AlarmSetActivity();
				setType=2;
			}
			break;
		case R.id.clockSetting:
			if (isChecked) {
				mContent = new DeviceClockSetActivity();
				setType=3;
			}
			break;
		case R.id.SDcardSetting:
			if (isChecked) {
				mContent = new SDCardSetActivity();
				setType=4;
			}
			break;

		}
		if (isChecked) {
			switchContent(mContent);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_more:
			// Case 1, the WiFi page, has no save action behind the title icon.
			switch (setType) {
			case 1:
				break;
			case 2://时间计划添加
				// This cast is sound only because onCheckedChanged assigned an AlarmSetActivity
				// whenever it set setType to 2.
				AlarmSetActivity alarmSetActivity=(AlarmSetActivity)mContent;
				alarmSetActivity.saveAlarm();
				break;
			case 3:
				DeviceClockSetActivity deviceClockSetActivity=(DeviceClockSetActivity)mContent;
				deviceClockSetActivity.saveDate();
				break;
			case 4://回放时间计划添加
				SDCardSetActivity sdCardSetActivity=(SDCardSetActivity)mContent;
				sdCardSetActivity.setSDCardSchedule();
				break;
			default:
				break;
			}
			break;
		}
	}
}
