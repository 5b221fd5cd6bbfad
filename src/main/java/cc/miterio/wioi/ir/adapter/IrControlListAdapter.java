/*
 * Binds a caller-held list of remote controls to list rows, each showing the remote's name and an
 * icon picked from its type code by getTypeIcon. getView inflates a row only when no recycled view
 * is offered, and keeps the two child views in a ViewHolder stored as the row's tag. setData swaps
 * the list and redraws.
 */
package cc.miterio.wioi.ir.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.ir.bo.DBUserRemoteControl;
import cc.miterio.wioi.util.ScreenInfo;

import java.util.List;

/**
 * The remote controls bound to one IR transponder: row layout infrareditem_radio with the name
 * (infraRedradio_title) and the type icon (infraRedradio_rb).
 */
public class IrControlListAdapter extends BaseAdapter {
	private List<DBUserRemoteControl> controls;
	private LayoutInflater inflater;
	private ScreenInfo screenInfo;

	public IrControlListAdapter(Activity activity, List<DBUserRemoteControl> controls) {
		this.controls = controls;
		this.inflater = LayoutInflater.from(activity);
		this.screenInfo = new ScreenInfo(activity);
	}

	public void setData(List<DBUserRemoteControl> controls) {
		// The list is kept by reference, so later changes to it appear after the next
		// notifyDataSetChanged.
		this.controls = controls;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return controls == null ? 0 : controls.size();
	}

	@Override
	public Object getItem(int position) {
		return controls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The list icon of a remote type. */
	public static int getTypeIcon(String type) {
		// equals is called on the literal, so a null type falls through to the custom icon, as do
		// "04" and any other code.
		if ("01".equals(type)) {
			return R.drawable.tv_control_icon;
		} else if ("02".equals(type)) {
			return R.drawable.air_control_icon;
		} else if ("03".equals(type)) {
			return R.drawable.topbox_control_icon;
		}
		return R.drawable.custom_control_icon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Inflation and view lookup run only for a new row; a recycled row reuses the holder from
		// its tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.infrareditem_radio, null);
			// Multiplying before dividing keeps integer math from truncating 88/1136 to 0; on a
			// 1920-pixel-high screen the row is 1920*88/1136 = 148 pixels.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, screenInfo.getHeight() * 88 / 1136));
			vh.title = (TextView) convertView.findViewById(R.id.infraRedradio_title);
			vh.icon = (ImageView) convertView.findViewById(R.id.infraRedradio_rb);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		DBUserRemoteControl control = controls.get(position);
		vh.title.setText(control.name);
		vh.icon.setImageResource(getTypeIcon(control.type));
		return convertView;
	}

	private class ViewHolder {
		TextView title;
		ImageView icon;
	}
}
