/*
 * Loads the brands of one device type from the server and returns the brand the user taps. The
 * request goes out from initView. The response fills selects for display and is also kept in
 * brands, so a tapped position can be mapped back to its brand's e1 name and e2 id. Tapping a row
 * or the back arrow both end in finish, which always hands back the two extras.
 */
package cc.miterio.wioi.ir.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.ir.adapter.RadioAdapter;
import cc.miterio.wioi.ir.bo.BrandJson;
import cc.miterio.wioi.ir.bo.SelectInfo;
import cc.miterio.wioi.ir.internet.BaseRequestCallBack;
import cc.miterio.wioi.ir.internet.HttpRequest;
import cc.miterio.wioi.util.ToastUtil;

import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Brand choice of the share screen (layout activity_select_brand, search bar hidden): the IR code
 * server's brands of extra "brandType". Always returns extras "brandName" and "brandId" ("" when
 * nothing was chosen).
 */
public class ShareChooseBrandActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
	/**
	 * Rows appear in the order of brands.e, so a list position indexes both lists alike.
	 */
	private List<SelectInfo> selects = new ArrayList<SelectInfo>();
	private RadioAdapter adapter;
	/**
	 * Stays null until a non-empty response arrives; until then there are no rows to tap.
	 */
	private BrandJson brands;
	/**
	 * Both start as "" so that finish has something to return when nothing was picked.
	 */
	private String brandName = "";
	private String brandId = "";

	@Override
	protected int getContentViewID() {
		return R.layout.activity_select_brand;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		ImageView titleBack = (ImageView) getView(R.id.title_back);
		titleBack.setOnClickListener(this);
		TextView titleContent = (TextView) getView(R.id.title_content);
		titleContent.setText(R.string.chooseBrand);
		getView(R.id.title_more).setVisibility(View.INVISIBLE);
		View searchBar = getView(R.id.brand_searchBar);
		if (searchBar != null) {
			searchBar.setVisibility(View.GONE);
		}
		ListView listView = (ListView) getView(R.id.select_brand_listview);
		adapter = new RadioAdapter(this, selects);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		RequestParams params = new RequestParams("UTF-8");
		params.addQueryStringParameter("equNo", getIntent().getStringExtra("brandType"));
		// Passes a null name, so the request is not narrowed by a name.
		params.addQueryStringParameter("name", null);
		HttpRequest.getInstance().sendRequest(callBack, "http://ir-server.example:8888/enterainment/getEqu", params);
	}

	BaseRequestCallBack<BrandJson> callBack = new BaseRequestCallBack<BrandJson>(BrandJson.class) {
		@Override
		public void successCallBack(BrandJson result) {
			// A null or empty answer leaves the previous rows, if any, in place and shows
			// noGetData.
			if (result != null && result.e != null && result.e.size() > 0) {
				brands = result;
				selects.clear();
				for (BrandJson.BrandJsonItem item : result.e) {
					selects.add(new SelectInfo(item.e1, false));
				}
				adapter.notifyDataSetChanged();
			} else {
				ToastUtil.showToast(ShareChooseBrandActivity.this, R.string.noGetData);
			}
		}

		@Override
		public void failureCallBack(String msg) {
			ToastUtil.showToast(ShareChooseBrandActivity.this, R.string.dataGetFail);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The name and id are taken from the kept response, not from the row, and null fields
		// become "".
		BrandJson.BrandJsonItem item = brands.e.get(position);
		brandName = item.e1 != null ? item.e1 : "";
		brandId = item.e2 != null ? item.e2 : "";
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
		}
	}

	/** Every way out returns the (possibly empty) brand. */
	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra("brandName", brandName);
		data.putExtra("brandId", brandId);
		setResult(RESULT_OK, data);
		super.finish();
	}
}
