/*
 * Launch screen that prepares the app, then routes the user. onCreate starts the native video
 * platform on a background thread, initializes ShareSDK, seeds channel data on first open and
 * selects UDP for MinaService. It then either shows the one-time guide or calls initLoad. initLoad
 * opens MainActivity unless a saved user id exists with auto-login set to "true". In that case it
 * starts three services and, about 1.5 s later, the handler's 258 message calls enterGuide.
 */
package cc.miterio.wioi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cc.miterio.wioi.R;
import cc.miterio.wioi.application.AppManager;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.ir.bo.DBChannelType;
import cc.miterio.wioi.ir.bo.DBDeviceType;
import cc.miterio.wioi.ir.bo.DBVideoType;
import cc.miterio.wioi.ir.dao.TvChannelDao;
import cc.miterio.wioi.ir.service.ClockHintService;
import cc.miterio.wioi.ir.util.PropertySave;
import cc.miterio.wioi.mina.BridgeService;
import cc.miterio.wioi.mina.MinaService;
import cc.miterio.wioi.mina.SocketType;
import cc.miterio.wioi.util.LogUtil;
import cc.miterio.wioi.util.WifiUtil;
import cc.miterio.wioi.wifioutlet.dao.UserDao;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesDao;

import cn.sharesdk.framework.ShareSDK;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import vstc2.nativecaller.NativeCaller;

