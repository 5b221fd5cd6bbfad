/*
 * Backs a three-row side menu. The constructor loads three labels and derives a row height from
 * the screen height. getView reuses or inflates a row, then resets its text size, background,
 * icon, label and layout params on every call, so recycled rows carry no leftover state. The
 * labels in obtainData and the cases in setIcon are matched by index.
 */
package cc.miterio.wioi.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.util.PhoneUtil;

public class LeftMenuAdapter extends BaseAdapter {

	private String[] content;
	private LayoutInflater inflater;
	private Resources res;
	private int[] r;
	private AbsListView.LayoutParams lp = null;
	private int itemH;

	public LeftMenuAdapter(Activity activity) {
		res = activity.getResources();
		content = obtainData(res);
		inflater = LayoutInflater.from(activity);
		r = PhoneUtil.getViewWandH(activity);
		// Index 1 of the array is used as the screen height, scaled to 80 per 1136. For example,
		// 1920 * 80 / 1136 = 135 px, with integer division truncating.
		itemH = r[1] * 80 / 1136;

	}

	@Override
	public int getCount() {
		return content.length;
	}

	@Override
	public Object getItem(int position) {
		return content[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		Holder holder = null;
		if (null == convertView) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.left_menu_item, null);
			holder.name_tv = (TextView) convertView.findViewById(R.id.menu_text);
			holder.icon = (ImageView) convertView.findViewById(R.id.menu_icon);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The shared field is replaced with a new params object on each call, so no two rows share
		// one instance.
		lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemH);
		// getDimensionPixelSize already returns pixels, so the unit is given as PX to keep the
		// size from being scaled a second time.
		holder.name_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				res.getDimensionPixelSize(R.dimen.text_eighteensp));
		holder.icon.setVisibility(View.VISIBLE);
		convertView.setBackgroundResource(R.color.menu_itme_selector);
		int iconId = setIcon(position);
		holder.icon.setImageResource(iconId);
		holder.name_tv.setText(content[position]);
		convertView.setLayoutParams(lp);
		return convertView;
	}

	private int setIcon(int position) {
		// Positions outside 0 to 2 return 0 rather than a drawable id.
		int iconId = 0;
		switch (position) {
		case 0:
			iconId = R.drawable.headpass; // 首页
			break;
		case 1:
			iconId = R.drawable.add_device;
			break;
		case 2:
			iconId = R.drawable.yunbackup;// 数据同步
			break;
		default:
			break;
		}
		return iconId;
	}

	private class Holder {
		private TextView name_tv;
		private ImageView icon;
	}

	private String[] obtainData(Resources resources) {
		String[] strings = { resources.getString(R.string.homepage),
				resources.getString(R.string.add_newdevice),
				resources.getString(R.string.dataSync_string)

		};
		return strings;

	}

}
