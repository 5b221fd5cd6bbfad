/*
 * Fills a list with one row per channel record, showing a zero-padded channel number, the channel
 * name and, when a matching program entry exists, the program now playing. Tapping the number
 * opens a full-window popup with three cyclic 0–9 wheels; the wheel listeners write the chosen
 * digits into shared fields, and the confirm button joins them into a new channel number, saves
 * the record through UserDatabase and refreshes the list. Tapping a row's switch area goes to the
 * listener passed in by the caller, with that row's channel record attached as the view's tag.
 */
package cc.miterio.wioi.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.ir.bo.ContentJsonItem;
import cc.miterio.wioi.ir.bo.DBIrChannelNo;
import cc.miterio.wioi.ir.dao.UserDatabase;
import cc.miterio.wioi.ir.util.Helper;
import cc.miterio.wioi.util.PopupWindowUtil;
import cc.miterio.wioi.util.ScreenInfo;
import cc.miterio.wioi.wifioutlet.view.wheelview.NumericWheelAdapter;
import cc.miterio.wioi.wifioutlet.view.wheelview.OnWheelChangedListener;
import cc.miterio.wioi.wifioutlet.view.wheelview.WheelView;

import java.util.List;

/*
 * tv 快捷开关适配器
 */
public class TvShortCutAdapter extends BaseAdapter {
	private Context context;
	/**
	 * 用于保存频道信息
	 */
	private List<DBIrChannelNo> channelNos;
	/**
	 * 用于保存頻道节目信息
	 */
	private List<ContentJsonItem> contents;
	private LayoutInflater inflater;
	/**
	 * 按钮点击事件
	 */
	private OnClickListener clickListener;
	/**
	 * Digits of the channel number being edited, first to last; set when the popup opens, changed
	 * by the wheel listeners and read by the confirm button.
	 */
	private int positionOne;
	private int positionTwo;
	private int positionThree;
	private ScreenInfo info;
	/**
	 * Only the most recently opened popup is kept; the confirm and cancel handlers dismiss
	 * whatever this field holds when they run.
	 */
	private PopupWindow popupWindow;

	/**
	 * 
	 * @param context
	 * @param contentInfos
	 *            保存頻道节目信息
	 * @param channelNos
	 *            保存频道信息
	 * @param clickListener
	 *            点击事件
	 */
	public TvShortCutAdapter(Context context,
			List<ContentJsonItem> contentInfos,
			List<DBIrChannelNo> channelNos, OnClickListener clickListener) {
		this.context = context;
		this.channelNos = channelNos;
		this.clickListener = clickListener;
		this.contents = contentInfos;
		inflater = LayoutInflater.from(context);
		// The cast means the context must be an Activity; any other Context throws
		// ClassCastException here.
		info = new ScreenInfo((Activity) context);
	}

