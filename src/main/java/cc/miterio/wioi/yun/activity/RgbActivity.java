/*
 * Drives one screen that controls colour (RGB) lamps and white lamps, sending every command to all
 * devices in a shared selection list, `selectedWifiDevices`. The screen opens on the device passed
 * in the intent, or the application's current device, and shows either the RGB panel or the
 * white-lamp panel based on the `defaultShow` extra. The two panels switch in place. Colour and
 * brightness gestures are debounced through two handlers, so only the last change within 500 ms
 * builds a control frame. Buttons and radio groups send their frames straight away. Device events
 * arrive through listener callbacks and a broadcast receiver, and both routes end in `refresh`.
 * `refresh` re-reads the stored `DeviceStatus` and rebuilds whichever panel `currentShow` names,
 * restoring checkbox and on/off state from it.
 */
package cc.miterio.wioi.yun.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.core.CmdListenerManage;
import cc.miterio.wioi.core.DMBase;
import cc.miterio.wioi.core.DeviceStatusManage;
import cc.miterio.wioi.core.DmAction;
import cc.miterio.wioi.core.ICmdListener;
import cc.miterio.wioi.custom.ColorPickView;
import cc.miterio.wioi.custom.Lampradialseekbar;
import cc.miterio.wioi.data.SocketModel;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.util.PhoneUtil;
import cc.miterio.wioi.util.VibratorUtil;
import cc.miterio.wioi.view.NoScrollGridView;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.wioi.yun.activity.adapter.Rgbadapter;
import cc.miterio.wioi.yun.bo.DeviceStatus;
import cc.miterio.wioi.yun.bo.YunSet;
import cc.miterio.wioi.yun.dao.DeviceStatusDao;
import cc.miterio.wioi.yun.dao.YunSetDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself for command, data, network, device-config and device-net callbacks in
 * `onResume`, and unregisters in `onDestroy`. Every callback that concerns the opened device
 * funnels into `refresh`.
 */
public class RgbActivity extends BaseFragmentActivity implements View.OnTouchListener,CompoundButton.OnCheckedChangeListener,View.OnClickListener,RadioGroup.OnCheckedChangeListener, ICmdListener.CLListener,ICmdListener.DataUpdateListener, ICmdListener.NetChangeListener,ICmdListener.YunduoDfChangeListener,ICmdListener.DNListener{
	private final String TAG = RgbActivity.class.getSimpleName();
	private ImageView titleiv;
	private TextView ivTitleName;
	private WifiDevices wifiDevice;
	private Context context;

	private LinearLayout rgbly,lamply;
	private DmAction dmAction;
	private ProgressBar progressbar,progressbar2;

	private SeekBar twinkleseekbar;

	private LinearLayout twinkledetailly,atmospheredetailly,modelly;
	private CheckBox twinklecb,atmospherecb,modelcb,rgbgroupcontrol,lampgroupcontrol;
	private HorizontalScrollView light_detail_hv,rgb_detail_hv;
	private	LinearLayout outline;
	private View outlineView;
	private RadioGroup atmospherergradioGroup,modelrgradioGroup;
	//氛围模式
	private RadioButton rockrb,softrb,romanticrb,msoftrb,mromanticrb,mwarm_sweetrb,mtranquilityrb,mfreshrb,mhappyrb,mreadrb;

	//rgb选择设备
	private 	NoScrollGridView rgblistview,lightlistview;
	private View rgbbuttomview,lampbuttomview;
	private YunSetDao yunSetDao;
	private List<CheckBox> checkboxs;
	/**
	 * Index into `checkboxs` of the mode checkbox that is currently checked, or -1 when none is.
	 * Only indexes 0 to 3 are ever stored here; `lampgroupcontrol` (index 4) is handled
	 * separately.
	 */
	private int lastcheckbox = -1;
	/**
	 * Parallel to `d_yunduos`: entry k is 1 when device k is selected, otherwise 0. Both grid
	 * adapters receive this same array, so a change made through either grid shows in both.
	 */
	private int[] rgbchecklist;
	private WifiDevicesDao wifiDevicesDao;
	private MicroSmartApplication wa;
	private List<WifiDevices> d_yunduos = new ArrayList<>();
	private DeviceStatusDao deviceStatusDao;
	private DeviceStatus deviceStatus;
	private Rgbadapter rgbadapter,lightadapter;
	/**
	 * Only `initRgbStatus` assigns this field, so tapping the centre button does not flip it. The
	 * state changes when a status refresh rebuilds the panel.
	 */
	private int rgbstate = 1; //1代表打开，2代表关闭
	private int lampstate = 1; //1代表打开，2代表关闭
	private TextView error_tips;
	/**
	 * Keeps its previous value when `DeviceStatusManage` has no entry for the device, and starts
	 * at 0. The values 0 and 1 are both treated as online.
	 */
	private int wifiDeviceStatus;
	private  int phonewidth,phoneheight;

	private FrameLayout rgbframelayout;
	private ImageView centerig;
	private TextView offlinetv;
	private ColorPickView rgbcolorpickview;
	private LinearLayout.LayoutParams rgbframelayoutlp;
	private ImageView rgboffiv,colorview;
	private ImageButton ivTitleBtnLeft;
	private MyReceiver receiver;

	private DMBase base = new DMBase();
	private FrameLayout lampframelayout;
	private ImageView lampcenterig,lampcolorview;
	private TextView lampvaluetv;
	private Lampradialseekbar lampradialseekbar;
	/**
	 * Capped at 120 before being sent, both in the colour-change listener and again in
	 * `rgbseekHandler`.
	 */
	private int lightValue = 0;
	private int whiteValue = 0;
	/**
	 * Every control path loops over this list, so an empty list means no frame is sent at all.
	 * `showrgbs` seeds it with the opened device.
	 */
	private  List<WifiDevices> selectedWifiDevices = new ArrayList<>();

