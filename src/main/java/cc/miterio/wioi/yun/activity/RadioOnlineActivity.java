/*
 * Drives an online-radio screen for one Wi-Fi device: it shows the user's station list, sends
 * play, pause, station-change and volume commands to the device, and mirrors the device's reported
 * state back into the UI. Setup reads the device from the intent or the application, registers a
 * broadcast receiver, builds the views and list, then calls initRadioStatus to paint the stored
 * state. Every command path builds a byte frame with DMBase.getRadioControlZCL and hands it to
 * DmAction.dmControl, adding the application session id only when SocketModel reports mode 2.
 * Incoming state arrives through MyReceiver and the CmdListenerManage callbacks, and both lead
 * into initRadioStatus, the callbacks by way of statusListenHandler. currentBroadcastModel,
 * radioStatus and list are shared between the click handlers and these callbacks.
 */
package cc.miterio.wioi.yun.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import cc.miterio.wioi.data.SocketModel;
import cc.miterio.wioi.sortlist.SortListActivity;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.yun.activity.adapter.RadioOnlineAdapter;
import cc.miterio.wioi.yun.bo.BroadcastChild;
import cc.miterio.wioi.yun.bo.BroadcastModel;
import cc.miterio.wioi.yun.bo.DeviceStatus;
import cc.miterio.wioi.yun.dao.BroadcastChildDao;
import cc.miterio.wioi.yun.dao.BroadcastDao;
import cc.miterio.wioi.yun.dao.DeviceStatusDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 
 * 在线电台
 */
