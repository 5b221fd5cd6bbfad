package cc.miterio.wioi.addmusic;

import android.content.Context;

import cc.miterio.wioi.yun.activity.adapter.SelectableListAdapter;

import java.util.List;
import java.util.Map;

/**
 * The phone's songs (maps of {@link GetMusicData}) with a multi-selection of those to upload.
 */
public class MyAdapter extends SelectableListAdapter<Map<String, Object>> {

	public MyAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list);
	}

	@Override
	protected String getLabel(Map<String, Object> item) {
		Object title = item.get("TITLE");
		return title != null ? title.toString() : String.valueOf(item.get("URL"));
	}
}
