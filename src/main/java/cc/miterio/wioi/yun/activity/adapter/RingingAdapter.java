package cc.miterio.wioi.yun.activity.adapter;

import android.content.Context;

import java.util.List;

/**
 * Files of one Yunduo folder to pick an alarm ring from (single selection).
 */
public class RingingAdapter extends SelectableListAdapter<String> {

	public RingingAdapter(Context context, List<String> list) {
		super(context, list);
	}

	@Override
	protected String getLabel(String item) {
		return item;
	}
}
