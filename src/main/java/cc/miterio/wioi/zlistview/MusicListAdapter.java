package cc.miterio.wioi.zlistview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Spinner adapter over fixed labels: white text in the title bar, dark rows in the drop-down.
 */
public class MusicListAdapter extends BaseAdapter {

	private Context context;
	private String[] labels;

	public MusicListAdapter(Context context, String[] labels) {
		this.context = context;
		// A null array becomes an empty one, so getCount returns 0 and the spinner shows no rows.
		this.labels = labels != null ? labels : new String[0];
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return labels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = textView(convertView, 18);
		tv.setTextColor(Color.WHITE);
		tv.setText(labels[position]);
		return tv;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView tv = textView(convertView, 16);
		tv.setTextColor(Color.WHITE);
		int pad = dp(12);
		// Replaces the 6 dp padding set in textView. At density 2.0 this gives 48 px left and
		// right and 24 px top and bottom.
		tv.setPadding(pad * 2, pad, pad * 2, pad);
		tv.setText(labels[position]);
		return tv;
	}

	private TextView textView(View convertView, int sp) {
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		int pad = dp(6);
		tv.setPadding(pad, pad, pad, pad);
		return tv;
	}

	private int dp(int v) {
		// Adds 0.5 before truncating, which rounds to the nearest pixel: 6 dp at density 1.5 gives
		// 9.0 + 0.5, so 9 px.
		return (int) (v * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
