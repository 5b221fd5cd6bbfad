/*
 * Runs the login screen, which signs in either with a typed name and password or through a QZone
 * or SinaWeibo authorization. A password login posts the name and an AESutil-encoded password; a
 * platform login posts that platform's user id, nickname, gender and icon. When the server reports
 * success, serverPass stores the account in the UserDao table and in SharedPreferences, then
 * starts the background services. loginHander then moves on to the next screen through
 * skipActivity. The drop-down popup lists saved accounts: picking one fills the inputs, and
 * deleting one runs a background task whose result delUserInfo applies to the inputs and popup.
 */
package cc.miterio.wioi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.Toast;

import cc.miterio.wioi.R;
import cc.miterio.wioi.application.AppManager;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.custom.CustomListView;
import cc.miterio.wioi.ir.internet.BaseRequestCallBack;
import cc.miterio.wioi.ir.internet.HttpRequest;
import cc.miterio.wioi.ir.service.ClockHintService;
import cc.miterio.wioi.mina.BridgeService;
import cc.miterio.wioi.mina.MinaService;
import cc.miterio.wioi.util.AESutil;
import cc.miterio.wioi.util.DictionaryUtil;
import cc.miterio.wioi.util.LogUtil;
import cc.miterio.wioi.util.PhoneUtil;
import cc.miterio.wioi.util.PopupWindowUtil;
import cc.miterio.wioi.util.PromptPopUtil;
import cc.miterio.wioi.util.ToastUtil;
import cc.miterio.wioi.wifioutlet.adapter.LoginUserAdapter;
import cc.miterio.wioi.wifioutlet.bo.User;
import cc.miterio.wioi.wifioutlet.dao.UserDao;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.List;

public class MainActivity extends Activity implements Callback, PlatformActionListener {
	protected static final String TAG = "MainActivity";
	/**
	 * Login endpoints are fixed once from Constant.WEB plus a path; loginAuthen serves the
	 * password login and loginFrontia the platform login.
	 */
	private static final String loginAuthen = Constant.WEB + Constant.LOGIN_URL;
	private static final String loginFrontia = Constant.WEB + Constant.LOGIN_FRONTIA;
	private String FILE_NAME = Constant.FILE_NAME;
	private Context context;
	private ProgressDialog proDialog;
	private UserDao userDao;
	private User user;
	private long mExitTime;

	@ViewInject(R.id.screen)
	private ViewGroup screen;
	@ViewInject(R.id.login_with_qq)
	private LinearLayout login_with_qq;
	@ViewInject(R.id.login_with_sinaweibo)
	private LinearLayout login_with_sinaweibo;
	private SharedPreferences sharedPreferences;
	/**
	 * 设备的宽度
	 */
	private int phonewidth;
	/**
	 * Screen density, written in onCreate and used to turn dp sizes into pixels for the popup, for
	 * example 46.5 * 3.0 + 0.5 gives 140 px per row.
	 */
	public static float scale;

	private PopupWindow popView;
	private CustomListView listView;
	private List<User> users;

	@ViewInject(R.id.username_layout)
	private LinearLayout relayLayout;
	@ViewInject(R.id.login_password)
	private EditText passWordinput;
	@ViewInject(R.id.login_username)
	private EditText userNameinput;

