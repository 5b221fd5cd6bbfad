package cc.miterio.wioi.yun.activity;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.ModifySocketPwdActivity;

/**
 * Changes a Yunduo's remote password, from ModifyYunDuoActivity (extra "socket" = the device), as the socket's
 * password screen does: the same checks and the same table-4 write, in the Yunduo's layout.
 */
public class ModifyYunduoPwdActivity extends ModifySocketPwdActivity {

	@Override
	protected int getContentViewID() {
		return R.layout.modify_yunduo_pwd;
	}
}
