/*
 * Screen for editing one infrared device that is stored as a WifiDevices record: renaming it,
 * deleting it along with its links to remote controls, and checking for and starting a device
 * upgrade. initView loads the device by the "device_ID" extra and the logged-in user id, registers
 * two receivers, and requests table 4. UpdateReceiver handles the read, version and upgrade
 * replies, and ModifyReceiver handles the rename replies. Both receivers turn timeouts and
 * failures into messages for two main-thread Handlers, and a background thread posts whether a
 * newer version exists. actionType (1 while reading, 2 after Save) decides which receiver branches
 * react to connection events.
 */
package cc.miterio.wioi.ir.activity;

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
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.application.AppManager;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.core.DeviceStatusManage;
import cc.miterio.wioi.core.DeviceUpdateAction;
import cc.miterio.wioi.core.QueryDeviceAction;
import cc.miterio.wioi.core.ReadTablesAction;
import cc.miterio.wioi.core.TableError;
import cc.miterio.wioi.core.TableManageAction;
import cc.miterio.wioi.core.TableManager;
import cc.miterio.wioi.dao.OperationDao;
import cc.miterio.wioi.data.SocketModel;
import cc.miterio.wioi.ir.adapter.IrControlListAdapter;
import cc.miterio.wioi.ir.bo.DBUserRemoteControl;
import cc.miterio.wioi.ir.core.IrHardwareVersionCheck;
import cc.miterio.wioi.ir.dao.UserDatabase;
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
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesVersionDao;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class InfraRedEditActivity extends BaseFragmentActivity{
	/**
	 * Sent by UpdateReceiver when an upgrade reply arrives without data and with event 0x100. The
	 * handler answers it with a failure toast and by dismissing the popup.
	 */
	private final static int US_RESEND_WHAT = 0x20;
	private static String TAG = "InfraRedEditActivity";
	
	private LinearLayout infraredEdit_ll;
	private EditText infarRedEditName;
	private TextView infraRedEditTitle,hardversionTv,softversionTv;
	private ProgressBar progressbar;
	private ViewGroup infraredEdit_inc;
	private String infraRedName;
	private WifiDevices infraRedDevice;
	private int discoverMode;
	private PopupWindow popupWindow;
	private ProgressDialog proDialog,proDialogUpdate;
	private WifiDevicesDao wifiDevicesDao;
	private ModifyReceiver receiver;
	private UpdateReceiver updateReceiver;
	private MicroSmartApplication wa;
	private QueryDeviceAction queryDeviceAction;
	private TableManageAction tableAction;
	private DeviceUpdateAction deviceUpdateAction;
	private String uid, promptContent = "";
	private List<DBUserRemoteControl> irDevices;
	private UserDatabase userDatabase;
	private MicroSmartApplication application;
	private IrControlListAdapter irControlListAdapter;
	private ListView ir_control_list;
	private Context context;
	private ReadTablesAction readTablesAction;
	private IrHardwareVersionCheck hardwareVersionCheck;
	private ImageView newIrVersion;
	/**
	 * Message codes posted by UpdateHardwareThread, which show or hide the newIrVersion badge.
	 */
	private final int needUpdatemsg = 1;
	private final int notNeedUpdatemsg = 2;
	private final int US_TIMEOUT_WHAT = 0x34;
	/**
	 * Posted 40 seconds after the device accepts an upgrade. It is removed when the 'u','a'
	 * success frame arrives, so the failure toast appears only if that frame never comes.
	 */
	private final int UK_TIMEOUT_WHAT = 0x35;
	/**
	 * 1 during the initial table read and 2 once Save is pressed. Connection events (flag 13 /
	 * 0x0D) are handled by ModifyReceiver only for 2 and by UpdateReceiver only for 1.
	 */
	private int actionType = 1;
	/**
	 * Limits a 0xFC table reply to a single resend per save; infraRedEditSave resets it.
	 */
	private boolean modifyResent = false;

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		ViewUtils.inject(this);
		application = MicroSmartApplication.getInstance();
		wifiDevicesDao = new WifiDevicesDao(this);
		// The device is looked up by uid and current user id, and may be null if no stored row
		// matches.
		String deviceID = getIntent().getStringExtra("device_ID");
		infraRedDevice = wifiDevicesDao.queryOutletByUid(deviceID, application.getU_id());
		// initWigdet swaps a null device for an empty WifiDevices, which is why getUid() below
		// cannot throw.
		initWigdet();

		PhoneUtil.setLinearLayoutTitleHeight(this, infraredEdit_inc, 96, -1);
		PhoneUtil.setLinearLayoutTitleHeight(this, infraredEdit_ll, 1040, -1);
		infraRedEditTitle.setText(R.string.deviceSetting);
		context = this;
		tableAction = new TableManageAction(context);
		userDatabase = new UserDatabase(context);
		readTablesAction = new ReadTablesAction(context);
		queryDeviceAction = new QueryDeviceAction(context);
		deviceUpdateAction = new DeviceUpdateAction(context);
		if(proDialog == null){
			proDialog = new ProgressDialog(this);
		}
		if(proDialogUpdate == null){
			proDialogUpdate = new ProgressDialog(this);
		}
		proDialogUpdate.setMessage(getString(R.string.sokectInProcessOfUpgrade));
		proDialogUpdate.setCancelable(true);
		wa = MicroSmartApplication.getInstance();
		proDialog.setMessage(getString(R.string.inProcessOfGetSocketInfo));
		proDialog.setCancelable(true);
		// Any receiver still held is unregistered before a new one is registered, so the same
		// broadcast is never handled twice.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		receiver = new ModifyReceiver();
		BroadcastUtil.recBroadcast(receiver, context,Constant.modifydevice_action);
		LogUtil.TAG = TAG;
		if (updateReceiver != null) {
			BroadcastUtil.unregisterBroadcast(updateReceiver, context);
			updateReceiver = null;
		}
		updateReceiver = new UpdateReceiver();
		BroadcastUtil.recBroadcast(updateReceiver, context,Constant.updateIrdevice_action);

		newIrVersion.setVisibility(View.GONE);
		// Remote controls bound to this device. Their count only chooses the wording of the delete
		// prompt.
		irDevices = userDatabase.queryAllControlByEid(infraRedDevice.getUid(),application.getU_id());
		irControlListAdapter = new IrControlListAdapter(this, irDevices);
		ir_control_list.setAdapter(irControlListAdapter);
		if (irDevices != null && irDevices.size() > 0) {
			promptContent = getString(R.string.isBindingControl_isDeleteThisIrDevice);
		} else {
			promptContent = getString(R.string.isDeleteThisIrDevice);
		}
		if (infraRedDevice == null) {
			infraRedDevice = new WifiDevices();
		}
		uid = infraRedDevice.getUid();
		// A device without a uid (for example the empty placeholder) gets no table read, so the
		// version fields stay empty.
		if (uid == null || "".equals(uid)) {
			return;
		}
		// Only table 4 is requested. The reply comes back on updateIrdevice_action to
		// UpdateReceiver, which fills the version fields through initModifyDeviceView.
		int tableNos[] = {4};
		readTablesAction.read(tableNos, uid,Constant.updateIrdevice_action);
		progressbar.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		application.setCurrentActivityFlag(Constant.INFRAREDEDITACTIVITY);
	}
	
	/**
	 * Asks for confirmation and then sends the upgrade command built from the static
	 * HardWareVersion values. The device's reply arrives as flag 0x105 in UpdateReceiver, which
	 * opens the upgrade dialog. The session id stays 0 unless SocketModel reports mode 2 for this
	 * uid.
	 */
	public void gradeIrDevice(View v){
		PromptPopUtil.getInstance().showPromptPop(this, "是否升级此设备？", "确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int sessionId = 0;
				if(SocketModel.getModel(context, uid) == 2){
					sessionId = MicroSmartApplication.getInstance().getSessionId();
				}
				byte[] currentUpdateSocketCmd = CmdUtil.getHardwareUpdateCmd(uid,
						sessionId, HardWareVersion.timeout,
						HardWareVersion.softwareVersion, HardWareVersion.ip,
						HardWareVersion.port, HardWareVersion.firmwareType,
						HardWareVersion.path);
				deviceUpdateAction.deviceUpdateAction(currentUpdateSocketCmd, infraRedDevice,Constant.updateIrdevice_action, true, 3);
				PromptPopUtil.getInstance().dismissPop();
			}
		});
		
	}

	/**
	 * Binds the views and fills the name field from the device, or with the default IR name when
	 * the device name is null or empty.
	 */
	private void initWigdet() {
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		infarRedEditName = (EditText) findViewById(R.id.infarRedEditName);
		infraRedEditTitle = (TextView) findViewById(R.id.title_content);
		infraredEdit_inc = (ViewGroup) findViewById(R.id.infraredEdit_inc);
		infraredEdit_ll = (LinearLayout) findViewById(R.id.infraredEdit_ll);
		ir_control_list = (ListView) findViewById(R.id.ir_control_list);
		
		hardversionTv = (TextView)findViewById(R.id.hardversionTv);
		softversionTv = (TextView)findViewById(R.id.softversionTv);
		newIrVersion = (ImageView)findViewById(R.id.newIrVersion);
		

		if (infraRedDevice == null) {
			infraRedDevice = new WifiDevices();
		}
		infraRedName = infraRedDevice.getName();
		if (infraRedName != null && infraRedName.length() > 0) {
			infarRedEditName.setText(infraRedName);
		} else {
			infarRedEditName.setText(R.string.newIR);
		}
		// Puts the cursor after the last character so the user can edit the name straight away.
		infarRedEditName.setSelection(infarRedEditName.getText().length());
	}

	@Override
	protected int getContentViewID() {
		return R.layout.infrarededit;
	}

	@OnClick(R.id.infraRedEditSave)
	public void infraRedEditSave(View v) {
		InputUtil.hideInput(this);
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}

		int wifiFlag = WifiUtil.checkNet(context);
		if (wifiFlag == -1) {
			ToastUtil.showToast(context, R.string.net_not_connect);
			LogUtil.e(context, R.string.net_not_connect);
		} else if (wifiFlag == 2) {
			ToastUtil.showToast(context, R.string.settingNotWifi);
			LogUtil.e(context, R.string.settingNotWifi);
		} else {
			infraRedName = infarRedEditName.getText().toString().trim();
			int len;
			try {
				// Length is counted in GBK bytes with a limit of 16. Sixteen ASCII letters or
				// eight Chinese characters (16 bytes) pass, while nine Chinese characters (18
				// bytes) fail. If GBK cannot be used, the platform's default encoding is counted
				// instead.
				len = infraRedName.getBytes("GBK").length;
			} catch (Exception e) {
				len = infraRedName.getBytes().length;
			}
			if (infraRedName == null || infraRedName.equals("")) {
				ToastUtil.show(context, R.string.deviceNameNull, Toast.LENGTH_SHORT);
			} else if (len > 16) {
				ToastUtil.show(context, R.string.nameTooLong,Toast.LENGTH_SHORT);
			} else if (StringUtil.checkInvalidChars(infraRedName) != 0) {
				ToastUtil.show(context, R.string.outletNameillegal_error,Toast.LENGTH_SHORT);
			} else {
				if (infraRedDevice != null) {
					// The stored row is re-read so that the command carries the latest saved
					// fields. Only the name is replaced, and the in-memory copy is kept if no row
					// is found.
					WifiDevices storedDevice = new WifiDevicesDao(context).queryOutletByUid(infraRedDevice.getUid(), MicroSmartApplication.getInstance().getU_id());
					if (storedDevice != null) {
						infraRedDevice = storedDevice;
					}
					infraRedDevice.setName(infraRedName);
					// Switches the receivers to modify mode and re-arms the single 0xFC retry for
					// this save.
					actionType = 2;
					modifyResent = false;
					// A full-screen progress popup covers the screen until a reply, timeout or
					// failure dismisses it.
					View progress_view = LayoutInflater.from(this).inflate(R.layout.progress_popup, null);
					popupWindow = new PopupWindow(progress_view, LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
					PopupWindowUtil.initPopup(popupWindow, context);
					popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
					try {
						// If building or sending the command throws, the popup is closed and
						// failSet is shown; otherwise the result comes later through
						// ModifyReceiver.
						byte[] buf = new TableManager().getModifyTableCmd(1,infraRedDevice, "outlet");
						application.setCurrentAciton(3);
						tableAction.tableManage(buf, infraRedDevice,Constant.modifydevice_action, 4, true, 4);
					} catch (Exception e) {
						e.printStackTrace();
						PopupWindowUtil.disPopup(popupWindow);
						ToastUtil.showToast(context, R.string.failSet);
					}
				}
			}
		}
	}

	@OnClick(R.id.device_remove)
	public void deleteDevice(View v) {
		PromptPopUtil.getInstance().showPromptPop(this, promptContent,getString(R.string.confirm), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PromptPopUtil.getInstance().dismissPop();
				VibratorUtil vibratorUtil = new VibratorUtil();
				vibratorUtil.setVirbrator(context);
				String uid = infraRedDevice.getUid();
				if (irDevices != null && irDevices.size() > 0) {
					for (int i = 0; i < irDevices.size(); i++) {
						DBUserRemoteControl dbIrDevice = (DBUserRemoteControl) irDevices.get(i);
						// Clearing e_id detaches the control from the device being removed instead
						// of deleting the control itself.
						dbIrDevice.e_id = "";
						userDatabase.saveOrUpdateRemoteControl(dbIrDevice);
					}
				}
				WifiDevicesVersionDao outletVersionDao = new WifiDevicesVersionDao(
						context);
				outletVersionDao.delTableVerionByUid(uid,
						application.getU_id());
				WifiDevicesDao outletDao = new WifiDevicesDao(context);
				outletDao.delOutletByUid(uid, application.getU_id());
				userDatabase.delAllIrTimmingsByUid(uid,
						application.getU_id());

				OperationDao operationDao = new OperationDao(context);
				operationDao.delOperationById(uid,
						application.getU_id());
				DeviceStatusManage.getDeviceStatus().remove(uid);
				ToastUtil.show(context, R.string.deleteIrinfo_success,Toast.LENGTH_SHORT);
				LogUtil.i(context, R.string.deleteOutlet_success);
				finish();
			}
		});
	}

	/**
	 * The popup is dismissed before finishing so it does not outlive the activity's window.
	 */
	public void back(View v) {
		if (popupWindow != null && popupWindow.isShowing()) {
			PopupWindowUtil.disPopup(popupWindow);
		}
		finish();
	}

	/**
	 * Reloads the device from the database after the table read, then shows versions only when
	 * result is 0. For any other result the version fields are cleared and no version check runs.
	 */
	private void initModifyDeviceView(int result) {
		infraRedDevice = wifiDevicesDao.queryOutletByUid(uid, wa.getU_id());
		if (infraRedDevice == null) {
			infraRedDevice = new WifiDevices();
		}
		infraRedName = infraRedDevice.getName();
		if (infraRedName != null && infraRedName.length() > 0) {
			infarRedEditName.setText(infraRedName);
		} else {
			infarRedEditName.setText(R.string.newIR);
		}
		infarRedEditName.setSelection(infarRedEditName.getText().length());
		// result: 0 获取设备信息成功, 1 获取不到设备信息, 2 该设备不在线
		if(result == 0){
			hardversionTv.setText(infraRedDevice.getHardwVersion());
			softversionTv.setText(infraRedDevice.getFirmwareVersion());
		}else{
			hardversionTv.setText("");
			softversionTv.setText("");
		}
		
		if(result == 0){
			String firmwareVersion = infraRedDevice.getFirmwareVersion();
			// The version check runs on a background thread, and its answer comes back to
			// updateDeviceHandler as needUpdatemsg or notNeedUpdatemsg.
			hardwareVersionCheck = new IrHardwareVersionCheck(firmwareVersion);
			new UpdateHardwareThread().start();
		}
	}

	/**
	 * Sends the same modify-table command as Save, but with the name and discoverMode taken from
	 * the fields, and vibrates first. An exception closes the popup and shows failSet.
	 */
	private void modifySocket() {
		infraRedDevice.setName(infraRedName);
		infraRedDevice.setDiscoverMode(discoverMode);
		VibratorUtil vibratorUtil = new VibratorUtil();
		vibratorUtil.setVirbrator(context);
		View progress_view = LayoutInflater.from(this).inflate(R.layout.progress_popup, null);
		popupWindow = new PopupWindow(progress_view, LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		PopupWindowUtil.initPopup(popupWindow, context);
		popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
		try {
			byte[] buf = new TableManager().getModifyTableCmd(1,	infraRedDevice, "outlet");
			application.setCurrentAciton(3);
			tableAction.tableManage(buf, infraRedDevice,Constant.modifydevice_action, 4, true, 4);
		} catch (Exception e) {
			e.printStackTrace();
			PopupWindowUtil.disPopup(popupWindow);
			ToastUtil.showToast(this, R.string.failSet);
		}

	}

	/**
	 * Drops queued what codes 21, 22 and 29, which include the table-timeout message 22 forwarded
	 * by ModifyReceiver.
	 */
	private void removeAllMsg() {
		if (mofifyDeviceHandler != null) {
			mofifyDeviceHandler.removeMessages(21);
			mofifyDeviceHandler.removeMessages(22);
			mofifyDeviceHandler.removeMessages(29);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeAllMsg();
		if (updateDeviceHandler != null) {
			updateDeviceHandler.removeCallbacksAndMessages(null);
		}
		if (proDialogUpdate != null && proDialogUpdate.isShowing()) {
			proDialogUpdate.dismiss();
		}
		BroadcastUtil.unregisterBroadcast(receiver, context);
		if (updateReceiver != null) {
			BroadcastUtil.unregisterBroadcast(updateReceiver, context);
			updateReceiver = null;
		}
		if (readTablesAction != null) {
			readTablesAction.mFinish();
		}
		if (queryDeviceAction != null) {
			queryDeviceAction.mFinish();
		}
		if (deviceUpdateAction != null) {
			deviceUpdateAction.mFinish();
		}
		popupWindow = null;
		tableAction = null;
		deviceUpdateAction = null;
		receiver = null;
		mofifyDeviceHandler = null;
		infraRedDevice = null;
		TAG = null;
		infraRedName = null;
		System.gc();
	}

	@OnClick(R.id.device_setting_back)
	public void infraRedEditback(View v) {
		if (popupWindow != null && popupWindow.isShowing()) {
			PopupWindowUtil.disPopup(popupWindow);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (popupWindow != null && popupWindow.isShowing()) {
				PopupWindowUtil.disPopup(popupWindow);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs on the main thread and turns version-check results and upgrade failures into UI
	 * changes. It returns early once its own field is null.
	 */
	private Handler updateDeviceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int msgWhat = msg.what;
			if (updateDeviceHandler == null) {
				return;
			}
			 // Each branch removes pending copies of its own code, so a duplicate queued message
			 // does not repeat the UI change.
			 if (msgWhat == needUpdatemsg) {
				 // 需要升级
					updateDeviceHandler.removeMessages(needUpdatemsg);
					newIrVersion.setVisibility(View.VISIBLE);
			}else if(msgWhat == notNeedUpdatemsg){
				// 不需要升级
				updateDeviceHandler.removeMessages(notNeedUpdatemsg);
				newIrVersion.setVisibility(View.GONE);
				Log.w(TAG, "不需要升级，消失对话框");
			}else if(msgWhat == US_RESEND_WHAT){
				LogUtil.e("handleMessage()-表操作超时，重连...");
				int rId = R.string.sokectUpdateFail;
				ToastUtil.showToast(InfraRedEditActivity.this, rId);
				PopupWindowUtil.disPopup(popupWindow);
			}else if(msgWhat == UK_TIMEOUT_WHAT){
				int rId = R.string.sokectUpdateFail;
				ToastUtil.showToast(InfraRedEditActivity.this, rId);
				updateDeviceHandler.removeMessages(UK_TIMEOUT_WHAT);
				if(proDialogUpdate.isShowing()){
					proDialogUpdate.dismiss();
				}
			}else if(msgWhat == 1001 || msgWhat == 1002){
				ToastUtil.showToast(InfraRedEditActivity.this, R.string.sokectUpdateFail);
			}
		}
	};
	
	/**
	 * Main-thread handler for rename results forwarded by ModifyReceiver. Code 3 is only logged,
	 * and every failure code closes the progress popup.
	 */
	private Handler mofifyDeviceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int msgWhat = msg.what;
			if (mofifyDeviceHandler == null) {
				return;
			}
			if (msgWhat == 3) {
				LogUtil.w(TAG, "指定时间内查询不到指定的插座将重新查询");
			} else if (msgWhat == 4) {
				if (popupWindow != null && popupWindow.isShowing()) {
					PopupWindowUtil.disPopup(popupWindow);
				}
				mofifyDeviceHandler.removeMessages(3);
				mofifyDeviceHandler.removeMessages(4);
				if(actionType == 2){
					ToastUtil.showToast(context, R.string.modifyFail);
					LogUtil.e(context, R.string.modifyFail);
				}
			}else if(msgWhat == 22){
				LogUtil.e("handleMessage()-表操作超时，重连...");
				ToastUtil.showToast(context, R.string.failSet);
				PopupWindowUtil.disPopup(popupWindow);
			}else if(msgWhat == 1001){
				ToastUtil.showToast(context, R.string.failSet);
				PopupWindowUtil.disPopup(popupWindow);
			}else if(msgWhat == 1002){
				ToastUtil.showToast(context, R.string.failSet);
				PopupWindowUtil.disPopup(popupWindow);
			}
		}
	};

	/**
	 * Receives replies on modifydevice_action. The flag selects the reply kind, receData carries
	 * the raw frame and event explains replies that have no data.
	 */
	private final class ModifyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("接收到广播");
			// 接收数据类型
			int flag = intent.getIntExtra("flag", -1);
			// 接收数据
			byte[] receData = intent.getByteArrayExtra("receData");
			int event = intent.getIntExtra("event", -1);

			switch (flag) {
			case 0x104:
				if (receData != null) {
					LogUtil.d("返回表管理结果");
					// The hex of the uid bytes starting at offset 6 must equal this device's uid;
					// replies for other devices are ignored.
					String newUid = StringUtil.bytesToHexString(receData, 6, 12).trim();
					if (infraRedDevice.getUid().equals(newUid)) {
						mofifyDeviceHandler.removeMessages(22);
						PopupWindowUtil.disPopup(popupWindow);
						// Byte 22 holds the result code. 0 saves the renamed device locally and
						// closes the screen when updOutlet returns 0. The first 0xFC sends the
						// command once more. Any other value, or a second 0xFC, logs the
						// TableError text and shows sysCrash.
						int data = receData[22] & 0xff;
						if (data == 0) {
							WifiDevicesDao outletDao = new WifiDevicesDao(context);
							int info = outletDao.updOutlet(infraRedDevice);
							if (info == 0) {
								ToastUtil.show(context, R.string.deviceInfoModificationSucceed,Toast.LENGTH_SHORT);
								finish();
							} else {
								ToastUtil.show(context, R.string.deviceInfoModificationFail,Toast.LENGTH_SHORT);
							}
						} else if (data == 0xFC && !modifyResent) {
							modifyResent = true;
							LogUtil.e(TAG,"onReceive()-写入失败，重新发送一次");
							try {
								byte[] buf = new TableManager().getModifyTableCmd(1,infraRedDevice, "outlet");
								tableAction.tableManage(buf, infraRedDevice,Constant.modifydevice_action, 4, true, 3);
							} catch (Exception e) {
								e.printStackTrace();
								PopupWindowUtil.disPopup(popupWindow);
								ToastUtil.showToast(context, R.string.failSet);
							}
						} else {
							LogUtil.e(TableError.getTableManageError(context,data));
							ToastUtil.showToast(context, R.string.sysCrash);
						}
					}
				} else {
					// A reply without data is mapped to a handler message: event 0x100 to 22, and
					// events 1001 and 1002 to themselves.
					if (event == 0x100) {
						mofifyDeviceHandler.sendEmptyMessage(22);
					}
					if(event == 1001){
						mofifyDeviceHandler.sendEmptyMessage(1001);
					}
					if(event == 1002){
						mofifyDeviceHandler.sendEmptyMessage(1002);
					}
				}
				break;
			case 1007:
				// For a 1007 query reply the uid starts at offset 7 rather than 6. A match records
				// model 1 for this uid in SocketModel, and a reply with no data posts message 4.
				if (receData != null) {
					String tempUid = StringUtil.bytesToHexString(receData, 7, 12).trim();
					LogUtil.d(TAG, "返回查询指定["+uid+"]插座qg结果");
					if (uid.equals(tempUid)) {
						SocketModel.saveModel(context, uid, 1);
					}
				}else{
					mofifyDeviceHandler.sendEmptyMessage(4);
				}
				break;
			case 13:
				// Connection events are handled only while renaming: 0x0b means the connection
				// failed, 0xff is ignored and leaves the popup up, and any other value shows
				// sysCrash.
				if(actionType == 2){
					switch (event) {
					case 0x0b: // 连接失败
						ToastUtil.showToast(context, R.string.modifyOutlet_fail);
						PopupWindowUtil.disPopup(popupWindow);
						break;
					case 0xff: // 超时
						break;
					default:
						ToastUtil.showToast(context, R.string.sysCrash);
						PopupWindowUtil.disPopup(popupWindow);
						break;
					}
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Receives replies on updateIrdevice_action for the initial table read, the device query and
	 * the upgrade. It does nothing once updateDeviceHandler is null.
	 */
	private class UpdateReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d(TAG, "接收到广播");
			if(updateDeviceHandler == null){
				LogUtil.e(TAG,"onReceive()-handler为空");
				return;
			}
			
			// 接收数据类型
			int flag = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);
			// 接收数据
			byte[] receData = intent.getByteArrayExtra("receData");

			if (flag == 1007 && uid != null) {
				if(receData != null){
					// Only during the initial read (actionType 1): a reply for this uid records
					// model 1 and shows the new-version badge. A reply with no data hides the
					// badge whatever actionType is.
					if(actionType == 1){
						String tempUid = StringUtil.bytesToHexString(receData, 7, 12).trim();
						LogUtil.d(TAG, "返回查询指定["+uid+"]插座qg结果");
						if (uid.equals(tempUid)) {
							SocketModel.saveModel(context, uid, 1);
							newIrVersion.setVisibility(View.VISIBLE); 
						}
					}
				}else{
					newIrVersion.setVisibility(View.GONE);
				}
			} else if (flag == 0x105) {
				// Upgrade command reply. For this uid, both pending resend and timeout messages
				// are cleared. When byte 22 is 0x01, the upgrade dialog opens and the 40-second
				// timeout is armed, unless the activity is finishing. Other values change nothing.
				if(receData != null){
					String tempUid = StringUtil.bytesToHexString(receData, 6, 12).trim();
					if(uid.equals(tempUid)){
						int data = receData[22] & 0xff;
						updateDeviceHandler.removeMessages(US_RESEND_WHAT);
						updateDeviceHandler.removeMessages(US_TIMEOUT_WHAT);
						if (data == 0x01) {
							if(!isFinishing()){
								proDialogUpdate.show();
								updateDeviceHandler.sendEmptyMessageDelayed(UK_TIMEOUT_WHAT, 40 * 1000);
							}
						} 
					}
				}else{
					// A reply without data maps event 0x100 to US_RESEND_WHAT, and events 1001 and
					// 1002 to themselves, all handled as upgrade failures.
					if (event == 0x100) {
						updateDeviceHandler.sendEmptyMessage(US_RESEND_WHAT);
					}
					if(event == 1001){
						updateDeviceHandler.sendEmptyMessage(1001);
					}
					if(event == 1002){
						updateDeviceHandler.sendEmptyMessage(1002);
					}
				}
			} else if(flag == 0x0D){
				// Result of the initial table read. The code treats event 0xff as success and
				// calls initModifyDeviceView(0). Event 0x0104 (offline) passes 2, and 0x0B, 0x0103
				// and any other value pass 1. Every case hides the progress bar.
				if(actionType == 1){
					switch (event) {
					case 0x0B: // 连接失败
						ToastUtil.showToast(context, R.string.get_socket_info_error);
						if (proDialog.isShowing()) {
							proDialog.dismiss();
						}
						progressbar.setVisibility(View.INVISIBLE);
						initModifyDeviceView(1);
						break;
					case 0xff:
						if (proDialog.isShowing()) {
							proDialog.dismiss();
						}
						initModifyDeviceView(0);
						progressbar.setVisibility(View.INVISIBLE);
						break;
					case 0x0103: // 表读取失败
						ToastUtil.showToast(context, R.string.get_socket_info_error);
						if (proDialog.isShowing()) {
							proDialog.dismiss();
						}
						progressbar.setVisibility(View.INVISIBLE);
						initModifyDeviceView(1);
						break;
					case 0x0104: // 该设备不在线
						ToastUtil.showToast(context, R.string.ir_not_line);
						if (proDialog.isShowing()) {
							proDialog.dismiss();
						}
						progressbar.setVisibility(View.INVISIBLE);
						initModifyDeviceView(2);
						break;
					default: // 其他情况获取不到
						ToastUtil.showToast(context, R.string.get_socket_info_error);
						if (proDialog.isShowing()) {
							proDialog.dismiss();
						}
						progressbar.setVisibility(View.INVISIBLE);
						initModifyDeviceView(1);
						break;
					}
				}
			}else if(flag == 255){
				// Upgrade completion frame. Bytes 4 and 5 must read 'u','a', and the uid starting
				// at offset 6 must match.
				if (receData != null && uid != null) {
					// 0x75，0x61升级成功
					int c1 = receData[4] & 0xff;
					int c2 = receData[5] & 0xff;
					char first = (char)c1;
					char second = (char)c2;
					if (first == 'u' && second == 'a') {
						String tempUid = StringUtil.bytesToHexString(receData, 6, 12).trim();
						if(uid.equals(tempUid)){
							// Acts only while the upgrade dialog is showing, so a frame arriving
							// after the 40-second timeout has closed it changes nothing.
							if(proDialogUpdate.isShowing()){
								proDialogUpdate.dismiss();
								newIrVersion.setVisibility(View.GONE); 
								updateDeviceHandler.removeMessages(UK_TIMEOUT_WHAT);
								ToastUtil.show(context, "升级成功...", Toast.LENGTH_SHORT);
							}
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Runs the version check away from the main thread and posts exactly one result message.
	 * Removing a queued copy first keeps at most one of each in the queue. If checkVersion throws,
	 * the stack trace is printed and nothing is posted, so the badge keeps its current state.
	 */
	private final class UpdateHardwareThread extends Thread {
		public UpdateHardwareThread() {
		}

		@Override
		public void run() {
			try {
				Log.d("DEBUG", "检查更新的线程");
				if (hardwareVersionCheck != null) {
					if (hardwareVersionCheck.checkVersion()) {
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
