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
import cc.miterio.wioi.ir.adapter.ForecastAdapter;
import cc.miterio.wioi.ir.bo.DBChannelType;
import cc.miterio.wioi.ir.dao.TvChannelDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel-category tab of ControlBasedActivity (layout fragment_channel): the categories seeded in the database, in a list
 * that setScrollviewVisibility shows and hides; a category's programmes (ForecastAdapter, chType), the first
 * category's at first, in forecast_listview. The tab type is the "fragment" argument.
 */
public class ChannelFragment extends Fragment {
	private ListView typeList;

	/**
	 * @param type the tab type, stored as argument "fragment"
	 */
	public static ChannelFragment newInstance(String type) {
		ChannelFragment fragment = new ChannelFragment();
		Bundle args = new Bundle();
		args.putString("fragment", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_channel, container, false);
		typeList = (ListView) view.findViewById(R.id.listview);
		List<String> names = new ArrayList<String>();
		final List<String> ids = new ArrayList<String>();
		for (DBChannelType type : new TvChannelDao(getActivity()).queryChannelTypes()) {
			names.add(type.name);
			ids.add(type.id + "");
		}
		typeList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
		ListView programmeList = (ListView) view.findViewById(R.id.forecast_listview);
		final ForecastAdapter forecast = new ForecastAdapter(getActivity());
		programmeList.setAdapter(forecast);
		programmeList.setOnItemClickListener(forecast);
		typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				forecast.load("chType", ids.get(position));
			}
		});
		if (!ids.isEmpty()) {
			forecast.load("chType", ids.get(0));
		}
		return view;
	}

	/**
	 * Shows the category list when hidden and hides it when shown (the tab was tapped again).
	 */
	public void setScrollviewVisibility() {
		if (typeList != null) {
			typeList.setVisibility(typeList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	}
}
