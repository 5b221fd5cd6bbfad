/*
 * Shows the timers stored for one device, lets the user switch each on or off, add new ones up to
 * ten, and open one for editing while in edit mode. The list comes from TimingDao and is reloaded
 * in onResume, and on each resume a read of tables 3, 7 and 8 is also requested from the device. A
 * toggle builds a modify-table command wrapped in a one-entry transaction, sends it and shows a
 * progress popup. MyReceiver gets the device reply, saves the change to the database on success
 * and asks the Handler to reload the list. The toggled Timing is held in a shared field between
 * the send and the reply.
 */
package cc.miterio.wioi.yun.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.core.ReadTablesAction;
import cc.miterio.wioi.core.TableOperationCmd;
import cc.miterio.wioi.core.TransactionOperationAction;
import cc.miterio.wioi.core.TransactionOperationBo;
import cc.miterio.wioi.core.TransactionOperationCmd;
import cc.miterio.wioi.data.SocketModel;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.util.PopupWindowUtil;
import cc.miterio.wioi.util.ToastUtil;
import cc.miterio.wioi.wifioutlet.bo.Timing;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.wifioutlet.dao.TimingDao;
import cc.miterio.wioi.yun.activity.adapter.TimmingAdapter;
import cc.miterio.wioi.yun.bo.MusicRadioTiming;
import cc.miterio.wioi.yun.bo.RGBTiming;
import cc.miterio.wioi.yun.dao.MusicRadioTimingDao;
import cc.miterio.wioi.yun.dao.RGBTimingDao;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 定时设置列表
 * 
 * 
 */
