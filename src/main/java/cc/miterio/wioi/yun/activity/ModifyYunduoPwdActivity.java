package cc.miterio.wioi.yun.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.core.TableManageAction;
import cc.miterio.wioi.core.TableManager;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.util.ToastUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesDao;

/**
 * Changes a Yunduo's remote password, from ModifyYunDuoActivity (extra "socket" = the device), as the
 * socket's password screen does: the old password must be the one stored, the new one is given twice and
 * fits the device's 12-byte field; the changed record goes to the device as a table-4 write (TableManager,
 * TableManageAction; reply flag 260) and is stored once the device took it (result 0).
 */
public class ModifyYunduoPwdActivity extends BaseFragmentActivity {

	private WifiDevices socket;
	private EditText oldPassword_et, newPassword_et, newPasswordAgain_et;
	private TableManageAction tableAction;
	private BroadcastReceiver receiver;
	/** The new password sent to the device. */
	private String password;

	@Override
	protected int getContentViewID() {
		return R.layout.modify_yunduo_pwd;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		socket = (WifiDevices) getIntent().getSerializableExtra("socket");
		getView(R.id.title_back).setOnClickListener(this);
		((TextView) getView(R.id.title_content)).setText(R.string.modifyRemotePassword);
		oldPassword_et = (EditText) getView(R.id.oldPassword_et);
		newPassword_et = (EditText) getView(R.id.newPassword_et);
		newPasswordAgain_et = (EditText) getView(R.id.newPasswordAgain_et);
		getView(R.id.editPwaSave).setOnClickListener(this);
		tableAction = new TableManageAction(this);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				byte[] receData = intent.getByteArrayExtra("receData");
				if (intent.getIntExtra("flag", -1) != 260) {
					return;
				}
				if (receData != null && receData[22] == 0) {
					socket.setRemotePassword(password);
					new WifiDevicesDao(context).updOutlet(socket);
					ToastUtil.showToast(context, R.string.modifyRemotePwd_success);
					finish();
				} else {
					ToastUtil.showToast(context, R.string.modifyRemotePwd_fail);
				}
			}
		};
		BroadcastUtil.recBroadcast(receiver, this, Constant.modifyYunduoPwd_action);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
		} else if (v.getId() == R.id.editPwaSave) {
			String old = oldPassword_et.getText().toString();
			String pwd = newPassword_et.getText().toString();
			int error = 0;
			if (old.length() == 0) {
				error = R.string.oldPwdNull;
			} else if (!old.equals(socket.getRemotePassword())) {
				error = R.string.oldPwdWrong;
			} else if (pwd.length() == 0) {
				error = R.string.firstPwdNull;
			} else if (pwd.getBytes().length > 12) {
				error = R.string.password_digit;
			} else if (!pwd.equals(newPasswordAgain_et.getText().toString())) {
				error = R.string.secondPwdWrong;
			}
			if (error != 0) {
				ToastUtil.showToast(this, error);
				return;
			}
			password = pwd;
			socket.setRemotePassword(pwd);
			try {
				byte[] cmd = new TableManager().getModifyTableCmd(1, socket, "outlet");
				tableAction.tableManage(cmd, socket, Constant.modifyYunduoPwd_action, 4, true, 3);
			} catch (Exception e) {
				ToastUtil.showToast(this, R.string.modifyRemotePwd_fail);
			} finally {
				socket.setRemotePassword(old);
			}
		}
	}

	@Override
	protected void onDestroy() {
		BroadcastUtil.unregisterBroadcast(receiver, this);
		tableAction.mFinish();
		super.onDestroy();
	}
}
