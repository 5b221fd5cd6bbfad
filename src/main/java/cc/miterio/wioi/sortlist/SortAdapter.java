/*
 * getView shows a heading on a row only when getSectionForPosition (the row's upper-cased first
 * letter) and getPositionForSection (the first row with that letter) agree. On a list grouped by
 * letter, this puts one heading above each group. getPositionForSection scans from the start, so
 * every getView costs time proportional to the list length. The adapter keeps the list it is given
 * as is, and updateListView replaces it and refreshes the rows. Rows are built in code, and their
 * two TextViews are kept in a Holder tag for reuse.
 */
package cc.miterio.wioi.sortlist;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.wioi.yun.bo.BroadcastModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Radio stations sorted by letter; the first station of each letter carries the letter as a
 * heading above it.
 */
public class SortAdapter extends BaseAdapter {

	private Context context;
	private List<BroadcastModel> list;

	public SortAdapter(Context context, List<BroadcastModel> list) {
		this.context = context;
		// A null list becomes empty, so getCount, getItem and getView never see null.
		this.list = list != null ? list : new ArrayList<BroadcastModel>();
	}

	/**
	 * Shows another list (e.g. the result of a search).
	 */
	public void updateListView(List<BroadcastModel> list) {
		this.list = list != null ? list : new ArrayList<BroadcastModel>();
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
		// Ids are positions, so they change meaning when updateListView swaps the list.
		return position;
	}

	/**
	 * @return the sort letter of the station at position, or 0 if it has none
	 */
	public int getSectionForPosition(int position) {
		String s = list.get(position).getSortLetters();
		// Returns a character code. Example: sort letters "b" → 'B' (66). A SideBar letter maps
		// with LETTERS[i].charAt(0), and "#" gives '#'.
		return s == null || s.length() == 0 ? 0 : Character.toUpperCase(s.charAt(0));
	}

	/**
	 * @param section a letter such as 'B' or '#'
	 * @return the first position with that letter, or -1
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String s = list.get(i).getSortLetters();
			// Upper-casing makes "b" and "B" the same section, matching getSectionForPosition.
			if (s != null && s.length() > 0 && Character.toUpperCase(s.charAt(0)) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		// Views without a Holder tag were not built here, so they are not reused.
		if (convertView == null || !(convertView.getTag() instanceof Holder)) {
			h = new Holder();
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			h.letter = new TextView(context);
			h.letter.setTextColor(Color.rgb(102, 102, 102));
			h.letter.setBackgroundColor(Color.rgb(238, 238, 238));
			h.letter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			h.letter.setPadding(dp(16), dp(4), dp(16), dp(4));
			row.addView(h.letter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			h.title = new TextView(context);
			h.title.setTextColor(Color.rgb(51, 51, 51));
			h.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			h.title.setPadding(dp(16), dp(12), dp(16), dp(12));
			row.addView(h.title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			row.setTag(h);
			convertView = row;
		} else {
			h = (Holder) convertView.getTag();
		}
		BroadcastModel model = list.get(position);
		int section = getSectionForPosition(position);
		// Example: letters A, A, B. Row 1 has section 'A', whose first row is 0, so no heading.
		// Row 2 has 'B', first at 2, so a heading. Rows without a letter (section 0) never get
		// one. The heading shows the full sort-letters text.
		if (section != 0 && position == getPositionForSection(section)) {
			h.letter.setVisibility(View.VISIBLE);
			h.letter.setText(model.getSortLetters());
		} else {
			// Hiding must be explicit because a reused row may still show a heading from an
			// earlier position.
			h.letter.setVisibility(View.GONE);
		}
		h.title.setText(model.getBroadcast());
		return convertView;
	}

	private int dp(int v) {
		// dp to pixels, rounded. Example: 12 dp at density 1.5 → 18 + 0.5 → 18 px.
		return (int) (v * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private static class Holder {
		TextView letter;
		TextView title;
	}
}
