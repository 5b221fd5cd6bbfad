/*
 * Lets the user create, edit or delete a scheduled timing for a device, with an optional light
 * setting and an optional ring or radio track, and sends the change to the device as one
 * transaction command. initView loads the timing, light and music rows passed in the intent, or
 * blank ones numbered -1, fills the wheels and labels, and registers MyReceiver on
 * Constant.yunduoTimmingSet_action. Picker results and device replies come in through that
 * receiver. saveTimming or deleteTiming queues table operations in toList and sends them, and
 * doDatabaseOper writes the local tables only after a status-0 reply. The static isFirstRt flag
 * allows one table read or one resend before a failure closes the screen.
 */
package cc.miterio.wioi.yun.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.core.CmdListenerManage;
import cc.miterio.wioi.core.ICmdListener;
import cc.miterio.wioi.core.QueryDeviceAction;
import cc.miterio.wioi.core.ReadTablesAction;
import cc.miterio.wioi.core.TableOperationCmd;
import cc.miterio.wioi.core.TransactionOperationAction;
import cc.miterio.wioi.core.TransactionOperationBo;
import cc.miterio.wioi.core.TransactionOperationCmd;
import cc.miterio.wioi.data.SocketModel;
import cc.miterio.wioi.ir.util.PhoneTool;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.util.CmdUtil;
import cc.miterio.wioi.util.DateUtil;
import cc.miterio.wioi.util.PopupWindowUtil;
import cc.miterio.wioi.util.StringUtil;
import cc.miterio.wioi.util.ToastUtil;
import cc.miterio.wioi.util.VibratorUtil;
import cc.miterio.wioi.wifioutlet.bo.Timing;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.wifioutlet.dao.TimingDao;
import cc.miterio.wioi.wifioutlet.view.wheelview.NumericWheelAdapter;
import cc.miterio.wioi.wifioutlet.view.wheelview.WheelView;
import cc.miterio.wioi.yun.bo.MusicRadioTiming;
import cc.miterio.wioi.yun.bo.RGBTiming;
import cc.miterio.wioi.yun.dao.MusicRadioTimingDao;
import cc.miterio.wioi.yun.dao.RGBTimingDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements QGListener so onQueryDevice can report the device query started from the ring row.
 * The listener is added for each query and removed on a reply, on timeout, in onPause and in
 * onDestroy.
 */
public class YunduoTimmingSetActivity extends BaseFragmentActivity implements View.OnClickListener, ICmdListener.QGListener{
	/**
	 * popupWindow belongs to the device query for the ring row. progress_popup belongs to save and
	 * delete, and the reply branches in MyReceiver close it.
	 */
	private PopupWindow popupWindow, progress_popup;
	private ImageButton ivTitleBtnLeft, ivTitleBtnRight;
	private TextView ivTitleName, titleleft;
	private TextView right;
	private LinearLayout ringingsong,rgblight;
	private WheelView hour_wv, min_wv;
	private ImageView ringname_blchoose,rgb_blchoose;
	private TextView timming_period_show_tv;
	private LinearLayout timming_period_ll;
	/**
	 * Takes picker results by event (100, 101, 102) and device replies by flag (263, 13, 1007).
	 * initView registers it and onDestroy unregisters it.
	 */
	private MyReceiver receiver;
	private TransactionOperationAction transactionOperationAction;
	private Context context;
	private Timing timing;
	/**
	 * Static, so every instance of this screen shares it. saveTimming and deleteTiming set it
	 * true. saveTimmingAgain and the failure paths set it false, so a second 250/251 status or a
	 * second event 255 ends as a plain failure.
	 */
	private static boolean isFirstRt = true;
	/**
	 * Filled by weekIntToMap. getWeeks reads only the keys and uses each key minus one as an index
	 * into the week abbreviation array.
	 */
	private Map<Integer, Integer> selectedWeek_map;
	private WifiDevices wifiDevice;
	private MusicRadioTimingDao musicRadioTimingDao;
	private MicroSmartApplication wa;
	private TimingDao timingDao;
	/**
	 * Chooses what doDatabaseOper applies after success: 1 for a timing that came without an
	 * intent extra, 2 for one that came with it, 3 once deleteTiming has run.
	 */
	private int actionType = 1;
	private TextView rgb_time_type,time_radio_music_name_tv;
    private RGBTiming rgbTiming;
    private MusicRadioTiming musicTiming;
    /**
     * Label texts captured by saveTimming. saveTimmingAgain and doDatabaseOper reuse them without
     * reading the views again.
     */
    private String rgbType ="",radioMusicName="";
    private RGBTimingDao rgbTimingDao;
    private LinearLayout select_ring_ll,select_rgb_ll;
    /**
     * Switch states of the ring and light rows, both on at start. With a switch off, saving an
     * existing timing queues a delete for that row instead of writing it.
     */
    private boolean ischooseRingname = true,ischooseRgb = true;
    private LinearLayout delete_timing_ll;
    /**
     * Repeat mask of the timing: 0 is a one-shot, 255 is every day, and other values list days
     * through weekIntToMap. It becomes -1 when an event-100 broadcast has no week extra, and both
     * save methods then do nothing.
     */
    private int week = 0;
    //数据库操作
    private TransactionOperationBo timingBo = new TransactionOperationBo();
    /**
     * The three holders are reused from save to save and filled in place. deleteTiming replaces
     * them with new ones.
     */
    private TransactionOperationBo rgbTimingBo = new TransactionOperationBo();
    private TransactionOperationBo musicTimingBo = new TransactionOperationBo();
    //私有指令
    private byte[] timingCmd;
    private byte[] rgbTimingCmd;
    private byte[] musicTimingCmd;
    private byte[] toCmd;
    /**
     * Operations sent in one transaction, in the order timing, light, music. Each save and each
     * delete clears it first.
     */
    private List<TransactionOperationBo> toList = new ArrayList<TransactionOperationBo>();
    private QueryDeviceAction queryDeviceAction;//qg帮断非强制登录的设备的异步查询动作
    private ReadTablesAction readTablesAction;
    private String cluSters="";//灯光相关参数
	private String playload="";
	private int deviceStatus = 1;//设备状态
	private int commandIdentifierField;//颜色值
    //铃声相关参数
    private String ringLink ="";//铃声链接中播放的ID号
	private String ringName ="";//铃声名称
	/**
	 * Stays -1 until an event-102 broadcast or a stored music row sets it.
	 */
	private int radioType = -1;//类型音乐或是电台
	/**
	 * Stays 1 unless a stored music row sets it. Event 102 does not change it.
	 */
	private int radioStatus=1;//播放状态
    
	@Override
	protected int getContentViewID() {
		return R.layout.yunduo_timing_setting;
	}

