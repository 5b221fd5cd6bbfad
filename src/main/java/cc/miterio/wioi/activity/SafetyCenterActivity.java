/*
 * Resets a forgotten password in two screens that share one activity, switched by replacing the
 * content view and tracked in step. Step one checks the phone number and collects the captcha.
 * Step two checks the new password, and only then does one request carry phone, captcha and
 * password together. The phone and captcha fields outlive the layout swaps. A one-second handler
 * chain counts the captcha wait down while either screen is showing. showCountdown reflects that
 * count only while step one's button exists. The reset reply's codes are handled by
 * RegisterActivity.onAccountReply.
 */
package cc.miterio.wioi.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.ir.internet.BaseRequestCallBack;
import cc.miterio.wioi.ir.internet.HttpRequest;
import cc.miterio.wioi.util.AESutil;
import cc.miterio.wioi.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.RequestParams;

/**
 * Password recovery by phone (safety centre). Step 1 (layout activity_safetycenter): the phone
 * number (moblie_safety) and an SMS captcha; next_safety goes to step 2 (layout resetpwd): the new
 * password twice (input_new_pwd, input_check_pwd). Back in step 2 returns to step 1.
 * <p>
 * Requests (POST, query-string parameters):
 * <ul>
 * <li>{@link Constant#RECOVER_PHONE_CAPTCHA} ?phoneNumber — reply code 0 sent, 2 no user with
 * that number, 4 asked again too soon, -1 server error, anything else not sent;</li>
 * <li>{@link Constant#RECOVER_PHONE} ?phoneNumber&amp;captcha&amp;password (password
 * AESutil.Encode2str(pwd, "")) — reply code 0 reset, 2 no user with that number, 4 wrong captcha,
 * 5 captcha expired, -1 server error, anything else failed.</li>
 * </ul>
 * On success the number and the new encrypted password become the remembered login and the
 * screen closes.
 */
public class SafetyCenterActivity extends BaseFragmentActivity {

	/**
	 * Both full URLs are built once from the base address and the path constants.
	 */
	private static final String captchaUrl = Constant.WEB + Constant.RECOVER_PHONE_CAPTCHA;
	private static final String recoverUrl = Constant.WEB + Constant.RECOVER_PHONE;
	/**
	 * The same what code is used for every tick, so removeMessages can clear a pending tick before
	 * a new chain starts.
	 */
	private static final int COUNTDOWN_WHAT = 1;

	/** 1 = phone and captcha, 2 = new password. */
	private int step = 1;
	/**
	 * phone and captcha survive setContentView, which discards the step-one views; they refill
	 * step one on Back and are what step two sends.
	 */
	private String phone = "";
	private String captcha = "";
	/**
	 * Seconds left before another captcha may be asked for; 0 means the button is enabled.
	 */
	private int countdown;

	private EditText moblie_safety;
	private EditText captcha_input_box;
	private Button request_captcha_btn;
	private EditText input_new_pwd;
	private EditText input_check_pwd;
	/**
	 * Created on the first reset and reused on later ones.
	 */
	private ProgressDialog proDialog;

	@Override
	protected int getContentViewID() {
		return R.layout.activity_safetycenter;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		// initStepOne looks up the step-one views, so it expects the step-one layout to be
		// showing.
		initStepOne();
	}

