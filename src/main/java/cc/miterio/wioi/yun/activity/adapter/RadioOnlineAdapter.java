package cc.miterio.wioi.yun.activity.adapter;

import android.content.Context;

import cc.miterio.wioi.yun.bo.BroadcastModel;

import java.util.List;

/**
 * The user's favourite radio stations; the station being played is marked, chosen by row
 * ({@link #setPosition(int)}) or by name ({@link #setRadiaName(String)}).
 */
public class RadioOnlineAdapter extends SelectableListAdapter<BroadcastModel> {

	/** Name of the station being played, kept across {@link #setList(List)}. */
	private String playingName;

	public RadioOnlineAdapter(Context context, List<BroadcastModel> list) {
		super(context, list);
	}

	@Override
	public void setList(List<BroadcastModel> list) {
		super.setList(list);
		if (playingName != null) {
			setRadiaName(playingName);
		}
	}

	/**
	 * Marks the row at position as playing and redraws.
	 */
	public void setPosition(int position) {
		if (position >= 0 && position < list.size()) {
			playingName = list.get(position).getBroadcast();
		}
		removeOtherSe(position);
		notifyDataSetChanged();
	}

	/**
	 * Marks the row whose station has this name (none if no row has it) and redraws.
	 */
	public void setRadiaName(String name) {
		playingName = name;
		removeselected();
		if (name != null) {
			for (int i = 0; i < list.size(); i++) {
				if (name.equals(list.get(i).getBroadcast())) {
					addSelected(i);
					break;
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	protected String getLabel(BroadcastModel item) {
		return item.getBroadcast();
	}
}
