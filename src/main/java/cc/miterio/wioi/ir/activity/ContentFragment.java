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
import cc.miterio.wioi.ir.bo.DBVideoType;
import cc.miterio.wioi.ir.dao.TvChannelDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Programme-content tab of ControlBasedActivity (layout fragment_content): the categories seeded in the database, in a list
 * that setScrollviewVisibility shows and hides; a category's programmes (ForecastAdapter, ftType), the first
 * category's at first, in forecast_listview. The tab type is the "fragment" argument.
 */
public class ContentFragment extends Fragment {
	private ListView typeList;

	/**
	 * @param type the tab type, stored as argument "fragment"
	 */
	public static ContentFragment newInstance(String type) {
		return withType(new ContentFragment(), type);
	}

	static <T extends Fragment> T withType(T fragment, String type) {
		Bundle args = new Bundle();
		args.putString("fragment", type);
		fragment.setArguments(args);
		return fragment;
	}

	/** The tab's layout, holding listview and forecast_listview. */
	protected int layout() {
		return R.layout.fragment_content;
	}

	/** The server's name for this tab's kind of category. */
	protected String kind() {
		return "ftType";
	}

	/** Fills the seeded categories' names and ids. */
	protected void categories(List<String> names, List<String> ids) {
		for (DBVideoType type : new TvChannelDao(getActivity()).queryVideoTypes()) {
			names.add(type.name);
			ids.add(type.id + "");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(layout(), container, false);
		typeList = (ListView) view.findViewById(R.id.listview);
		List<String> names = new ArrayList<String>();
		final List<String> ids = new ArrayList<String>();
		categories(names, ids);
		typeList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
		ListView programmeList = (ListView) view.findViewById(R.id.forecast_listview);
		final ForecastAdapter forecast = new ForecastAdapter(getActivity());
		programmeList.setAdapter(forecast);
		programmeList.setOnItemClickListener(forecast);
		typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				forecast.load(kind(), ids.get(position));
			}
		});
		if (!ids.isEmpty()) {
			forecast.load(kind(), ids.get(0));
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
