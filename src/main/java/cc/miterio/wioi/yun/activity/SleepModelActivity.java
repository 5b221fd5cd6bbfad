/*
 * Runs the sleep-mode screen for one device, which arrives as the "wifiDevice" intent extra. It
 * shows the stored mode from the local DAOs and lets the user edit the timer, music and light
 * settings. It saves them by querying the device, uploading a playlist over FTP when music was
 * picked, and sending a table transaction followed by a mode on/off command. Every reply comes
 * back as a broadcast on Constant.yunduoSleepSet_action to MyReceiver, which dispatches by flag
 * and event. The flags isEdit, isHiddenSet, actionType, qgType and isFirstRt tie these
 * asynchronous steps together, so the order of sends matters.
 */
package cc.miterio.wioi.yun.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.addmusic.FTP;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.core.CmdListenerManage;
import cc.miterio.wioi.core.DMBase;
import cc.miterio.wioi.core.DmAction;
import cc.miterio.wioi.core.ICmdListener;
import cc.miterio.wioi.core.QueryDeviceAction;
import cc.miterio.wioi.core.ReadTablesAction;
import cc.miterio.wioi.core.TableOperationCmd;
import cc.miterio.wioi.core.TransactionOperationAction;
import cc.miterio.wioi.core.TransactionOperationBo;
import cc.miterio.wioi.core.TransactionOperationCmd;
import cc.miterio.wioi.data.SocketModel;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.util.CmdUtil;
import cc.miterio.wioi.util.LogUtil;
import cc.miterio.wioi.util.PopupWindowUtil;
import cc.miterio.wioi.util.StringUtil;
import cc.miterio.wioi.util.ToastUtil;
import cc.miterio.wioi.util.WifiUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.yun.bo.DeviceStatus;
import cc.miterio.wioi.yun.bo.YunModel;
import cc.miterio.wioi.yun.dao.DeviceStatusDao;
import cc.miterio.wioi.yun.dao.YunModelDao;
import cc.miterio.wioi.yun.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for clicks, device query results (QGListener) and device status changes
 * (YunduoDfChangeListener), all routed back into the same mode-refresh and save paths.
 */
