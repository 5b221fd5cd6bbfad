/*
 * Lets the user view and edit the two child-mode setups of one device: song (type 4) and story
 * (type 3). Each setup holds a timer in seconds, a play cycle mode, a light cluster with payload
 * and command field, and a chosen list of tracks. On start it asks the device for table 9 and
 * fills both panels from the local YunModelDao and DeviceStatusDao rows; sub-screens it launches
 * send their choices back as broadcasts that MyReceiver copies into the song and story fields.
 * Saving runs as a chain: a device query, then an optional FTP upload of the track list, then a
 * one-row table transaction, and on success a local database update and a dm command that switches
 * the edited mode on. actionType, qgType, childType, isEdit and isFirstRt are shared flags that
 * route each asynchronous reply to the right step, and a delayed message 2.5 seconds after each
 * query ends a query that gets no answer.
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
 * 儿童模式
 */
public class ChildModelActivity extends BaseFragmentActivity implements View.OnClickListener,ICmdListener.QGListener,ICmdListener.YunduoDfChangeListener {
	private static final String TAG = "ChildModelActivity";
	
	private LinearLayout child_time_set, child_choose_music, song_rgb_chose, story_time_set, story_choose_music, story_rgb_chose;
	/**
	 * Song and story panels; initChildMode shows at most one of them, chosen by the stored device
	 * status, and shows buttomview when neither mode is on.
	 */
	private LinearLayout child_music, speakstory;
	private MicroSmartApplication wa;
	private TextView childmusic, storymusic, child_light, story_light, childtime, stroytime, titleleft;
	private ImageView listen_control, story_control;
	private TextView ivTitleName, right;
	private ImageButton ivTitleBtnLeft, ivTitleBtnRight;
	private View buttomview;// 底部无数据对应的界面
	private Context context;
	private WifiDevices wifiDevice;
	/**
	 * Byte commands of the latest save: the table-modify command for yunModel and the transaction
	 * command that wraps it.
	 */
	private byte[] yunModelCmd, toCmd; // cmd命令
	private YunModelDao yunModelDao;
	/**
	 * Row being saved; saveRGB creates it on its first call and later calls reuse it, so
	 * saveRGBAgain and doDatabaseOper act on the same object.
	 */
	private YunModel yunModel;
	private String storyTime, songTime; // 音乐和故事的时间
	private String[] timesArr; // 储存音乐和故事定时的时间
	private DmAction dmAction;
	private QueryDeviceAction queryDeviceAction;
	private TransactionOperationAction transactionOperationAction;
	private PopupWindow popupWindow;
	private MyReceiver receiver;
	private DeviceStatus deviceStatus;
	private DeviceStatusDao deviceStatusDao;
	private ReadTablesAction readTablesAction;
	private boolean sdCardExist;
	private ImageView image1, image2, image3, image4, image5, image6;
	/**
	 * Routes table-read replies (flag 13) in MyReceiver: 1 means show the read data, 2 means a
	 * save is in progress and the reply feeds saveRGBAgain.
	 */
	private int actionType = 1;
	private int isEdit = 1; // 判断是否在编辑状态，0为编辑状态，1为保存状态
	/**
	 * Static, so its value is shared by every instance of this activity; saveRGB sets it to true
	 * and saveRGBAgain clears it.
	 */
	private static boolean isFirstRt = true; // 判断返回目标数据表的执行结果是否为第一次
	private File file;// 设置要上传的文件
	private String songPlayload, storyPlayload; // 音乐和故事所对应的色温值
	/**
	 * Light cluster chosen for each mode; while it is empty, saving leaves the row's cluster,
	 * command field and payload unchanged, because those three are copied only together.
	 */
	private String songCluSters = "", storyCluSters = "";
	private int songCommandIdentifierField = -1, storyCommandIdentifierField = -1; // 音乐故事对应的灯光种类
	private String selectedMusicName = ""; // 选中的音乐故事
	/**
	 * Comma-separated track names returned by the music or story picker; saveChildModel copies the
	 * one for the current mode into selectedMusicName and uploads only when it is non-empty.
	 */
	private String songSelectedMusicName = "";
	private String storySelectedMusicName = "";
	/**
	 * fileUploadFinishWhat is the message the upload thread sends on success; songCycleMode and
	 * storyCycleMode stay -1 until a picker reply or a stored row sets them, and -1 keeps the
	 * row's cycle mode on save.
	 */
	private int fileUploadFinishWhat = 0x0c, songCycleMode = -1, storyCycleMode = -1; // 音乐故事css保存成功的标记
	/**
	 * A value of -1 keeps the stored timer on save; other values are seconds, turned into a label
	 * through secondMap.
	 */
	private int songSecond = -1, storySecond = -1; // 音乐和故事的时间定时
	/**
	 * Builds the dm commands that turn a mode on or off.
	 */
	private DMBase base = new DMBase();
	private TransactionOperationBo modelBo = new TransactionOperationBo();
	/**
	 * modelBo and toList are reused by each save; toList is cleared before modelBo is added, so
	 * every transaction carries exactly one table operation.
	 */
	private List<TransactionOperationBo> toList = new ArrayList<TransactionOperationBo>();
	private int songOrder = 0, storyOrder = 0; // 开关状态值，0为关，1为开
	/**
	 * Maps a timer length in seconds to its index in timesArr, e.g. 1200 to 3; initSeconds fills
	 * it before any panel is shown.
	 */
	private Map<Integer, Integer> secondMap = new HashMap<Integer, Integer>();
	private int isHiddenChildSong = 0, isHiddenStory = 0; //  0隐藏界面，1为显示界面
	/**
	 * Mode being edited or controlled: 4 is song, 3 is story; save, control and the picker replies
	 * all branch on it.
	 */
	private int childType = 4;
	private int qgType = 1; // 1进入音乐选择列表，2保存设置
	
