/*
 * Lists the names of the current remote's favourite channels. The list is rebuilt from the
 * database on every onResume, so channels marked elsewhere, such as in the channel manager tab,
 * appear when this tab comes back into view.
 */
package cc.miterio.wioi.ir.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.ir.bo.DBIrChannelNo;
import cc.miterio.wioi.ir.bo.DBUserRemoteControl;
import cc.miterio.wioi.ir.dao.UserDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourites tab of ControlBasedActivity (layout fragment_like, list like_lv): the favourite
 * channels (is_love "1") of the current remote. The tab type is the "fragment" argument.
 */
public class LikeFragment extends Fragment {
	/**
	 * The adapter is built around names, so names is cleared and refilled in place, never
	 * replaced.
	 */
	private ArrayAdapter<String> adapter;
	private List<String> names = new ArrayList<String>();

	/**
	 * @param type the tab type, stored as argument "fragment"
	 */
	public static LikeFragment newInstance(String type) {
		LikeFragment fragment = new LikeFragment();
		Bundle args = new Bundle();
		args.putString("fragment", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_like, container, false);
		ListView likeList = (ListView) view.findViewById(R.id.like_lv);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names);
		likeList.setAdapter(adapter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		names.clear();
		MicroSmartApplication application = MicroSmartApplication.getInstance();
		DBUserRemoteControl control = application.getNowUsercontrol();
		// With no current remote, the list stays empty.
		if (control != null) {
			for (DBIrChannelNo channel : new UserDatabase(getActivity()).queryChannelNumbers(control.id + "",
					application.getU_id(), false)) {
				// Only channels whose is_love is exactly "1" are listed.
				if ("1".equals(channel.is_love)) {
					names.add(channel.channel_name);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
}
