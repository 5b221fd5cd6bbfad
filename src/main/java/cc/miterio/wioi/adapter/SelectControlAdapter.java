/*
 * Lists DBUserRemoteControl entries as single text rows, each showing the entry's name field. Row
 * height is scaled to the screen height and set only when a row is first inflated; recycled rows
 * keep it. The list is held by reference with no setter, so changes to it show only after the
 * caller notifies the adapter.
 */
package cc.miterio.wioi.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.ir.bo.DBUserRemoteControl;
import cc.miterio.wioi.util.ScreenInfo;

import java.util.List;

public class SelectControlAdapter extends BaseAdapter{
	private static final int resourceID = R.layout.select_control_item;
	private List<DBUserRemoteControl> controls;
	private LayoutInflater layoutIn;
	private ScreenInfo screenInfo;

	public SelectControlAdapter(Context context,List<DBUserRemoteControl> controls) {
		this.controls = controls;
		this.layoutIn = LayoutInflater.from(context);
		// The cast requires the context to be an Activity.
		screenInfo = new ScreenInfo((Activity) context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = layoutIn.inflate(resourceID, null);
			// Height is 88 per 1136 of screen height, for example 1920 * 88 / 1136 = 148 px after
			// truncation.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, screenInfo.getHeight()*88/1136);
			convertView.setLayoutParams(param);
			vh.textView = (TextView) convertView.findViewById(R.id.select_control_tv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The position must be within the list; get throws otherwise.
		DBUserRemoteControl devices = controls.get(position);
		vh.textView.setText(devices.name);
		return convertView;
	}

	
	

	@Override
	public int getCount() {
		return controls.size();
	}

	@Override
	public Object getItem(int position) {
		return controls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TextView textView;

	}
	
	
}