	/**
	 * Each layout has its own title bar, so this runs again after every setContentView; the null
	 * checks let a layout lack any of the three parts.
	 */
	private void initTitle(int title) {
		View titleBack = findViewById(R.id.title_back);
		if (titleBack != null) {
			titleBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
		TextView titleContent = (TextView) findViewById(R.id.title_content);
		if (titleContent != null) {
			titleContent.setText(title);
		}
		View titleMore = findViewById(R.id.title_more);
		if (titleMore != null) {
			// INVISIBLE keeps the view's space in the title bar, unlike GONE.
			titleMore.setVisibility(View.INVISIBLE);
		}
	}

	private void initStepOne() {
		step = 1;
		initTitle(R.string.safety_center);
		moblie_safety = (EditText) getView(R.id.moblie_safety);
		// On first show this is "", and on a return from step two it is the number read by next().
		moblie_safety.setText(phone);
		captcha_input_box = (EditText) getView(R.id.captcha_input_box);
		captcha_input_box.setText(captcha);
		request_captcha_btn = (Button) getView(R.id.request_captcha_btn);
		request_captcha_btn.setOnClickListener(this);
		getView(R.id.next_safety).setOnClickListener(this);
		// Brings the new button in line with a countdown still running, e.g. countdown 37 shows
		// the label with "(37)" and disabled.
		showCountdown();
	}

	private void initStepTwo() {
		step = 2;
		// Replaces the whole view tree, so the step-one EditTexts and button are detached from
		// here on.
		setContentView(R.layout.resetpwd);
		initTitle(R.string.reset_pwd);
		// With the button null, the ticks that keep arriving in step two make showCountdown return
		// early instead of updating a detached view.
		request_captcha_btn = null;
		input_new_pwd = (EditText) getView(R.id.input_new_pwd);
		input_check_pwd = (EditText) getView(R.id.input_check_pwd);
		getView(R.id.reset_pwd_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.request_captcha_btn) {
			requestCaptcha();
		} else if (id == R.id.next_safety) {
			next();
		} else if (id == R.id.reset_pwd_btn) {
			resetPassword();
		}
	}

	@Override
	public void onBackPressed() {
		if (step == 2) {
			// Back in step two re-inflates step one instead of leaving the screen.
			setContentView(getContentViewID());
			initStepOne();
		} else {
			super.onBackPressed();
		}
	}

	private boolean readPhone() {
		// The trimmed text is stored in phone even when the checks below fail, and each failure
		// shows its own toast and returns false.
		phone = moblie_safety.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast(this, R.string.blank_phoneNum);
			return false;
		}
		if (!RegisterActivity.PHONE.matcher(phone).matches()) {
			ToastUtil.showToast(this, R.string.error_phoneNum);
			return false;
		}
		return true;
	}

	private void requestCaptcha() {
		if (!readPhone()) {
			return;
		}
		// Stays disabled until a reply; both callbacks call showCountdown, which enables it again
		// unless a countdown has just started.
		request_captcha_btn.setEnabled(false);
		RequestParams params = new RequestParams("UTF-8");
		params.addQueryStringParameter("phoneNumber", phone);
		HttpRequest.getInstance().sendPostRequest(captchaCallBack, captchaUrl, params);
	}

	private void next() {
		if (!readPhone()) {
			return;
		}
		// Only emptiness is checked here; whether the captcha is right is known only from the
		// reset reply.
		captcha = captcha_input_box.getText().toString().trim();
		if (TextUtils.isEmpty(captcha)) {
			ToastUtil.showToast(this, R.string.null_captcha);
			return;
		}
		initStepTwo();
	}

	private void resetPassword() {
		String pwd = input_new_pwd.getText().toString();
		// 0 means both entries are acceptable; any other value is a string resource shown as the
		// toast.
		int pwdError = RegisterActivity.checkPassword(pwd, input_check_pwd.getText().toString());
		if (pwdError != 0) {
			ToastUtil.showToast(this, pwdError);
			return;
		}
		if (proDialog == null) {
			proDialog = new ProgressDialog(this);
		}
		proDialog.setMessage(getString(R.string.requestServer));
		// Cancelling only hides the dialog; the request is not stopped, and recoverCallBack still
		// handles the reply.
		proDialog.setCancelable(true);
		proDialog.show();
		RequestParams params = new RequestParams("UTF-8");
		params.addQueryStringParameter("phoneNumber", phone);
		params.addQueryStringParameter("captcha", captcha);
		params.addQueryStringParameter("password", AESutil.Encode2str(pwd, ""));
		HttpRequest.getInstance().sendPostRequest(recoverCallBack, recoverUrl, params);
	}

