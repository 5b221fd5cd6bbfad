package cc.miterio.wioi.zlistview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.addmusic.AddMusicActivity;
import cc.miterio.wioi.addmusic.FTPUtils;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.yun.activity.adapter.MusicModelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The music stored on the Yunduo (FTP folder sda1/music). Tapping a song asks the music player to
 * play it (event 100 with "name" and "path" on {@link Constant#musicControl_action}); "添加" opens
 * {@link AddMusicActivity} to upload songs from the phone, after which the list is read again
 * (broadcast "PATH" with value 1).
 */
public class MActivity extends BaseFragmentActivity {

	/** Folder of the device's music, relative to the FTP login folder. */
	public static final String MUSIC_DIR = Constant.DEFAULT_FTP_URL + "/music";

	private Context context;
	private WifiDevices wifiDevice;
	private ListView listView;
	private MusicModelAdapter adapter;
	private List<String> list = new ArrayList<String>();
	private PathReceiver receiver;

	@Override
	protected int getContentViewID() {
		return R.layout.zlistview;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		wifiDevice = (WifiDevices) getIntent().getSerializableExtra("wifiDevice");
		if (wifiDevice == null) {
			wifiDevice = MicroSmartApplication.getInstance().getWifiDevices();
		}
		ImageButton ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		TextView ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText("云朵歌曲");
		TextView right = (TextView) findViewById(R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setText("添加");
		right.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.music_lv);
		adapter = new MusicModelAdapter(context, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				playSong(position);
			}
		});

		receiver = new PathReceiver();
		BroadcastUtil.recBroadcast(receiver, context, "PATH");
		loadList();
	}

	/**
	 * Asks the music player to play the song at position: "name" is the file name without its
	 * extension, "path" the file's path on the device.
	 */
	private void playSong(int position) {
		String file = list.get(position);
		adapter.removeOtherSe(position);
		adapter.notifyDataSetChanged();
		int dot = file.lastIndexOf('.');
		String name = dot > 0 ? file.substring(0, dot) : file;
		Intent intent = new Intent(Constant.musicControl_action);
		intent.putExtra("event", 100);
		intent.putExtra("name", name);
		intent.putExtra("path", "/mnt/" + MUSIC_DIR + "/" + file);
		BroadcastUtil.sendBroadcast(context, intent);
		Toast.makeText(context, name, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reads the folder's file names from the device on a worker thread.
	 */
	private void loadList() {
		if (wifiDevice == null || wifiDevice.getUdpIp() == null) {
			return;
		}
		final String host = wifiDevice.getUdpIp().trim();
		new AsyncTask<Void, Void, List<String>>() {
			@Override
			protected List<String> doInBackground(Void... params) {
				FTPUtils ftpUtils = FTPUtils.getInstance();
				if (ftpUtils.initFTPSetting(host, 21, "anonymous", "")) {
					return ftpUtils.searchFilename(MUSIC_DIR);
				}
				return null;
			}

			@Override
			protected void onPostExecute(List<String> result) {
				if (result == null) {
					Toast.makeText(context, "无法连接云朵", Toast.LENGTH_SHORT).show();
					return;
				}
				list = result;
				adapter.setList(list);
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			finish();
			break;
		case R.id.right:
			Intent intent = new Intent(context, AddMusicActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("path", MUSIC_DIR);
			bundle.putString("activity", "MActivity");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		BroadcastUtil.unregisterBroadcast(receiver, context);
		super.onDestroy();
	}

	/**
	 * Reloads the list after songs were uploaded.
	 */
	private class PathReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("value", 0) == 1) {
				loadList();
			}
		}
	}
}
