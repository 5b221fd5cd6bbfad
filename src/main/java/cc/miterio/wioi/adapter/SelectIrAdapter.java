/*
 * Shows WifiDevices as radio-style rows, each with a title and a checked or unchecked image.
 * setIrData replaces the list and triggers a redraw. Selection is read from each device's
 * isSelected flag rather than stored in the adapter, so changing the selection means updating
 * those flags and then notifying the adapter.
 */
package cc.miterio.wioi.adapter;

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
import cc.miterio.wioi.util.ScreenInfo;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;

import java.util.List;

public class SelectIrAdapter extends BaseAdapter {

	private static final int resourceID = R.layout.item_radio;

	private List<WifiDevices> wifiDevices;

	private LayoutInflater layoutIn;
	
	private ScreenInfo screenInfo;
	

	public SelectIrAdapter(Context context, List<WifiDevices> objects) {
		this.wifiDevices = objects;
		this.layoutIn = LayoutInflater.from(context);
		// The cast requires the context to be an Activity.
		screenInfo = new ScreenInfo((Activity) context);
	}
   
	/**
	 * 设置数据
	 * */ 
	public void setIrData(List<WifiDevices> wifiDevices){
		this.wifiDevices=wifiDevices;
		this.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = layoutIn.inflate(resourceID, null);
			// Height is 88 per 1136 of screen height and is applied only to newly inflated rows.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, screenInfo.getHeight()*88/1136);
			convertView.setLayoutParams(param);
			vh.txtTitle = (TextView) convertView.findViewById(R.id.radio_title);
			vh.radio = (ImageView) convertView.findViewById(R.id.radio_rb);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		WifiDevices devices = (WifiDevices) getItem(position);
		String deviceName = devices.getName();
		// A null or empty name falls back to the newIR string resource.
		if (null != deviceName && deviceName.length()>0) {
			vh.txtTitle.setText(deviceName);
		} else {
			vh.txtTitle.setText(R.string.newIR);
		}
		// Both branches set an image, so a recycled row never keeps the previous device's radio
		// state.
		if (devices.isSelected) {
			vh.radio.setImageResource(R.drawable.radio_s);
		} else {
			vh.radio.setImageResource(R.drawable.radio);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return wifiDevices.size();
	}

	@Override
	public Object getItem(int position) {
		return wifiDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TextView txtTitle;
		ImageView radio;
	}
}