	public void doback(View v)//监听所有ImageButton的点击事件
	{
		finish();
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		wa = MicroSmartApplication.getInstance();
		wa.setCurrentActivityFlag(Constant.YUNDUOTIMMINGSETACTIVITY);
		context = this;
		readTablesAction = new ReadTablesAction(context);
		musicRadioTimingDao = new MusicRadioTimingDao(context);
		rgbTimingDao = new RGBTimingDao(context);
		timingDao = new TimingDao(context);
		queryDeviceAction  = new QueryDeviceAction(context);//qg帮断非强制登录的设备的异步查询动作
		// The device comes from the intent and falls back to the one held by the application
		// object.
		wifiDevice = (WifiDevices)getIntent().getSerializableExtra("wifiDevice");
		if (wifiDevice == null) {
			wifiDevice = MicroSmartApplication.getInstance().getWifiDevices();
		}
		//定时数据
		timing = (Timing)getIntent().getSerializableExtra("timing");
		// A missing timing extra means a new timing: number -1, action type 1, one-shot week,
		// value 1. Any timing passed in counts as an edit (actionType 2), whatever its own action
		// type is.
		if (timing == null) {
			timing = new Timing();
			timing.setTimmingNo(-1);
			timing.setActionType(1);
			timing.setWeek(0);
			timing.setValue(1);
			actionType = 1;
		}else{
			actionType = 2;
		}
		rgbTiming = (RGBTiming)getIntent().getSerializableExtra("rgbTiming");
		// Blank light and music rows also get number -1 and action type 1. Saving treats them as
		// new unless the local table already holds a row for the timing number.
		if (rgbTiming == null) {
			rgbTiming = new RGBTiming();
			rgbTiming.setRgbTimeNo(-1);
			rgbTiming.setActionType(1);
		}
		musicTiming = (MusicRadioTiming)getIntent().getSerializableExtra("musicTiming");
		if (musicTiming == null) {
			musicTiming = new MusicRadioTiming();
			musicTiming.setMusicRadioTimeNo(-1);
			musicTiming.setActionType(1);
		}
		// Drops any receiver left from an earlier initView before a new one is registered, so
		// broadcasts are not handled twice.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		if (selectedWeek_map == null) {
			selectedWeek_map = new HashMap<Integer, Integer>();
		} else {
			selectedWeek_map.clear();
		}
		transactionOperationAction = new TransactionOperationAction(context);//数据库操作动作
		receiver = new MyReceiver();
		// Uses the same action that the light picker and the transactions are given, so all
		// results reach MyReceiver.
		BroadcastUtil.recBroadcast(receiver, context,Constant.yunduoTimmingSet_action);
		ringname_blchoose =(ImageView) findViewById(R.id.ringname_blchoose);
		ringname_blchoose.setOnClickListener(this);
		rgb_blchoose = (ImageView) findViewById(R.id.rgb_blchoose);
		rgb_blchoose.setOnClickListener(this);
		select_ring_ll = (LinearLayout) findViewById(R.id.select_ring_ll);
		select_rgb_ll = (LinearLayout) findViewById(R.id.select_rgb_ll);
		delete_timing_ll = (LinearLayout) findViewById(R.id.delete_timing_ll);
		delete_timing_ll.setOnClickListener(this);
		// Delete stays hidden for a new timing. It is shown below only when the loaded timing has
		// action type 2.
		delete_timing_ll.setVisibility(android.view.View.INVISIBLE);
		timming_period_ll = (LinearLayout) findViewById(R.id.timming_period_ll);
		
