/*
 * Lets the user build one lighting command for a WiFi device and broadcast it on save. Two panels
 * are offered: an RGB panel with a colour wheel, an on/off switch, a twinkle seek bar, atmosphere
 * presets and mode colours, and a white-lamp panel with a radial intensity dial. Every handler
 * overwrites the shared fields order, playload, cluSters and commandIdentifierField, so the last
 * control touched decides what is sent. saveRGBTime packs those fields, plus the pass-through
 * event extra, into a broadcast whose action comes from the launching intent, then closes the
 * screen. The intent extra defaultShow picks which panel opens first, and tapping the small colour
 * icon on either panel switches to the other.
 */
package cc.miterio.wioi.yun.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.core.RGBTimePlayloadCmd;
import cc.miterio.wioi.custom.ColorPickView;
import cc.miterio.wioi.custom.Lampradialseekbar;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.util.PhoneUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;

import java.util.ArrayList;
import java.util.List;

/**
 * RGB和单灯控制
 */
public class ModelRGBSelectActivity extends BaseFragmentActivity implements
		View.OnTouchListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener,RadioGroup.OnCheckedChangeListener {

	private final String TAG="TimeRGBSelectActivity";
	private View buttomview;
	private ImageView titleiv;
	private ImageButton ivTitleBtnLeft;
	private TextView ivTitleName;
	private TextView save_rgb_time_button;
	private FrameLayout rgbframelayout;
	private ColorPickView rgbcolorpickview;
	private FrameLayout lampframelayout;
	private Lampradialseekbar lampradialseekbar;
	private Context context;
	private int phonewidth;
	private int phoneheight;
	/**
	 * Index into checkboxs of the section that is currently expanded, or -1 when none is, in which
	 * case buttomview is shown.
	 */
	private int lastcheckbox=-1;
	private List<CheckBox> checkboxs;
	private LinearLayout twinkledetailly;
	private LinearLayout atmospheredetailly;
	private LinearLayout modelly;
	private ImageView rgboffiv;
	private ImageView lampcenterig;
	private ImageView centerig;
	private RadioGroup radioGroup;
	private RadioButton rockrb;
	private RadioButton softrb;
	private RadioButton romanticrb;
	private RadioButton msoftrb;
	private RadioButton mromanticrb;
	private RadioButton mwarm_sweetrb;
	private RadioButton mtranquilityrb;
	private RadioButton mfreshrb;
	private RadioButton mhappyrb;
	private RadioButton mreadrb;
	private SeekBar twinkleseekbar;
	private CheckBox twinklecb;
	private CheckBox atmospherecb;
	private CheckBox modelcb;
	/**
	 * Switch state of the RGB panel: 1 means on, with the wheel shown, and 2 means off, with
	 * rgboffiv shown. It starts on and is flipped by taps on centerig.
	 */
	private int rgbstate=1;
	/**
	 * Switch state of the white lamp, using the same 1 = on, 2 = off coding as rgbstate; it is
	 * flipped by taps on lampcenterig.
	 */
	private int lampstate=1;
	private ImageView colorview;
	private LinearLayout rgbly;
	private LinearLayout lamply;
	private ImageView lampcolorview;
	private TextView lampvaluetv;
	private TextView offlinetv;
	private int red;
	private int green;
	private int blue;
	private float[] hsl;
	private int color;//当前选中的颜色
	private int defaultShow=1;
	/**
	 * 保存时发送广播的action
	 */
	private String destination;
	/**
	 * The pending command. Each handler rewrites all of it together, and saveRGBTime sends it
	 * unchanged. If no control was touched before saving, the strings are still null and
	 * commandIdentifierField is 0.
	 */
	private String order,playload,cluSters;
	private WifiDevices wifiDevice;
	private int commandIdentifierField;
	/**
	 * Read from the launching intent (-1 when absent) and only echoed back in the save broadcast.
	 */
	private int event;
	private RadioGroup modelrgGP;
	@Override
	protected int getContentViewID() {
		return R.layout.time_rgb_select;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		// Width and height must be read before inittitle, initlampweight and initRgb run, because
		// those size their views from phonewidth and phoneheight.
		super.initView(savedInstanceState);
		context=this;
		phonewidth=PhoneUtil.getViewWandH(this)[0];
		phoneheight=PhoneUtil.getViewWandH(this)[1];
		rgbly=(LinearLayout) ModelRGBSelectActivity.this.findViewById(R.id.rgbly);
		lamply=(LinearLayout) ModelRGBSelectActivity.this.findViewById(R.id.lamply);
		inittitle();
		initlampweight();
		initRgb();
		wifiDevice=(WifiDevices) getIntent().getSerializableExtra("wifiDevice");
		// A missing extra gives -1, which falls into the else branch below, so the lamp panel
		// opens unless the caller passes exactly 1; the field's initial value of 1 is always
		// overwritten here.
		defaultShow=getIntent().getIntExtra("defaultShow", -1);
		event=getIntent().getIntExtra("event", -1);
		// Falls back to the device held by the application object when the caller did not pass
		// one.
		if(wifiDevice==null){
			wifiDevice=MicroSmartApplication.getInstance().getWifiDevices();
		}
		destination=getIntent().getStringExtra("destination");
		// Runs after inittitle, which always sets the RGB title, so this branch overrides that
		// title when the lamp panel is chosen.
		if (defaultShow==1) {
			lamply.setVisibility(View.GONE);
			rgbly.setVisibility(View.VISIBLE);
			titleiv.setImageResource(R.drawable.rgb_title);
			ivTitleName.setText(R.string.rgb_turn);
		}else{
			rgbly.setVisibility(View.GONE);
			lamply.setVisibility(View.VISIBLE);
			titleiv.setImageResource(R.drawable.lamp_title);
			ivTitleName.setText(R.string.lamp_turn);
		}
	}

	private void initlampweight() {
		//灯
		lampcenterig=(ImageView) ModelRGBSelectActivity.this.findViewById(R.id.lampcenterig);
		// Sizes are scaled from a 640-px-wide layout: on a 1080-px-wide screen, 1080*150/640 = 253
		// px, because integer division drops the fraction.
		FrameLayout.LayoutParams centeriglp=new FrameLayout.LayoutParams(phonewidth*150/640,phonewidth*150/640);
		centeriglp.gravity=Gravity.CENTER;
		lampcenterig.setLayoutParams(centeriglp);
		lampcenterig.setOnClickListener(this);
		lampvaluetv=(TextView) ModelRGBSelectActivity.this.findViewById(R.id.lampvaluetv);
		lampframelayout=(FrameLayout) ModelRGBSelectActivity.this.findViewById(R.id.lampframelayout);
		android.widget.RelativeLayout.LayoutParams  lampframelayoutlp=new android.widget.RelativeLayout.LayoutParams(phonewidth*380/640, phonewidth*380/640);
		lampframelayoutlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		lampframelayout.setLayoutParams(lampframelayoutlp);
		
		lampradialseekbar=(Lampradialseekbar) ModelRGBSelectActivity.this.findViewById(R.id.lampradialseekbar);
		lampradialseekbar.setOnLampOnIntensityChangedListener(new Lampradialseekbar.OnLampOnIntensityChangedListener() {
			@Override
			public void onLampIntensityChange(int angle) {
				// The dial angle runs from 0 to 360. Integer math gives 358*100/360 = 99, so any
				// angle above 357 is forced to 100 to make the top of the dial reach full
				// brightness.
				int value=(int) angle*100/360;
				if(angle>357){
					value=100;
				}
				// Example: angle 180 gives 50, then 50 * 255 / 100 = 127.
				value=value*255/100;//百分比换算为0-255的灯光值
				// The percentage shown is recomputed from the 0-255 value, so it can sit one below
				// the dial: angle 180 → 127 → 127/255*100 = 49.8, which displays as 49%.
				int valShow=(int) ((value/255d)*100);
				lampvaluetv.setText(String.valueOf(valShow)+"%");
				order="010001";
				// Only builds the pending lamp command; nothing is sent until the save button is
				// pressed.
				playload=RGBTimePlayloadCmd.getWhiteLamp(value);
				commandIdentifierField=0;
				cluSters="0800";
				
			}
		});
		lampcolorview=(ImageView) ModelRGBSelectActivity.this.findViewById(R.id.lampcolorview);
		android.widget.RelativeLayout.LayoutParams  lampcolorviewlp=new android.widget.RelativeLayout.LayoutParams(phonewidth*80/640, phonewidth*80/640);
		lampcolorviewlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lampcolorviewlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lampcolorviewlp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.lampframelayout);
		// The right margin, 45/640 of the screen width, pulls the icon in from the right edge it
		// is aligned to.
		lampcolorviewlp.setMargins(0, 0, phonewidth*45/640, 0);
		lampcolorview.setLayoutParams(lampcolorviewlp);
		lampcolorview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				lamply.setVisibility(View.GONE);
				rgbly.setVisibility(View.VISIBLE);
				titleiv.setImageResource(R.drawable.rgb_title);
				ivTitleName.setText(R.string.rgb_turn);
			}
		});
	}

	private void inittitle() {
		titleiv=(ImageView) ModelRGBSelectActivity.this.findViewById(R.id.titleimageview);
		// The title icon's width scales from an 1136-px-high layout: a 1920-px screen gives
		// 1920*60/1136 = 101 px.
		android.widget.LinearLayout.LayoutParams titleimagelp=new android.widget.LinearLayout.LayoutParams(phoneheight*60/1136, LinearLayout.LayoutParams.MATCH_PARENT);
		titleiv.setLayoutParams(titleimagelp);
		ivTitleName=(TextView) ModelRGBSelectActivity.this.findViewById(R.id.ivTitleName);
		titleiv.setImageResource(R.drawable.rgb_title);
		ivTitleName.setText(R.string.rgb_turn);
		ivTitleBtnLeft=(ImageButton) ModelRGBSelectActivity.this.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setOnClickListener(this);
		save_rgb_time_button=(TextView) ModelRGBSelectActivity.this.findViewById(R.id.save_rgb_time_button);
		save_rgb_time_button.setText("保存");
		save_rgb_time_button.setOnClickListener(this);
	}

	private void initRgb() {
		buttomview=(View) ModelRGBSelectActivity.this.findViewById(R.id.buttomview);
		rgbframelayout=(FrameLayout) ModelRGBSelectActivity.this.findViewById(R.id.rgbframelayout);
		android.widget.LinearLayout.LayoutParams rgbframelayoutlp=new android.widget.LinearLayout.LayoutParams(phonewidth*460/640, phonewidth*460/640);
		rgbframelayout.setLayoutParams(rgbframelayoutlp);
		// The listener's onTouch returns false, so touches on the wheel area still reach the wheel
		// and its children.
		rgbframelayout.setOnTouchListener(this);
		rgbcolorpickview=(ColorPickView) ModelRGBSelectActivity.this.findViewById(R.id.rgbcolorpickview);
		FrameLayout.LayoutParams rgbcolorpickviewlp=new FrameLayout.LayoutParams( phonewidth*460/640, phonewidth*460/640);
		rgbcolorpickviewlp.gravity=Gravity.CENTER;
		rgbcolorpickview.setLayoutParams(rgbcolorpickviewlp);
		rgboffiv=(ImageView) ModelRGBSelectActivity.this.findViewById(R.id.rgboffiv);
		// Shares the wheel's layout params so the "off" image covers exactly the same square when
		// the two are swapped.
		rgboffiv.setLayoutParams(rgbcolorpickviewlp);
		colorview=(ImageView) ModelRGBSelectActivity.this.findViewById(R.id.colorview);
		android.widget.LinearLayout.LayoutParams colorviewlp=new android.widget.LinearLayout.LayoutParams( phonewidth*80/640, phonewidth*80/640);
		colorview.setLayoutParams(colorviewlp);
		colorview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rgbly.setVisibility(View.GONE);
				lamply.setVisibility(View.VISIBLE);
				titleiv.setImageResource(R.drawable.lamp_title);
				ivTitleName.setText(R.string.lamp_turn);
			}
		});
		rgbcolorpickview.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
			@Override
			public void onColorChange(int color) {
				// The colour is kept so that the intensity handler and the on/off switch can later
				// rebuild the command from the same hue.
				ModelRGBSelectActivity.this.color = color;
				//获取红色通道值
				red = Color.red(color);  
				//获取绿色通道值
				green = Color.green(color);  
				//获取蓝色通道值
				blue = Color.blue(color);  
				hsl=ColorUtil.rgb2Hsl(red,green,blue);
				order="010011";
				cluSters="0003";
				int h=(int)hsl[0];
				int s=(int)hsl[1];
				// rgb2Hsl's saturation is truncated to an int and then forced to one of two
				// values: 0 or 1 becomes 0, and anything above 1 becomes 240.
				if(s>1){
					s=240;
				}else{
					s=0;
				}
				int l=(int)hsl[2];
				if(l>120){
					l=120;//亮度上限120
				}
				playload=RGBTimePlayloadCmd.getRGBColour(h,s,l);
				commandIdentifierField=7;//7rgb颜色
				// Sends the capped lightness back to the picker view, so its brightness indicator
				// follows the chosen colour.
				rgbcolorpickview.setlampangle(l);
			}
		});
		// Keeps the hue and saturation of the last wheel colour and replaces only the lightness
		// with the reported intensity, still capped at 120. Before any colour is picked, color is
		// 0 and all three channels are 0.
		rgbcolorpickview.setOnIntensityChangedListener(new ColorPickView.OnIntensityChangedListener() {
			@Override
			public void onIntensityChange(int intensity) {
				//获取红色通道值
				red = Color.red(color);  
				//获取绿色通道值
				green = Color.green(color);  
				//获取蓝色通道值
				blue = Color.blue(color);  
				hsl=ColorUtil.rgb2Hsl(red, green, blue);
				int h=(int)hsl[0];
				int s=(int)hsl[1];
				if(s>1){
					s=240;
				}else{
					s=0;
				}
				int l=intensity;
				if(l>120){
					l=120;//亮度上限120
				}
				playload=RGBTimePlayloadCmd.getRGBColour(h,s,l);
				commandIdentifierField=7;
				order="010011";
				cluSters="0003";
			}
		});
		centerig=(ImageView) ModelRGBSelectActivity.this.findViewById(R.id.centerig);
		FrameLayout.LayoutParams centeriglp=new FrameLayout.LayoutParams(phonewidth*90/640,phonewidth*90/640);
		centeriglp.gravity=Gravity.CENTER;
		centerig.setLayoutParams(centeriglp);
		centerig.setOnClickListener(this);
		offlinetv=(TextView) ModelRGBSelectActivity.this.findViewById(R.id.offlinetv);
		FrameLayout.LayoutParams offlinetvlp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		offlinetvlp.gravity=Gravity.CENTER_HORIZONTAL;
		offlinetvlp.setMargins(0, phonewidth*290/640, 0, 0);
		offlinetv.setLayoutParams(offlinetvlp);
		twinklecb=(CheckBox) ModelRGBSelectActivity.this.findViewById(R.id.twinklecb);
		atmospherecb=(CheckBox) ModelRGBSelectActivity.this.findViewById(R.id.atmospherecb);
		modelcb=(CheckBox) ModelRGBSelectActivity.this.findViewById(R.id.modelcb);
		twinklecb.setOnCheckedChangeListener(this);
		atmospherecb.setOnCheckedChangeListener(this);
		modelcb.setOnCheckedChangeListener(this);
		// The list order gives each checkbox its index for lastcheckbox: 0 is twinkle, 1 is
		// atmosphere and 2 is mode.
		checkboxs=new ArrayList<CheckBox>();
		checkboxs.add(twinklecb);
		checkboxs.add(atmospherecb);
		checkboxs.add(modelcb);
		// Icon size for the atmosphere presets, scaled from a 1920-px-high layout: 130 px on a
		// 1920-px screen and 65 px on a 960-px one.
		int atmospherecbwh=phoneheight*130/1920;
		Resources res=getResources();
		//渐变灯盘设置
		radioGroup=(RadioGroup) ModelRGBSelectActivity.this.findViewById(R.id.atmosphererg);
		// Both radio groups share the same onCheckedChanged(RadioGroup,int) handler, which tells
		// their buttons apart by view id.
		radioGroup.setOnCheckedChangeListener(this);
		//模式灯盘设置
		modelrgGP=(RadioGroup) ModelRGBSelectActivity.this.findViewById(R.id.modelrg);
		modelrgGP.setOnCheckedChangeListener(this);
		rockrb=(RadioButton) ModelRGBSelectActivity.this.findViewById(R.id.rockrb);
		// setBounds is required because setCompoundDrawables draws a drawable at its bounds, and a
		// fresh drawable has empty bounds.
		Drawable rockrbdrawable=res.getDrawable(R.drawable.rockswitch_select);
		rockrbdrawable.setBounds(0, 0, atmospherecbwh, atmospherecbwh);
		rockrb.setCompoundDrawables(null, rockrbdrawable, null, null);
		softrb=(RadioButton) ModelRGBSelectActivity.this.findViewById(R.id.softrb);
		Drawable softrbdrawable=res.getDrawable(R.drawable.softswitch_select);
		softrbdrawable.setBounds(0, 0, atmospherecbwh, atmospherecbwh);
		softrb.setCompoundDrawables(null, softrbdrawable, null, null);
		romanticrb=(RadioButton) ModelRGBSelectActivity.this.findViewById(R.id.romanticrb);
		Drawable romanticrbrbdrawable=res.getDrawable(R.drawable.romanticswitch_select);
		romanticrbrbdrawable.setBounds(0, 0, atmospherecbwh, atmospherecbwh);
		romanticrb.setCompoundDrawables(null, romanticrbrbdrawable, null, null);
		
		// The mode buttons get smaller icons than the atmosphere presets: 90 versus 130 px on a
		// 1920-px-high screen.
		int modelcbwh=phoneheight*90/1920;
		msoftrb=(RadioButton) ModelRGBSelectActivity.this.findViewById(R.id.msoftrb);
		Drawable msoftrbdrawable=res.getDrawable(R.drawable.msoftswitch_select);
		msoftrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		msoftrb.setCompoundDrawables(null, msoftrbdrawable, null, null);
		
		mromanticrb=(RadioButton) ModelRGBSelectActivity.this.findViewById(R.id.mromanticrb);
		Drawable mromanticrbdrawable=res.getDrawable(R.drawable.mromanticswitch_select);
		mromanticrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mromanticrb.setCompoundDrawables(null, mromanticrbdrawable, null, null);
		
		mwarm_sweetrb=(RadioButton) ModelRGBSelectActivity.this.findViewById(R.id.mwarm_sweetrb);
		Drawable mwarm_sweetrbdrawable=res.getDrawable(R.drawable.mwarm_sweetswitch_select);
		mwarm_sweetrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mwarm_sweetrb.setCompoundDrawables(null, mwarm_sweetrbdrawable, null, null);
		
		mtranquilityrb=(RadioButton) ModelRGBSelectActivity.this.findViewById(R.id.mtranquilityrb);
		Drawable mtranquilityrbdrawable=res.getDrawable(R.drawable.mtranquilityswitch_select);
		mtranquilityrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mtranquilityrb.setCompoundDrawables(null, mtranquilityrbdrawable, null, null);
		
		mfreshrb=(RadioButton) ModelRGBSelectActivity.this.findViewById(R.id.mfreshrb);
		Drawable mfreshrbdrawable=res.getDrawable(R.drawable.mfreshswitch_select);
		mfreshrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mfreshrb.setCompoundDrawables(null, mfreshrbdrawable, null, null);
		
		mhappyrb=(RadioButton) ModelRGBSelectActivity.this.findViewById(R.id.mhappyrb);
		Drawable mhappyrbdrawable=res.getDrawable(R.drawable.mhappyswitch_select);
		mhappyrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mhappyrb.setCompoundDrawables(null, mhappyrbdrawable, null, null);
		
		mreadrb=(RadioButton) ModelRGBSelectActivity.this.findViewById(R.id.mreadrb);
		Drawable mreadrbdrawable=res.getDrawable(R.drawable.mreadswitch_select);
		mreadrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mreadrb.setCompoundDrawables(null, mreadrbdrawable, null, null);
		
		twinkledetailly=(LinearLayout) ModelRGBSelectActivity.this.findViewById(R.id.twinkledetailly);
		atmospheredetailly=(LinearLayout) ModelRGBSelectActivity.this.findViewById(R.id.atmospheredetailly);
		modelly=(LinearLayout) ModelRGBSelectActivity.this.findViewById(R.id.modelly);
		twinkleseekbar=(SeekBar) ModelRGBSelectActivity.this.findViewById(R.id.twinkleseekbar);
		// The twinkle bar only sets a command when a drag ends; see DimingSeekbarListener.
		twinkleseekbar.setOnSeekBarChangeListener(new DimingSeekbarListener());
	}

	
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	// Returning false leaves the touch unconsumed, so normal dispatch continues.
	return false;
	}
	//checkbox点击事件
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			int thischeckbox=-1;
			switch (buttonView.getId()) {
			case R.id.twinklecb:
				thischeckbox=0;
				twinkledetailly.setVisibility(View.VISIBLE);
				break;
			case R.id.atmospherecb:
				thischeckbox=1;
				atmospheredetailly.setVisibility(View.VISIBLE);
				break;
			case R.id.modelcb:
				thischeckbox=2;
				modelly.setVisibility(View.VISIBLE);
				break;
			}
			// Unchecking the previous box fires this method again with isChecked false. Because
			// lastcheckbox still holds the old index, that nested call resets it to -1 and shows
			// buttomview. The assignment below then runs after it and restores the new index, so
			// it must stay after setChecked(false).
			if(lastcheckbox!=-1){
				checkboxs.get(lastcheckbox).setChecked(false);
			}
			lastcheckbox=thischeckbox;
		}else if(!isChecked){
			int falsecheckbox=-1;
			switch (buttonView.getId()) {
			case R.id.twinklecb:
			    falsecheckbox=0;
				twinkledetailly.setVisibility(View.GONE);
				break;
			case R.id.atmospherecb:
				 falsecheckbox=1;
				atmospheredetailly.setVisibility(View.GONE);
				break;
			case R.id.modelcb:
				 falsecheckbox=2;
				modelly.setVisibility(View.GONE);
				break;
			}
			// Only clears the record when the box being unchecked is the one recorded, so the
			// nested uncheck triggered above cannot wipe a newer selection.
			if(falsecheckbox==lastcheckbox){
				lastcheckbox=-1;
			}
		}
		// The bottom view is shown only while no section is expanded.
		if(lastcheckbox==-1){
			buttomview.setVisibility(View.VISIBLE);
		}else{
			buttomview.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			finish();
			break;
		case R.id.lampcenterig://点击主控开关
			if(lampstate==1){
				// Turning the lamp off clears the percentage, moves the dial to 0 and builds a
				// white-lamp command with value 0. Turning it on moves the dial to 360 and builds
				// one with 255, the same values the dial gives at its ends.
				lampvaluetv.setText("");
				lampstate=2;
				lampradialseekbar.setangle(0);
				lampcenterig.setImageResource(R.drawable.lampoffig);
			    order="010001";
				playload=RGBTimePlayloadCmd.getWhiteLamp(0);
				commandIdentifierField=0;
				cluSters="0800";
			}else if(lampstate==2){
				lampvaluetv.setText(String.valueOf(100)+"%");
				lampstate=1;
				lampcenterig.setImageResource(R.drawable.lamponig);
				lampradialseekbar.setangle(360);
				//开灯
				order="010001";
				cluSters="0800";
				commandIdentifierField=0;
				playload=RGBTimePlayloadCmd.getWhiteLamp(255);
			}
			break;
		case R.id.centerig:
			// Switching off keeps the hue and saturation of the last wheel colour and sends
			// lightness 0. The picker is hidden behind rgboffiv, so it cannot change the colour
			// while the light is off.
			if(rgbstate==1){
				rgbstate=2;
				rgbcolorpickview.setVisibility(View.GONE);
				rgboffiv.setVisibility(View.VISIBLE);
				centerig.setImageResource(R.drawable.rgboffig);
				//关灯
				order="010011";
				commandIdentifierField=7;
				cluSters="0003";
				//颜色不变只改变-色阶
				red = Color.red(color);  
				//获取绿色通道值
				green = Color.green(color);  
				//获取蓝色通道值
				blue = Color.blue(color);
				hsl=ColorUtil.rgb2Hsl(red,green,blue);
				int h=(int)hsl[0];
				int s=(int)hsl[1];
				if(s>1){
					s=240;
				}else{
					s=0;
				}
				int l=0;
				playload=RGBTimePlayloadCmd.getRGBColour(h,s,l);
			}else if(rgbstate==2){
				rgbstate=1;
				rgboffiv.setVisibility(View.GONE);
				rgbcolorpickview.setVisibility(View.VISIBLE);
				centerig.setImageResource(R.drawable.rgbonig);
				//开灯
				order="010011";
				commandIdentifierField=7;
				cluSters="0003";
				red = Color.red(color);
				green = Color.green(color);
				blue = Color.blue(color);
				hsl=ColorUtil.rgb2Hsl(red,green,blue);
				int h=(int)hsl[0];
				int s=(int)hsl[1];
				if(s>1){
					s=240;
				}else{
					s=0;
				}
				// Switching on lights the last colour at the full lightness of 120, also when no
				// colour was picked yet.
				int l=120;
				playload=RGBTimePlayloadCmd.getRGBColour(h,s,l);
			}
			break;
		case R.id.save_rgb_time_button:
			saveRGBTime();
			break;
		}
	}
	private void saveRGBTime() {
		// destination is the action given by the caller, and the listener registered for it
		// receives the pending command fields.
		Intent intent=new Intent(destination);
		intent.putExtra("order", order);
		intent.putExtra("playload", playload);
		intent.putExtra("event", event);
		intent.putExtra("cluSters", cluSters);
		intent.putExtra("commandIdentifierField", commandIdentifierField);//命令标识
		BroadcastUtil.sendBroadcast(context,intent );
		// The activity closes right after broadcasting, so each save sends exactly one command.
		finish();
	}
	//渐变和模式radiobutton点击事件
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The three atmosphere presets send preset numbers 1, 2 and 3 with command identifier 8.
		// The mode buttons instead send a fixed colour through controlModelColor.
		if(checkedId==R.id.rockrb){
			order="010012";
			playload=RGBTimePlayloadCmd.getRGBAtmosphere(1);
			cluSters="0003";
			commandIdentifierField=8;
		}else if(checkedId==R.id.softrb){
			order="010012";
			playload=RGBTimePlayloadCmd.getRGBAtmosphere(2);
			cluSters="0003";
			commandIdentifierField=8;
		}else if(checkedId==R.id.romanticrb){
			order="010012";
			playload=RGBTimePlayloadCmd.getRGBAtmosphere(3);
			cluSters="0003";
			commandIdentifierField=8;
		}else if(checkedId==R.id.msoftrb){
			//柔和F0EFDB
			controlModelColor(240, 239, 219);
		}else if(checkedId==R.id.mromanticrb){
			//浪漫AF75EE
			controlModelColor(175, 117, 238);
		}else if(checkedId==R.id.mwarm_sweetrb){
			//温馨E8D84D
			controlModelColor(232, 216, 77);
		}else if(checkedId==R.id.mtranquilityrb){
			//宁静299DF2
			controlModelColor(41,157,242);
		}else if(checkedId==R.id.mfreshrb){
			//清新6ADFE9
			controlModelColor(106,223,233);
		}else if(checkedId==R.id.mhappyrb){
			//欢乐E25D9C
			controlModelColor(226,93,156);
		}else if(checkedId==R.id.mreadrb){
			//阅读88D893
			controlModelColor(136,216,147);
		}
	}
	//模式控制渐变色阶
		private void controlModelColor(int red, int green, int blue) {
			hsl=ColorUtil.rgb2Hsl(red, green, blue);
			order="010011";
			int h=(int)hsl[0];
			int s=(int)hsl[1];
			if(s>1){
				s=240;
			}else{
				s=0;
			}
			int l=(int)hsl[2];
			// The cap keeps a bright preset such as F0EFDB within the 0-120 lightness range that
			// the wheel handlers also use.
			if(l>120){
				l=120;//亮度上限120
			}
			playload=RGBTimePlayloadCmd.getRGBColour(h,s,l);
			cluSters="0003";
			commandIdentifierField=9;//9模式命令
		}
	/**
	 * Holds the twinkle-speed command. It acts only in onStopTrackingTouch, so a drag produces one
	 * command from the final position, not one per progress step.
	 */
	public class DimingSeekbarListener implements SeekBar.OnSeekBarChangeListener{

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int progress=seekBar.getProgress();
			order="010013";
			// The raw seek bar progress is passed on unscaled.
			playload=RGBTimePlayloadCmd.getSelfChangeCmd(progress);
			cluSters="0003";
			commandIdentifierField=1;
		}
		
	}
}
