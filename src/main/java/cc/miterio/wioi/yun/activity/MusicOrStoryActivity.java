/*
 * Lets the user pick songs or stories stored on a device's FTP server and choose a play mode for
 * them. initView(Bundle) reads the device, event and cycle mode from the intent, builds the views,
 * registers a receiver and lists the FTP folder on a background thread; the handler passes that
 * result to the adapter. The confirm button writes the selected names, one per line, to a local
 * .lst file and uploads it to the same FTP folder, and a broadcast with value 1 fetches the list
 * again. Selections are read back by index, so the list field and the adapter must hold the same
 * names; onDestroy broadcasts the selected names, the event and the cycle mode.
 */
package cc.miterio.wioi.yun.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.addmusic.AddMusicActivity;
import cc.miterio.wioi.addmusic.FTP;
import cc.miterio.wioi.addmusic.FTPUtils;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class MusicOrStoryActivity extends BaseFragmentActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Names shown in the list view; an index here matches the adapter position read by
	 * isItemSelected.
	 */
	private List<String> list = new ArrayList<String>();

	private ImageButton ivTitleBtnLeft;
	private ImageButton ivTitleBtnRight;
	private TextView ivTitleName;
	private TextView danqu;
	private TextView danquloop;
	private TextView orderplay;
	private TextView randomplay;
	private FTPUtils ftpUtils = null;
	/**
	 * Selection style: 0 and 1 allow one pick at a time, 2 and 3 allow many. It starts at -1,
	 * which onItemClick treats like a many-pick mode.
	 */
	private int biaozhi = -1;
	private ListView listView;
	private MusicOrStoryAdapter adapter;
	private String selectedMusicName = "";
	private Context context;
	/**
	 * Play mode: 0 none chosen, 1 danquloop, 2 orderplay, 3 randomplay, 4 danqu. It is sent back
	 * in onDestroy.
	 */
	private int cycleMode = 0;
	private int event;
	private TextView check;
	private TextView uncheck;
	private TextView sure;
	private TextView musiclist;
	private MyReceiver receiver;
	private String title;
	/**
	 * Folder suffix, "/song" or "/story". It builds both the FTP path and the local list file
	 * name.
	 */
	private String name;
	private TextView right;
	private String text;
	private WifiDevices wifiDevice;

	public static final String FTP_UPLOAD_SUCCESS = "ftp\u6587\u4ef6\u4e0a\u4f20\u6210\u529f";
	public static final String FTP_UPLOAD_FAIL = "ftp\u6587\u4ef6\u4e0a\u4f20\u5931\u8d25";
	public static final String FTP_UPLOAD_LOADING = "ftp\u6587\u4ef6\u6b63\u5728\u4e0a\u4f20";
	private static final String TAG = "MusicOrStoryActivity";
	/**
	 * Set on the UI thread before the upload thread starts, and read by that thread.
	 */
	private File file;

	@Override
	protected int getContentViewID() {
		return R.layout.story_choose;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		ftpUtils = FTPUtils.getInstance();

		wifiDevice = (WifiDevices) getIntent().getSerializableExtra(
				"wifiDevice");
		cycleMode = getIntent().getIntExtra("cycleMode", 0);
		event = getIntent().getIntExtra("event", 0);
		// Event 110 selects songs and 111 selects stories. This must run before initView(), which
		// writes title and text into the views.
		if (event == 110) {
			name = "/song";
			title = "儿歌选择";
			text = "儿歌列表";
		} else if (event == 111) {
			name = "/story";
			title = "故事选择";
			text = "故事列表";
		}
		initView();

		// 进入页面根据传过来的循环模式，进行初始化。
		if (cycleMode != 0) {
			if (cycleMode == 1) {
				danqu.setBackgroundResource(0);
				danquloop.setBackgroundResource(R.drawable.register2);
				orderplay.setBackgroundResource(0);
				randomplay.setBackgroundResource(0);
				biaozhi = 1;
			} else if (cycleMode == 2) {
				danqu.setBackgroundResource(0);
				danquloop.setBackgroundResource(0);
				orderplay.setBackgroundResource(R.drawable.register2);
				randomplay.setBackgroundResource(0);
				biaozhi = 2;
				check.setVisibility(View.VISIBLE);
			} else if (cycleMode == 3) {
				danqu.setBackgroundResource(0);
				danquloop.setBackgroundResource(0);
				orderplay.setBackgroundResource(0);
				randomplay.setBackgroundResource(R.drawable.register2);
				biaozhi = 3;
				check.setVisibility(View.VISIBLE);
			} else if (cycleMode == 4) {
				danqu.setBackgroundResource(R.drawable.register2);
				danquloop.setBackgroundResource(0);
				orderplay.setBackgroundResource(0);
				randomplay.setBackgroundResource(0);
				biaozhi = 0;
			}
		}
		// 注册广播接收
		receiver = new MyReceiver();
		// Listens for "MorSPATH" broadcasts that ask for a refresh; onDestroy unregisters it.
		BroadcastUtil.recBroadcast(receiver, context, "MorSPATH");

		// FTP login and listing run off the main thread on port 21, anonymously with an empty
		// password. If the login fails, nothing is posted and the list stays empty.
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean flag = ftpUtils
						.initFTPSetting(wifiDevice.getUdpIp().trim(), 21,
								"anonymous", "");
				if (flag) {
					// The field is replaced on this thread, and the handler then gives the same
					// object to the adapter, so both hold one list.
					list = ftpUtils.searchFilename(Constant.DEFAULT_FTP_URL + name);
					Message message = new Message();
					message.what = 0;
					message.obj = list;
					handler.sendMessageDelayed(message, 100);
				}
			}
		}).start();

	}

	/**
	 * Wires every button to onClick and the list to onItemClick. It needs title and text already
	 * set.
	 */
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
		ivTitleName.setText(title);
		musiclist = (TextView) findViewById(R.id.musiclist);
		musiclist.setText(text);
		check = (TextView) findViewById(R.id.check);
		// Select-all stays hidden until orderplay or randomplay allows several picks.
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
		adapter = new MusicOrStoryAdapter(context, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views; only what 0 is
	 * handled.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// 用FTP上获取到的名称列表刷新适配器
			super.handleMessage(msg);
			List<String> list = (List<String>) msg.obj;
			switch (msg.what) {
			case 0:
				adapter.setList(list);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the add screen with the FTP folder that matches the event, the same folder that
		// name points to.
		case R.id.right:
			Intent intent = new Intent();
			intent.setClass(context, AddMusicActivity.class);
			Bundle bundle = new Bundle();
			if (event == 110) {
				bundle.putString("path", Constant.DEFAULT_FTP_URL + "/song");
			} else if (event == 111) {
				bundle.putString("path", Constant.DEFAULT_FTP_URL + "/story");
			}
			bundle.putString("activity", "MusicOrStoryActivity");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.sure:
			// For songs this is "/sdcard/Download" + "/song" + ".lst" =
			// "/sdcard/Download/song.lst", the same path writeTxtToFile builds below. Deleting it
			// first means the file holds only this press's selection.
			file = new File("/sdcard/Download" + name + ".lst");
			if (file.exists()) {
				file.delete();
			}
			for (int i = 0; i < list.size(); i++) {
				if (adapter.isItemSelected(i)) {
					String musicname = list.get(i);
					// Each selected name is appended as its own line, in list order.
					writeTxtToFile(musicname, "/sdcard/Download/", name.substring(1) + ".lst");
				}
			}

			// The upload runs on a new thread; its listener only logs progress and changes nothing
			// on screen.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// song.lst or story.lst goes into the folder the list shows.
						FTP ftp = new FTP(wifiDevice.getUdpIp().trim());
						ftp.uploadSingleFile(file, Constant.DEFAULT_FTP_URL + name,
								new FTP.UploadProgressListener() {
									@Override
									public void onUploadProgress(
											String currentStep,
											long uploadSize, File file) {

										if (currentStep
												.equals(FTP_UPLOAD_SUCCESS)) {
											Log.d(TAG, "-----shanchuan--successful");
										} else if (currentStep
												.equals(FTP_UPLOAD_LOADING)) {
											Log.d(TAG, "-----shangchuan---%");
										}
									}
								});

					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
			break;
		case R.id.ivTitleBtnLeft:
			finish();
			break;
		// Each mode button highlights itself, clears the selection and sets select-all visibility;
		// the single-pick modes hide it.
		case R.id.danqu:
			danqu.setBackgroundResource(R.drawable.register2);
			danquloop.setBackgroundResource(0);
			orderplay.setBackgroundResource(0);
			randomplay.setBackgroundResource(0);
			biaozhi = 0;
			adapter.removeselected();
			adapter.notifyDataSetChanged();
			check.setVisibility(View.INVISIBLE);
			cycleMode = 4;
			break;
		case R.id.danquloop:
			danqu.setBackgroundResource(0);
			danquloop.setBackgroundResource(R.drawable.register2);
			orderplay.setBackgroundResource(0);
			randomplay.setBackgroundResource(0);
			biaozhi = 1;
			adapter.removeselected();
			adapter.notifyDataSetChanged();
			check.setVisibility(View.INVISIBLE);
			cycleMode = 1;
			break;
		case R.id.orderplay:
			danqu.setBackgroundResource(0);
			danquloop.setBackgroundResource(0);
			orderplay.setBackgroundResource(R.drawable.register2);
			randomplay.setBackgroundResource(0);
			biaozhi = 2;
			adapter.removeselected();
			adapter.notifyDataSetChanged();
			check.setVisibility(View.VISIBLE);
			cycleMode = 2;
			break;
		case R.id.randomplay:
			danqu.setBackgroundResource(0);
			danquloop.setBackgroundResource(0);
			orderplay.setBackgroundResource(0);
			randomplay.setBackgroundResource(R.drawable.register2);
			biaozhi = 3;
			adapter.removeselected();
			adapter.notifyDataSetChanged();
			check.setVisibility(View.VISIBLE);
			cycleMode = 3;
			break;
		case R.id.check:
			// 点击全选按钮处理
			adapter.removeselected();
			// Marks every index from 0 to list.size() - 1 after clearing, so all names end up
			// selected.
			for (int i = 0; i < list.size(); i++) {
				adapter.addSelected(i);
				adapter.notifyDataSetChanged();
			}
			// Swaps select-all for select-none until the user clears the selection.
			uncheck.setVisibility(View.VISIBLE);
			check.setVisibility(View.GONE);
			break;
		case R.id.uncheck:
			// 点击全不选按钮处理
			adapter.removeselected();
			adapter.notifyDataSetChanged();
			check.setVisibility(View.VISIBLE);
			uncheck.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 追加一行文本到sd卡上的文件
	 * 
	 * @param musicname
	 *            要写入的名称
	 * @param filePath
	 *            SD卡路径
	 * @param fileName
	 *            文件名
	 */
	private void writeTxtToFile(String musicname, String filePath,
			String fileName) {
		// 生成文件夹之后，再生成文件，不然会出错
		makeFilePath(filePath, fileName);

		// The caller must pass a filePath that ends in "/", since the parts are joined directly.
		String strFilePath = filePath + fileName;
		// 每次写入文件，另起一行
		String musicName=musicname + "\r\n";
		// 每次写入时，都换行写
		try {
			File file = new File(strFilePath);
			if (!file.exists()) {
				Log.d("TestFile", "Create the file:" + strFilePath);
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			// Opening in "rwd" mode and seeking to the current length appends. With "a.mp3" then
			// "b.mp3", the file holds "a.mp3\r\nb.mp3\r\n".
			RandomAccessFile raf = new RandomAccessFile(file, "rwd");
			raf.seek(file.length());
			raf.write(musicName.getBytes());
			raf.close();
		} catch (Exception e) {
			Log.e("TestFile", "Error on write File:" + e);
		}
	}

	/**
	 * Creates the folder and an empty file if absent. It returns the File object even when
	 * createNewFile fails, because only the exception is caught.
	 */
	public File makeFilePath(String filePath, String fileName) {
		File file = null;
		makeRootDirectory(filePath);
		try {
			file = new File(filePath + fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * mkdir creates only the last path part, so the parent folders must already exist; a failure
	 * is only logged.
	 */
	public static void makeRootDirectory(String filePath) {
		File file = null;
		try {
			file = new File(filePath);
			if (!file.exists()) {
				file.mkdir();
			}
		} catch (Exception e) {
			Log.i("error:", e + "");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In the single-pick modes the position goes to the adapter's removeOtherSe. Otherwise a
		// click toggles that position in or out of the selection.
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterBroadcast(receiver, context);
		// Joins the selected non-empty names with commas, e.g. "a" and "b" give "a,b," before the
		// trim below.
		for (int i = 0; i < list.size(); i++) {
			if (adapter.isItemSelected(i)) {
				String musicname = list.get(i);
				if (musicname != null && !"".equals(musicname))
					selectedMusicName = selectedMusicName + musicname + ",";

			}
		}
		// Drops the trailing comma. The string stays empty when nothing is selected.
		if (!"".equals(selectedMusicName)) {
			selectedMusicName = selectedMusicName.substring(0,
					selectedMusicName.length() - 1);
		}
		// Reports the picks, the event and the final cycleMode to Constant.yunduoChildSet_action
		// once the screen closes.
		Intent intent = new Intent(Constant.yunduoChildSet_action);
		intent.putExtra("selectedMusicName", selectedMusicName);
		intent.putExtra("event", event);
		intent.putExtra("cycleMode", cycleMode);
		BroadcastUtil.sendBroadcast(context, intent);

	}

	/**
	 * 刷新列表
	 * 
	 * @param event
	 *            FTP目录路径
	 */
	private void refresh(final String event) {
		// Fetches the names in doInBackground and applies them in onPostExecute, so the network
		// call stays off the UI thread.
		new AsyncTask<Void, Void, List<String>>() {
			@Override
			protected List<String> doInBackground(Void... params) {
				// The names are fetched into a list of their own; onPostExecute makes it the
				// shown list on the UI thread.
				List<String> names = new ArrayList<String>();
				boolean flag = ftpUtils
						.initFTPSetting(wifiDevice.getUdpIp().trim(), 21,
								"anonymous", "");
				if (flag) {
					names = ftpUtils.searchFilename(event);
				}
				return names;
			}

			@Override
			protected void onPostExecute(List<String> result) {
				// Both the field and the adapter are replaced together, keeping indexes in step
				// for the confirm button and onDestroy.
				list = result;
				adapter.setList(result);
			}
		}.execute();
	}

	/**
	 * 刷新列表广播
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "path" extra is the FTP folder to list. Any value other than 1, including the
			// default -1, is ignored.
			String event = intent.getStringExtra("path");
			int value = intent.getIntExtra("value", -1);
			if (value == 1) {
				refresh(event);
			}
		}
	}

}
