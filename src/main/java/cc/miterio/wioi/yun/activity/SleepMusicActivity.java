/*
 * Lets the user pick a play mode and a set of tracks for a device's sleep list held on FTP, and
 * broadcasts the choice when the screen closes. initView reads the device and the starting mode
 * from the intent, highlights the matching mode button and registers a receiver for "SPATH"
 * broadcasts. It then lists the FTP sleep directory on a worker thread and hands the names to the
 * adapter through the main-thread handler. Mode buttons and list taps update cycleMode, biaozhi
 * and the adapter's selection, and a "SPATH" broadcast with value 1 reloads the list from the
 * given path. onDestroy joins the selected names and sends them with cycleMode.
 */
package cc.miterio.wioi.yun.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.addmusic.AddMusicActivity;
import cc.miterio.wioi.addmusic.FTPUtils;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.yun.activity.adapter.MusicModelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 云朵音乐设置
 * 
 * 
 */
public class SleepMusicActivity extends BaseFragmentActivity implements View.OnClickListener {
	public static final String FTP_UPLOAD_FAIL = "ftp文件上传失败";
	public static final String FTP_UPLOAD_LOADING = "ftp文件正在上传";
	public static final String FTP_UPLOAD_SUCCESS = "ftp文件上传成功";
	private static final String TAG = "MusicOrStoryActivity";
	private Context context;
	private MusicModelAdapter adapter;
	private ListView listView;
	private List<String> list = new ArrayList<String>();
	private FTPUtils ftpUtils = null;
	private WifiDevices wifiDevice;
	private MyReceiver receiver;
	/**
	 * Suffix appended to Constant.DEFAULT_FTP_URL for the first listing; the add button builds the
	 * same path from a literal.
	 */
	private String name = "/sleep";
	private int cycleMode = 0;//playMode 循环模式  4：单曲播放，1：单曲循环，2：顺序播放，3：随机播放

	/**
	 * Built only in onDestroy as a comma-joined list; it starts empty, so an empty selection is
	 * broadcast as an empty string.
	 */
	private String selectedMusicName = "";// 选中的音乐

	private TextView right;
	private TextView musiclist;
	private TextView danqu;
	private TextView danquloop;
	private TextView orderplay;
	private TextView randomplay;
	private TextView check;
	private TextView uncheck;
	private TextView sure;
	private TextView ivTitleName;
	private ImageButton ivTitleBtnRight;
	private ImageButton ivTitleBtnLeft;

	/**
	 * Selection style derived from cycleMode: 0 for mode 4, otherwise equal to cycleMode (1, 2 or
	 * 3), and -1 until a mode is set. With 0 or 1 a list tap is single-choice; any other value, -1
	 * included, toggles rows individually.
	 */
	private int biaozhi = -1;

