/*
 * Registers an account in two requests: requestCaptcha sends the checked phone number, and
 * register sends it again with the captcha and the encoded password. Each request disables its
 * trigger. The captcha button stays off through a countdown driven by countdownHandler, and
 * register shows proDialog until registerCallBack dismisses it. Reply codes become toasts.
 * onAccountReply is static and takes the activity as argument; it stores the login and closes the
 * screen on success. checkPassword and the PHONE and HANZI patterns are package-visible.
 */
package cc.miterio.wioi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.ir.internet.BaseRequestCallBack;
import cc.miterio.wioi.ir.internet.HttpRequest;
import cc.miterio.wioi.util.AESutil;
import cc.miterio.wioi.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.RequestParams;

import java.util.regex.Pattern;

/**
 * Registration with a phone number and an SMS captcha (layout activity_register).
 * <p>
 * Requests (POST, query-string parameters as in MainActivity's login):
 * <ul>
 * <li>{@link Constant#REGISTER_PHONE_CAPTCHA} ?phoneNumber — reply code 0 sent, 2 number already
 * registered, 4 asked again too soon, -1 server error, anything else not sent;</li>
 * <li>{@link Constant#REGISTER_PHONE} ?phoneNumber&amp;captcha&amp;password (password
 * AESutil.Encode2str(pwd, "")) — reply code 0 registered, 2 number already registered, 4 wrong
 * captcha, 5 captcha expired, -1 server error, anything else failed.</li>
 * </ul>
 * On success the phone number and the encrypted password are stored as the remembered login
 * (prefs "userName"/"password") and the screen closes; the account name is the phone number.
 */
public class RegisterActivity extends BaseFragmentActivity {

	/**
	 * Full endpoints: the Constant.WEB prefix followed by each path.
	 */
	private static final String captchaUrl = Constant.WEB + Constant.REGISTER_PHONE_CAPTCHA;
	private static final String registerUrl = Constant.WEB + Constant.REGISTER_PHONE;
	/** Seconds before a new captcha may be requested. */
	static final int CAPTCHA_WAIT = 60;
	/**
	 * The only message code countdownHandler handles, so removeMessages with it cancels a running
	 * countdown.
	 */
	private static final int COUNTDOWN_WHAT = 1;
	/**
	 * Exactly eleven digits with 1 first; ten digits, or a leading 2, fail.
	 */
	static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	/**
	 * Matches one character of the basic CJK ideograph block; checkPassword uses find, so one such
	 * character anywhere rejects the password.
	 */
	static final Pattern HANZI = Pattern.compile("[\\u4e00-\\u9fa5]");

	private EditText phone_number_input_box;
	private EditText captcha_input_box;
	private EditText password_input_box;
	private EditText password_check_input_box;
	private Button request_captcha_btn;
	private Button register_btn;
	private ProgressDialog proDialog;
	/**
	 * Seconds left before the captcha button is enabled again; set by startCountdown and
	 * decremented on each handler tick.
	 */
	private int countdown;

	@Override
	protected int getContentViewID() {
		return R.layout.activity_register;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		initTitle();
		phone_number_input_box = (EditText) getView(R.id.phone_number_input_box);
		captcha_input_box = (EditText) getView(R.id.captcha_input_box);
		password_input_box = (EditText) getView(R.id.password_input_box);
		password_check_input_box = (EditText) getView(R.id.password_check_input_box);
		request_captcha_btn = (Button) getView(R.id.request_captcha_btn);
		request_captcha_btn.setOnClickListener(this);
		register_btn = (Button) getView(R.id.register_btn);
		register_btn.setOnClickListener(this);
	}

