package cc.miterio.wioi.yun.activity;

import android.content.Context;

import cc.miterio.wioi.yun.activity.adapter.SelectableListAdapter;

import java.util.List;

/**
 * Songs or stories stored on the Yunduo, with single or multi selection.
 */
public class MusicOrStoryAdapter extends SelectableListAdapter<String> {

	public MusicOrStoryAdapter(Context context, List<String> list) {
		super(context, list);
	}

	@Override
	protected String getLabel(String item) {
		return item;
	}
}