	/**
	 * `refresh` reads this value to decide whether to rebuild the RGB panel or the white-lamp
	 * panel.
	 */
	private int currentShow = 1;  //1代表rgb，2代表单色灯
	private int defaultShow = 1;  //1代表rgb，2代表单色灯
	/**
	 * Loads the user's devices queried with type "3" and lays them out in two one-row grids, one
	 * per panel. The opened device is pre-selected in `rgbchecklist` and in `selectedWifiDevices`.
	 * If the query returns an empty list, `rgbchecklist` is not rebuilt and both grids get zero
	 * width and zero columns.
	 */
	private void showrgbs() {
		d_yunduos = wifiDevicesDao.queryAllOutletsByType(wa.getU_id(),"3");
		if (d_yunduos != null && d_yunduos.size()>0) {
			rgbchecklist = new int[d_yunduos.size()];
			for (int k = 0; k < d_yunduos.size(); k++) {
				WifiDevices temp = d_yunduos.get(k);
				// With no opened device, every entry keeps the array's default of 0.
				if (wifiDevice == null) {
				} else if (temp.getUid().equals(wifiDevice.getUid())) {
					rgbchecklist[k] = 1;
					if(!selectedWifiDevices.contains(temp)){
						selectedWifiDevices.add(temp);
					}
				} else {
					rgbchecklist[k] = 0;
				}
			}
		}

		// Each device gets a fifth of the screen width. For example, 3 devices on a 1080-pixel
		// screen give 3 × 1080 / 5 = 648 pixels wide and 85 × 1080 / 640 = 143 pixels high.
		int width = d_yunduos.size()*phonewidth /5;
		LinearLayout.LayoutParams rgblistviewly = new LinearLayout.LayoutParams(width, 85*phonewidth/640);
		rgblistview.setLayoutParams(rgblistviewly);
		rgblistview.setVisibility(View.VISIBLE);
		rgblistview.setNumColumns(d_yunduos.size());
		rgblistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

				// Tapping the opened device always leaves it selected. Any other device toggles
				// between selected and unselected.
				if (wifiDevice != null && d_yunduos.get(position).getUid().equals(wifiDevice.getUid())) {
					rgbchecklist[position] = 1;
					if(!selectedWifiDevices.contains(d_yunduos.get(position))){
						selectedWifiDevices.add(d_yunduos.get(position));
					}
				} else {
					if(rgbchecklist[position] == 1) {
						rgbchecklist[position] = 0;
						if(selectedWifiDevices.contains(d_yunduos.get(position))){
							selectedWifiDevices.remove(d_yunduos.get(position));
						}
					}else {
						rgbchecklist[position] = 1;
						if(!selectedWifiDevices.contains(d_yunduos.get(position))){
							selectedWifiDevices.add(d_yunduos.get(position));
						}
					}
				}

				// Both adapters wrap the same `rgbchecklist`, so both are notified and the two
				// grids stay in step.
				rgbadapter.notifyDataSetChanged();
				lightadapter.notifyDataSetChanged();
			}
		});
		rgbadapter = new Rgbadapter(context, d_yunduos,rgbchecklist);
		rgblistview.setAdapter(rgbadapter);



		lightlistview.setLayoutParams(rgblistviewly);
		lightlistview.setVisibility(View.VISIBLE);
		lightlistview.setNumColumns(d_yunduos.size());
		lightadapter = new Rgbadapter(context, d_yunduos,rgbchecklist);
		lightlistview.setAdapter(lightadapter);
		lightlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

				if (wifiDevice != null && d_yunduos.get(position).getUid().equals(wifiDevice.getUid())) {
					rgbchecklist[position] = 1;
					if(!selectedWifiDevices.contains(d_yunduos.get(position))){
						selectedWifiDevices.add(d_yunduos.get(position));
					}
				} else {
					if(rgbchecklist[position] == 1){
						rgbchecklist[position] = 0;
						if(selectedWifiDevices.contains(d_yunduos.get(position))){
							selectedWifiDevices.remove(d_yunduos.get(position));
						}
					}else{
						rgbchecklist[position] = 1;
						if(!selectedWifiDevices.contains(d_yunduos.get(position))){
							selectedWifiDevices.add(d_yunduos.get(position));
						}
					}
				}

				lightadapter.notifyDataSetChanged();
				rgbadapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Message code used to debounce white-lamp brightness changes.
	 */
	private static final int lamp_seek_change = 31;
	/**
	 * Runs 500 ms after the last brightness change and sends the current `whiteValue` to each
	 * selected device.
	 */
	private Handler lampseekHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (selectedWifiDevices != null && selectedWifiDevices.size() > 0) {
				for (WifiDevices device : selectedWifiDevices) {
					int sessionid = 0;
					// The session id stays 0 unless `SocketModel` reports mode 2 for this device,
					// in which case the application's session id is used.
					if (SocketModel.getModel(context, device.getUid()) == 2) {
						sessionid = MicroSmartApplication.getInstance().getSessionId();
					}
					byte[] dm = base.getWhiteLampControlZCL(device.getUid(), sessionid, "010001", whiteValue);
					dmAction.dmControl(dm, device, Constant.rgbControl_action, true, 4);
					progressbar2.setVisibility(View.VISIBLE);
					// Pauses 100 ms after each device before building the next frame.
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};


	private static final int rgb_seek_change = 32;
	private Handler rgbseekHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Recomputes HSL from the `r`, `g`, `b` fields, which hold the last picked colour. An
			// intensity change alone therefore reuses that colour, and if no colour has been
			// picked yet the fields are still 0.
			float[] hsl = ColorUtil.rgb2Hsl(r, g, b);
			int s = 0;
			// Saturation is sent as either 0 or 240. The float is truncated first, so for example
			// 1.5 becomes 1, which is not greater than 1, and 0 is sent.
			if ((int)hsl[1] > 1){
				s = 240;
			}
			// An intensity listener can store any value, so the cap is applied again here before
			// sending.
			if (lightValue > 120) {
				lightValue = 120;
			}
			if (selectedWifiDevices != null && selectedWifiDevices.size() > 0) {
				for (WifiDevices device : selectedWifiDevices) {
					int sessionid = 0;
					if (SocketModel.getModel(context, device.getUid()) == 2) {
						sessionid = MicroSmartApplication.getInstance().getSessionId();
					}

					byte[] dm = base.getRGBControlZCL(device.getUid(), sessionid, "010011", (int)hsl[0], s, lightValue, -1);
					dmAction.dmControl(dm, device, Constant.rgbControl_action, true, 4);
					progressbar.setVisibility(View.VISIBLE);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	@Override
	protected int getContentViewID() {
		return R.layout.rgb;
	}


	/**
	 * The order matters here. View lookups come first, then the title, the lamp widgets, the RGB
	 * widgets and the device grids. The status is loaded last, because `initRgbStatus` and
	 * `initWhiteLampStatus` read `deviceStatus` and the widgets built above.
	 */
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		dmAction = new DmAction(context);
		deviceStatusDao = new DeviceStatusDao(context);
		yunSetDao = new YunSetDao(context);
		wifiDevicesDao = new WifiDevicesDao(context);
		wa = MicroSmartApplication.getInstance();
		wa.setCurrentActivityFlag(Constant.RGBCONTROLACTIVITY);
		wifiDevice = (WifiDevices) getIntent().getSerializableExtra("wifiDevice");
		defaultShow = getIntent().getIntExtra("defaultShow",1);
		if (wifiDevice == null) {
			// Falls back to the application's current device when the intent carries none.
			wifiDevice = MicroSmartApplication.getInstance().getWifiDevices();
		}
		receiver = new MyReceiver();
		// The receiver listens for the RGB control action and is unregistered in `onDestroy`.
		BroadcastUtil.recBroadcast(receiver, context, Constant.rgbControl_action);
		// Most sizes below scale a 640-unit-wide design to the real screen width. For example, 150
		// / 640 on a 1080-pixel screen gives 253 pixels.
		phonewidth = PhoneUtil.getViewWandH(this)[0];
		phoneheight = PhoneUtil.getViewWandH(this)[1];
		rgbly = (LinearLayout) findViewById(R.id.rgbly);
		lamply = (LinearLayout) findViewById(R.id.lamply);
		rgbbuttomview = findViewById(R.id.rgbbuttomview);
		lampbuttomview = findViewById(R.id.lampbuttomview);
		rgblistview = (NoScrollGridView) findViewById(R.id.rgblistview);
		lightlistview = (NoScrollGridView) findViewById(R.id.lightlistview);
		outline = (LinearLayout) findViewById (R.id.outline);
		outlineView =  findViewById (R.id.outlineView);
		error_tips = (TextView) findViewById(R.id.error_tips);
		inittitle();
		initlampweight();
		initRgb();
		showrgbs();
		// A missing stored status is replaced with an empty `DeviceStatus`, so the status methods
		// never see null here.
		deviceStatus = deviceStatusDao.queryDeviceStatus(wa.getU_id(),wifiDevice.getUid());
		if (deviceStatus == null) {
			deviceStatus = new DeviceStatus();
		}
		if(defaultShow == 1){
			lamply.setVisibility(View.GONE);
			rgbly.setVisibility(View.VISIBLE);
			titleiv.setImageResource(R.drawable.rgb_title);
			ivTitleName.setText(R.string.rgb_turn);
			initRgbStatus();
		}else {
			currentShow =2;
			rgbly.setVisibility(View.GONE);
			lamply.setVisibility(View.VISIBLE);
			titleiv.setImageResource(R.drawable.lamp_title);
			ivTitleName.setText(R.string.lamp_turn);
			initWhiteLampStatus();
		}
	}



	/**
	 * 初始化白色灯控件
	 */
	private void initlampweight() {
		progressbar2 = (ProgressBar) findViewById(R.id.progressbar2);
		lampcenterig = (ImageView) findViewById(R.id.lampcenterig);
		// The centre button is 150/640 of the screen width on each side.
		FrameLayout.LayoutParams centeriglp = new FrameLayout.LayoutParams(phonewidth * 150 / 640, phonewidth * 150 / 640);
		centeriglp.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
		lampcenterig.setLayoutParams(centeriglp);
		lampcenterig.setOnClickListener(this);
		lampvaluetv = (TextView) findViewById(R.id.lampvaluetv);
		lampframelayout = (FrameLayout) findViewById(R.id.lampframelayout);
		RelativeLayout.LayoutParams lampframelayoutlp = new RelativeLayout.LayoutParams(phonewidth*380/640, phonewidth*380/640);
		lampframelayoutlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		lampframelayout.setLayoutParams(lampframelayoutlp);

		lampradialseekbar = (Lampradialseekbar) findViewById(R.id.lampradialseekbar);
		lampradialseekbar.setOnLampOnIntensityChangedListener(new Lampradialseekbar.OnLampOnIntensityChangedListener() {
			@Override
			public void onLampIntensityChange(int angle) {
				// The angle maps to a percent and then to 0..255. For example, 180° gives 50, then
				// whiteValue 127 (50 × 255 / 100 = 127), shown as 49% (127/255 × 100 = 49.8
				// truncated). Angles 358 to 360 are forced to 100, which gives 255.
				int value= angle*100/360;
				if (angle > 357) {
					value = 100;
				}
				whiteValue = value*255/100;
				int valShow = (int)(whiteValue/255.0*100);
				lampvaluetv.setText(String.valueOf(valShow)+"%");
				// Any pending send is dropped and a new one is scheduled 500 ms ahead, so a
				// continuous drag produces one frame.
				if (lampseekHandler.hasMessages(lamp_seek_change)){
					lampseekHandler.removeMessages(lamp_seek_change);
				}
				lampseekHandler.sendEmptyMessageDelayed(lamp_seek_change,500);
			}
		});
		lampcolorview = (ImageView) findViewById(R.id.lampcolorview);
		RelativeLayout.LayoutParams lampcolorviewlp = new RelativeLayout.LayoutParams(phonewidth*80/640, phonewidth*80/640);
		lampcolorviewlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lampcolorviewlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lampcolorviewlp.addRule(RelativeLayout.ALIGN_RIGHT,R.id.lampframelayout);
		lampcolorviewlp.setMargins(0, 0, phonewidth * 45 / 640, 0);
		lampcolorview.setLayoutParams(lampcolorviewlp);
		// Switching to the RGB panel re-reads the stored status before rebuilding the panel, so it
		// reflects the latest saved state.
		lampcolorview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lamply.setVisibility(View.GONE);
				rgbly.setVisibility(View.VISIBLE);
				deviceStatus = deviceStatusDao.queryDeviceStatus(wa.getU_id(),wifiDevice.getUid());
				if (deviceStatus == null) {
					deviceStatus = new DeviceStatus();
				}
				initRgbStatus();
				currentShow =1;
				titleiv.setImageResource(R.drawable.rgb_title);
				ivTitleName.setText(R.string.rgb_turn);

			}
		});
	}

	/**
	 * 标题界面
	 */
	private void inittitle() {
		titleiv = (ImageView) findViewById(R.id.titleimageview);
		// The width scales against an 1136-unit screen height; the height of -1 fills the parent.
		LinearLayout.LayoutParams titleimagelp = new LinearLayout.LayoutParams(phoneheight * 60 / 1136, -1);
		titleiv.setLayoutParams(titleimagelp);
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		titleiv.setImageResource(R.drawable.rgb_title);
		ivTitleName.setText(R.string.rgb_turn);
	}

	/**
	 * 初始化rgb灯控件
	 */
	private void initRgb() {
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setOnClickListener(this);
		rgbframelayout = (FrameLayout) findViewById(R.id.rgbframelayout);
		// The colour wheel area is full width and 460/640 of the width high.
		rgbframelayoutlp = new LinearLayout.LayoutParams(phonewidth, phonewidth * 460 / 640);
		rgbframelayout.setLayoutParams(rgbframelayoutlp);
		rgbframelayout.setOnTouchListener(this);
		rgbcolorpickview = (ColorPickView) findViewById(R.id.rgbcolorpickview);
		FrameLayout.LayoutParams rgbcolorpickviewlp = new FrameLayout.LayoutParams(phonewidth * 460 / 640, phonewidth * 460 / 640);
		rgbcolorpickviewlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		rgbcolorpickview.setLayoutParams(rgbcolorpickviewlp);
		rgboffiv = (ImageView) findViewById(R.id.rgboffiv);
		rgboffiv.setLayoutParams(rgbcolorpickviewlp);
		colorview = (ImageView) findViewById(R.id.colorview);
		LinearLayout.LayoutParams colorviewlp = new LinearLayout.LayoutParams(phonewidth * 80 / 640, phonewidth * 80 / 640);
		colorview.setLayoutParams(colorviewlp);
		// Switching to the white-lamp panel mirrors the lamp panel's colour button in the opposite
		// direction.
		colorview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rgbly.setVisibility(View.GONE);
				lamply.setVisibility(View.VISIBLE);
				deviceStatus = deviceStatusDao.queryDeviceStatus(wa.getU_id(),wifiDevice.getUid());
				if (deviceStatus == null) {
					deviceStatus = new DeviceStatus();
				}
				currentShow =2;
				initWhiteLampStatus();
				titleiv.setImageResource(R.drawable.lamp_title);
				ivTitleName.setText(R.string.lamp_turn);

			}
		});
		//颜色选择
		rgbcolorpickview.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
			@Override
			public void onColorChange(int color) {
				// Stores the picked colour in the fields so the debounced handler can rebuild HSL
				// from it later.
				r = Color.red(color);
				g = Color.green(color);
				b = Color.blue(color);
				float[] hsl = ColorUtil.rgb2Hsl(r, g, b);
				int s = (int) hsl[1];
				int l = (int) hsl[2];
				// For example, a computed lightness of 150 is stored and shown as 120.
				if (l > 120) {
					l = 120;
				}
				lightValue = l;
				if (rgbseekHandler.hasMessages(rgb_seek_change)){
					rgbseekHandler.removeMessages(rgb_seek_change);
				}
				rgbseekHandler.sendEmptyMessageDelayed(rgb_seek_change,500);
				// Moves the wheel's brightness indicator to match the clamped lightness.
				rgbcolorpickview.setlampangle(l);
			}
		});

		rgbcolorpickview.setOnIntensityChangedListener(new ColorPickView.OnIntensityChangedListener() {
			@Override
			public void onIntensityChange(int intensity) {
				// Only the brightness changes here; the hue still comes from the last picked
				// colour.
				lightValue = intensity;
				if (rgbseekHandler.hasMessages(rgb_seek_change)){
					rgbseekHandler.removeMessages(rgb_seek_change);
				}
				rgbseekHandler.sendEmptyMessageDelayed(rgb_seek_change,500);
			}
		});
		centerig = (ImageView) findViewById(R.id.centerig);
		FrameLayout.LayoutParams centeriglp = new FrameLayout.LayoutParams(phonewidth * 90 / 640, phonewidth * 90 / 640);
		centeriglp.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
		centerig.setLayoutParams(centeriglp);
		centerig.setOnClickListener(this);
		offlinetv = (TextView) findViewById(R.id.offlinetv);
		FrameLayout.LayoutParams offlinetvlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		offlinetvlp.gravity = Gravity.CENTER_HORIZONTAL;
		offlinetvlp.setMargins(0, phonewidth * 290 / 640, 0, 0);
		offlinetv.setLayoutParams(offlinetvlp);

		twinklecb = (CheckBox) findViewById(R.id.twinklecb);
		atmospherecb = (CheckBox) findViewById(R.id.atmospherecb);
		modelcb = (CheckBox) findViewById(R.id.modelcb);
		rgbgroupcontrol = (CheckBox) findViewById(R.id.rgbgroupcontrol);
		lampgroupcontrol = (CheckBox) findViewById(R.id.lampgroupcontrol);
		twinklecb.setOnCheckedChangeListener(this);
		atmospherecb.setOnCheckedChangeListener(this);
		modelcb.setOnCheckedChangeListener(this);
		lampgroupcontrol.setOnCheckedChangeListener(this);
		light_detail_hv = (HorizontalScrollView) findViewById(R.id.light_detail_hv);
		// The listener is already attached, so this call runs its lamp branch, which shows the
		// lamp detail row and hides `lampbuttomview`.
		lampgroupcontrol.setChecked(true);
		light_detail_hv.setVisibility(View.VISIBLE);
		lampbuttomview.setVisibility(View.GONE);
		rgbgroupcontrol.setOnCheckedChangeListener(this);
		rgb_detail_hv = (HorizontalScrollView) findViewById(R.id.rgb_detail_hv);

		// The positions in this list are the indexes `onCheckedChanged` stores in `lastcheckbox`,
		// so the order must match its switch cases (0 = twinkle, 1 = atmosphere, 2 = model, 3 =
		// RGB group).
		checkboxs = new ArrayList<CheckBox>();
		checkboxs.add(twinklecb);
		checkboxs.add(atmospherecb);
		checkboxs.add(modelcb);
		checkboxs.add(rgbgroupcontrol);
		checkboxs.add(lampgroupcontrol);

		// Icon sizes for the two radio groups scale against a 1920-unit screen height.
		int atmospherecbwh = phoneheight*130/1920;
		int modelcbwh = phoneheight*90/1920;
		Resources res=getResources();

		//氛围模式
		atmospherergradioGroup = (RadioGroup) findViewById(R.id.atmosphererg);
		atmospherergradioGroup.setOnCheckedChangeListener(this);

		modelrgradioGroup = (RadioGroup) findViewById(R.id.modelrg);
		modelrgradioGroup.setOnCheckedChangeListener(this);


		rockrb = (RadioButton) findViewById(R.id.rockrb);
		Drawable rockrbdrawable = res.getDrawable(R.drawable.rockswitch_select);
		rockrbdrawable.setBounds(0, 0, atmospherecbwh, atmospherecbwh);
		rockrb.setCompoundDrawables(null, rockrbdrawable, null, null);

		softrb = (RadioButton) findViewById(R.id.softrb);
		Drawable softrbdrawable = res.getDrawable(R.drawable.softswitch_select);
		softrbdrawable.setBounds(0, 0, atmospherecbwh, atmospherecbwh);
		softrb.setCompoundDrawables(null,softrbdrawable, null, null);

		romanticrb = (RadioButton) findViewById(R.id.romanticrb);
		Drawable romanticrbrbdrawable = res.getDrawable(R.drawable.romanticswitch_select);
		romanticrbrbdrawable.setBounds(0, 0, atmospherecbwh, atmospherecbwh);
		romanticrb.setCompoundDrawables(null,romanticrbrbdrawable, null, null);

		msoftrb = (RadioButton) findViewById(R.id.msoftrb);
		Drawable msoftrbdrawable = res.getDrawable(R.drawable.msoftswitch_select);
		msoftrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		msoftrb.setCompoundDrawables(null,msoftrbdrawable, null, null);
		msoftrb.setOnClickListener(this);

		mromanticrb = (RadioButton) findViewById(R.id.mromanticrb);
		Drawable mromanticrbdrawable = res.getDrawable(R.drawable.mromanticswitch_select);
		mromanticrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mromanticrb.setCompoundDrawables(null,mromanticrbdrawable, null, null);

		mwarm_sweetrb = (RadioButton) findViewById(R.id.mwarm_sweetrb);
		Drawable mwarm_sweetrbdrawable = res.getDrawable(R.drawable.mwarm_sweetswitch_select);
		mwarm_sweetrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mwarm_sweetrb.setCompoundDrawables(null,mwarm_sweetrbdrawable, null, null);

		mtranquilityrb = (RadioButton) findViewById(R.id.mtranquilityrb);
		Drawable mtranquilityrbdrawable = res.getDrawable(R.drawable.mtranquilityswitch_select);
		mtranquilityrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mtranquilityrb.setCompoundDrawables(null,mtranquilityrbdrawable, null, null);

		mfreshrb = (RadioButton) findViewById(R.id.mfreshrb);
		Drawable mfreshrbdrawable = res.getDrawable(R.drawable.mfreshswitch_select);
		mfreshrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mfreshrb.setCompoundDrawables(null,mfreshrbdrawable, null, null);

		mhappyrb = (RadioButton) findViewById(R.id.mhappyrb);
		Drawable mhappyrbdrawable = res.getDrawable(R.drawable.mhappyswitch_select);
		mhappyrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mhappyrb.setCompoundDrawables(null,mhappyrbdrawable, null, null);

		mreadrb = (RadioButton) findViewById(R.id.mreadrb);
		Drawable mreadrbdrawable = res.getDrawable(R.drawable.mreadswitch_select);
		mreadrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mreadrb.setCompoundDrawables(null,mreadrbdrawable, null, null);

		//灯闪动变化
		twinkledetailly = (LinearLayout) findViewById(R.id.twinkledetailly);
		atmospheredetailly = (LinearLayout) findViewById(R.id.atmospheredetailly);
		modelly = (LinearLayout) findViewById(R.id.modelly);

		twinkleseekbar = (SeekBar) findViewById(R.id.twinkleseekbar);
		// The twinkle speed is sent only when the user releases the bar.
		twinkleseekbar.setOnSeekBarChangeListener(new DimingSeekbarListener());
	}



	/**
	 * Returns false, so touches on the RGB frame are not consumed and still reach its child views.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The lamp group checkbox only toggles its own detail row and never touches
		// `lastcheckbox`.
		if (buttonView.getId() == R.id.lampgroupcontrol) {
			if(isChecked){
				light_detail_hv.setVisibility(View.VISIBLE);
				lampbuttomview.setVisibility(View.GONE);
			}else if(!isChecked){
				light_detail_hv.setVisibility(View.GONE);
				lampbuttomview.setVisibility(View.VISIBLE);
			}
		} else {
			if(isChecked){
				int thischeckbox = -1;
				switch (buttonView.getId()) {

					case R.id.twinklecb: {
						thischeckbox = 0;
						twinkledetailly.setVisibility(View.VISIBLE);
						twinkleseekbar.setProgress(50);
						if (selectedWifiDevices != null && selectedWifiDevices.size() > 0) {
							// Skips sending when the stored command field is already 1. That is
							// the case in which `initRgbStatus` checks this box to restore the
							// screen, so restoring the UI does not resend the mode.
							if (deviceStatus.getCommandIdentifierField() != 1) {
								for (WifiDevices device : selectedWifiDevices) {
									int sessionid = 0;
									if (SocketModel.getModel(context, device.getUid()) == 2) {
										sessionid = MicroSmartApplication.getInstance().getSessionId();
									}
									byte[] dm = base.getRGBControlZCL(device.getUid(), sessionid, "010013", -1, -1, -1, 50);
									dmAction.dmControl(dm, device, Constant.rgbControl_action, true, 4);
									progressbar.setVisibility(View.VISIBLE);
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}
						break;
					}
					case R.id.atmospherecb:{
						thischeckbox = 1;
						atmospheredetailly.setVisibility(View.VISIBLE);
						// Only the group whose flag is set sends commands on selection. Clearing
						// the other group here fires its listener with id -1, which matches no
						// button.
						atmosphereFlag =true;
						modelFlag =false;
						modelrgradioGroup.clearCheck();
					}

						break;
					case R.id.modelcb:{
						thischeckbox = 2;
						modelly.setVisibility(View.VISIBLE);
						atmosphereFlag =false;
						modelFlag =true;
						atmospherergradioGroup.clearCheck();
					}

						break;
					case R.id.rgbgroupcontrol:
						thischeckbox = 3;
						rgb_detail_hv.setVisibility(View.VISIBLE);
						break;
					default:
						break;
				}
				// Unchecking the previous box re-enters this method synchronously with `isChecked`
				// false. Because `lastcheckbox` still holds the old index, that call resets it to
				// -1 and shows `rgbbuttomview`. Execution then returns here, stores the new index
				// and hides the view again.
				if (lastcheckbox != -1) {
					checkboxs.get(lastcheckbox).setChecked(false);
				}
				lastcheckbox = thischeckbox;

				rgbbuttomview.setVisibility(View.GONE);
			}else if(!isChecked){
				int falsecheckbox = -1;
				switch (buttonView.getId()) {
					case R.id.twinklecb: {
						falsecheckbox = 0;
						twinkledetailly.setVisibility(View.GONE);
					}
						break;
					case R.id.atmospherecb:{
						falsecheckbox = 1;
						atmosphereFlag =false;
						atmospheredetailly.setVisibility(View.GONE);
					}

						break;
					case R.id.modelcb:{
						falsecheckbox = 2;
						modelly.setVisibility(View.GONE);
						modelFlag =false;
					}

						break;
					case R.id.rgbgroupcontrol:
						falsecheckbox = 3;
						rgb_detail_hv.setVisibility(View.GONE);
						break;
					default:
						break;
				}

				// Only unchecking the currently active box restores the bottom view. Unchecking
				// some other box leaves the state alone.
				if (falsecheckbox == lastcheckbox) {
					lastcheckbox = -1;
					rgbbuttomview.setVisibility(View.VISIBLE);
				}

			}
		}

	}

	//rgb灯操作
	private int r, g, b;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivTitleBtnLeft:
				finish();
				break;
			// Toggles the white lamps. When the lamp is on (state 1) it sends brightness 0. When
			// it is off (state 2) it sends a stored or default level.
			case R.id.lampcenterig:
				VibratorUtil vibrator2 = new VibratorUtil();
				vibrator2.setVirbrator(context);
				if(lampstate == 1){
					if (selectedWifiDevices != null && selectedWifiDevices.size() > 0) {
						for (WifiDevices device : selectedWifiDevices) {
							int sessionid = 0;
							if (SocketModel.getModel(context, device.getUid()) == 2) {
								sessionid = MicroSmartApplication.getInstance().getSessionId();
							}
							byte[] dm = base.getWhiteLampControlZCL(device.getUid(), sessionid, "010001",0);
							dmAction.dmControl(dm, device, Constant.rgbControl_action, true, 4);
							progressbar2.setVisibility(View.VISIBLE);
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}else if(lampstate == 2){
					if (selectedWifiDevices != null && selectedWifiDevices.size() > 0) {
						for (WifiDevices device : selectedWifiDevices) {
							// The level defaults to 70. It is taken from the fourth comma field of
							// the device's day mode when that field is positive. For example,
							// "125,240,150,200" gives 200.
							int value = 70;
							YunSet yunSet = yunSetDao.queryYunSetByUidAndName(device.getUid(), wa.getU_id());
							if (yunSet != null) {
								if (yunSet.getDaymode() != null && !"".equals(yunSet.getDaymode())) {
									String[] str = yunSet.getDaymode().split(",");
									int four = 0;
									if (str != null && str.length > 3) {
										// Only the low 8 bits of the fourth field are kept, so for
										// example 300 becomes 44.
										four = Integer.parseInt(str[3])&0xff;
									}
									if (four > 0) {
										value = four;
									}
								}
							}
							int sessionid = 0;
							if (wifiDevice != null) {
								if (device.getUid().equals(wifiDevice.getUid())) {

								}
							}

							if (SocketModel.getModel(context, device.getUid()) == 2) {
								sessionid = MicroSmartApplication.getInstance().getSessionId();
							}
							byte[] dm = base.getWhiteLampControlZCL(device.getUid(), sessionid, "010001",value);
							dmAction.dmControl(dm, device, Constant.rgbControl_action, true, 4);
							progressbar2.setVisibility(View.VISIBLE);
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
				break;
			case R.id.centerig:


				VibratorUtil vibrator = new VibratorUtil();
				vibrator.setVirbrator(context);
				// With the RGB lamp on, it sends lightness 0 at a fixed hue and saturation. With
				// it off, it sends the stored day-mode colour or the default colour.
				if(rgbstate == 1){
					if (selectedWifiDevices != null && selectedWifiDevices.size() > 0) {
						for (WifiDevices device : selectedWifiDevices) {
							int h = 125; //色调
							int s = 240; //饱和度
							int l = 0; //亮度
							int sessionid = 0;
							if (SocketModel.getModel(context, device.getUid()) == 2) {
								sessionid = MicroSmartApplication.getInstance().getSessionId();
							}
								byte[] dm = base.getRGBControlZCL(device.getUid(), sessionid, "010011", h, s, l, -1);
								dmAction.dmControl(dm, device, Constant.rgbControl_action, true, 4);
								progressbar.setVisibility(View.VISIBLE);
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
						}
					}
				}else if(rgbstate == 2){

					if (selectedWifiDevices != null && selectedWifiDevices.size() > 0) {
						for (WifiDevices device : selectedWifiDevices) {
							int sessionid = 0;
							if (SocketModel.getModel(context, device.getUid()) == 2) {
								sessionid = MicroSmartApplication.getInstance().getSessionId();
							}
							int h = 125; //色调
							int s = 240; //饱和度
							int l = 150; //亮度
							YunSet yunSet = yunSetDao.queryYunSetByUidAndName(device.getUid(), wa.getU_id());
							if (yunSet != null) {
								if (yunSet.getDaymode() != null && !"".equals(yunSet.getDaymode())) {
									String[] str = yunSet.getDaymode().split(",");
									// Uses the first three day-mode fields as h, s and l. If any
									// of them is not positive, all three fall back to 125, 240 and
									// 150. With fewer than three fields, the defaults stay as they
									// are.
									if (str != null && str.length > 2) {
										h = Integer.parseInt(str[0]);
										s = Integer.parseInt(str[1]);
										l = Integer.parseInt(str[2]);
									}
									if (h > 0 && s > 0 && l > 0) {

									} else {
										h = 125;
										s = 240;
										l = 150;
									}
								}
							}
								byte[] dm = base.getRGBControlZCL(device.getUid(), sessionid, "010011", h, s, l, -1);
								dmAction.dmControl(dm, device, Constant.rgbControl_action, true, 4);
								progressbar.setVisibility(View.VISIBLE);
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
						}
					}
				}
				break;
		}
	}

	/**
	 * Both flags start true, so a radio selection sends a command even before either mode checkbox
	 * has been checked.
	 */
	private boolean atmosphereFlag = true,modelFlag = true;

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Each atmosphere index is passed unchanged as the last argument of the `"010012"` frame.
		if (atmosphereFlag) {
			if (checkedId == R.id.rockrb) {
				// 记忆
				controlAtmosphere(1);
			} else if (checkedId == R.id.softrb) {
				// 幻彩
				controlAtmosphere(2);
			} else if (checkedId == R.id.romanticrb) {
				// 动情
				controlAtmosphere(3);
			}
		}
		if (modelFlag) {
			// Each preset is a fixed RGB triple, converted to HSL and sent by `controlModelColor`.
			if (checkedId == R.id.msoftrb) {
				//柔软
				int mr = 240;
				int mg = 239;
				int mb = 219;
				controlModelColor(mr,mg,mb);
			} else if (checkedId == R.id.mromanticrb) {
				//浪漫
				int mr = 175;
				int mg =117;
				int mb = 238;
				controlModelColor(mr,mg,mb);
			} else if (checkedId == R.id.mwarm_sweetrb) {
				//温馨
				int mr = 232;
				int mg = 216;
				int mb = 77;
				controlModelColor(mr,mg,mb);
			}else if (checkedId == R.id.mtranquilityrb) {
				//宁静
				int mr = 41;
				int mg = 157;
				int mb = 242;
				controlModelColor(mr,mg,mb);
			}else if (checkedId == R.id.mfreshrb) {
				//清新
				int mr = 106;
				int mg = 223;
				int mb = 233;
				controlModelColor(mr,mg,mb);
			}
			else if (checkedId == R.id.mhappyrb) {
				//欢乐
				int mr = 226;
				int mg = 93;
				int mb = 156;
				controlModelColor(mr,mg,mb);
			}
			else if (checkedId == R.id.mreadrb) {
				//阅读
				int mr = 136;
				int mg = 216;
				int mb =147;
				controlModelColor(mr,mg,mb);
			}
		}

	}
	/** 氛围
	 *  0x01-记忆
	 0x02-幻彩
	 0x03-动情
	 * @param atmosphereIndex
	 */
	private void controlAtmosphere(int atmosphereIndex) {
		// Sends the atmosphere index to every selected device, pausing 100 ms between devices.
		if (selectedWifiDevices != null && selectedWifiDevices.size() > 0) {
			for (WifiDevices device : selectedWifiDevices) {
			int sessionid = 0;
			if (SocketModel.getModel(context, device.getUid()) == 2) {
				sessionid = MicroSmartApplication.getInstance().getSessionId();
			}
					byte[] dm = base.getRGBControlZCL(device.getUid(), sessionid, "010012", -1, -1, -1, atmosphereIndex);
					dmAction.dmControl(dm, device, Constant.rgbControl_action, true, 4);
					progressbar.setVisibility(View.VISIBLE);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			}
		}
	}
	/**
	 * Applies the same saturation and lightness rules as `rgbseekHandler` (saturation 0 or 240,
	 * lightness capped at 120), but builds a `"010015"` frame from the preset colour.
	 */
	private void controlModelColor(int r, int g, int b) {
		float[] hsl = ColorUtil.rgb2Hsl(r, g, b);
		int s = 0;
		if ((int)hsl[1] > 1){
			s = 240;
		}
			int l = (int) hsl[2];
			if (l > 120) {
				l = 120;
			}
		if (selectedWifiDevices != null && selectedWifiDevices.size() > 0) {
			for (WifiDevices device : selectedWifiDevices) {
				int sessionid = 0;
				if (SocketModel.getModel(context, device.getUid()) == 2) {
					sessionid = MicroSmartApplication.getInstance().getSessionId();
				}
					byte[] dm = base.getRGBControlZCL(device.getUid(), sessionid, "010015", (int) hsl[0], s, l, -1);
					dmAction.dmControl(dm, device, Constant.rgbControl_action, true, 4);
					progressbar.setVisibility(View.VISIBLE);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Each listener is removed before it is added, so resuming repeatedly re-registers this
		// activity instead of stacking registrations, provided that remove undoes add.
		wa.setCurrentActivityFlag(Constant.RGBCONTROLACTIVITY);
		CmdListenerManage.getInstance().removeClListener(this);
		CmdListenerManage.getInstance().removeDataUpdateListener(this);
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
		CmdListenerManage.getInstance().removeNetChangeListener(this);
		CmdListenerManage.getInstance().removeDnListener(this);
		CmdListenerManage.getInstance().addClListener(this);
		CmdListenerManage.getInstance().addDataUpdateListener(this);
		CmdListenerManage.getInstance().addYunduoDfChangeListener(this);
		CmdListenerManage.getInstance().addNetChangeListener(this);
		CmdListenerManage.getInstance().addDnListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CmdListenerManage.getInstance().removeClListener(this);
		CmdListenerManage.getInstance().removeDataUpdateListener(this);
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
		CmdListenerManage.getInstance().removeNetChangeListener(this);
		CmdListenerManage.getInstance().removeDnListener(this);
		BroadcastUtil.unregisterBroadcast(receiver ,context);
	}

	private static final int statusChangeRefreshWhat = 0x01;
	/**
	 * This handler is created during construction on the activity's thread, so `refresh` posted
	 * through it runs on that thread whichever thread sent the message.
	 */
	private Handler statusListenHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case statusChangeRefreshWhat:
					refresh();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * 根据设备状态显示rgb灯界面
	 */
	private void initRgbStatus() {
		// First resets the panel to its online, lamp-on look with both spinners hidden, then lets
		// the checks below override that look.
		progressbar2.setVisibility(View.INVISIBLE);
		progressbar.setVisibility(View.INVISIBLE);
		rgboffiv.setVisibility(View.GONE);
		rgbcolorpickview.setVisibility(View.VISIBLE);
		centerig.setImageResource(R.drawable.rgbonig);
		rgbstate = 1;
		// The live connection state from `DeviceStatusManage` takes priority. The stored status is
		// consulted only when the device is online (0 or 1).
		Integer status = DeviceStatusManage.getDeviceStatus().get(wifiDevice.getUid());
		if (status != null) {
			wifiDeviceStatus = status.intValue();
		}
		// Any state other than 0 or 1 shows the offline image and the error banner. State 2 and
		// state 4 each get their own message, and every other state gets a generic one.
		if (wifiDeviceStatus != 0 && wifiDeviceStatus != 1) {
			rgboffiv.setVisibility(View.VISIBLE);
			rgbcolorpickview.setVisibility(View.GONE);
			centerig.setImageResource(R.drawable.rgbofflineiv);
			outline.setVisibility (View.VISIBLE);
			outlineView.setVisibility (View.GONE);
			if(wifiDeviceStatus == 2){
				error_tips.setText ("世界上最悲伤的事莫过于设备掉线啦");
			}else if(wifiDeviceStatus == 4){
				error_tips.setText ("连接超时");
			}else {
				error_tips.setText ("正在努力连接中");
			}
		} else {
			outline.setVisibility (View.GONE);
			outlineView.setVisibility (View.VISIBLE);
			// A zero in the payload field marks the lamp as off. For cluster "0003" that is the
			// third field, and only for command fields 7 or 9. For cluster "0800" it is the first
			// field.
			if (deviceStatus.getCluSters() != null && !"".equals(deviceStatus.getCluSters())) {
				if ("0003".equals(deviceStatus.getCluSters())) {
					if (deviceStatus.getPlayload() != null && !"".equals(deviceStatus.getPlayload())) {
						if (deviceStatus.getCommandIdentifierField() == 7 || deviceStatus.getCommandIdentifierField() == 9) {
							String[] aa = deviceStatus.getPlayload().split(",");
							int val = Integer.parseInt(aa[2]);
							if (val == 0) {
								rgbcolorpickview.setVisibility(View.GONE);
								rgboffiv.setVisibility(View.VISIBLE);
								centerig.setImageResource(R.drawable.rgboffig);
								rgbstate = 2;
							}
						}
					}
				}
				if ("0800".equals(deviceStatus.getCluSters())) {
					if (deviceStatus.getPlayload() != null && !"".equals(deviceStatus.getPlayload())) {
						String[] aa = deviceStatus.getPlayload().split(",");
						int val = Integer.parseInt(aa[0]);
						if (val == 0) {
							rgbcolorpickview.setVisibility(View.GONE);
							rgboffiv.setVisibility(View.VISIBLE);
							centerig.setImageResource(R.drawable.rgboffig);
							rgbstate = 2;
						}
					}
				}
			}
			// The stored command field picks which mode checkbox to check. Checking it fires
			// `onCheckedChanged`, which in turn unchecks the previously active mode.
			if (deviceStatus.getCommandIdentifierField() == 8) {
				atmospherecb.setChecked(true);
				String[] aa = deviceStatus.getPlayload().split(",");
				int val = Integer.parseInt(aa[0])&0xff;
			} else if (deviceStatus.getCommandIdentifierField() == 1) {
				twinklecb.setChecked(true);
			} else if (deviceStatus.getCommandIdentifierField() == 9) {
				modelcb.setChecked(true);
			} else {
				rgbgroupcontrol.setChecked(true);
			}
		}
	}

	/**
	 * 根据设备状态显示白色灯界面
	 */
	private void initWhiteLampStatus() {
		progressbar2.setVisibility(View.INVISIBLE);
		progressbar.setVisibility(View.INVISIBLE);
		lampvaluetv.setText("");
		// Starts from the off state (state 2, angle 0, no percentage) and switches to on only if a
		// positive stored level is found.
		lampstate =2;
		lampradialseekbar.setangle(0);
		lampcenterig.setImageResource(R.drawable.lampoffig);
		Integer status = DeviceStatusManage.getDeviceStatus().get(wifiDevice.getUid());
		if (status != null) {
			wifiDeviceStatus = status.intValue();
		}
		if (wifiDeviceStatus != 0 && wifiDeviceStatus != 1) {
			lampcenterig.setImageResource(R.drawable.lampofflineig);
			outline.setVisibility (View.VISIBLE);
			outlineView.setVisibility (View.GONE);
			if(wifiDeviceStatus == 2){
				error_tips.setText ("世界上最悲伤的事莫过于设备掉线啦");
			}else if(wifiDeviceStatus == 4){
				error_tips.setText ("连接超时");
			}else {
				error_tips.setText ("正在努力连接中");
			}
		} else {
			outline.setVisibility (View.GONE);
			outlineView.setVisibility (View.VISIBLE);
			if (deviceStatus.getCluSters() != null && !"".equals(deviceStatus.getCluSters())) {
				if ("0800".equals(deviceStatus.getCluSters())) {
					if (deviceStatus.getPlayload() != null && !"".equals(deviceStatus.getPlayload())) {
						String[] aa = deviceStatus.getPlayload().split(",");
						// For example, a payload starting with 128 gives (int)(128 / 255 × 100) =
						// 50, shown as 50%, and an angle of (int)(50 × 3.6) = 180.
						int val = Integer.parseInt(aa[0])&0xff;
						int valShow = (int)(val/255.0*100);
						if(valShow > 0){
							lampvaluetv.setText(String.valueOf(valShow)+"%");
							lampstate =1;
							lampcenterig.setImageResource(R.drawable.lamponig);
							int angle = (int) (Integer.parseInt(String.valueOf(valShow)) * 3.6);
							lampradialseekbar.setangle(angle);
						}
					}
				}
			}
		}
	}


	/**
	 * 刷新主界面
	 */
	private void refresh() {
		// When nothing is stored for the device, the current status and panel are left unchanged.
		DeviceStatus latest = deviceStatusDao.queryDeviceStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
		if (latest != null) {
			deviceStatus = latest;
			if(currentShow == 1){
				initRgbStatus();
			}else {
				initWhiteLampStatus();
			}
		}
	}


	/**
	 * 清除所有的选中状态
	 */private void cleanSelected(){
		// The flags are cleared first, so clearing the radio groups below sends no commands.
		atmosphereFlag = false;
		modelFlag = false;
		atmospherergradioGroup.clearCheck();
		modelrgradioGroup.clearCheck();
		lastcheckbox = -1;
		if(twinklecb.isChecked())twinklecb.setChecked(false);
		if(atmospherecb.isChecked())atmospherecb.setChecked(false);
		if(modelcb.isChecked())modelcb.setChecked(false);
		if(rgbgroupcontrol.isChecked())rgbgroupcontrol.setChecked(false);
	}

	@Override
	public void onYunduoDfChangeListener(String uid, byte[] data, int type) {
		// Only type 1 changes for the opened device trigger a refresh.
		if (type == 1) {
			if (uid != null && uid.equals(wifiDevice.getUid())) {
				statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);
			}
		}
	}

	@Override
	public void onNetChange() {
	}

	@Override
	public void onDataUpdate(String uid, int result) {
		// These callbacks filter to the opened device and post a refresh rather than calling
		// `refresh` directly.
		if (uid != null && uid.equals(wifiDevice.getUid())) {
			statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);
		}
	}

	@Override
	public void onLoginDevice(String uid, int result) {
		if (uid != null && uid.equals(wifiDevice.getUid())) {
			statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);
		}
	}

	@Override
	public void onDeviceNetStatus(String uid, int result) {
		if (uid != null && uid.equals(wifiDevice.getUid())) {
			statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);
		}
	}


	/**
	 * 松开拖动条时发送闪烁调节命令
	 */
	public class DimingSeekbarListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The released progress value is sent as the last argument of a `"010013"` frame to
			// each selected device.
			int progress = seekBar.getProgress();
			if (selectedWifiDevices != null && selectedWifiDevices.size() > 0) {
				for (WifiDevices device : selectedWifiDevices) {
					int sessionid = 0;
					if (SocketModel.getModel(context, device.getUid()) == 2) {
						sessionid = MicroSmartApplication.getInstance().getSessionId();
					}
						byte[] dm = base.getRGBControlZCL(device.getUid(), sessionid, "010013",-1, -1, -1, progress);
						dmAction.dmControl(dm, device, Constant.rgbControl_action, true, 4);
						progressbar.setVisibility(View.VISIBLE);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				}
			}
		}
	}

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Extras missing from the intent read as -1, so they match none of the branches below.
			int event = intent.getIntExtra("event", -1);
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			// Flag 255 with event 267 and device status 1 for the opened device triggers a full
			// refresh.
			if(flag == 255){
				if(event == 267){
					int deviceStatus = intent.getIntExtra("deviceStatus",-1);
					String deviceId = intent.getStringExtra("uid");
					if(deviceStatus == 1){
						if (deviceId != null && deviceId.equals(wifiDevice.getUid())) {
							refresh();
						}
					}
				}
			}else if(flag == 1009){
				if (receData != null) {
					// Byte 22 of the reply is read as the result status. 8 shows the offline
					// message, 1 shows an operation-failed message, and any other value hides the
					// banner. Every reply with flag 1009 hides both spinners.
					int status = receData[22]&0xff;
					progressbar2.setVisibility(View.INVISIBLE);
					progressbar.setVisibility(View.INVISIBLE);
					if(status == 8){
						error_tips.setText ("世界上最悲伤的事莫过于设备掉线啦");
						outline.setVisibility (View.VISIBLE);
						outlineView.setVisibility (View.GONE);
					}else if(status == 1){
						error_tips.setText ("操作失败");
						outline.setVisibility (View.VISIBLE);
						outlineView.setVisibility (View.GONE);
					}else{
						outline.setVisibility (View.GONE);
						outlineView.setVisibility (View.VISIBLE);
					}
				}else {
					progressbar2.setVisibility(View.INVISIBLE);
					progressbar.setVisibility(View.INVISIBLE);
					// Without reply data, events 1001, 1002 and 1010 each show the error banner;
					// 1001 uses a network message and the other two use the offline message.
					if(event == 1001){
						error_tips.setText ("无法连接服务器,请检查网络连接");
						outline.setVisibility (View.VISIBLE);
						outlineView.setVisibility (View.GONE);
					}if(event == 1002){
						error_tips.setText ("世界上最悲伤的事莫过于设备掉线啦");
						outline.setVisibility (View.VISIBLE);
						outlineView.setVisibility (View.GONE);
					}
					if(event == 1010){
						error_tips.setText ("世界上最悲伤的事莫过于设备掉线啦");
						outline.setVisibility (View.VISIBLE);
						outlineView.setVisibility (View.GONE);
					}
				}
			}
		}
	}


}
