/*
 * Screen for viewing, renaming, upgrading and deleting one YunDuo device, chosen by the
 * "device_ID" intent extra. initView loads the stored WifiDevices record, registers ModifyReceiver
 * on Constant.modifyyunduo_action and asks the device for table 4. The receiver routes replies by
 * their "flag" extra: table-read results refresh the view through initModifyDeviceView, rename
 * replies persist the name, and upgrade replies become messages for updateDeviceHandler.
 * UpdateHardwareThread runs the version check off the main thread and posts its result to that
 * same handler. The handler updates views on the main thread.
 */
package cc.miterio.wioi.yun.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.core.DeviceStatusManage;
import cc.miterio.wioi.core.DeviceUpdateAction;
import cc.miterio.wioi.core.MDAction;
import cc.miterio.wioi.core.MDBase;
import cc.miterio.wioi.core.ReadTablesAction;
import cc.miterio.wioi.data.SocketModel;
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
import cc.miterio.wioi.wifioutlet.core.YunDuoVersionCheck;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.wioi.yun.dao.BroadcastChildDao;
import cc.miterio.wioi.yun.dao.YunMusicVersionDao;
import cc.miterio.wioi.yun.dao.YunSetDao;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * 设置云朵
 * 
 */
public class ModifyYunDuoActivity extends BaseFragmentActivity implements
		OnClickListener {
	private static String TAG = ModifyYunDuoActivity.class.getSimpleName();
	/**
	 * No shown code reassigns this, so the receiver's table-read branch (flag 13) is taken on
	 * every such broadcast.
	 */
	private int actionType = 1;
	private MicroSmartApplication application;
	/**
	 * After initView this is never null, because a blank WifiDevices replaces a missing database
	 * row; later code dereferences it without checks.
	 */
	private WifiDevices socket;
	private WifiDevicesDao wifiDevicesDao;
	private ReadTablesAction readTablesAction;
	/**
	 * Holds the name last validated by modifyOutlet; the receiver writes exactly this value to the
	 * database when the device acknowledges, so it must not change between sending and the reply.
	 */
	private String outletName;
	private String deviceID;
	private EditText outletName_et;
	private TextView titleContent;
	private ImageView titleBack;
	private Context context;
	private ProgressBar progressbar;
	private ImageView showSocketIcon;
	private ImageView testSocket;
	private TextView hardversionTv;
	private TextView softversionTv;
	private ModifyReceiver receiver;
	private ImageView top_icon;
	private PopupWindow popupWindow;
	private MDAction mdAction;
	private ImageView title_more;
	private ViewGroup socket_modify_inc;
	private LinearLayout socket_modify_ll;
	private DeviceUpdateAction deviceUpdateAction;// 云朵升级动作
	private ProgressDialog proDialogUpdate;
	private YunDuoVersionCheck yunDuoVersionCheck;// 检测新版本类
	private ImageView newVersion;// 新版本提示

	/** 需要更新 */
	private final int needUpdatemsg = 1;
	/** 不需要更新 */
	private final int notNeedUpdatemsg = 2;
	/** 插座升级失败标识 */
	private final int UK_TIMEOUT_WHAT = 53;
	/** 插座升级成功标识 */
	private final int UK_SUCCESS_WHAT = 54;

	/**
	 * Passed to top_icon in initWigdet before any table reply replaces the image with picId.
	 */
	private int icon;// 插座的图片id

	/**
	 * Starts at -1; the switch in initModifyDeviceView leaves it unchanged for status 3, so the
	 * previous image id is reused in that case.
	 */
	private int picId = -1;// 插座的图片id

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		mdAction = new MDAction(context, 1);
		initTitle();
		application = MicroSmartApplication.getInstance();
		// Drops a receiver left from an earlier initView call so two receivers never handle the
		// same broadcast.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		receiver = new ModifyReceiver();
		BroadcastUtil.recBroadcast(receiver, context, Constant.modifyyunduo_action);
		wifiDevicesDao = new WifiDevicesDao(context);
		readTablesAction = new ReadTablesAction(context);
		deviceUpdateAction = new DeviceUpdateAction(context);
		deviceID = getIntent().getStringExtra("device_ID");
		// Looks the device up by its ID and the current user's id; a found record is also stored
		// in the application for other screens.
		socket = wifiDevicesDao.queryOutletByUid(deviceID, application.getU_id());
		if (socket != null) {
			application.setWifiDevices(socket);
		} else {
			socket = new WifiDevices();
		}
		initWigdet();
		if (proDialogUpdate == null) {
			proDialogUpdate = new ProgressDialog(this);
		}
		proDialogUpdate.setMessage(getString(R.string.yunduoInProcessOfUpgrade));
		proDialogUpdate.setCancelable(true);
		// Only a non-empty ID triggers the read; the spinner shown here is hidden by the receiver
		// when the flag 13 reply arrives.
		if (deviceID != null && !"".equals(deviceID)) {
			int[] tableNos = new int[] { 4 };
			readTablesAction.read(tableNos, socket.getUid(), Constant.modifyyunduo_action);
			progressbar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills the name and version fields from the stored record; an empty or null name falls back
	 * to the newCloud string so the field is never blank.
	 */
	private void initWigdet() {
		top_icon = (ImageView) findViewById(R.id.top_icon);
		top_icon.setImageResource(icon);
		hardversionTv = (TextView) findViewById(R.id.hardversionTv);
		hardversionTv.setText(socket.getHardwVersion());
		softversionTv = (TextView) findViewById(R.id.softversionTv);
		softversionTv.setText(socket.getFirmwareVersion());
		showSocketIcon = (ImageView) findViewById(R.id.selectedPic_iv);
		testSocket = (ImageView) findViewById(R.id.test_socket);
		showSocketIcon.setOnClickListener(this);
		testSocket.setOnClickListener(this);
		outletName_et = (EditText) findViewById(R.id.deviceName_et);
		outletName_et.setImeOptions(EditorInfo.IME_ACTION_DONE);
		outletName_et.setSingleLine();
		outletName_et.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				InputUtil.hideInput(v);
				return true;
			}

		});
		newVersion = (ImageView) findViewById(R.id.newVersion);
		newVersion.setVisibility(View.INVISIBLE);
		outletName = socket.getName();
		if ((outletName != null) && (outletName.length() > 0)) {
			outletName_et.setText(outletName);
		} else {
			outletName = getString(R.string.newCloud);
		}
		outletName_et.setText(outletName);
		// Puts the cursor at the end of the prefilled name.
		outletName_et.setSelection(outletName_et.getText().length());
		hardversionTv.setText(socket.getHardwVersion());
		softversionTv.setText(socket.getFirmwareVersion());
	}

	private void initTitle() {
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		titleBack = (ImageView) findViewById(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleContent = (TextView) findViewById(R.id.title_content);
		titleContent.setText(R.string.deviceSetting);
		title_more = (ImageView) findViewById(R.id.title_more);
		title_more.setOnClickListener(this);
		socket_modify_inc = (ViewGroup) getView(R.id.socket_modify_inc);
		socket_modify_ll = (LinearLayout) getView(R.id.socket_modify_ll);
		PhoneUtil.setLinearLayoutTitleHeight(this, socket_modify_inc, 96, -1);
		PhoneUtil.setLinearLayoutTitleHeight(this, socket_modify_ll, 1040, -1);
	}

	/**
	 * Checks run in order: network present (-1 means none), Wi-Fi rather than mobile (2), then
	 * non-empty name, byte length, invalid characters and an actual change; only a name passing
	 * all of them is sent.
	 */
	public void modifyOutlet(View v) {
		InputUtil.hideInput(this);
		int wifiFlag = WifiUtil.checkNet(context);
		if (wifiFlag == -1) {
			ToastUtil.showToast(context, R.string.net_not_connect);
			LogUtil.e(context, R.string.net_not_connect);
		} else if (wifiFlag == 2) {
			ToastUtil.showToast(context, R.string.settingNotWifi);
			LogUtil.e(context, R.string.settingNotWifi);
		} else {
			outletName = outletName_et.getText().toString().trim();
			int len = 0;
			try {
				// Length is counted in GBK bytes, so Chinese characters count as 2. For example, 8
				// Chinese characters are 16 bytes and pass, while 9 are 18 and are rejected; 16
				// ASCII letters pass. If GBK is unavailable, the platform default charset is used
				// instead.
				len = outletName.getBytes("GBK").length;
			} catch (Exception e) {
				len = outletName.getBytes().length;
			}
			if ((outletName == null) || outletName.equals("")) {
				ToastUtil.showToast(context, R.string.outletName_notnull);
				LogUtil.e(context, R.string.outletName_notnull);
			} else if (len > 16) {
				ToastUtil.showToast(context, R.string.outletNameLen_tooLong);
				LogUtil.e(context, R.string.outletNameLen_tooLong);
			} else if (StringUtil.checkInvalidChars(outletName) != 0) {
				ToastUtil.showToast(context, R.string.outletNameillegal_error);
				LogUtil.e(context, R.string.outletNameillegal_error);
			} else if (outletName.equals(socket.getName())) {
				ToastUtil.showToast(context, R.string.outletInfoNotChange);
				LogUtil.e(context, R.string.outletInfoNotChange);
			} else {
				// A full-screen progress popup blocks input until the receiver dismisses it on the
				// rename reply, or until the encoding error path below dismisses it.
				View progress_view = LayoutInflater.from(this).inflate(R.layout.progress_popup, null);
				popupWindow = new PopupWindow(progress_view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				PopupWindowUtil.initPopup(popupWindow, context);
				popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
				int sessionId = 0;
				try {
					// The session id is included only when SocketModel reports mode 2 for this
					// device; otherwise 0 is sent.
					if (SocketModel.getModel(context, socket.getUid()) == 2) {
						sessionId = MicroSmartApplication.getInstance().getSessionId();
					}
					byte[] md = MDBase.getEditDeviceInfoControl(socket.getUid(), sessionId, outletName);
					mdAction.mdControl(md, socket, Constant.modifyyunduo_action, true);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					PopupWindowUtil.disPopup(popupWindow);
				}
			}
		}
	}

	/**
	 * Handles version-check results (1, 2), upgrade timeout (32) or failed reconnect (1001, 1002),
	 * and upgrade failure and success (53, 54).
	 */
	@SuppressLint("HandlerLeak")
	private Handler updateDeviceHandler = new Handler() {
		// Messages 1 and 2 come from UpdateHardwareThread, and 32, 1001 and 1002 from the
		// receiver's upgrade branch; all of them touch views, so they must be handled here on the
		// main thread.
		public void handleMessage(android.os.Message msg) {
			int msgWhat = msg.what;
			if (updateDeviceHandler != null) {
				if (msgWhat == 1) {
					updateDeviceHandler.removeMessages(needUpdatemsg);
					newVersion.setVisibility(View.VISIBLE);// 检测到新版本
				} else if (msgWhat == 2) {
					updateDeviceHandler.removeMessages(notNeedUpdatemsg);
					newVersion.setVisibility(View.INVISIBLE);// 检测最新版
					Log.w(TAG, "不需要升级，消失对话框");
				} else if (msgWhat == 32 || msgWhat == 1001 || msgWhat == 1002) {
					LogUtil.e("handleMessage()-表操作超时，重连...");
					ToastUtil.showToast(context, R.string.yunduoUpdateFail);
					PopupWindowUtil.disPopup(popupWindow);
				} else if (msgWhat == UK_TIMEOUT_WHAT) {
					ToastUtil.showToast(context, R.string.yunduoUpdateFail);
					updateDeviceHandler.removeMessages(UK_TIMEOUT_WHAT);
					if (proDialogUpdate.isShowing()) {
						proDialogUpdate.dismiss();
					}
				} else if (msgWhat == UK_SUCCESS_WHAT) {
					ToastUtil.showToast(context, R.string.yunduoUpdateSuccess);
					// Success also clears any pending UK_TIMEOUT_WHAT, so a late timeout cannot
					// report failure after the upgrade has succeeded.
					updateDeviceHandler.removeMessages(UK_TIMEOUT_WHAT);
					if (proDialogUpdate.isShowing()) {
						proDialogUpdate.dismiss();
					}
					newVersion.setVisibility(View.INVISIBLE);// 升级完成
				}
			}
		};
	};

	/**
	 * A result of 0 reloads the record from the database, refreshes the version texts and starts
	 * the version check; 1 and 2 only redraw from the record already in memory.
	 */
	private void initModifyDeviceView(int result) {
		if (result == 0) {
			socket = wifiDevicesDao.queryOutletByUid(deviceID, application.getU_id());
		}
		if (socket == null) {
			socket = new WifiDevices();
		}

		outletName = socket.getName();

		if ((outletName != null) && (outletName.length() > 0)) {
			outletName_et.setText(outletName);
		} else {
			outletName = getString(R.string.newCloud);
			outletName_et.setText(R.string.newCloud);
		}
		outletName_et.setSelection(outletName_et.getText().length());
		if (result == 0) {
			hardversionTv.setText(socket.getHardwVersion());
			softversionTv.setText(socket.getFirmwareVersion());
		}

		// The stored status picks the test-button drawable. Values other than 0, 1 and 2 leave the
		// current drawable in place.
		int status = socket.getStatus();
		if (status == 0) {
			testSocket.setImageDrawable(context.getResources().getDrawable(R.drawable.cs));
		} else if (status == 1) {
			testSocket.setImageDrawable(context.getResources().getDrawable(R.drawable.cs2));
		} else if (status == 2) {
			testSocket.setImageDrawable(context.getResources().getDrawable(R.drawable.cs));
		}

		// A live status in DeviceStatusManage, keyed by uid, overrides the stored one for the top
		// icon. For example, a stored status of 1 with a live status of 2 gives the test button
		// cs2 and the top icon offline_all.
		Integer devicesStatus = DeviceStatusManage.getDeviceStatus().get(socket.getUid());
		if (devicesStatus != null) {
			status = devicesStatus;
		}

		switch (status) {
		case 0:
			picId = R.drawable.on_all;
			break;
		case 1:
			picId = R.drawable.on_all;
			break;
		case 2:
			picId = R.drawable.offline_all;
			break;
		case 3:
			break;
		default:
			picId = -1;
			break;
		}
		top_icon.setImageResource(picId);
		// The version check needs the firmware version just reloaded, so it starts only after a
		// successful read.
		if (result == 0) { // 表操作成功
			String firmwareVersion = socket.getFirmwareVersion();
			yunDuoVersionCheck = new YunDuoVersionCheck(firmwareVersion);
			new UpdateHardwareThread().start(); // 执行检测是否有新的硬件版本
		}
	}

	@Override
	protected int getContentViewID() {
		return R.layout.yunduo_modify;
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			// Closes the progress popup before finishing so it is not left attached to a finished
			// activity.
			if ((popupWindow != null) && popupWindow.isShowing()) {
				PopupWindowUtil.disPopup(popupWindow);
			}
			finish();
			break;
		case R.id.title_more:
			PromptPopUtil.getInstance().showPromptPop(this, "是否确定删除该云朵？", "确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteYunduo();
				}
			});

			break;
		}
	}

	/**
	 * Passes the whole record as an extra, so WifiDevices must be Serializable or Parcelable for
	 * this call to compile.
	 */
	public void modify_socketpwd_btn(View v) {
		Intent intent = new Intent(this, ModifyYunduoPwdActivity.class);
		intent.putExtra("socket", socket);
		startActivity(intent);
	}

	/**
	 * The update command is built from the static HardWareVersion fields and this deviceID. The
	 * device's replies come back to ModifyReceiver as flag 261.
	 */
	public void gradeDevice(View v) {
		PromptPopUtil.getInstance().showPromptPop(this, "是否升级该云朵？", "确定",
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						byte[] currentUpdateSocketCmd = CmdUtil.getHardwareUpdateCmd(deviceID, 0, HardWareVersion.timeout,
								HardWareVersion.softwareVersion, HardWareVersion.ip,
								HardWareVersion.port, HardWareVersion.firmwareType,
								HardWareVersion.path);
						deviceUpdateAction.deviceUpdateAction(currentUpdateSocketCmd, socket,
							Constant.modifyyunduo_action, true, 3);
					}
				});
	}

	@SuppressWarnings("deprecation")
	private void deleteYunduo() {
		new VibratorUtil().setVirbrator(context);
		LogUtil.d("要删除[" + deviceID + "]插座所有数据");
		WifiDevicesDao wifiDevicesDao = new WifiDevicesDao(context);
		int k = wifiDevicesDao.delWifiDevice(deviceID, MicroSmartApplication
			.getInstance().getU_id());
		DeviceStatusManage.getDeviceStatus().remove(deviceID);
		if (k == 1) {
			ToastUtil.showToast(context, R.string.oper_success);
			finish();
		} else {
			ToastUtil.showToast(context, R.string.oper_fail);
			finish();
		}
		/** 删除所有音乐版本 */
		YunMusicVersionDao yunMusicVersionDao = new YunMusicVersionDao(context);
		yunMusicVersionDao.delAllYunMusicVersionsByUid(socket.getUid(),
			socket.getUsername());

		/** 删除所有广播闹钟 */
		BroadcastChildDao broadcastChildDao = new BroadcastChildDao(context);
		broadcastChildDao.delAllYunSetsByUid(socket.getUsername());
		/** 删除所有云朵设置 */
		YunSetDao yunSetDao = new YunSetDao(context);
		yunSetDao.delAllYunSetsByUid(socket.getUid(), socket.getUsername());

		// Mounted external storage selects the /sdcard/Download paths; otherwise
		// /storage/sdcard1/Download is used. The uid is appended directly after each file name, as
		// in music.lst followed by the uid.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
			android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			File file = new File("/sdcard/Download/music.lst" + socket.getUid());
			if (file.exists()) {
				file.delete();
			}
			File file2 = new File("/sdcard/Download/song.lst" + socket.getUid());// 早教音乐版本文件
			if (file2.exists()) {
				file2.delete();
			}
			File file3 = new File("/sdcard/Download/story.lst" + socket.getUid());// 故事列表文件
			if (file3.exists()) {
				file3.delete();
			}
			File file4 = new File("/sdcard/Download/sleep.lst" + socket.getUid());// 助眠列表文件
			if (file4.exists()) {
				file4.delete();
			}
		} else {
			File file5 = new File("/storage/sdcard1/Download/music.lst" + socket.getUid());
			if (file5.exists()) {
				file5.delete();
			}
			File file6 = new File("/storage/sdcard1/Download/song.lst" + socket.getUid());
			if (file6.exists()) {
				file6.delete();
			}
			File file7 = new File("/storage/sdcard1/Download/story.lst" + socket.getUid());
			if (file7.exists()) {
				file7.delete();
			}
			File file8 = new File("/storage/sdcard1/Download/sleep.lst" + socket.getUid());
			if (file8.exists()) {
				file8.delete();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		if (deviceUpdateAction != null) {
			deviceUpdateAction.mFinish();
		}
		deviceUpdateAction = null;
	}

	private final class ModifyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("接收到广播");
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			int event = intent.getIntExtra("event", -1);
			if (flag == 255) { // 修改插座名称的返回
				if (receData != null) {
					PopupWindowUtil.disPopup(popupWindow);
					// Byte 22 of the reply is read unsigned as the status. Status 0 writes the new
					// name locally, where a return of 0 counts as success; status 1 shows failure,
					// and other values only close the popup.
					int Status = receData[22] & 0xff;
					if (Status == 0) {
						int info = wifiDevicesDao.updYunDuoName(socket.getUid(),
								outletName);
						if (info == 0) {
							ModifyYunDuoActivity.this.finish();
							ToastUtil.showToast(context, R.string.successfullySet);
						} else {
							ToastUtil.showToast(context, R.string.failSet);
						}
					} else if (Status == 1) {
						ToastUtil.showToast(context, R.string.failSet);
					}
				} else {
					// With no reply data, only event 1015 reports failure and closes the popup;
					// other events leave the popup showing.
					if (event == 1015) {
						ToastUtil.showToast(context, R.string.failSet);
						PopupWindowUtil.disPopup(popupWindow);
					}
				}

			} else if (flag == 13) { // 表操作
				if (actionType == 1) {
					// Only event 255 reloads from the database with result 0; 260 redraws with 2,
					// and 11, 259 and any other event redraw with 1. Every branch hides the
					// spinner.
					switch (event) {
					case 11:
						initModifyDeviceView(1);
						progressbar.setVisibility(View.INVISIBLE);
						break;
					case 255:
						progressbar.setVisibility(View.INVISIBLE);
						initModifyDeviceView(0);
						break;
					case 259:
						initModifyDeviceView(1);
						progressbar.setVisibility(View.INVISIBLE);
						break;
					case 260:
						initModifyDeviceView(2);
						progressbar.setVisibility(View.INVISIBLE);
						break;
					default:
						initModifyDeviceView(1);
						progressbar.setVisibility(View.INVISIBLE);
						break;
					}
				}
			} else if (flag == 261) {
				if (receData != null) {
					// The uid taken from the reply is compared with deviceID so that upgrade
					// replies for other devices are ignored.
					String tempUid = StringUtil
							.bytesToHexString(receData, 6, 12).trim();
					if (deviceID.equals(tempUid)) {
						int status = (receData[22] & 0xff);
						if (status == 0) {// 新的软件包传输成功 移除超时消息发送成功升级
							updateDeviceHandler.sendEmptyMessage(UK_SUCCESS_WHAT);
						} else if (status == 2) {// 设备处于下载状态 显示升级提示进度条
							proDialogUpdate.show();
						}
					}
				} else {// 超时 更新失败
					// A reply without data is a failure: event 256 is mapped to message 32, while
					// 1001 and 1002 pass through unchanged; all three end in the same failure
					// toast.
					if (event == 256) {
						updateDeviceHandler.sendEmptyMessage(32);
					}
					if (event == 1001) {
						updateDeviceHandler
								.sendEmptyMessage(1001);
					}
					if (event == 1002) {
						updateDeviceHandler
								.sendEmptyMessage(1002);
					}
				}
			}
		}
	}

	/**
	 * 检测更新线程
	 */
	private final class UpdateHardwareThread extends Thread {
		@Override
		public void run() {
			try {
				Log.d("DEBUG", "检查更新的线程");
				if (yunDuoVersionCheck != null) {
					if (yunDuoVersionCheck.checkVersion()) {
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

}
