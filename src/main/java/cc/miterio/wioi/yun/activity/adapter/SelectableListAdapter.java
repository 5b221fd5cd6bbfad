package cc.miterio.wioi.yun.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * List of items with a set of selected positions, shown as rows with a check mark. Subclasses
 * say how an item is labelled. Used for the single- and multi-select lists of the Yunduo screens:
 * {@link #removeOtherSe(int)} selects one row only, {@link #addSelected(int)} and
 * {@link #removeSelected(int)} toggle rows of a multi-selection.
 */
public abstract class SelectableListAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> list;
	private final Set<Integer> selected = new TreeSet<Integer>();

	public SelectableListAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list != null ? list : new ArrayList<T>();
	}

	/**
	 * Replaces the items, clears the selection and redraws.
	 */
	public void setList(List<T> list) {
		this.list = list != null ? list : new ArrayList<T>();
		selected.clear();
		notifyDataSetChanged();
	}

	public boolean isItemSelected(int position) {
		return selected.contains(position);
	}

	public void addSelected(int position) {
		selected.add(position);
	}

	public void removeSelected(int position) {
		selected.remove(position);
	}

	/**
	 * Clears the whole selection.
	 */
	public void removeselected() {
		selected.clear();
	}

	/**
	 * Selects only the given position.
	 */
	public void removeOtherSe(int position) {
		selected.clear();
		selected.add(position);
	}

	protected abstract String getLabel(T item);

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
			h = RowViews.create(context, false, false, false);
		} else {
			h = (RowViews.Holder) convertView.getTag();
		}
		T item = list.get(position);
		h.title.setText(getLabel(item));
		RowViews.setSelected(h, isItemSelected(position));
		return h.row;
	}
}