	/**
	 * 保存监听
	 */
	private Handler saveHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Handles three messages: 0x04 is the timeout posted 2.5 s after a device query,
			// fileUploadFinishWhat is posted by the FTP thread after a successful upload, and 0x28
			// is posted by onQueryDevice when a picker query succeeds.
			int msgWhat = msg.what;
			if (saveHandler != null) {
				// Timeout: closes the progress popup and detaches the query listener, so
				// onQueryDevice no longer fires for this query.
				if (msgWhat == 0x04) {
					if (popupWindow != null && popupWindow.isShowing()) {
						PopupWindowUtil.disPopup(popupWindow);
					}
					reMoveQgListener();
					ToastUtil.showToast(context, R.string.settingNotWifi);
				} else {
					// Runs saveRGB on this handler's thread once the track list has been uploaded.
					if (msgWhat == fileUploadFinishWhat) {
						saveRGB();
					}
					if (msgWhat == 0x28) { // 查询到设备
						// Opens the picker for the mode in childType with the current cycle mode
						// (-1 if none); the choice comes back as broadcast event 110 or 111.
						if (childType == 4) {
							if (popupWindow != null && popupWindow.isShowing()) {
								PopupWindowUtil.disPopup(popupWindow);
							}
							Intent songInent = new Intent(context, MusicOrStoryActivity.class);
							Bundle bundle = new Bundle();
							songInent.putExtra("event", 110);
							songInent.putExtra("wifiDevice", wifiDevice);
							songInent.putExtra("cycleMode", songCycleMode);
							songInent.putExtras(bundle);
							startActivity(songInent);
						}
						if (childType == 3) {
							if (popupWindow != null && popupWindow.isShowing()) {
								PopupWindowUtil.disPopup(popupWindow);
							}
							Intent storyIntent = new Intent(context, MusicOrStoryActivity.class);
							Bundle bundle = new Bundle();
							storyIntent.putExtra("event", 111);
							storyIntent.putExtra("wifiDevice", wifiDevice);
							storyIntent.putExtra("cycleMode", storyCycleMode);
							storyIntent.putExtras(bundle);
							startActivity(storyIntent);
						}
					}
				}
			}
		}

	};
	
	/**
	 * Detaches this activity from query-device callbacks, so onQueryDevice stops firing until it
	 * is added again.
	 */
	private void reMoveQgListener(){
		CmdListenerManage.getInstance().removeQgListener(this);
	}

	/**
	 * 发送cmd命令
	 */
	private void saveRGB() {

		// Builds and sends the table write for the mode in childType. If a local row exists for
		// this user, device and type, cmdHead is 1 and its model number is reused; otherwise
		// cmdHead is 0 and StringUtil.getAvailableIndex picks a number based on those the device
		// already uses. Cycle mode and timer are copied only when not -1, so unchanged settings
		// keep the row's values. The device's answer arrives in MyReceiver as flag 263.
		try {
			// Created once with this device and user; later saves reuse the object and overwrite
			// the fields set below.
			if (yunModel == null) {
				yunModel = new YunModel();
				yunModel.setUid(wifiDevice.getUid());
				yunModel.setUsername(wa.getU_id());
			}
			int cmdHead = 0;
			int mo = 1; // 用于判断modeno值
			// 查询有没有本地有没有数据，有数据获取modeno值,没有获取可用的modeno值
			List<YunModel> yms = new YunModelDao(context).queryAllYunModel(wa.getU_id(), wifiDevice.getUid(), childType);
			if (yms != null && yms.size() > 0) {
				cmdHead = 1;
				mo = yms.get(0).getModelNo();
			} else {
				cmdHead = 0;
				int availableNo = StringUtil.getAvailableIndex(new YunModelDao(context).queryAllTimmingNoByUid(wifiDevice.getUid(), wa.getU_id())); // 获取可用的modeno值
				mo = availableNo;
			}
			yunModel.setModelNo(mo);
			yunModel.setModelType(childType);
			if (childType == 4) {
				// 代表更新歌曲的模式
				if (songCycleMode != -1) {
					yunModel.setCycleMode(songCycleMode);
				}
				if (songSecond != -1) {
					yunModel.setSecond(songSecond);
				}
				if (!"".equals(songCluSters) && !"".equals(songPlayload) && songCommandIdentifierField != -1) {
					yunModel.setCluSters(songCluSters);
					yunModel.setCommandIdentifierField(songCommandIdentifierField);
					yunModel.setPlayload(songPlayload);
				}
			} else if (childType == 3) {
				// 代表更新故事的模式
				if (storyCycleMode != -1) {
					yunModel.setCycleMode(storyCycleMode);
				}
				if (storySecond != -1) {
					yunModel.setSecond(storySecond);
				}
				if (!"".equals(storyCluSters) && !"".equals(storyPlayload) && storyCommandIdentifierField != -1) {
					yunModel.setCluSters(storyCluSters);
					yunModel.setCommandIdentifierField(storyCommandIdentifierField);
					yunModel.setPlayload(storyPlayload);
				}
			}
			yunModelCmd = new TableOperationCmd().getModifyTableCmd(cmdHead, yunModel, "yunModel");
			modelBo.setCmd(yunModelCmd);
			modelBo.setTableObject(yunModel);
			modelBo.setDataLen(yunModelCmd.length);
			toList.clear();
			toList.add(modelBo);
			// Allows one re-read and retry if the device answers 0xFB.
			isFirstRt = true;
			// The app session id is sent only when SocketModel reports mode 2 for this device;
			// otherwise 0 is sent.
			int sessionID = 0;
			if (SocketModel.getModel(context, wifiDevice.getUid()) == 2){
				sessionID = MicroSmartApplication.getInstance().getSessionId();
			}
			toCmd = new TransactionOperationCmd().getTransactionOperationCmd(wifiDevice.getUid(),sessionID, toList);
			// The reply is broadcast on yunduoChildSet_action and handled by MyReceiver.
			transactionOperationAction.tableManage(toCmd, wifiDevice, Constant.yunduoChildSet_action, false, 4);

		} catch (Exception e) {
			// Any failure while building the command closes the progress popup and reports a
			// failed operation.
			PopupWindowUtil.disPopup(popupWindow);
			ToastUtil.showToast(context, R.string.oper_fail);
			e.printStackTrace();
		}
	}

	/**
	 * 显示音乐或者故事界面
	 * 
	 * @param currentType
	 */
	private void showChildMode(int currentType) {
		// 显示音乐界面的数据内容
		if (currentType == 4) {
			// Copies the stored row for this device and mode into the song fields and labels; with
			// no row nothing changes. A stored timer of 1800 gives secondMap index 4, so childtime
			// shows timesArr[4]; a stored 0 maps to index 0, the same label as 300.
			YunModel model = yunModelDao.queryAllYunNoByUidAndNameAndType(wifiDevice.getUid(), wifiDevice.getUsername(), currentType);
			if (model != null) {
				songCluSters = model.getCluSters();
				songCommandIdentifierField = model.getCommandIdentifierField();
				songPlayload = model.getPlayload();
				songSecond = model.getSecond(); // 以秒为单位
				int number = secondMap.get(songSecond);
				childtime.setText(timesArr[number]);
				String cluSters = model.getCluSters();
				// Only clusters 0003 and 0800 have labels; any other value leaves the previous
				// text.
				if ("0003".equals(cluSters)) {
					child_light.setText("彩光");
				} else if ("0800".equals(cluSters)) {
					child_light.setText("白灯");
				}
				songCycleMode = model.getCycleMode();
				// Cycle modes 1 to 4 each have a label; other values leave the text unchanged.
				if (songCycleMode == 1) {
					childmusic.setText("单曲循环");
				} else if (songCycleMode == 2) {
					childmusic.setText("按序播放");
				} else if (songCycleMode == 3) {
					childmusic.setText("随机播放");
				} else if (songCycleMode == 4) {
					childmusic.setText("单曲播放");
				}
			}
		}
		// 显示故事界面的数据内容
		if (currentType == 3) {
			// Same steps as the song branch, filling the story fields and labels.
			YunModel model = yunModelDao.queryAllYunNoByUidAndNameAndType(wifiDevice.getUid(), wifiDevice.getUsername(), currentType);
			if (model != null) {
				storyCluSters = model.getCluSters();
				storyCommandIdentifierField = model.getCommandIdentifierField();
				storyPlayload = model.getPlayload();
				storySecond = model.getSecond();
				int number = secondMap.get(storySecond);
				stroytime.setText(timesArr[number]);
				String cluSters = model.getCluSters();
				if ("0003".equals(cluSters)) {
					story_light.setText("彩光");
				} else if ("0800".equals(cluSters)) {
					story_light.setText("白灯");
				}
				storyCycleMode = model.getCycleMode();
				if (storyCycleMode == 1) {
					storymusic.setText("单曲循环");
				} else if (storyCycleMode == 2) {
					storymusic.setText("按序播放");
				} else if (storyCycleMode == 3) {
					storymusic.setText("随机播放");
				} else if (storyCycleMode == 4) {
					storymusic.setText("单曲播放");
				}
			}
		}
	}

	/**
	 * 获取目标表格并处理，显示数据内容
	 */
	private void readShow() {
		// Refreshes whichever panel is not open for editing: story when the song panel is closed,
		// song when the story panel is closed. Before any editing both flags are 0, so both panels
		// are refreshed.
		if (isHiddenChildSong == 0) {
			showChildMode(3);
		}
		if (isHiddenStory == 0) {
			showChildMode(4);
		}
	}

	/**
	 * Moves the refresh requested by onYunduoDfChangeListener onto this handler's thread before it
	 * touches views.
	 */
	private Handler statusListenHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case statusChangeRefreshWhat:
				// 获取开关状态并显示
				initChildMode();
				break;
			}
		}
	};

	/**
	 * Message code for that refresh.
	 */
	private static final int statusChangeRefreshWhat = 0x01;
	
	/**
	 * 初始化故事和音乐界面的内容以及开关状态显示
	 */
	private void initChildMode() {
		// Starts from a blank state: both panels hidden, both switches showing kaiguan1, all edit
		// markers hidden and both order flags 0.
		child_music.setVisibility(View.GONE);
		speakstory.setVisibility(View.GONE);
		buttomview.setVisibility(View.VISIBLE);
		listen_control.setImageResource(R.drawable.kaiguan1);
		story_control.setImageResource(R.drawable.kaiguan1);
		image1.setVisibility(View.INVISIBLE);
		image2.setVisibility(View.INVISIBLE);
		image3.setVisibility(View.INVISIBLE);
		image4.setVisibility(View.INVISIBLE);
		image5.setVisibility(View.INVISIBLE);
		image6.setVisibility(View.INVISIBLE);
		
		songOrder = 0;
		storyOrder = 0;
		// 初始化音乐和故事界面
		showChildMode(4);
		showChildMode(3);
		// 获取开关状态并显示
		deviceStatus = deviceStatusDao.queryDeviceStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
		if (deviceStatus != null) {
			int currentType = deviceStatus.getCurrentType();
			if (currentType == 4) {
				int order = deviceStatus.getCurrentOrder();
				if (order == 1) {
					listen_control.setImageResource(R.drawable.kaiguan2);
					child_music.setVisibility(View.VISIBLE);
					speakstory.setVisibility(View.GONE);
					// Edit markers of the song panel follow isEdit, while the story branch below
					// always hides its markers.
					if (isEdit == 0) {
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.VISIBLE);
						image3.setVisibility(View.VISIBLE);
					} else {
						image1.setVisibility(View.INVISIBLE);
						image2.setVisibility(View.INVISIBLE);
						image3.setVisibility(View.INVISIBLE);
					}
					buttomview.setVisibility(View.GONE);
					songOrder = 1;
				} else {
					songOrder = 0;
				}
			} else if (currentType == 3) {
				int order = deviceStatus.getCurrentOrder();
				if (order == 1) {
					story_control.setImageResource(R.drawable.kaiguan2);
					speakstory.setVisibility(View.VISIBLE);
					image4.setVisibility(View.INVISIBLE);
					image5.setVisibility(View.INVISIBLE);
					image6.setVisibility(View.INVISIBLE);
					buttomview.setVisibility(View.GONE);
					storyOrder = 1;
				} else {
					storyOrder = 0;
				}
			}
		}
	}

	@Override
	protected int getContentViewID() {
		return R.layout.child_mode;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		actionType = 1;
		sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); // 判断是否有sd卡
		wa = MicroSmartApplication.getInstance();
		wa.setCurrentActivityFlag(Constant.YUNDUOCHILDSETACTIVITY);
		// The calling screen passes the device as the wifiDevice extra.
		wifiDevice = (WifiDevices) getIntent().getSerializableExtra("wifiDevice");
		dmAction = new DmAction(context);
		queryDeviceAction = new QueryDeviceAction(context);
		transactionOperationAction = new TransactionOperationAction(context);
		deviceStatusDao = new DeviceStatusDao(context);
		readTablesAction = new ReadTablesAction(context);
		yunModelDao = new YunModelDao(context);
		// Timer labels, indexed by the values in secondMap.
		timesArr = context.getResources().getStringArray(R.array.time);
		// Views and secondMap must be ready before initChildMode below writes stored values into
		// them.
		initView();
		initSeconds();
		// An earlier receiver is unregistered before a new one is registered, so replies are not
		// handled twice.
		if(receiver != null){
			BroadcastUtil.unregisterBroadcast(receiver, context);
		}
		receiver = new MyReceiver();
		// Registered before the table read, so its reply (flag 13 with actionType 1) reaches
		// readShow.
		BroadcastUtil.recBroadcast(receiver, context, Constant.yunduoChildSet_action);
		if (wifiDevice != null) {
			// 读取对应的表格
			int[] tableNos = { 9 };
			// Requests table 9 from the device; the answer comes back through MyReceiver.
			readTablesAction.read(tableNos, wifiDevice.getUid(), Constant.yunduoChildSet_action);
		}
		// 初始化儿童模式界面上的内容
		initChildMode();
	}

	/**
	 * 初始化各种UI控件
	 */
	private void initView() {
		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		image3 = (ImageView) findViewById(R.id.image3);
		image4 = (ImageView) findViewById(R.id.image4);
		image5 = (ImageView) findViewById(R.id.image5);
		image6 = (ImageView) findViewById(R.id.image6);
		child_light = (TextView) findViewById(R.id.child_light);
		story_light = (TextView) findViewById(R.id.story_light);
		childmusic = (TextView) findViewById(R.id.childmusic);
		storymusic = (TextView) findViewById(R.id.storymusic);
		childtime = (TextView) findViewById(R.id.childtime);
		stroytime = (TextView) findViewById(R.id.stroytime);

		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		right = (TextView) findViewById(R.id.right);
		right.setOnClickListener(this);
		titleleft = (TextView) findViewById(R.id.titleleft);
		titleleft.setOnClickListener(this);
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleBtnRight = (ImageButton) findViewById(R.id.ivTitleBtnRight);

		listen_control = (ImageView) findViewById(R.id.listen_control);
		listen_control.setOnClickListener(this);
		story_control = (ImageView) findViewById(R.id.story_control);
		story_control.setOnClickListener(this);
		// 聆听部分的按钮点击事件
		child_music = (LinearLayout) findViewById(R.id.child_music);
		speakstory = (LinearLayout) findViewById(R.id.speakstory);
		child_time_set = (LinearLayout) findViewById(R.id.child_time_set);
		child_time_set.setOnClickListener(this);
		child_choose_music = (LinearLayout) findViewById(R.id.child_choose_music);
		child_choose_music.setOnClickListener(this);
		song_rgb_chose = (LinearLayout) findViewById(R.id.song_rgb_chose);
		song_rgb_chose.setOnClickListener(this);

		// 讲故事部分的按钮点击事件
		story_time_set = (LinearLayout) findViewById(R.id.story_time_set);
		story_time_set.setOnClickListener(this);
		story_choose_music = (LinearLayout) findViewById(R.id.story_choose_music);
		story_choose_music.setOnClickListener(this);
		story_rgb_chose = (LinearLayout) findViewById(R.id.story_rgb_chose);
		story_rgb_chose.setOnClickListener(this);

		// 设置标题参数
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnRight.setVisibility(View.GONE);
		right.setVisibility(View.VISIBLE);
		right.setText("编辑");
		ivTitleName.setText("儿童模式");
		buttomview = findViewById(R.id.buttomview);
	}

	/**
	 * 初始化定时时间
	 */
	private void initSeconds() {
		// Each allowed timer length in seconds maps to its timesArr position, from 300 (5 minutes)
		// at 0 up to 10800 (3 hours) at 8.
		secondMap.clear();
		secondMap.put(300, 0);
		secondMap.put(600, 1);
		secondMap.put(900, 2);
		secondMap.put(1200, 3);
		secondMap.put(1800, 4);
		secondMap.put(2400, 5);
		secondMap.put(3600, 6);
		secondMap.put(7200, 7);
		secondMap.put(10800, 8);
		// 0 shares index 0 with 300, so an unset timer shows the first label.
		secondMap.put(0, 0);// 无效值
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The first tap enters edit mode for the mode named by the stored status; the second tap
		// starts the save chain.
		case R.id.right:
			if (isEdit == 1) {
				// Story is chosen only when the stored current type is 3; any other or missing
				// status opens the song panel.
				deviceStatus = deviceStatusDao.queryDeviceStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
				buttomview.setVisibility(View.GONE);
				if (deviceStatus != null && deviceStatus.getCurrentType() == 3) {
					speakstory.setVisibility(View.VISIBLE);
					story_control.setImageResource(R.drawable.kaiguan2);
					image4.setVisibility(View.VISIBLE);
					image5.setVisibility(View.VISIBLE);
					image6.setVisibility(View.VISIBLE);
					isHiddenStory = 1;
					isHiddenChildSong = 0;
					childType = 3;
				} else {
					child_music.setVisibility(View.VISIBLE);
					speakstory.setVisibility(View.GONE);
					listen_control.setImageResource(R.drawable.kaiguan2);
					image1.setVisibility(View.VISIBLE);
					image2.setVisibility(View.VISIBLE);
					image3.setVisibility(View.VISIBLE);
					isHiddenChildSong = 1;
					isHiddenStory = 0;
					childType = 4;
				}
				right.setText("保存");
				ivTitleBtnLeft.setVisibility(View.GONE);
				titleleft.setVisibility(View.VISIBLE);
				titleleft.setText("取消");

				isEdit = 0;
			} else {
				// Removing before adding keeps a single registration when save is tapped
				// repeatedly.
				CmdListenerManage.getInstance().removeQgListener(this);
				CmdListenerManage.getInstance().addQgListener(this);
				checkLocalNet();
				
			}
			break;
		case R.id.ivTitleBtnLeft:
			finish();
			break;
		case R.id.listen_control: // 儿歌模式
			// childType switches to song on every tap, edit or not, so the next save or picker
			// acts on songs.
			childType = 4;
			// In edit mode the switch only opens or closes the song panel on screen; outside edit
			// mode the tap sends an on/off command to the device.
			if (isEdit == 0) {
				if (isHiddenChildSong == 0) {
					isHiddenChildSong = 1;
					isHiddenStory = 0;
					listen_control.setImageResource(R.drawable.kaiguan2);
					story_control.setImageResource(R.drawable.kaiguan1);
					child_music.setVisibility(View.VISIBLE);
					speakstory.setVisibility(View.GONE);
					image1.setVisibility(View.VISIBLE);
					image2.setVisibility(View.VISIBLE);
					image3.setVisibility(View.VISIBLE);
				} else if (isHiddenChildSong == 1) {
					listen_control.setImageResource(R.drawable.kaiguan1);
					story_control.setImageResource(R.drawable.kaiguan1);
					child_music.setVisibility(View.GONE);
					speakstory.setVisibility(View.INVISIBLE);
					isHiddenChildSong = 0;
				}
			} else if (isEdit == 1) {
				controlModel();
			}

			break;
		case R.id.child_time_set:
			// The timer screen's choice comes back as broadcast event 107 with the new seconds and
			// label.
			if (isEdit == 0) {
				// 跳到定时的界面，选择时间
				Intent timeintent = new Intent(context, TimeSetActivity.class);
				timeintent.putExtra("event", 107);
				timeintent.putExtra("second", songSecond);
				startActivity(timeintent);
			}
			break;
		case R.id.child_choose_music:
			if (isEdit == 0) {
				// qgType 1 tells the query reply to open the picker rather than save; the device
				// is queried first, with a 2.5 s timeout and a progress popup, and navigation
				// happens only after it answers.
				qgType = 1;
				CmdListenerManage.getInstance().removeQgListener(this);
				CmdListenerManage.getInstance().addQgListener(this);
				byte[] qgCmd = CmdUtil.getQueryAssignOutletCmd(wifiDevice.getUid());
				queryDeviceAction.queryDevice(qgCmd, Constant.yunduoChildSet_action);
				saveHandler.sendEmptyMessageDelayed(0x04, 2500);
				// 进度条
				View progress_view = LayoutInflater.from(context).inflate(R.layout.progress_popup, null);
				popupWindow = new PopupWindow(progress_view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				PopupWindowUtil.initPopup(popupWindow, context);
				popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
			}
			break;
		case R.id.song_rgb_chose: // 儿歌RGB跟换
			if (isEdit == 0) {
				// 跳到灯光颜色选择的界面
				Intent songRgbIntent = new Intent(context, ModelRGBSelectActivity.class);
				songRgbIntent.putExtra("wifiDevice", wifiDevice);
				songRgbIntent.putExtra("destination", Constant.yunduoChildSet_action);
				songRgbIntent.putExtra("event", 104);
				// defaultShow tells the colour screen which light type to start on: 1 for cluster
				// 0003, 2 for 0800, omitted otherwise; its choice comes back as event 104.
				if ("0003".equals(songCluSters)) {
					songRgbIntent.putExtra("defaultShow", 1);
				} else if ("0800".equals(songCluSters)) {
					songRgbIntent.putExtra("defaultShow", 2);
				}
				startActivity(songRgbIntent);
			}
			break;
		case R.id.story_control:
			// Same handling as the song switch, but for story (type 3) through control().
			childType = 3;
			if (isEdit == 0) {
				if (isHiddenStory == 0) {
					isHiddenStory = 1;
					isHiddenChildSong = 0;
					story_control.setImageResource(R.drawable.kaiguan2);
					listen_control.setImageResource(R.drawable.kaiguan1);
					speakstory.setVisibility(View.VISIBLE);
					child_music.setVisibility(View.GONE);
					image4.setVisibility(View.VISIBLE);
					image5.setVisibility(View.VISIBLE);
					image6.setVisibility(View.VISIBLE);
					buttomview.setVisibility(View.GONE);
				} else if (isHiddenStory == 1) {
					isHiddenStory = 0;
					story_control.setImageResource(R.drawable.kaiguan1);
					listen_control.setImageResource(R.drawable.kaiguan1);
					speakstory.setVisibility(View.INVISIBLE);
					child_music.setVisibility(View.GONE);
				}
			} else if (isEdit == 1) {
				control();
			}
			break;
		case R.id.story_time_set:
			if (isEdit == 0) {
				// 跳到定时的界面，选择时间
				Intent timeintent = new Intent(context, TimeSetActivity.class);
				timeintent.putExtra("event", 108);
				timeintent.putExtra("second", storySecond);
				startActivity(timeintent);
			}
			break;
		case R.id.story_choose_music:
			if (isEdit == 0) {
				qgType = 1;
				CmdListenerManage.getInstance().removeQgListener(this);
				CmdListenerManage.getInstance().addQgListener(this);
				byte[] qgCmd = CmdUtil.getQueryAssignOutletCmd(wifiDevice.getUid());
				queryDeviceAction.queryDevice(qgCmd, Constant.yunduoChildSet_action);
				saveHandler.sendEmptyMessageDelayed(0x04, 2500);
				// 进度条
				View progress_view = LayoutInflater.from(context).inflate(R.layout.progress_popup, null);
				popupWindow = new PopupWindow(progress_view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				PopupWindowUtil.initPopup(popupWindow, context);
				popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
			}
			break;
		case R.id.story_rgb_chose: // 故事RGB跟换
			if (isEdit == 0) {
				// 跳到灯光颜色选择的界面
				Intent storyRgbIntent = new Intent(context, ModelRGBSelectActivity.class);
				storyRgbIntent.putExtra("wifiDevice", wifiDevice);
				storyRgbIntent.putExtra("destination", Constant.yunduoChildSet_action);
				// The story colour choice comes back as event 103.
				storyRgbIntent.putExtra("event", 103);
				if ("0003".equals(storyCluSters)) {
					storyRgbIntent.putExtra("defaultShow", 1);
				} else if ("0800".equals(storyCluSters)) {
					storyRgbIntent.putExtra("defaultShow", 2);
				}
				startActivity(storyRgbIntent);
			}
			break;
		case R.id.titleleft:
			// Cancel: leaves edit mode and restores the panels from the stored status; values
			// already received from sub-screens stay in the song and story fields. With no stored
			// status the panels keep their current visibility.
			right.setText("编辑");
			titleleft.setVisibility(View.GONE);
			ivTitleBtnLeft.setVisibility(View.VISIBLE);
			ivTitleBtnLeft.setImageResource(R.drawable.back_head);
			deviceStatus = deviceStatusDao.queryDeviceStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
			if (deviceStatus != null) {
				int currentType = deviceStatus.getCurrentType();
				int currentOrder = deviceStatus.getCurrentOrder();
				if (currentType == 4 && currentOrder == 1) {
					speakstory.setVisibility(View.GONE);
					story_control.setImageResource(R.drawable.kaiguan1);
					child_music.setVisibility(View.VISIBLE);
					listen_control.setImageResource(R.drawable.kaiguan2);
					buttomview.setVisibility(View.GONE);
				} else if (currentType == 3 && currentOrder == 1) {
					child_music.setVisibility(View.GONE);
					listen_control.setImageResource(R.drawable.kaiguan1);
					speakstory.setVisibility(View.VISIBLE);
					story_control.setImageResource(R.drawable.kaiguan2);
				} else {
					child_music.setVisibility(View.GONE);
					speakstory.setVisibility(View.INVISIBLE);
					listen_control.setImageResource(R.drawable.kaiguan1);
					story_control.setImageResource(R.drawable.kaiguan1);
				}
			}

			isEdit = 1;
			break;

		}

	}

	/**
	 * 控制音乐模式开关
	 */
	private void controlModel() {
		// Sends the opposite of the last known song state: songOrder 0 sends a dm with value 1,
		// songOrder 1 sends 0. The reply arrives as flag 1009, which closes the popup.
		byte[] dm = null;
		// 获取本地索引或者服务器索引
		int sessionId = 0;
		// The session id is used only in SocketModel mode 2, as in the save path.
		if (SocketModel.getModel(context, wifiDevice.getUid())== 2){
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		if (songOrder == 0) {
			dm = base.getYUNModelControlZCL(wifiDevice.getUid(),sessionId, 4, 1);
		} else if (songOrder == 1) {
			dm = base.getYUNModelControlZCL(wifiDevice.getUid(),sessionId, 4, 0);
		}

		// dm stays null only if songOrder is neither 0 nor 1, and then nothing is sent.
		if (dm != null) {
			// 进度条
			View progress_view = LayoutInflater.from(this).inflate(R.layout.progress_popup, null);
			popupWindow = new PopupWindow(progress_view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			PopupWindowUtil.initPopup(popupWindow, context);
			popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);

			dmAction.dmControl(dm, wifiDevice, Constant.yunduoChildSet_action, true, 4);
		}
	}

	/**
	 * 控制讲故事的开关
	 */
	private void control() {
		// Story counterpart of controlModel, using storyOrder and type 3.
		byte[] dm = null;
		// 获取本地索引或者服务器索引
		int sessionId = 0;
		if (SocketModel.getModel(context, wifiDevice.getUid())== 2){
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		if (storyOrder == 0) {
			dm = base.getYUNModelControlZCL(wifiDevice.getUid(),sessionId, 3, 1);
		} else if (storyOrder == 1) {
			dm = base.getYUNModelControlZCL(wifiDevice.getUid(),sessionId, 3, 0);
		}

		if (dm != null) {
			// 进度条
			View progress_view = LayoutInflater.from(this).inflate(R.layout.progress_popup, null);
			popupWindow = new PopupWindow(progress_view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			PopupWindowUtil.initPopup(popupWindow, context);
			popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);

			dmAction.dmControl(dm, wifiDevice, Constant.yunduoChildSet_action, true, 4);
		}
	}
	
	/**
	 * 执行查询指定插座命令
	 */
	private void checkLocalNet(){
		// A result of -1 or 2 from WifiUtil.checkNet stops the save with a message; any other
		// value starts the device query.
		int wifiFlag = WifiUtil.checkNet(context);
		if (wifiFlag == -1) {
			ToastUtil.showToast(context, R.string.net_not_connect);
			LogUtil.e(context, R.string.net_not_connect);
		} else {
			if (wifiFlag == 2) {
				ToastUtil.showToast(context, R.string.settingNotWifi);
				LogUtil.e(context, R.string.settingNotWifi);
			} else {
				// actionType 2 routes later table-read replies to the save path, and qgType 2
				// makes the query reply call saveChildModel.
				actionType = 2;
				qgType = 2;
				byte[] qgCmd = CmdUtil.getQueryAssignOutletCmd(wifiDevice.getUid());
				queryDeviceAction.queryDevice(qgCmd, Constant.yunduoChildSet_action);
				saveHandler.sendEmptyMessageDelayed(0x04, 2500);
				// 进度条
				View progress_view = LayoutInflater.from(this).inflate(R.layout.progress_popup, null);
				popupWindow = new PopupWindow(progress_view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				PopupWindowUtil.initPopup(popupWindow, context);
				popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
			}
		}
	}

	/**
	 * 本地数据库的操作
	 */
	private void doDatabaseOper() {
		// Called only after the device reports a successful table write (status 0 under flag 263),
		// so the local copy follows the device.
		if (yunModel != null) {
			YunModelDao yunModelDao = new YunModelDao(context);
			yunModelDao.updYunModel(yunModel);
		}
	}

	/**
	 * 保存音乐模式设置的内容,发送css
	 */
	private void saveChildModel() {
		try {
			// A non-empty track list for the current mode is uploaded first, and the table write
			// follows the upload; with no list the table write is sent straight away.
			selectedMusicName = ""; // 先初始化
			if (childType == 4) {// 表示有音乐选择
				selectedMusicName = songSelectedMusicName;
			} else if (childType == 3) {
				selectedMusicName = storySelectedMusicName;
			}
			if (!"".equals(selectedMusicName)) {
				saveMusic(); // 表示选择有音乐
			} else {
				saveRGB(); // 表示选择有灯光颜色
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Remote folder for the upload, appended to Constant.DEFAULT_FTP_URL; the upload thread reads
	 * it when it runs.
	 */
	private String value; // css


	/**
	 * 保存音乐
	 */
	private void saveMusic() {
		// Writes the track list for the current mode to a local file under /sdcard/Download and
		// uploads it to the device over FTP: song.lst to /song for type 4, story.lst to /story for
		// type 3.
		value = null;
		String name = null;

		if (selectedMusicName != null && !"".equals(selectedMusicName)) {
			if (childType == 4) {
				name = "song.lst";
				value = "/song";
			} else if (childType == 3) {
				name = "story.lst";
				value = "/story";
			}
		}
		file = new File("/sdcard/Download/" + name);
		// Removes any list file left from an earlier save before writing.
		if (file.exists()) {
			file.delete();
		}
		// One write per comma-separated name; for example "a.mp3,b.mp3" gives two writes to the
		// same file.
		String[] musicArr = selectedMusicName.split(",");
		if (musicArr != null && musicArr.length > 0) {
			FileUtil fileUtil = new FileUtil();
			for (int k = 0; k < musicArr.length; k++) {
				fileUtil.writeTxtToFile(musicArr[k], "/sdcard/Download/", name);
			}
			// ftp上传文件
			new Thread(new Runnable() {
				public void run() {
					try {
						new FTP(wifiDevice.getUdpIp().trim()).uploadSingleFile(file, Constant.DEFAULT_FTP_URL+ value, new FTP.UploadProgressListener() {
									public void onUploadProgress(
											String currentStep, long uploadSize,
											File file) {
										// Progress steps are told apart by these exact strings
										// from the FTP helper.
										if (currentStep.equals("ftp文件上传成功")) {
											// 上传成功
											saveHandler
													.sendEmptyMessage(fileUploadFinishWhat);
										} else if (currentStep
												.equals("ftp文件正在上传")) {
											Log.d(TAG, "-----shangchuan---%");
										} else if (currentStep
												.equals("ftp文件上传失败")) {
											// 上传失败
											saveHandler.post(new Runnable() {
												public void run() {
													PopupWindowUtil
															.disPopup(popupWindow);
													ToastUtil.showToast(context,
															R.string.oper_fail);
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
								ToastUtil.showToast(context, R.string.oper_fail);
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * 查询目标数据表后，处理结果，发送ttc命令
	 */
	private void saveRGBAgain() {
		// Retry of saveRGB after the device answered 0xFB and table 9 was read again. It uses the
		// yunModel set by that first call and sets isFirstRt to false, so a second 0xFB or a later
		// failing read ends with the failure message. Only UnsupportedEncodingException is caught
		// here.
		try {
			int cmdHead = 0;
			int mo = 1; // 用于判断modeno值
			// 查询本地有没有数据，有数据获取modeno值
			List<YunModel> yms = new YunModelDao(context).queryAllYunModel(wa.getU_id(), wifiDevice.getUid(), childType);
			if (yms != null && yms.size() > 0) {
				cmdHead = 1;
				mo = yms.get(0).getModelNo();
			} else {
				cmdHead = 0;
				mo = StringUtil.getAvailableIndex(new YunModelDao(context).queryAllTimmingNoByUid(wifiDevice.getUid(), wa.getU_id()));
			}
			yunModel.setModelNo(mo);
			yunModel.setModelType(childType);
			if (childType == 4) {
				// 代表更新歌曲的模式
				if (songCycleMode != -1) {
					yunModel.setCycleMode(songCycleMode);
				}
				if (songSecond != -1) {
					yunModel.setSecond(songSecond);
				}
				if (!"".equals(songCluSters) && !"".equals(songPlayload) && songCommandIdentifierField != -1) {
					yunModel.setCluSters(songCluSters);
					yunModel.setCommandIdentifierField(songCommandIdentifierField);
					yunModel.setPlayload(songPlayload);
				}
			} else if (childType == 3) {
				// 代表更新故事的模式
				if (storyCycleMode != -1) {
					yunModel.setCycleMode(storyCycleMode);
				}
				if (storySecond != -1) {
					yunModel.setSecond(storySecond);
				}
				if (!"".equals(storyCluSters) && !"".equals(storyPlayload) && storyCommandIdentifierField != -1) {
					yunModel.setCluSters(storyCluSters);
					yunModel.setCommandIdentifierField(storyCommandIdentifierField);
					yunModel.setPlayload(storyPlayload);
				}
			}
			yunModelCmd = new TableOperationCmd().getModifyTableCmd(cmdHead, yunModel, "yunModel");
			modelBo.setCmd(yunModelCmd);
			modelBo.setTableObject(yunModel);
			modelBo.setDataLen(yunModelCmd.length);
			toList.clear();
			toList.add(modelBo);
			isFirstRt = false;
			// Same session choice as in saveRGB, written inline: the app session id in SocketModel
			// mode 2, else 0.
			toCmd = new TransactionOperationCmd().getTransactionOperationCmd(wifiDevice.getUid(),
					SocketModel.getModel(context, wifiDevice.getUid()) == 2 ? wa.getSessionId() : 0, toList);
			transactionOperationAction.tableManage(toCmd, wifiDevice, Constant.yunduoChildSet_action, false, 4);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers for device status changes each time the screen comes back; onDestroy removes
		// the listener.
		wa.setCurrentActivityFlag(Constant.YUNDUOCHILDSETACTIVITY);
		CmdListenerManage.getInstance().addYunduoDfChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		// Stops each action helper, then unregisters the receiver and both listeners before the
		// superclass teardown.
		if(readTablesAction != null){
			readTablesAction.mFinish();
		}
		if(transactionOperationAction != null){
			transactionOperationAction.mFinish();
		}
		if(queryDeviceAction != null){
			queryDeviceAction.mFinish();
		}
		if(dmAction != null){
			dmAction.mFinish();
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
		// The query listener is dropped whenever the screen is paused; save and the pickers add it
		// again before each query.
		CmdListenerManage.getInstance().removeQgListener(this);
	}

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// All results come through this receiver. Sub-screen replies are matched by event
			// first (110, 111, 107, 108, 104, 103); only when the event is none of those is flag
			// read: 13 for table reads, 263 for table writes, 1007 for device queries, 1009 for dm
			// control and 0xFF for connection changes.
			int event = intent.getIntExtra("event", -1);
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			// This local shadows the deviceStatus field inside onReceive.
			int deviceStatus = intent.getIntExtra("deviceStatus", -1);
			String deviceId = intent.getStringExtra("uid");
			// 返回音乐选择界面的结果信息
			if (event == 110) {
				// 播放模式
				songCycleMode = intent.getIntExtra("cycleMode", -1);
				if (songCycleMode == 1) {
					childmusic.setText("单曲循环");
				} else if (songCycleMode == 2) {
					childmusic.setText("按序播放");
				} else if (songCycleMode == 3) {
					childmusic.setText("随机播放");
				} else if (songCycleMode == 4) {
					childmusic.setText("单曲播放");
				}
				// 获取已选中的音乐用于数据库保存以及显示
				songSelectedMusicName = intent.getStringExtra("selectedMusicName");
			} else if (event == 111) { // 返回故事选择界面的结果信息
				// 播放模式
				storyCycleMode = intent.getIntExtra("cycleMode", -1);
				if (storyCycleMode == 1) {
					storymusic.setText("单曲循环");
				} else if (storyCycleMode == 2) {
					storymusic.setText("按序播放");
				} else if (storyCycleMode == 3) {
					storymusic.setText("随机播放");
				} else if (storyCycleMode == 4) {
					storymusic.setText("单曲播放");
				}
				// 获取已选择的音乐用于数据库保存以及显示
				storySelectedMusicName = intent.getStringExtra("selectedMusicName");
			} else if (event == 107) { // 返回音乐选择时间界面的结果信息
				// Timer result: the label is shown as received, and the seconds are kept for
				// saving.
				songTime = intent.getStringExtra("time");
				songSecond = intent.getIntExtra("second", -1);
				childtime.setText(songTime);
			} else if (event == 108) { // 返回故事选择时间界面的结果信息
				storyTime = intent.getStringExtra("time");
				storySecond = intent.getIntExtra("second", -1);
				stroytime.setText(storyTime);
			} else if (event == 104) { // 返回灯光颜色选择界面的结果信息
				// Colour result: payload, command field and cluster together decide the light
				// written on save.
				songPlayload = intent.getStringExtra("playload");
				songCommandIdentifierField = intent.getIntExtra("commandIdentifierField", -1);
				songCluSters = intent.getStringExtra("cluSters");
				if ("0003".equals(songCluSters)) {
					child_light.setText("彩光");
				} else if ("0800".equals(songCluSters)) {
					child_light.setText("白灯");
				}
			} else if (event == 103) {
				storyPlayload = intent.getStringExtra("playload");
				storyCluSters = intent.getStringExtra("cluSters");
				storyCommandIdentifierField = intent.getIntExtra("commandIdentifierField", -1);
				// 根据不同的cluster显示文字
				if ("0003".equals(storyCluSters)) {
					story_light.setText("彩光");
				} else if ("0800".equals(storyCluSters)) {
					story_light.setText("白灯");
				}
			} else
			// 返回table命令
			if (flag == 13) {
				// Table read result. Event 255 either shows the data (actionType 1) or continues a
				// save retry (actionType 2); any other event during a save ends it as a failure
				// and closes the screen.
				switch (event) {
				case 255:
					if (actionType == 1) { // 代表为读取并显示
						readShow();
					}
					if (actionType == 2) { // 代表保存后重新获取并显示
						// isFirstRt true means this read follows the first 0xFB, so the write is
						// retried once.
						if (isFirstRt) {
							saveRGBAgain();
						} else {
							// 保存后返回执行结果为失败
							isFirstRt = false;
							PopupWindowUtil.disPopup(popupWindow);
							ToastUtil.showToast(context, R.string.oper_fail);
							finish();
						}
					}
					break;
				default:
					// 保存size超出或者其他情况
					if (actionType == 2) { // 代表保存后重新获取并显示
						isFirstRt = false;
						PopupWindowUtil.disPopup(popupWindow);
						ToastUtil.showToast(context, R.string.oper_fail);
						finish();
					}
					break;
				}
			} else if (flag == 263) { // 返回修改目标表格的执行结果
				if (receData != null) {
					// Byte 22 carries the write status: 0 success, 1 failure, 0xFB re-read table 9
					// and retry, 0xFA failure.
					int retStatus = receData[22] & 0xff;
					if (retStatus == 0) { // 修改成功
						// On success the local row is updated, then a dm with value 1 is sent for
						// the saved mode and the title bar returns to its non-edit form.
						doDatabaseOper(); // 修改本地数据库
						// 修改成功，发送dm开灯
						int sessionId = 0;
						if (SocketModel.getModel(context, wifiDevice.getUid())== 2){
							sessionId = MicroSmartApplication.getInstance().getSessionId();
						}
						byte[] dm = null;
						if(childType == 4){
							dm = base.getYUNModelControlZCL(wifiDevice.getUid(), sessionId, 4, 1);
						}else if(childType == 3){
							dm = base.getYUNModelControlZCL(wifiDevice.getUid(), sessionId, 3, 1);
						}
						dmAction.dmControl(dm, wifiDevice, Constant.yunduoChildSet_action, true, 4);
						isEdit = 1;
						right.setText("编辑");
						titleleft.setVisibility(View.GONE);
						ivTitleBtnLeft.setVisibility(View.VISIBLE);
						ivTitleBtnLeft.setImageResource(R.drawable.back_head);
					} else if (retStatus == 0x01) { // 修改失败
						PopupWindowUtil.disPopup(popupWindow);
						ToastUtil.showToast(context, R.string.oper_fail);
					}else if(retStatus == 0xFB){
						
						// saveRGB sets isFirstRt to true, so this re-read happens at most once per
						// save. saveRGBAgain clears it, and a second failing round is reported as a
						// failure.
						if(isFirstRt){
							// SQL数据操作失败,重新获取目标表格数据，然后发送css
							int[] tableNos = new int[1];
							tableNos[0] = 0x09;
							readTablesAction.read(tableNos, wifiDevice.getUid(), Constant.yunduoChildSet_action);
						}else{
							PopupWindowUtil.disPopup(popupWindow);
							ToastUtil.showToast(context, R.string.oper_fail);
						}
					}else if(retStatus == 0xFA){
						PopupWindowUtil.disPopup(popupWindow);
						ToastUtil.showToast(context, R.string.oper_fail);
					}
				}
			} else if (flag == 1007) {// 回调查询指定是否成功
				if (receData != null) {
					// The reply's device id is compared with this screen's device; on a match the
					// device is recorded in SocketModel as mode 1 and qgType picks the next step,
					// as in onQueryDevice.
					String tempUid = StringUtil.bytesToHexString(receData, 7, 12).trim();
					LogUtil.d(TAG,"返回查询指定["+tempUid+"]插座qg结果");
					if (wifiDevice != null && wifiDevice.getUid().equals(tempUid)) {
						SocketModel.saveModel(context, tempUid, 1);
						if (qgType == 1) {
							if (childType == 4) {
								if (popupWindow != null && popupWindow.isShowing()) {
									PopupWindowUtil.disPopup(popupWindow);
								}
								Intent songInent = new Intent(context, MusicOrStoryActivity.class);
								Bundle bundle = new Bundle();
								songInent.putExtra("event", 110);
								songInent.putExtra("wifiDevice", wifiDevice);
								songInent.putExtra("cycleMode", songCycleMode);
								songInent.putExtras(bundle);
								startActivity(songInent);
							}
							if (childType == 3) {
								if (popupWindow != null && popupWindow.isShowing()) {
									PopupWindowUtil.disPopup(popupWindow);
								}
								Intent storyIntent = new Intent(context, MusicOrStoryActivity.class);
								Bundle bundle = new Bundle();
								storyIntent.putExtra("event", 111);
								storyIntent.putExtra("wifiDevice", wifiDevice);
								storyIntent.putExtra("cycleMode", storyCycleMode);
								storyIntent.putExtras(bundle);
								startActivity(storyIntent);
							}
						}
						if(qgType == 2){
							saveChildModel();
						}
					}
				}
			} else if (flag == 1009) { // 返回控制模式结果
				if (receData != null) {
					// Bytes 4 and 5 must be 'd' and 'm' for a dm reply; the uid and the status in
					// byte 22 are then checked.
					char first = (char) (receData[4] & 0xff);
					char second = (char) (receData[5] & 0xff);
					if (first == 'd' && second == 'm') {
						LogUtil.d(TAG,"返回dm结果");
						String retUid = StringUtil.bytesToHexString(receData, 6, 12).trim();
						int retStatus = receData[22] & 0xff;
						if (retUid.equals(wifiDevice.getUid())) {
							PopupWindowUtil.disPopup(popupWindow);
							// Once the uid matches, the popup closes; status 0 leaves edit mode,
							// and status 1 resets actionType to 1 and reports failure.
							if (retStatus == 0) { // 发送dm命令返回成功
								isEdit = 1;
							}
							if (retStatus == 1) { // 发送dm命令返回失败
								actionType = 1;
								ToastUtil.showToast(context, R.string.oper_fail);
							}
						}
					}
				} else {
					// A dm reply without data still closes the popup.
					PopupWindowUtil.disPopup(popupWindow);
				}
				
			} else if(flag == 0xFF){
				// Connection change for this device: closes any popup, and if event 267 reports
				// status 2 while not editing, redraws the panels from stored data.
				if(deviceId != null && deviceId.equals(wifiDevice.getUid())){
					if(popupWindow != null && popupWindow.isShowing()){
						PopupWindowUtil.disPopup(popupWindow);
					}
					if(event == 267){
						if(deviceStatus == 2){//改变为外网
							if(isEdit == 1){//非编辑状态
								initChildMode();
							}
						}
					}
				}
			}
		}

	}

	@Override
	public void onQueryDevice(String uid, int result) {
		// Callback counterpart of the flag 1007 branch. For this device it cancels the 2.5 s
		// timeout, records SocketModel mode 1 and unregisters itself, so it runs once per query;
		// qgType 1 posts 0x28 to open the picker, and qgType 2 continues the save.
		if(wifiDevice != null && wifiDevice.getUid().equals(uid)){
			saveHandler.removeMessages(0x04);
			SocketModel.saveModel(context, uid, 1);
			CmdListenerManage.getInstance().removeQgListener(this);
			if(qgType == 1){
				saveHandler.sendEmptyMessage(0x28);
			}
			if(qgType == 2){
				saveChildModel();
			}
		}
	}

	@Override
	public void onYunduoDfChangeListener(String uid, byte[] buf, int type) {
		// Only type 2 changes for this device count; they trigger initChildMode through
		// statusListenHandler.
		if(type == 2){
			if(uid!= null && uid.equals(wifiDevice.getUid())){
				statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);
			}
		}		
	}
}
