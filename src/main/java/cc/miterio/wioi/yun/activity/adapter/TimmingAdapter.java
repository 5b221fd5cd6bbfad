package cc.miterio.wioi.yun.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cc.miterio.wioi.R;
import cc.miterio.wioi.wifioutlet.bo.Timing;

import java.util.ArrayList;
import java.util.List;

/**
 * The Yunduo's timers: time, repeat days and an on/off switch per row. The switch carries its
 * row's {@link Timing} as tag and calls the listener the screen gives.
 */
public class TimmingAdapter extends BaseAdapter {

	private Context context;
	private List<Timing> list;
	private View.OnClickListener switchListener;

	public TimmingAdapter(Context context, List<Timing> list, View.OnClickListener switchListener) {
		this.context = context;
		this.list = list != null ? list : new ArrayList<Timing>();
		this.switchListener = switchListener;
	}

	/**
	 * Replaces the timers and redraws.
	 */
	public void refresh(List<Timing> list) {
		this.list = list != null ? list : new ArrayList<Timing>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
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
		RowViews.Holder h;
		if (convertView == null || !(convertView.getTag() instanceof RowViews.Holder)) {
			h = RowViews.create(context, true, false, true);
		} else {
			h = (RowViews.Holder) convertView.getTag();
		}
		Timing timing = list.get(position);
		h.title.setText(String.format("%02d:%02d", timing.getHour(), timing.getMinute()));
		h.sub.setText(weekText(timing.getWeek()));
		h.switcher.setImageResource(timing.getValue() == 1 ? R.drawable.kaiguan2 : R.drawable.kaiguan1);
		h.switcher.setTag(timing);
		h.switcher.setOnClickListener(switchListener);
		return h.row;
	}

	/**
	 * Repeat days as text. Bit v-1 of week stands for day value v (1 Monday .. 7 Sunday); 0 is a
	 * single run and 255 every day. R.array.week_abbreviation starts with Sunday.
	 */
	private String weekText(int week) {
		if (week == 0) {
			return context.getString(R.string.single);
		}
		if (week == 255) {
			return context.getString(R.string.everyday);
		}
		String[] names = context.getResources().getStringArray(R.array.week_abbreviation);
		StringBuilder sb = new StringBuilder();
		for (int key = 1; key <= 7 && key <= names.length; key++) {
			int day = key == 1 ? 7 : key - 1;
			if ((week & (1 << (day - 1))) != 0) {
				sb.append(names[key - 1]).append(' ');
			}
		}
		return sb.toString().trim();
	}
}
