/*
 * Builds the main screen: a left sliding menu around a single home-page fragment, a title bar
 * whose radio group switches that fragment between its message list and device tree, and title
 * buttons that open the menu or an add-device popup. initView runs the setup in a fixed order. It
 * also merges stored outlet UID-to-IP pairs into the shared MinaService map and seeds broadcast
 * rows on first launch. The sliding menu is held in a static field so showContent can be called
 * without an instance. onDestroy stops every camera session recorded in the application's state
 * map.
 */
package cc.miterio.wioi.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.adapter.HomePageAddPopAdapter;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.fragment.HomePageFragment;
import cc.miterio.wioi.fragment.LeftSlidingMenuFragment;
import cc.miterio.wioi.ir.util.PhoneTool;
import cc.miterio.wioi.mina.MinaService;
import cc.miterio.wioi.sortlist.BroadcastHelp;
import cc.miterio.wioi.util.PhoneUtil;
import cc.miterio.wioi.util.PromptPopUtil;
import cc.miterio.wioi.util.ScreenInfo;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.wioi.yun.activity.RgbActivity;
import cc.miterio.wioi.yun.bo.BroadcastModel;
import cc.miterio.wioi.yun.dao.BroadcastDao;

import com.slidingmenu.lib.SlidingMenu;

import java.util.List;
import java.util.Map;

import vstc2.nativecaller.NativeCaller;

/**
 * 
 * 主界面
 * 
 */
public class WioiBasedFragmentActivity extends BaseFragmentActivity {

	/**
	 * Static so showContent can reach the menu of the live main screen; onDestroy nulls it only
	 * when it still belongs to the instance being destroyed.
	 */
	private static SlidingMenu mSlidingMenu;
	private ViewGroup mBasedTitle;
	private ImageButton ivTitleBtnLeft, ivTitleBtnRight;
	private TextView ivTitleName;
	private HomePageFragment homePageFragment;
	private ScreenInfo screenInfo;
	private FragmentManager fragmentManager;
	private int phonewidth, phoneheigt;
	private Context context;
	/**
	 * Raw display size from DisplayMetrics, used only to place the first-run popup in onClick.
	 */
	int w, h;// 获取手机上像素
	private String FILE_NAME = Constant.FILE_NAME;
	private List<BroadcastModel> list = null;
	private RadioGroup main_title;
	private BroadcastDao broadcastDao;
	private WifiDevicesDao outletDao;
	private ListView view;
	private ExpandableListView view2;
	private int value = 0;

	@Override
	protected int getContentViewID() {
		return R.layout.activity_mbased;
	}