public class RadioOnlineActivity extends BaseFragmentActivity implements
		View.OnClickListener ,ICmdListener.CLListener ,ICmdListener.DataUpdateListener,ICmdListener.NetChangeListener,ICmdListener.YunduoDfChangeListener,ICmdListener.DNListener{
	/**
	 * Target device; every command frame and uid check uses its uid, so it must be non-null once
	 * initView(Bundle) finishes.
	 */
	private WifiDevices wifiDevice;
	private Context context;
	private ListView listView;
	private RadioOnlineAdapter adapter;
	private BroadcastDao broadcastDao;
	private ImageButton ivTitleBtnLeft,ivTitleBtnRight;
	private ImageView last_radio;
	private ImageView radio_play;
	private ImageView next_radio;
	private SeekBar diming_seekbar;
	private ImageView radio_volumn_mute;
	private ImageView radio_volumn_max;
	private TextView ivTitleName;
	private TextView right;
	private MicroSmartApplication wa;
	private ScaleAnimation scaleAnimation;
	private DmAction dmAction;
	/**
	 * Station that play and previous/next act on; its indexNo is the anchor for findLast and
	 * findNext. It is first set from list.get(0), so list must hold at least one entry at that
	 * point.
	 */
	private BroadcastModel currentBroadcastModel;
	private MyReceiver receiver;
	/**
	 * Stations shown in the adapter, replaced wholesale by DAO queries in initView and in
	 * MyReceiver.
	 */
	private List<BroadcastModel> list = new ArrayList<BroadcastModel>();
	/**
	 * Only filled when the user has no saved stations; holds the seeded child rows inserted in
	 * initView.
	 */
	private List<BroadcastChild> childlist = new ArrayList<BroadcastChild>();
	private BroadcastChildDao broadcastChildDao;
	private DMBase base =new DMBase();
	private Dialog progDialog;
	/** 设备状态*/
	private int wifiDeviceStatus;
	private DeviceStatus deviceStatus;
	/**
	 * Local play state: 1 is treated as playing and 0, 2 or 3 as not playing; any other value
	 * leaves both the toggle and the icon untouched. Starting at 3 makes the first tap send play.
	 */
	private int radioStatus=3;
	private String currentPlayRadiaName;
	/**
	 * Device volume on the 0-255 scale; -1 means no stored value, in which case the seek bar keeps
	 * its layout position.
	 */
	private int currentVolume=-1;
	private TextView current_radio_name_tv,error_tips;
	private LinearLayout animation,radioTop,outline;
	private DeviceStatusDao deviceStatusDao;
	
	
	
	@Override
	protected int getContentViewID() {
		return R.layout.radio_online;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		broadcastDao = new BroadcastDao(context);
		broadcastChildDao=new BroadcastChildDao(context);
		dmAction=new DmAction(context);
		deviceStatusDao=new DeviceStatusDao(context);
		wa=MicroSmartApplication.getInstance();
		wa.setCurrentActivityFlag(Constant.RADIOPLAYACTIVITY);
		Intent intent = getIntent();
		// A missing extra falls back to the device held by the application.
		wifiDevice=(WifiDevices) intent.getSerializableExtra("wifiDevice");
		if(wifiDevice==null){
			wifiDevice=MicroSmartApplication.getInstance().getWifiDevices();
		}
		receiver = new MyReceiver();
		BroadcastUtil.recBroadcast(receiver, context,Constant.radioControl_action);
		// initView() must run before initRadioStatus(), which reads the adapter, seek bar and
		// layouts it creates.
		initView();
		initRadioStatus();
	}

	private void initView() {
		radioTop=(LinearLayout) findViewById(R.id.radioTop);
		animation=(LinearLayout) findViewById(R.id.animation);
		diming_seekbar=(SeekBar) findViewById(R.id.diming_seekbar);
		diming_seekbar.setOnSeekBarChangeListener(new DimingSeekbarListener());
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft
				.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleBtnRight = (ImageButton) findViewById(R.id.ivTitleBtnRight);
		ivTitleBtnRight.setVisibility(View.GONE);
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText("在线电台");
		right = (TextView) findViewById(R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setText("更多");
		right.setOnClickListener(this);

		last_radio = (ImageView) findViewById(R.id.last_radio);
		last_radio.setOnClickListener(this);
		radio_play = (ImageView) findViewById(R.id.radio_play);
		radio_play.setOnClickListener(this);
		next_radio = (ImageView) findViewById(R.id.next_radio);
		next_radio.setOnClickListener(this);
		radio_volumn_mute = (ImageView) findViewById(R.id.radio_volumn_mute);
		radio_volumn_mute.setOnClickListener(this);
		radio_volumn_max = (ImageView) findViewById(R.id.radio_volumn_max);
		radio_volumn_max.setOnClickListener(this);
		current_radio_name_tv = (TextView) findViewById(R.id.current_radio_name_tv);
		outline=(LinearLayout) findViewById(R.id.outline);
		error_tips=(TextView) findViewById(R.id.error_tips);
		listView = (ListView) findViewById(R.id.lis);
		list = broadcastDao.searchModel(MicroSmartApplication.getInstance()
				.getU_id());
		// No saved stations for this user: seed up to the first six catalogue stations as child
		// rows with hits 1, then re-query so list comes back from the user query. A catalogue of
		// 10 stations yields 6 child rows; one of 4 yields 4.
		if (list == null || list.size() <= 0) {
			list = broadcastDao.selectAllBroadcastModelList();
			for (int i = 0; i < list.size(); i++) {
				BroadcastChild bc = new BroadcastChild();
				if (i < 6) {
					bc.setHits(1);
					bc.setRadio_id(list.get(i).getId());
					bc.setUsername(MicroSmartApplication.getInstance()
							.getU_id());
					childlist.add(bc);
				} else {
					break;
				}
			}
			broadcastChildDao.insBroadcastChilds(childlist);
			list = broadcastDao.searchModel(MicroSmartApplication
					.getInstance().getU_id());
			currentBroadcastModel = list.get(0);
		} else {
			currentBroadcastModel = list.get(0);
		}
		adapter = new RadioOnlineAdapter(context, list);
		listView.setAdapter(adapter);
		// A tap plays the station first and then moves the adapter's selection to that row.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				playRadioOnLine(position);
				adapter.setPosition(position);
			}
		});
	}

	/**
	 * 播放由用户点选的电台
	 * 
	 * @param index
	 *            用户选择的电台在该列表中的位置索引(从0开始)
	 */
	private void playRadioOnLine(int index) {
		// index comes straight from the list view, so it matches the current list contents. The
		// frame carries the station url and name with command 2 and argument 1, the same pair
		// every play path sends.
		currentBroadcastModel = list.get(index);
		if (currentBroadcastModel != null) {
			animation.setVisibility(View.VISIBLE);
			animation.setVisibility(View.VISIBLE);
			current_radio_name_tv.setText(currentBroadcastModel.getBroadcast());
			// Session id stays 0 unless SocketModel reports mode 2 for this device; the same rule
			// is repeated in every command path.
			int sessionid = 0;
			if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
				sessionid =MicroSmartApplication.getInstance()
						.getSessionId();
			}
			byte[] data =base. getRadioControlZCL(wifiDevice.getUid(),
					sessionid, 2, 1, currentBroadcastModel.getUrl(), currentBroadcastModel
							.getBroadcast());
			dmAction.dmControl(data, wifiDevice, Constant.radioCtrlAction,
					true,4);
		}
	}

	/**
	 * Steps to the station before the current one by indexNo through the DAO. When findLast
	 * returns null nothing changes and no frame is sent. Unlike the play toggle, it leaves
	 * radioStatus and the play icon alone.
	 */
	private void playLastRadioOnLine() {
		int sortNuM = currentBroadcastModel.getIndexNo();
		BroadcastModel model = broadcastDao.findLast(sortNuM);
		if (model != null) {
			currentBroadcastModel = model;
			if (currentBroadcastModel != null) {
				animation.setVisibility(View.VISIBLE);
				current_radio_name_tv.setText(currentBroadcastModel.getBroadcast());
				int sessionid = 0;
				if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
					sessionid =MicroSmartApplication.getInstance().getSessionId();
				}
				byte[] data =base. getRadioControlZCL(wifiDevice.getUid(),
						sessionid, 2, 1, currentBroadcastModel.getUrl(), currentBroadcastModel
								.getBroadcast());
				dmAction.dmControl(data, wifiDevice, Constant.radioCtrlAction,
						true,4);
			}
		}
	}

	/**
	 * Mirror of playLastRadioOnLine using findNext, with the same null handling and the same play
	 * frame.
	 */
	private void playNextRadioOnLine() {
		int sortNum = currentBroadcastModel.getIndexNo();
		BroadcastModel model = broadcastDao.findNext(sortNum);
		if (model != null) {
			currentBroadcastModel = model;
			if (currentBroadcastModel != null) {
				animation.setVisibility(View.VISIBLE);
				current_radio_name_tv.setText((currentBroadcastModel.getBroadcast()));
				int sessionid = 0;
				if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
					sessionid = MicroSmartApplication.getInstance().getSessionId();
				}
				byte[] data =base. getRadioControlZCL(wifiDevice.getUid(),
						sessionid, 2, 1, currentBroadcastModel.getUrl(), currentBroadcastModel
								.getBroadcast());
				dmAction.dmControl(data, wifiDevice, Constant.radioCtrlAction,
						true,4);
			}
		}
	}

	/**
	 * 设置音量(0-255)
	 */
	private void playNextRadioOnLine(int value) {
		// This overload sends command 3 with the given value and empty url and name, i.e. a volume
		// change; callers pass 0 from the mute button, 255 from the max button, or a value scaled
		// from the seek bar.
		int sessionid = 0;
		if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
			sessionid =MicroSmartApplication.getInstance().getSessionId();
		}
		byte[] data =base. getRadioControlZCL(wifiDevice.getUid(), sessionid, 3, value, "",
				"");
		dmAction.dmControl(data, wifiDevice, Constant.radioCtrlAction,
				true,4);

	}

	/**
	 * 播放或停止电台
	 */
	private void playOrStopRadioOnLine() {
		// The local state and icon flip before the frame is sent, without waiting for a reply; a
		// later initRadioStatus call can overwrite them from stored device state. Pausing sends
		// command 2 with argument 0.
		if (radioStatus==1) {//需要暂停
			radioStatus=3;
			animation.setVisibility(View.VISIBLE);
			radio_play.setImageResource(R.drawable.media_pause);
			if(currentBroadcastModel!=null){
				current_radio_name_tv.setText(currentBroadcastModel.getBroadcast());
				int sessionid = 0;
				if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
					sessionid = MicroSmartApplication.getInstance().getSessionId();
				}
				byte[] data =base. getRadioControlZCL(wifiDevice.getUid(),
						sessionid, 2, 0, currentBroadcastModel.getUrl(), currentBroadcastModel
								.getBroadcast());
				dmAction.dmControl(data, wifiDevice, Constant.radioCtrlAction,
						true,4);
			}
		}else if(radioStatus==0||radioStatus==2||radioStatus==3){//需要播放
			// Playing sends argument 1; when currentBroadcastModel is null only the state and icon
			// change.
			radioStatus=1;
			animation.setVisibility(View.VISIBLE);
			radio_play.setImageResource(R.drawable.media_play);
			if(currentBroadcastModel!=null){
				current_radio_name_tv.setText(currentBroadcastModel.getBroadcast());
				int sessionid = 0;
				if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
					sessionid = MicroSmartApplication.getInstance().getSessionId();
				}
				byte[] data =base. getRadioControlZCL(wifiDevice.getUid(),
						sessionid, 2, 1, currentBroadcastModel.getUrl(), currentBroadcastModel
								.getBroadcast());
				dmAction.dmControl(data, wifiDevice, Constant.radioCtrlAction,
						true,4);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The volume buttons reuse the overloaded method with the fixed ends of the 0-255 range.
		switch (v.getId()) {
		case R.id.right:
			Intent intent = new Intent(context, SortListActivity.class);
			startActivity(intent);
			break;
		case R.id.ivTitleBtnLeft:
			RadioOnlineActivity.this.finish();
			break;
		case R.id.last_radio:
			playLastRadioOnLine();
			break;
		case R.id.radio_play:
			playOrStopRadioOnLine();
			break;
		case R.id.next_radio:
			playNextRadioOnLine();
			break;
		case R.id.radio_volumn_mute:
			playNextRadioOnLine(0);
			break;
		case R.id.radio_volumn_max:
			playNextRadioOnLine(255);
			break;
		default:
			break;
		}

	}

	/** 用handler更新list */
	Handler handler = new Handler() {
		// Message 0 carries the freshly queried station list from MyReceiver, so the adapter is
		// updated on the handler's thread.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int value = msg.what;
			List<BroadcastModel> info = (List<BroadcastModel>) msg.obj;
			switch (value) {
			case 0:
				adapter.setList(info);
				break;

			default:
				break;
			}
		}
	};

	
	/**
	 * 刷新电台播放状态和设备状态
	 */
	private  void initRadioStatus(){
		// Rebuilds the whole status display from two sources: the stored DeviceStatus row for this
		// user and device, and the live map in DeviceStatusManage. Called at start-up and on every
		// matching status event.
		animation.setVisibility(View.INVISIBLE);
		/* 更新电台状态和音量*/
		deviceStatus =deviceStatusDao.queryDeviceStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
		if(deviceStatus!=null){
			// Only a stored row whose current type is 2 supplies play state and station name; the
			// volume is read whatever the type.
			if(deviceStatus.getCurrentType()==2){
				radioStatus=deviceStatus.getCurrentOrder();	
				if(deviceStatus.getRingName()!=null&&!"".equals(deviceStatus.getRingName()))
					currentPlayRadiaName=deviceStatus.getRingName();
			}
			if(deviceStatus.getVolume()!=-1){
				currentVolume=deviceStatus.getVolume();
			}
		}
		/* 更新设备状态*/
		Integer status = DeviceStatusManage.getDeviceStatus().get(
				wifiDevice.getUid());
		// Without a live entry, wifiDeviceStatus keeps its previous value; on the first call that
		// is the field default 0, which is painted as reachable.
		if (status != null) {
			wifiDeviceStatus = status;
		}
		if ((wifiDeviceStatus == 0 || wifiDeviceStatus == 1) && status != null) {
			wifiDeviceStatus = status;
		}

		// 0 and 1 are painted as reachable. Any other value shows the outline overlay and forces
		// the paused icon: 2 gives the offline text, 4 the timeout text, and everything else the
		// connecting text.
		if (wifiDeviceStatus == 0 || wifiDeviceStatus == 1) {
			outline.setVisibility(View.GONE);
			if (radioStatus == 1) {
				radio_play.setImageResource(R.drawable.media_play);
				radioTop.setBackgroundResource(R.drawable.radio_top);
			} else if (radioStatus == 2 ||radioStatus == 3 || radioStatus == 0) {
				radio_play.setImageResource(R.drawable.media_pause);
				radioTop.setBackgroundResource(R.drawable.radio_top2);
			}
		}else{
			radio_play.setImageResource(R.drawable.media_pause);
			radioTop.setBackgroundResource(R.drawable.radio_top2);
			outline.setVisibility(View.VISIBLE);
			if(wifiDeviceStatus==2){
				error_tips.setText("世界上最悲伤的事莫过于设备掉线啦");
			}else if(wifiDeviceStatus==4){
				error_tips.setText("连接超时");
			}else{
				error_tips.setText("正在努力连接中");
			}
		}
		// A null or empty name is still written to the label but does not change the adapter's
		// highlighted row.
		current_radio_name_tv.setText(currentPlayRadiaName);// 当前播放电台
		if(currentPlayRadiaName!=null&&!"".equals(currentPlayRadiaName)){
			adapter.setRadiaName(currentPlayRadiaName);
		}
		if(currentVolume!=-1){
			// The stored volume runs 0-255 and the seek bar 0-100, rounded, e.g. 128 -> 50, 0 -> 0
			// and 255 -> 100. currentVolume keeps the device value.
			diming_seekbar.setProgress((int) Math.round(currentVolume*100/255.0));
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		wa.setCurrentActivityFlag(Constant.RADIOPLAYACTIVITY);
		// The remove calls precede the add calls so that a resume does not add this activity on
		// top of a registration left from an earlier resume.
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
		// The receiver registered in initView(Bundle) and the five listeners added in onResume are
		// all released here.
		super.onDestroy();
		BroadcastUtil.unregisterBroadcast(receiver, context);
		CmdListenerManage.getInstance().removeClListener(this);
		CmdListenerManage.getInstance().removeDataUpdateListener(this);
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
		CmdListenerManage.getInstance().removeNetChangeListener(this);
		CmdListenerManage.getInstance().removeDnListener(this);
	}

	/**
	 * Handles radioControl_action broadcasts. Missing int extras default to -1, and the event 271
	 * branch runs independently of the flag checks below, so one intent can trigger both.
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int event = intent.getIntExtra("event", -1);
			int flag = intent.getIntExtra("flag", -1);
			// This local shadows the deviceStatus field; it holds only the intent's value.
			int deviceStatus = intent.getIntExtra("deviceStatus", -1);
			String uid = intent.getStringExtra("uid");
			byte[] receData = intent.getByteArrayExtra("receData");
			// Event 271 brings a station chosen elsewhere by name and url: the list is re-queried
			// and pushed to the adapter through handler, the label and currentBroadcastModel
			// follow the name, and the play frame uses the intent's url and name rather than the
			// model's.
			if (event == 271) {
				list = broadcastDao.searchModel(MicroSmartApplication
						.getInstance().getU_id());
				Message msg = new Message();
				msg.what = 0;
				msg.obj = list;
				handler.sendMessage(msg);
				String name = intent.getStringExtra("name");
				current_radio_name_tv.setText(name);
				String url = intent.getStringExtra("url");
				currentBroadcastModel = broadcastDao.searchBroadcastModel(name);
				int sessionid = 0;
				if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
					sessionid = MicroSmartApplication.getInstance()
							.getSessionId();
				}
				byte[] data =base. getRadioControlZCL(wifiDevice.getUid(),
						sessionid, 2, 1, url, name);
				dmAction.dmControl(data, wifiDevice, Constant.radioCtrlAction,
						true,4);

			} 
			/* 下面内容处理设备状态发生改变后的业务逻辑*/
			if(flag==255){
				// Refreshes only for this device's uid; status events for other devices are
				// ignored.
				if(event==267&&deviceStatus==2){
					if(uid!=null&&uid.equals(wifiDevice.getUid())){
						initRadioStatus();
					}
				}
			}else if(flag==1009){
				if(receData!=null){
					// Reads the unsigned byte at offset 22 of the reply, so receData must hold at
					// least 23 bytes. 8 shows the offline text, 1 the failure text, and any other
					// value hides the overlay.
					int result= receData[22]&0xff;
						if(result==8){
							error_tips.setText("世界上最悲伤的事莫过于设备掉线啦");
							outline.setVisibility(View.VISIBLE);
							animation.setVisibility(View.INVISIBLE);
						}
						else if(result==1){
							error_tips.setText("操作失败");
							outline.setVisibility(View.VISIBLE);
							animation.setVisibility(View.INVISIBLE);
						}else{
							outline.setVisibility(View.GONE);
						}
				}else{
					// Without reply data the event code alone decides: 1001 and 1002 show their
					// messages, 1000 hides the overlay, and other codes leave it as it is.
					if (event == 1001) {
						error_tips.setText("无法连接服务器,请检查网络连接");
						outline.setVisibility(View.VISIBLE);
					} 
					if(event == 1000){
						outline.setVisibility(View.GONE);
					}
					if (event==1002) {
						error_tips.setText("世界上最悲伤的事莫过于设备掉线啦");
						outline.setVisibility(View.VISIBLE);
					}
				}
			}
		}

	}
	
	/**
	 * Only the release callback sends a frame, so one drag produces a single volume command.
	 * Progress 50 gives 50*255/100 = 127, and initRadioStatus later maps 127 back to round(49.8) =
	 * 50, so the bar does not drift.
	 */
	public class DimingSeekbarListener implements SeekBar.OnSeekBarChangeListener {
	    /**
	     * 进度条滑动时调用
	     */
	    @Override
	    public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
	    	
	    }

	    /**
	     * 按住进度条时调用
	     */
	    @Override
	    public void onStartTrackingTouch(SeekBar seekBar) {
	    	
	    }

	    /**
	     * 放开进度条时调用
	     */
	    @Override
	    public void onStopTrackingTouch(SeekBar seekBar) {
	    	int value =seekBar.getProgress();
	    	// Maps the 0-100 progress back to the device's 0-255 range. Integer division truncates, so
	    	// progress 100 never yields more than 255.
	    	playNextRadioOnLine(value*255/100);
	    }
	}
	
	
	@Override
	public void onYunduoDfChangeListener(String uid, byte[] buf, int serialNo) {
		// Only serial numbers 2 and 3 for this device trigger a refresh.
		if ((serialNo == 2 || serialNo == 3)
				&& uid != null && uid.equals(wifiDevice.getUid())) {
			// Posting to statusListenHandler moves the refresh onto the thread that created the
			// activity, which owns the views initRadioStatus touches, whatever thread delivers the
			// callback.
			statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);
		}
	}

	@Override
	public void onNetChange() {}

	@Override
	public void onDataUpdate(String uid, int type) {
		if (uid != null && uid.equals(wifiDevice.getUid())) {
			statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);
		}
	}

	@Override
	public void onLoginDevice(String uid, int state) {
		// The login state is not examined; a uid match alone is enough.
		if (uid != null && uid.equals(wifiDevice.getUid())) {
			statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);
		}
		
	}

	@Override
	public void onDeviceNetStatus(String uid, int state) {
		// The net state value is ignored; a uid match alone triggers the refresh.
		if (uid != null && uid.equals(wifiDevice.getUid())) {
			statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);
		}
		
	}
	
	/**
	 * Message code shared by the four listener callbacks and statusListenHandler.
	 */
	private final static int statusChangeRefreshWhat=1;
	
	private Handler statusListenHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Other message codes are dropped.
			switch (msg.what) {
			case statusChangeRefreshWhat://更新当前电台状态
				initRadioStatus();
				break;
			default:
				break;
			}
		};
	};
	
}
