/*
 * Shows and edits one smart outlet, picked by the "device_ID" intent extra and loaded from
 * WifiDevicesDao. From this screen the user can rename, toggle, upgrade or delete the outlet. Each
 * network step sends a command and learns the result through one of three broadcast receivers, one
 * per action constant: ModifyReceiver for modifydevice_action, DeviceCtrlReceiver for
 * testdevice_action and UpdateReceiver for updatedevice_action. Receivers and worker threads pass
 * timeouts, resends and UI changes to the Handlers, keyed by message codes. State shared across
 * these paths lives in fields: socket, deviceID, actionType, outletName and the static
 * currentTestSocketCmd. onDestroy removes pending messages, unregisters all three receivers and
 * nulls the fields, and the Handlers check their own field for null before acting.
 */
package cc.miterio.wioi.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cc.miterio.wioi.R;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.core.CmdListenerManage;
import cc.miterio.wioi.core.DeviceStatusManage;
import cc.miterio.wioi.core.DeviceUpdateAction;
import cc.miterio.wioi.core.ICmdListener.SocketStatusChangeListener;
import cc.miterio.wioi.core.ReadTablesAction;
import cc.miterio.wioi.core.ReconnectAction;
import cc.miterio.wioi.core.TableError;
import cc.miterio.wioi.core.TableManageAction;
import cc.miterio.wioi.core.TableManager;
import cc.miterio.wioi.dao.OperationDao;
import cc.miterio.wioi.data.SocketModel;
import cc.miterio.wioi.mina.MinaService;
import cc.miterio.wioi.update.HardWareVersion;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.util.CmdUtil;
import cc.miterio.wioi.util.InputUtil;
import cc.miterio.wioi.util.LogUtil;
import cc.miterio.wioi.util.PhoneUtil;
import cc.miterio.wioi.util.PopupWindowUtil;
import cc.miterio.wioi.util.PromptPopUtil;
import cc.miterio.wioi.util.StringUtil;
import cc.miterio.wioi.util.ToastUtil;
import cc.miterio.wioi.util.VibratorUtil;
import cc.miterio.wioi.util.WifiUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.wifioutlet.core.HardwareVersionCheck;
import cc.miterio.wioi.wifioutlet.dao.CountdownDao;
import cc.miterio.wioi.wifioutlet.dao.PowerDao;
import cc.miterio.wioi.wifioutlet.dao.TimingDao;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesVersionDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 修改、控制插座主界面
 * 
 */
public class ModifySocketActivity extends BaseFragmentActivity implements OnClickListener,SocketStatusChangeListener{
	/**
	 * Static, so every instance shares it; initView copies it into LogUtil.TAG and onDestroy sets
	 * it to null.
	 */
	private static String TAG = "MofidyDeviceActivity";
	/**
	 * Posted only on the first send of an on/off command, with the timeout delay that matches the
	 * outlet's model; when it fires, testDeviceHandler reconnects or reports failure.
	 */
	private final int DC_TIMEOUT_WHAT = 41;// 超时时间到它未收到特征字来
	/**
	 * Removed when an upgrade permission reply (flag 261) arrives for this outlet.
	 */
	private final int US_TIMEOUT_WHAT = 52;
	/**
	 * Posted 40000 ms after the outlet allows an upgrade; the success frame in UpdateReceiver
	 * removes it before it fires.
	 */
	private final int UK_TIMEOUT_WHAT = 53;// 更新超时40秒后显示失败，去掉提示框

	/**
	 * Model 1 uses the two UDP values and any other model uses the TCP values; for example, model
	 * 1 resends at 800 ms and times out at 1500 ms, while TCP resends at 2000 ms and times out at
	 * 3500 ms.
	 */
	private static int DC_UDP_TIME = 800;
	private static int DC_UDP_TIMEOUT = 1500;
	private static int DC_TCP_TIME = 2000;// 2秒检查一次状态
	private static int DC_TCP_TIMEOUT = 3500;// 控制超时时间（获取不到状态特征字）

	/**
	 * testDeviceHandler resends currentTestSocketCmd on this code; only one resend is scheduled
	 * per first send, because the resend branch arms no new timer.
	 */
	private static final int DC_RESEND_WHAT = 31;
	/**
	 * UpdateReceiver sends this when a table operation for the upgrade reports event 256 with no
	 * data, and updateDeviceHandler then shows the upgrade-timeout toast.
	 */
	private final static int US_RESEND_WHAT = 32;
	private TextView hardversionTv, softversionTv;
	private EditText outletName_et;
	private ImageView showSocketIcon, testSocket;
	/**
	 * Reloaded from the database in initModifyDeviceView and ctrlSocket; modifyOutlet sets its
	 * name before the modify-table command is built from it.
	 */
	private WifiDevices socket;// 修改的插座
	/**
	 * Holds the trimmed text the user typed during a rename; ModifyReceiver writes this value to
	 * the database when the outlet reports status 0.
	 */
	private String outletName;// socket名字,老名字
	private ModifyReceiver receiver;
	private ImageView newVersion;
	private UpdateReceiver updateReceiver;

	/**
	 * Shared by the busy popup in modifyOutlet and the icon list in setSocketIcon, so opening one
	 * replaces the reference to the other.
	 */
	private PopupWindow popupWindow;
	private DeviceCtrlReceiver deviceCtrlReciver;
	private MicroSmartApplication application;

	private TextView titleContent;// 标题
	private ImageView titleBack, titleMore;

	private ProgressBar progressbar;
	private ProgressDialog proDialog;// 获取插座信息进度框
	private ProgressDialog proDialogUpdate;// 升级进度框

	private WifiDevicesDao wifiDevicesDao;

	private TableManageAction tableAction;
	private DeviceUpdateAction deviceUpdateAction;

	private View modifyPassword_view;// 修改密码布局
	private PopupWindow PwdPopup;// 修改插座密码的Popup
	private HardwareVersionCheck hardwareVersionCheck;
	private LinearLayout socket_modify_ll;
	private ViewGroup socket_modify_inc;

	/**
	 * modifyOutlet switches this to ACTION_DO; ModifyReceiver retries and reports failures only
	 * under ACTION_DO, and UpdateReceiver handles query and read results under ACTION_MODIFY.
	 */
	private int actionType = ACTION_MODIFY;// 默认是获取状态的查询
	private static final int ACTION_MODIFY = 1;// 获取设备信息指令.
	private static final int ACTION_DO = 2;// 修改设备信息指令

	private ReadTablesAction readTablesAction;
	/**
	 * Static, holding the last on/off command sent; both the timed resend and the resend after a
	 * successful reconnect (event 1000) reuse it.
	 */
	private static byte[] currentTestSocketCmd;
	/**
	 * Set to true on the first control timeout so that a second timeout shows ctrl_fail instead of
	 * reconnecting again; a new command or a successful reconnect sets it back to false.
	 */
	private boolean isSecondSendTestCmd = false;
	private ReconnectAction testReconnection;
	/**
	 * Copied from the outlet row and written back unchanged by updOutlet after a successful
	 * rename.
	 */
	private int discoverMode;// (发现模式)
	private String deviceID;// 设备的id
	private Context context;


