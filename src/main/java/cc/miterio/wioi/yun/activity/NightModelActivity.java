/*
 * Edits a device's night mode: an on/off switch, a colour setting taken from a separate colour
 * screen, and a time window chosen on a two-thumb slider. At start, a saved record is loaded from
 * YunSetDao into the views. The colour screen sends its result back by broadcast on the night-mode
 * action, and MyReceiver uses it to fill nightmode. Saving builds a command from uid, nightmode,
 * nightTime and status and sends it. It then waits for the device's reply on the same broadcast
 * action before storing the settings locally and closing.
 */
package cc.miterio.wioi.yun.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.core.DMBase;
import cc.miterio.wioi.core.DmAction;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.util.MyDialog;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.yun.bo.YunSet;
import cc.miterio.wioi.yun.dao.YunSetDao;

import java.util.HashMap;
import java.util.Map;

public class NightModelActivity extends BaseFragmentActivity implements
		OnClickListener {

	private Context context;
	private ImageButton ivTitleBtnLeft, ivTitleBtnRight;
	private TextView ivTitleName,error_tips;
	private MyReceiver receiver;
	private DmAction dmAction;
	private DMBase dmBase;
	private WifiDevices wifiDevice;
	private Dialog progDialog;
	/**
	 * night drives the switch image while status is the value sent and stored; every branch sets
	 * both together to 0 (off) or 1 (on).
	 */
	private int night = 0;
	private TextView right;
	private TextView lightes;
	private TextView rgb;
	private ImageView night_control;
	private LinearLayout nightSet,outline;
	private View nightView;
	private YunSetDao yunSetDao;
	/**
	 * Colour string in the form hue,saturation,light,white; it stays empty until a saved record or
	 * the colour screen fills it, and saving is refused while it is empty.
	 */
	private String nightmode = "";
	/**
	 * Time window in the form startHour,0,endHour,0; it changes only when the slider moves or a
	 * saved record is loaded.
	 */
	private String nightTime = "";
	private Map<Integer, Integer> map = new HashMap<Integer, Integer>();
	private Map<Integer, Integer> map2 = new HashMap<Integer, Integer>();
	private int status = 0;

	@Override
	protected int getContentViewID() {
		return R.layout.nightmodel;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		progDialog=MyDialog.getMyDialog(context);
		initView();
		initNumber();
		dmBase = new DMBase();
		dmAction = new DmAction(context);
		yunSetDao = new YunSetDao(context);
		wifiDevice = (WifiDevices) getIntent().getSerializableExtra("wifiDevice");
		// Drops any earlier receiver so only one stays registered for the night-mode action.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		receiver = new MyReceiver();
		BroadcastUtil.recBroadcast(receiver, context, Constant.yunduoNightModel_action);
		SeekBarPressure barPressure=(SeekBarPressure) findViewById(R.id.seekBar);
		barPressure.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
			
			@Override
			public void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh,
					int mprogressLow, int mprogressHigh, double max, double min) {
				// Slider positions become hours through map; for example, positions 0 and 14 give
				// "18,0,8,0".
				nightTime = String.valueOf(map.get(mprogressLow))+",0,"+String.valueOf(map.get(mprogressHigh))+",0";
			}
		});
		// Without a saved record the views keep their layout defaults and nightmode stays empty.
		YunSet yunSet = yunSetDao.queryYunSetByUidAndName(wifiDevice.getUid(), wifiDevice.getUsername());
		if(yunSet!=null){
			int openStatus=yunSet.getOpen();
			nightmode=yunSet.getNightmode();
			nightTime=yunSet.getTime();
			if(openStatus==0){
				night_control.setImageResource(R.drawable.kaiguan1);
		        night = 0;
		        status=0;
		        nightView.setVisibility(View.VISIBLE);
				nightSet.setVisibility(View.GONE);
			}else if(openStatus==1){
				night_control.setImageResource(R.drawable.kaiguan2);
		        night = 1;
		        status=1;
		        nightView.setVisibility(View.GONE);
				nightSet.setVisibility(View.VISIBLE);
			}
			// The fourth field of nightmode (white) picks which colour label is highlighted: 0
			// highlights rgb, anything else highlights lightes.
			if(Integer.parseInt(nightmode.split(",")[3])==0){
				rgb.setTextColor(getResources().getColor(R.color.c_00A87D));
				lightes.setTextColor(Color.WHITE);
			}else{
				lightes.setTextColor(getResources().getColor(R.color.c_00A87D));
				rgb.setTextColor(Color.WHITE);
			}
			String[] value2=nightTime.split(",");
			// A start hour of 0 or 17 puts the low thumb at position 0; other hours go through
			// map2, so 22 gives position 4.
			if(Integer.parseInt(value2[0])==0||Integer.parseInt(value2[0])==17){
				barPressure.setProgressLowInt(0);
			}else{
				int mini=map2.get(Integer.parseInt(value2[0]));
				barPressure.setProgressLowInt(mini);
			}
			// An end hour of 0 or 9 puts the high thumb at the last position, 14; other hours go
			// through map2, so 6 gives 12.
			if(Integer.parseInt(value2[2])==0||Integer.parseInt(value2[2])==9){
				barPressure.setProgressHighInt(14);
			}else{
				int maxi=map2.get(Integer.parseInt(value2[2]));
				barPressure.setProgressHighInt(maxi);
			}
		}
	}

	// map: slider position -> hour of day; map2: hour of day -> slider position
	private void initNumber(){
		map.put(0, 18);
		map.put(1, 19);
		map.put(2, 20);
		map.put(3, 21);
		map.put(4, 22);
		map.put(5, 23);
		map.put(6, 24);
		map.put(7, 1);
		map.put(8, 2);
		map.put(9, 3);
		map.put(10,4);
		map.put(11, 5);
		map.put(12, 6);
		map.put(13, 7);
		map.put(14, 8);
		map2.put(18, 0);
		map2.put(19, 1);
		map2.put(20, 2);
		map2.put(21, 3);
		map2.put(22, 4);
		map2.put(23, 5);
		map2.put(24, 6);
		map2.put(1, 7);
		map2.put(2, 8);
		map2.put(3, 9);
		map2.put(4, 10);
		map2.put(5, 11);
		map2.put(6, 12);
		map2.put(7, 13);
		map2.put(8, 14);
	}
	private void initView() {
		nightSet = (LinearLayout) findViewById(R.id.nightSet);
		nightView = (View) findViewById(R.id.nightView);
		error_tips = (TextView) findViewById(R.id.error_tips);
		outline = (LinearLayout) findViewById(R.id.outline);
		lightes = (TextView) findViewById(R.id.lightes);
		lightes.setOnClickListener(this);
		rgb = (TextView) findViewById(R.id.rgb);
		rgb.setOnClickListener(this);
		night_control = (ImageView) findViewById(R.id.night_control);
		night_control.setOnClickListener(this);
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleBtnRight = (ImageButton) findViewById(R.id.ivTitleBtnRight);
		ivTitleBtnRight.setVisibility(View.GONE);
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText("夜间模式");
		right = (TextView) findViewById(R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setText("保存");
		right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			BroadcastUtil.unregisterBroadcast(receiver, context);
			finish();
			break;
		case R.id.right:
			// Saving needs a colour setting; without one only the toast is shown and nothing is
			// sent.
			if("".equals(nightmode)){
				Toast.makeText(context, "灯光未设置！！", Toast.LENGTH_SHORT).show();
				break;
			}
			// The command carries the current switch status, so turning night mode off is saved
			// through the same path; the progress dialog stays up until MyReceiver handles the
			// reply.
			byte[] dm = dmBase.getRgbNightMode(wifiDevice.getUid(), 0,
					nightmode, nightTime, status);
			dmAction.dmControl(dm, wifiDevice, Constant.yunduoNightModel_action, true, 4);
			MyDialog.show(context, progDialog);
			break;
		case R.id.night_control:
			if (night == 0) {
				night_control.setImageResource(R.drawable.kaiguan2);
				night = 1;
				status=1;
				nightView.setVisibility(View.GONE);
				nightSet.setVisibility(View.VISIBLE);
			} else if (night == 1) {
				night_control.setImageResource(R.drawable.kaiguan1);
				night = 0;
				status=0;
				nightView.setVisibility(View.VISIBLE);
				nightSet.setVisibility(View.GONE);
			}
			break;
		case R.id.lightes:
			// Both colour labels open the same colour screen with mode 2, which setOpenStatus
			// requires, and name the night-mode action as the destination for its result;
			// defaultShow (2 here, 1 for rgb) comes back in the result and decides which label
			// gets highlighted.
			Intent intent = new Intent(context, YunDuoSetRGBActivity.class);
			intent.putExtra("defaultShow", 2);
			intent.putExtra("mode",2);
			intent.putExtra("destination", Constant.yunduoNightModel_action);
			intent.putExtra("wifiDevice", wifiDevice);
			startActivity(intent);
			break;
		case R.id.rgb:
			Intent intent2 = new Intent(context, YunDuoSetRGBActivity.class);
			intent2.putExtra("defaultShow", 1);
			intent2.putExtra("mode",2);
			intent2.putExtra("destination", Constant.yunduoNightModel_action);
			intent2.putExtra("wifiDevice", wifiDevice);
			startActivity(intent2);
			break;
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters again here, since leaving without the title back button skips the unregister
		// in onClick.
		BroadcastUtil.unregisterBroadcast(receiver, context);
	}
	
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each extra defaults to -1, so a broadcast carrying neither event 109 nor flag 1009
			// matches no branch and is ignored.
			int event = intent.getIntExtra("event", -1);
			int hue = intent.getIntExtra("hue", -1);
			int saturation = intent.getIntExtra("saturation", -1);
			int light = intent.getIntExtra("light", -1);
			int white = intent.getIntExtra("white", -1);
			int mode = intent.getIntExtra("mode", -1);
			int defaultShow = intent.getIntExtra("defaultShow", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			int flag = intent.getIntExtra("flag", -1);
			// Event 109 is the colour screen's result; it highlights the chosen label and then
			// updates nightmode.
			if (event == 109) {
				if (defaultShow == 2) {
					lightes.setTextColor(getResources().getColor(R.color.c_00A87D));
					rgb.setTextColor(Color.WHITE);
				} else if (defaultShow == 1) {
					rgb.setTextColor(getResources().getColor(R.color.c_00A87D));
					lightes.setTextColor(Color.WHITE);
				}
				setOpenStatus(hue, saturation, light, white, mode);
			}else if(flag==1009){
				// Flag 1009 marks the device's reply to the save command.
				if (receData != null) {
					// byte 22 of the reply holds the device's result code
					int statues = receData[22] & 0xff;
					if (statues == 0) {
						outline.setVisibility(View.GONE);
						// Status, nightmode and nightTime are written locally only after the
						// device accepts the command; a return of 0 is shown as success and any
						// other number as failure, and the screen closes either way.
						int number=yunSetDao.updYunSetNightModel(wifiDevice.getUsername(), wifiDevice.getUid(), status, nightmode, nightTime);
						if(number==0){
							Toast.makeText(context, "成功", 0).show();
						}else{
							Toast.makeText(context, "失败", 0).show();
						}
						MyDialog.dismiss(progDialog);
						NightModelActivity.this.finish();
						BroadcastUtil.unregisterBroadcast(receiver, context);
					} else {
						// Codes 8 and 1 keep the screen open with the error banner so the user can
						// save again; any other code shows a toast and closes the screen.
						if (statues == 8) {
							error_tips.setText("世界上最悲伤的事莫过于设备掉线啦");
							outline.setVisibility(View.VISIBLE);
							MyDialog.dismiss(progDialog);
						} else if (statues == 1){
							error_tips.setText("操作失败");
							outline.setVisibility(View.VISIBLE);
							MyDialog.dismiss(progDialog);
						}else{
							Toast.makeText(context, "失败", 0).show();
							NightModelActivity.this.finish();
							MyDialog.dismiss(progDialog);
							BroadcastUtil.unregisterBroadcast(receiver, context);
						}
					}
				}else{
					// With no reply bytes, the event gives the connection state: 1001 and 1002
					// show the banner with their message, 1000 hides it, and each of them closes
					// the dialog.
					if (event == 1001) {
						error_tips.setText("无法连接服务器,请检查网络连接");
						outline.setVisibility(View.VISIBLE);
						MyDialog.dismiss(progDialog);
					}
					if (event == 1000) {
						outline.setVisibility(View.GONE);
						MyDialog.dismiss(progDialog);
					}
					if (event == 1002) {
						error_tips.setText("世界上最悲伤的事莫过于设备掉线啦");
						outline.setVisibility(View.VISIBLE);
						MyDialog.dismiss(progDialog);
					}
				}
			}
		}

	}

	private void setOpenStatus(int hue, int saturation, int light,
			int white, int mode) {
		// Results from any other mode are ignored, so nightmode keeps its earlier value.
		if(mode==2){		
			nightmode = hue + "," + saturation + "," + light + ","	+ white;	
		}
	}
}
