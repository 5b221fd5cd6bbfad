/*
 * A fragment that edits a camera's alarm settings, held in one AlermBean shared by every method.
 * On view creation it seeds the bean with local defaults and binds to BridgeService, which is
 * asked for the current alarm parameters of the device in SystemValue.deviceId. Values passed to
 * callBackAlarmParams are copied into the bean, and a Handler message then updates the checkboxes,
 * radio buttons and sections to match. User toggles and the wheel popups change the same bean, and
 * saveAlarm sends every bean field to NativeCaller.PPPPAlarmSetting. A result passed to
 * callBackSetSystemParamsResult is shown as a success or failure toast.
 */
package cc.miterio.wioi.camera.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.wioi.R;
import cc.miterio.wioi.camera.bo.AlermBean;
import cc.miterio.wioi.camera.bo.SystemValue;
import cc.miterio.wioi.mina.BridgeService;
import cc.miterio.wioi.util.PhoneUtil;
import cc.miterio.wioi.util.PopupWindowUtil;
import cc.miterio.wioi.util.ScreenInfo;
import cc.miterio.wioi.util.ToastUtil;
import cc.miterio.wioi.wifioutlet.view.wheelview.NumericWheelAdapter;
import cc.miterio.wioi.wifioutlet.view.wheelview.OnWheelChangedListener;
import cc.miterio.wioi.wifioutlet.view.wheelview.WheelView;

import vstc2.nativecaller.NativeCaller;

/**
 * 报警设置
 *
 */
public class AlarmSetActivity extends Fragment implements CompoundButton.OnCheckedChangeListener,View.OnClickListener{

	/**
	 * Device id read in onCreate; setAlarmParams copies it into the bean when the view is created.
	 */
	private String strDID;
	/**
	 * Created anew in each onCreateView, so it holds local defaults until callBackAlarmParams
	 * fills it; user edits and saveAlarm all work on this one instance.
	 */
	private AlermBean alermBean;
	private BridgeService mBridgeService;
	private PopupWindow popupWindow;
	/**
	 * Wheel index last reported by the open popup; for sensitivity this is the value minus one,
	 * for the preset it equals the value.
	 */
	private int newMDSorAPLValue;
	private ScreenInfo screenInfo;
	private Context context;
	private View mView;
	private boolean successFlag;

	private ViewGroup MDP_ll;
	private ViewGroup AIP_ll;
	
	private View view_1,view_2;
	
	private TextView ATE_tv;
	private ViewGroup APL_ll;
	private ViewGroup AIOL_ll;
	private CheckBox MDPCheckBox,AIPCheckBox,AIOLCheckBox;
	private ViewGroup ATELL;
	private ViewGroup MDSLL;
	private ViewGroup TMLL;
	private RadioButton TMClose,TMBreak;
	
	private ViewGroup OPLLL;
	private  TextView MDSbtn;
	private TextView MDS_tv;
	private  TextView APLbtn;
	private RadioButton OPLH_Btn,OPLL_Btn;
	
	/**
	 * Message code posted after parameters arrive; its case only breaks, so the shared refresh
	 * after the switch does the work.
	 */
	private final int ALARMPARAMS=1;
	
