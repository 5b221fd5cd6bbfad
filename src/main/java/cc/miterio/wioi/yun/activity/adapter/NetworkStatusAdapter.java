package cc.miterio.wioi.yun.activity.adapter;

import android.content.Context;

import java.util.List;

/**
 * Wi-Fi networks the Yunduo sees; the selected row marks the one it is connected to.
 */
public class NetworkStatusAdapter extends SelectableListAdapter<String> {

	public NetworkStatusAdapter(Context context, List<String> list) {
		super(context, list);
	}

	@Override
	protected String getLabel(String item) {
		return item;
	}
}