		rgblight = (LinearLayout) findViewById(R.id.rgblight);
		rgblight.setOnClickListener(this);
		ringingsong = (LinearLayout) findViewById(R.id.ringingsong);
		ringingsong.setOnClickListener(this);
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setVisibility(View.GONE);//让招牌隐形
		titleleft = (TextView) findViewById(R.id.titleleft);
		titleleft.setVisibility(View.VISIBLE);
		titleleft.setText("取消");
		titleleft.setOnClickListener(this);
		ivTitleBtnRight = (ImageButton) findViewById(R.id.ivTitleBtnRight);
		ivTitleBtnRight.setVisibility(View.GONE);
		right = (TextView) findViewById(R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setText("保存");
		right.setOnClickListener(this);
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText("编辑");
		timming_period_show_tv = (TextView) findViewById(R.id.timming_period_show_tv);
		timming_period_ll.setOnClickListener(this);
		rgb_time_type = (TextView) findViewById(R.id.rgb_time_type);
		time_radio_music_name_tv = (TextView) findViewById(R.id.time_radio_music_name_tv);
		Resources res = getResources(); 
		int[] resolution = PhoneTool.obtainResolution(context);
		final String hour = res.getString(R.string.hour);
		final String min = res.getString(R.string.min);
		res.getString(R.string.sec);
		hour_wv = (WheelView) findViewById(R.id.hour_wv);
		hour_wv.setCyclic(true);
		// The adapters start at 0, so a wheel's current item index equals the hour or minute it
		// shows.
		hour_wv.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		hour_wv.setLabel(hour);
		hour_wv.setCurrentItem(0);
		hour_wv.setVisibleItems(5);
		hour_wv.setIsdrawlable(false);
		// Text size is 5% of the first value returned by PhoneTool.obtainResolution. For 1080 that
		// gives 1080*5/100 = 54.
		hour_wv.TEXT_SIZE = resolution[0] * 5 / 100;
		min_wv = (WheelView) findViewById(R.id.min_wv);
		min_wv.setCyclic(true);
		min_wv.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		min_wv.setLabel(min);
		min_wv.setCurrentItem(0);
		min_wv.setVisibleItems(5);
		min_wv.setIsdrawlable(false);
		min_wv.TEXT_SIZE = resolution[0] * 5 / 100;
		// An existing timing supplies the wheels, the mask, the day map and the label.
		// weekIntToMap must run before getWeeks, because getWeeks reads the map for every mask
		// other than 0 and 255.
		if(timing.getActionType() == 2){
			hour_wv.setCurrentItem(timing.getHour());
			min_wv.setCurrentItem(timing.getMinute());
			week = timing.getWeek();
			weekIntToMap(week);//智能时钟周期
			timming_period_show_tv.setText(getWeeks(week));
			delete_timing_ll.setVisibility(android.view.View.VISIBLE);
		}else{
			// A new timing still has week 0, so the label shows the one-shot text.
			timming_period_show_tv.setText(getWeeks(week));
		}
		
		// A stored light row restores its color value and status. Cluster and payload are restored
		// only for the two cluster codes that have a label, so any other code leaves them as empty
		// strings.
		if(rgbTiming.getActionType() == 2){
			commandIdentifierField = rgbTiming.getCommandIdentifierField();
			deviceStatus = rgbTiming.getStatus();
			if("0003".equals(rgbTiming.getCluSters())){
				rgb_time_type.setText("彩光");
				cluSters = rgbTiming.getCluSters();
				playload = rgbTiming.getPlayload();
			}else if("0800".equals(rgbTiming.getCluSters())){
				rgb_time_type.setText("白灯");
				cluSters = rgbTiming.getCluSters();
				playload = rgbTiming.getPlayload();
			}
		}
		
		//如果actionType == 1 找不到相应的数据库数据
		if(musicTiming.getActionType() == 2){
			ringLink = musicTiming.getRingLink();
			ringName = musicTiming.getRingName();
			radioType = musicTiming.getType();
			radioStatus = musicTiming.getStatus();
			// The music label is overwritten only when the stored ring name is non-empty.
			if(musicTiming.getRingName()!=null && !"".equals(musicTiming.getRingName())){
				time_radio_music_name_tv.setText(musicTiming.getRingName());
			}
		}
	}
	 /**
	  * Created with the activity, so it runs on the main thread. What 4 is the 2500 ms timeout
	  * posted by the ring row's query. What 40 is posted by onQueryDevice on a matching reply and
	  * opens the ring selection screen.
	  */
	 private Handler mHandler = new Handler(){
		 @Override
		 public void handleMessage(Message msg) {
			 super.handleMessage(msg);
			 int msgWhat = msg.what;
			 if(mHandler!=null){
				 if(msgWhat==4){//超时没有回复
					 // On timeout the listener is removed, so a late reply no longer reaches
					 // onQueryDevice.
					 reMoveQgListener();
					 if(popupWindow!=null && popupWindow.isShowing()){
						 PopupWindowUtil.disPopup(popupWindow);
					 }
					 ToastUtil.showToast(context, R.string.settingNotWifi);
		        }
				 if(msgWhat == 40){//成功查询到了
					 PopupWindowUtil.disPopup(popupWindow);
					 Intent ringintent = new Intent(context,RingingSongActivity.class);
					 ringintent.putExtra("wifiDevice", wifiDevice);
					 startActivity(ringintent);
				 }
			 }
		};
	 };
	 private void reMoveQgListener(){CmdListenerManage.getInstance().removeQgListener(this);};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);//执行super后，会调用onBackPressed
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the device query callbacks whenever the screen leaves the foreground. The receiver
		// is released only in onDestroy.
		CmdListenerManage.getInstance().removeQgListener(this);//取消监听
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterBroadcast(receiver, context);
		 CmdListenerManage.getInstance().removeQgListener(this);//取消监听
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right:
			saveTimming();
			break;
		case R.id.titleleft:
			finish();
			break;
		// Opens the period picker with the current mask. The receiver applies a new mask when an
		// event-100 broadcast arrives.
		case R.id.timming_period_ll:
			Intent intent = new Intent(context, yunduoPeriodSelectActivity.class);
			intent.putExtra("week", week);
			startActivity(intent);
			break;
		// Toggles the ring switch and shows or hides its selection row. The flag decides during a
		// save whether the music row is written or deleted.
		case R.id.ringname_blchoose:
			if(ischooseRingname){
				ringname_blchoose.setImageResource(R.drawable.kaiguan1);
				select_ring_ll.setVisibility(View.GONE);
				ischooseRingname = false;
			}else{
				ringname_blchoose.setImageResource(R.drawable.kaiguan2);
				select_ring_ll.setVisibility(View.VISIBLE);
				ischooseRingname = true;
			}
			break;
		case R.id.ringingsong:
			//创建查询监听
			CmdListenerManage.getInstance().removeQgListener(this);
			CmdListenerManage.getInstance().addQgListener(this);
			byte[] qgCmd = CmdUtil.getQueryAssignOutletCmd(wifiDevice.getUid());
			queryDeviceAction.queryDevice(qgCmd, Constant.yunduoTimmingSet_action);
			// If no matching reply comes within 2500 ms, message 4 closes the popup and shows the
			// no-connection toast.
			mHandler.sendEmptyMessageDelayed(4, 2500);//4表示超时没有回复  超时一次
			View progress_view = LayoutInflater.from(this).inflate(R.layout.progress_popup, null);
			// Covers the screen until the handler's message 4 or 40, or the flag-1007 branch,
			// dismisses it.
			popupWindow = new PopupWindow(progress_view,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			PopupWindowUtil.initPopup(popupWindow, context);
			popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
			break;
		case R.id.rgb_blchoose:
			if(ischooseRgb){
				rgb_blchoose.setImageResource(R.drawable.kaiguan1);
				select_rgb_ll.setVisibility(View.GONE);
				ischooseRgb = false;
			}else{
				rgb_blchoose.setImageResource(R.drawable.kaiguan2);
				select_rgb_ll.setVisibility(View.VISIBLE);
				ischooseRgb = true;
			}
			break;
		// Passes defaultShow 2 for cluster "0800" and 1 otherwise, including when no light was
		// chosen yet. The destination and event 101 match the action and event that MyReceiver
		// handles.
		case R.id.rgblight:
			Intent rgbIntent = new Intent();
			if ("0800".equals(cluSters))
				rgbIntent.putExtra("defaultShow", 2);
			else
				rgbIntent.putExtra("defaultShow", 1);
			rgbIntent.putExtra("destination", Constant.yunduoTimmingSet_action);
			rgbIntent.putExtra("event", 101);
			rgbIntent.setClass(context, ModelRGBSelectActivity.class);
			startActivity(rgbIntent);
			break;
		case R.id.delete_timing_ll:
			deleteTiming();
			break;
		}
	}
	/**
	 * 获取星期
	 */
	private String getWeeks(int w) {
		// For 0 and 255 the text comes from resources. Otherwise each selected day's abbreviation
		// is appended with a trailing space, so the map must already hold this mask's days.
		String weekStr = null;
		if (w == 0) {
			weekStr = context.getString(R.string.single);
		} else if (w == 255) {
			weekStr = context.getString(R.string.everyday);
		} else {
			StringBuilder builder = new StringBuilder();
			String[] weeks = context.getResources().getStringArray(R.array.week_abbreviation);
			// Key k picks weeks[k - 1], and the days appear in the HashMap's key order.
			for (Integer w1 : selectedWeek_map.keySet()) {
				builder.append(weeks[w1 - 1] + " ");
			}
			weekStr = builder.toString();
		}
		return weekStr;
	}
	
	/**
	 * 将星期按位转换为map
	 * 
	 * @param weekValue
	 */
	private void weekIntToMap(int weekValue) {
		// Cleared first so days from an earlier mask do not remain. Masks 0 and 255 leave the map
		// empty because getWeeks handles them without it.
		selectedWeek_map.clear();
		if (weekValue == 0x00 || weekValue == 0xff) {
			return;
		}
		// Walks the characters of the binary string from StringUtil.byte2BinaryString and skips
		// index 0. A '1' at index 1 stores key 1 with value 7. A '1' at index i ≥ 2 stores key 9 −
		// i with value 8 − i, so index 2 gives key 7 (value 6) and index 7 gives key 2 (value 1).
		String weekStr = StringUtil.byte2BinaryString((byte) weekValue);
		byte[] weekByts = weekStr.getBytes();
		int len = weekStr.length();
		for (int i = 1; i < len; i++) {// 第0位丢弃
			if ((char) weekByts[i] == '1') {
				if (i == 1) {
					selectedWeek_map.put(1, 7);
				} else {
					selectedWeek_map.put(8 - i + 1, 8 - i);
				}
			}
		}
	}
	/*** 正常下发指令 */
	private void saveTimming(){
		try {
			// week is an int, so -1 is compared by value. A mask of -1 skips the save with no
			// toast.
			if (week!=(Integer)(-1)) {
				rgbType = rgb_time_type.getText().toString();//灯光
				radioMusicName = time_radio_music_name_tv.getText().toString();//音乐铃声
				// Refuses to save only when both switches are on and both labels are empty. With
				// one switch off, an empty label on the other row still passes, and only the
				// timing row is sent along with any deletes.
				if(ischooseRgb&&ischooseRingname&&(radioMusicName == null|| "".equals(radioMusicName)) && (rgbType == null || "".equals(rgbType))){
					Toast.makeText(context, "请至少选择一个定时任务", Toast.LENGTH_LONG).show();
					return;
				}
				toList.clear();
				int timeNo = -1;
				/**先保存定时任务*/
				if (timing.getActionType() == 1) {//zengjia
					timeNo = StringUtil.getAvailableIndex(new TimingDao(context).queryAllTimmingNoByUid(wifiDevice.getUid(), wa.getU_id()));
					initTime();
					timing.setUid(wifiDevice.getUid());
					timing.setUsername(wa.getU_id());
					timing.setTimmingNo(timeNo);
					// Operation 0 is used for new rows and 1 for existing ones. The delete
					// branches below pass 2 with only a row number.
					timingCmd = new TableOperationCmd().getModifyTableCmd(0, timing, "timming");
					timingBo.setCmd(timingCmd);
					timingBo.setTableObject(timing);
					timingBo.setDataLen(timingCmd.length);
					toList.add(timingBo);	
				} else {//更新
					// Editing keeps the stored number. timeNo is used later only when a new light
					// or music row is linked to this timing.
					timeNo = timing.getTimmingNo();
					initTime();
					timingCmd = new TableOperationCmd().getModifyTableCmd(1, timing, "timming");
					timingBo.setCmd(timingCmd);
					timingBo.setTableObject(timing);
					timingBo.setDataLen(timingCmd.length);
					toList.add(timingBo);	
				}
				/**然后保存rgb定时任务*/
				if(ischooseRgb){//检测开关
					if(!(rgbType == null || "".equals(rgbType))){
						int rgbaction = 0;
						// A light row without action type 2 may still exist locally for this
						// timing number. If it does, it is modified under its own number
						// (operation 1). Otherwise a free light number is taken and the row is
						// added (operation 0).
						if (rgbTiming.getActionType() == 1) {//zengjia
							//检测保存定时器里面有没有 有定时id
							List<RGBTiming> list = new RGBTimingDao(context).queryAllRGBTiming(wa.getU_id(), wifiDevice.getUid(), timing.getTimmingNo());
							//数据库中找不到相应的数据
							int rgbTimeNo ;
							if(list == null || list.size()<=0){
								rgbTimeNo = StringUtil.getAvailableIndex(new RGBTimingDao(context).queryAllTimmingNoByUid(wifiDevice.getUid(), wa.getU_id()));
							}else{//数据库中查询到数据修改相应的数据
								rgbaction = 1;
								rgbTimeNo = list.get(0).getRgbTimeNo();
							}
							rgbTiming.setRgbTimeNo(rgbTimeNo);
							// Links the light row to the timing through timeNo.
							rgbTiming.setTimeNo(timeNo);
							rgbTiming.setCluSters(cluSters);
							rgbTiming.setCommandIdentifierField(commandIdentifierField);
							rgbTiming.setPlayload(playload);
							rgbTiming.setUid(wifiDevice.getUid());
							rgbTiming.setUsername(wa.getU_id());
							rgbTiming.setStatus(deviceStatus);
							rgbTimingCmd = new TableOperationCmd().getModifyTableCmd(rgbaction, rgbTiming, "rgbTimming");
							rgbTimingBo.setCmd(rgbTimingCmd);
							rgbTimingBo.setTableObject(rgbTiming);
							rgbTimingBo.setDataLen(rgbTimingCmd.length);
							toList.add(rgbTimingBo);
						} else {//更新
							// A light row loaded from the intent keeps its numbers and takes the
							// current cluster, color value, payload and status.
							rgbTiming.setCluSters(cluSters);
							rgbTiming.setCommandIdentifierField(commandIdentifierField);
							rgbTiming.setPlayload(playload);
							rgbTiming.setUid(wifiDevice.getUid());
							rgbTiming.setUsername(wa.getU_id());
							rgbTiming.setStatus(deviceStatus);
							rgbTimingCmd = new TableOperationCmd().getModifyTableCmd(1, rgbTiming, "rgbTimming");
							rgbTimingBo.setCmd(rgbTimingCmd);
							rgbTimingBo.setTableObject(rgbTiming);
							rgbTimingBo.setDataLen(rgbTimingCmd.length);
							toList.add(rgbTimingBo);
						}
					}else{
						// Light label empty while editing: a stored light row for this timing is
						// queued for deletion, and if none is found nothing is queued.
						if(timing.getActionType() == 2 ){//点击灯光背景到后台查询数据库找项目他的数据
							List<RGBTiming> rgbList =rgbTimingDao.queryAllRGBTiming(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid(), timing.getTimmingNo());
							if(rgbList == null || rgbList.size()<=0){
								//查询出现问题
							}else{
								rgbTiming = rgbList.get(0);//查询其他的和数据库无关 不处理  在后台查询了的
								rgbTimingCmd = new TableOperationCmd().getModifyTableCmd(2, rgbTiming.getRgbTimeNo(), "rgbTimming");
								rgbTimingBo.setCmd(rgbTimingCmd);
								rgbTimingBo.setTableObject(rgbTiming);
								rgbTimingBo.setDataLen(rgbTimingCmd.length);
								toList.add(rgbTimingBo);
							}
						}
					}
				}else{
					// Light switch off while editing: same deletion as above. For a new timing
					// nothing is sent for the light.
					if(timing.getActionType() == 2 ){
						List<RGBTiming> rgbList =rgbTimingDao.queryAllRGBTiming(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid(), timing.getTimmingNo());
						if(rgbList == null || rgbList.size()<=0){
							//查询出现问题
						}else{
							rgbTiming = rgbList.get(0);//查询其他的和数据库无关 不处理  在后台查询了的
							rgbTimingCmd = new TableOperationCmd().getModifyTableCmd(2, rgbTiming.getRgbTimeNo(), "rgbTimming");
							rgbTimingBo.setCmd(rgbTimingCmd);
							rgbTimingBo.setTableObject(rgbTiming);
							rgbTimingBo.setDataLen(rgbTimingCmd.length);
							toList.add(rgbTimingBo);
						}
					}
				}
				/**再保存音乐电台定时任务*/
				if(ischooseRingname){//如果开关打开
					if(!(radioMusicName == null || "".equals(radioMusicName))){//如果不是空
						// Same add-or-modify choice as for the light row, using the music table's
						// stored rows and free numbers.
						if (musicTiming.getActionType() == 1) {//默认添加就是打开状态
							//检测保存定时器里面有没有 有定时id
							int musicaciton = 0;
							List<MusicRadioTiming> musicList = new MusicRadioTimingDao(context).queryAllMusicRadioTiming(wa.getU_id(), wifiDevice.getUid(), timing.getTimmingNo());
							int musicRadioTimeNo ;
							if(musicList == null || musicList.size()<=0){
								musicRadioTimeNo = StringUtil.getAvailableIndex(new MusicRadioTimingDao(context).queryAllTimmingNoByUid(wifiDevice.getUid(), wa.getU_id()));
							}else{
								musicaciton = 1;
								musicRadioTimeNo = musicList.get(0).getMusicRadioTimeNo();
							}
							musicTiming.setMusicRadioTimeNo(musicRadioTimeNo);
							musicTiming.setTimeNo(timeNo);
							musicTiming.setRingLink(ringLink);
							musicTiming.setRingName(ringName);
							musicTiming.setStatus(radioStatus);
							musicTiming.setType(radioType);
							musicTiming.setUid(wifiDevice.getUid());
							musicTiming.setUsername(wa.getU_id());
							musicTimingCmd = new TableOperationCmd().getModifyTableCmd(musicaciton, musicTiming, "musicRadioTimming");
							musicTimingBo.setCmd(musicTimingCmd);
							musicTimingBo.setTableObject(musicTiming);
							musicTimingBo.setDataLen(musicTimingCmd.length);
							// Records the built command's byte length on the same object that
							// doDatabaseOper later writes to the local music table.
							musicTiming.setLinkLength(musicTimingCmd.length);//赋值铃声
							toList.add(musicTimingBo);
						} else {//更新
							// A music row from the intent keeps its numbers, uid and user, and
							// only link, name, status and type are refreshed.
							musicTiming.setRingLink(ringLink);
							musicTiming.setRingName(ringName);
							musicTiming.setStatus(radioStatus);
							musicTiming.setType(radioType);
							musicTimingCmd = new TableOperationCmd().getModifyTableCmd(1, musicTiming, "musicRadioTimming");
							musicTimingBo.setCmd(musicTimingCmd);
							musicTimingBo.setTableObject(musicTiming);
							musicTimingBo.setDataLen(musicTimingCmd.length);
							toList.add(musicTimingBo);
						}
					}else{//为空的时候
						if(timing.getActionType() == 2 ){//点击灯光背景到后台查询数据库找项目他的数据
							// Ring label empty while editing: a stored music row for this timing
							// is queued for deletion when one is found.
							List<MusicRadioTiming> musicList = musicRadioTimingDao.queryAllMusicRadioTiming(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid(), timing.getTimmingNo());
							if(musicList == null || musicList.size()<=0){
								//查询出现问题
							}else{
								musicTiming = musicList.get(0);//查询其他的和数据库无关 不处理  在后台查询了的
								musicTimingCmd = new TableOperationCmd().getModifyTableCmd(2, musicTiming.getMusicRadioTimeNo(), "musicRadioTimming");
								musicTimingBo.setCmd(musicTimingCmd);
								musicTimingBo.setTableObject(musicTiming);
								musicTimingBo.setDataLen(musicTimingCmd.length);
								toList.add(musicTimingBo);
							}
						}
					}
				}else{//如果开关关闭
					if(timing.getActionType() == 2 ){//点击灯光背景到后台查询数据库找项目他的数据
						// Ring switch off while editing: same deletion. For a new timing nothing
						// is sent for music.
						List<MusicRadioTiming> musicList = musicRadioTimingDao.queryAllMusicRadioTiming(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid(), timing.getTimmingNo());
						if(musicList == null || musicList.size()<=0){
							//查询出现问题
						}else{
							musicTiming = musicList.get(0);//查询其他的和数据库无关 不处理  在后台查询了的
							musicTimingCmd = new TableOperationCmd().getModifyTableCmd(2, musicTiming.getMusicRadioTimeNo(), "musicRadioTimming");
							musicTimingBo.setCmd(musicTimingCmd);
							musicTimingBo.setTableObject(musicTiming);
							musicTimingBo.setDataLen(musicTimingCmd.length);
							toList.add(musicTimingBo);
						}
					}
				}
				// Session id stays 0 unless SocketModel reports mode 2 for this device, in which
				// case the application's session id is used.
				int sessionId = 0;
				if (SocketModel.getModel(context, wifiDevice.getUid()) == 2)
					sessionId = MicroSmartApplication.getInstance().getSessionId();
				toCmd = new TransactionOperationCmd().getTransactionOperationCmd(wifiDevice.getUid(), sessionId, toList);
				// Sends all queued operations as one transaction. MyReceiver handles the outcomes
				// that arrive on this screen's action.
				transactionOperationAction.tableManage(toCmd, wifiDevice, Constant.yunduoTimmingSet_action, false, 4);
				// Marks this as the first attempt, which allows one table read or one resend
				// before a failure closes the screen.
				isFirstRt = true;
				//就写提示框显示
				new VibratorUtil().setVirbrator(context);
				// The full-screen progress popup stays up until a reply branch in MyReceiver
				// dismisses it.
				View progress_view = LayoutInflater.from(this).inflate(R.layout.progress_popup, null);
				progress_popup = new PopupWindow(progress_view,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				PopupWindowUtil.initPopup(progress_popup, context);
				progress_popup.showAtLocation(progress_view, Gravity.CENTER, 0, 0);		
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** 修改以后再次下发 */
	private void saveTimmingAgain() {
		// Rebuilds and resends the transaction after a new timing's first attempt drew event 255
		// on flag 13. It repeats saveTimming's steps but skips the empty-label check, reuses the
		// labels read by the first save, and shows no new popup, because the first one is still
		// open. For a new timing it takes a free number again from the local tables as they are at
		// that moment.
		try {		
			if (week!=(Integer)(-1)) {
				toList.clear();
				int timeNo = -1;
				/**先保存定时任务*/
				if (timing.getActionType() == 1) {//zengjia
					timeNo = StringUtil.getAvailableIndex(new TimingDao(context).queryAllTimmingNoByUid(wifiDevice.getUid(), wa.getU_id()));
					//获取时间
					initTime();
					timing.setUid(wifiDevice.getUid());
					timing.setUsername(wa.getU_id());
					timing.setTimmingNo(timeNo);
					timingCmd = new TableOperationCmd().getModifyTableCmd(0, timing, "timming");
					timingBo.setCmd(timingCmd);
					timingBo.setTableObject(timing);
					timingBo.setDataLen(timingCmd.length);
					toList.add(timingBo);	
				} else {//更新
					//获取时间
					initTime();
					timingCmd = new TableOperationCmd().getModifyTableCmd(1, timing, "timming");
					timingBo.setCmd(timingCmd);
					timingBo.setTableObject(timing);
					timingBo.setDataLen(timingCmd.length);
					toList.add(timingBo);	
				}
				/**然后保存rgb定时任务*/
				if(ischooseRgb){//检测开关
					if(!(rgbType == null || "".equals(rgbType))){
						int rgbaction = 0;
						if (rgbTiming.getActionType() == 1) {//zengjia
							//检测保存定时器里面有没有 有定时id
							List<RGBTiming> list = new RGBTimingDao(context).queryAllRGBTiming(wa.getU_id(), wifiDevice.getUid(), timing.getTimmingNo());
							//数据库中找不到相应的数据
							int rgbTimeNo ;
							if(list == null || list.size()<=0){
								rgbTimeNo = StringUtil.getAvailableIndex(new RGBTimingDao(context).queryAllTimmingNoByUid(wifiDevice.getUid(), wa.getU_id()));
							}else{//数据库中查询到数据修改相应的数据
								rgbaction = 1;
								rgbTimeNo = list.get(0).getRgbTimeNo();
							}
							rgbTiming.setRgbTimeNo(rgbTimeNo);
							rgbTiming.setTimeNo(timeNo);
							rgbTiming.setCluSters(cluSters);
							rgbTiming.setCommandIdentifierField(commandIdentifierField);
							rgbTiming.setPlayload(playload);
							rgbTiming.setUid(wifiDevice.getUid());
							rgbTiming.setUsername(wa.getU_id());
							rgbTiming.setStatus(deviceStatus);
							rgbTimingCmd = new TableOperationCmd().getModifyTableCmd(rgbaction, rgbTiming, "rgbTimming");
							rgbTimingBo.setCmd(rgbTimingCmd);
							rgbTimingBo.setTableObject(rgbTiming);
							rgbTimingBo.setDataLen(rgbTimingCmd.length);
							toList.add(rgbTimingBo);
						} else {//更新
							rgbTiming.setCluSters(cluSters);//防止点击空
							rgbTiming.setCommandIdentifierField(commandIdentifierField);
							rgbTiming.setPlayload(playload);
							rgbTiming.setUid(wifiDevice.getUid());
							rgbTiming.setUsername(wa.getU_id());
							rgbTiming.setStatus(deviceStatus);
							rgbTimingCmd = new TableOperationCmd().getModifyTableCmd(1, rgbTiming, "rgbTimming");
							rgbTimingBo.setCmd(rgbTimingCmd);
							rgbTimingBo.setTableObject(rgbTiming);
							rgbTimingBo.setDataLen(rgbTimingCmd.length);
							toList.add(rgbTimingBo);
						}
					}else{
						if(timing.getActionType() == 2 ){//点击灯光背景到后台查询数据库找项目他的数据
							List<RGBTiming> rgbList =rgbTimingDao.queryAllRGBTiming(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid(), timing.getTimmingNo());
							if(rgbList == null || rgbList.size()<=0){
								//查询出现问题
							}else{
								rgbTiming = rgbList.get(0);//查询其他的和数据库无关 不处理  在后台查询了的
								rgbTimingCmd = new TableOperationCmd().getModifyTableCmd(2, rgbTiming.getRgbTimeNo(), "rgbTimming");
								rgbTimingBo.setCmd(rgbTimingCmd);
								rgbTimingBo.setTableObject(rgbTiming);
								rgbTimingBo.setDataLen(rgbTimingCmd.length);
								toList.add(rgbTimingBo);
							}
						}
					}
				}else{
					if(timing.getActionType() == 2 ){
						List<RGBTiming> rgbList =rgbTimingDao.queryAllRGBTiming(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid(), timing.getTimmingNo());
						if(rgbList == null || rgbList.size()<=0){
							//查询出现问题
						}else{
							rgbTiming = rgbList.get(0);//查询其他的和数据库无关 不处理  在后台查询了的
							rgbTimingCmd = new TableOperationCmd().getModifyTableCmd(2, rgbTiming.getRgbTimeNo(), "rgbTimming");
							rgbTimingBo.setCmd(rgbTimingCmd);
							rgbTimingBo.setTableObject(rgbTiming);
							rgbTimingBo.setDataLen(rgbTimingCmd.length);
							toList.add(rgbTimingBo);
						}
					}
				}
				/**再保存音乐电台定时任务*/
				if(ischooseRingname){//如果开关打开
					if(!(radioMusicName == null || "".equals(radioMusicName))){//如果不是空
						if (musicTiming.getActionType() == 1) {
							//检测保存定时器里面有没有 有定时id
							int musicaciton = 0;
							List<MusicRadioTiming> musicList = new MusicRadioTimingDao(context).queryAllMusicRadioTiming(wa.getU_id(), wifiDevice.getUid(), timing.getTimmingNo());
							int musicRadioTimeNo ;
							if(musicList == null || musicList.size()<=0){
								musicRadioTimeNo = StringUtil.getAvailableIndex(new MusicRadioTimingDao(context).queryAllTimmingNoByUid(wifiDevice.getUid(), wa.getU_id()));
							}else{
								musicaciton = 1;
								musicRadioTimeNo = musicList.get(0).getMusicRadioTimeNo();
							}
							musicTiming.setMusicRadioTimeNo(musicRadioTimeNo);
							musicTiming.setTimeNo(timeNo);
							musicTiming.setRingLink(ringLink);
							musicTiming.setRingName(ringName);
							musicTiming.setStatus(radioStatus);
							musicTiming.setType(radioType);
							musicTiming.setUid(wifiDevice.getUid());
							musicTiming.setUsername(wa.getU_id());
							musicTimingCmd = new TableOperationCmd().getModifyTableCmd(musicaciton, musicTiming, "musicRadioTimming");
							musicTimingBo.setCmd(musicTimingCmd);
							musicTimingBo.setTableObject(musicTiming);
							musicTimingBo.setDataLen(musicTimingCmd.length);
							musicTiming.setLinkLength(musicTimingCmd.length);//赋值铃声
							toList.add(musicTimingBo);
						} else {//更新
							musicTiming.setRingLink(ringLink);
							musicTiming.setRingName(ringName);
							musicTiming.setStatus(radioStatus);
							musicTiming.setType(radioType);
							musicTimingCmd = new TableOperationCmd().getModifyTableCmd(1, musicTiming, "musicRadioTimming");
							musicTimingBo.setCmd(musicTimingCmd);
							musicTimingBo.setTableObject(musicTiming);
							musicTimingBo.setDataLen(musicTimingCmd.length);
							toList.add(musicTimingBo);
						}
					}else{//为空的时候
						if(timing.getActionType() == 2 ){//点击灯光背景到后台查询数据库找项目他的数据
							List<MusicRadioTiming> musicList = musicRadioTimingDao.queryAllMusicRadioTiming(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid(), timing.getTimmingNo());
							if(musicList == null || musicList.size()<=0){
								//查询出现问题
							}else{
								musicTiming = musicList.get(0);//查询其他的和数据库无关 不处理  在后台查询了的
								musicTimingCmd = new TableOperationCmd().getModifyTableCmd(2, musicTiming.getMusicRadioTimeNo(), "musicRadioTimming");
								musicTimingBo.setCmd(musicTimingCmd);
								musicTimingBo.setTableObject(musicTiming);
								musicTimingBo.setDataLen(musicTimingCmd.length);
								toList.add(musicTimingBo);
							}
						}
					}
				}else{//如果开关关闭
					if(timing.getActionType() == 2 ){//点击灯光背景到后台查询数据库找项目他的数据
						List<MusicRadioTiming> musicList = musicRadioTimingDao.queryAllMusicRadioTiming(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid(), timing.getTimmingNo());
						if(musicList == null || musicList.size()<=0){
							//查询出现问题
						}else{
							musicTiming = musicList.get(0);//查询其他的和数据库无关 不处理  在后台查询了的
							musicTimingCmd = new TableOperationCmd().getModifyTableCmd(2, musicTiming.getMusicRadioTimeNo(), "musicRadioTimming");
							musicTimingBo.setCmd(musicTimingCmd);
							musicTimingBo.setTableObject(musicTiming);
							musicTimingBo.setDataLen(musicTimingCmd.length);
							toList.add(musicTimingBo);
						}
					}
				}
				int sessionId = 0;
				if (SocketModel.getModel(context, wifiDevice.getUid()) == 2)
					sessionId = MicroSmartApplication.getInstance().getSessionId();
				toCmd = new TransactionOperationCmd().getTransactionOperationCmd(wifiDevice.getUid(), sessionId, toList);
				transactionOperationAction.tableManage(toCmd, wifiDevice, Constant.yunduoTimmingSet_action, false, 4);
				// Marks the resend as the second attempt, so any further 250/251 status or event
				// 255 ends with a failure toast.
				isFirstRt = false;
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**获取时间*/
	private void initTime() {
		// Copies the mask and the wheel positions into timing. Formatting with %02d and parsing
		// back returns the same number: 7 becomes "07" and then 7.
		timing.setWeek(week);
		//只有单次的的时候需要传年月日
		if (week == 0) {
			// Year comes from characters 0–3, month from 5–6 and day from 8 to the end of the
			// DateUtil.YYYY_MM_DD string.
			String today = DateUtil.YYYY_MM_DD(new Date());
			timing.setYear(Integer.parseInt(today.substring(0, 4)));
			timing.setMonth(Integer.parseInt(today.substring(5, 7)));
			timing.setDay(Integer.parseInt(today.substring(8)));
			String hour = String.format("%02d", hour_wv.getCurrentItem());
			timing.setHour(Integer.valueOf(hour));
			String minute = String.format("%02d", min_wv.getCurrentItem());
			timing.setMinute(Integer.valueOf(minute));
			timing.setSecond(0);
			timing.setStype(1);
			timing.setUtype(3);
			timing.setName("rgb定时");
		} else {
			// Repeating timings carry a zero date. Hour, minute, second and the type fields are
			// set as in the one-shot branch.
			timing.setYear(0);
			timing.setMonth(0);
			timing.setDay(0);
			String hour = String.format("%02d", hour_wv.getCurrentItem());
			timing.setHour(Integer.valueOf(hour));
			String minute = String.format("%02d", min_wv.getCurrentItem());
			timing.setMinute(Integer.valueOf(minute));
			timing.setSecond(0);
			timing.setStype(1);
			timing.setUtype(3);
			timing.setName("rgb定时");
		}
	}
	/**数据库操作*/
	private void doDatabaseOper() {
		// Local tables change only after the device reports success. A number of -1 means the row
		// never got a slot, so it is skipped. A light or ring row switched off or left empty was
		// sent as a delete, so it is deleted here as well.
		if (actionType == 1 || actionType == 2) {
			// Called only from a status-0 reply. For a new timing, saveTimming has already stored
			// the chosen number on timing, so updTiming writes the row under that number.
			if (timing.getTimmingNo() != -1) {
				timingDao.updTiming(timing);
			}
			if (rgbTiming.getRgbTimeNo() != -1) {
				// The same switch flags and label texts that chose write or delete during the save
				// decide it again here, so the local tables follow what was sent.
				if (ischooseRgb && !(rgbType == null || "".equals(rgbType))) {
					rgbTimingDao.updRGBTiming(rgbTiming);
				} else {
					rgbTimingDao.delRGBTiming(rgbTiming);
				}
			}
			if (musicTiming.getMusicRadioTimeNo() != -1) {
				if (ischooseRingname && !(radioMusicName == null || "".equals(radioMusicName))) {
					musicRadioTimingDao.updMusicRadioTiming(musicTiming);
				} else {
					musicRadioTimingDao.delMusicRadioTiming(musicTiming);
				}
			}
		}
		if (actionType == 3) {
			// For a delete this method makes no separate light or music DAO call. It removes the
			// timing by device uid, timing number and user id.
			timingDao.delYunduoTimmingByUid(wifiDevice.getUid(), timing.getTimmingNo(), wa.getU_id());
		}
	}
	/** 删除定时任务 */
	private void deleteTiming(){
		try {
			// actionType becomes 3 before the check, so a later reply is handled as a delete.
			// Nothing is sent unless the timing was loaded with action type 2, which is also the
			// only case in which the delete row is made visible.
			actionType = 3;
			if(timing.getActionType() == 2){
				toList.clear();
				// New holders, so the delete does not reuse objects filled by an earlier save.
				timingBo = new TransactionOperationBo();
				rgbTimingBo = new TransactionOperationBo();
				musicTimingBo = new TransactionOperationBo();
				int timeNo = timing.getTimmingNo();

				// Operation 2 with only the number removes the timing. Light and music rows linked
				// to timeNo are looked up locally and removed the same way when found.
				timingCmd = new TableOperationCmd().getModifyTableCmd(2, timing.getTimmingNo(), "timming");
				timingBo.setCmd(timingCmd);
				timingBo.setTableObject(timing);
				timingBo.setDataLen(timingCmd.length);
				toList.add(timingBo);
				/**删rgb定时任务*/
				List<RGBTiming> rgbList =rgbTimingDao.queryAllRGBTiming(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid(), timeNo);
				if(rgbList == null || rgbList.size()<=0){
					//查询出现问题
				}else{
					rgbTiming = rgbList.get(0);//查询其他的和数据库无关 不处理  在后台查询了的
					rgbTimingCmd = new TableOperationCmd().getModifyTableCmd(2, rgbTiming.getRgbTimeNo(), "rgbTimming");
					rgbTimingBo.setCmd(rgbTimingCmd);
					rgbTimingBo.setTableObject(rgbTiming);
					rgbTimingBo.setDataLen(rgbTimingCmd.length);
					toList.add(rgbTimingBo);
				}
				/**再音乐电台删定时任务*/
				List<MusicRadioTiming> musicList = musicRadioTimingDao.queryAllMusicRadioTiming(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid(), timeNo);
				if(musicList==null || musicList.size()<=0){
					//查询出现问题
				}else{
					musicTiming = musicList.get(0);//查询其他的和数据库无关 不处理  在后台查询了的
					musicTimingCmd = new TableOperationCmd().getModifyTableCmd(2, musicTiming.getMusicRadioTimeNo(), "musicRadioTimming");
					musicTimingBo.setCmd(musicTimingCmd);
					musicTimingBo.setTableObject(musicTiming);
					musicTimingBo.setDataLen(musicTimingCmd.length);
					toList.add(musicTimingBo);
				}
				int sessionId = 0;
				if (SocketModel.getModel(context, wifiDevice.getUid()) == 2)
					sessionId = MicroSmartApplication.getInstance().getSessionId();
				toCmd = new TransactionOperationCmd().getTransactionOperationCmd(wifiDevice.getUid(), sessionId, toList);
				transactionOperationAction.tableManage(toCmd, wifiDevice, Constant.yunduoTimmingSet_action, false, 4);
				// A new delete starts as a first attempt, like a new save.
				isFirstRt = true;
				//就写提示框显示
				new VibratorUtil().setVirbrator(context);
				View progress_view = LayoutInflater.from(this).inflate(R.layout.progress_popup, null);
				progress_popup = new PopupWindow(progress_view,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				PopupWindowUtil.initPopup(progress_popup, context);
				progress_popup.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Picker results are keyed by event and device replies by flag. The checks are independent
	 * ifs, so one intent could match more than one branch.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int event = intent.getIntExtra("event", -1);
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			//定时周期
			if(event == 100){
				// The mask, the day map and the label are refreshed in that order, because
				// getWeeks depends on the map.
				week = intent.getIntExtra("week", -1);
				weekIntToMap(week);//智能时钟周期
				String weekShow = getWeeks(week);
				timming_period_show_tv.setText(weekShow);
			}
			//定时灯光
			 if(event==101){  
				 // Missing int extras become -1. The label changes only for the two known cluster
				 // codes, so another code updates the fields but leaves the previous label
				 // showing.
				 playload = intent.getStringExtra("playload");
				 cluSters = intent.getStringExtra("cluSters");
				 deviceStatus = intent.getIntExtra("deviceStatus", -1);
				 commandIdentifierField = intent.getIntExtra("commandIdentifierField", -1);
				 if("0003".equals(cluSters)){
					 rgb_time_type.setText("彩光");
				 }else if("0800".equals(cluSters)){
					 rgb_time_type.setText("白灯");
				 }
			}
			//定时铃声
			if(event==102){
				 // Sets name, link and type. The play status keeps its current value.
				 ringName = intent.getStringExtra("ringName");//铃声名称
				 ringLink = intent.getStringExtra("ringLink");//铃声链接
				 radioType = intent.getIntExtra("radioType", -1);
				 time_radio_music_name_tv.setText(ringName);
			}
			if (flag == 263)
			{
				if (receData != null) {
					// The status byte at index 22 is masked to 0–255, so a byte of -6 reads as
					// 250.
					int retStatus = (int) (receData[22] & 0xFF);// 操作是否成功标识；0：操作成功；1：失败
					if (retStatus == 0x00) {// 成功
						// The local tables are written only after this success, and then the popup
						// and the screen close.
						doDatabaseOper();
						PopupWindowUtil.disPopup(progress_popup);
						finish();
						ToastUtil.showToast(context, R.string.oper_success);
					} else if (retStatus == 0x01) {// 失败
						PopupWindowUtil.disPopup(progress_popup);
						ToastUtil.showToast(context, R.string.oper_fail);
						finish();
					} else if (retStatus == (250 & 0xFF)) {
						if (isFirstRt) {
							int[] tableNos = { 3, 7, 8 };
							readTablesAction.read(tableNos, wifiDevice.getUid(), Constant.yunduoTimmingSet_action);
						} else {
							PopupWindowUtil.disPopup(progress_popup);
							ToastUtil.showToast(context, R.string.oper_fail);
							finish();
						}
					} else if (retStatus == (251 & 0xFF)) {
						if (isFirstRt) {
							int[] tableNos = { 3, 7, 8 };
							readTablesAction.read(tableNos, wifiDevice.getUid(), Constant.yunduoTimmingSet_action);
						} else {
							PopupWindowUtil.disPopup(progress_popup);
							ToastUtil.showToast(context, R.string.oper_fail);
							finish();
						}
					}
				} else {
					// With no reply bytes the popup closes but the screen stays open.
					PopupWindowUtil.disPopup(progress_popup);
				}
			}
			if (flag == 13)
			{
				// Event 11 always fails. Event 255 gives a new timing one resend through
				// saveTimmingAgain. Edits, deletes and a repeated 255 fail.
				switch (event) {
				case 11:
					isFirstRt = false;
					PopupWindowUtil.disPopup(progress_popup);
					ToastUtil.showToast(context, R.string.oper_fail);
					finish();
					break;
				case 255:
					if (actionType == 1) {
						if (isFirstRt) {
							saveTimmingAgain();
						} else {
							isFirstRt = false;
							PopupWindowUtil.disPopup(progress_popup);
							ToastUtil.showToast(context, R.string.oper_fail);
							finish();
						}
					}
					if 	(actionType == 2 || actionType == 3){
						isFirstRt = false;
						PopupWindowUtil.disPopup(progress_popup);
						ToastUtil.showToast(context, R.string.oper_fail);
						finish();
					}
					break;
				}
			}
			if(flag==1007 && receData != null){
				// Takes a hex string from the reply bytes starting at index 7 and compares it with
				// this device's uid. On a match the query popup closes and the ring screen opens,
				// the same result as message 40.
				String tempUid = StringUtil.bytesToHexString(receData, 7, 12).trim();
				if (wifiDevice != null && wifiDevice.getUid().equals(tempUid)) {
					PopupWindowUtil.disPopup(popupWindow);
					Intent ringintent = new Intent(context,RingingSongActivity.class);
					ringintent.putExtra("wifiDevice", wifiDevice);
					startActivity(ringintent);
				}
			}
		}
	}
	@Override
	public void onQueryDevice(String uid, int result) {
		// Replies for other devices are ignored. A match stops listening, cancels the pending
		// timeout and posts message 40, so the ring screen opens from the handler on the main
		// thread.
		if(wifiDevice != null ){
			if(wifiDevice.getUid().equals(uid)){
				CmdListenerManage.getInstance().removeQgListener(this);//赶快移除掉
				mHandler.removeMessages(4);//4主动失败消息
				mHandler.sendEmptyMessage(40);//查询成功之后
			}
		}
	}
}