	/**
	 * Defaults copied into the fresh bean by setAlarmParams, so fields stay defined even if no
	 * parameters ever come back.
	 */
	private int ioin_level=1;
	private int mail=0;
	private int snapshot=0;
	private int record=0;
	private int upload_interval = 0;
	private int schedule_enable = 1;
	/**
	 * Track whether the motion and input checkboxes are checked; the section ATELL is hidden only
	 * when both are false.
	 */
	private boolean MDPCheckBoxFlag=false,AIPCheckBoxFlag=false;
	/**
	 * Each schedule slot starts at -1 and is sent unchanged unless callBackAlarmParams supplies a
	 * device value.
	 */
	private int schedule_sun_0 = -1;
	private int schedule_sun_1=-1;
	private int schedule_sun_2=-1;
	private int schedule_mon_0=-1;
	private int schedule_mon_1=-1;
	private int schedule_mon_2=-1;
	private int schedule_tue_0=-1;
	private int schedule_tue_1=-1;
	private int schedule_tue_2=-1;
	private int schedule_wed_0=-1;
	private int schedule_wed_1=-1;
	private int schedule_wed_2=-1;
	private int schedule_thu_0=-1;
	private int schedule_thu_1=-1;
	private int schedule_thu_2=-1;
	private int schedule_fri_0=-1;
	private int schedule_fri_1=-1;
	private int schedule_fri_2=-1;
	private int schedule_sat_0=-1;
	private int schedule_sat_1=-1;
	private int schedule_sat_2=-1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The device id is read here, before onCreateView, because setAlarmParams copies it into
		// the bean there.
		getDataFromOther();
		context = getActivity();
		screenInfo = new ScreenInfo(getActivity());
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.ca_alarmset, container, false);
		// The bean must exist before setAlarmParams writes to it and before any listener or
		// callback can touch it.
		alermBean=new AlermBean();
		setAlarmParams();
		// Views are looked up before setListener attaches to them; the service is bound
		// afterwards, so the handler's refresh finds the views already assigned.
		findView();
		setListener();
		getActivity().bindService(new Intent(getActivity(), BridgeService.class), mConn, Context.BIND_AUTO_CREATE);
		// Copies the output-level radio state from the inflated layout into the bean; if neither
		// button is checked, the bean keeps its own default.
		if(OPLH_Btn.isChecked()){
			alermBean.setIoout_level(1);
		}
		if(OPLL_Btn.isChecked()){
			alermBean.setIoout_level(0);
		}
		return mView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// mBridgeService is null until onServiceConnected runs, so the unbinding is skipped when
		// the connection never completed.
		if(mBridgeService!=null){
			mBridgeService.unbindSetNull("AlarmSetActivity");
			getActivity().unbindService(mConn);
		}
	}
	
	private void findView() {
		MDP_ll = (ViewGroup) mView.findViewById(R.id.MDP_ll);
		setViewHeight(MDP_ll, -1);
		AIP_ll = (ViewGroup) mView.findViewById(R.id.AIP_ll);
		setViewHeight(AIP_ll, -1);
		view_1=(View) mView.findViewById(R.id.view_1);
		setViewHeight(view_1, 0);
		view_2=(View) mView.findViewById(R.id.view_2);
		setViewHeight(view_2, 1);
		ATE_tv=(TextView) mView.findViewById(R.id.ATE_tv);
		setViewHeight(ATE_tv, 0);
		APL_ll=(ViewGroup) mView.findViewById(R.id.APL_ll);
		setViewHeight(APL_ll, -1);
		AIOL_ll=(ViewGroup) mView.findViewById(R.id.AIOL_ll);
		setViewHeight(AIOL_ll, -1);
		MDPCheckBox =(CheckBox) mView.findViewById(R.id.MDPCheckBox);
		AIPCheckBox=(CheckBox) mView.findViewById(R.id.AIPCheckBox);
		AIOLCheckBox=(CheckBox) mView.findViewById(R.id.AIOLCheckBox);
		
		ATELL=(ViewGroup) mView.findViewById(R.id.ATELL);
		MDSLL=(ViewGroup) mView.findViewById(R.id.MDSLL);
		TMLL=(ViewGroup) mView.findViewById(R.id.TMLL);
		TMClose=(RadioButton) mView.findViewById(R.id.TMClose);
		TMClose.setOnCheckedChangeListener(this);
		TMBreak=(RadioButton) mView.findViewById(R.id.TMBreak);
		TMBreak.setOnCheckedChangeListener(this);
		OPLLL=(ViewGroup) mView.findViewById(R.id.OPLLL);
		MDSbtn=(TextView) mView.findViewById(R.id.MDSbtn);
		MDS_tv=(TextView) mView.findViewById(R.id.MDS_tv);
		APLbtn=(TextView) mView.findViewById(R.id.APLbtn);
		OPLH_Btn=(RadioButton) mView.findViewById(R.id.OPLH_Btn);
		OPLH_Btn.setOnCheckedChangeListener(this);
		OPLL_Btn=(RadioButton) mView.findViewById(R.id.OPLL_Btn);
		OPLL_Btn.setOnCheckedChangeListener(this);
		setViewHeight(MDSLL, -1);
		setViewHeight(TMLL, -1);
		setViewHeight(OPLLL, -1);
	}
	
	/**
	 * Maps the index to a height for PhoneUtil: 0 gives 50, 1 gives 170, -1 gives 100; any other
	 * index leaves the view unchanged.
	 */
	private void setViewHeight(View v, int index) {
		if(index==0){
			PhoneUtil.setLinearLayoutTitleHeight(getActivity(), v, 50, -1);
		}else if(index==1){
			PhoneUtil.setLinearLayoutTitleHeight(getActivity(), v, 170, -1);
		}else if(index==-1){
			PhoneUtil.setLinearLayoutTitleHeight(getActivity(), v, 100, -1);
		}
	}
	
	private void setListener(){
		MDPCheckBox.setOnCheckedChangeListener(this);
		AIPCheckBox.setOnCheckedChangeListener(this);
		AIOLCheckBox.setOnCheckedChangeListener(this);
		
		MDSbtn.setOnClickListener(this);
		APLbtn.setOnClickListener(this);
	}

	/**
	 * Only the fields kept locally are seeded; motion, input, linkage and preset values keep
	 * whatever the new AlermBean holds until the device answers.
	 */
	private void setAlarmParams() {
		alermBean.setDid(strDID);
		alermBean.setIoin_level(ioin_level);
		alermBean.setMail(mail);
		alermBean.setSnapshot(snapshot);
		alermBean.setRecord(record);
		alermBean.setUpload_interval(upload_interval);
		alermBean.setSchedule_enable(schedule_enable);
		alermBean.setSchedule_sun_0(schedule_sun_0);
		alermBean.setSchedule_sun_1(schedule_sun_1);
		alermBean.setSchedule_sun_2(schedule_sun_2);
		alermBean.setSchedule_mon_0(schedule_mon_0);
		alermBean.setSchedule_mon_1(schedule_mon_1);
		alermBean.setSchedule_mon_2(schedule_mon_2);
		alermBean.setSchedule_tue_0(schedule_tue_0);
		alermBean.setSchedule_tue_1(schedule_tue_1);
		alermBean.setSchedule_tue_2(schedule_tue_2);
		alermBean.setSchedule_wed_0(schedule_wed_0);
		alermBean.setSchedule_wed_1(schedule_wed_1);
		alermBean.setSchedule_wed_2(schedule_wed_2);
		alermBean.setSchedule_thu_0(schedule_thu_0);
		alermBean.setSchedule_thu_1(schedule_thu_1);
		alermBean.setSchedule_thu_2(schedule_thu_2);
		alermBean.setSchedule_fri_0(schedule_fri_0);
		alermBean.setSchedule_fri_1(schedule_fri_1);
		alermBean.setSchedule_fri_2(schedule_fri_2);
		alermBean.setSchedule_sat_0(schedule_sat_0);
		alermBean.setSchedule_sat_1(schedule_sat_1);
		alermBean.setSchedule_sat_2(schedule_sat_2);
	}

	/** 从SystemValue获取当前设备ID */
	private void getDataFromOther() {
		strDID=SystemValue.deviceId;
	}
	
	private ServiceConnection mConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast assumes BridgeService returns its ControllerBinder; any other binder type
			// would throw here.
			BridgeService.ControllerBinder controllerBinder = (BridgeService.ControllerBinder) service;
			mBridgeService = controllerBinder.getBridgeService();
			// Passes this fragment along with the device id, and the request is made only once the
			// service is connected; the 4 is passed through as is.
			mBridgeService.getAlermParams(AlarmSetActivity.this, strDID, 4);
		}
	};
	
	private Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
		}
	};
	
	private Runnable settingRunnable=new Runnable() {
		
		@Override
		public void run() {
			if(!successFlag){
				successFlag=false;
			}
		}
	};

	/**
	 * Both message codes fall through to the same refresh after the switch, so the views are
	 * rebuilt from the bean after a save result as well.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ALARMPARAMS:
				break;
			// result is the field written by callBackSetSystemParamsResult just before it posted
			// this message; 1 shows the success toast and any other value the failure toast.
			case SetAlermParams:
				if(result==1){
					ToastUtil.show(getActivity(), R.string.alarmSetSucceed, Toast.LENGTH_LONG);
				}else{
					ToastUtil.show(getActivity(), R.string.alarmSetFail, Toast.LENGTH_LONG);
				}
				break;
			}
			
			// A value of 0 hides the sensitivity row. Any other value checks the box, which runs
			// onCheckedChanged and sets MDPCheckBoxFlag. The checkbox itself is not unchecked
			// here.
			if(alermBean.getMotion_armed()==0){
				MDSLL.setVisibility(View.GONE);
			}else{
				MDPCheckBox.setChecked(true);
				MDSLL.setVisibility(View.VISIBLE);
				MDS_tv.setText(String.valueOf(alermBean.getMotion_sensitivity()));
			}
			if(alermBean.getInput_armed()==0){
				TMLL.setVisibility(View.GONE);
			}else{
				AIPCheckBox.setChecked(true);
				TMLL.setVisibility(View.VISIBLE);
				// Level 0 checks TMClose and any other level checks TMBreak; the listener then
				// writes the same level back into the bean.
				if(alermBean.getIoin_level()==0){
					TMClose.setChecked(true);
				}else{
					TMBreak.setChecked(true);
				}
			}
			if(alermBean.getIolinkage()==0){
				OPLLL.setVisibility(View.GONE);
			}else{
				AIOLCheckBox.setChecked(true);
				OPLLL.setVisibility(View.VISIBLE);
				// Level 0 selects the low button and any other level the high one, mirroring the
				// input-level choice above.
				if(alermBean.getIoout_level()==0){
					OPLL_Btn.setChecked(true);
				}else{
					OPLH_Btn.setChecked(true);
				}
			}
			APLbtn.setText(String.valueOf(alermBean.getAlermpresetsit()));
			// The trigger-event section is shown when either alarm is armed with exactly 1. For
			// example, motion 1 and input 0 shows it, and 0 and 0 hides it.
			if(1==alermBean.getMotion_armed()||1==alermBean.getInput_armed()){
				ATELL.setVisibility(View.VISIBLE);
			}else{
				ATELL.setVisibility(View.GONE);
			}
		};

	};
	
	/** 供外部回调 */
	public void callBackAlarmParams(String did, int motion_armed, int motion_sensitivity, 
			int input_armed, int ioin_level, int iolinkage, int ioout_level, int alermpresetsit, 
			int mail, int snapshot, int record, int upload_interval, int schedule_enable, 
			int schedule_sun_0, int schedule_sun_1, int schedule_sun_2, int schedule_mon_0, int schedule_mon_1, int schedule_mon_2, 
			int schedule_tue_0, int schedule_tue_1, int schedule_tue_2, int schedule_wed_0, int schedule_wed_1, int schedule_wed_2, 
			int schedule_thu_0, int schedule_thu_1, int schedule_thu_2, int schedule_fri_0, int schedule_fri_1, int schedule_fri_2, 
			int schedule_sat_0, int schedule_sat_1, int schedule_sat_2) {
		// All values are stored first, and the UI work is posted to mHandler rather than done
		// here, so views are touched on the handler's thread however this method is called.
		alermBean.setDid(did);
		alermBean.setMotion_armed(motion_armed);
		alermBean.setMotion_sensitivity(motion_sensitivity);
		alermBean.setInput_armed(input_armed);
		alermBean.setIoin_level(ioin_level);
		alermBean.setIolinkage(iolinkage);
		alermBean.setIoout_level(ioout_level);
		alermBean.setAlermpresetsit(alermpresetsit);
		alermBean.setMail(mail);
		alermBean.setSnapshot(snapshot);
		alermBean.setRecord(record);
		alermBean.setUpload_interval(upload_interval);
		alermBean.setSchedule_enable(schedule_enable);
		alermBean.setSchedule_sun_0(schedule_sun_0);
		alermBean.setSchedule_sun_1(schedule_sun_1);
		alermBean.setSchedule_sun_2(schedule_sun_2);
		alermBean.setSchedule_mon_0(schedule_mon_0);
		alermBean.setSchedule_mon_1(schedule_mon_1);
		alermBean.setSchedule_mon_2(schedule_mon_2);
		alermBean.setSchedule_tue_0(schedule_tue_0);
		alermBean.setSchedule_tue_1(schedule_tue_1);
		alermBean.setSchedule_tue_2(schedule_tue_2);
		alermBean.setSchedule_wed_0(schedule_wed_0);
		alermBean.setSchedule_wed_1(schedule_wed_1);
		alermBean.setSchedule_wed_2(schedule_wed_2);
		alermBean.setSchedule_thu_0(schedule_thu_0);
		alermBean.setSchedule_thu_1(schedule_thu_1);
		alermBean.setSchedule_thu_2(schedule_thu_2);
		alermBean.setSchedule_fri_0(schedule_fri_0);
		alermBean.setSchedule_fri_1(schedule_fri_1);
		alermBean.setSchedule_fri_2(schedule_fri_2);
		alermBean.setSchedule_sat_0(schedule_sat_0);
		alermBean.setSchedule_sat_1(schedule_sat_1);
		alermBean.setSchedule_sat_2(schedule_sat_2);
		mHandler.sendEmptyMessage(ALARMPARAMS);
	}
	
	/**
	 * maxValue chooses the bean field: 10 edits motion sensitivity and 16 edits the alarm preset.
	 * For any other maximum, confirming only closes the popup.
	 */
	private void setMDSOrAPL(final int title, final int minValue,final int maxValue) {
		View view = LayoutInflater.from(context).inflate(R.layout.custom_wheelview_pop, null);
		popupWindow = null;
		// A new full-screen popup is built on every call and replaces the previous reference,
		// which the confirm and cancel listeners below dismiss.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		PopupWindowUtil.initPopup(popupWindow,context.getResources().getDrawable(R.color.transparent));
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		
		TextView custom_title_tv = (TextView) view.findViewById(R.id.custom_title_tv);
		custom_title_tv.setText(title);
		ImageView custom_confirm_iv = (ImageView) view.findViewById(R.id.custom_confirm_iv);
		custom_confirm_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(maxValue==10){
					// The sensitivity wheel starts at minValue 1, so index 4 is stored and shown
					// as 5.
					alermBean.setMotion_sensitivity(newMDSorAPLValue+1);
					MDS_tv.setText(String.valueOf(newMDSorAPLValue+1));
				}else if(maxValue==16){
					// The preset wheel starts at 0, so the index is the preset number itself.
					alermBean.setAlermpresetsit(newMDSorAPLValue);
					APLbtn.setText(String.valueOf(newMDSorAPLValue));
				}
				popupWindow.dismiss();
			}
		});
		ImageView custom_cancel_iv = (ImageView) view.findViewById(R.id.custom_cancel_iv);
		custom_cancel_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		WheelView custom_wheelview = (WheelView) view.findViewById(R.id.custom_wheelview);
		custom_wheelview.setVisibleItems(3);
		custom_wheelview.setCyclic(true);
		// Text size is 3% of the screen height; for example, a height of 1920 gives 57.
		custom_wheelview.TEXT_SIZE = (screenInfo.getHeight() *3)/ 100;
        custom_wheelview.setAdapter(new NumericWheelAdapter(minValue, maxValue, null));
        if(maxValue==10){
        	// Converts the stored sensitivity to a wheel index, so sensitivity 5 opens on index 4.
        	custom_wheelview.setCurrentItem(alermBean.getMotion_sensitivity()-1);
        }else if(maxValue==16){
        	custom_wheelview.setCurrentItem(alermBean.getAlermpresetsit());
        }
        // Confirming without a turn keeps the value shown.
        newMDSorAPLValue=custom_wheelview.getCurrentItem();
        custom_wheelview.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Each turn of the wheel overwrites the pending value, so confirming takes the
				// last position reached.
				newMDSorAPLValue=newValue;
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int viewID = buttonView.getId();
		if(isChecked){
			switch (viewID) {
			case R.id.MDPCheckBox:
				alermBean.setMotion_armed(1);
				ATELL.setVisibility(View.VISIBLE);
				MDSLL.setVisibility(View.VISIBLE);
				MDPCheckBoxFlag=true;
				MDS_tv.setText(String.valueOf(alermBean.getMotion_sensitivity()));
				break;
			case R.id.AIPCheckBox:
				alermBean.setInput_armed(1);
				ATELL.setVisibility(View.VISIBLE);
				TMLL.setVisibility(View.VISIBLE);
				// Checking the input box also selects the radio that matches the stored level,
				// which runs this method again for that radio.
				if(alermBean.getIoin_level()==0){
	        		TMClose.setChecked(true);
	        	}else{
	        		TMBreak.setChecked(true);
	        	}
				AIPCheckBoxFlag=true;
				break;
			case R.id.TMClose:
				alermBean.setIoin_level(0);
				break;
			case R.id.TMBreak:
				alermBean.setIoin_level(1);
				break;
			case R.id.AIOLCheckBox:
				alermBean.setIolinkage(1);
				OPLLL.setVisibility(View.VISIBLE);
				if(alermBean.getIoout_level()==0){
					OPLL_Btn.setChecked(true);
	        	}else{
	        		OPLH_Btn.setChecked(true);
	        	}
				break;
			case R.id.OPLH_Btn:
				alermBean.setIoout_level(1);
				break;
			case R.id.OPLL_Btn:
				alermBean.setIoout_level(0);
				break;
			default:
				break;
			}
		}else{
			switch (viewID) {
			case R.id.MDPCheckBox:
				alermBean.setMotion_armed(0);
				MDPCheckBoxFlag=false;
				MDSLL.setVisibility(View.GONE);
				// The motion flag is cleared first, so the section stays visible only while the
				// input alarm is still checked.
				if(!MDPCheckBoxFlag&&!AIPCheckBoxFlag){
					ATELL.setVisibility(View.GONE);
				}
				// Clears the shown sensitivity, but the bean keeps its value, so re-checking the
				// box shows it again.
				MDS_tv.setText("");
				break;
			case R.id.AIPCheckBox:
				alermBean.setInput_armed(0);
				AIPCheckBoxFlag=false;
				TMLL.setVisibility(View.GONE);
				if(!MDPCheckBoxFlag&&!AIPCheckBoxFlag){
					ATELL.setVisibility(View.GONE);
				}
				break;
			case R.id.TMClose:
				// An unchecked radio writes the opposite level, so switching from TMClose to
				// TMBreak writes 1 on both events, whichever arrives first.
				alermBean.setIoin_level(1);
				break;
			case R.id.TMBreak:
				alermBean.setIoin_level(0);
				break;
			case R.id.AIOLCheckBox:
				alermBean.setIolinkage(0);
				OPLLL.setVisibility(View.GONE);
				break;
			case R.id.OPLH_Btn:
				alermBean.setIoout_level(0);
				break;
			case R.id.OPLL_Btn:
				// As with the input pair, the low button's uncheck and the high button's check
				// both write level 1.
				alermBean.setIoout_level(1);
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void onClick(View v) {
		// The sensitivity button opens a wheel over 1–10 and the preset button a wheel over 0–16;
		// these maximums are what setMDSOrAPL tests.
		switch (v.getId()) {
		case R.id.MDSbtn:
			setMDSOrAPL(R.string.select_mds, 1, 10);
			break;
		case R.id.APLbtn:
			setMDSOrAPL(R.string.select_apl, 0, 16);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Sends every bean field in the fixed order that PPPPAlarmSetting takes. Only an exception
	 * thrown here shows the failure toast; the device's answer is shown later through
	 * callBackSetSystemParamsResult.
	 */
	public void saveAlarm(){
		try {
			NativeCaller.PPPPAlarmSetting(alermBean.getDid(),
					alermBean.getMotion_armed(), alermBean.getMotion_sensitivity(),
					alermBean.getInput_armed(), alermBean.getIoin_level(),
					alermBean.getIolinkage(), alermBean.getIoout_level(), alermBean.getAlermpresetsit(), 
					alermBean.getMail(), alermBean.getSnapshot(), alermBean.getRecord(),
					alermBean.getUpload_interval(), alermBean.getSchedule_enable(),
					alermBean.getSchedule_sun_0(),alermBean.getSchedule_sun_1(),alermBean.getSchedule_sun_2(),
					alermBean.getSchedule_mon_0(),alermBean.getSchedule_mon_1(),alermBean.getSchedule_mon_2(),
					alermBean.getSchedule_tue_0(),alermBean.getSchedule_tue_1(),alermBean.getSchedule_tue_2(),
					alermBean.getSchedule_wed_0(),alermBean.getSchedule_wed_1(),alermBean.getSchedule_wed_2(),
					alermBean.getSchedule_thu_0(),alermBean.getSchedule_thu_1(),alermBean.getSchedule_thu_2(),
					alermBean.getSchedule_fri_0(),alermBean.getSchedule_fri_1(),alermBean.getSchedule_fri_2(),
					alermBean.getSchedule_sat_0(),alermBean.getSchedule_sat_1(),alermBean.getSchedule_sat_2());
		} catch (Exception e) {
			ToastUtil.show(getActivity(), R.string.alarmSetFail, Toast.LENGTH_LONG);
			e.printStackTrace();
		}
    }
    
    /**
     * Message code for a save result; the handler tests it against msg.what together with the
     * result field.
     */
    private final int SetAlermParams=2;
    /**
     * The result is stored before the message is posted, so the handler reads the value from this
     * call; did and paramType are not used.
     */
    public void callBackSetSystemParamsResult(String did, int paramType,int result) {
    	this.result=result;
    	mHandler.sendEmptyMessage(SetAlermParams);
    }
    private int result;
}