	/**
	 * 设置数据
	 * 
	 * @param contentInfos
	 *            某个频道节目信息
	 * @param channelNos
	 *            所有的频道信息
	 */
	public void setData(List<ContentJsonItem> contentInfos,
			List<DBIrChannelNo> channelNos) {
		// The lists are replaced; getCount and getView read channelNos directly, so the row count
		// follows the new list.
		this.channelNos = channelNos;
		this.contents = contentInfos;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView channel_number;// 频道号显示
		TextView channel_name; // 频道名称显示
		TextView channel_program; // 频道节目显示
		LinearLayout channel_switch; // 开关
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_tv_shortcut, null);
			// -1 is MATCH_PARENT width; the height is 88/1136 of the screen height, e.g. a 1920 px
			// screen gives 1920*88/1136 = 148 px per row.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					-1, info.getHeight() * 88 / 1136);
			convertView.setLayoutParams(layoutParams);
			vh.channel_number = (TextView) convertView
					.findViewById(R.id.item_channel_number);
			vh.channel_name = (TextView) convertView
					.findViewById(R.id.item_channel_name);
			vh.channel_program = (TextView) convertView
					.findViewById(R.id.item_channel_program);
			vh.channel_switch = (LinearLayout) convertView
					.findViewById(R.id.item_channel_switch);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Rows follow channelNos by index; the program text is looked up by channel_id in
		// contents, and a null result leaves the program line blank.
		final DBIrChannelNo channelNo = channelNos.get(position);
		ContentJsonItem content = Helper.getContentJsonItem(contents,
				channelNo.channel_id);
		String channelnoStr;
		// Integer.valueOf throws NumberFormatException if channel_no is not a decimal integer.
		// Padding gives at least three digits: 7 becomes "007", 42 becomes "042", 123 stays "123".
		int channelno = Integer.valueOf(channelNo.channel_no);
		if (channelno < 10) {
			channelnoStr = "00" + channelno;
		} else if (channelno < 100) {
			channelnoStr = "0" + channelno;
		} else {
			channelnoStr = channelno + "";
		}
		vh.channel_number.setText(channelnoStr);// 设置频道号
		vh.channel_number.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showEditChannelNoDialog(channelNo);
			}
		});
		vh.channel_name.setText("" + channelNo.channel_name);// 设置频道名称
		String program;
		if (content != null) {
			program = content.p1 + " " + content.t1 + " " + "正在播放";

			vh.channel_program.setText(program);
		} else {
			program = "";
			vh.channel_program.setText(program);
		}
		// The shared listener tells rows apart through the tag, which is set on every bind because
		// a recycled view still carries the previous row's record.
		vh.channel_switch.setOnClickListener(clickListener);
		vh.channel_switch.setTag(channelNo);
		return convertView;
	}

	@Override
	public int getCount() {
		return channelNos.size();
	}

	@Override
	public Object getItem(int position) {
		return channelNos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private void showEditChannelNoDialog(final DBIrChannelNo channelNo) {
		// The three strings are parsed as single wheel positions; the confirm handler later joins
		// them in the order One, Two, Three.
		String[] items = Helper.getNumbers(Integer.valueOf(channelNo.channel_no));
		positionOne = Integer.parseInt(items[0]);
		positionTwo = Integer.parseInt(items[1]);
		positionThree = Integer.parseInt(items[2]);
		View view = LayoutInflater.from(context).inflate(
				R.layout.editbirthday_pop, null);
		popupWindow = null;
		// A -1 by -1 size makes the popup fill the window.
		popupWindow = new PopupWindow(view, -1, -1);
		PopupWindowUtil.initPopup(popupWindow,
				context.getResources().getDrawable(R.color.transparent));
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		popupWindow.setOutsideTouchable(false);
		ImageView setBirthdayConfirm = (ImageView) view
				.findViewById(R.id.setBirthdayConfirm);
		setBirthdayConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取选择的频道号，并保存到数据库
				String numberstr = positionOne + "" + positionTwo + ""
						+ positionThree;
				// Parsing drops leading zeros: wheels at 0, 4, 2 give "042", which is stored as
				// "42".
				int numberint = Integer.parseInt(numberstr);
				channelNo.channel_no = numberint + "";
				UserDatabase userDB = new UserDatabase(context);
				userDB.saveOrUpdateDBIrChannelNo(channelNo);
				// Refreshing makes getView show the new number, padded again to three digits.
				notifyDataSetChanged();
				popupWindow.dismiss();

			}
		});
		ImageView birthday_pop_cancel = (ImageView) view
				.findViewById(R.id.birthday_pop_cancel);
		birthday_pop_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		TextView birthday_pop_title = (TextView) view
				.findViewById(R.id.birthday_pop_title);
		birthday_pop_title.setText("调整频道号");
		// Wheels map to digits: year_wv is the first digit (positionOne), month_wv the second,
		// day_wv the third.
		WheelView day_wv = (WheelView) view.findViewById(R.id.day_wv);
		day_wv.setVisibleItems(3);
		day_wv.setCyclic(true);
		day_wv.setAdapter(new NumericWheelAdapter(0, 9));
		// Wheel text size is 3% of the screen height, e.g. 1920 px gives 57.
		day_wv.TEXT_SIZE = info.getHeight() * 3 / 100;
		day_wv.setCurrentItem(positionThree);

		WheelView month_wv = (WheelView) view.findViewById(R.id.mongth_wv);
		month_wv.setVisibleItems(3);
		month_wv.setCyclic(true);
		month_wv.setAdapter(new NumericWheelAdapter(0, 9));
		month_wv.TEXT_SIZE = info.getHeight() * 3 / 100;
		month_wv.setCurrentItem(positionTwo);

		WheelView year_wv = (WheelView) view.findViewById(R.id.year_wv);
		year_wv.setVisibleItems(3);
		year_wv.setCyclic(true);
		year_wv.setAdapter(new NumericWheelAdapter(0, 9));
		year_wv.TEXT_SIZE = info.getHeight() * 3 / 100;
		year_wv.setCurrentItem(positionOne);

		// Listeners only update the fields; nothing is saved until confirm, and cancel leaves the
		// record unchanged.
		year_wv.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				positionOne = newValue;
			}
		});
		month_wv.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				positionTwo = newValue;
			}
		});
		day_wv.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				positionThree = newValue;
			}
		});
	}
}
