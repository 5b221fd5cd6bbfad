/*
 * Runs the screen for adding a network camera. The user finds a device ID by LAN search or barcode
 * scan, or types it, enters a password, and the screen tries a P2P connection through
 * NativeCaller; if that succeeds, a named camera record is saved through CameraDao. One numbered
 * page out of seven is shown at a time by setViewVisible: 0 start, 1 ID and password, 2
 * connecting, 3 to 5 error pages, and 6 naming. Native results come back through BridgeService
 * callbacks registered in initView; search hits fill newCameraMap, and connection status is handed
 * to a main-thread Handler that switches pages.
 */
package cc.miterio.wioi.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.camera.bo.Camera;
import cc.miterio.wioi.camera.dao.CameraDao;
import cc.miterio.wioi.mina.BridgeService;
import cc.miterio.wioi.util.PhoneUtil;
import cc.miterio.wioi.util.PopupWindowUtil;
import cc.miterio.wioi.util.PromptPopUtil;
import cc.miterio.wioi.util.ToastUtil;

import com.Zxing.Demo.CaptureActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import vstc2.nativecaller.NativeCaller;

/**
 * BridgeService calls back into this activity with search hits through callBackSearchResultData
 * and connection status through BSMsgNotifyData; the other callback and selection methods have
 * empty bodies.
 */
