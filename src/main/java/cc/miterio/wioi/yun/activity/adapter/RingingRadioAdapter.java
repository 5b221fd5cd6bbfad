package cc.miterio.wioi.yun.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cc.miterio.wioi.yun.bo.BroadcastModel;

import java.util.List;

/**
 * Radio stations sorted by the first letter of their pinyin, to pick an alarm ring from (single
 * selection). The first row of each letter shows the letter as a second line.
 */
public class RingingRadioAdapter extends SelectableListAdapter<BroadcastModel> {

	public RingingRadioAdapter(Context context, List<BroadcastModel> list) {
		super(context, list);
	}

	/**
	 * @param section the letter (e.g. 'B' or '#')
	 * @return the first row with that sort letter, or -1 if there is none
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			String letters = list.get(i).getSortLetters();
			if (letters != null && letters.length() > 0 && Character.toUpperCase(letters.charAt(0)) == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the sort letter of the row at position, or 0 if it has none
	 */
	public int getSectionForPosition(int position) {
		String letters = list.get(position).getSortLetters();
		return letters != null && letters.length() > 0 ? Character.toUpperCase(letters.charAt(0)) : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowViews.Holder h;
		if (convertView == null || !(convertView.getTag() instanceof RowViews.Holder)) {
			h = RowViews.create(context, true, false, false);
		} else {
			h = (RowViews.Holder) convertView.getTag();
		}
		BroadcastModel item = list.get(position);
		h.title.setText(item.getBroadcast());
		int section = getSectionForPosition(position);
		if (section != 0 && position == getPositionForSection(section)) {
			h.sub.setVisibility(View.VISIBLE);
			h.sub.setText(String.valueOf((char) section));
		} else {
			h.sub.setVisibility(View.GONE);
		}
		RowViews.setSelected(h, isItemSelected(position));
		return h.row;
	}

	@Override
	protected String getLabel(BroadcastModel item) {
		return item.getBroadcast();
	}
}