	@Override
	protected int getContentViewID() {
		return R.layout.socket_modify;
	}

	@Override
	protected void onResume() {
		super.onResume();
		application.setCurrentActivityFlag(Constant.MODIFYDEVICEACTIVITY);
		CmdListenerManage.getInstance().removeSocketChangeListener(this);
		CmdListenerManage.getInstance().addSocketChangeListener(this);
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		// 设置打印的标签
		LogUtil.TAG = TAG;
		// 初始化表管理器
		tableAction = new TableManageAction(context);
		initTitle();
		// Reuses an existing dialog so that a repeated initView does not leak a second one.
		if (proDialog == null) {
			proDialog = new ProgressDialog(this);
		}
		proDialog.setMessage(getString(R.string.inProcessOfGetSocketInfo));
		proDialog.setCancelable(true);

		// 升级进度框
		if (proDialogUpdate == null) {
			proDialogUpdate = new ProgressDialog(this);
		}
		proDialogUpdate.setMessage(getString(R.string.sokectInProcessOfUpgrade));
		proDialogUpdate.setCancelable(true);

		application = MicroSmartApplication.getInstance();
		// 修改插座的广播接收器
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		receiver = new ModifyReceiver();
		BroadcastUtil.recBroadcast(receiver, context, Constant.modifydevice_action);
		// 控制插座的广播接收器
		if (deviceCtrlReciver != null) {
			BroadcastUtil.unregisterBroadcast(deviceCtrlReciver, context);
			deviceCtrlReciver = null;
		}
		deviceCtrlReciver = new DeviceCtrlReceiver();
		BroadcastUtil.recBroadcast(deviceCtrlReciver, context, Constant.testdevice_action);
		// 升级插座的广播接收器
		if (updateReceiver != null) {
			BroadcastUtil.unregisterBroadcast(updateReceiver, context);
			updateReceiver = null;
		}
		updateReceiver = new UpdateReceiver();
		BroadcastUtil.recBroadcast(updateReceiver, context, Constant.updatedevice_action);
		// 读表操作
		readTablesAction = new ReadTablesAction(context);
		// 插座数据库操作
		wifiDevicesDao = new WifiDevicesDao(context);
		// 升级插座的管理
		deviceUpdateAction = new DeviceUpdateAction(context);
		// 控制插座的重连操作action
		testReconnection = new ReconnectAction(context);

		// queryOutletByUid scopes the lookup by the logged-in user id as well as the device id.
		deviceID = getIntent().getStringExtra("device_ID");
		socket = wifiDevicesDao.queryOutletByUid(deviceID, application.getU_id());
		// Threads and receivers read the current outlet's uid through
		// application.getWifiDevices(), so it must be published here before any command is sent.
		if (socket != null) {
			application.setWifiDevices(socket);

		}

		initWigdet();

		// Reads table 4 for this outlet and reports on updatedevice_action; UpdateReceiver flag 13
		// then hides the progress bar and redraws the view.
		if (deviceID != null && !"".equals(deviceID)) {
			int[] tableNos = new int[] { 4 };
			readTablesAction.read(tableNos, socket.getUid(), Constant.updatedevice_action);// 读表
			progressbar.setVisibility(View.VISIBLE);
		}
	}

