/*
 * Lets the user pick one sleep duration from a fixed list and broadcasts the choice when the
 * screen closes. secondMap and timeMap are inverse tables between list index 0–8 and 300–10800
 * seconds. initView uses timeMap to highlight the row matching the incoming second, and each tap
 * sets value from R.array.time and second from secondMap. onDestroy sends both with event 106.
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
 * 云朵睡眠时间
 *
 */
public class SleepTimeActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	private ImageButton ivTitleBtnLeft;
	private TextView ivTitleName;
	private TimeSetAdapter adapter;
	private ListView listView;
	private Context context;
	private String[] timesArr;
	private Map<Integer,Integer> secondMap = new HashMap<Integer,Integer>();//时间对应的秒数
	private Map<Integer,Integer> timeMap = new HashMap<Integer,Integer>();
	private int second;
	private int position = 0;
	/**
	 * Label of the chosen row; it stays null if the incoming second matches no row and nothing is
	 * tapped.
	 */
	private String value;


	@Override
	protected int getContentViewID() {
		return R.layout.timeset;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		second = this.getIntent().getIntExtra("second", 0);
		
		initSeconds();
		// Both tables must be filled before initView looks up the incoming second.
		initTime();
		initView();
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
	}
	
	private void initView() {
		timesArr =  context.getResources().getStringArray(R.array.time);
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText("时间设置");
		listView = (ListView)findViewById(R.id.choose_time);
		adapter = new TimeSetAdapter(context);
		// Only exact matches highlight a row: 1800 gives index 4, while 0 (not a key here) or an
		// unlisted value such as 1000 leaves nothing selected.
		if(timeMap.get(second) !=null){
			position = timeMap.get(second);
			value = timesArr[position];
			adapter.addSelected(position);	
		} 
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				value = timesArr[position];
				// Tapping row 6, for example, sets second to 3600.
				second = secondMap.get(position);
				adapter.removeOtherSe(position);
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
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Intent intent = new Intent(Constant.yunduoSleepSet_action);
		// If no row was tapped, second goes out unchanged from the intent.
		intent.putExtra("time", value);
		intent.putExtra("second", second);
		intent.putExtra("event", 106);
		BroadcastUtil.sendBroadcast(context, intent);
		secondMap.clear();
		secondMap = null;
		System.gc();
	}

}