public class LoadActivity extends Activity {
	private Context context;
	private MicroSmartApplication microSmartApplication;
	private SharedPreferences sharedPreferences;
	/**
	 * One preferences file holds the guide flag, the auto-login flag and the saved user id.
	 */
	private String FILE_NAME = Constant.FILE_NAME;
	private final String TAG = LoadActivity.class.getSimpleName();
	private UserDao userDao;
	private TvChannelDao tvChannelDao;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化视频监控平台
		 NativeCaller.Init();
		 // Background thread that runs the native initial and network-detect calls. Exceptions are
		 // swallowed, so failures here never reach the UI.
		 new Thread(new Runnable() {
		 @Override
		 public void run() {
		 try {
		 NativeCaller.PPPPInitial("ABC");
		
		 long lStartTime = new Date().getTime();
		 NativeCaller.PPPPNetworkDetect();
		 long lEndTime = new Date().getTime();
		 // A quick detection adds a pause. If it takes 400 ms the thread sleeps another 3000 ms;
		 // if it takes 1500 ms the thread ends at once. Only this background thread waits.
		 if (lEndTime - lStartTime <= 1000) {
		 Thread.sleep(3000);
		 }
		 } catch (Exception e) {
		 }
		 }
		 }).start();
		// 分享SDK初始化
		ShareSDK.initSDK(this);
		// requestWindowFeature must come before setContentView, or Android throws; the fullscreen
		// flag is set on the window first.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_load);
		// 将活动加入到Application中
		AppManager.getInstance().addActivity(LoadActivity.this);
		context = this;
		tvChannelDao = new TvChannelDao(context);
		microSmartApplication = MicroSmartApplication.getInstance();
		microSmartApplication.setLoading(false);
		userDao = new UserDao(context);
		//初始化应用数据
		initAppData();
		// 数据接口协议设置--UDP还是TCP协议
		MinaService.setSocketType(SocketType.UDP, context);
		/*****   引导页面代码   ********/
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, 0);
		// The flag defaults to true and is saved as false before the guide is shown, so the guide
		// appears only on the first launch. Leaving the guide goes through tryNow, which calls
		// initLoad.
		boolean isShowGuide = sp.getBoolean("isShowGuide", true);
		if (isShowGuide) {
			LogUtil.d(TAG, "引导界面");
			Editor editor = sp.edit();
			editor.putBoolean("isShowGuide", false);
			editor.commit();
			ImageView[] ivs = {(ImageView)findViewById(R.id.a_iv), (ImageView)findViewById(R.id.b_iv), (ImageView)findViewById(R.id.c_iv), (ImageView)findViewById(R.id.d_iv), (ImageView)findViewById(R.id.e_iv)};
			RelativeLayout guide_rl = (RelativeLayout) findViewById(R.id.guide_rl);
			guide_rl.setVisibility(View.VISIBLE);
			new Guide(context, (ViewPager) findViewById(R.id.guide_vp), ivs);
		}else{
			initLoad();
		}
	}
	
	//初始化欢迎界面的马上体验
	public void tryNow(View v){
		initLoad();
	}

	/**
	 * 说明:初始化应用数据
	 */
	private void initAppData(){
		// On the first open, seeds the channel categories, video categories and three device types
		// (codes "01" to "03"), then records that the first open has happened so the seeding runs
		// once.
		if (PropertySave.getIsFirstOpen(this)) {
			List<DBChannelType> channel = new ArrayList<DBChannelType>();
			channel.add(new DBChannelType(112, "排行"));
			channel.add(new DBChannelType(1, "央视"));
			channel.add(new DBChannelType(2, "卫视"));
			channel.add(new DBChannelType(3, "数字"));
			channel.add(new DBChannelType(4, "城市"));
			channel.add(new DBChannelType(5, "境外"));
			channel.add(new DBChannelType(6, "高清"));
			List<DBVideoType> video = new ArrayList<DBVideoType>();
			video.add(new DBVideoType(112, "排行"));
			video.add(new DBVideoType(1, "娱乐"));
			video.add(new DBVideoType(2, "影视"));
			video.add(new DBVideoType(3, "少儿"));
			video.add(new DBVideoType(4, "体育"));
			video.add(new DBVideoType(5, "生活"));
			video.add(new DBVideoType(6, "财经"));
			video.add(new DBVideoType(7, "新闻"));
			video.add(new DBVideoType(8, "其他"));
			List<DBDeviceType> deviceType = new ArrayList<DBDeviceType>();
			deviceType.add(new DBDeviceType("01", getString(R.string.TV), false));
			deviceType.add(new DBDeviceType("02", getString(R.string.airC), false));
			deviceType.add(new DBDeviceType("03", getString(R.string.setTopBox), false));
			tvChannelDao.initTvChannel(channel, video, deviceType);//初始化频道
			PropertySave.saveIsFirstOpen(this);
		}else{
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void initLoad(){
		WifiUtil.checkNet(context);
		sharedPreferences=getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// Auto-login is stored as the string "true" or "false" and defaults to "false"; the user
		// id defaults to empty.
		String isAutoLogin=sharedPreferences.getString("isAutoLogin", "false");
		String u_id=sharedPreferences.getString("u_id", "");
		// An empty user id or any auto-login value other than "true" goes straight to
		// MainActivity. Only a saved id with "true" starts the services and the delayed move to
		// enterGuide.
		if (TextUtils.isEmpty(u_id)) {
			enterMainActivity();
		}else {
			if (!isAutoLogin.equals("true")) {
				enterMainActivity();
			}else {
				startService(new Intent(this, MinaService.class));
				startService(new Intent(this,BridgeService.class));
				startService(new Intent(this, ClockHintService.class));
				microSmartApplication.setU_id(u_id);
				// The 1000 ms post plus the 500 ms message delay means enterGuide runs about 1.5 s
				// after initLoad, unless the back key cleared the handler first.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(handler!=null){
							handler.sendEmptyMessageDelayed(258, 500);
						}
					}
				}, 1000);
			}
		}
	}
	
	private void enterMainActivity(){
		LogUtil.d(TAG, "enterMainActivity()");
		Intent intenat = new Intent(this, MainActivity.class);
		startActivity(intenat);
		finish();
	}
	
	/**
	 * Sets every outlet status for the current user to -1, opens WioiBasedFragmentActivity, calls
	 * verify on the application and closes this screen.
	 */
	private void enterGuide(){
		WifiDevicesDao wifiDevicesDao=new WifiDevicesDao(context);
		wifiDevicesDao.updAllOutletStatus(-1, microSmartApplication.getU_id());
		Intent intenat = new Intent(this, WioiBasedFragmentActivity.class);
		startActivity(intenat);
		microSmartApplication.verify();
		finish();
	}
	
	/**
	 * Message 256 routes to MainActivity and 258 routes to enterGuide.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 256:
					enterMainActivity();
					break;
				case 258:
					enterGuide();
					break;
			}
		};
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Clearing the handler here also cancels the delayed 258 message, so enterGuide does
			// not run after the user backs out; the key is still passed to the superclass.
			if (handler!=null) {
				// All pending messages and delayed runnables are dropped.
				handler.removeCallbacksAndMessages(null);
			}
		}else{
			LogUtil.e(TAG, "onKeyDown()-不是返回键");
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		LogUtil.d(TAG, "onDestroy()");
		finish();
	}

}