	@ViewInject(R.id.dropdown_button)
	private ImageView selectUserImgBtn;
	@ViewInject(R.id.show_moreUser)
	private LinearLayout show_moreUser;
	private View popviewbg;
	/**
	 * Adapter over the saved-account list, created with the popup and refreshed through setData
	 * when the list is queried again or changes after a delete.
	 */
	private LoginUserAdapter userAdapter;
	private String isgesturepd;
	@ViewInject(R.id.loginBtn)
	private Button loginBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		ShareSDK.initSDK(this);
		AppManager.getInstance().addActivity(this);
		// Injection has to run before initInputValue, because the @ViewInject fields stay null
		// until then.
		ViewUtils.inject(this);
		this.context = this;
		userDao = new UserDao(context);
		phonewidth = PhoneUtil.getScreenPixels(this)[0];
		// sharedPreferences must be set before initInputValue, which reads the saved name and
		// password from it.
		sharedPreferences = getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
		// 获取屏幕密度
		scale = this.getResources().getDisplayMetrics().density;
		initInputValue();

	}

	/**
	 * 初始化输入框，密码是加密的，在这里要解密出来
	 */
	private void initInputValue() {
		// Missing keys read as "" so the empty checks below skip filling a field.
		String usernameContent = sharedPreferences.getString("userName", "");
		String passwordContent = sharedPreferences.getString("password", "");
		String password = "";
		if (!TextUtils.isEmpty(passwordContent)) {
			password = AESutil.Decode2str(passwordContent, "");
		}
		if (!TextUtils.isEmpty(usernameContent)) {
			// The name is set before the password because the text watcher below clears the
			// password on every name change; the reverse order would wipe the restored password.
			userNameinput.setText(usernameContent);
			// 调整用户名输入框的光标位置为最后
			userNameinput.setSelection(userNameinput.getText().toString().length());
			// 先让 userNameinput 失去焦点
			userNameinput.clearFocus();
			userNameinput.setCursorVisible(false);
			// 让 passWordinput 获取焦点
			passWordinput.requestFocus();
			// userNameinput重新获取光标
			userNameinput.setCursorVisible(true);
		}
		if (!TextUtils.isEmpty(password)) {
			passWordinput.setText(password);
			passWordinput.setSelection(passWordinput.getText().toString().length());
		}
		userNameinput.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (popView != null) {
					if (popView.isShowing()) {
						popView.dismiss();// 响应点击事件之前关闭弹窗
					}
				}
				// Returning false lets the EditText still handle the touch, so it gets focus and
				// the cursor after the popup closes.
				return false;// 继续响应点击事件
			}
		});

		userNameinput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit to the name empties the password, so a saved password is never sent
				// with a different account name.
				passWordinput.setText("");

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 登录 按钮的监听处理
	 * 
	 * @param v
	 */

	@OnClick(value = { R.id.loginBtn })
	public void onclickNornamLogin(View v) {
		// Both values are trimmed, so input made only of spaces counts as empty and is rejected
		// with a toast.
		String userNameStr = userNameinput.getText().toString().trim();
		String passwordStr = passWordinput.getText().toString().trim();
		if (TextUtils.isEmpty(userNameStr)) {
			ToastUtil.showToast(context, R.string.no_userName);
		} else if (TextUtils.isEmpty(passwordStr)) {
			ToastUtil.showToast(context, R.string.no_login_password);
		} else {
			// One dialog is reused between attempts; loginCallBack and loginFrontiaCallBack
			// dismiss this same instance.
			if (proDialog == null) {
				proDialog = new ProgressDialog(this);
			}
			proDialog.setMessage(getString(R.string.requestServer));
			proDialog.setCancelable(true);
			proDialog.show();
			RequestParams params = new RequestParams("UTF-8");
			params.addQueryStringParameter("name", userNameStr);
			// The password is sent encoded, and loginCallBack encodes the field again so the
			// stored value matches what was sent.
			passwordStr = AESutil.Encode2str(passwordStr, "");
			params.addQueryStringParameter("password", passwordStr);
			HttpRequest.getInstance().sendPostRequest(loginCallBack, loginAuthen, params);
		}
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param v
	 */
	@OnClick(value = { R.id.screen })
	public void onclickScreen(View v) {
		InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm2.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * 显示已登录过的用户列表
	 * 
	 * @param v
	 */
	@OnClick(value = { R.id.dropdown_button })
	public void onclickDropDown(final View v) {
		// 从数据库中获取用户信息
		if (users != null) {
			// Empties the old list object the adapter may still hold before the field is replaced
			// by a fresh query.
			users.clear();
		}
		users = userDao.queryAllLoginNameUsers();
		if ((users == null) || (users.size() == 0)) {
			LogUtil.e(TAG, "showUsersList()-还没有远程登录帐号");
		}
		if (popView == null) {
			popviewbg = LayoutInflater.from(context).inflate(R.layout.login_popview_list, null);
			listView = (CustomListView) popviewbg.findViewById(R.id.rrruserlistView);

			listView.setOnItemClickListener(new ChoiceUserListener());
			userAdapter = new LoginUserAdapter(this, users, new DeleteUserListener());
			listView.setAdapter(userAdapter);
			// Height allows at most three rows; the list scrolls beyond that, and the width is
			// 540/640 of the screen, e.g. 1080 px gives 911 px.
			int userCount = (users == null) ? 0 : users.size();
			// 最多显示3个用户
			if (userCount > 3)
				userCount = 3;
			int itemH = (int) (46.5 * scale + 0.5);
			int w = (int) (phonewidth * 540 / 640 + 0.5f);
			// With scale 3 and three users this is 3 * 140 - 2 = 418 px, trimming part of the last
			// row's divider.
			int h = userCount * itemH - ((int) (0.5 * scale + 0.5));
			// With no users the method returns before the PopupWindow exists, so popView stays
			// null and the next click rebuilds everything, including the adapter.
			if (userCount == 0) {
				return;
			}
			popView = new PopupWindow(popviewbg, w, h);
			if (popView != null) {
				popView.setOnDismissListener(new DismissListener());
				popView.setFocusable(true);
				popView.setOutsideTouchable(false);
				popView.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_popview_background));
			}
		} else {
			// ListView 数据的动态绑定
			userAdapter.setData(users);
		}

		// 隐藏输入法
		InputMethodManager imm = (InputMethodManager) passWordinput.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Flag 2 is HIDE_NOT_ALWAYS; the popup toggle is posted 200 ms later, so it opens after
		// the keyboard has started to close.
		imm.hideSoftInputFromWindow(passWordinput.getWindowToken(), 2);
		loginHander.postDelayed(new Runnable() {
			public void run() {
				// The same button both opens and closes the popup, and the arrow icon switches to
				// the open state only when it opens.
				if (popView != null && popView.isShowing()) {
					popView.dismiss();
				} else if ((popView != null) && (!popView.isShowing())) {
					popView.showAsDropDown(relayLayout);
					selectUserImgBtn.setImageResource(R.drawable.indicator_arrow_c);
				}

			}
		}, 200);

	}

	/**
	 * Puts the arrow back to its closed image however the popup is dismissed, matching the open
	 * image set when it is shown.
	 */
	class DismissListener implements OnDismissListener {

		@Override
		public void onDismiss() {
			selectUserImgBtn.setImageResource(R.drawable.indicator_arrow_b);

		}

	}

	/**
	 * Each row's content description carries the name and the encoded password; split with limit 2
	 * keeps any later commas inside the password part.
	 */
	private class ChoiceUserListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 内容描述格式为 "用户名,加密密码"
			String[] message = ((String) view.getContentDescription()).split(",", 2);
			if ((message[0] != null) && (!"".equals(message[0]))) {
				String name = message[0];
				// Setting the name fires the watcher that clears the password, so an entry with no
				// saved password leaves the password field empty.
				userNameinput.setText(name);
			}
			if ((message[1] != null) && (!"".equals(message[1]))) {
				String password = AESutil.Decode2str(message[1], "");
				passWordinput.setText(password);
			}
			userNameinput.setSelection(userNameinput.getText().toString().length());
			passWordinput.setSelection(passWordinput.getText().toString().length());
			if (popView != null) {
				popView.dismiss();
			}
		}
	}

	/**
	 * The clicked view's content description is taken as the login name of the account to delete.
	 */
	public class DeleteUserListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			final String username = (String) v.getContentDescription();
			LogUtil.d(TAG, "onClick()-删除用户[" + username + "]");
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// Only the first matching account is removed, and the loop breaks right after
					// the removal so the for-each does not step on over the changed list.
					for (User user : users) {
						if (user.getLoginname().equals(username)) {
							users.remove(user);
							userDao.delUserByU_id(user.getU_id());
							// 将当前登录用户信息有关清除
							String usernameContent = sharedPreferences.getString("userName", "");
							// When the deleted account is the one remembered in preferences, its
							// saved name, password, id and nickname are blanked so initInputValue
							// will not restore it.
							if (user.getLoginname().equals(usernameContent)) {
								Editor editor = sharedPreferences.edit();
								editor.putString("userName", "");
								editor.putString("password", "");
								editor.putString("u_id", "");
								editor.putString("uOtherName", "");
								editor.commit();
							}
							break;
						}
					}
					// 删除后若还有用户，则选中第一个
					if (users != null && users.size() > 0) {
						// Sets the activity's user field, not the loop variable, to the first
						// remaining account so delUserInfo can fill the inputs from it; users
						// becomes null when none are left.
						user = users.get(0);
					} else {
						users = null;
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// Message 6 makes loginHander call delUserInfo on the main thread after the
					// background work ends.
					loginHander.sendEmptyMessage(6);
				}

			}.execute();
		}
	}

	BaseRequestCallBack<JSONObject> loginCallBack = new BaseRequestCallBack<JSONObject>(JSONObject.class) {

		@Override
		public void successCallBack(JSONObject json) {
			proDialog.dismiss();
			int code = json.getIntValue("code");
			// Code 0 means success and continues with local saving; 1 and 3 are shown as
			// authentication failure, -1 as a service error, and other codes are ignored after the
			// dialog closes.
			switch (code) {
			case 0:
				String usernameContent = userNameinput.getText().toString().trim();
				String passwordContent = AESutil.Encode2str(passWordinput.getText().toString().trim(), "");
				int result = serverPass(json, usernameContent, passwordContent);
				if (result == 0) {
					// Message 1 makes loginHander open the next screen through skipActivity.
					loginHander.sendEmptyMessage(1);
				} else {
					ToastUtil.showToast(context, R.string.dataBaseOperateFail);
				}
				break;
			case 1:
			case 3:
				ToastUtil.showToast(context, R.string.login_auth_fail);
				break;
			case -1:
				ToastUtil.showToast(context, R.string.service_error);
				break;
			default:
				break;
			}
		}

		@Override
		public void failureCallBack(String result) {
			ToastUtil.show(context, R.string.serverConnectException, Toast.LENGTH_LONG);
			proDialog.dismiss();

		}

	};

	/**
	 * 跳转到注册界面
	 * 
	 * @param view
	 */
	public void openRegisterActivity(View view) {
		Intent intent = new Intent();
		intent.setClass(this, RegisterActivity.class);
		startActivity(intent);
	}

	/**
	 * 跳转到安全中心界面
	 * 
	 * @param view
	 */
	public void openSafetyCenterActivity(View view) {
		Intent intent = new Intent();
		intent.setClass(this, SafetyCenterActivity.class);
		startActivity(intent);
	}

	/**
	 * QQ 第三方接入
	 * 
	 * @param v
	 */
	@OnClick(value = { R.id.login_with_qq })
	public void onclickQQ(View v) {
		platAuthorize(ShareSDK.getPlatform(this, QZone.NAME));
	}

	/**
	 * 新浪微博第三方接入
	 * 
	 * @param v
	 */
	@OnClick(value = { R.id.login_with_sinaweibo })
	public void onclickSinaweibo(View v) {
		platAuthorize(ShareSDK.getPlatform(this, SinaWeibo.NAME));
	}

	/**
	 * If the platform already holds a valid session with a non-empty user id, authorize is called;
	 * otherwise showUser is called. Either way the outcome comes back through onComplete, onError
	 * or onCancel on this activity.
	 */
	private void platAuthorize(Platform plat) {
		plat.setPlatformActionListener(this);
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if ((userId != null) && (!TextUtils.isEmpty(userId))) {
				plat.authorize();
				return;
			}
		}
		plat.showUser(null);
	}

	@Override
	public void onCancel(Platform platform, int action) {
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		ToastUtil.showToast(context, R.string.auth_error);
		t.printStackTrace();
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> userInfo) {
		// Hands the platform to handleMessage through UIHandler with this activity as the
		// callback, with code 7 picking the branch that posts the login request.
		Message msg = new Message();
		msg.what = 7;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 7: {
			if (proDialog == null) {
				proDialog = new ProgressDialog(context);
			}
			proDialog.setMessage(getString(R.string.auth_complete));
			// Unlike the password login, this dialog cannot be cancelled by the user;
			// loginFrontiaCallBack closes it.
			proDialog.setCancelable(false);
			proDialog.show();
			// 将请求参数 传递给HttpRequest
			Platform platform = (Platform) msg.obj;
			String platName = platform.getName();
			PlatformDb platformDb = platform.getDb();
			// 获取用户信息
			String userId = platformDb.getUserId();
			// 第三方登陆类型
			String frontiaType = DictionaryUtil.loginFrontia(platName);
			// 用户昵称
			String uOtherName = platformDb.getUserName();
			// 男为0，女为1，未知为空
			String gender = "";
			// Gender maps "m" to "0" and "f" to "1"; anything else, including empty, is sent as
			// "".
			if (!TextUtils.isEmpty(platformDb.getUserGender())) {
				if ("m".equals(platformDb.getUserGender())) {
					gender = "0";
				}
				if ("f".equals(platformDb.getUserGender())) {
					gender = "1";
				}
			}
			// 用户头像
			String userIcon = platformDb.getUserIcon();

			RequestParams params = new RequestParams("UTF-8");
			params.addQueryStringParameter("frontiaUid", userId);
			params.addQueryStringParameter("frontiaType", frontiaType);
			params.addQueryStringParameter("uOtherName", uOtherName);
			params.addQueryStringParameter("gender", gender);
			params.addQueryStringParameter("userIcon", userIcon);
			HttpRequest.getInstance().sendPostRequest(loginFrontiaCallBack, loginFrontia, params);
		}
		default:
			break;
		}
		return false;
	}

	BaseRequestCallBack<JSONObject> loginFrontiaCallBack = new BaseRequestCallBack<JSONObject>(JSONObject.class) {

		@Override
		public void successCallBack(JSONObject json) {
			proDialog.dismiss();
			int code = json.getIntValue("code");
			// Code 0 saves the account with null name and password, so serverPass stores them as
			// ""; 3 and -1 both show a service error.
			switch (code) {
			case 0:
				int result = serverPass(json, null, null);
				if (result == 0) {
					loginHander.sendEmptyMessage(1);
				} else {
					ToastUtil.showToast(context, R.string.dataBaseOperateFail);
				}
				break;
			case 3:
				ToastUtil.showToast(context, R.string.service_error);
				break;
			case -1:
				ToastUtil.showToast(context, R.string.service_error);
				break;
			default:
				break;
			}
		}

		@Override
		public void failureCallBack(String result) {
			ToastUtil.show(context, R.string.serverConnectException, Toast.LENGTH_LONG);
			proDialog.dismiss();
		}

	};

	// 用于处理子线程发过来的消息
	Handler loginHander = new Handler() {
		public void handleMessage(Message msg) {
			// After one message is handled, all pending 1 and 6 messages are dropped, so repeated
			// posts queued together act once.
			if (loginHander != null) {
				int what = msg.what;
				switch (what) {
				case 1:
					skipActivity();
					break;
				case 6: // 删除用户
					delUserInfo();
					break;
				}
				loginHander.removeMessages(1);
				loginHander.removeMessages(6);
			}
		}
	};

	/**
	 * 登录的数据保存在本地
	 * 
	 * @param json
	 * @param usernameContent
	 * @param passwordContent
	 */
	private int serverPass(JSONObject json, String usernameContent, String passwordContent) {
		// Looks up the account by the server's u_id: a new account is inserted, and an existing
		// one gets its nickname, phone and password updated. Only a result of 0 from here leads
		// loginHander on to the next screen.
		String u_id = json.getString("u_id");
		String uOtherName = json.getString("uOtherName");
		String phoneNumber = json.getString("phoneNumber");
		User user = userDao.selectbyu_id(u_id);
		// Stays 1 unless the insert or update returns something other than -1.
		int result = 1;
		if (user == null) {
			user = new User();
			user.setU_id(u_id);
			user.setuOtherName(uOtherName);
			// Platform logins pass null and so store an empty login name and password.
			user.setLoginname((usernameContent == null) ? "" : usernameContent);
			user.setPassword((passwordContent == null) ? "" : passwordContent);
			user.setSex(0);
			user.setPhonenumber(phoneNumber);
			if (userDao.insert(user) != -1) {
				result = 0;
			}
		} else {
			isgesturepd = user.getIsgesturespd();
			// 有此用户，将信息更新
			user.setuOtherName(uOtherName);
			user.setPhonenumber(phoneNumber);
			// An existing account keeps its stored login name, but its password is overwritten,
			// and a platform login overwrites it with "".
			user.setPassword((passwordContent == null) ? "" : passwordContent);
			if (userDao.insertOrUpdate(user) != -1) {
				result = 0;
			}
		}
		// 将该登录帐号信息保存到本地
		Editor editor = sharedPreferences.edit();

		editor.putString("u_id", u_id);

		// 保存用户名
		editor.putString("userName", (user.getLoginname() == null) ? "" : user.getLoginname());
		// 保存昵称
		editor.putString("uOtherName", (uOtherName == null) ? "" : uOtherName);
		// 保存密码
		editor.putString("password", (user.getPassword() == null) ? "" : user.getPassword());
		// The account is written to preferences before the database result is checked; the else
		// branch below removes these keys again when the database step failed.
		editor.putString("isAutoLogin", "true");
		editor.commit();
		if (result == 0) {// 将数据赋给应用程序
			// The services start only after the application object holds the u_id.
			MicroSmartApplication.getInstance().setU_id(u_id);
			// 启动长连接服务
			startService(new Intent(this, MinaService.class));
			// 桥接服务
			startService(new Intent(this, BridgeService.class));
			// 定时器服务
			startService(new Intent(this, ClockHintService.class));

		} else {
			editor.remove("userName");
			editor.remove("password");
			editor.remove("u_id");
			editor.remove("isAutoLogin");
			editor.remove("uOtherName");
			editor.commit();

		}

		return result;
	}

	/**
	 * 登录成功后跳转，如手势密码已删除则提示重新设置
	 * 
	 * */
	private void skipActivity() {
		// The flag is reset before the prompt is shown, so the re-create-gesture prompt appears
		// once per time the flag is set.
		boolean isHeadPasswordFirst = sharedPreferences.getBoolean("isHeadPasswordFirst", false);
		if (isHeadPasswordFirst) {
			Editor editor = sharedPreferences.edit();
			editor.putBoolean("isHeadPasswordFirst", false);
			editor.commit();
			PromptPopUtil.getInstance().showPromptPopes(this, "手势密码已删除，是否重新设置手势密码", "确定", new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The confirm choice opens gesture creation and marks the caller as
					// MainActivity; the other choice goes straight to the main fragment screen,
					// and both finish this activity.
					Intent intent = new Intent(context, CreateGesturePasswordActivity.class);
					intent.putExtra("activity", "MainActivity");
					startActivity(intent);
					finish();
				}
			}, new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(MainActivity.this, WioiBasedFragmentActivity.class));
					finish();
				}
			});
		} else {
			startActivity(new Intent(this, WioiBasedFragmentActivity.class));
			finish();
		}
	}

	/**
	 * 删除登入过用户信息
	 */
	private void delUserInfo() {
		// A null list means the last account was deleted, so the inputs are cleared and the popup
		// is dropped; the next drop-down click then rebuilds it.
		if (users == null) {
			userNameinput.setText("");
			passWordinput.setText("");
			userNameinput.requestFocus();
			PopupWindowUtil.disPopup(popView);
			popView = null;
		} else {

			userAdapter.setData(users);
			// The name is set before the password because the name watcher clears the password
			// field.
			userNameinput.setText(user.getLoginname());
			passWordinput.setText(AESutil.Decode2str(user.getPassword(), ""));
			userNameinput.setSelection(userNameinput.getText().toString().length());
			passWordinput.setSelection(passWordinput.getText().toString().length());
			int userCount = users.size();
			// 最多显示3个用户
			if (userCount > 3)
				userCount = 3;
			int itemH = (int) (46.5 * scale + 0.5);
			// Width here is a fixed 250 dp, e.g. 750 px at scale 3, unlike the screen-based width
			// used when the popup is first built.
			int w = (int) (250 * scale + 0.5f);
			int h = userCount * itemH - ((int) (0.5 * scale + 0.5));

			popView.setWidth(w);
			popView.setHeight(h);
			// Dismissing and showing again is what makes the popup appear at its new height; the
			// dismiss also runs DismissListener, so the open arrow is set again after it.
			popView.dismiss();
			popView.showAsDropDown(relayLayout);
			selectUserImgBtn.setImageResource(R.drawable.indicator_arrow_c);
		}

	}

}
