package cc.miterio.wioi.ir.activity;

import cc.miterio.wioi.R;
import cc.miterio.wioi.ir.bo.DBChannelType;
import cc.miterio.wioi.ir.dao.TvChannelDao;

import java.util.List;

/**
 * Channel-category tab of ControlBasedActivity (layout fragment_channel): as ContentFragment, over the channel
 * categories seeded in the database, their programmes asked for by chType.
 */
public class ChannelFragment extends ContentFragment {

	/**
	 * @param type the tab type, stored as argument "fragment"
	 */
	public static ChannelFragment newInstance(String type) {
		return withType(new ChannelFragment(), type);
	}

	@Override
	protected int layout() {
		return R.layout.fragment_channel;
	}

	@Override
	protected String kind() {
		return "chType";
	}

	@Override
	protected void categories(List<String> names, List<String> ids) {
		for (DBChannelType type : new TvChannelDao(getActivity()).queryChannelTypes()) {
			names.add(type.name);
			ids.add(type.id + "");
		}
	}
}