	/**
	 * Created on the main thread, so handleMessage runs there and can update the adapter; what 0
	 * carries the file-name list from the FTP thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			List<String> info = (List<String>) msg.obj;
			switch (msg.what) {
			case 0:
				adapter.setList(info);
				break;

			default:
				break;
			}

		};
	};

	@Override
	protected int getContentViewID() {
		return R.layout.sleepmusic;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);

		context = this;
		ftpUtils = FTPUtils.getInstance();
		// wifiDevice supplies the FTP host for both the first listing and refresh, so the intent
		// must carry it.
		wifiDevice = (WifiDevices) this.getIntent().getSerializableExtra("wifiDevice");
		cycleMode = this.getIntent().getIntExtra("cycleMode", 0);
		initView();
		// A zero leaves the buttons as the layout draws them and biaozhi at -1; any other value
		// outside 1 to 4 falls into the last branch and is coerced to 4.
		if(cycleMode != 0){
			if(cycleMode == 1){
				danqu.setBackgroundResource(0);
				danquloop.setBackgroundResource(R.drawable.register2);
				orderplay.setBackgroundResource(0);
				randomplay.setBackgroundResource(0);
				biaozhi = 1;
			}else if(cycleMode == 2){
				danqu.setBackgroundResource(0);
				danquloop.setBackgroundResource(0);
				orderplay.setBackgroundResource(R.drawable.register2);
				randomplay.setBackgroundResource(0);
				biaozhi = 2;
				// 0 is View.VISIBLE, so the select-all control appears only for the multi-select
				// modes 2 and 3.
				check.setVisibility(0);
			}else if(cycleMode == 3){
				danqu.setBackgroundResource(0);
				danquloop.setBackgroundResource(0);
				orderplay.setBackgroundResource(0);
				randomplay.setBackgroundResource(R.drawable.register2);
				biaozhi = 3;
				check.setVisibility(0);
			}else if(cycleMode == 4){
				danqu.setBackgroundResource(R.drawable.register2);
				danquloop.setBackgroundResource(0);
				orderplay.setBackgroundResource(0);
				randomplay.setBackgroundResource(0);
				biaozhi = 0;
			}else{
				cycleMode = 4;
				danqu.setBackgroundResource(R.drawable.register2);
				danquloop.setBackgroundResource(0);
				orderplay.setBackgroundResource(0);
				randomplay.setBackgroundResource(0);
				biaozhi = 0;
			}	
		}

		receiver = new MyReceiver();
		// MyReceiver handles "SPATH" broadcasts from here on; onDestroy unregisters it.
		BroadcastUtil.recBroadcast(receiver, context, "SPATH");

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Host is the device's UDP IP, trimmed, on port 21 with "anonymous" and an empty
				// string; if this returns false, nothing is posted and the list stays empty.
				boolean flag = ftpUtils.initFTPSetting(wifiDevice.getUdpIp().trim(), 21, "anonymous", "");
				if (flag) {
					// Replaces the list field, so the index loops in onClick and onDestroy read
					// the same names the adapter is given.
					list = ftpUtils.searchFilename(Constant.DEFAULT_FTP_URL + name);
					Message message = new Message();
					message.what = 0;
					message.obj = list;
					// The list goes to the handler after 100 ms instead of touching the adapter
					// from this worker thread.
					handler.sendMessageDelayed(message, 100);
				}
			}
		}).start();
	}

	private void initView() {
		ivTitleBtnRight = (ImageButton) findViewById(R.id.ivTitleBtnRight);
		ivTitleBtnRight.setVisibility(View.GONE);

		right = (TextView) findViewById(R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setText("添加");
		right.setOnClickListener(this);

		danqu = (TextView) findViewById(R.id.danqu);
		danqu.setOnClickListener(this);

		danquloop = (TextView) findViewById(R.id.danquloop);
		danquloop.setOnClickListener(this);

		orderplay = (TextView) findViewById(R.id.orderplay);
		orderplay.setOnClickListener(this);

		randomplay = (TextView) findViewById(R.id.randomplay);
		randomplay.setOnClickListener(this);

		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText("音乐设置");

		musiclist = (TextView) findViewById(R.id.musiclist);
		musiclist.setText("睡眠列表");
		check = (TextView) findViewById(R.id.check);
		check.setVisibility(View.INVISIBLE);
		uncheck = (TextView) findViewById(R.id.uncheck);
		check.setOnClickListener(this);
		uncheck.setOnClickListener(this);
		sure = (TextView) findViewById(R.id.sure);
		sure.setOnClickListener(this);

		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.lis);
		// The adapter starts with the field's empty list; rows appear once the handler or refresh
		// supplies names.
		adapter = new MusicModelAdapter(context, list);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// When biaozhi is 0 or 1, the tap goes to removeOtherSe and select-all is hidden;
				// otherwise the tapped row is toggled and select-all is shown. For example, in
				// mode 2 tapping row 3 twice selects it and then deselects it.
				if (biaozhi == 0 || biaozhi == 1) {
					adapter.removeOtherSe(position);
					check.setVisibility(View.INVISIBLE);
				} else {
					check.setVisibility(View.VISIBLE);
					if (adapter.isItemSelected(position)) {
						adapter.removeSelected(position);
					} else {
						adapter.addSelected(position);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			finish();
			break;
		case R.id.right:
			Intent intent = new Intent();
			intent.setClass(context, AddMusicActivity.class);
			Bundle bundle = new Bundle();
			// AddMusicActivity receives the target directory and this screen's name as extras.
			bundle.putString("path", Constant.DEFAULT_FTP_URL + "/sleep");
			bundle.putString("activity", "SleepMusicActivity");
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		case R.id.danqu:
			danqu.setBackgroundResource(R.drawable.register2);
			danquloop.setBackgroundResource(0);
			orderplay.setBackgroundResource(0);
			randomplay.setBackgroundResource(0);
			cycleMode = 4;
			biaozhi = 0;
			// Each mode button clears every selection before the redraw, so no choice carries over
			// from one mode to the next.
			adapter.removeselected();
			adapter.notifyDataSetChanged();
			check.setVisibility(View.INVISIBLE);
			break;

		case R.id.danquloop:
			danqu.setBackgroundResource(0);
			danquloop.setBackgroundResource(R.drawable.register2);
			orderplay.setBackgroundResource(0);
			randomplay.setBackgroundResource(0);
			cycleMode = 1;
			biaozhi = 1;
			adapter.removeselected();
			adapter.notifyDataSetChanged();
			check.setVisibility(View.INVISIBLE);
			break;

		case R.id.orderplay:
			danqu.setBackgroundResource(0);
			danquloop.setBackgroundResource(0);
			orderplay.setBackgroundResource(R.drawable.register2);
			randomplay.setBackgroundResource(0);
			adapter.removeselected();
			adapter.notifyDataSetChanged();
			check.setVisibility(View.VISIBLE);
			cycleMode = 2;
			biaozhi = 2;
			break;

		case R.id.randomplay:
			danqu.setBackgroundResource(0);
			danquloop.setBackgroundResource(0);
			orderplay.setBackgroundResource(0);
			randomplay.setBackgroundResource(R.drawable.register2);
			adapter.removeselected();
			adapter.notifyDataSetChanged();
			check.setVisibility(View.VISIBLE);
			cycleMode = 3;
			biaozhi = 3;
			break;
		case R.id.check:// 选中
		
				adapter.removeselected();
				// Selects every index of list, which must match the adapter's rows, then swaps the
				// check control for uncheck.
				for (int i = 0; i < list.size(); i++) {
					adapter.addSelected(i);
					adapter.notifyDataSetChanged();
				}		
				uncheck.setVisibility(View.VISIBLE);
				check.setVisibility(View.GONE);
			
			break;
		case R.id.uncheck:
		
				// Clears every selection and puts check back in place of uncheck.
				adapter.removeselected();
				adapter.notifyDataSetChanged();
				check.setVisibility(View.VISIBLE);
				uncheck.setVisibility(View.GONE);
			
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterBroadcast(receiver, context);
		// Walks list in order and appends each selected, non-empty name with a trailing comma; for
		// example, selecting rows a.mp3 and c.mp3 gives "a.mp3,c.mp3," before the trim below.
		for(int i=0;i<list.size();i++) {
			if(adapter.isItemSelected(i)) {
				String musicname = list.get(i);
				if(musicname != null && !"".equals(musicname)){
					selectedMusicName += (musicname + ",");
				}
			}
		}
		if(!"".equals(selectedMusicName)) {
			// Drops the final comma to give "a.mp3,c.mp3"; the check skips this when nothing was
			// selected, so substring never runs on an empty string.
			selectedMusicName = selectedMusicName.substring(0, selectedMusicName.length()-1);
		}
		// The result goes out with event 109; cycleMode is sent as held, which is 0 if none was
		// passed in and no mode was pressed.
		Intent intent = new Intent(Constant.yunduoSleepSet_action);
		intent.putExtra("selectedMusicName", selectedMusicName);
		intent.putExtra("cycleMode", cycleMode);
		intent.putExtra("event", 109);
		BroadcastUtil.sendBroadcast(context, intent);
	}

	/**
	 * Acts only when the int extra "value" is 1 (a missing extra reads as -1), then reloads the
	 * FTP directory named by the "path" extra.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent arg1) {
			String event = arg1.getStringExtra("path");
			int value = arg1.getIntExtra("value", -1);
			if (value == 1) {
				refresh(event);
			}
		}
	}

	// 参数是FTP目录路径
	private void refresh(final String event) {

		// Reconnects and lists the directory off the main thread; if initFTPSetting returns false,
		// the empty list is returned and the rows are cleared.
		new AsyncTask<Void, Void, List<String>>() {
			@Override
			protected List<String> doInBackground(Void... params) {

				List<String> names = new ArrayList<String>();
				boolean flag = ftpUtils.initFTPSetting(wifiDevice.getUdpIp().trim(), 21, "anonymous", "");
				if (flag) {
					names = ftpUtils.searchFilename(event);
				}
				return names;
			}

			@Override
			protected void onPostExecute(List<String> result) {
				// Updates the field and the adapter together, so the selection loops index the
				// names on screen.
				list = result;
				adapter.setList(result);
			}
		}.execute();
	}

}
