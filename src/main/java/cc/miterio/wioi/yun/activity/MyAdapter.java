/*
 * Builds each spinner row in code: a 24 dp icon next to a white 15 sp label, padded by 8 dp. The
 * first call for a row creates the views and stores a ViewHolder in the row's tag. Recycled rows
 * reuse those views and only get the new icon and name.
 */
package cc.miterio.wioi.yun.activity;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter of the music player: each row shows the entry's icon and label.
 */
public class MyAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The list may be null, in which case the count is 0.
	 */
	private List<Simple> list;

	public MyAdapter(Context context, List<Simple> list) {
		this.context = context;
		this.list = list;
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
		// Row ids are just positions, so they change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is built only when the spinner has none to reuse.
		if (convertView == null) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			int pad = dp(8);
			row.setPadding(pad, pad, pad, pad);
			holder = new ViewHolder();
			holder.icon = new ImageView(context);
			row.addView(holder.icon, new LinearLayout.LayoutParams(dp(24), dp(24)));
			holder.name = new TextView(context);
			holder.name.setTextColor(Color.WHITE);
			holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			holder.name.setPadding(dp(6), 0, 0, 0);
			row.addView(holder.name, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			row.setTag(holder);
			convertView = row;
		} else {
			// A recycled row carries its holder in the tag, so no views are looked up or created.
			holder = (ViewHolder) convertView.getTag();
		}
		Simple item = list.get(position);
		holder.icon.setImageResource(item.getImageId());
		holder.name.setText(item.getName());
		return convertView;
	}

	private int dp(int v) {
		// Converts dp to pixels, rounding to the nearest pixel: at density 1.75, dp(6) =
		// (int)(10.5 + 0.5) = 11.
		return (int) (v * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private static class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
