/*
 * Changes a camera's password in one of two modes chosen with the radio button. In the local mode
 * (falg 0), only the stored record is updated and the camera's session is stopped. In the remote
 * mode (falg 1), the new password is sent to the device through NativeCaller when its state is 2.
 * The bridge service is bound in onResume and unbound in onPause, and when it connects it asks for
 * the camera's user parameters. The public callback methods forward results to mHandler as message
 * codes: result 1 reboots the device, stores the password and closes the screen, while result 0
 * shows a failure toast.
 */
package cc.miterio.wioi.camera.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.camera.bo.Camera;
import cc.miterio.wioi.camera.dao.CameraDao;
import cc.miterio.wioi.mina.BridgeService;
import cc.miterio.wioi.util.PhoneUtil;
import cc.miterio.wioi.util.ToastUtil;

import vstc2.nativecaller.NativeCaller;

public class CameraPwdSetActivity extends BaseFragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	/**
	 * Message code for the user-params callback, kept apart from the result codes 0 and 1 handled
	 * in the same switch.
	 */
	private static final int CAMERAINFO = 3 ;
	private CameraDao cameraDao;
	private ImageView titleBack, titleMore;
	private TextView titleContent;
	private LinearLayout cameraPwdSetTitle_ll,cameraPwdSetContent_ll;
	private RadioButton cameraPwd_rb;
	private EditText cameraPwdSet_et;// 修改摄像头本地密码
	private EditText cameraConfirmpwd_et;// 确认摄像头密码
	private String newCameraPwd, confirmCameraPwd;// 新密码，确认密码
	private Button cameraPwdSave;
	private TextView cameraPwd_info;
	/**
	 * Mode switch: 0 means the local password and 1 the remote one; it starts at 0 to match the
	 * radio button checked in initView.
	 */
	private int falg=0;
	private Camera camera;
	private BridgeService mBridgeService;
	private ServiceConnection mConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder localBinder) {
			BridgeService.ControllerBinder controllerBinder = (BridgeService.ControllerBinder) localBinder;
			mBridgeService = controllerBinder.getBridgeService();
			// Reads camera from the intent extra, so a connection only works if "camera" was
			// passed; the final 4 is passed as given.
			mBridgeService.getUserParams(CameraPwdSetActivity.this, camera.getDid(),4);
		}
	};

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		this.cameraDao = new CameraDao(this);
		this.camera = (Camera) getIntent().getSerializableExtra("camera");
		this.initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Binds on every resume; this pairs with the unbindService in onPause.
		bindService(new Intent(this, BridgeService.class), mConn,Context.BIND_AUTO_CREATE);
	}
	private void initView() {
		this.titleBack = (ImageView) this.findViewById(R.id.title_back);
		this.titleBack.setOnClickListener(this);
		this.titleContent = (TextView) this.findViewById(R.id.title_content);
		this.titleContent.setText(R.string.pwd_modify);
		this.titleMore = (ImageView) this.findViewById(R.id.title_more);
		this.titleMore.setVisibility(View.INVISIBLE);
		this.cameraPwdSetTitle_ll = (LinearLayout) this.findViewById(R.id.cameraPwdSetTitle_ll);
		PhoneUtil.setLinearLayoutTitleHeight(CameraPwdSetActivity.this, cameraPwdSetTitle_ll, 166,LayoutParams.MATCH_PARENT);
		this.cameraPwdSetContent_ll = (LinearLayout) this.findViewById(R.id.cameraPwdSetContent_ll);
		PhoneUtil.setLinearLayoutTitleHeight(CameraPwdSetActivity.this, cameraPwdSetContent_ll, 970,LayoutParams.MATCH_PARENT);
		this.cameraPwd_rb = (RadioButton)this.findViewById(R.id.camera_pwd_rb);
		// The button is checked before its listener is attached below, so this initial check does
		// not clear the fields or change falg.
		this.cameraPwd_rb.setChecked(true);
		this.cameraPwd_info = (TextView)this.findViewById(R.id.cameraPwd_info);
		this.cameraPwdSet_et = (EditText) this.findViewById(R.id.cameraPwd_et);
		this.cameraConfirmpwd_et = (EditText) this.findViewById(R.id.camera_confirmpwd_et);
		this.cameraPwdSave = (Button) this.findViewById(R.id.cameraPwdSave);
		this.cameraPwdSave.setOnClickListener(this);
		this.cameraPwd_rb.setOnCheckedChangeListener(this);
	}
	/**
	 * RadioButton状态改变监听器
	 */ 
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		//当选择一方的某一项时将输入框中的内容清空
		setEditTextNull();
		// Only the one radio button is handled; the fields are cleared on every change, so text
		// typed for one mode never carries into the other.
		switch (buttonView.getId()) {
		case R.id.camera_pwd_rb:
			if(isChecked){
				falg=0;
				cameraPwd_info.setText(R.string.cameraLocalPwdHelp);
			}else{
				falg=1;
				cameraPwd_info.setText(R.string.cameralongRangePwdHelp);
			}
			break;
		default:
			break;
		}
	}
	/**
	 *  设置修改密码的两个输入框的值为空
	 */
	private void setEditTextNull() {
		cameraPwdSet_et.setText("");
		cameraConfirmpwd_et.setText("");
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cameraPwdSave:
			newCameraPwd = cameraPwdSet_et.getText().toString().trim();
			confirmCameraPwd = cameraConfirmpwd_et.getText().toString().trim();
			// Checks run in a fixed order: an empty new password, then an empty confirmation, then
			// a mismatch, and each reports its own message.
			if (null == newCameraPwd || newCameraPwd.length() == 0) {
				ToastUtil.show(this,R.string.input_new_pwd, Toast.LENGTH_LONG);
			} else if ((null == confirmCameraPwd || confirmCameraPwd.length() == 0)) {
				ToastUtil.show(this,R.string.again_new_password, Toast.LENGTH_LONG);
			} else {
				if (!confirmCameraPwd.equals(newCameraPwd)) {
					ToastUtil.show(this,R.string.secondPwdWrong, Toast.LENGTH_LONG);
				} else {
					if(falg==0){
						// In local mode the stored record gets the new password and the current
						// user's id; the state is then reset to 0 and the native session is
						// stopped.
						cameraDao.updCamera(camera.getDid(),camera.getName(), camera.getUser(), confirmCameraPwd,MicroSmartApplication.getInstance().getU_id());
						ToastUtil.show(getApplicationContext(),R.string.success_pwd_revise, Toast.LENGTH_LONG);
						MicroSmartApplication.getInstance().getStatemap().put(camera.getDid(), 0);
						NativeCaller.StopPPPP(camera.getDid());
						this.setEditTextNull();
					}else{
						// Integer.valueOf(2).equals handles a missing map entry without unboxing
						// null; any other status shows the offline message.
						if (Integer.valueOf(2).equals(MicroSmartApplication.getInstance().getStatemap().get(camera.getDid()))) {
							MicroSmartApplication.getInstance().getStatemap().put(camera.getDid(), 0);
							// The state is reset to 0 before sending; the stored password is
							// written only later, when mHandler receives result 1.
							NativeCaller.PPPPUserSetting(camera.getDid(),"","","","",camera.getUser(),confirmCameraPwd);
							this.setEditTextNull();
						} else {
							ToastUtil.show(getApplicationContext(),R.string.device_not_on_line, Toast.LENGTH_LONG);
						}
					}
				}
			}
			break;
		case R.id.title_back:
			this.finish();
			break;

		}
	}

	public void callBackUserParams(String did, String user1, String pwd1,
			String user2, String pwd2, String user3, String pwd3) {
		// Posts CAMERAINFO, which the handler accepts without doing anything.
		mHandler.sendEmptyMessage(CAMERAINFO);
	}

	public void callBackSetSystemParamsResult(String did, int paramType, int result) {
		// The result is used directly as the message code, so 0 means failure and 1 means success;
		// any other value matches no action except 3, which is the no-op CAMERAINFO case.
		mHandler.sendEmptyMessage(result);
		
	}
	
	/**
	 * Created during activity construction, so it handles messages on the main looper, where the
	 * toasts and finish() run.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ToastUtil.show(getApplicationContext(),R.string.modificationFail_lookCameraIsOnline, Toast.LENGTH_LONG);
				break;
			case 1:
				NativeCaller.PPPPRebootDevice(camera.getDid()); //设备重启
				// Saves confirmCameraPwd from the most recent save tap, which is the value that
				// was sent to the device.
				cameraDao.updCamera(camera.getDid(),camera.getName(), camera.getUser(), confirmCameraPwd,MicroSmartApplication.getInstance().getU_id());
				ToastUtil.show(getApplicationContext(),R.string.modificationLongRangePwdSucceed, Toast.LENGTH_LONG);
				finish();
				break;
			case CAMERAINFO:
				break;
			}
		}
	};
	@Override
	protected void onPause() {
		super.onPause();
		// unbindSetNull runs only after a connection has supplied mBridgeService; unbindService
		// always runs to match the bind in onResume.
		if (mBridgeService != null) {
			this.mBridgeService.unbindSetNull("ModifyCameraActivity");
		}
		unbindService(mConn);
	}
	@Override
	protected int getContentViewID() {
		return R.layout.camera_pwd_set;
	}
}
