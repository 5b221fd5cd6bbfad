/*
 * Drives an air-conditioner remote screen: each click goes through onClick to send, change or
 * learn. Every key goes out through IrCmdHelper.sendKey tagged with Constant.irAirShortCut, so
 * replyReceiver can toast the answer. The shown mode and temperature start from the row
 * UserDatabase.queryAirState keeps, or cooling at 26 when there is none. They change only after
 * their key was sent, and are then written back with saveAirState. Learning starts
 * InfraredActivity for a result, and onActivityResult stores the returned code under the shortcut
 * key that matches the request code.
 */
package cc.miterio.wioi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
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
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.util.ToastUtil;

/**
 * Air-con remote (application.getNowUsercontrol()), layout layout_air_shortcut: power, mode (cooling /
 * heating), temperature down / up (16..30) and fan send their keys; the mode and temperature shown in
 * air_state are kept in air_short_oper once their key was sent. Two shortcut keys: hotshort1ly /
 * hotshort2ly send the key, hot_short_learn_one / _two learn it (InfraredActivity, studyType 1); the
 * learnt codes are kept in ir_code as keys IrCmdHelper.KEY_AIR_SHORT_ONE / _TWO. The outcome of a key comes
 * back on Constant.irAirShortCut.
 */
public class AirShortcutActivity extends BaseFragmentActivity {
	/**
	 * Request codes for learning; onActivityResult maps LEARN_ONE to KEY_AIR_SHORT_ONE and any
	 * other request code to KEY_AIR_SHORT_TWO.
	 */
	private static final int LEARN_ONE = 1;
	private static final int LEARN_TWO = 2;
	private MicroSmartApplication application;
	private DBUserRemoteControl control;
	private UserDatabase database;
	/**
	 * Mode 0 is cooling; the mode key flips between 0 and 1 by computing 1 - mode, and showState
	 * shows anything but 0 as heating.
	 */
	private static final int COOLING = 0;
	/**
	 * Inclusive bounds for temperature; change drops a step that would leave them, so at 30 the up
	 * key is not even sent.
	 */
	private static final int MIN_TEMP = 16;
	private static final int MAX_TEMP = 30;
	private int mode = COOLING;
	/**
	 * Default shown when no air state is kept for this remote and user.
	 */
	private int temperature = 26;
	private TextView state;

	private BroadcastReceiver replyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// replyMessage turns the reply intent into a string id; 0 means there is nothing to
			// show.
			int message = IrCmdHelper.replyMessage(intent);
			if (message != 0) {
				ToastUtil.show(AirShortcutActivity.this, message, 0);
			}
		}
	};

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
		for (int key : new int[] { R.id.air_power, R.id.air_mode, R.id.air_temp_down, R.id.air_temp_up, R.id.air_fan }) {
			getView(key).setOnClickListener(this);
		}
		state = (TextView) getView(R.id.air_state);
		// The kept state is an array of mode then temperature, looked up by remote id and user id;
		// with no current remote, or no row, the defaults stay.
		int[] kept = control != null ? database.queryAirState(control.id + "", application.getU_id()) : null;
		if (kept != null) {
			mode = kept[0];
			temperature = kept[1];
		}
		showState();
		// onDestroy unregisters this receiver before the screen goes away.
		BroadcastUtil.recBroadcast(replyReceiver, this, Constant.irAirShortCut);
	}

	@Override
	protected void onDestroy() {
		BroadcastUtil.unregisterBroadcast(replyReceiver, this);
		super.onDestroy();
	}

	private void showState() {
		state.setText(getString(mode == COOLING ? R.string.cold : R.string.hot) + " " + temperature + "°C");
	}

	private boolean send(String key) {
		// A failed send is toasted here, so callers only look at the returned flag.
		if (!IrCmdHelper.sendKey(this, control, key, Constant.irAirShortCut)) {
			ToastUtil.show(this, R.string.irCodeSendFail, 0);
			return false;
		}
		return true;
	}

	/** Sends the key of a new mode or temperature, then keeps and shows it. */
	private void change(String key, int newMode, int newTemperature) {
		// The range is checked before sending, so an out-of-range step sends nothing; e.g. at 16
		// the down key computes 15 and returns at once.
		if (newTemperature < MIN_TEMP || newTemperature > MAX_TEMP || !send(key)) {
			return;
		}
		mode = newMode;
		temperature = newTemperature;
		// Stored only after a successful send, so the kept state follows the keys actually sent to
		// the device.
		database.saveAirState(control.id + "", application.getU_id(), mode, temperature);
		showState();
	}

	private void learn(int requestCode, String title) {
		// Set on the class itself, not in the intent, before InfraredActivity starts.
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
		case R.id.air_power:
			send(IrCmdHelper.KEY_POWER);
			break;
		case R.id.air_fan:
			send(IrCmdHelper.KEY_AIR_FAN);
			break;
		case R.id.air_mode:
			// With mode 0 the new mode is 1 and the reverse; the temperature is passed unchanged.
			change(IrCmdHelper.KEY_AIR_MODE, 1 - mode, temperature);
			break;
		case R.id.air_temp_up:
			// Temperature up and down reuse the volume keys; e.g. 26 becomes 27 only if the
			// KEY_VOL_UP send succeeds.
			change(IrCmdHelper.KEY_VOL_UP, mode, temperature + 1);
			break;
		case R.id.air_temp_down:
			change(IrCmdHelper.KEY_VOL_DOWN, mode, temperature - 1);
			break;
		case R.id.hotshort1ly:
			send(IrCmdHelper.KEY_AIR_SHORT_ONE);
			break;
		case R.id.hotshort2ly:
			send(IrCmdHelper.KEY_AIR_SHORT_TWO);
			break;
		case R.id.hot_short_learn_one:
			// Shortcut one is learnt under the hot title and two under the cold title; the title
			// goes to the learning screen as extra content.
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
		// The result code is not checked; only a non-empty irCode extra and a current remote lead
		// to a save, so a cancelled learn with no data stores nothing.
		String code = data != null ? data.getStringExtra("irCode") : null;
		if (control == null || code == null || code.length() == 0) {
			return;
		}
		// Picks the key from the request code, since both learn buttons share this callback.
		String key = requestCode == LEARN_ONE ? IrCmdHelper.KEY_AIR_SHORT_ONE : IrCmdHelper.KEY_AIR_SHORT_TWO;
		database.saveOrUpdateIrCode(new DBIrCode(control.id + "", key, code, 1, application.getU_id()));
	}
}
