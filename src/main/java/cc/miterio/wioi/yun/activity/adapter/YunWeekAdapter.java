package cc.miterio.wioi.yun.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cc.miterio.wioi.R;

import java.util.Map;

/**
 * The rows of the repeat-day picker (R.array.yunweek: once, the seven days, every day). A row is
 * marked when its position is a key of the map the screen keeps.
 */
public class YunWeekAdapter extends BaseAdapter {

	private Context context;
	private String[] weeks;
	private Map<Integer, Integer> selected;

	public YunWeekAdapter(Context context, Map<Integer, Integer> selected) {
		this.context = context;
		this.selected = selected;
		this.weeks = context.getResources().getStringArray(R.array.yunweek);
	}

	@Override
	public int getCount() {
		return weeks.length;
	}

	@Override
	public Object getItem(int position) {
		return weeks[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowViews.Holder h;
		if (convertView == null || !(convertView.getTag() instanceof RowViews.Holder)) {
			h = RowViews.create(context, false, false, false);
		} else {
			h = (RowViews.Holder) convertView.getTag();
		}
		h.title.setText(weeks[position]);
		RowViews.setSelected(h, selected != null && selected.containsKey(position));
		return h.row;
	}
}