	private void initTitle() {
		ImageView titleBack = (ImageView) getView(R.id.title_back);
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleContent = (TextView) getView(R.id.title_content);
		titleContent.setText(R.string.register_account);
		ImageView titleMore = (ImageView) getView(R.id.title_more);
		titleMore.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.request_captcha_btn) {
			requestCaptcha();
		} else if (id == R.id.register_btn) {
			register();
		}
	}

	/**
	 * Checks the phone number; returns it, or null after a toast.
	 */
	private String checkedPhone() {
		// Trimmed, so spaces around the number are allowed; a space inside fails the pattern.
		String phone = phone_number_input_box.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast(this, R.string.blank_phoneNum);
			return null;
		}
		if (!PHONE.matcher(phone).matches()) {
			ToastUtil.showToast(this, R.string.error_phoneNum);
			return null;
		}
		return phone;
	}

	private void requestCaptcha() {
		String phone = checkedPhone();
		if (phone == null) {
			return;
		}
		// Stays disabled until a reply comes: the captcha callback enables it again on every
		// answer except code 0, where the countdown keeps it off.
		request_captcha_btn.setEnabled(false);
		RequestParams params = new RequestParams("UTF-8");
		params.addQueryStringParameter("phoneNumber", phone);
		HttpRequest.getInstance().sendPostRequest(captchaCallBack, captchaUrl, params);
	}

	private void register() {
		String phone = checkedPhone();
		if (phone == null) {
			return;
		}
		String captcha = captcha_input_box.getText().toString().trim();
		if (TextUtils.isEmpty(captcha)) {
			ToastUtil.showToast(this, R.string.null_captcha);
			return;
		}
		String pwd = password_input_box.getText().toString();
		String pwd2 = password_check_input_box.getText().toString();
		int pwdError = checkPassword(pwd, pwd2);
		if (pwdError != 0) {
			ToastUtil.showToast(this, pwdError);
			return;
		}
		showProgress();
		RequestParams params = new RequestParams("UTF-8");
		params.addQueryStringParameter("phoneNumber", phone);
		params.addQueryStringParameter("captcha", captcha);
		// The password is sent encoded the same way onAccountReply later stores it.
		params.addQueryStringParameter("password", AESutil.Encode2str(pwd, ""));
		HttpRequest.getInstance().sendPostRequest(registerCallBack, registerUrl, params);
	}

	/**
	 * Checks a new password and its repetition.
	 * 
	 * @return 0 when both are fine, else the string id of the message to show
	 */
	static int checkPassword(String pwd, String pwd2) {
		// The checks run in order and the first failure wins; e.g. an empty pwd reports
		// firstPwdNull even when pwd2 differs.
		if (TextUtils.isEmpty(pwd)) {
			return R.string.firstPwdNull;
		}
		// Length in chars: 16 passes, 17 fails.
		if (pwd.length() > 16) {
			return R.string.firstPwdTooLong;
		}
		if (HANZI.matcher(pwd).find()) {
			return R.string.firstPwdhasHanZi;
		}
		// Commas and leading or trailing whitespace are refused: " abc" fails because trim
		// shortens it, while "a bc" passes.
		if (pwd.contains(",") || pwd.trim().length() != pwd.length()) {
			return R.string.firstPwdhasInvalidChar;
		}
		if (TextUtils.isEmpty(pwd2)) {
			return R.string.secondPwdNull;
		}
		if (!pwd.equals(pwd2)) {
			return R.string.secondPwdWrong;
		}
		return 0;
	}

	private void showProgress() {
		// Created once and reused by later register attempts.
		if (proDialog == null) {
			proDialog = new ProgressDialog(this);
		}
		proDialog.setMessage(getString(R.string.requestServer));
		// Cancelable, so the user can close it while the request still runs; dismissProgress
		// checks isShowing, so it copes with a dialog already cancelled.
		proDialog.setCancelable(true);
		proDialog.show();
	}

	private void dismissProgress() {
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
	}

	private void startCountdown() {
		countdown = CAPTCHA_WAIT;
		// Drops any pending tick, so a second captcha success restarts the countdown instead of
		// running two at once.
		countdownHandler.removeMessages(COUNTDOWN_WHAT);
		countdownHandler.sendEmptyMessage(COUNTDOWN_WHAT);
	}

	private Handler countdownHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == COUNTDOWN_WHAT && request_captcha_btn != null) {
				// Starting at 60 the button shows (60) down to (1), one second apart; on the tick
				// where countdown is 0 it is enabled and gets its plain label back.
				if (countdown > 0) {
					request_captcha_btn.setEnabled(false);
					request_captcha_btn.setText(getString(R.string.requestCaptcha) + "(" + countdown + ")");
					countdown--;
					sendEmptyMessageDelayed(COUNTDOWN_WHAT, 1000);
				} else {
					request_captcha_btn.setEnabled(true);
					request_captcha_btn.setText(R.string.requestCaptcha);
				}
			}
		}
	};

	BaseRequestCallBack<JSONObject> captchaCallBack = new BaseRequestCallBack<JSONObject>(JSONObject.class) {

		@Override
		public void successCallBack(JSONObject json) {
			// A null body counts as -1 and is shown as a server error.
			int code = (json == null) ? -1 : json.getIntValue("code");
			switch (code) {
			case 0:
				ToastUtil.showToast(RegisterActivity.this, R.string.captcha_send_success);
				startCountdown();
				// Returns early so the button stays disabled; the countdown enables it at the end.
				return;
			case 2:
				ToastUtil.showToast(RegisterActivity.this, R.string.register_phone_repeat);
				break;
			case 4:
				ToastUtil.showToast(RegisterActivity.this, R.string.captcha_send_delay);
				break;
			case -1:
				ToastUtil.showToast(RegisterActivity.this, R.string.service_error);
				break;
			default:
				ToastUtil.showToast(RegisterActivity.this, R.string.captcha_send_error);
				break;
			}
			request_captcha_btn.setEnabled(true);
		}

		@Override
		public void failureCallBack(String msg) {
			ToastUtil.showToast(RegisterActivity.this, R.string.serverConnectException);
			request_captcha_btn.setEnabled(true);
		}
	};

	BaseRequestCallBack<JSONObject> registerCallBack = new BaseRequestCallBack<JSONObject>(JSONObject.class) {

		@Override
		public void successCallBack(JSONObject json) {
			dismissProgress();
			// Phone and password are read from the boxes when the reply arrives, and the phone is
			// the account name to remember.
			onAccountReply(RegisterActivity.this, json, phone_number_input_box.getText().toString().trim(),
					password_input_box.getText().toString(), R.string.register_success, R.string.register_phone_repeat,
					R.string.register_error);
		}

		@Override
		public void failureCallBack(String msg) {
			dismissProgress();
			ToastUtil.showToast(RegisterActivity.this, R.string.serverConnectException);
		}
	};

	/**
	 * Answers the server's reply to a register or a password reset. Code 0: toast done; the phone
	 * number and the encrypted password become the remembered login (prefs "userName"/"password")
	 * and the screen closes. Otherwise a toast: 2 code2Message, 4 wrong captcha, 5 captcha expired, -1
	 * server error, anything else failed.
	 */
	static void onAccountReply(Activity activity, JSONObject json, String phone, String pwd, int done, int code2Message,
			int failed) {
		int code = (json == null) ? -1 : json.getIntValue("code");
		switch (code) {
		case 0:
			ToastUtil.showToast(activity, done);
			SharedPreferences sp = activity.getSharedPreferences(Constant.FILE_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("userName", phone);
			editor.putString("password", AESutil.Encode2str(pwd, ""));
			// commit writes synchronously, so the remembered login is saved before the screen
			// closes.
			editor.commit();
			activity.finish();
			break;
		case 2:
			ToastUtil.showToast(activity, code2Message);
			break;
		case 4:
			ToastUtil.showToast(activity, R.string.register_captcha_error);
			break;
		case 5:
			ToastUtil.showToast(activity, R.string.register_captcha_no_effetive);
			break;
		case -1:
			ToastUtil.showToast(activity, R.string.service_error);
			break;
		default:
			ToastUtil.showToast(activity, failed);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Removes a pending tick so the handler does not touch the button of a destroyed screen.
		countdownHandler.removeMessages(COUNTDOWN_WHAT);
		dismissProgress();
		super.onDestroy();
	}
}
