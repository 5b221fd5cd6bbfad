/*
 * Lets the user pick one duration from a fixed list and broadcasts it on the child-settings action
 * when the screen closes, together with the event code it received. initSeconds maps list index
 * 0–8 to 300–10800 seconds, and initTime maps the other way, plus 0 to index 0. initView
 * highlights the row for the incoming second, and taps update time and second. onDestroy sends
 * time, event and second.
 */
package cc.miterio.wioi.yun.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.yun.activity.adapter.TimeSetAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 云朵时间设置
 * 
 * 
 */
public class TimeSetActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	private ImageButton ivTitleBtnLeft;
	private TextView ivTitleName;
	private TimeSetAdapter adapter;
	private ListView listView;
	private Context context;
	/**
	 * Label from R.array.time for the chosen row; it is null if the incoming second matched no row
	 * and nothing was tapped.
	 */
	private String time;
	private String[] timesArr;
	private int second;
	private Map<Integer,Integer> secondMap = new HashMap<Integer,Integer>();
	private Map<Integer,Integer> timeMap = new HashMap<Integer,Integer>();
	private int position = 0;
	/**
	 * Event code read from the intent (default 0) and echoed back unchanged in the result
	 * broadcast.
	 */
	private int event;

	@Override
	protected int getContentViewID() {
		return R.layout.timeset;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		timesArr =  context.getResources().getStringArray(R.array.time);
		second = this.getIntent().getIntExtra("second", 0);
		event = this.getIntent().getIntExtra("event", 0);
				
		// initView fills timeMap itself. secondMap is read while matching the incoming second, so
		// it is filled first.
		initSeconds();	
		initView();
	}

	private void initView() {
		
		initTime();
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText("时间设置");
		listView = (ListView)findViewById(R.id.choose_time);
		adapter = new TimeSetAdapter(context);
		// An unlisted value such as 1000 highlights no row and keeps the incoming second as it is.
		if(timeMap.get(second) !=null){
			position = timeMap.get(second);
			time = timesArr[position];
			// Rewrites second from the matched row: 1800 stays 1800, and an incoming 0 becomes
			// 300.
			second = secondMap.get(position);
			adapter.addSelected(position);	
		} 
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				time = timesArr[position];
				// Tapping row 7, for example, gives 7200.
				second = secondMap.get(position);
				adapter.removeOtherSe(position);
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	private void initSeconds(){
		secondMap.clear();
		secondMap.put(0, 300);
		secondMap.put(1, 600);
		secondMap.put(2, 900);
		secondMap.put(3, 1200);
		secondMap.put(4, 1800);
		secondMap.put(5, 2400);
		secondMap.put(6, 3600);
		secondMap.put(7, 7200);
		secondMap.put(8, 10800);		
	}
	private void initTime(){
		timeMap.clear();
		timeMap.put(300,0);
		timeMap.put(600,1);
		timeMap.put(900,2);
		timeMap.put(1200,3);
		timeMap.put(1800,4);
		timeMap.put(2400,5);
		timeMap.put(3600,6);
		timeMap.put(7200,7);
		timeMap.put(10800,8);
		// Unlike the sleep time screen, 0 maps to index 0. An incoming 0 highlights the first item
		// and sets time and second to that item's values.
		timeMap.put(0,0);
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
	protected void onDestroy() {
		super.onDestroy();
		// Sent on yunduoChildSet_action, not the yunduoSleepSet_action used by the sleep screens.
		Intent intent = new Intent(Constant.yunduoChildSet_action);
		intent.putExtra("time", time);
		intent.putExtra("event", event);
		intent.putExtra("second", second);
		BroadcastUtil.sendBroadcast(context, intent);
		secondMap.clear();
		secondMap = null;
		System.gc();
	}

}