	/**
	 * Order matters here: fragmentManager must be set before RestoreFragment and initSlidingMenu
	 * use it, and initSlidingMenu must run before onTabSelcted, which calls
	 * mSlidingMenu.showContent().
	 */
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		phonewidth = PhoneTool.getViewWandH(this)[0];
		phoneheigt = PhoneTool.getViewWandH(this)[1];
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		w = metric.widthPixels; // 屏幕宽度（像素）
		h = metric.heightPixels; // 屏幕高度（像素）
		screenInfo = new ScreenInfo(this);
		findview();
		fragmentManager = getSupportFragmentManager();
		RestoreFragment(savedInstanceState);
		initSlidingMenu();
		onTabSelcted();
		// 初始化参数
		list = BroadcastHelp.getInitChannel(this);
		broadcastDao = new BroadcastDao(context);
		outletDao = new WifiDevicesDao(context);
		// Only UIDs missing from the map are added, so an IP already known to MinaService is kept
		// over the database value; when the map is null nothing is merged.
		Map<String, String> map = MinaService.outletUidToIpMap;
		if (map != null) {
			// 用数据库中的插座补全Uid和Ip的对应关系
			List<WifiDevices> outlets = outletDao.queryAllOutlets(MicroSmartApplication.getInstance().getU_id());
			if (outlets.size() > 0) {
				for (WifiDevices outlet : outlets) {
					if (!map.containsKey(outlet.getUid())) {
						map.put(outlet.getUid(), outlet.getUdpIp());
					}
				}
			}
			MinaService.outletUidToIpMap = map;
		}
		loadInfo();
	}
	
	/**
	 * @Description:首次启动时初始化广播项目
	 */
	private void loadInfo() {

		// The flag is cleared before the insert and whether or not it happens, so the initial
		// channel list is stored at most once; if the list was empty on first launch it is not
		// inserted on any later launch.
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		boolean isShowGuide = sp.getBoolean("isFirstloadInfo", true);
		if (isShowGuide) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("isFirstloadInfo", false);
			editor.commit();
			if (list != null && list.size() > 0) {
				broadcastDao.insBroadcasts(list);
			}
		}
	}

	private void findview() {
		main_title = (RadioGroup) getView(R.id.main_title);
		main_title.setVisibility(View.VISIBLE);
		// Both dimensions scale from screen height against a 1136 reference, e.g. a height of 1920
		// gives 1920*65/1136 = 109 high by 1920*250/1136 = 422 wide after integer division.
		int height = phoneheigt * 65 / 1136;
		int width = phoneheigt * 250 / 1136;
		LinearLayout.LayoutParams testtvlp = new LinearLayout.LayoutParams(width, height);
		testtvlp.gravity = Gravity.CENTER;
		main_title.setLayoutParams(testtvlp);
		main_title.setBackgroundResource(R.drawable.maintitlenews);
		main_title.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@SuppressLint("NewApi")
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The two lists are looked up in the home fragment's view on every change rather
				// than cached, and nothing is switched unless both are found in its layout.
				view = (ListView) homePageFragment.getView().findViewById(R.id.messge_lv);
				view2 = (ExpandableListView) homePageFragment.getView().findViewById(R.id.home_page_elv);
				if (view != null && view2 != null) {
					// The message tab shows the plain list and hides the device tree; the device
					// tab does the reverse, each with its own title background.
					if (checkedId == R.id.yun_message) {

						main_title.setBackground(context.getResources().getDrawable(R.drawable.maintitlenews));
						view.setVisibility(View.VISIBLE);
						view2.setVisibility(View.GONE);
					} else if (checkedId == R.id.yun_device) {
						main_title.setBackground(context.getResources().getDrawable(R.drawable.maintitledev));
						view.setVisibility(View.GONE);
						view2.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		mBasedTitle = (ViewGroup) findViewById(R.id.mBasedTitle);
		PhoneUtil.setLinearLayoutTitleHeight(this, mBasedTitle, 96, -1);
		ivTitleBtnLeft = (ImageButton) getView(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleBtnRight = (ImageButton) getView(R.id.ivTitleBtnRight);
		ivTitleBtnRight.setOnClickListener(this);
		ivTitleName = (TextView) getView(R.id.ivTitleName);
		ivTitleName.setVisibility(View.GONE);
		ivTitleName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WioiBasedFragmentActivity.this, RgbActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initSlidingMenu() {
		// configure the SlidingMenu
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		mSlidingMenu.setMenu(R.layout.main_left_layout);
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.25f);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		mSlidingMenu.setFadeEnabled(true);
		mSlidingMenu.setBehindScrollScale(0.5f);
		mSlidingMenu.setBackgroundImage(R.color.menu_bg);
		// The menu panel takes three quarters of the screen width, e.g. 1080*3/4 = 810 pixels.
		mSlidingMenu.setBehindWidth(screenInfo.getWidth() * 3 / 4);

		Fragment mFrag = new LeftSlidingMenuFragment();
		// The main_left_fragment container is expected inside main_left_layout, set as the menu
		// content above.
		fragmentManager.beginTransaction().replace(R.id.main_left_fragment, mFrag).commit();
	}

	public void leftshowMenu() {
		mSlidingMenu.showMenu(true);
	}

	public void setTitleContent(int resid) {
		this.ivTitleName.setText(resid);
	}

	public void setTitleContent(CharSequence s) {
		this.ivTitleName.setText(s);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			leftshowMenu();
			// 提醒添加插座
			SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
			boolean isShowGuide = sp.getBoolean("isFirst", true);
			if (isShowGuide) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("isFirst", false);
				editor.commit();
				PromptPopUtil.getInstance().homePageAddPop(context, v, w, h);
			}
			break;
		case R.id.ivTitleBtnRight:
			PromptPopUtil.getInstance().homePageAddDevicePop(context, new HomePageAddPopAdapter(context), v);
			break;

		default:
			break;
		}
	}

	// 结束程序之前调用, 终止摄像头监控
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 结束摄像头视频监控
		for (String str : MicroSmartApplication.getInstance().getStatemap().keySet()) {
			NativeCaller.StopPPPP(str);
		}
		MicroSmartApplication.getInstance().getStatemap().clear();
		// A newer main screen may already have replaced the static menu; comparing its context
		// keeps that one intact.
		if (mSlidingMenu != null && mSlidingMenu.getContext() == this) {
			mSlidingMenu = null;
		}
	}

	/**
	 * Does nothing when no main screen currently holds a menu.
	 */
	public static void showContent() {
		if (mSlidingMenu != null) {
			mSlidingMenu.showContent();
		}
	}

	private void RestoreFragment(Bundle savedInstanceState) {
		// Recovers the instance saved under "homePageFragment" so onTabSelcted shows it instead of
		// adding a second copy to content_frame.
		if (savedInstanceState != null) {
			homePageFragment = (HomePageFragment) fragmentManager.getFragment(savedInstanceState, "homePageFragment");
		}
	}

	public void onTabSelcted() {
		// Hides and then shows the same single fragment in one transaction; only when none exists
		// yet is it created and added to content_frame.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 隐藏所有的Fragment
		hideFragments(transaction);
		if (homePageFragment == null) {
			homePageFragment = new HomePageFragment();
			transaction.add(R.id.content_frame, homePageFragment);
		} else {
			transaction.show(homePageFragment);
		}
		transaction.commit();
		mSlidingMenu.showContent();
	}

	public void hideFragments(FragmentTransaction transaction) {
		if (homePageFragment != null) {
			transaction.hide(homePageFragment);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores a reference the fragment manager can resolve after recreation; RestoreFragment
		// reads it back under the same key.
		if (homePageFragment != null) {
			fragmentManager.putFragment(outState, "homePageFragment", homePageFragment);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		RestoreFragment(savedInstanceState);
	}

}
