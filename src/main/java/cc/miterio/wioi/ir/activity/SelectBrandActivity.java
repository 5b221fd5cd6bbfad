/*
 * Lets the user pick a brand for the remote being added. The device type code on the shared
 * application object sets the title and is sent as the query. The server's brand list fills a
 * single-choice list, and an extra "other" row is added at the end. Tapping a row writes the
 * chosen brand id and name back onto that shared remote and opens the naming screen. The search
 * bar reruns the same request with a name filter. selects and brands stay index-aligned, so a
 * tapped position can look up its brand id.
 */
package cc.miterio.wioi.ir.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.application.AppManager;
import cc.miterio.wioi.application.ControlAddActivityManager;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.ir.adapter.RadioAdapter;
import cc.miterio.wioi.ir.bo.BrandJson;
import cc.miterio.wioi.ir.bo.SelectInfo;
import cc.miterio.wioi.ir.internet.BaseRequestCallBack;
import cc.miterio.wioi.ir.internet.HttpRequest;
import cc.miterio.wioi.ir.util.Helper;
import cc.miterio.wioi.util.PhoneUtil;
import cc.miterio.wioi.util.ToastUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择品牌界面
 */
public class SelectBrandActivity extends BaseFragmentActivity {
	@ViewInject(R.id.brand_searchBar)
	private ViewGroup searchBar;
	@ViewInject(R.id.select_brand_listview)
	private ListView listview;
	@ViewInject(R.id.searchbar_autotxt)
	private AutoCompleteTextView autoTxt;
	/**
	 * Created on the first request and reused for every later one, so repeated searches show the
	 * same dialog.
	 */
	private ProgressDialog proDialog;
	@ViewInject(R.id.title_content)
	private TextView txtTitle;
	@ViewInject(R.id.title_more)
	private ImageView titleMore;
	private String devicetype ;
	private RadioAdapter adapter;
	/**
	 * Last non-empty response; its e list lines up row for row with selects, except for the
	 * "other" row at the end.
	 */
	private BrandJson brands;
	/**
	 * Backing list handed to the adapter; it is changed in place so the adapter sees new rows
	 * after notifyDataSetChanged.
	 */
	private List<SelectInfo> selects;
	private MicroSmartApplication myApp;
	private String deviceId;

	@Override
	protected int getContentViewID() {
		return R.layout.activity_select_brand;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		ControlAddActivityManager.getInstance().addMactivity(this);
		PhoneUtil.setLinearLayoutTitleHeight(this,
				(ViewGroup) findViewById(R.id.selectbrand_title), 106, -1);
		PhoneUtil.setLinearLayoutTitleHeight(this,
				(ViewGroup) findViewById(R.id.search_brand_ll), 100, -1);
		AppManager.getInstance().addActivity(this);
		// Injection must run before any @ViewInject field is used; titleMore and listview below
		// would still be null otherwise.
		ViewUtils.inject(this);
		myApp = MicroSmartApplication.getInstance();
		titleMore.setImageResource(R.drawable.btn_search_select);
		selects = new ArrayList<SelectInfo>();
		adapter = new RadioAdapter(this, selects);
		listview.setAdapter(adapter);
		// Runs last because the request callback needs the adapter and title view to be ready.
		getIntentData();
	}

	private void getIntentData() {
		// Type "01" selects the TV label, "02" the air conditioner label, and any other value
		// falls back to the set-top box label.
		if (myApp.remoteControl.type.equals("01")) {
			devicetype = getString(R.string.TV);
		} else if (myApp.remoteControl.type.equals("02")) {
			devicetype = getString(R.string.airC);
		} else {
			devicetype = getString(R.string.setTopBox);
		}
		txtTitle.setText(getString(R.string.choose) + devicetype+getString(R.string.brand));
		// The raw type code, not the label, is what goes to the server as equNo.
		deviceId = myApp.remoteControl.type;
		getNetWorkData(deviceId, null);
	}

	/**
	 * Shows the progress dialog and sends an asynchronous request whose result arrives in
	 * callBack; a null deviceName asks for the unfiltered list.
	 */
	private void getNetWorkData(String deviceId, String deviceName) {
		if (proDialog == null)
			proDialog = new ProgressDialog(this);
		proDialog.setMessage(getString(R.string.inProcessOfGetData));
		proDialog.show();
		// Query values are encoded as UTF-8, so typed brand names with non-ASCII characters reach
		// the server intact.
		RequestParams params = new RequestParams("UTF-8");
		params.addQueryStringParameter("equNo", deviceId);
		params.addQueryStringParameter("name", deviceName);
		HttpRequest.getInstance().sendRequest(callBack,
				"http://ir-server.example:8888/enterainment/getEqu", params);
	}

	BaseRequestCallBack<BrandJson> callBack = new BaseRequestCallBack<BrandJson>(
			BrandJson.class) {

		@Override
		public void successCallBack(BrandJson result) {
			// Dismissed first so the dialog closes on both the data branch and the empty-result
			// branch.
			proDialog.dismiss();
			// An empty result leaves brands and selects untouched, so a search with no hits keeps
			// the previous list on screen.
			if (null != result && result.e.size() > 0) {
				brands = result;
				clearUpData();
			} else {
				ToastUtil.showToast(SelectBrandActivity.this, R.string.noGetData);
			}
		}

		@Override
		public void failureCallBack(String result) {
			ToastUtil.showToast(SelectBrandActivity.this,
					R.string.dataGetFail);
			proDialog.dismiss();
		}
	};

	/**
	 * Rebuilds selects from brands and drops any previous selection; for example, three brands
	 * give four rows, and "other" sits at index 3.
	 */
	private void clearUpData() {
		selects.clear();
		int size = brands.e.size();
		for (int i = 0; i < size; i++) {
			selects.add(new SelectInfo(brands.e.get(i).e1, false));
		}
		// This row has no entry in brands.e, which is why itemClick checks for the last position
		// before indexing brands.
		selects.add(new SelectInfo(getString(R.string.other), false));
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// Closes the dialog window if the activity ends while a request is still running.
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
		super.onDestroy();
	}

	@OnClick(R.id.title_back)
	public void backClick(View v) {
		finish();
	}

	/**
	 * Only reveals the search bar; the search itself runs from searchBarSrarchClick.
	 */
	@OnClick(R.id.title_more)
	public void searchClick(View v) {
		searchBar.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.searchbar_btn)
	public void searchBarSrarchClick(View v) {
		String text = autoTxt.getText().toString();
		// Blank or whitespace-only input is sent as null, which reloads the full brand list.
		if (text.trim().length() > 0) {
			getNetWorkData(deviceId, text);
		} else {
			getNetWorkData(deviceId, null);
		}
	}

	@OnItemClick(R.id.select_brand_listview)
	public void itemClick(AdapterView<?> av, View v, int position, long id) {
		if (searchBar.getVisibility()==View.VISIBLE) {
			searchBar.setVisibility(View.GONE);
		}
		// Clears every flag before setting one, so exactly one row stays selected.
		Helper.changeAll(selects, false);
		selects.get(position).select = true;
		adapter.notifyDataSetChanged();
		// 选择一个品牌完成
		if(position==selects.size()-1){
			myApp.remoteControl.b_id =  "";
		}else{
			myApp.remoteControl.b_id =  brands.e.get(position).e2; 
		}
		// Reads the list that was just marked, so it must run after the flags above are set.
		myApp.remoteControl.b_name =  Helper.getSelect(selects);
		Intent intent = new Intent(this, EditControlNameActivity.class);
		startActivity(intent);
	}
}
