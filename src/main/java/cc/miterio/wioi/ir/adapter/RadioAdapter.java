package cc.miterio.wioi.ir.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.ir.bo.SelectInfo;
import cc.miterio.wioi.util.ScreenInfo;

import java.util.List;

/**
 * Single-choice list over SelectInfo: row layout item_radio (radio_title, radio_rb), drawable
 * radio / radio_s from each item's select flag. The caller keeps the choice single (Helper.changeAll).
 */
public class RadioAdapter extends BaseAdapter {
	private List<SelectInfo> list;
	private LayoutInflater inflater;
	private ScreenInfo screenInfo;
	private final int layout;
	private final int selected;
	private final int unselected;

	public RadioAdapter(Context context, List<SelectInfo> list) {
		this(context, list, R.layout.item_radio, R.drawable.radio_s, R.drawable.radio);
	}

	/** A row layout with radio_title and radio_rb, and the marks of a selected and an unselected item. */
	protected RadioAdapter(Context context, List<SelectInfo> list, int layout, int selected, int unselected) {
		this.layout = layout;
		this.selected = selected;
		this.unselected = unselected;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		if (context instanceof Activity) {
			screenInfo = new ScreenInfo((Activity) context);
		}
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(layout, null);
			if (screenInfo != null) {
				// Row height is 88/1136 of the screen height, as in SelectIrAdapter.
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, screenInfo.getHeight() * 88 / 1136));
			}
			vh.title = (TextView) convertView.findViewById(R.id.radio_title);
			vh.radio = (ImageView) convertView.findViewById(R.id.radio_rb);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		SelectInfo info = list.get(position);
		vh.title.setText(info.name);
		vh.radio.setImageResource(info.select ? selected : unselected);
		return convertView;
	}

	private class ViewHolder {
		TextView title;
		ImageView radio;
	}
}
