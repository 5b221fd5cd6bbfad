/*
 * Shows every channel of the current remote and toggles a channel's favourite mark when it is
 * tapped. The channels list and the names list run in parallel by index: onResume reloads
 * channels, and showNames rebuilds names from them. A tap therefore finds its channel at the same
 * position, saves the flipped is_love value, and redraws the list.
 */
package cc.miterio.wioi.ir.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
 * Channel manager tab of ControlBasedActivity (layout program_manager, list listview): every
 * channel of the current remote; a tap makes it a favourite or not (is_love), saved at once. The
 * tab type is the "fragment" argument.
 */
public class ProgramManagerFragment extends Fragment implements AdapterView.OnItemClickListener {
	private ArrayAdapter<String> adapter;
	/**
	 * This is the adapter's backing list, so it is cleared and refilled rather than replaced.
	 */
	private List<String> names = new ArrayList<String>();
	/**
	 * Row i of the list is channels.get(i); showNames keeps the two lists the same length.
	 */
	private List<DBIrChannelNo> channels = new ArrayList<DBIrChannelNo>();

	/**
	 * @param type the tab type, stored as argument "fragment"
	 */
	public static ProgramManagerFragment newInstance(String type) {
		ProgramManagerFragment fragment = new ProgramManagerFragment();
		Bundle args = new Bundle();
		args.putString("fragment", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.program_manager, container, false);
		ListView listView = (ListView) view.findViewById(R.id.listview);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		channels.clear();
		MicroSmartApplication application = MicroSmartApplication.getInstance();
		DBUserRemoteControl control = application.getNowUsercontrol();
		// With no current remote, channels stays empty and so does the list.
		if (control != null) {
			channels.addAll(new UserDatabase(getActivity()).queryChannelNumbers(control.id + "",
					application.getU_id(), false));
		}
		showNames();
	}

	private void showNames() {
		names.clear();
		for (DBIrChannelNo channel : channels) {
			// Favourites are prefixed with a star and a space; other channels show their bare
			// name.
			names.add(("1".equals(channel.is_love) ? "\u2605 " : "") + channel.channel_name);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DBIrChannelNo channel = channels.get(position);
		// "1" becomes "0", and any other value becomes "1"; the change is saved before the rows
		// are redrawn.
		channel.is_love = "1".equals(channel.is_love) ? "0" : "1";
		new UserDatabase(getActivity()).saveOrUpdateDBIrChannelNo(channel);
		showNames();
	}
}
