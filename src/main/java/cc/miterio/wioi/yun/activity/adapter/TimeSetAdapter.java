package cc.miterio.wioi.yun.activity.adapter;

import android.content.Context;

import cc.miterio.wioi.R;

import java.util.Arrays;

/**
 * The durations of R.array.time (5 minutes to 3 hours), one of them selected.
 */
public class TimeSetAdapter extends SelectableListAdapter<String> {

	public TimeSetAdapter(Context context) {
		super(context, Arrays.asList(context.getResources().getStringArray(R.array.time)));
	}

	@Override
	protected String getLabel(String item) {
		return item;
	}
}
