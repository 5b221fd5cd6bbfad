/*
 * Edits one stored camera for the current user: the device id passed in the intent is used to load
 * its record, which fills the name field and the read-only id field. Taps are routed to saving a
 * new name, opening the password screen, opening further settings, or deleting the camera. The
 * application-wide state map (device id to status) decides whether the camera counts as online,
 * which here means status 2. Deleting removes the camera and its operation records, stops its
 * native session and drops its state entry before closing.
 */
package cc.miterio.wioi.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.activity.CameraMoreSetActivity;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.camera.bo.Camera;
import cc.miterio.wioi.camera.bo.SystemValue;
import cc.miterio.wioi.camera.dao.CameraDao;
import cc.miterio.wioi.dao.OperationDao;
import cc.miterio.wioi.util.PhoneUtil;
import cc.miterio.wioi.util.PromptPopUtil;
import cc.miterio.wioi.util.ToastUtil;
import cc.miterio.wioi.util.VibratorUtil;

import vstc2.nativecaller.NativeCaller;

public class CameraModifyActivity extends BaseFragmentActivity implements View.OnClickListener {
	private Context context;
	private CameraDao cameraDao;
	private ImageView titleBack, titleMore;
	private Button saveCameraInfo;
	private LinearLayout cameraMoreSet,cameraPwdSet;
	private TextView titleContent;
	private LinearLayout camera_modify_ll;
	private ViewGroup camera_modify_inc;
	private TextView cameraUid;
	private EditText cameraName;
	private String newCameraName, newCameraUid;
	private Camera camera;
	private PopupWindow popupWindow;
	private LayoutInflater inflater;
	private View view = null;

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		this.context = CameraModifyActivity.this;
		this.inflater = LayoutInflater.from(context);
		this.cameraDao = new CameraDao(context);
		this.initView();
	}

	private void initView() {
		// Every later line reads camera fields, so this screen depends on the query finding a
		// record for this device id and the current user.
		String deviceID = getIntent().getStringExtra("device_ID");
		this.camera = cameraDao.queryAllCameraByDid(MicroSmartApplication
				.getInstance().getU_id(), deviceID);
		this.titleBack = (ImageView) getView(R.id.title_back);
		this.titleBack.setOnClickListener(this);
		this.titleContent = (TextView) getView(R.id.title_content);
		this.titleContent.setText(R.string.deviceSetting);
		this.titleMore = (ImageView) getView(R.id.title_more);
		this.titleMore.setOnClickListener(this);
		this.camera_modify_inc = (ViewGroup) getView(R.id.camera_modify_inc);
		this.camera_modify_ll = (LinearLayout) getView(R.id.camera_modify_ll);
		PhoneUtil.setLinearLayoutTitleHeight(CameraModifyActivity.this, camera_modify_inc, 96,LayoutParams.MATCH_PARENT);
		PhoneUtil.setLinearLayoutTitleHeight(CameraModifyActivity.this, camera_modify_ll, 1040,LayoutParams.MATCH_PARENT);
		this.cameraName = (EditText) getView(R.id.modify_camera_name);
		this.cameraName.setText(camera.getName());
		// Puts the cursor after the prefilled name so typing appends to it.
		this.cameraName.setSelection(cameraName.getText().length());
		this.cameraUid = (TextView) getView(R.id.modify_camera_uid);
		this.cameraUid.setText(camera.getDid());
		this.saveCameraInfo = (Button) getView(R.id.saveCameraInfo);
		this.saveCameraInfo.setOnClickListener(this);
		this.cameraMoreSet = (LinearLayout) getView(R.id.cameraMoreSet);
		this.cameraMoreSet.setOnClickListener(this);
		this.cameraPwdSet = (LinearLayout) getView(R.id.cameraPwdSet);
		this.cameraPwdSet.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cameraPwdSet:
			Intent intent2 = new Intent(context, CameraPwdSetActivity.class);
			intent2.putExtra("camera", camera);
			startActivity(intent2);
			break;
		case R.id.cameraMoreSet:
			// Defaults to -1 when the map has no entry, so an unknown device is treated as
			// offline; the null check avoids unboxing a missing Integer.
			int status = -1;
			if (null != MicroSmartApplication.getInstance().getStatemap().get(camera.getDid())) {
				status = MicroSmartApplication.getInstance().getStatemap().get(camera.getDid());
			}
			if (status == 2) {
				// The target screen gets the device id and name through these static fields rather
				// than intent extras, so they must be set before startActivity.
				SystemValue.deviceId = camera.getDid();
				SystemValue.deviceName = camera.getName();
				this.startActivity(new Intent(this.context,CameraMoreSetActivity.class));
			} else {
				ToastUtil.show(context,camera.getName()+ getString(R.string.offline), Toast.LENGTH_SHORT);
			}
			break;
		case R.id.saveCameraInfo:
			this.saveCamera();
			break;
		case R.id.title_back:
			this.finish();
			break;
		case R.id.title_more:
			// Deletion runs only in the confirm button's listener; dismissing the prompt any other
			// way leaves the camera untouched.
			PromptPopUtil.getInstance().showPromptPop(CameraModifyActivity.this, getString(R.string.isConfirmDeleteThisCamera), getString(R.string.confirm), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PromptPopUtil.getInstance().dismissPop();
					// 下面要关闭摄像头的p2p服务
					cameraDao.delCameraById(camera.getDid(),MicroSmartApplication.getInstance().getU_id());
					new OperationDao(context).delOperationById(camera.getDid(),MicroSmartApplication.getInstance().getU_id());
					NativeCaller.StopPPPP(camera.getDid());
					MicroSmartApplication.getInstance().getStatemap().remove(camera.getDid());
					CameraModifyActivity.this.finish();
					
				}
			});
			break;
		}
	}

	private void saveCamera() {
		VibratorUtil vibratorUtil = new VibratorUtil();
		vibratorUtil.setVirbrator(this);
		// Both values are trimmed, so a name of only spaces counts as empty.
		newCameraName = cameraName.getText().toString().trim();
		newCameraUid = cameraUid.getText().toString().trim();
		// An empty name is reported first; the id is checked only when a name is present.
		if (newCameraName.length() == 0 || newCameraUid.length() == 0) {
			if (newCameraName.length() == 0) {
				ToastUtil.show(context, R.string.inputDeviceName,Toast.LENGTH_SHORT);
			} else {
				ToastUtil.show(context, R.string.inputUID, Toast.LENGTH_SHORT);
			}
		} else {
			// Re-reads the stored record so the comparison uses saved data, not the copy loaded
			// when the screen opened.
			camera = cameraDao.queryAllCameraByDid(MicroSmartApplication.getInstance().getU_id(), camera.getDid());
			if (newCameraName.equals(camera.getName())&& newCameraUid.equals(camera.getDid())) {
				ToastUtil.show(context, R.string.infoNoEdit, Toast.LENGTH_SHORT);
			} else {
				// Names over 10 characters are rejected, e.g. an 11-character name shows
				// nameTooLong and nothing is written.
				if (newCameraName.length() > 10) {
					ToastUtil.show(context,R.string.nameTooLong, Toast.LENGTH_SHORT);
				} else {
					boolean falg = cameraDao.updCamera(newCameraUid,newCameraName, camera.getUser(), camera.getPwd(),camera.getUsername());
					// The in-memory camera and the title are updated only when updCamera reports
					// success; the title then shows the new name in place of the settings heading.
					if (falg) {
						camera.setDid(newCameraUid);
						camera.setName(newCameraName);
						titleContent.setText(newCameraName);
						ToastUtil.show(context,R.string.modificationSucceed,Toast.LENGTH_SHORT);
					} else {
						ToastUtil.show(context, R.string.modificationFail,Toast.LENGTH_SHORT);
					}
				}
			}
		}
	}

	@Override
	protected int getContentViewID() {
		return R.layout.camera_modifyinformation;
	}
}
