/*
 * Lets the user pick the repeat days of a timer and returns them as a single week value. The value
 * is sent by broadcast to Constant.yunduoTimmingSet_action with event 100 when the screen is
 * destroyed. initView decodes the incoming "week" extra into selectedWeek_map, keyed by list
 * position, the item listener edits that map, and onDestroy encodes it back. Positions 0 and 8 are
 * exclusive choices sent as 0 and 255; positions 1 to 7 are single days combined into a bit
 * string.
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
import cc.miterio.wioi.util.StringUtil;
import cc.miterio.wioi.yun.activity.adapter.YunWeekAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 周期选择
 * 
 * 
 */
public class yunduoPeriodSelectActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * 标题 返回 保存按钮
	 */
	private ImageButton ivTitleBtnLeft;
	/**
	 * listview控件
	 */
	private ListView period_choose_lv;
	/**
	 * adapter
	 */
	private YunWeekAdapter adapter;
	/**
	 * map
	 */
	private Map<Integer, Integer> selectedWeek_map;

	private Context context;

	/**
	 * Holds the week value received, and later the encoded result that is broadcast.
	 */
	private int week;

	@Override
	protected int getContentViewID() {
		return R.layout.yunduo_period_select;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;

		Intent intent = getIntent();
		week = intent.getIntExtra("week", -1);
		// -1 means no extra; 0 selects position 0, 255 selects position 8, and any other value is
		// decoded bit by bit.
		if (week != -1) {
			if (selectedWeek_map == null) {
				selectedWeek_map = new HashMap<Integer, Integer>();
			} else {
				selectedWeek_map.clear();
			}
			if (week == 0) {
				selectedWeek_map.put(0, 0);
			} else if (week == 255) {
				selectedWeek_map.put(8, 0);
			} else {
				weekIntToMap(week);
			}
		}
		// Ensures a non-null map when no week was passed, since the adapter and onDestroy both use
		// it.
		if (selectedWeek_map == null) {
			selectedWeek_map = new HashMap<Integer, Integer>();
			selectedWeek_map.clear();
		}
		initView();
	}

	private void initView() {
		period_choose_lv = (ListView) findViewById(R.id.period_choose_lv);
		adapter = new YunWeekAdapter(context, selectedWeek_map);
		period_choose_lv.setAdapter(adapter);

		period_choose_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				// Positions 0 and 8 each clear every other choice and toggle themselves; a day
				// position first drops 0 and 8, then toggles itself.
				if (position == 0) {
					if (selectedWeek_map.containsKey(position)) {
						selectedWeek_map.clear();
					} else {
						selectedWeek_map.clear();
						selectedWeek_map.put(position, position);
					}
				} else if (position == 8) {
					if (selectedWeek_map.containsKey(position)) {
						selectedWeek_map.clear();
					} else {
						selectedWeek_map.clear();
						selectedWeek_map.put(position, position);
					}
				} else {
					if (selectedWeek_map.containsKey(0)) {
						selectedWeek_map.remove(0);
					}
					if (selectedWeek_map.containsKey(8)) {
						selectedWeek_map.remove(8);
					}
					if (selectedWeek_map.containsKey(position)) {
						selectedWeek_map.remove(position);
					} else {
						selectedWeek_map.put(position,
								getWeekByPosition(position));
					}
				}
				adapter.notifyDataSetChanged();

			}
		});
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);

		TextView ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText("周期");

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

	/**
	 * 根据listviewItem的位置获取周期
	 * 
	 * @param arg2
	 * @return
	 */
	private int getWeekByPosition(int arg2) {
		// Position 1 maps to day value 7 and positions 2 to 7 map to 1 to 6; for example position
		// 4 stores 3.
		int week = -1;
		if (arg2 == 1) {
			week = 7;
		} else {
			week = arg2 - 1;
		}
		return week;
	}

	@Override
	protected void onDestroy() {
		// Runs on every exit, back included, so a result is always broadcast; an empty map goes
		// through getWeekInt.
		if (selectedWeek_map.containsKey(0)) {
			week = 0;
		} else if (selectedWeek_map.containsKey(8)) {
			week = 255;
		} else {
			week = getWeekInt();
		}

			//星期通知到定时设置
			Intent intent = new Intent(Constant.yunduoTimmingSet_action);
			intent.putExtra("week", week);
			intent.putExtra("event", 100);
			BroadcastUtil.sendBroadcast(context, intent);
			super.onDestroy();
	}

	/**
	 * 获取week
	 * 
	 * @return
	 */
	private int getWeekInt() {
		int ret = 0;
		if (!selectedWeek_map.containsKey(0)) {
			// Index 0 is always "1"; day value i sets index 8 - i. Values 1 and 7 give "11000001",
			// no days give "10000000".
			String[] tempArr = new String[] { "1", "0", "0", "0", "0", "0", "0", "0" };
			for (int i = 1; i < 8; i++) {
				if (selectedWeek_map.containsValue(i)) {
					tempArr[7 - i + 1] = "1";
				}
			}
			StringBuffer weekStr = new StringBuffer();
			for (int i = 0; i < tempArr.length; i++) {
				weekStr.append(tempArr[i]);
			}
			ret = StringUtil.binaryToDecimal(weekStr.toString());
		}
		return ret;
	}

	/**
	 * week int 转换map
	 * 
	 * @param param
	 */
	private void weekIntToMap(int param) {

		// Inverse of getWeekInt: bit index 0 is skipped, index 1 gives position 1 with value 7,
		// and index i from 2 to 7 gives position 9 - i with value 8 - i; "10000001" selects
		// position 2, value 1.
		if (param == 0 || param == 255) {

		} else {
			String weekStr = StringUtil.byte2BinaryString((byte) param);
			byte[] weekByts = weekStr.getBytes();
			int len = weekStr.length();
			for (int i = 1; i < len; i++) {
				if ((char) weekByts[i] == '1') {
					if (i == 1) {
						selectedWeek_map.put(1, 7);
					} else {
						selectedWeek_map.put(7 - i + 2, 7 - i + 1);
					}
				}
			}
		}
	}
}
