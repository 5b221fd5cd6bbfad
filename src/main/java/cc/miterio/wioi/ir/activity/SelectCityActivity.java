/*
 * Lists provider cities from the server as single-choice rows. When Next is pressed with a row
 * chosen, it stores the city's id and name, the current remote's id and the user id on the shared
 * tvProvider record, then opens the provider screen. selects and citys.position are index-aligned,
 * so the chosen position looks up the city. Nothing is passed by intent; the next screen reads the
 * shared tvProvider.
 */
package cc.miterio.wioi.ir.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.application.AppManager;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.ir.adapter.RadioAdapter;
import cc.miterio.wioi.ir.bo.CityJson;
import cc.miterio.wioi.ir.bo.DBTvProvider;
import cc.miterio.wioi.ir.bo.SelectInfo;
import cc.miterio.wioi.ir.internet.BaseRequestCallBack;
import cc.miterio.wioi.ir.internet.HttpRequest;
import cc.miterio.wioi.ir.util.Helper;
import cc.miterio.wioi.util.ToastUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市列表
 * 
 */
public class SelectCityActivity extends BaseFragmentActivity {
	@ViewInject(R.id.addprovider_listview)
	private ListView listview;
	@ViewInject(R.id.title_content)
	private TextView txtTitle;
	@ViewInject(R.id.title_more)
	private ImageView titleMore;
	private RadioAdapter adapter;
	private List<SelectInfo> selects;
	private MicroSmartApplication myApp;
	private ProgressDialog proDialog;
	/**
	 * Last successful response; its position list maps row for row onto selects.
	 */
	private CityJson citys;
	/**
	 * Set only when Next finds a selected row.
	 */
	private String cityId;

	@Override
	protected int getContentViewID() {
		return R.layout.activity_addprovider;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		ViewUtils.inject(this);
		myApp = MicroSmartApplication.getInstance();
		txtTitle.setText("选择提供商城市");
		titleMore.setVisibility(View.INVISIBLE);
		selects = new ArrayList<SelectInfo>();
		adapter = new RadioAdapter(this, selects);
		listview.setAdapter(adapter);
		getNetWorkData(getIntent().getStringExtra("cityId"));
	}

	private void getNetWorkData(String cityId) {
		if (proDialog == null)
			proDialog = new ProgressDialog(this);
		proDialog.setMessage("正在获取数据...");
		proDialog.show();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("cityId", null);
		HttpRequest.getInstance().sendRequest(callBack,
				"http://ir-server.example:8888/position/getSupPosition", params);
	}

	BaseRequestCallBack<CityJson> callBack = new BaseRequestCallBack<CityJson>(
			CityJson.class) {

		@Override
		public void successCallBack(CityJson result) {
			// Unlike the brand screen, an empty position list is accepted and simply shows no
			// rows; only a null result shows the no-data toast.
			if (null != result) {
				citys = result;
				clearUpData();
			} else {
				ToastUtil.showToast(SelectCityActivity.this, "没有获取到数据");
			}
			// Dismissed after the list is rebuilt, on both branches.
			proDialog.dismiss();
		}

		@Override
		public void failureCallBack(String result) {
			proDialog.dismiss();
			ToastUtil.showToast(SelectCityActivity.this, "获取数据失败");
		}
	};

	/**
	 * Clears and refills selects from citys.position, so every row starts unselected after a load.
	 */
	private void clearUpData() {
		selects.clear();
		int size = citys.position.size();
		for (int i = 0; i < size; i++) {
			selects.add(new SelectInfo(citys.position.get(i).positionName,
					false));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
		super.onDestroy();
	}

	@OnClick(R.id.title_back)
	public void backClick(View v) {
		finish();
	}

	@OnItemClick(R.id.addprovider_listview)
	public void itemClick(AdapterView<?> av, View v, int position, long id) {
		// Marks the tapped row only; the choice takes effect when Next is pressed.
		Helper.changeAll(selects, false);
		selects.get(position).select = true;
		adapter.notifyDataSetChanged();
	}

	@OnClick(R.id.addprovider_next)
	public void nextClick(View v) {
		// -1 means no row is flagged, either because none was tapped or because the list is empty.
		int position = Helper.getSelectPosition(selects);
		if (position == -1) {
			ToastUtil.showToast(this, "未选择位置！");
		} else {
			cityId = citys.position.get(position).positionId;
			// Reuses an existing tvProvider so fields set earlier are kept; a new one is created
			// only when none exists.
			if (myApp.tvProvider == null) {
				myApp.tvProvider = new DBTvProvider();
			}
			// Concatenating with "" turns the remote's id into the string form the provider record
			// stores.
			myApp.tvProvider.ir_device_id = myApp.remoteControl.id+"";
			myApp.tvProvider.area_name = citys.position.get(position).positionName;
			myApp.tvProvider.area_id = cityId;
			// SelectProviderActivity later pairs this remote id with the user id from getU_id when
			// it looks up and replaces a saved record.
			myApp.tvProvider.username=myApp.getU_id();
			goNext(cityId);
		}
	}

	/**
	 * cityId is not put on the intent; the provider screen reads area_id from myApp.tvProvider
	 * instead.
	 */
	private void goNext(String cityId) {
		Intent intent = new Intent(this, SelectProviderActivity.class);
		startActivity(intent);
	}

}