	private void initTitle() {
		titleBack = (ImageView) findViewById(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleContent = (TextView) findViewById(R.id.title_content);
		titleContent.setText(R.string.deviceSetting);
		titleMore = (ImageView) findViewById(R.id.title_more);
		titleMore.setOnClickListener(this);

		socket_modify_inc = (ViewGroup) getView(R.id.socket_modify_inc);
		socket_modify_ll = (LinearLayout) getView(R.id.socket_modify_ll);

		// PhoneUtil sizes the title include and the body layout from the values 96 and 1040, with
		// the width matching the parent.
		PhoneUtil.setLinearLayoutTitleHeight(this, socket_modify_inc, 96, LinearLayout.LayoutParams.MATCH_PARENT);
		PhoneUtil.setLinearLayoutTitleHeight(this, socket_modify_ll, 1040, LinearLayout.LayoutParams.MATCH_PARENT);
	}

	/**
	 * 一次插座升级流程 单击插座升级
	 */
	public void gradeDevice(View v) {

		// The upgrade starts only after the user confirms in the prompt popup.
		PromptPopUtil.getInstance().showPromptPop(this, "是否升级此插座？", "确定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Session id 0 is used unless the stored model is 2, in which case the
				// application's session id goes into the command.
				int sessionId = 0;
				if (SocketModel.getModel(context, deviceID) == 2) {
					sessionId = MicroSmartApplication.getInstance().getSessionId();
				}
				// The command is built from the static fields of HardWareVersion.
				// DeviceUpdateAction reports on updatedevice_action, and the outlet's permission
				// (flag 261) and the upgrade-complete frame (flag 255) are handled in
				// UpdateReceiver.
				byte[] currentUpdateSocketCmd = CmdUtil.getHardwareUpdateCmd(deviceID, sessionId, HardWareVersion.timeout,
						HardWareVersion.softwareVersion, HardWareVersion.ip, HardWareVersion.port, HardWareVersion.firmwareType,
						HardWareVersion.path);
				// 一次升级有二次重发机制
				deviceUpdateAction.deviceUpdateAction(currentUpdateSocketCmd, socket, Constant.updatedevice_action, true, 3);
				PromptPopUtil.getInstance().dismissPop();
			}
		});

	}

	/**
	 * 单击修改插座
	 * 
	 * @param v
	 */
	public void modifyOutlet(View v) {
		// 影藏输入框
		InputUtil.hideInput(this);
		// Closes any busy popup still shown from an earlier attempt, because a new one is created
		// below.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		// Marks a rename as in progress, which enables the failure and retry branches in
		// ModifyReceiver and mofifyDeviceHandler.
		actionType = ACTION_DO;// 标志位
		// -1 means no network and 2 shows settingNotWifi; a rename is attempted only for any other
		// value.
		int wifiFlag = WifiUtil.checkNet(context);
		if (wifiFlag == -1) {
			ToastUtil.showToast(context, R.string.net_not_connect);
			LogUtil.e(context, R.string.net_not_connect);
		} else if (wifiFlag == 2) {
			ToastUtil.showToast(context, R.string.settingNotWifi);
			LogUtil.e(context, R.string.settingNotWifi);
		} else {
			outletName = outletName_et.getText().toString().trim();

			// Length is counted in GBK bytes, falling back to the platform charset if GBK fails,
			// and a name is rejected only above 16 bytes. Example: 8 Chinese characters take 16
			// bytes and pass, 9 take 18 and fail; 16 ASCII letters pass, 17 fail.
			int len = 0;
			try {
				len = outletName.getBytes("GBK").length;
			} catch (Exception e) {
				len = outletName.getBytes().length;

			}

			if (outletName == null || outletName.equals("")) {
				ToastUtil.showToast(context, R.string.outletName_null);
				LogUtil.e(context, R.string.outletName_null);
			}
			else if (len > 16) {
				ToastUtil.showToast(context, R.string.outletNameLen_tooLong_error);
				LogUtil.e(context, R.string.outletNameLen_tooLong_error);
			} else if (StringUtil.checkInvalidChars(outletName) != 0) {
				ToastUtil.showToast(context, R.string.outletNameillegal_error);
				LogUtil.e(context, R.string.outletNameillegal_error);
			} else {
				// 获得修改后的名字
				outletName = outletName_et.getText().toString().trim();

				// The name must be on socket before getModifyTableCmd, since that command is built
				// from the socket object.
				socket.setName(outletName);

				// 弹出忙碌界面
				View progress_view = LayoutInflater.from(this).inflate(R.layout.progress_popup, null);
				// A full-screen busy popup blocks the UI until ModifyReceiver or
				// mofifyDeviceHandler dismisses it.
				popupWindow = new PopupWindow(progress_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				PopupWindowUtil.initPopup(popupWindow, context);
				popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);

				try {
					byte[] buf = new TableManager().getModifyTableCmd(1, socket, "outlet");
					application.setCurrentAciton(3);
					// The result returns as a modifydevice_action broadcast with flag 260, which
					// ModifyReceiver matches by uid and decodes.
					tableAction.tableManage(buf, socket, Constant.modifydevice_action, 4, true,
							3);

				} catch (Exception e) {
					// If building or sending the command throws, the busy popup is closed and
					// failSet is shown, so the screen is not left blocked.
					e.printStackTrace();
					PopupWindowUtil.disPopup(popupWindow);
					ToastUtil.showToast(context, R.string.failSet);
				}
			}
		}
	}

	/**
	 * 单击关闭密码输入框
	 * 
	 * @param v
	 */
	public void closePopup(View v) {
		PopupWindowUtil.disPopup(PwdPopup);
	}

	/**
	 * 初始化所有控件
	 */
	private void initWigdet() {
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		hardversionTv = (TextView) findViewById(R.id.hardversionTv);
		hardversionTv.setText(socket.getHardwVersion());

		softversionTv = (TextView) findViewById(R.id.softversionTv);
		softversionTv.setText(socket.getFirmwareVersion());

		showSocketIcon = (ImageView) findViewById(R.id.selectedPic_iv);
		testSocket = (ImageView) findViewById(R.id.test_socket);

		showSocketIcon.setOnClickListener(this);
		testSocket.setOnClickListener(this);
		outletName_et = (EditText) findViewById(R.id.deviceName_et);
		// With the Done action the editor hides the keyboard and returns true, so the key event is
		// consumed here.
		outletName_et.setImeOptions(EditorInfo.IME_ACTION_DONE);
		outletName_et.setSingleLine();
		outletName_et.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				InputUtil.hideInput(v);
				return true;
			}
		});
		// Kept hidden until a version check or a matching query result shows it.
		newVersion = (ImageView) findViewById(R.id.newVersion);
		newVersion.setVisibility(View.GONE);
		showSocketIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.socket_set_icon3));

		discoverMode = socket.getDiscoverMode();
		outletName = socket.getName();
		// An empty or missing stored name falls back to the newSocket string so the field is never
		// blank.
		if (outletName != null && outletName.length() > 0) {
			outletName_et.setText(outletName);
		} else {
			outletName = getString(R.string.newSocket);
		}
		outletName_et.setText(outletName);
		// Puts the cursor at the end of the name so the user can append or delete from the end.
		outletName_et.setSelection(outletName_et.getText().length());

	}

	/**
	 * <p>
	 * 功能描述:
	 * </p>
	 * 显示插座信息
	 * 
	 * @param status 0：显示全部并检查是否需要升级;其它:只显示本地插座存的信息。
	 */
	private void initModifyDeviceView(int status) {
		// Rereads the row so the view matches the database after a read result, not the copy
		// loaded in initView.
		socket = wifiDevicesDao.queryOutletByUid(deviceID, application.getU_id());
		// An empty WifiDevices stands in when the row is gone, so the accessors below still have
		// an object to read.
		if (socket == null) {
			socket = new WifiDevices();
		}

		showSocketIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.socket_set_icon3));
		discoverMode = socket.getDiscoverMode();
		outletName = socket.getName();
		if (outletName != null && outletName.length() > 0) {
			outletName_et.setText(outletName);
		} else {
			outletName = getString(R.string.newSocket);
			outletName_et.setText(R.string.newSocket);
		}
		outletName_et.setSelection(outletName_et.getText().length());
		// Only status 0 (a successful table read) refreshes the version texts; statuses 1 and 2
		// keep what initWigdet showed.
		if (status == 0) {
			hardversionTv.setText(socket.getHardwVersion());
			softversionTv.setText(socket.getFirmwareVersion());
		}

		// With no cached status the outlet counts as 2; statuses 0 and 2 both draw the cs icon and
		// only 1 draws cs2.
		int socket_status = 2;
		Integer val = DeviceStatusManage.getDeviceStatus().get(socket.getUid());
		if (val != null) {
			socket_status = val;
		}
		// 界面开关显示处理
		if (socket_status == 0) {
			// 插座关灯
			testSocket.setImageDrawable(context.getResources().getDrawable(R.drawable.cs));
		} else if (socket_status == 1) {
			testSocket.setImageDrawable(context.getResources().getDrawable(R.drawable.cs2));
		} else if (socket_status == 2) {
			testSocket.setImageDrawable(context.getResources().getDrawable(R.drawable.cs));
		}
		// Starts the version check on a worker thread, which reports through updateDeviceHandler
		// with needUpdatemsg or notNeedUpdatemsg.
		if (status == 0) {
			// 检查是否需要升级
			String firmwareVersion = socket.getFirmwareVersion();
			hardwareVersionCheck = new HardwareVersionCheck(firmwareVersion);
			new UpdateHardwareThread().start();
		}
	}

	/**
	 * These two codes go only to updateDeviceHandler and do not collide with its other codes, 32
	 * and 53.
	 */
	private final int needUpdatemsg = 1;// 需要更新
	private final int notNeedUpdatemsg = 2;

	/**
	 * Codes: 3 only logs; 4 closes both popups and reports failure when ACTION_DO; 22 (table
	 * timeout), 1001 and 1002 come from ModifyReceiver (1001 and 1002 also from UpdateReceiver) and
	 * show failSet.
	 */
	private Handler mofifyDeviceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int msgWhat = msg.what;
			// onDestroy sets this field to null, so messages still queued after destruction do
			// nothing.
			if (mofifyDeviceHandler != null) {
				if (msgWhat == 3) {
					LogUtil.w(TAG, "指定时间内查询不到指定的插座将重新查询");

				} else if (msgWhat == 4) {// 超时

					if (popupWindow != null && popupWindow.isShowing()) {
						PopupWindowUtil.disPopup(popupWindow);
					}
					// 关闭 修改插座密码的 popup
					if (PwdPopup != null && PwdPopup.isShowing()) {
						PopupWindowUtil.disPopup(PwdPopup);
					}
					// Drops any queued copies so a timeout is reported once.
					mofifyDeviceHandler.removeMessages(3);
					mofifyDeviceHandler.removeMessages(4);

					// The modifyFail toast is shown only while a rename is in progress; during a
					// plain query the timeout just closes popups.
					if (actionType == ACTION_DO) {
						ToastUtil.showToast(context, R.string.modifyFail);
						LogUtil.e(context, R.string.modifyFail);

					}
				} else if (msgWhat == 22) {// 表操作超时，重连
					// 超时，重连
					LogUtil.e("handleMessage()-表操作超时，重连...");
					int errorId = R.string.failSet;
					ToastUtil.showToast(context, errorId);
					PopupWindowUtil.disPopup(popupWindow);
				}
				else if (msgWhat == 1001) {
					int errorId = R.string.failSet;
					ToastUtil.showToast(context, errorId);
					PopupWindowUtil.disPopup(popupWindow);
				}
				else if (msgWhat == 1002) {
					int errorId = R.string.failSet;
					ToastUtil.showToast(context, errorId);
					PopupWindowUtil.disPopup(popupWindow);
				}
			}
		};
	};

	/**
	 * Of these codes, 22 is the one ModifyReceiver posts, after a table timeout (event 256).
	 */
	private void removeAllMsg() {
		if (mofifyDeviceHandler != null) {
			mofifyDeviceHandler.removeMessages(21);
			mofifyDeviceHandler.removeMessages(22);
			mofifyDeviceHandler.removeMessages(27);
			mofifyDeviceHandler.removeMessages(28);
			mofifyDeviceHandler.removeMessages(29);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels pending messages first so no Handler callback runs against the views and fields
		// cleared below.
		super.onDestroy();
		removeAllMsg();
		testDeviceHandler.removeCallbacksAndMessages(null);
		updateDeviceHandler.removeCallbacksAndMessages(null);
		myHandler.removeCallbacksAndMessages(null);
		// Unregistering all three receivers keeps any late broadcast away from the nulled fields.
		BroadcastUtil.unregisterBroadcast(receiver, context);
		BroadcastUtil.unregisterBroadcast(deviceCtrlReciver, context);
		BroadcastUtil.unregisterBroadcast(updateReceiver, context);
		if (modifyPassword_view != null) {
			modifyPassword_view.destroyDrawingCache();
			modifyPassword_view = null;
		}
		if (outletName_et != null) {
			outletName_et.destroyDrawingCache();
			outletName_et = null;
		}

		// mFinish is called on both actions so that they end their own work before their
		// references are dropped.
		if (tableAction != null) {
			tableAction.mFinish();
		}

		if (deviceUpdateAction != null) {
			deviceUpdateAction.mFinish();
		}

		popupWindow = null;
		tableAction = null;
		deviceUpdateAction = null;
		receiver = null;
		// Nulling this makes mofifyDeviceHandler's null check skip any message that was still
		// queued.
		mofifyDeviceHandler = null;
		socket = null;
		TAG = null;
		outletName = null;
		CmdListenerManage.getInstance().removeSocketChangeListener(this);
		System.gc();
	}

	/**
	 * 修改图标
	 * 
	 * @param v
	 */
	public void socketImageonClick(View v) {

		// Resets the icon to the single icon resource, then saves the current socket object
		// through updOutlet.
		if (showSocketIcon != null) {
			showSocketIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.socket_set_icon3));
			showSocketIcon.destroyDrawingCache();
		}
		wifiDevicesDao.updOutlet(socket);
	}

	/**
	 * <p>
	 * 功能描述:
	 * </p>
	 * 设置插座图标
	 */
	private void setSocketIcon() {

		// Replaces whatever popupWindow held with a bottom-anchored icon list, which only its
		// cancel button dismisses.
		View view = LayoutInflater.from(context).inflate(R.layout.socket_icon_list, null);
		popupWindow = null;
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		PopupWindowUtil.initPopup(popupWindow, context.getResources().getDrawable(R.color.transparent));

		ImageView selectIcon_cancel = (ImageView) view.findViewById(R.id.selectIcon_cancel);
		selectIcon_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * <p>
	 * 功能描述:
	 * </p>
	 * 测试是否能控制指定插座
	 */
	private void ctrlSocket() {
		// Reloads the row so the command targets the outlet as it is currently stored.
		socket = wifiDevicesDao.queryOutletByUid(deviceID, application.getU_id());
		// Toggle rule: a cached 1 sends 0 (off); a cached 0, a cached 2 or no entry sends 1 (on).
		// Example: cache holds 2, so the command sent is 1.
		int status = 2;// 默认插座状态
		Map<String, Integer> deviceStatusMap = DeviceStatusManage.getDeviceStatus();
		if (deviceStatusMap.get(socket.getUid()) != null) {
			status = deviceStatusMap.get(socket.getUid());
		}
		if (status == 1) {
			status = 0;
			LogUtil.d(TAG, "关[" + deviceID + "]");
		} else {
			status = 1;
			LogUtil.d(TAG, "开[" + deviceID + "]");
		}

		int wifiFlag = WifiUtil.checkNet(context);
		// Only a missing network blocks control; unlike renaming, a value of 2 is allowed here.
		if (wifiFlag != -1) {// 判断网络是否有连接
			// Cancels the resend and timeout from a previous press so that the new command starts
			// with fresh timers.
			testDeviceHandler.removeMessages(DC_RESEND_WHAT);
			testDeviceHandler.removeMessages(this.DC_TIMEOUT_WHAT);
			new VibratorUtil().setVirbrator(context);
			byte[] buf;
			// For model 2, an entry of 6 in getHasRtSockets_map marks the outlet as not logged in
			// remotely.
			boolean isNeedCl = false; // 判断插座是否已经登录.
			int model = SocketModel.getModel(context, deviceID);
			if (model == 2) {
				Map<String, Integer> map = application.getHasRtSockets_map();
				LogUtil.d(TAG, "没有6的表示是没有登录成功。map=" + map);
				if (map != null && map.containsKey(deviceID)
						&& map.get(deviceID) == 6) {
					// 没有登录，此时需要重新登录一次
					LogUtil.e(TAG, "[" + deviceID + "]插座远程没有登录，需要先登录再控制");
					isNeedCl = true;
				}
			}

			if (status == 0 || status == 1 || (!isNeedCl)) {
				LogUtil.d(TAG, "插座在线，发送控制指令");
				LogUtil.w(TAG, "正在控制的插座：\n" + socket);
				// The command carries the session id and is kept in currentTestSocketCmd for
				// resends; resetting the flag lets the coming timeout try one reconnect.
				buf = CmdUtil.getCtrlOutletOnOffCmd(deviceID, status, application.getSessionId());
				currentTestSocketCmd = buf;
				isSecondSendTestCmd = false;
				// Local outlets are addressed by the IP found for their uid; model 2 outlets go
				// through MinaService.tcpHost.
				String ip = MinaService.outletUidToIpMap.get(deviceID);
				if (SocketModel.getModel(context, deviceID) == 2) {
					ip = MinaService.tcpHost;
				}
				// isFirst true arms both the resend and the timeout timers.
				ctrlDevice(buf, ip, true);
			} else {
				LogUtil.w(TAG, "插座离线，重新登录[" + deviceID + "]");
				List<WifiDevices> sockets = new ArrayList<WifiDevices>();
				sockets.add(socket);
			}
		} else {
			LogUtil.e(context, R.string.net_not_connect);
			ToastUtil.showToast(context, R.string.net_not_connect);
		}
	}

	/**
	 * Sends on a new thread; when isFirst is true it first posts the resend and timeout for the
	 * current outlet's model. The two messages are then handled on the thread that owns
	 * testDeviceHandler.
	 */
	private void ctrlDevice(final byte[] cmd, final String udpIp, final boolean isFirst) {
		new Thread() {
			@Override
			public void run() {
				testDeviceHandler.removeMessages(DC_RESEND_WHAT);
				if (isFirst) {
					testDeviceHandler.removeMessages(ModifySocketActivity.this.DC_TIMEOUT_WHAT);
					int model = SocketModel.getModel(context, application.getWifiDevices().getUid());
					testDeviceHandler.sendEmptyMessageDelayed(DC_RESEND_WHAT,
							model == 1 ? DC_UDP_TIME : DC_TCP_TIME);
					testDeviceHandler.sendEmptyMessageDelayed(ModifySocketActivity.this.DC_TIMEOUT_WHAT,
							model == 1 ? DC_UDP_TIMEOUT : DC_TCP_TIMEOUT);
				}
				int sendRet = MinaService.send(cmd, udpIp);
				// A nonzero return from send counts as failure, and the command is sent once more
				// after 50 ms, whatever that second call returns.
				if (sendRet != 0) {// 发送失败时重发一次指令
					try {
						Thread.sleep(50L);
					} catch (InterruptedException e) {
					}
					MinaService.send(cmd, udpIp);
				}
			}
		}.start();
	}

	/**
	 * DC_RESEND_WHAT sends currentTestSocketCmd again without new timers. The first
	 * DC_TIMEOUT_WHAT reconnects on testdevice_action, and that result returns as flag 258 in
	 * DeviceCtrlReceiver. A second timeout shows ctrl_fail.
	 */
	private Handler testDeviceHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			// Guards against messages that arrive after the field is cleared.
			if (testDeviceHandler != null) {
				if (what == DC_RESEND_WHAT) {
					testDeviceHandler.removeMessages(DC_RESEND_WHAT);
					LogUtil.d(TAG, "指定时间内没有收到表操作结果，将重新发送指令");
					// Resends without posting new timers, so DC_TIMEOUT_WHAT, still pending,
					// decides the outcome.
					if (currentTestSocketCmd != null) {
						new Thread() {
							public void run() {
								// The uid and address are resolved again on each resend, so a
								// newer IP in outletUidToIpMap is picked up.
								String deviceID = application.getWifiDevices().getUid();
								String ip = MinaService.outletUidToIpMap.get(deviceID);
								if (SocketModel.getModel(context, deviceID) == 2) {
									ip = MinaService.tcpHost;
								}
								int sendRet = MinaService.send(currentTestSocketCmd, ip);
								if (sendRet != 0) {// 发送失败时重发一次指令
									try {
										Thread.sleep(50L);
									} catch (InterruptedException e) {
									}
									MinaService.send(currentTestSocketCmd, ip);
								}
							};
						}.start();
					}
				} else if (what == DC_TIMEOUT_WHAT) {
					testDeviceHandler.removeMessages(DC_RESEND_WHAT);
					testDeviceHandler.removeMessages(DC_TIMEOUT_WHAT);
					LogUtil.e(TAG, "控制超时时间内没有收到结果");
					// First timeout: reconnects the current outlet on testdevice_action; the
					// result comes back to DeviceCtrlReceiver as flag 258.
					if (!isSecondSendTestCmd) {
						isSecondSendTestCmd = true;
						new Thread() {
							@Override
							public void run() {
								List<WifiDevices> sockets = new ArrayList<WifiDevices>();
								WifiDevices socket = wifiDevicesDao.queryOutletByUid(application.getWifiDevices()
										.getUid(), application.getU_id());
								// If the row is gone there is nothing to reconnect, so failure is
								// reported immediately.
								if (socket != null) {
									sockets.add(socket);
									testReconnection.reconnect(sockets, Constant.testdevice_action,
											4);
								} else {
									ToastUtil.showToast(context, R.string.ctrl_fail);
								}
							}
						}.start();
					} else {
						// The flag was already true, so this is the timeout after a reconnect and
						// resend; only ctrl_fail is shown.
						LogUtil.e(TAG, "第二次控制插座超时");
						ToastUtil.showToast(context, R.string.ctrl_fail);
					}
				}
			}
		}
	};

	/**
	 * 返回键：关闭弹出框并结束当前界面
	 * 
	 * @param keyCode The value in event.keyCode.
	 * @param event Description of the key event.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the busy popup before finishing, and the key event still goes to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (popupWindow != null && popupWindow.isShowing()) {
				PopupWindowUtil.disPopup(popupWindow);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 跳转到修改密码界面
	 * 
	 * @param v
	 */
	public void modify_socketpwd_btn(View v) {
		Intent intent = new Intent(this, ModifySocketPwdActivity.class);
		// putExtra with an object requires WifiDevices to be Serializable or Parcelable.
		intent.putExtra("socket", socket);
		startActivity(intent);
	}

	/**
	 * Called when a view has been clicked.
	 * 
	 * @param v The view that was clicked.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.test_socket:
			ctrlSocket();
			break;
		case R.id.title_back:
			if (popupWindow != null && popupWindow.isShowing()) {
				PopupWindowUtil.disPopup(popupWindow);
			}
			finish();
			break;
		case R.id.title_more:
			// Deletion runs only from the confirm button of the prompt; this case then falls into
			// default, which only breaks.
			PromptPopUtil.getInstance().showPromptPop(this, "是否确定删除此插座？", "确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteSocket();
				}
			});
		default:
			break;
		}

	}

	/**
	 * 删除插座
	 */
	private void deleteSocket() {
		// Deletes this outlet's versions, power, timings, outlet row, countdowns and operations,
		// then its cached status, and then closes the screen.
		new VibratorUtil().setVirbrator(context);
		LogUtil.d("要删除[" + deviceID + "]插座所有数据");
		// 1.删除版本信息
		WifiDevicesVersionDao outletVersionDao = new WifiDevicesVersionDao(context);
		outletVersionDao.delTableVerionByUid(deviceID, application.getU_id());
		// 2.删除电量数据
		PowerDao powerDao = new PowerDao(context);
		// Power rows are deleted by device id alone; every other table here is also scoped by the
		// user id.
		powerDao.delPowerByUid(deviceID);
		// 3.删除插座下的定时数据
		TimingDao timmingDao = new TimingDao(context);
		timmingDao.delAllTimmingsByUid(deviceID, application.getU_id());
		// 4.删除插座
		WifiDevicesDao outletDao = new WifiDevicesDao(context);
		outletDao.delOutletByUid(deviceID, application.getU_id());
		// 5. 删除倒计时
		CountdownDao countdownDao = new CountdownDao(context);
		countdownDao.delCountdownByUid(deviceID, application.getU_id());
		// 6. 删除状态
		OperationDao operationDao = new OperationDao(context);
		operationDao.delOperationById(deviceID, application.getU_id());
		// 7. 删除缓存中存储的插座状态
		DeviceStatusManage.getDeviceStatus().remove(deviceID);
		PromptPopUtil.getInstance().dismissPop();
		ToastUtil.showToast(context, R.string.deleteOutlet_success);
		LogUtil.i(context, R.string.deleteOutlet_success);
		this.finish();
	}

	/**
	 * Runs checkVersion off the UI thread and posts one of two messages; removing before sending
	 * keeps at most one of each queued. An exception is only printed, so the newVersion view keeps
	 * its state.
	 */
	private final class UpdateHardwareThread extends Thread {
		public UpdateHardwareThread() {
		}

		@Override
		public void run() {
			try {// thread 中 try[异常捕获]
				Log.d("DEBUG", "检查更新的线程");
				if (hardwareVersionCheck != null) {

					if (hardwareVersionCheck.checkVersion()) {// 检测结果
						updateDeviceHandler.removeMessages(needUpdatemsg);
						updateDeviceHandler.sendEmptyMessage(needUpdatemsg);
					} else {
						updateDeviceHandler.removeMessages(notNeedUpdatemsg);
						updateDeviceHandler.sendEmptyMessage(notNeedUpdatemsg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles control results on testdevice_action. Flag 2 is a status report, and flag 258 is the
	 * result of the reconnect started at the first control timeout.
	 */
	private class DeviceCtrlReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d(TAG, "接收到广播");
			if (testDeviceHandler == null || testDeviceHandler == null) {
				LogUtil.e(TAG, "onReceive()-handler为空");
			} else {
				final int flag = intent.getIntExtra("flag", -1);
				// A status report stops the resend and timeout only when its uid is the current
				// outlet, then draws cs2 for 1 and cs for 0 or 2.
				if (flag == 2) {
					final String sfUid = intent.getStringExtra("uid");
					final int status = intent.getIntExtra("status", -1);
					LogUtil.d(TAG, "onReceive()-接收到插座[" + sfUid + "]状态反馈[" + status + "]与控制结果");
					if (sfUid != null && status != -1) {
						LogUtil.d(TAG, "onReceive()-更新UI");
						if (sfUid.equals(application.getWifiDevices().getUid())) {
							testDeviceHandler.removeMessages(DC_RESEND_WHAT);
							testDeviceHandler.removeMessages(DC_TIMEOUT_WHAT);
							if (status == 0) {
								testSocket.setImageDrawable(context.getResources().getDrawable(R.drawable.cs));
							} else if (status == 1) {
								testSocket.setImageDrawable(context.getResources().getDrawable(R.drawable.cs2));
							} else if (status == 2) {
								testSocket.setImageDrawable(context.getResources().getDrawable(R.drawable.cs));
							}
						}
					} else {
						LogUtil.w(TAG, "onReceive()-没有更新UI");
					}
				} else if (flag == 258) {// 重连结果
					// Event 1000 resends the stored command with fresh timers; 1002 reports the
					// outlet offline; 1001 and any other event show ctrl_fail and redraw the icon
					// from the cached status.
					int event = intent.getIntExtra("event", -1);
					LogUtil.i(TAG, "receive()-返回重连结果event=" + event);
					if (event == 1000) {
						LogUtil.d(TAG, "receive()-重新发送控制请求");
						String ip = MinaService.outletUidToIpMap.get(application.getWifiDevices().getUid());
						if (SocketModel.getModel(context, application.getWifiDevices().getUid()) == 2) {
							ip = MinaService.tcpHost;
						}
						if (currentTestSocketCmd != null) {
							// Resetting the flag allows one more reconnect if this resend also
							// times out.
							isSecondSendTestCmd = false;
							ctrlDevice(currentTestSocketCmd, ip, true);
						}
					} else if (event == 1001) {
						ToastUtil.showToast(context, R.string.ctrl_fail);
						if (application.getWifiDevices().getUid() != null
								&& !"".equalsIgnoreCase(application.getWifiDevices().getUid())) {
							String currentid = application.getWifiDevices().getUid();
							WifiDevices outlet = wifiDevicesDao.queryOutletByUid(currentid, MicroSmartApplication
									.getInstance().getU_id());
							if (outlet != null) {
								// With no cached entry the status counts as 2 and the off icon is
								// drawn.
								int socket_status = 2;
								Integer val = DeviceStatusManage.getDeviceStatus().get(deviceID);
								if (val != null) {
									socket_status = val;
								}
								if (socket_status == 0) {
									// 插座关灯
									testSocket.setImageDrawable(context.getResources().getDrawable(R.drawable.cs));
								} else if (socket_status == 1) {
									testSocket.setImageDrawable(context.getResources().getDrawable(R.drawable.cs2));
								} else if (socket_status == 2) {
									testSocket.setImageDrawable(context.getResources().getDrawable(R.drawable.cs));
								}
							}
						}
					} else if (event == 1002) {
						ToastUtil.showToast(context, R.string.socketOffline);
					} else {
						ToastUtil.showToast(context, R.string.ctrl_fail);
						if (application.getWifiDevices().getUid() != null
								&& !"".equalsIgnoreCase(application.getWifiDevices().getUid())) {
							String currentid = application.getWifiDevices().getUid();
							WifiDevices outlet = wifiDevicesDao.queryOutletByUid(currentid, MicroSmartApplication
									.getInstance().getU_id());
							if (outlet != null) {
								int socket_status = 2;
								Integer val = DeviceStatusManage.getDeviceStatus().get(deviceID);
								if (val != null) {
									socket_status = val;
								}
								if (socket_status == 0) {
									// 插座关灯
									testSocket.setImageDrawable(context.getResources().getDrawable(R.drawable.cs));
								} else if (socket_status == 1) {
									testSocket.setImageDrawable(context.getResources().getDrawable(R.drawable.cs2));
								} else if (socket_status == 2) {
									testSocket.setImageDrawable(context.getResources().getDrawable(R.drawable.cs));
								}
							}
						}
					}
				}
			}
		}
	};

	/**
	 * Handles modifydevice_action results. Flag 1007 is a device query, flag 260 is the outcome of
	 * the rename's table write, and flag 13 is a status result that matters only during a rename.
	 */
	private final class ModifyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("接收到广播");
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			int event = intent.getIntExtra("event", -1);
			// 1。查询指定插座广播
			if (flag == 1007) {
				// A reply whose decoded uid matches deviceID records model 1 for the outlet; a
				// null payload posts code 4, the timeout path.
				if (receData != null) {
					// 检查结果表示，设备匹配成功
					String tempUid = StringUtil.bytesToHexString(receData, 7, 12).trim();
					LogUtil.d(TAG, "返回查询指定[" + deviceID + "]插座qg结果");
					if (deviceID.equals(tempUid)) {
						SocketModel.saveModel(context, deviceID, 1);
					}
				} else {
					mofifyDeviceHandler.sendEmptyMessage(4);
				}
			}
			// 2。表管理广播
			else if (flag == 260) {
				if (receData != null) {
					LogUtil.d("返回表管理结果");
					// 获得设备id
					String newUid = StringUtil.bytesToHexString(receData, 6, 12).trim();
					// Only a reply for this outlet stops the table timeout and closes the busy
					// popup.
					if (socket.getUid().equals(newUid)) {

						mofifyDeviceHandler.removeMessages(22);
						PopupWindowUtil.disPopup(popupWindow);
						// The status byte at index 22 is read unsigned, so the range is 0 to 255;
						// a byte of -4 reads as 252.
						int status = receData[22] & 0xff;
						if (status == 0) {
							WifiDevicesDao outletDao = new WifiDevicesDao(context);

							// On status 0 the name, discoverMode and the value 2 are stored; a
							// return of 0 means the update worked and the screen closes.
							if (outletDao.updOutlet(application.getWifiDevices().getUid(), outletName, discoverMode,
									2, application.getU_id()) == 0) {
								LogUtil.e(context, R.string.modifyOutlet_success);
								ToastUtil.showToast(context, R.string.modifyOutlet_success);
								finish();
							} else {
								LogUtil.e(context, R.string.modifyOutlet_fail);
								ToastUtil.showToast(context, R.string.modifyOutlet_fail);
							}
						} else if (status == 252) {
							// 写入失败，再发送一次
							LogUtil.e(TAG, "onReceive()-写入失败，重新发送一次");
							// Status 252 sends the same modify command once more, but only while a
							// rename is in progress.
							if (actionType == ACTION_DO) {
								try {
									byte[] buf = new TableManager().getModifyTableCmd(1, socket, "outlet");
									application.setCurrentAciton(3);
									tableAction.tableManage(buf, socket, Constant.modifydevice_action,
											4, true, 3);

								} catch (Exception e) {
									e.printStackTrace();
									PopupWindowUtil.disPopup(popupWindow);
									ToastUtil.showToast(context, R.string.failSet);
								}
							}

						} else {// 显示处理错误信息
							// Any other status logs the matching TableError text and shows the
							// sysCrash toast.
							LogUtil.e(TableError.getTableManageError(context, status));
							ToastUtil.showToast(context, R.string.sysCrash);
						}
					}
				} else {
					// With no payload, event 256 posts the table timeout and events 1001 and 1002
					// post the codes of the same number; each shows failSet and closes the popup.
					if (event == 256) {
						mofifyDeviceHandler.sendEmptyMessage(22);
					}
					if (event == 1001) {
						mofifyDeviceHandler.sendEmptyMessage(1001);
					}
					if (event == 1002) {
						mofifyDeviceHandler.sendEmptyMessage(1002);
					}
				}
			}

			// 3。获取插座状态广播
			else if (flag == 13) {
				// Event 11 shows modifyOutlet_fail, 255 needs no action because success is handled
				// under flag 260, and any other event shows sysCrash.
				if (actionType == ACTION_DO) {
					switch (event) {
					case 11:
						ToastUtil.showToast(context, R.string.modifyOutlet_fail);
						PopupWindowUtil.disPopup(popupWindow);
						break;
					case 255:// 成功
						// 广播中带了成功，不需要在出来

						break;

					default:
						ToastUtil.showToast(context, R.string.sysCrash);
						PopupWindowUtil.disPopup(popupWindow);

						break;
					}
				}
			}
		}
	}

	/**
	 * The value is 54 and is used only with myHandler.
	 */
	private int refreshWhat = 3 * 18;

	@Override
	public void onSocketStatusChange(String uid, int status, int lightStatus) {
		// 如果当前是对应的设备，重新获取最新的状态
		if (uid.equals(socket.getUid())) {
			// Posts to myHandler so that the icon update runs on the looper myHandler belongs to.
			myHandler.sendEmptyMessage(refreshWhat);
		}
	}

	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			// The icon is redrawn only from the on/off status; the night-light status counts just
			// in deciding whether to act. Example: status missing and night status present means
			// status stays -1 and the icon is unchanged.
			if (what == refreshWhat) {
				int status = -1;
				int lightStatus = -1;
				Map<String, Integer> map = DeviceStatusManage.getDeviceStatus();
				Map<String, Integer> nightMap = DeviceStatusManage.getNightStatus();
				if (map.get(socket.getUid()) != null) {
					status = map.get(socket.getUid());
				}
				if (nightMap.get(socket.getUid()) != null) {
					lightStatus = nightMap.get(socket.getUid());
				}

				if (status != -1 || lightStatus != -1) {
					myHandler.removeMessages(refreshWhat);
					if (status == 0) {
						// 插座关灯
						testSocket.setImageDrawable(context.getResources().getDrawable(R.drawable.cs));
					} else if (status == 1) {
						testSocket.setImageDrawable(context.getResources().getDrawable(R.drawable.cs2));
					} else if (status == 2) {
						testSocket.setImageDrawable(context.getResources().getDrawable(R.drawable.cs));
					}
				}
			}
		};
	};

	/**
	 * Handles updatedevice_action results: 1007 is a query match, 261 the upgrade permission, 13
	 * the table read started in initView, and 255 the upgrade-complete frame.
	 */
	private final class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d(TAG, "接收到广播");
			if (updateDeviceHandler == null) {
				LogUtil.e(TAG, "onReceive()-handler为空");
			} else {
				int flag = intent.getIntExtra("flag", -1);
				int event = intent.getIntExtra("event", -1);
				byte[] receData = intent.getByteArrayExtra("receData");

				if (flag == 1007 && deviceID != null) {
					if (receData != null) {
						// Only during a plain query does a uid match record model 1 and show the
						// newVersion view; a null payload hides that view.
						if (actionType == ACTION_MODIFY) {
							// 检查结果表示，设备匹配成功
							String tempUid = StringUtil.bytesToHexString(receData, 7, 12).trim();
							LogUtil.d(TAG, "返回查询指定[" + deviceID + "]插座qg结果");
							if (deviceID.equals(tempUid)) {
								SocketModel.saveModel(context, deviceID, 1);
								newVersion.setVisibility(View.VISIBLE);
							}
						}
					} else {// 搜索不到插座之后就把提示框影藏掉
						newVersion.setVisibility(View.GONE);
					}
				} else if (flag == 261) {
					if (receData != null) {
						// 获得设备的 mac地址
						String tempUid = StringUtil.bytesToHexString(receData, 6, 12).trim();
						if (deviceID.equals(tempUid)) {
							// Status byte 22, read unsigned; 1 means the outlet allows the
							// upgrade.
							int status = receData[22] & 0xff;

							// Any reply for this outlet cancels the upgrade resend and timeout
							// codes, whatever its status.
							updateDeviceHandler.removeMessages(US_RESEND_WHAT);
							updateDeviceHandler.removeMessages(US_TIMEOUT_WHAT);

							if (status == 1) {// 允许升级
								// Skipped once the activity is finishing, since showing a dialog
								// on a finishing window can throw.
								if (!isFinishing()) {
									proDialogUpdate.show();
									updateDeviceHandler.sendEmptyMessageDelayed(UK_TIMEOUT_WHAT, 40000L);
								}
							}
						}
					} else {
						// With no payload, event 256 shows the upgrade-timeout toast, and events
						// 1001 and 1002 are passed to mofifyDeviceHandler for its failSet toast.
						if (event == 256) {
							updateDeviceHandler.sendEmptyMessage(US_RESEND_WHAT);
						}
						if (event == 1001) {
							mofifyDeviceHandler.sendEmptyMessage(1001);
						}
						if (event == 1002) {
							mofifyDeviceHandler.sendEmptyMessage(1002);
						}
					}
				} else if (flag == 13) {
					// The read result is used during a query or while the progress bar from
					// initView still shows.
					if (actionType == ACTION_MODIFY || progressbar.getVisibility() == View.VISIBLE) {
						switch (event) {
						case 11:// 获取插座信息出错
							ToastUtil.showToast(context, R.string.get_socket_info_error);
							if (proDialog.isShowing()) {
								proDialog.dismiss();
							}
							progressbar.setVisibility(View.INVISIBLE);
							initModifyDeviceView(1);
							break;
						// Only success calls initModifyDeviceView(0), which refreshes the version
						// texts and starts the version check; 11, 259 and other events use 1 and
						// offline (260) uses 2, which skip both.
						case 255:// 成功，显示全部信息
							if (proDialog.isShowing()) {
								proDialog.dismiss();
							}
							progressbar.setVisibility(View.INVISIBLE);
							initModifyDeviceView(0);
							break;

						case 259:// 失败，显示本地存的插座信息
							ToastUtil.showToast(context, R.string.get_socket_info_error);
							progressbar.setVisibility(View.INVISIBLE);
							if (proDialog.isShowing()) {
								proDialog.dismiss();
							}
							initModifyDeviceView(1);
							break;
						case 260:// 设备离线
							ToastUtil.showToast(context, R.string.socketOffline);
							progressbar.setVisibility(View.INVISIBLE);
							if (proDialog.isShowing()) {
								proDialog.dismiss();
							}
							initModifyDeviceView(2);
							break;
						default:
							ToastUtil.showToast(context, R.string.get_socket_info_error);
							if (proDialog.isShowing()) {
								proDialog.dismiss();
							}
							progressbar.setVisibility(View.INVISIBLE);
							initModifyDeviceView(1);
							break;
						}

					}
				} else if (flag == 255) {// 升级

					if (receData != null && deviceID != null) {
						// Bytes 4 and 5 must read 'u' then 'a' for the frame to count as the
						// upgrade-complete reply.
						char frameType2 = (char) (receData[4] & 0xff);
						char frameType1 = (char) (receData[5] & 0xff);
						if (frameType2 == 'u' && frameType1 == 'a') {

							String tempUid = StringUtil.bytesToHexString(receData, 6, 12).trim();

							if (deviceID.equals(tempUid)) {
								// Success is reported only while the upgrade dialog is still open,
								// so a reply after the 40 s timeout is ignored.
								if (proDialogUpdate.isShowing()) {// 如果是正在进度状态
									proDialogUpdate.dismiss();
									newVersion.setVisibility(View.GONE);
									ToastUtil.show(context, "升级成功...", 0);
									updateDeviceHandler.removeMessages(UK_TIMEOUT_WHAT);

								}
							}
						}
					}
				}
			}
		}
	}

	private Handler updateDeviceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int msgWhat = msg.what;
			// Guards against messages that arrive after the field is cleared.
			if (updateDeviceHandler != null) {
				if (msgWhat == needUpdatemsg) {// 如需升级开启提示标志
					updateDeviceHandler.removeMessages(needUpdatemsg);
					newVersion.setVisibility(View.VISIBLE);
				} else if (msgWhat == notNeedUpdatemsg) {// 否则
					updateDeviceHandler.removeMessages(notNeedUpdatemsg);
					newVersion.setVisibility(View.GONE);
					Log.w(TAG, "不需要升级，消失对话框");
				}
				else if (msgWhat == US_RESEND_WHAT) {
					// 超时，重连
					LogUtil.e("handleMessage()-表操作超时，重连...");
					// The upgrade command got no table reply in time, so the popup closes with the
					// timeout toast.
					int errorId = R.string.sokectUpdateTIMEOUT;
					ToastUtil.showToast(context, errorId);
					PopupWindowUtil.disPopup(popupWindow);
				}

				else if (msgWhat == UK_TIMEOUT_WHAT) {// 升级40秒，超时

					// No completion frame arrived within 40 s of permission, so the dialog closes
					// with sokectUpdateFail.
					int errorId = R.string.sokectUpdateFail;
					ToastUtil.showToast(ModifySocketActivity.this, errorId);
					updateDeviceHandler.removeMessages(UK_TIMEOUT_WHAT);
					if (proDialogUpdate.isShowing()) {// 如果是正在进度状态
						proDialogUpdate.dismiss();
					}
				}
			}
		}
	};

}
