/*
 * Lets the user pick one ringing sound for a device: either a file from one of four FTP folders or
 * a stored radio station. The pick is reported when the screen closes. Spinner entries 0–3 log
 * into the device's FTP server on a background thread, list that folder and pass the names to the
 * main-thread handler. Entry 4 shows the sorted station list with a letter side bar. A tap records
 * the item's name, link and kind, and onDestroy broadcasts them.
 */
package cc.miterio.wioi.yun.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.addmusic.FTPUtils;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.sortlist.CharacterParser;
import cc.miterio.wioi.sortlist.PinyinComparator;
import cc.miterio.wioi.sortlist.SideBar;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.yun.activity.adapter.RingingAdapter;
import cc.miterio.wioi.yun.activity.adapter.RingingRadioAdapter;
import cc.miterio.wioi.yun.bo.BroadcastModel;
import cc.miterio.wioi.yun.dao.BroadcastDao;
import cc.miterio.wioi.zlistview.MusicListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RingingSongActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

	private Context context;
	private ImageButton ivTitleBtnLeft;
	private Spinner spinner;
	private ListView listView;
	/**
	 * Spinner labels. An entry's index is the position passed to onItemSelected, so entries 0–3
	 * must stay in the same order as the typeMap keys, and entry 4 is the radio list.
	 */
	private static String[] cityInfo = new String[] { "云朵音乐", "儿歌", "故事汇", "睡眠音乐", "电台" };
	private RingingAdapter adapter;
	private FTPUtils ftpUtils = null;
	private List<String> list = new ArrayList<String>();
	private WifiDevices wifiDevice;
	/**
	 * The spinner position currently selected. The handler reads it to drop stale folder listings,
	 * and onItemClick reads it to decide which list was tapped.
	 */
	private int typePosition;
	/**
	 * Folder index of the listing the adapter actually shows. It stays -1 until a listing arrives
	 * and can lag typePosition while a new fetch is running.
	 */
	private int listPosition = -1;
	private BroadcastDao broadcastDao;
	private List<BroadcastModel> radiolist = null;
	
	private String ringLink="";//链接
	private String ringName="";// 名字
	
	private int radioType = -1;//类型 1音乐 2电台
	private int radioStatus=1;//选中状态
	
	private Map<Integer, String> typeMap = new HashMap<Integer, String>(); 
	
	
	/**电台插件*/
	private SideBar sideBar;
	private PinyinComparator pinyinComparator;
	private CharacterParser characterParser;
	private RingingRadioAdapter radioadapter;

	@Override
	protected int getContentViewID() {
		return R.layout.ringing;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		broadcastDao = new BroadcastDao(context);
		ftpUtils = FTPUtils.getInstance();
		radiolist = this.broadcastDao.selectAllBroadcastModelList();
		// The device passed in by the caller wins; the application-wide device is used only when
		// the extra is absent.
		wifiDevice = (WifiDevices) getIntent().getSerializableExtra("wifiDevice");
		if (wifiDevice == null) {
			wifiDevice = MicroSmartApplication.getInstance().getWifiDevices();
		}
		
		typeMap.clear();
		typeMap.put(0, "/mnt/" + Constant.DEFAULT_FTP_URL + "/music");
		typeMap.put(1, "/mnt/" + Constant.DEFAULT_FTP_URL + "/song");
		typeMap.put(2, "/mnt/" + Constant.DEFAULT_FTP_URL + "/story");
		typeMap.put(3, "/mnt/" + Constant.DEFAULT_FTP_URL + "/sleep");

		initView();
		
		initViews();
		
	}
	
	private void initViews() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		// Touching a letter scrolls to the first station with that sort letter. A result of -1
		// means no station starts with it, so the list stays where it is.
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				int position = radioadapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});
	}

	@SuppressLint("NewApi")
	private void initView() {
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		spinner = (Spinner) findViewById(R.id.spinner);
		listView = (ListView) findViewById(R.id.ringlist);
		adapter = new RingingAdapter(context, list);

		// 建立Adapter并且绑定数据源

		MusicListAdapter cityInfoAdapter = new MusicListAdapter(context, cityInfo);
		spinner.setPopupBackgroundResource(R.drawable.bj);
		spinner.setAdapter(cityInfoAdapter);

		// Registering this listener makes the spinner's initial selection call onItemSelected,
		// which loads the first folder.
		spinner.setOnItemSelectedListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0–3 differ only in the folder searched. Each one sets the song adapter back on
		// the list, then logs in anonymously on port 21 at the device's UDP IP. This runs on a
		// worker thread because Android forbids network calls on the main thread. The file names
		// are posted with what = 0 and the requesting position under key "name".
		if (position==0) {
			typePosition=0;
			sideBar.setVisibility(View.GONE);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean flag=false;
					// If login fails nothing is posted, so the list keeps showing the previous
					// folder's names.
					flag = ftpUtils.initFTPSetting(wifiDevice.getUdpIp().trim(), 21, "anonymous", "");
					if (flag) {
						// The fetched list is handed to the main thread, which keeps it only if its
						// folder is still the selected one.
						List<String> list = ftpUtils.searchFilename(Constant.DEFAULT_FTP_URL+"/music");
						// 发送消息修改列表
						Message message = new Message();
						message.what = 0;
						message.obj = list;
						Bundle bundle = new Bundle();
						bundle.putInt("name", position);
						message.setData(bundle);
						handler.sendMessage(message);
					}
				}
			}).start();
		}else if(position==1){
			typePosition=1;
			sideBar.setVisibility(View.GONE);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean flag=false;
					flag = ftpUtils.initFTPSetting(wifiDevice.getUdpIp().trim(), 21, "anonymous", "");
					if (flag) {
						List<String> list = ftpUtils.searchFilename(Constant.DEFAULT_FTP_URL+"/song");
						// 发送消息修改列表
						Message message = new Message();
						message.what = 0;
						message.obj = list;
						Bundle bundle = new Bundle();
						bundle.putInt("name", position);
						message.setData(bundle);
						handler.sendMessage(message);
					}
				}
			}).start();
		}else if(position==2){
			typePosition=2;
			sideBar.setVisibility(View.GONE);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean flag=false;
					flag = ftpUtils.initFTPSetting(wifiDevice.getUdpIp().trim(), 21, "anonymous", "");
					if (flag) {
						List<String> list = ftpUtils.searchFilename(Constant.DEFAULT_FTP_URL+"/story");
						// 发送消息修改列表
						Message message = new Message();
						message.what = 0;
						message.obj = list;
						Bundle bundle = new Bundle();
						bundle.putInt("name", position);
						message.setData(bundle);
						handler.sendMessage(message);
					}
				}
			}).start();
		}else if(position==3){
			typePosition=3;
			sideBar.setVisibility(View.GONE);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean flag=false;
					flag = ftpUtils.initFTPSetting(wifiDevice.getUdpIp().trim(), 21, "anonymous", "");
					if (flag) {
						List<String> list = ftpUtils.searchFilename(Constant.DEFAULT_FTP_URL+"/sleep");
						// 发送消息修改列表
						Message message = new Message();
						message.what = 0;
						message.obj = list;
						Bundle bundle = new Bundle();
						bundle.putInt("name", position);
						message.setData(bundle);
						handler.sendMessage(message);
					}
				}
			}).start();
		}else if(position==4){
			typePosition=4;
			sideBar.setVisibility(View.VISIBLE);
			// radiolist is replaced by the sorted copies, so the adapter and onItemClick index the
			// same list. Reselecting this entry rebuilds the copies from the previous ones.
			radiolist = filledData(radiolist);
			Collections.sort(radiolist,pinyinComparator);
			radioadapter = new RingingRadioAdapter(context, radiolist);
			listView.setAdapter(radioadapter);
			listView.setOnItemClickListener(this);
		}

	}
	
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int info = msg.what;
			List<String> tempList = (List<String>) msg.obj;
			switch (info) {
			case 0:
				// Ignores a listing whose requesting position no longer matches the spinner. For
				// example, if the user picks 1 then 2, the folder-1 result arrives with name = 1
				// while typePosition = 2, and it is dropped.
				if (msg.getData().getInt("name") == typePosition) {
					list = tempList;
					// Recorded so a tapped name is joined to the folder it was listed from, not to
					// a folder that is still loading.
					listPosition = typePosition;
					adapter.setList(tempList);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Builds sortable copies of the stations, keeping name and URL and adding the upper-case first
	 * letter of the name's pinyin. The letter is '#' when it is not A–Z. The input list is left as
	 * it was.
	 */
	private List<BroadcastModel> filledData(List<BroadcastModel> lists){
		List<BroadcastModel> mSortList = new ArrayList<BroadcastModel>();
		
		for(int i=0; i<lists.size(); i++){
			BroadcastModel broadcast = new BroadcastModel();
			broadcast.setBroadcast(lists.get(i).getBroadcast());
			broadcast.setUrl(lists.get(i).getUrl());
			//汉字转换成拼音
			String pinyin = characterParser.getSelling(lists.get(i).getBroadcast());
			// substring(0, 1) needs a non-empty converted string. For example, a name whose pinyin
			// begins with "d" gets sort letter "D".
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if(sortString.matches("[A-Z]")){
				broadcast.setSortLetters(sortString.toUpperCase());
			}else{
				broadcast.setSortLetters("#");
			}

			mSortList.add(broadcast);
		}
		return mSortList;

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			finish();
			break;
		default:
			break;
		}

	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		if (typePosition==0 || typePosition==1 || typePosition==2|| typePosition==3) {
			radioType = 1;
			// Reads the list last delivered by the handler and takes the folder from listPosition.
			// For example, "a.mp3" listed from folder 1 gives "/mnt/" + DEFAULT_FTP_URL +
			// "/song/a.mp3".
			ringName = list.get(arg2);
			ringLink=typeMap.get(listPosition)+"/"+ringName;
			adapter.removeOtherSe(arg2);
			adapter.notifyDataSetChanged();
		}else if (typePosition==4) {
			radioType = 2;
			ringName = radiolist.get(arg2).getBroadcast();
			ringLink = radiolist.get(arg2).getUrl();
			radioadapter.removeOtherSe(arg2);
			radioadapter.notifyDataSetChanged();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// Reports the choice on every close, even without a tap. In that case radioType is -1 and
		// name and link are empty strings.
		Intent  intent=new Intent(Constant.yunduoTimmingSet_action);
		intent.putExtra("event", 102);
		intent.putExtra("radioType", radioType);
		intent.putExtra("ringName", ringName);
		intent.putExtra("ringLink", ringLink);
		BroadcastUtil.sendBroadcast(context, intent);
		super.onDestroy();
	}
	
	
}