public class YunduoTimmingListActivity extends BaseFragmentActivity implements
		View.OnClickListener, View.OnLongClickListener {
	private LinearLayout listlinear;
	private Context context;
	/**
	 * Device whose timers are shown; taken from the launching intent or, when absent, from the
	 * application, and passed on to the set screen.
	 */
	private WifiDevices wifiDevice;
	// 编辑按钮
	private TextView right;
	// 添加定时linearLayout
	private LinearLayout yun_timming_add_ll;
	// 标题 返回 保存按钮
	private ImageButton ivTitleBtnLeft, ivTitleBtnRight;
	// 标题
	private TextView ivTitleName;
	// 列表适配器
	private TimmingAdapter adapter;
	private MicroSmartApplication app;
	// 定时设置
	private TimingDao timingDao;
	private ListView listView;
	// 定时修改的bo
	private Timing timing;
	// 开或关 的封装命令
	private byte[] timingCmd;
	// 定时 发送命令
	private List<TransactionOperationBo> toList = new ArrayList<TransactionOperationBo>();
	// 定时 发送命令
	private byte[] toCmd;
	// 定时 发送命令
	private TransactionOperationBo timingBo = new TransactionOperationBo();
	// 定时bo对象
	private List<Timing> list;
	// 发送命令
	private TransactionOperationAction transactionOperationAction;

	// 自定义的pop
	private PopupWindow progress_popup;
	// 自定义的pop用到的view
	private View progress_view;
	// 请求图表命令
	private ReadTablesAction readTablesAction;
	// 接收广播
	private MyReceiver receiver;
	// 多彩定时dao
	private RGBTimingDao rgbTimingDao;
	// 广播定时dao
	private MusicRadioTimingDao musicRadioTimingDao;

	/**
	 * 回退键
	 * 
	 * @param v
	 */
	public void doback(View v) {
		finish();
	}

	@Override
	protected int getContentViewID() {
		return R.layout.yunduo_timing_list;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		app = MicroSmartApplication.getInstance();
		app.setCurrentActivityFlag(Constant.TIMMINGLISTACTIVITY);
		context = this;
		Intent intent = getIntent();
		wifiDevice = (WifiDevices) intent.getSerializableExtra("wifiDevice");
		if (wifiDevice == null) {
			wifiDevice = MicroSmartApplication.getInstance().getWifiDevices();
		}
		timingDao = new TimingDao(context);
		musicRadioTimingDao = new MusicRadioTimingDao(context);
		transactionOperationAction = new TransactionOperationAction(context);
		rgbTimingDao = new RGBTimingDao(context);
		readTablesAction = new ReadTablesAction(context);
		initWigdet();
		// receiver is null on a fresh instance; the check avoids a second registration if initView
		// runs again on this one.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, this.context);
		}
		receiver = new MyReceiver();
		// Replies tagged with Constant.yunduoTimmingListActivity reach MyReceiver; the same tag is
		// given to the table read and to tableManage so their answers come back here.
		BroadcastUtil.recBroadcast(receiver, this.context,
				Constant.yunduoTimmingListActivity);
		list = timingDao.queryAllTimmingByUid(wifiDevice.getUsername(),
				wifiDevice.getUid());
		// The adapter gets TimeCtrlListener for the on/off control of each row, which reads the
		// row's Timing from the view tag.
		adapter = new TimmingAdapter(context, list, new TimeCtrlListener());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Rows open the editor only in edit mode (edit == 1); in normal mode a row click
				// does nothing.
				if (edit == 1) {
					editTimming(position);
				}
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initWigdet() {
		listlinear = (LinearLayout) findViewById(R.id.listlinear);
		listView = (ListView) findViewById(R.id.list2);

		// The add row is inflated against listView without attaching, then added as a footer so it
		// always sits after the last timer.
		View view = getLayoutInflater().inflate(R.layout.addbutton, listView,
				false);
		yun_timming_add_ll = (LinearLayout) view
				.findViewById(R.id.yun_timming_add_ll);
		yun_timming_add_ll.setOnClickListener(this);
		listView.addFooterView(view);
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText("定时设置");
		right = (TextView) findViewById(R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setText("编辑");
		right.setOnClickListener(this);
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleBtnRight = (ImageButton) findViewById(R.id.ivTitleBtnRight);
		ivTitleBtnRight.setVisibility(View.GONE);
		// 初始化pop
		progress_view = LayoutInflater.from(context).inflate(
				R.layout.progress_popup, null);
		// 发送命令的加载pop
		progress_popup = new PopupWindow(progress_view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// 初始化progress_popup
		PopupWindowUtil.initPopup(progress_popup, context);
	}

	@Override
	// 监听系统回退键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only delegates, so the back key behaves as in the base activity.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing empties the list object the adapter still holds before the fresh query result
		// replaces it.
		list.clear();
		list = timingDao.queryAllTimmingByUid(wifiDevice.getUsername(),
				wifiDevice.getUid());
		adapter.refresh(list);
		// Requests tables 3, 7 and 8 from the device; a reply with flag 13 and event 255 triggers
		// another reload through the Handler.
		int[] tableNos = { 3, 7, 8 };
		readTablesAction.read(tableNos, wifiDevice.getUid(),
				Constant.yunduoTimmingListActivity);
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, this.context);
			receiver = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// 标题 返回 保存按钮
		switch (v.getId()) {
		case R.id.right:
			// edit switches between 0 (normal) and 1 (rows open the editor); the label shows what
			// the next press will do.
			if (edit == 0) {
				right.setText("完成");
				edit = 1;
			} else {
				right.setText("编辑");
				edit = 0;
			}
			break;

		case R.id.yun_timming_add_ll:
			// Caps the list at ten timers: with ten already present the set screen is not opened
			// and a toast is shown.
			if (list.size() < 10) {

				Intent intent = new Intent(context, YunduoTimmingSetActivity.class);
				intent.putExtra("wifiDevice", wifiDevice);
				startActivity(intent);
			} else {
				ToastUtil.showToast(context, "定时任务不能超过10个！！");
			}
			break;
		case R.id.ivTitleBtnLeft:
			finish();
			break;
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 实现接口
	 */
	@Override
	public boolean onLongClick(View v) {
		// Returns false so long presses are not consumed.
		return false;
	}

	/**
	 * 定时编辑 开或关
	 */
	public class TimeCtrlListener implements View.OnClickListener {

		@Override
		@SuppressLint("NewApi")
		public void onClick(View v) {
			// The row's Timing goes into the shared timing field, which MyReceiver saves when the
			// reply arrives; a second toggle before then replaces it.
			timing = (Timing) v.getTag();
			try {
				// The value flips between 0 and 1 on the object before the device answers; on
				// failure the Handler reloads from the database, so the row shows the stored value
				// again.
				if (timing.getValue() == 0) {
					timing.setValue(1);
					timingCmd = new TableOperationCmd().getModifyTableCmd(
							1, timing,
							"timming");
				} else {
					timing.setValue(0);
					timingCmd = new TableOperationCmd().getModifyTableCmd(
							1, timing,
							"timming");
				}
				// timingBo and toList are reused for every toggle, always holding exactly this one
				// command.
				timingBo.setCmd(timingCmd);
				timingBo.setTableObject(timing);
				timingBo.setDataLen(timingCmd.length);
				toList.clear();
				toList.add(timingBo);
				// Session id stays 0 unless SocketModel reports mode 2 for this device, in which
				// case the application's session id is used.
				int sessionId = 0;
				if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
					sessionId = MicroSmartApplication.getInstance()
							.getSessionId();
				}
				toCmd = new TransactionOperationCmd()
						.getTransactionOperationCmd(wifiDevice.getUid(),
								sessionId, toList);
				// MyReceiver handles the reply as a broadcast with flag 263 and hides the popup
				// shown next.
				transactionOperationAction.tableManage(toCmd, wifiDevice,
						Constant.yunduoTimmingListActivity, true,
						4);
				progress_popup.showAtLocation(progress_view, Gravity.CENTER, 0,
						0);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Runs list reloads on the main looper: what 0 only reloads and refreshes the adapter, what 1
	 * also shows the success toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				list.clear();
				list = timingDao.queryAllTimmingByUid(wifiDevice.getUsername(),
						wifiDevice.getUid());
				adapter.refresh(list);
				break;
			case 1:
				list.clear();
				list = timingDao.queryAllTimmingByUid(wifiDevice.getUsername(),
						wifiDevice.getUid());
				adapter.refresh(list);
				ToastUtil.showToast(context, R.string.oper_success);

				break;
			default:
				break;
			}
		}
	};
	/**
	 * 0 in normal mode, 1 in edit mode; set by the title's right button and read by the row click
	 * listener.
	 */
	private int edit = 0;

	/**
	 * 广播接收器
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The -1 defaults mark a missing extra, which matches neither handled flag and is
			// ignored.
			int event = intent.getIntExtra("event", -1);
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			if (flag == 263) {
				if (receData != null) {// 修改状态成功
					if (progress_popup != null) {
						PopupWindowUtil.disPopup(progress_popup);
					}
					// Byte 22 of the reply is the status: 0 is success, 8 means the device is
					// offline, any other value is a failure.
					int retStatus = receData[22] & 0xff;// 反馈状态
					if (retStatus == 0
							&& (timing != null)) {
						// The toggled value is written only after the device accepts it; updTiming
						// returning 0 takes the reload-and-success path, any other result shows
						// the failure toast.
						int row = timingDao.updTiming(timing);
						if (row == 0) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						} else {
							ToastUtil.showToast(context, R.string.oper_fail);
						}
					} else if (retStatus == 8) {
						// 云朵不在线的情况下
						ToastUtil.showToast(context, R.string.yunduo_not_line);
						// Reloading from the database here puts the row back to its stored value.
						handler.sendEmptyMessage(0);
					} else {
						PopupWindowUtil.disPopup(progress_popup);
						ToastUtil.showToast(context, R.string.oper_fail);
						handler.sendEmptyMessage(0);
					}
				} else {// 修改状态失败
					PopupWindowUtil.disPopup(progress_popup);
					ToastUtil.showToast(context, R.string.oper_fail);
					handler.sendEmptyMessage(0);
				}
			} else if (flag == 13) {
				switch (event) {
				case 255:// 请求成功
					Message message = new Message();
					message.what = 0;
					handler.sendMessage(message);
					break;
				default:
					break;
				}

			}
		}

	}

	/**
	 * 跳到编辑定时
	 * 
	 * @param index
	 */
	private void editTimming(final int index) {
		// Related RGB and music timers are looked up by this timer's timmingNo, with the user id
		// from the application rather than the device's username.
		Timing timing = list.get(index);
		int timmingNo = timing.getTimmingNo();
		List<RGBTiming> rgbList = rgbTimingDao.queryAllRGBTiming(
				MicroSmartApplication.getInstance().getU_id(),
				wifiDevice.getUid(), timmingNo);
		List<MusicRadioTiming> musicList = musicRadioTimingDao
				.queryAllMusicRadioTiming(MicroSmartApplication.getInstance()
						.getU_id(), wifiDevice.getUid(), timmingNo);
		// 设置定时
		Intent intent = new Intent(context,
				YunduoTimmingSetActivity.class);
		// actionType 2 is set on the timer and on the first RGB and music entries before they go
		// to YunduoTimmingSetActivity; later entries of those lists are not passed.
		timing.setActionType(2);
		intent.putExtra("timing", timing);
		intent.putExtra("wifiDevice", wifiDevice);
		if (rgbList != null && rgbList.size() > 0) {
			RGBTiming rgbTiming = rgbList.get(0);
			rgbTiming.setActionType(2);
			intent.putExtra("rgbTiming", rgbTiming);
		}

		if (musicList != null && musicList.size() > 0) {
			MusicRadioTiming musicTiming = musicList.get(0);
			musicTiming.setActionType(2);
			intent.putExtra("musicTiming", musicList.get(0));
		}

		startActivity(intent);
	}

}
