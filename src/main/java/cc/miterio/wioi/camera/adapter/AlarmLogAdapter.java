/*
 * List adapter over an in-memory list of alarm log entries, filled by addAlarmLog and emptied by
 * clearAllAlarmLog. Neither method calls notifyDataSetChanged, so the caller must do so after
 * changing the list. getView builds each two-line row in code once and reuses it through a Holder
 * kept in the view's tag.
 */
package cc.miterio.wioi.camera.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.wioi.camera.bo.AlarmLogBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a camera's alarm log: the alarm text with the camera name, and its time. Rows are built
 * in code.
 */
public class AlarmLogAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Display order is the order of addition; null beans are skipped on add.
	 */
	private final List<AlarmLogBean> logs = new ArrayList<AlarmLogBean>();

	public AlarmLogAdapter(Context context) {
		this.context = context;
	}

	public void addAlarmLog(AlarmLogBean bean) {
		if (bean != null) {
			logs.add(bean);
		}
	}

	public void clearAllAlarmLog() {
		logs.clear();
	}

	@Override
	public int getCount() {
		return logs.size();
	}

	@Override
	public Object getItem(int position) {
		return logs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A recycled view without a Holder tag is not reused but replaced by a new row built here.
		if (convertView == null || !(convertView.getTag() instanceof Holder)) {
			// 10 dp padding in pixels, for example 30 on a density of 3.0.
			int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			holder = new Holder();
			holder.content = new TextView(context);
			holder.content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			holder.content.setTextColor(Color.BLACK);
			holder.time = new TextView(context);
			holder.time.setTextColor(Color.GRAY);
			row.addView(holder.content);
			row.addView(holder.time);
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (Holder) convertView.getTag();
		}
		AlarmLogBean bean = logs.get(position);
		// The camera name, when set, comes first, followed by two spaces. Null fields show as
		// empty text, not as "null".
		String name = bean.getCamName() != null ? bean.getCamName() + "  " : "";
		holder.content.setText(name + (bean.getContent() != null ? bean.getContent() : ""));
		holder.time.setText(bean.getCreatetime() != null ? bean.getCreatetime() : "");
		return convertView;
	}

	private static class Holder {
		TextView content;
		TextView time;
	}
}