public class CameraAddActivity extends BaseFragmentActivity implements
		View.OnClickListener, BridgeService.AddCameraInterface,
		AdapterView.OnItemSelectedListener,
		BridgeService.IpcamClientInterface {
	/**
	 * Bundle keys shared by BSMsgNotifyData, which writes them, and PPPPMsgHandlers, which reads
	 * them.
	 */
	private static final String STR_MSG_PARAM = "msgparam";
	private static final String STR_DID = "did";
	/**
	 * Delay in milliseconds before updateThread ends a LAN search, so each search lasts 4 seconds.
	 */
	private static final int SEARCH_TIME = 4000;
	private String TAG = "CameraAddActivity";
	private WifiManager manager = null;
	private WifiInfo info = null;
	// 搜索结果数据
	private Map<String, String> newCameraMap;
	boolean bthread = true;

	// 父界面参数
	private MicroSmartApplication application;
	// 返回和标题
	private ImageView titleBack;
	private TextView titleContent;
	private ImageView titleMore;
	private ImageView imageView1, imageView2, imageView3, imageView4,
			imageView5;
	private PopupWindow popupWindow;
	private Timer timer;
	/**
	 * Timer counter sent as msg.what every 200 ms; values 0 to 4 reveal and animate the five dots,
	 * and larger values are ignored by initImageAnima.
	 */
	private int number;
	// 初始化页面
	private ViewGroup initialize_camera_ll;
	// 输入密码页面
	private ViewGroup uidandpwd_camera_ll;
	// 设置局域网页面
	private ViewGroup setting_camera_ll;
	// 完成添加页面
	private ViewGroup complete_camera_ll;
	// 密码错误页面
	private ViewGroup camera_pwderror_ll;
	// 网络错误页面
	private ViewGroup camera_wifierror_ll;
	// Uid或者密码错误页面
	private ViewGroup camera_uiderror_ll;
	// 输入密码页面输入框
	private EditText pwdEdit;
	// 输入密码页面输入UID
	private EditText didEdit;
	// 完成添加页面 输入名称
	private EditText camera_input_name;
	// 标题头
	private ViewGroup camera_add_title;
	private LinearLayout camera_add_content;
	// 切换到uid界面
	private TextView to_uidandpwd;
	private TextView uid_error_next;
	private TextView pwd_error_next;
	private TextView wifi_error_next;
	// UID扫描
	private LinearLayout camera_scan_btn;
	// UID搜索
	private LinearLayout camera_search_btn;
	// 指示点外层布局，点击可跳回对应页面
	private LinearLayout initialize_camera_point_ll;
	private LinearLayout uidandpwd_camera_point_ll;
	private LinearLayout setting_camera_point_ll;
	private LinearLayout complete_camera_point_ll;
	// 指示图标
	private ImageView initialize_camera_point;
	private ImageView uidandpwd_camaera_point;
	private ImageView setting_camera_point;
	private ImageView complete_camera_point;
	// 底部启动试联
	private TextView camera_start_connect;
	// 完成添加底部按钮
	private TextView complete_add_camera;

	private Context context;
	private BridgeService bridgeService; // 网络服务类

	/** 界面指示点位置,用于点击底层点进行页面跳转判断 **/
	private int position = 0;
	/**
	 * strDid and strPwd are set when connecting starts and are kept after the input fields are
	 * cleared. The retry button, the status filter in PPPPMsgHandlers and done() all read them.
	 */
	private String strDid;
	private String strPwd;
	private String strCameraName;
	private CameraDao cameraDao;

	// 绑定BridgeService后取得服务实例
	ServiceConnection coon = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			final BridgeService.ControllerBinder controllerBinder = (BridgeService.ControllerBinder) service;

			// bindService is asynchronous, so bridgeService stays null until this runs; onDestroy
			// uses that null to decide whether to unbind.
			bridgeService = controllerBinder.getBridgeService();
		}
	};

	/**
	 * Posted with a SEARCH_TIME delay by startSearch. It stops the native search and then asks
	 * updateListHandler to show the result.
	 */
	Runnable updateThread = new Runnable() {
		public void run() {
			try {
				NativeCaller.StopSearch();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = updateListHandler.obtainMessage();
			msg.what = 1;
			updateListHandler.sendMessage(msg);
		}
	};

	/**
	 * Handles only what == 1, and only while the search popup is still showing. If the popup was
	 * already closed (for example by onStop), the search result is not applied.
	 */
	Handler updateListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					if (newCameraMap != null && !newCameraMap.isEmpty()) {
						// callBackSearchResultData always stores under the key "did", so the map
						// holds at most one entry: the last camera found that was not yet added.
						didEdit.setText(newCameraMap.get("did"));
					} else {
						ToastUtil.show(context, R.string.add_search_no, 0);
					}
					// Drops any other queued what == 1 messages so a result is applied once per
					// search.
					updateListHandler.removeMessages(1);
				}
			}
		}
	};
	/**
	 * 在这个方法中 主要是通过handle来不断的变动imageView的动画
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what is the timer counter from startSearch, so each tick picks which dot to
			// animate.
			initImageAnima(msg.what);
		};
	};

	/**
	 * 摄像机状态处理
	 */
	private Handler PPPPMsgHandlers = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			int msgParam = bd.getInt(STR_MSG_PARAM);
			int msgType = msg.what;
			Log.i("aaa", "====" + msgType + "--msgParam:" + msgParam);
			String did = bd.getString(STR_DID);
			// Only message type 0, connection status, is acted on; other types are ignored.
			switch (msgType) {
			case 0:// 连接状态消息
				// Before the first connect attempt, strDid is null and every status is ignored;
				// status for any other device ID is also ignored.
				if (strDid != null) {
					if (strDid.equals(did)) {
						// Status 2 goes to the naming page (6). Statuses 3, 4, 6 and 7 go to the
						// network error page (4), 5 goes to the ID error page (5), and 8 goes to
						// the password error page (3). Any other value leaves the page unchanged.
						switch (msgParam) {
						case 2:
							setViewVisible(6);
							break;
						case 3:
						case 4:
						case 6:
						case 7:
							setViewVisible(4);
							break;
						case 5:
							setViewVisible(5);
							break;
						case 8:
							setViewVisible(3);
							break;
						}
						// These are the same seven codes as the switch above, so each status that
						// changes the page also ends the P2P session; other statuses leave it
						// running.
						if (msgParam == 5
								|| msgParam == 3
								|| msgParam == 6
								|| msgParam == 7
								|| msgParam == 8
								|| msgParam == 2
								|| msgParam == 4) {
							NativeCaller.StopPPPP(did);
						}
					}
				}
				break;
			}
		}
	};

	/**
	 * 初始化
	 */
	@Override
	protected void initView(Bundle savedInstanceState) {
		// context must be set before CameraDao and findView use it. The static setters make this
		// activity the target of BridgeService's search and status callbacks.
		super.initView(savedInstanceState);
		context = this;
		newCameraMap = new HashMap<String, String>();
		application = MicroSmartApplication.getInstance();
		cameraDao = new CameraDao(context);
		bindService(new Intent(context, BridgeService.class), coon,
				Context.BIND_AUTO_CREATE);
		BridgeService.setAddCameraInterface(this);
		BridgeService.setIpcamClientInterface(this);
		findView();
		
		// getInfoSSID and getInfoIp read through manager, so they depend on this assignment.
		manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		// Dismissing the popup fires its listener, which stops the search; the direct StopSearch
		// call also covers a search with no popup showing.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		NativeCaller.StopSearch();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds only when onServiceConnected has delivered the service.
		if (bridgeService != null) {
			unbindService(coon);
			bridgeService = null;
		}
	}

	/**
	 * integer IP转为String类型的IP地址
	 * 
	 * @param ipInt
	 * @return
	 */
	public static String int2ip(long ipInt) {
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}

	/**
	 * 搜索开启入口 4秒后会关闭搜索和弹出框 并且更新ui
	 */
	private void startSearch() {
		View view = LayoutInflater.from(context).inflate(R.layout.point_anim,
				null);
		// The popup and its dots are built only on the first call. Later calls reuse them, and the
		// freshly inflated view serves only as the anchor for showAtLocation.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(view,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Every way the popup closes also stops the native search.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					NativeCaller.StopSearch();

				}
			});
			PopupWindowUtil.initPopup(popupWindow,
					context.getResources()
							.getDrawable(R.drawable.black_bg));
			imageView1 = (ImageView) view.findViewById(R.id.point_1);
			imageView2 = (ImageView) view.findViewById(R.id.point_2);
			imageView3 = (ImageView) view.findViewById(R.id.point_3);
			imageView4 = (ImageView) view.findViewById(R.id.point_4);
			imageView5 = (ImageView) view.findViewById(R.id.point_5);
			((TextView) view.findViewById(R.id.loading_tv)).setText("");
		}
		// Dot 1 stays visible. Dots 2 to 5 are hidden so each search replays their appearance one
		// by one.
		imageView2.setVisibility(View.INVISIBLE);
		imageView3.setVisibility(View.INVISIBLE);
		imageView4.setVisibility(View.INVISIBLE);
		imageView5.setVisibility(View.INVISIBLE);
		number = 0;
		// Fires immediately and then every 200 ms, so the five dots appear over about 800 ms
		// before case 4 cancels the timer.
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(number);
				number++;
			}
		}, 0, 200);
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		// Cleared before the new search so a previous run's hit is not shown.
		newCameraMap.clear();
		new Thread(new SearchThread()).start();

		// The search runs for SEARCH_TIME, and then updateThread stops it and fills the ID field
		// if a camera was found.
		updateListHandler.postDelayed(updateThread, SEARCH_TIME);
	}

	/**
	 * 初始化动画
	 * 
	 * @param i
	 */
	private void initImageAnima(int i) {
		// Case 4 cancels and nulls the timer. Counter values that were already sent past 4 fall
		// into default and do nothing.
		switch (i) {
		case 0:
			alpha_vtog(imageView1);
			break;
		case 1:
			imageView2.setVisibility(View.VISIBLE);
			alpha_vtog(imageView2);
			break;
		case 2:
			imageView3.setVisibility(View.VISIBLE);
			alpha_vtog(imageView3);
			break;
		case 3:
			imageView4.setVisibility(View.VISIBLE);
			alpha_vtog(imageView4);
			break;
		case 4:
			imageView5.setVisibility(View.VISIBLE);
			alpha_vtog(imageView5);
			timer.cancel();
			timer = null;
			break;
		default:
			break;
		}
	}

	/**
	 * 缩放动画
	 * 
	 * @param v
	 */

	private void alpha_vtog(View v) {
		// Scales from nothing to 120% around the view's centre over 800 ms. It then reverses and
		// repeats indefinitely, because -1 means an infinite repeat count.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1.2f, 0, 1.2f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(800);
		scaleAnimation.setRepeatMode(ScaleAnimation.REVERSE);
		scaleAnimation.setRepeatCount(-1);
		v.setAnimation(scaleAnimation);
		v.startAnimation(scaleAnimation);
	}

	/****
	 * 绑定 摄像机搜索 扫描和分别的Layout id
	 */
	private void findView() {

		camera_add_title = (ViewGroup) getView(R.id.camera_add_title);
		camera_add_content = (LinearLayout) getView(R.id.camera_add_content);
		PhoneUtil.setLinearLayoutTitleHeight(
				(Activity) context, camera_add_title,
				96, -1);
		PhoneUtil.setLinearLayoutTitleHeight(
				(Activity) context, camera_add_content,
				1040, -1);
		titleBack = (ImageView) getView(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleContent = (TextView) getView(R.id.title_content);
		titleContent.setText(R.string.add_camera);
		titleMore = (ImageView) getView(R.id.title_more);
		titleMore.setVisibility(View.INVISIBLE);
		camera_search_btn = (LinearLayout) getView(R.id.camera_search_btn);
		camera_search_btn.setOnClickListener(this);
		camera_scan_btn = (LinearLayout) getView(R.id.camera_scan_btn);
		camera_scan_btn.setOnClickListener(this);
		pwdEdit = (EditText) getView(R.id.editPwd);
		didEdit = (EditText) getView(R.id.editDID);
		to_uidandpwd = (TextView) getView(R.id.to_uidandpwd);
		to_uidandpwd.setOnClickListener(this);
		initialize_camera_ll = (ViewGroup) getView(R.id.initialize_camera_ll);
		uidandpwd_camera_ll = (ViewGroup) getView(R.id.uidandpwd_camera_ll);
		setting_camera_ll = (ViewGroup) getView(R.id.setting_camera_ll);
		camera_pwderror_ll = (ViewGroup) getView(R.id.camera_pwderror_ll);
		pwd_error_next = (TextView) getView(R.id.pwd_error_next);
		pwd_error_next.setOnClickListener(this);
		camera_wifierror_ll = (ViewGroup) getView(R.id.camera_wifierror_ll);
		wifi_error_next = (TextView) getView(R.id.wifi_error_next);
		wifi_error_next.setOnClickListener(this);
		camera_uiderror_ll = (ViewGroup) getView(R.id.camera_uiderror_ll);
		uid_error_next = (TextView) getView(R.id.uid_error_next);
		uid_error_next.setOnClickListener(this);
		complete_camera_ll = (ViewGroup) getView(R.id.complete_camera_ll);
		camera_input_name = (EditText) getView(R.id.camera_input_name);
		complete_add_camera = (TextView) getView(R.id.complete_add_camera);
		complete_add_camera.setOnClickListener(this);
		initialize_camera_point_ll = (LinearLayout) getView(R.id.initialize_camera_point_ll);
		initialize_camera_point_ll.setOnClickListener(this);
		uidandpwd_camera_point_ll = (LinearLayout) getView(R.id.uidandpwd_camera_point_ll);
		uidandpwd_camera_point_ll.setOnClickListener(this);
		setting_camera_point_ll = (LinearLayout) getView(R.id.setting_camera_point_ll);
		setting_camera_point_ll.setOnClickListener(this);
		complete_camera_point_ll = (LinearLayout) getView(R.id.complete_camera_point_ll);
		complete_camera_point_ll.setOnClickListener(this);
		initialize_camera_point = (ImageView) getView(R.id.initialize_camera_point);
		uidandpwd_camaera_point = (ImageView) getView(R.id.uidandpwd_camaera_point);
		setting_camera_point = (ImageView) getView(R.id.setting_camera_point);
		complete_camera_point = (ImageView) getView(R.id.complete_camera_point);
		camera_start_connect = (TextView) getView(R.id.camera_start_connect);
		camera_start_connect.setOnClickListener(this);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_search_btn:
			startSearch();
			break;
		case R.id.camera_scan_btn:
			Intent intent = new Intent(context, CaptureActivity.class);
			// onActivityResult does not check this request code; it reads the scanned ID from the
			// "id" extra on RESULT_OK.
			startActivityForResult(intent, 1000);
			break;
		case R.id.complete_add_camera:
			strCameraName = camera_input_name.getText().toString().trim();
			if (TextUtils.isEmpty(strCameraName)) {// 判断输入名称
				ToastUtil.show(context, R.string.input_camera_user, 0);
				return;
			}
			done();
			break;
		case R.id.to_uidandpwd:
			setViewVisible(1);
			break;
		case R.id.pwd_error_next:
			setViewVisible(1);
			break;
		case R.id.camera_start_connect:
			// The order is: validate both fields, refuse an ID this user already saved, show the
			// connecting page, connect on a background thread, then clear the fields.
			strDid = didEdit.getText().toString().trim();
			strPwd = pwdEdit.getText().toString().trim();
			if (TextUtils.isEmpty(strDid)) {// 判断摄像头ID
				ToastUtil.show(context, R.string.input_camera_id, 0);
				return;
			}
			if (TextUtils.isEmpty(strPwd)) {// 判断密码
				ToastUtil.show(context, R.string.input_pwd, 0);
				return;
			}
			// A non-null record means this ID is already stored for the current user, so no
			// connection is attempted.
			if (cameraDao.queryAllCameraByDid(application.getU_id(), strDid) != null) {
				ToastUtil.showToast(context, "当前摄像头已添加");
				return;
			}
			setViewVisible(2);
			new Thread(new StartPPPPThread()).start();
			// Only the fields are cleared; strDid and strPwd keep the values used for the retry
			// and for done().
			didEdit.setText("");
			pwdEdit.setText("");
			break;
		case R.id.uid_error_next:
			setViewVisible(1);
			break;
		case R.id.wifi_error_next:// 重新试连
			// Retries with the strDid and strPwd from the last attempt, because the input fields
			// were cleared.
			setViewVisible(2);
			new Thread(new StartPPPPThread()).start();
			break;
		case R.id.initialize_camera_point_ll:
			// Each dot's tap is honoured only when the current position is past that dot's page.
			if (this.position > 0) {
				setViewVisible(0);
			}
			break;
		case R.id.uidandpwd_camera_point_ll:
			if (this.position > 1) {
				setViewVisible(1);
			}
			break;
		case R.id.setting_camera_point_ll:
			if (this.position > 2) {
				setViewVisible(2);
			}
			break;
		case R.id.title_back:
			finish();
			break;
		}
	}

	/**
	 * Keeps the sleeps and native calls of StartCameraPPPP off the main thread. Any exception is
	 * discarded, so the page stays on "connecting" unless a status message arrives.
	 */
	class StartPPPPThread implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(100);
				StartCameraPPPP();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * StartSearch runs off the main thread. Hits arrive through callBackSearchResultData, and
	 * updateThread ends the search.
	 */
	private class SearchThread implements Runnable {
		@Override
		public void run() {
			Log.d("tag", "startSearch");
			try {
				NativeCaller.StartSearch();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 点击页面指示图标跳转页面或者下一页时 都进行摄像头是否连接的动画变换
	 * 
	 * @param index
	 */
	private void setViewVisible(int index) {
		// Hides all seven pages and resets all four dots first, so exactly one page is visible.
		// The error pages 3 to 5 light the third dot because they belong to the connecting step.
		// An index outside 0 to 6 leaves every page hidden but is still stored as position.
		this.position = index;
		initialize_camera_ll.setVisibility(View.GONE);
		uidandpwd_camera_ll.setVisibility(View.GONE);
		setting_camera_ll.setVisibility(View.GONE);
		camera_pwderror_ll.setVisibility(View.GONE);
		camera_wifierror_ll.setVisibility(View.GONE);
		camera_uiderror_ll.setVisibility(View.GONE);
		complete_camera_ll.setVisibility(View.GONE);
		initialize_camera_point.setImageResource(R.drawable.yunduo_point_a);
		uidandpwd_camaera_point.setImageResource(R.drawable.yunduo_point_a);
		setting_camera_point.setImageResource(R.drawable.yunduo_point_a);
		complete_camera_point.setImageResource(R.drawable.yunduo_point_a);
		switch (index) {
		case 0:
			initialize_camera_ll.setVisibility(View.VISIBLE);
			initialize_camera_point
					.setImageResource(R.drawable.yunduo_point_b);
			break;
		case 1:
			uidandpwd_camera_ll.setVisibility(View.VISIBLE);
			uidandpwd_camaera_point
					.setImageResource(R.drawable.yunduo_point_b);
			break;
		case 2:
			setting_camera_ll.setVisibility(View.VISIBLE);
			setting_camera_point.setImageResource(R.drawable.yunduo_point_b);
			break;
		case 3:
			camera_pwderror_ll.setVisibility(View.VISIBLE);
			setting_camera_point.setImageResource(R.drawable.yunduo_point_b);
			break;
		case 4:
			camera_wifierror_ll.setVisibility(View.VISIBLE);
			setting_camera_point.setImageResource(R.drawable.yunduo_point_b);
			break;
		case 5:
			camera_uiderror_ll.setVisibility(View.VISIBLE);
			setting_camera_point.setImageResource(R.drawable.yunduo_point_b);
			break;
		case 6:
			complete_camera_ll.setVisibility(View.VISIBLE);
			complete_camera_point.setImageResource(R.drawable.yunduo_point_b);
			break;
		}
	}

	/**
	 * 停止旧连接后重新启动摄像机P2P连接
	 */
	private void StartCameraPPPP() {
		try {
			Thread.sleep(100);
			// Stops any earlier session for the same ID before starting a new one. With the
			// thread's own pause, the connection starts about 200 ms after the tap.
			NativeCaller.StopPPPP(strDid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		newCameraMap.clear();
		// The user name is fixed as "admin"; the result arrives later through BSMsgNotifyData.
		NativeCaller.StartPPPP(strDid, "admin", strPwd);
	}

	/**
	 * 扫描后结果接收处理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Accepts any result marked OK, whatever the request code, and puts the scanned ID into
		// the ID field.
		if (resultCode == Activity.RESULT_OK) {
			String scanResult = data.getStringExtra("id");
			didEdit.setText(scanResult);
		}

	}

	/**
	 * 记录搜索到的尚未添加的摄像头did
	 */
	@Override
	public void callBackSearchResultData(int cameraType, String strMac,
			String strName, String strDeviceID, String strIpAddr, int port) {
		Log.e(TAG, strDeviceID);
		// Cameras this user already saved are skipped. Each new hit overwrites the single "did"
		// entry, so the last one reported wins.
		Camera camera = cameraDao.queryAllCameraByDid(application.getU_id(), strDeviceID);
		if (camera != null) {
			Log.e(TAG, "camera  is not null");
		} else {
			Log.e(TAG, "camera  is  null");
			newCameraMap.put("did", strDeviceID);
		}
	}

	/**
	 * 获取WiFiName
	 * 
	 * @return
	 */
	public String getInfoSSID() {
		// Reads fresh connection info on every call instead of reusing a cached value.
		info = manager.getConnectionInfo();
		String ssid = info.getSSID();
		return ssid;
	}

	/**
	 * 获取IP
	 * 
	 * @return
	 */
	public int getInfoIp() {
		// Returns the raw integer address; int2ip turns it into dotted text.
		info = manager.getConnectionInfo();
		int ip = info.getIpAddress();
		return ip;
	}

	@Override
	public void BSSnapshotNotify(String did, byte[] bImage, int len) {

	}

	@Override
	public void callBackUserParams(String did, String user1, String pwd1,
			String user2, String pwd2, String user3, String pwd3) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {

	}

	@Override
	public void CameraStatus(String did, int status) {

	}

	/**
	 * 保存摄像机 入库等
	 */
	private void done() {
		// Saves the camera with strDid and strPwd from the last connect attempt and the fixed user
		// "admin". insCamera returning 0 means saved, 2 means the camera already exists, and any
		// other value is shown as a save failure.
		Camera camera = new Camera();
		camera.setDid(strDid);
		camera.setPwd(strPwd);
		camera.setName(strCameraName);
		camera.setUser("admin");
		camera.setUsername(application.getU_id());
		int isinsert = cameraDao.insCamera(camera);
		if (isinsert == 0) {
			// Registers the new ID in the application's state map with value 0 before the prompt
			// is shown.
			application.getStatemap().put(strDid, 0);
			PromptPopUtil.getInstance().showPromptPopupWindow(
					context,
					"温馨提示",
					"您已配置完成，想要...？",
					"继续添加",
					"取消",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							PromptPopUtil.getInstance().dismissPop();
							// "Continue" goes back to the start page; strDid and strPwd remain set
							// until the next connect attempt overwrites them.
							setViewVisible(0);
						}
					},
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// "Cancel" opens the main activity, calls its static showContent,
							// closes the prompt, and finishes this screen.
							Intent intent = new Intent(CameraAddActivity.this.context,
									WioiBasedFragmentActivity.class);
							startActivity(intent);
							WioiBasedFragmentActivity.showContent();
							PromptPopUtil.getInstance().dismissPop();
							finish();
						}
					});
		} else if (isinsert == 2) {
			ToastUtil.showToast(context, "当前摄像头已添加");
		} else {
			ToastUtil.showToast(context, "保存信息失败，请重新输入");
		}
	}

	@Override
	protected int getContentViewID() {
		return R.layout.layout_camera_add;
	}

	@Override
	public void BSMsgNotifyData(String did, int type, int param) {
		// Repackages the native status as a Message: type becomes what, and param and did go into
		// the bundle. PPPPMsgHandlers then processes it on the thread that created it, where the
		// views can be changed.
		Log.d("ip", "did:" + did + "type:" + type + " param:" + param);
		Bundle bd = new Bundle();
		Message msg = PPPPMsgHandlers.obtainMessage();
		msg.what = type;
		bd.putInt(STR_MSG_PARAM, param);
		bd.putString(STR_DID, did);
		msg.setData(bd);
		PPPPMsgHandlers.sendMessage(msg);
	}

}