public class SleepModelActivity extends BaseFragmentActivity implements
		View.OnClickListener, ICmdListener.QGListener, ICmdListener.YunduoDfChangeListener {
	private static final String TAG = "SleepModelActivity";
	/**
	 * The message code statusListenHandler uses to reload the mode after a status-change
	 * notification.
	 */
	private static final int statusChangeRefreshWhat = 1;// 开关状态变更刷新
	/**
	 * Static, so its value is shared by every instance of this screen; saveRGB sets it true and
	 * saveRGBAgain sets it false, which lets a failed save retry exactly once after table 9 is
	 * read again.
	 */
	private static boolean isFirstRt = true;//判断是否第一次返回
	private ImageButton ivTitleBtnLeft, ivTitleBtnRight;
	private TextView ivTitleName, titleleft, right, time, music_cycle_model,rgb_time_type;
	private LinearLayout sleepset, sleeptime, music_model, outline, sleeplight;
	private ImageView sleep_control;
	private ImageView image1, image2, image3;
	private PopupWindow popupWindow;
	private Context context;
	/**
	 * 1 when the stored state says sleep mode is on; controlModel sends the opposite command, so a
	 * tap toggles the mode.
	 */
	private int sleepOrder = 0;// 睡眠模式当前状态 1为开启
	private TextView error_tips;// 错误提示
	private DMBase base = new DMBase();// 控制指令
	private DmAction dmAction;// 发送控制指令
	private WifiDevices wifiDevice;// 当前设备
	private YunModel yunModel;
	private YunModelDao yunModelDao;
	private TransactionOperationBo modelBo = new TransactionOperationBo();
	private List<TransactionOperationBo> toList = new ArrayList<TransactionOperationBo>();
	private ReadTablesAction readTablesAction;//读表
	private TransactionOperationAction transactionOperationAction;// 事务操作
	private QueryDeviceAction queryDeviceAction;// 查询设备
	private DeviceStatus deviceStatus;// 设备当前模式
	private DeviceStatusDao deviceStatusDao;// 设备模式表接口
	/**
	 * 1 means view mode, 0 means edit mode; the sub-screens only open, and status broadcasts only
	 * refresh the view, in the matching state.
	 */
	private int isEdit = 1;// 是否是编辑模式
	/**
	 * The switch position chosen in edit mode; when a transaction succeeds it decides whether an
	 * on (1) or off (0) control command follows.
	 */
	private int isHiddenSet = 1;// 是否显示睡眠设置界面
	private int cycleMode = -1;// 循环模式 1 2 3 4 其中1代表单曲循环，2代表按序播 放，3代表随机播放，4代表单曲播放
	/**
	 * -1 means no timer was picked in this session, so saveRGB keeps the value already in
	 * yunModel.
	 */
	private int second = -1; // 时间(秒)

	/**
	 * An empty string means no music was picked, so saveSleepModel skips the FTP upload and saves
	 * directly.
	 */
	private String selectedMusicName = ""; // 音乐用逗号分隔的字符串
	private String cluSters = "";
	private String playload;
	private int commandIdentifierField = -1;
	private byte[] yunModelCmd;
	private byte[] toCmd;
	/**
	 * Sent by the FTP worker on upload success, so that saveRGB runs through saveHandler rather
	 * than on the worker thread.
	 */
	private int fileUploadFinishWhat = 12;
	/**
	 * 1 for the initial table read and 2 for a save; it decides how a flag 13 reply is handled.
	 */
	private int actionType = 1;//动作
	private File file;
	private boolean sdCardExist;
	/**
	 * 1 when a device query was started to open the music screen, 2 when it was started by Save;
	 * onQueryDevice branches on it.
	 */
	private int qgType = 1;
	private String[] timesArr ;
	/**
	 * Maps a stored duration in seconds to an index into timesArr, which is filled by initSeconds.
	 */
	private Map<Integer, Integer> secondMap = new HashMap<Integer, Integer>();
	
	private MicroSmartApplication wa;// 全局对象
	private String value;

	@Override
	protected int getContentViewID() {
		return R.layout.sleep_model;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		// Picks which Download directory saveMusic writes sleep.lst into.
		sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		wa = MicroSmartApplication.getInstance();
		wa.setCurrentActivityFlag(Constant.YUNDUOSLEEPSETACTIVITY);
		readTablesAction = new ReadTablesAction(context);
		wifiDevice = (WifiDevices) this.getIntent().getSerializableExtra("wifiDevice");
		dmAction = new DmAction(context);
		yunModelDao = new YunModelDao(context);
		queryDeviceAction = new QueryDeviceAction(context);
		deviceStatusDao = new DeviceStatusDao(context);
		transactionOperationAction = new TransactionOperationAction(context);
		timesArr = context.getResources().getStringArray(R.array.time);
		// Views and the seconds map must exist before initSleepModel runs, because it writes into
		// them and looks up secondMap.
		initViewes();
		initSeconds();
		// Drops any earlier receiver before registering a new one, so each broadcast is handled
		// once.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		receiver = new MyReceiver();
		BroadcastUtil.recBroadcast(receiver, context, Constant.yunduoSleepSet_action);
		initSleepModel();
		actionType = 1;
		// Reads table 9 with actionType 1; the flag 13 reply with event 255 re-runs initSleepModel
		// with whatever the read stored.
		int[] tableNos = new int[1];
		tableNos[0] = 9;
		readTablesAction.read(tableNos, wifiDevice.getUid(), Constant.yunduoSleepSet_action);
	}

	/**
	 * 功能:描述:方法名：SleepModelActivity.java-->initSleepModel() <br>
	 */
	private void initSleepModel() {
		// Rebuilds the switch and settings rows from the locally stored device status; nothing
		// changes unless the current type is 5, and any open progress popup is closed first.
		PopupWindowUtil.disPopup(popupWindow);
		deviceStatus = deviceStatusDao.queryDeviceStatus(MicroSmartApplication
				.getInstance().getU_id(), wifiDevice.getUid());
		if (deviceStatus != null) {
			int currentType = deviceStatus.getCurrentType();// 设备当前模式
			int currentOrder = deviceStatus.getCurrentOrder();// 设备当前指令
			if (currentType == 5) {
				if (currentOrder == 1) {
					sleep_control.setImageResource(R.drawable.kaiguan2);
					sleepset.setVisibility(View.VISIBLE);
					image1.setVisibility(View.INVISIBLE);
					image2.setVisibility(View.INVISIBLE);
					image3.setVisibility(View.INVISIBLE);
					sleepOrder = 1;
					yunModel = yunModelDao.queryAllYunNoByUidAndNameAndType(
							wifiDevice.getUid(), wifiDevice.getUsername(), 5);
					if (yunModel != null) {
						second = yunModel.getSecond();
						// Example: a stored second of 1800 maps to index 4, so the row shows
						// timesArr[4].
						int number = secondMap.get(second);
						time.setText(timesArr[number]);
						
						cluSters = yunModel.getCluSters();
						// Only these two values set a label; any other value leaves the previous
						// text in place.
						if("0003".equals(cluSters)){
							rgb_time_type.setText("彩光");
						}else if("0800".equals(cluSters)){
							rgb_time_type.setText("白灯");
						}
						
						cycleMode = yunModel.getCycleMode();
						if (cycleMode == 1) {
							music_cycle_model.setText("单曲循环");
						} else if (cycleMode == 2) {
							music_cycle_model.setText("按序播放");
						} else if (cycleMode == 3) {
							music_cycle_model.setText("随机播放");
						} else if (cycleMode == 4 || cycleMode == 0) {
							music_cycle_model.setText("单曲播放");
						}
					}
				} else {
					sleep_control.setImageResource(R.drawable.kaiguan1);
					sleepset.setVisibility(View.INVISIBLE);
					sleepOrder = 0;
				}
			}
		}
	}

	private MyReceiver receiver;

	/**
	 * 功能:接收命令 描述:方法名：SleepModelActivity.java-->MyReceiver <br>
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int event = intent.getIntExtra("event", -1);
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			int deviceStatus = intent.getIntExtra("deviceStatus", -1);
			String deviceId = intent.getStringExtra("uid");
			
			if(event==106){// 时间设置返回
				// Filled by SleepTimeActivity, which starts with the current second passed in
				// onClick.
				value = intent.getStringExtra("time");
				second = intent.getIntExtra("second", -1);
				time.setText(value);
			}else if(event==109){// 音乐选择返回
				cycleMode = intent.getIntExtra("cycleMode", -1);
				selectedMusicName = intent.getStringExtra("selectedMusicName");
				if (cycleMode == 1) {
					music_cycle_model.setText("单曲循环");
				} else if (cycleMode == 2) {
					music_cycle_model.setText("按序播放");
				} else if (cycleMode == 3) {
					music_cycle_model.setText("随机播放");
				} else if (cycleMode == 4) {
					music_cycle_model.setText("单曲播放");
				}
			}else if(event==105){// 灯光选择返回
				playload = intent.getStringExtra("playload");
				commandIdentifierField = intent.getIntExtra("commandIdentifierField", -1);
				cluSters = intent.getStringExtra("cluSters");
				if("0003".equals(cluSters)){
					rgb_time_type.setText("彩光");
				}else if("0800".equals(cluSters)){
					rgb_time_type.setText("白灯");
				}
			}
			
			
			// A status-change notice for this device reloads the view only outside edit mode, so
			// unsaved edits are not overwritten.
			if (flag == 255) {
				if (event == 267) {// 获取设备状态变更通知
					if (deviceId != null && deviceId.equals(wifiDevice.getUid())) {
						if (deviceStatus == 2) {// (如果在手机编辑界面则不切换)
							if (isEdit == 1) {
								initSleepModel();
							}
						}
					}
				}
			} else if (flag == 13) {// 调取查询设备方法请求状态
				switch (event) {
				case 255:
					if (actionType == 1) {
						initSleepModel();
					}
					if (actionType == 2) {
						if (isFirstRt) {
							saveRGBAgain();
						} else {
							isFirstRt = false;
							PopupWindowUtil.disPopup(popupWindow);
							ToastUtil.showToast(context, R.string.oper_fail);
							finish();
						}
					}
					break;
				default:
					if (actionType == 2) {
						isFirstRt = false;
						PopupWindowUtil.disPopup(popupWindow);
						ToastUtil.showToast(context, R.string.oper_fail);
						finish();
					}
					break;
				}
			} else if (flag == 263) {// 事务操作结果返回
				if (receData != null) {
					int dataType = (receData[22] & 0xFF);
					byte[] dm = null;;
					if (dataType == 0) {
						doDatabaseOper();
						int sessionId = 0;// 是走局域网还是云平台 0-未知 1-局域网
											// 2-广域网
						if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {// 广域网
							sessionId = MicroSmartApplication.getInstance().getSessionId();
						}
						if (isHiddenSet == 1) {
							dm = base.getYUNModelControlZCL(
									wifiDevice.getUid(), sessionId, 5,
									1);
							sleepOrder = 1;
						} else {
							dm = base.getYUNModelControlZCL(
									wifiDevice.getUid(), sessionId, 5,
									0);
							sleepOrder = 0;
						}
						dmAction.dmControl(dm, wifiDevice,
								Constant.yunduoSleepSet_action, true,
								4);
						// Resets the edit state to match view mode once the command has been sent.
						isHiddenSet = 0;
						isEdit = 1;
						right.setText("编辑");
						titleleft.setVisibility(View.GONE);
						ivTitleBtnLeft.setVisibility(View.VISIBLE);
						ivTitleBtnLeft.setImageResource(R.drawable.back_head);
					} else if (dataType == 1) {
						PopupWindowUtil.disPopup(popupWindow);
						ToastUtil.showToast(context, R.string.oper_fail);
					} else if(dataType == 251){
						if(isFirstRt){
							int[] tableNos = new int[1];
							tableNos[0] = 9;
							readTablesAction.read(tableNos, wifiDevice.getUid(), Constant.yunduoSleepSet_action);
						}else{
							PopupWindowUtil.disPopup(popupWindow);
							ToastUtil.showToast(context, R.string.oper_fail);
						}
					}else if(dataType == 250){
						if(isFirstRt){
							int[] tableNos = new int[1];
							tableNos[0] = 9;
							readTablesAction.read(tableNos, wifiDevice.getUid(), Constant.yunduoSleepSet_action);
						}else{
							PopupWindowUtil.disPopup(popupWindow);
							ToastUtil.showToast(context, R.string.oper_fail);
						}
					}
				}
			} else if (flag == 1009) {// 返回dm结果
				if (receData != null) {
					char tmpChar_5 = (char) (receData[4] & 0xFF);
					char tmpChar_6 = (char) (receData[5] & 0xFF);
					if ('d' == tmpChar_5 && 'm' == tmpChar_6) {
						LogUtil.d(TAG, "返回dm结果");
						String retUid = StringUtil.bytesToHexString(receData, 6,
								12).trim();// uid
						int retStatus = (receData[22] & 0xFF);// dm控制成功标志
						if (retUid.equals(wifiDevice.getUid())) {// 是当前设备的uid
							PopupWindowUtil.disPopup(popupWindow);
							if (retStatus == 1) {// 失败
								outline.setVisibility(View.GONE);
								ToastUtil.showToast(context, R.string.oper_fail);
							}
							if (retStatus == 8) {// 云多离线
								error_tips.setText("世界上最悲伤的事莫过于设备掉线啦");
								outline.setVisibility(View.VISIBLE);
							}
						}
					}
				} else {
					// With no payload, the event carries the connection state, which shows or
					// hides the outline banner.
					if (event == 1001) {// 网络未连接
						error_tips.setText("无法连接服务器,请检查网络连接");
						outline.setVisibility(View.VISIBLE);
					}
					if (event == 1000) {// 网络连接
						outline.setVisibility(View.GONE);
					}
					if (event == 1002) {// 设备掉线
						error_tips.setText("世界上最悲伤的事莫过于设备掉线啦");
						outline.setVisibility(View.VISIBLE);
					}
					PopupWindowUtil.disPopup(popupWindow);
				}
			}
		}
	}

	/**
	 * 功能:注销状态监听handler
	 * 描述:方法名：SleepModelActivity.java-->reMoveQgListener
	 * <br>
	 */
	private void reMoveQgListener() {
		CmdListenerManage.getInstance().removeQgListener(SleepModelActivity.this);
	}

	/**
	 * Runs on the thread that created the activity. Code 4 is the 2500 ms query timeout that
	 * onQueryDevice cancels, 40 opens the music screen after a successful query, and
	 * fileUploadFinishWhat continues the save after the FTP upload.
	 */
	private Handler saveHandler = new Handler() {
		public void handleMessage(Message msg) {
			int msgWhat = msg.what;
			if (saveHandler == null) {
				return;
			}
			if (msgWhat == 4) {// 超时请求没有返回结果也算失败
				if (popupWindow != null && popupWindow.isShowing()) {
					PopupWindowUtil.disPopup(popupWindow);
				}
				reMoveQgListener();
				ToastUtil.showToast(context, R.string.settingNotWifi);
			}

			if (msgWhat == 40) {// 检测通过
				PopupWindowUtil.disPopup(popupWindow);
				Intent intent = new Intent(context,
						SleepMusicActivity.class);
				intent.putExtra("wifiDevice", wifiDevice);
				// Passes the current cycle mode so the music screen can preselect it; its result
				// comes back as event 109.
				intent.putExtra("cycleMode", cycleMode);
				startActivity(intent);
			}

			if (msgWhat == fileUploadFinishWhat) {// ftp上传成功
				saveRGB();
			}
		};
	};

	/**
	 * 功能:初始化view 描述:方法名：SleepModelActivity.java-->initViewes <br>
	 */
	private void initViewes() {
		time = (TextView) findViewById(R.id.time);// 时间
		music_cycle_model = (TextView) findViewById(R.id.music_cycle_model);// 循环模式
		rgb_time_type = (TextView) findViewById(R.id.rgb_time_type);// 灯光和白灯
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText("睡眠模式");

		titleleft = (TextView) findViewById(R.id.titleleft);
		titleleft.setOnClickListener(this);
		right = (TextView) findViewById(R.id.right);
		right.setOnClickListener(this);
		right.setVisibility(View.VISIBLE);
		right.setText("编辑");
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleBtnRight = (ImageButton) findViewById(R.id.ivTitleBtnRight);
		ivTitleBtnRight.setVisibility(View.GONE);

		sleep_control = (ImageView) findViewById(R.id.sleep_control);// 睡眠模式的开关控制
		sleep_control.setOnClickListener(this);
		sleepset = (LinearLayout) findViewById(R.id.sleepset);// 睡眠模式包括的设置
		sleepset.setOnClickListener(this);
		sleeptime = (LinearLayout) findViewById(R.id.sleeptime);// 时间设置
		sleeptime.setOnClickListener(this);
		music_model = (LinearLayout) findViewById(R.id.music_model);// 音乐模式设置
		music_model.setOnClickListener(this);
		sleeplight = (LinearLayout) findViewById(R.id.sleeplight);// 场景调节
		sleeplight.setOnClickListener(this);
		image1 = (ImageView) findViewById(R.id.image1);
		image1.setVisibility(View.INVISIBLE);
		image2 = (ImageView) findViewById(R.id.image2);
		image2.setVisibility(View.INVISIBLE);
		image3 = (ImageView) findViewById(R.id.image3);
		image3.setVisibility(View.INVISIBLE);
		outline = (LinearLayout) findViewById(R.id.outline);
		error_tips = (TextView) findViewById(R.id.error_tips);
	}

	/**
	 * Keys are durations in seconds and values are positions in R.array.time; 0 and 300 both map
	 * to index 0.
	 */
	private void initSeconds(){//初始化时间
		secondMap.clear();
		secondMap.put(5*60, 0);
		secondMap.put(10*60, 1);
		secondMap.put(15*60, 2);
		secondMap.put(20*60, 3);
		secondMap.put(30*60, 4);
		secondMap.put(40*60, 5);
		secondMap.put(60*60, 6);
		secondMap.put(120*60, 7);
		secondMap.put(180*60, 8);
		secondMap.put(0, 0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		wa.setCurrentActivityFlag(Constant.YUNDUOSLEEPSETACTIVITY);
		// Removes before adding so the listener is registered once, even after several resumes.
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
		CmdListenerManage.getInstance().addYunduoDfChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			finish();
			break;

		// Entering edit mode forces the switch on and reloads the stored model into the rows.
		// Pressing again saves: it registers for the query result and checks the network first.
		case R.id.right:// 编辑
			if (isEdit == 1) {// 进入编辑模式
				right.setText("保存");
				ivTitleBtnLeft.setVisibility(View.GONE);
				titleleft.setVisibility(View.VISIBLE);
				titleleft.setText("取消");
				isEdit = 0;
				isHiddenSet = 1;

				sleep_control.setImageResource(R.drawable.kaiguan2);
				sleepset.setVisibility(View.VISIBLE);
				image1.setVisibility(View.VISIBLE);
				image2.setVisibility(View.VISIBLE);
				image3.setVisibility(View.VISIBLE);

				yunModel = yunModelDao.queryAllYunNoByUidAndNameAndType(
						wifiDevice.getUid(), wifiDevice.getUsername(), 5);
				if (yunModel != null) {
					second = yunModel.getSecond();
					int number = secondMap.get(second);
					time.setText(timesArr[number]);
					
					cluSters = yunModel.getCluSters();
					if("0003".equals(cluSters)){
						rgb_time_type.setText("彩光");
					}else if("0800".equals(cluSters)){
						rgb_time_type.setText("白灯");
					}
					
					cycleMode = yunModel.getCycleMode();
					if (cycleMode == 1) {
						music_cycle_model.setText("单曲循环");
					} else if (cycleMode == 2) {
						music_cycle_model.setText("按序播放");
					} else if (cycleMode == 3) {
						music_cycle_model.setText("随机播放");
					} else if (cycleMode == 4||cycleMode==0) {
						music_cycle_model.setText("单曲播放");
					}
				}
			} else {// 保存
				//上传之前先检测状态
				CmdListenerManage.getInstance().removeQgListener(this);
				CmdListenerManage.getInstance().addQgListener(this);
				checkLocalNet();
			}
			break;

		// Cancel restores the switch from the stored device status and returns to view mode.
		case R.id.titleleft:// 取消
			right.setText("编辑");
			titleleft.setVisibility(View.GONE);
			ivTitleBtnLeft.setVisibility(View.VISIBLE);
			ivTitleBtnLeft.setImageResource(R.drawable.back_head);
			isEdit = 1;
			deviceStatus = deviceStatusDao
					.queryDeviceStatus(MicroSmartApplication.getInstance()
							.getU_id(), wifiDevice.getUid());
			if (deviceStatus != null) {
				int currentType = deviceStatus.getCurrentType();
				int currentOrder = deviceStatus.getCurrentOrder();
				if (currentType == 5 && currentOrder == 1) {
					sleep_control.setImageResource(R.drawable.kaiguan2);
					sleepset.setVisibility(View.VISIBLE);
				} else {
					sleep_control.setImageResource(R.drawable.kaiguan1);
					sleepset.setVisibility(View.INVISIBLE);
				}
			}
			break;

		// In edit mode the tap only flips the local switch, which is applied on Save; in view mode
		// it sends the control command at once.
		case R.id.sleep_control:// 设置云多模式
			if (isEdit == 0) {
				if (isHiddenSet == 1) {// 关
					sleep_control.setImageResource(R.drawable.kaiguan1);
					sleepset.setVisibility(View.INVISIBLE);
					isHiddenSet = 0;
				} else if (isHiddenSet == 0) {// 开
					isHiddenSet = 1;
					sleep_control.setImageResource(R.drawable.kaiguan2);
					sleepset.setVisibility(View.VISIBLE);
				}
			} else if (isEdit == 1) {// 设置为云多模式
				controlModel();
			}
			break;

		case R.id.sleeptime:// 设置时间
			if (isEdit == 0) {
				// The chosen time returns as event 106 to MyReceiver.
				Intent intent = new Intent(context, SleepTimeActivity.class);
				intent.putExtra("second", second);
				startActivity(intent);
			}
			break;

		// The music screen opens only after the device answers the query (message 40); with no
		// answer within 2500 ms, message 4 closes the popup and shows a toast.
		case R.id.music_model:// 设置音乐
			if (isEdit == 0) {
				qgType = 1;
				CmdListenerManage.getInstance().removeQgListener(this);
				CmdListenerManage.getInstance().addQgListener(this);
				byte[] qgCmd = CmdUtil.getQueryAssignOutletCmd(wifiDevice.getUid());
				queryDeviceAction.queryDevice(qgCmd, Constant.yunduoSleepSet_action);
				saveHandler.sendEmptyMessageDelayed(4, 2500L);
				View progress_view = LayoutInflater.from(this).inflate(R.layout.progress_popup, null);
				popupWindow = new PopupWindow(progress_view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				PopupWindowUtil.initPopup(popupWindow, context);
				popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
				CmdListenerManage.getInstance().removeQgListener(this);
				CmdListenerManage.getInstance().addQgListener(this);
			}
			break;

		case R.id.sleeplight:
			if (isEdit == 0) {
				Intent rgbIntent = new Intent(context, ModelRGBSelectActivity.class);
				rgbIntent.putExtra("wifiDevice", wifiDevice);
				rgbIntent.putExtra("destination", Constant.yunduoSleepSet_action);
				rgbIntent.putExtra("event", 105);
				// Tells the light screen which option to preselect from the current clusters
				// value; its choice returns as event 105.
				if("0003".equals(cluSters)){
					rgbIntent.putExtra("defaultShow", 1);
				}else if("0800".equals(cluSters)){
					rgbIntent.putExtra("defaultShow", 2);
				}
				startActivity(rgbIntent);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 功能:判断连上网络模式 描述:方法名：SleepModelActivity.java-->checkLocalNet <br>
	 */
	private void checkLocalNet() {
		int wifiFlag = WifiUtil.checkNet(context);// 外层判断
		if (wifiFlag == -1) {
			ToastUtil.showToast(context, R.string.net_not_connect);
			LogUtil.e(context, R.string.net_not_connect);
		} else if (wifiFlag == 2) {
			ToastUtil.showToast(context, R.string.settingNotWifi);
			LogUtil.e(context, R.string.settingNotWifi);
		} else {
			actionType = 2;//用于判断是编辑后保存按钮返回
			qgType = 2;
			byte[] qgCmd = CmdUtil.getQueryAssignOutletCmd(wifiDevice.getUid());
			queryDeviceAction.queryDevice(qgCmd, Constant.yunduoSleepSet_action);
			saveHandler.sendEmptyMessageDelayed(4, 2500L);
			View progress_view = LayoutInflater.from(this).inflate(R.layout.progress_popup, null);
			popupWindow = new PopupWindow(progress_view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			PopupWindowUtil.initPopup(popupWindow, context);
			popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * 功能: 描述:方法名：SleepModelActivity.java-->saveSleepModel <br>
	 */
	private void saveSleepModel() {
		try {
			if (!"".equals(selectedMusicName)) {
				saveMusic();
			} else {
				saveRGB();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 功能: 描述:方法名：SleepModelActivity.java-->saveMusic <br>
	 */
	private void saveMusic() {
		if (selectedMusicName == null || "".equals(selectedMusicName)) {
			return;
		}
		if (sdCardExist) {
			file = new File("/sdcard/Download/sleep.lst");
		} else {
			file = new File("/storage/sdcard1/Download/sleep.lst");
		}
		if (file.exists()) {
			file.delete();
		}
		String[] musicArr = selectedMusicName.split(",");
		if (musicArr == null || musicArr.length <= 0) {
			return;
		}
		FileUtil fileUtil = new FileUtil();
		for (int k = 0; k < musicArr.length; k++) {
			if (sdCardExist) {
				fileUtil.writeTxtToFile(musicArr[k], "/sdcard/Download/","sleep.lst");
			} else {
				fileUtil.writeTxtToFile(musicArr[k], "/storage/sdcard1/Download/","sleep.lst");
			}

		}
		// The upload runs on a worker thread, and every UI change from it is posted back through
		// saveHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					new FTP(wifiDevice.getUdpIp().trim()).uploadSingleFile(
							file,
							Constant.DEFAULT_FTP_URL + "/sleep",
							new FTP.UploadProgressListener() {
								@Override
								public void onUploadProgress(
										String currentStep,
										long uploadSize, File file) {
									if (currentStep
											.equals("ftp文件上传成功")) {
										saveHandler
												.sendEmptyMessage(fileUploadFinishWhat);
									} else if (currentStep
											.equals("ftp文件正在上传")) {
										Log.d(TAG,"-----shangchuan---" + "%");
									} else if (currentStep
											.equals("ftp文件上传失败")) {
										// on the main thread, as the popup and toast need it
										saveHandler.post(new Runnable() {
											public void run() {
												PopupWindowUtil.disPopup(popupWindow);
												ToastUtil.showToast(context,R.string.oper_fail);
											}
										});
									}
								}
							});
				} catch (IOException e) {
					e.printStackTrace();
					saveHandler.post(new Runnable() {
						public void run() {
							PopupWindowUtil.disPopup(popupWindow);
							ToastUtil.showToast(context,R.string.oper_fail);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 功能:保存睡眠模式到设备 描述:方法名：SleepModelActivity.java-->saveRGB <br>
	 */
	private void saveRGB() {
		try {
			if (yunModel == null) {
				yunModel = new YunModel();
				yunModel.setUid(wifiDevice.getUid());
				yunModel.setUsername(wa.getU_id());
				yunModel.setModelType(5);
			}
			int modelAction = 0;//0为新建,1为更改
			int modelNo = -1;
			List<YunModel> list = new YunModelDao(context)
					.queryAllYunModel(wa.getU_id(), wifiDevice.getUid(), 5);
			if (list != null && list.size() > 0) {
				modelAction = 1;// 更改
				modelNo = list.get(0).getModelNo();
			} else {
				modelAction = 0;// 新建
				List<Integer> modelNos = new YunModelDao(context).queryAllTimmingNoByUid(wifiDevice.getUid(), wa.getU_id());
				modelNo = StringUtil.getAvailableIndex(modelNos);
			}

			yunModel.setModelNo(modelNo);
			if (cycleMode != -1) {
				yunModel.setCycleMode(cycleMode);
			}
			yunModel.setModelType(5);
			if (second != -1) {
				yunModel.setSecond(second);
			}

			if (!"".equals(cluSters)
					&& !"".equals(playload)
					&& commandIdentifierField != -1) {

				yunModel.setCluSters(cluSters);
				yunModel.setCommandIdentifierField(commandIdentifierField);
				yunModel.setPlayload(playload);
			}
			yunModelCmd = (new TableOperationCmd()).getModifyTableCmd(
					modelAction,yunModel, "yunModel");
			modelBo.setCmd(yunModelCmd);
			modelBo.setTableObject(yunModel);
			modelBo.setDataLen(yunModelCmd.length);
			toList.clear();
			toList.add(modelBo);
			// Arms the single retry: a 250 or 251 reply now rereads table 9 and resubmits through
			// saveRGBAgain.
			isFirstRt = true;
			int sessionId = 0;// 是走局域网还是云平台 0-未知 1-局域网 2-广域网
			if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {//广域网
				sessionId = MicroSmartApplication.getInstance().getSessionId();
			}
			toCmd = new TransactionOperationCmd().getTransactionOperationCmd(
					wifiDevice.getUid(), sessionId, toList);
			// The result comes back to MyReceiver as flag 263.
			transactionOperationAction.tableManage(toCmd, wifiDevice, Constant.yunduoSleepSet_action,false,4);
		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 功能:读表后再次提交睡眠模式
	 */
	private void saveRGBAgain() {
		try {
			int modelAction = 0;//0为新建,1为更改
			int modelNo = 1;
			List<YunModel> list = new YunModelDao(context).queryAllYunModel(wa.getU_id(), wifiDevice.getUid(), 5);
			if (list != null && list.size() > 0) {
				modelAction = 1;// 更改
				modelNo = list.get(0).getModelNo();
			} else {
				List<Integer> modelNos = new YunModelDao(context).queryAllTimmingNoByUid(wifiDevice.getUid(), wa.getU_id());
				modelNo = StringUtil.getAvailableIndex(modelNos);
			}
			yunModel.setModelNo(modelNo);
			if (cycleMode != -1) {
				yunModel.setCycleMode(cycleMode);
			}
			yunModel.setModelType(5);
			if (second != -1) {
				yunModel.setSecond(second);
			}
			if (!"".equals(cluSters)
					&& !"".equals(playload)
					&& commandIdentifierField != -1) {
				yunModel.setCluSters(cluSters);
				yunModel.setCommandIdentifierField(commandIdentifierField);
				yunModel.setPlayload(playload);
			}
			yunModelCmd = (new TableOperationCmd()).getModifyTableCmd(
					modelAction,yunModel, "yunModel");
			modelBo.setCmd(yunModelCmd);
			modelBo.setTableObject(yunModel);
			modelBo.setDataLen(yunModelCmd.length);
			toList.clear();
			toList.add(modelBo);
			isFirstRt = false;
			toCmd = new TransactionOperationCmd().getTransactionOperationCmd(wifiDevice.getUid(),
					SocketModel.getModel(context, wifiDevice.getUid()) == 2 ? wa.getSessionId() : 0, toList);
			transactionOperationAction.tableManage(toCmd, wifiDevice, Constant.yunduoSleepSet_action,false,4);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 功能: 描述:方法名：SleepModelActivity.java-->doDatabaseOper <br>
	 */
	private void doDatabaseOper() {
		if (yunModel != null) {
			new YunModelDao(context).updYunModel(yunModel);
		}
	}

	/**
	 * 功能: 描述:方法名：SleepModelActivity.java-->controlModel <br>
	 */
	private void controlModel() {
		byte[] dm = null;
		int sessionId = 0;// 是走局域网还是云平台 0-未知 1-局域网 2-广域网
		if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {// 广域网
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		if (sleepOrder == 0) {
			dm = base.getYUNModelControlZCL(wifiDevice.getUid(), sessionId, 5, 1);
		} else if (sleepOrder == 1) {
			dm = base.getYUNModelControlZCL(wifiDevice.getUid(), sessionId, 5, 0);
		}
		if (dm != null) {
			View progress_view = LayoutInflater.from(this).inflate(R.layout.progress_popup, null);
			popupWindow = new PopupWindow(progress_view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			PopupWindowUtil.initPopup(popupWindow, context);
			popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
			dmAction.dmControl(dm, wifiDevice, Constant.yunduoSleepSet_action, true, 4);
		}
	}

	@Override
	protected void onDestroy() {
		if (readTablesAction != null) {
			readTablesAction.mFinish();
		}
		if (transactionOperationAction != null) {
			transactionOperationAction.mFinish();
		}
		if (queryDeviceAction != null) {
			queryDeviceAction.mFinish();
		}
		BroadcastUtil.unregisterBroadcast(receiver, context);
		receiver = null;
		System.gc();
		CmdListenerManage.getInstance().removeQgListener(this);
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		CmdListenerManage.getInstance().removeQgListener(this);
	}

	/**
	 * 功能:查询设备结果回调 描述:方法名：SleepModelActivity.java-->onQueryDevice
	 * <br>
	 */
	@Override
	public void onQueryDevice(String uid, int result) {
		if (wifiDevice != null && wifiDevice.getUid().equals(uid)) {
			saveHandler.removeMessages(4);
			SocketModel.saveModel(context, uid, 1);// 修改连接模式为局域网
			CmdListenerManage.getInstance().removeQgListener(this);
			if (qgType == 1) {
				saveHandler.sendEmptyMessage(40);
			}

			if (qgType == 2) {
				saveSleepModel();
			}
		}
	}

	@Override
	public void onYunduoDfChangeListener(String uid, byte[] resultByte,int result) {
		switch (result) {
		case 2:// 开关状态变更通知
			if(uid != null && uid.equals(wifiDevice.getUid())){//是当前设备的uid
				statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reloads the mode from stored status whenever a status-change notice was posted by
	 * onYunduoDfChangeListener.
	 */
	private Handler statusListenHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case statusChangeRefreshWhat:
				//重新加载云多模式
				initSleepModel();
				break;
			}
		};
	};

}
