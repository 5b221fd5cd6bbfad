/*
 * Loads the TV service providers for the city stored on the shared tvProvider record and lists
 * them as single-choice rows. On Next, the chosen provider's id and name are added to that record.
 * The record then replaces any saved one for the same remote and user in the local database. The
 * remote's channel numbers are reset to an initial set, and the channel list screen opens.
 * providers and selects are index-aligned, so the chosen position looks up the provider.
 */
package cc.miterio.wioi.ir.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.application.AppManager;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.ir.adapter.RadioAdapter;
import cc.miterio.wioi.ir.bo.DBTvProvider;
import cc.miterio.wioi.ir.bo.ProviderJson;
import cc.miterio.wioi.ir.bo.ProviderJsonItem;
import cc.miterio.wioi.ir.bo.SelectInfo;
import cc.miterio.wioi.ir.dao.UserDatabase;
import cc.miterio.wioi.ir.internet.BaseRequestCallBack;
import cc.miterio.wioi.ir.internet.HttpRequest;
import cc.miterio.wioi.ir.util.FileHelper;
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
 * 选择电视提供商列表
 * 
 */
public class SelectProviderActivity extends BaseFragmentActivity {

	@ViewInject(R.id.addprovider_listview)
	private ListView listview;
	@ViewInject(R.id.title_content)
	private TextView txtTitle;
	@ViewInject(R.id.title_more)
	private ImageView titleMore;
	/**
	 * Local database holding the saved provider record and its channel numbers.
	 */
	private UserDatabase userDb;
	private RadioAdapter adapter;
	private MicroSmartApplication myApp;
	private ProgressDialog proDialog;
	private List<SelectInfo> selects;
	/**
	 * The server's provider list; rows in selects are built from it in the same order.
	 */
	private List<ProviderJsonItem> providers;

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
		txtTitle.setText("选择服务提供商");
		titleMore.setVisibility(View.INVISIBLE);
		userDb = new UserDatabase(this);
		selects = new ArrayList<SelectInfo>();
		adapter = new RadioAdapter(this, selects);
		listview.setAdapter(adapter);
		getIntentData();
	}

	private void getIntentData() {
		// Without a tvProvider there is no city to query, so no request is sent and the list stays
		// empty.
		if (myApp.tvProvider != null) {
			getNetWorkData(myApp.tvProvider.area_id);
		}
	}

	private void getNetWorkData(String cityId) {
		if (proDialog == null)
			proDialog = new ProgressDialog(this);
		proDialog.setMessage("正在获取数据...");
		proDialog.show();
		RequestParams params = new RequestParams("UTF-8");
		// The city id saved as area_id on the city screen is the only query parameter.
		params.addQueryStringParameter("cityId", cityId);
		HttpRequest.getInstance().sendRequest(callBack,
				"http://ir-server.example:8888//sup/getComSupByCityId", params);
	}

	BaseRequestCallBack<ProviderJson> callBack = new BaseRequestCallBack<ProviderJson>(
			ProviderJson.class) {

		@Override
		public void successCallBack(ProviderJson result) {
			// Replaces the list wholesale; clearUpData then rebuilds the rows from this new list.
			providers = result.sup;
			clearUpData();
			proDialog.dismiss();
		}

		@Override
		public void failureCallBack(String result) {
			proDialog.dismiss();
			ToastUtil.showToast(SelectProviderActivity.this, "获取数据失败");
		}
	};

	CompoundButton.OnCheckedChangeListener radioCheck = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				Helper.changeAll(selects, false);
			}
		}
	};

	/**
	 * Every rebuilt row starts unselected, so a choice must be made again after each load.
	 */
	private void clearUpData() {
		selects.clear();
		int size = providers.size();
		for (int i = 0; i < size; i++) {
			selects.add(new SelectInfo(providers.get(i).supName, false));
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
		Helper.changeAll(selects, false);
		selects.get(position).select = true;
		adapter.notifyDataSetChanged();
	}

	@OnClick(R.id.addprovider_next)
	public void nextClick(View v) {
		nextStep();
	}

	// 下一步配置频道
	private void nextStep() {
		// -1 means no row is flagged, either because none was tapped or because the list is empty.
		int position = Helper.getSelectPosition(selects);
		if (position == -1) {
			ToastUtil.showToast(this, "未选择电视提供商！");
		} else {
			if (myApp.tvProvider == null) {
				myApp.tvProvider = new DBTvProvider();
			}
			// position can index providers directly because selects was built from it in the same
			// order.
			myApp.tvProvider.sup_id = providers.get(position).supId;
			myApp.tvProvider.sup_name = providers.get(position).supName;
			// Any existing record for this remote and user is deleted before saving, so the new
			// choice replaces it instead of being stored next to it.
			if (userDb.queryTvProvider(
					myApp.tvProvider.ir_device_id,
					myApp.getU_id()) != null) {
				userDb.deleteTvProvider(
						myApp.tvProvider.ir_device_id,
						myApp.getU_id());
			}
			userDb.saveTvProvider(myApp.tvProvider);
			// Old channel numbers for this remote and user are cleared before the initial set is
			// saved, so the channel list starts fresh from that set.
			userDb.deleteChannelNumber(
					myApp.tvProvider.ir_device_id,
							myApp.getU_id());
			// Uses remoteControl.id, the same value the city screen copied into ir_device_id, so
			// the channels match the provider record just saved.
			userDb.saveChannelNumbers(FileHelper.getInitChannel(SelectProviderActivity.this,
					myApp.remoteControl.id+ "",myApp.getU_id()));
			goNext();
		}
	}

	

	/**
	 * No extras are passed; the data was written to myApp and the database above.
	 */
	private void goNext() {
		Intent intent = new Intent(this, ChannelListActivity.class);
		startActivity(intent);
	}
}
