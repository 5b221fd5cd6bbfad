package cc.miterio.wioi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.ir.activity.InfraredActivity;
import cc.miterio.wioi.ir.bo.DBIrCode;
import cc.miterio.wioi.ir.bo.DBUserRemoteControl;
import cc.miterio.wioi.ir.dao.UserDatabase;
import cc.miterio.wioi.ir.util.IrCmdHelper;
import cc.miterio.wioi.util.ToastUtil;

/**
 * Two shortcut keys of an air-con remote (application.getNowUsercontrol()), layout
 * layout_air_shortcut: hotshort1ly / hotshort2ly send the key, hot_short_learn_one / _two learn
 * it (InfraredActivity, studyType 1); the learnt codes are kept in ir_code as keys
 * IrCmdHelper.KEY_AIR_SHORT_ONE / _TWO.
 */
public class AirShortcutActivity extends BaseFragmentActivity {
	private static final int LEARN_ONE = 1;
	private static final int LEARN_TWO = 2;
	private MicroSmartApplication application;
	private DBUserRemoteControl control;
	private UserDatabase database;

	@Override
	protected int getContentViewID() {
		return R.layout.layout_air_shortcut;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		application = MicroSmartApplication.getInstance();
		control = application.getNowUsercontrol();
		database = new UserDatabase(this);
		ImageView titleBack = (ImageView) getView(R.id.title_back);
		titleBack.setOnClickListener(this);
		TextView titleContent = (TextView) getView(R.id.title_content);
		titleContent.setText(control != null ? control.name : "");
		getView(R.id.title_more).setVisibility(View.INVISIBLE);
		getView(R.id.hotshort1ly).setOnClickListener(this);
		getView(R.id.hotshort2ly).setOnClickListener(this);
		getView(R.id.hot_short_learn_one).setOnClickListener(this);
		getView(R.id.hot_short_learn_two).setOnClickListener(this);
	}

	private void send(String key) {
		if (!IrCmdHelper.sendKey(this, control, key, Constant.irAirShortCut)) {
			ToastUtil.show(this, R.string.irCodeSendFail, 0);
		}
	}

	private void learn(int requestCode, String title) {
		InfraredActivity.studyType = 1;
		Intent intent = new Intent(this, InfraredActivity.class);
		intent.putExtra("content", title);
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.hotshort1ly:
			send(IrCmdHelper.KEY_AIR_SHORT_ONE);
			break;
		case R.id.hotshort2ly:
			send(IrCmdHelper.KEY_AIR_SHORT_TWO);
			break;
		case R.id.hot_short_learn_one:
			learn(LEARN_ONE, getString(R.string.hot));
			break;
		case R.id.hot_short_learn_two:
			learn(LEARN_TWO, getString(R.string.cold));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String code = data != null ? data.getStringExtra("irCode") : null;
		if (control == null || code == null || code.length() == 0) {
			return;
		}
		String key = requestCode == LEARN_ONE ? IrCmdHelper.KEY_AIR_SHORT_ONE : IrCmdHelper.KEY_AIR_SHORT_TWO;
		database.saveOrUpdateIrCode(new DBIrCode(control.id + "", key, code, 1, application.getU_id()));
	}
}
