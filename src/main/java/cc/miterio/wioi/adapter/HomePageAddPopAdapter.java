/*
 * Feeds a four-cell popup grid, each cell showing a label and an icon. The constructor loads the
 * four labels from string resources and sizes each cell from a third of the screen width. getView
 * fills a reused or newly inflated cell with the label at that position and the icon picked by
 * getIcon. The labels in obtainData and the cases in getIcon are matched only by index, so adding
 * or reordering an entry means changing both.
 */
package cc.miterio.wioi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.util.ScreenInfo;

public class HomePageAddPopAdapter extends BaseAdapter {

	private String[] content;
	private LayoutInflater inflater;
	private Resources resources;
	private AbsListView.LayoutParams lp;
	private ScreenInfo screenInfo;
	private int itemH;

	public HomePageAddPopAdapter(Context context) {
		this.resources = context.getResources();
		this.content = obtainData(resources);
		this.inflater = LayoutInflater.from(context);
		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException here.
		screenInfo = new ScreenInfo((Activity) context);
		// Cell width is a third of the screen width, for example 1080 / 3 = 360, which gives 360 x
		// 270 cells at the line where the params are built.
		itemH = screenInfo.getWidth() / 3;
	}

	@Override
	public int getCount() {
		return content.length;
	}

	@Override
	public Object getItem(int position) {
		return content[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (null == convertView) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.operation_item, null);
			// Layout params are set only when a cell is first inflated; recycled cells keep the
			// size they were given then.
			lp = new AbsListView.LayoutParams(itemH, itemH * 3 / 4);
			convertView.setLayoutParams(lp);
			holder.icon = (ImageView) convertView.findViewById(R.id.top_img);
			holder.name = (TextView) convertView.findViewById(R.id.buttom_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.name.setText(content[position]);

		holder.icon.setImageResource(getIcon(position));
		return convertView;
	}

	private int getIcon(int position) {
		// Positions without a case, anything past 3, fall back to the first entry's icon.
		int result = R.drawable.pop_wifi_icon;
		switch (position) {
		case 0:
			result = R.drawable.pop_wifi_icon;
			break;
		case 1:
			result = R.drawable.pop_camera_icon;
			break;
		case 2:
			result = R.drawable.pop_control_icon;
			break;
		case 3:
			result = R.drawable.yunmusic;
			break;

		default:
			break;
		}
		return result;
	}

	/**
	 * The order of these strings must match the position cases in getIcon.
	 */
	private String[] obtainData(Resources resources) {
		String[] strings = { resources.getString(R.string.wifi_config_search),
				resources.getString(R.string.camera),
				resources.getString(R.string.vidicon),
				resources.getString(R.string.yun_duo) };
		return strings;
	}

	private class Holder {
		ImageView icon;
		TextView name;
	}
}