	/**
	 * Does nothing when the dialog was never created or is already hidden, so both callbacks and
	 * onDestroy can call it freely.
	 */
	private void dismissProgress() {
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
	}

	private void showCountdown() {
		if (request_captcha_btn == null) {
			return;
		}
		// Above 0, the button shows the seconds left and stays disabled; at 0, it gets its plain
		// label back and is enabled.
		if (countdown > 0) {
			request_captcha_btn.setEnabled(false);
			request_captcha_btn.setText(getString(R.string.requestCaptcha) + "(" + countdown + ")");
		} else {
			request_captcha_btn.setEnabled(true);
			request_captcha_btn.setText(R.string.requestCaptcha);
		}
	}

	/** Counts down even while step 2 is shown, so step 1 shows the time left. */
	private Handler countdownHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == COUNTDOWN_WHAT) {
				// A tick reschedules itself only while countdown is above 0, so the chain stops by
				// itself. From 2: the first tick leaves 1, the second leaves 0 and schedules a
				// third, and the third schedules nothing.
				if (countdown > 0) {
					countdown--;
					sendEmptyMessageDelayed(COUNTDOWN_WHAT, 1000);
				}
				// This runs on every tick, including the last one at 0, which re-enables the
				// button.
				showCountdown();
			}
		}
	};

	BaseRequestCallBack<JSONObject> captchaCallBack = new BaseRequestCallBack<JSONObject>(JSONObject.class) {

		@Override
		public void successCallBack(JSONObject json) {
			// A missing reply body is handled like code -1.
			int code = (json == null) ? -1 : json.getIntValue("code");
			switch (code) {
			case 0:
				ToastUtil.showToast(SafetyCenterActivity.this, R.string.captcha_send_success);
				countdown = RegisterActivity.CAPTCHA_WAIT;
				// Clears any tick still pending, so a second success restarts the wait rather than
				// running two chains that count twice as fast.
				countdownHandler.removeMessages(COUNTDOWN_WHAT);
				countdownHandler.sendEmptyMessageDelayed(COUNTDOWN_WHAT, 1000);
				break;
			case 2:
				ToastUtil.showToast(SafetyCenterActivity.this, R.string.noThisPhoneUser);
				break;
			case 4:
				ToastUtil.showToast(SafetyCenterActivity.this, R.string.captcha_send_delay);
				break;
			case -1:
				ToastUtil.showToast(SafetyCenterActivity.this, R.string.service_error);
				break;
			default:
				ToastUtil.showToast(SafetyCenterActivity.this, R.string.captcha_send_error);
				break;
			}
			// Runs after every code; only case 0 has set a countdown, so all other codes leave the
			// button enabled.
			showCountdown();
		}

		@Override
		public void failureCallBack(String msg) {
			ToastUtil.showToast(SafetyCenterActivity.this, R.string.serverConnectException);
			showCountdown();
		}
	};

	BaseRequestCallBack<JSONObject> recoverCallBack = new BaseRequestCallBack<JSONObject>(JSONObject.class) {

		@Override
		public void successCallBack(JSONObject json) {
			dismissProgress();
			// The password is read again from the step-two field, and the codes, the remembered
			// login and closing the screen are left to RegisterActivity.onAccountReply with this
			// screen's three messages.
			RegisterActivity.onAccountReply(SafetyCenterActivity.this, json, phone, input_new_pwd.getText().toString(),
					R.string.success_pwd_revise, R.string.noThisPhoneUser, R.string.fail_pwd_revise);
		}

		@Override
		public void failureCallBack(String msg) {
			dismissProgress();
			ToastUtil.showToast(SafetyCenterActivity.this, R.string.serverConnectException);
		}
	};

	@Override
	protected void onDestroy() {
		// Stops the tick chain so no message reaches the handler after the activity is gone, and
		// hides the dialog if it is still up.
		countdownHandler.removeMessages(COUNTDOWN_WHAT);
		dismissProgress();
		super.onDestroy();
	}
}
