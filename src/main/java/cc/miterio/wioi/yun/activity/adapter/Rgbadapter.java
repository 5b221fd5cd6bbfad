/*
 * Renders each device as a rounded text cell whose fill, border and text colour come from the
 * checked entry at the same position. The adapter only reads devices and checked, so after the
 * screen flips an entry it must call notifyDataSetChanged before the cell redraws.
 */
package cc.miterio.wioi.yun.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.miterio.wioi.wifioutlet.bo.WifiDevices;

import java.util.List;

/**
 * Strip of Yunduos the lamp screen sends to: one cell per device, highlighted when its entry of
 * the shared check array is 1. The array belongs to the screen, which flips it on taps.
 */
public class Rgbadapter extends BaseAdapter {

	private Context context;
	private List<WifiDevices> devices;
	/**
	 * Indexed like devices; a missing or short array leaves cells unmarked instead of failing.
	 */
	private int[] checked;

	public Rgbadapter(Context context, List<WifiDevices> devices, int[] checked) {
		this.context = context;
		this.devices = devices;
		this.checked = checked;
	}

	@Override
	public int getCount() {
		return devices == null ? 0 : devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell;
		// Only TextView cells are reused; the styling is set once at creation and kept across
		// rebinds.
		if (convertView instanceof TextView) {
			cell = (TextView) convertView;
		} else {
			cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			cell.setSingleLine(true);
			cell.setEllipsize(TextUtils.TruncateAt.END);
			cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			int pad = RowViews.dp(context, 4);
			cell.setPadding(pad, pad, pad, pad);
			cell.setMinHeight(RowViews.dp(context, 36));
		}
		WifiDevices device = devices.get(position);
		String name = device.getName();
		// Every device with a null or empty name shows the same fallback label.
		cell.setText(name == null || "".equals(name) ? "云朵RGB" : name);
		// With checked {1, 0}, for example, the third cell is off because position 2 lies past the
		// array.
		boolean on = checked != null && position < checked.length && checked[position] == 1;
		// A fresh drawable is made on each bind because fill and stroke change with the check
		// state.
		GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius(RowViews.dp(context, 6));
		bg.setStroke(RowViews.dp(context, 1), on ? RowViews.MARK_COLOR : Color.LTGRAY);
		bg.setColor(on ? RowViews.MARK_COLOR : Color.TRANSPARENT);
		cell.setBackgroundDrawable(bg);
		cell.setTextColor(on ? Color.WHITE : Color.LTGRAY);
		return cell;
	}
}
