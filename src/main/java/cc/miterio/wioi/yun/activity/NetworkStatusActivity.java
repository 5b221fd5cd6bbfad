/*
 * Lists the Wi-Fi networks a device reports and shows the result of its upstream connection. On
 * start it registers a broadcast receiver and a command listener, sends a Wi-Fi list request and
 * arms a 15-second timeout on mHandler. Each listener reply is moved to the UI thread, unregisters
 * the listener, reads a status byte, asks for the list again, and parses quoted names into list,
 * which handler passes to the adapter. Broadcasts with flag 1012 post a success or failure result
 * to handler after one second. Because each reply removes the listener, it must be added again
 * before every request.
 */
package cc.miterio.wioi.yun.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.core.CmdListenerManage;
import cc.miterio.wioi.core.DFAction;
import cc.miterio.wioi.core.DFBase;
import cc.miterio.wioi.core.ICmdListener;
import cc.miterio.wioi.data.SocketModel;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.util.StringUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.yun.activity.adapter.NetworkStatusAdapter;

import java.util.ArrayList;
import java.util.List;

public class NetworkStatusActivity extends BaseFragmentActivity implements
		View.OnClickListener, ICmdListener.YunduoDfChangeListener {
	private Context context;
	private ImageButton ivTitleBtnLeft;
	private ImageButton ivTitleBtnRight;
	private TextView ivTitleName;
	private DFAction dfAction;
	private WifiDevices wifiDevice;
	private ListView listView;
	private NetworkStatusAdapter adapter;
	/**
	 * Replaced by a new list on each parsed reply and handed to the adapter, so the click
	 * handler's list.get(position) reads the same list the adapter shows.
	 */
	private List<String> list = new ArrayList<String>();
	/**
	 * Stays zero unless SocketModel reports mode 2 for the device; in that case the application's
	 * session id goes with every request.
	 */
	private int sessionId;
	/**
	 * Set only from a status-1 reply, then matched against the parsed list to pick number.
	 */
	private String name=null;
	/**
	 * Index of the chosen network, -1 when none; set by an item click or by matching name, and
	 * read by handler messages 0 and 1.
	 */
	private int number=-1;
	/**
	 * Last status read from a reply (1, 2 or 3). It is not reset between replies, so a reply with
	 * another status byte is parsed by the previous status's branch, and while it is still 0
	 * nothing is parsed.
	 */
	private int DFACTION=0;
	private TextView error_tips;
	private LinearLayout progress_bar;
	private LinearLayout outline; 
	private Dialog progDialog;
	
	@Override
	protected int getContentViewID() {
		return R.layout.network_status;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		wifiDevice = (WifiDevices) getIntent().getSerializableExtra("wifiDevice");
		dfAction=new DFAction(context);
		initView();
		// Drops a receiver left from an earlier call so only one receiver listens for the action.
		if (myReceiver != null) {
			BroadcastUtil.unregisterBroadcast(myReceiver, context);
			myReceiver = null;
		}
		myReceiver = new MyReceiver();
		BroadcastUtil.recBroadcast(myReceiver, context,
				Constant.yunduoWifiSet_action);
		sessionId = 0;
		if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		// Registers the reply listener, then sends the request with argument 6; the timeout
		// message 37 is cleared only when a reply is parsed.
		dFListener();
		byte[] df = DFBase.getWIFIList(wifiDevice.getUid(), sessionId, 6);
		dfAction.dfControl(df, wifiDevice, Constant.yunduoWifiSet_action, true,4);
		mHandler.sendEmptyMessageDelayed(37, 15000);
		progress_bar.setVisibility(View.VISIBLE);
	}
	/**
	 * Removing before adding leaves a single registration even if this runs more than once.
	 */
	private void dFListener(){
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
		CmdListenerManage.getInstance().addYunduoDfChangeListener(this);
	}

	private void initView() {
		error_tips=(TextView)findViewById(R.id.error_tips);
		outline=(LinearLayout)findViewById(R.id.outline);
		progress_bar=(LinearLayout)findViewById(R.id.progress_bar);
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleBtnRight = (ImageButton) findViewById(R.id.ivTitleBtnRight);
		ivTitleBtnRight.setImageResource(R.drawable.refresh);
		ivTitleBtnRight.setVisibility(View.INVISIBLE);
		ivTitleBtnRight.setOnClickListener(this);
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText("网络状态");

		listView = (ListView) findViewById(R.id.wifi_list);
		adapter = new NetworkStatusAdapter(context, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				String winame=list.get(position);
				number = position;
				Toast.makeText(context, winame, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(context,
						AddWifiActivity.class);
				intent.putExtra("name", winame);
				intent.putExtra("type", 3);
				intent.putExtra("wifiDevices", wifiDevice);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			BroadcastUtil.unregisterBroadcast(myReceiver, context);
			finish();
			break;
		case R.id.ivTitleBtnRight:
			// Refresh adds the listener again without removing it first, then requests with
			// argument 5 and re-arms the timeout. The button becomes visible only after a timeout
			// fires.
			CmdListenerManage.getInstance().addYunduoDfChangeListener(this);
			byte[] df = DFBase.getWIFIList(wifiDevice.getUid(), sessionId, 5);
			dfAction.dfControl(df, wifiDevice, Constant.yunduoWifiSet_action,
					true,4);
			mHandler.sendEmptyMessageDelayed(37, 15000);
			progress_bar.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}

	}
	@Override
	protected void onDestroy() {
		BroadcastUtil.unregisterBroadcast(myReceiver, context);
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
		// Clearing both handlers stops a pending timeout or a delayed broadcast result from
		// touching views after destruction.
		mHandler.removeCallbacksAndMessages(null);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
	}

	private MyReceiver myReceiver;


	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			intent.getIntExtra("event", -1);
			// Only flag 1012 with more than 22 bytes is read, which keeps receData[22] in range.
			// The text starting at byte 2 must be "md". Byte 22 then posts message 1 for 0 or
			// message 2 for 1 after one second; any other value is ignored.
			if (flag == 1012&&receData!=null&&receData.length>22){
				String str = StringUtil.bytesToString(receData, 2,4);
				if(str.equals("md")){
					int networkstatus =receData[22] & 0xFF;
					if(networkstatus==0){
						handler.sendEmptyMessageDelayed(1, 1000);
					}else if(networkstatus==1){
						handler.sendEmptyMessageDelayed(2, 1000);
					}
				}
			}
			
		}
	}
	/** Called on the link's own thread: the reply is handled on the UI thread. */
	@Override
	public void onYunduoDfChangeListener(final String uid, final byte[] buf, final int type) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onWifiReply(uid, buf, type);
			}
		});
	}

	private void onWifiReply(String uid, byte[] buf,int type) {
		// Each reply removes the listener, so every branch below that sends a new request adds it
		// back first.
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
		if(buf!=null){
			// A buffer this short is dropped with the listener already removed, so only the
			// pending timeout can bring back the refresh button.
			if (buf.length < 27) {
				return;
			}
			// status byte at offset 25, names start at offset 27
			int wifiLen=buf[25]&0xff;
			int wifiLens=StringUtil.byte2Int2(buf, 25);
			// Statuses 2 and 3 differ only in their toast and DFACTION value; both request the
			// list again with argument 5 and re-arm the timeout.
			if (wifiLen == 2) {
				Toast.makeText(context, "连接失败", Toast.LENGTH_SHORT).show();
				DFACTION=2;
				CmdListenerManage.getInstance().addYunduoDfChangeListener(this);
				byte[] df = DFBase.getWIFIList(wifiDevice.getUid(), sessionId, 5);
				dfAction.dfControl(df, wifiDevice, Constant.yunduoWifiSet_action,
						true,4);
				mHandler.sendEmptyMessageDelayed(37, 15000);
			} else if (wifiLen == 3) {
				Toast.makeText(context, "未配置上级无线信息", Toast.LENGTH_SHORT).show();
				DFACTION=3;
				CmdListenerManage.getInstance().addYunduoDfChangeListener(this);
				byte[] df = DFBase.getWIFIList(wifiDevice.getUid(), sessionId, 5);
				dfAction.dfControl(df, wifiDevice, Constant.yunduoWifiSet_action,
						true,4);
				mHandler.sendEmptyMessageDelayed(37, 15000);
			}else if(wifiLen == 1){
				// The name length comes from buf[26] but is capped at the bytes after offset 27.
				// For example, with buf.length 35 and a length byte of 12, only 8 bytes are
				// copied.
				int wifi=Math.min(buf[26]&0xff, buf.length - 27);
				byte[] wifiNameBuf = new byte[wifi];
				for (int i = 0; i < wifiNameBuf.length; i++) {
					wifiNameBuf[i] = buf[i + 27];
				}
				name = StringUtil.bytesToUtf8String(wifiNameBuf).trim();
				DFACTION=1;
				CmdListenerManage.getInstance().addYunduoDfChangeListener(this);
				byte[] df = DFBase.getWIFIList(wifiDevice.getUid(), sessionId, 5);
				dfAction.dfControl(df, wifiDevice, Constant.yunduoWifiSet_action,
						true,4);
				mHandler.sendEmptyMessageDelayed(37, 15000);
			}
			try {
				// This runs right after the re-request above, so removing message 37 also cancels
				// the timeout that was just armed.
				if (DFACTION==1) {
					mHandler.removeMessages(37);
					ivTitleBtnRight.setVisibility(View.INVISIBLE);
					// wifiLens comes from StringUtil.byte2Int2 at offset 25. If it runs past the
					// end of buf, the copy throws, the catch below logs it, and list and the view
					// stay as they were.
					byte[] wifiNamesBuf = new byte[wifiLens];
					for (int i = 0; i < wifiNamesBuf.length; i++) {
						wifiNamesBuf[i] = buf[i + 27];
					}
					String wifiNames = StringUtil
							.bytesToUtf8String(wifiNamesBuf).trim();
					list=new ArrayList<String>();
					if(!"".equals(wifiNames)){
						// Names arrive as quoted strings separated by single spaces. For example,
						// "Home" "Lab" "Home" loses its outer quotes, splits on quote-space-quote
						// into Home, Lab, Home, and the repeat is skipped, giving [Home, Lab].
						String[] values =wifiNames.substring(1,wifiNames.length()-1).split("\" \"");
						for (int i = 0; i<values.length; i++) {
							if(!list .contains(values[i])){
								list.add(values[i]);
								Log.v("ee", values[i]);
							}
						}
						// If name is in the list, number ends as its last index (1 for Lab above);
						// if not, number keeps its earlier value.
						for (int i = 0; i< list.size(); i++) {
							if(!"".equals(name)&&name!=null){
								if(name.equals(list.get(i))){
									number=i;
								}
							}
						}
						Message message=new Message();
						message.what=0;
						message.obj=list;
						handler.sendMessage(message);
					}else{
						// An empty names string only hides the progress bar, and the adapter keeps
						// its previous list.
						progress_bar.setVisibility(View.GONE);
					}
				}else if(DFACTION==2||DFACTION==3){
					mHandler.removeMessages(37);
					ivTitleBtnRight.setVisibility(View.INVISIBLE);
					byte[] wifiNamesBuf = new byte[wifiLens];
					for (int i = 0; i < wifiNamesBuf.length; i++) {
						wifiNamesBuf[i] = buf[i + 27];
					}
					String wifiNames = StringUtil
							.bytesToUtf8String(wifiNamesBuf).trim();
					list=new ArrayList<String>();
					if(!"".equals(wifiNames)){
						String[] values =wifiNames.substring(1,wifiNames.length()-1).split("\" \"");
						for (int i = 0; i<values.length; i++) {
							if(!list .contains(values[i])){
								list.add(values[i]);
								Log.v("ee", values[i]);
							}
						}
						Message message=new Message();
						message.what=3;
						message.obj=list;
						handler.sendMessage(message);
					}else{
						progress_bar.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// A null buffer carries only a connection state. 1001 and 1002 show the offline panel
			// with their own text, 1000 hides it, and other types change nothing.
			if (type == 1001) {
				error_tips.setText("无法连接服务器,请检查网络连接");
				outline.setVisibility(View.VISIBLE);
				progress_bar.setVisibility(View.GONE);
			}
			if (type == 1000) {
				outline.setVisibility(View.GONE);
				progress_bar.setVisibility(View.GONE);
			}
			if (type == 1002) {
				error_tips.setText("世界上最悲伤的事莫过于设备掉线啦");
				outline.setVisibility(View.VISIBLE);
				progress_bar.setVisibility(View.GONE);
			}
		}
		
	}
	/**
	 * Applies parsed lists and broadcast results on the UI thread. Message 0 sets the list and,
	 * when number is not -1, passes it to removeOtherSe. Message 1 calls removeselected, then
	 * removeOtherSe(number), even when number is -1. Message 2 calls only removeselected, and
	 * message 3 sets the list alone.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (handler != null) {
				if (msg.what == 0) {
					List<String> names = (List<String>) msg.obj;
					adapter.setList(names);
					if(number!=-1){
						adapter.removeOtherSe(number);
					}
					progress_bar.setVisibility(View.GONE);
				} else if (msg.what == 1) {
					Toast.makeText(context, "成功", Toast.LENGTH_SHORT).show();
					adapter.removeselected();
					adapter.removeOtherSe(number);
					adapter.notifyDataSetChanged();
				}else if(msg.what == 2){
					Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
					adapter.removeselected();
					adapter.notifyDataSetChanged();
				}else if(msg.what ==3){
					List<String> names = (List<String>) msg.obj;
					adapter.setList(names);
					progress_bar.setVisibility(View.GONE);
				}
			}
		}

	};
	/**
	 * Handles only message 37, the 15-second reply timeout: it shows the refresh button and hides
	 * the progress bar, and leaves the current list as it is.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 37) {
				Toast.makeText(context, "获取wifi列表超时！", Toast.LENGTH_SHORT)
						.show();
				ivTitleBtnRight.setVisibility(View.VISIBLE);
				progress_bar.setVisibility(View.GONE);
			}
		}
	};

}
