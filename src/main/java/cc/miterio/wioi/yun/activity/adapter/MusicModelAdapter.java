package cc.miterio.wioi.yun.activity.adapter;

import android.content.Context;

import java.util.List;

/**
 * Files on the Yunduo (songs, stories, sleep music) with single or multi selection.
 */
public class MusicModelAdapter extends SelectableListAdapter<String> {

	public MusicModelAdapter(Context context, List<String> list) {
		super(context, list);
	}

	@Override
	protected String getLabel(String item) {
		return item;
	}
}
