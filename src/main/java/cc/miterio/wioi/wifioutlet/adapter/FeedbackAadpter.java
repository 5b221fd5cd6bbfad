/*
 * Adapts a fixed array of strings to a list, building each row in code as a centred 16sp
 * black-on-white TextView and reusing any TextView the list hands back; positions double as item
 * ids.
 */
package cc.miterio.wioi.wifioutlet.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * A plain list of texts, one centred row per entry (used for the camera image settings menu).
 */
public class FeedbackAadpter extends BaseAdapter {

	private final String[] items;
	private final Activity activity;

	public FeedbackAadpter(String[] items, Activity activity) {
		// A null array becomes an empty one, so getCount returns 0 and no row is ever requested.
		this.items = items != null ? items : new String[0];
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		// Only a recycled TextView is reused; null or any other view gets a new one, so the
		// styling below runs once per new row.
		if (convertView instanceof TextView) {
			tv = (TextView) convertView;
		} else {
			tv = new TextView(activity);
			// 12dp in pixels, truncated by the cast: density 1.5 gives 18, density 2.0 gives 24.
			int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
			tv.setPadding(pad, pad, pad, pad);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setTextColor(Color.BLACK);
			tv.setBackgroundColor(Color.WHITE);
			tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		tv.setText(items[position]);
		return tv;
	}
}
