/*
 * Shows the models for one brand, given by the brandId intent extra, as a single-choice list. It
 * returns the picked model name to the caller under result code 102. Both the title-bar back
 * button and the hardware back key end the screen through backResulet, so the caller gets a result
 * either way, with an empty name when nothing was chosen. Views are looked up with getView here
 * rather than injected.
 */
package cc.miterio.wioi.ir.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.ir.adapter.RadioAdapter;
import cc.miterio.wioi.ir.bo.ModelJson;
import cc.miterio.wioi.ir.bo.SelectInfo;
import cc.miterio.wioi.ir.internet.BaseRequestCallBack;
import cc.miterio.wioi.ir.internet.HttpRequest;
import cc.miterio.wioi.ir.util.Helper;
import cc.miterio.wioi.util.ToastUtil;

import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class SelectModelActivity extends BaseFragmentActivity {
	private ListView shareSelectLv;
	private RadioAdapter adapter;
	private List<SelectInfo> selects;
	private String brandId;
	private ProgressDialog proDialog;
	/**
	 * Last non-empty response; its ev list lines up row for row with selects.
	 */
	private ModelJson models;
	private ImageView titleBack;
	private TextView txtTitle;
	private ImageView titleMore;

	@Override
	protected void onDestroy() {
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected int getContentViewID() {
		return R.layout.activity_select_model;
	}
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		titleBack = (ImageView) getView(R.id.title_back);
		// The activity itself is the listener, and onClick below treats any click it receives as
		// going back.
		titleBack.setOnClickListener(this);
		txtTitle = (TextView) getView(R.id.title_content);
		txtTitle.setText("选择型号");
		titleMore = (ImageView) getView(R.id.title_more);
		titleMore.setVisibility(View.INVISIBLE);
		selects = new ArrayList<SelectInfo>();
		adapter = new RadioAdapter(this, selects);
		shareSelectLv = (ListView) getView(R.id.shareSelectLv);
		shareSelectLv.setAdapter(adapter);
		// A tap only moves the highlight; nothing is returned until the user goes back.
		shareSelectLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Helper.changeAll(selects, false);
				selects.get(position).select = true;
				adapter.notifyDataSetChanged();
			}
		});
		getIntentData();
	}

	private void getIntentData() {
		brandId = getIntent().getStringExtra("brandId");
		getNetWorkData(brandId, null);
	}

	/**
	 * A null brandName requests the full model list for the brand.
	 */
	private void getNetWorkData(String brandId, String brandName) {
		if (proDialog == null)
			proDialog = new ProgressDialog(this);
		proDialog.setMessage("正在获取数据...");
		proDialog.show();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("equId", brandId);
		params.addQueryStringParameter("name", brandName);
		HttpRequest.getInstance().sendRequest(callBack, "http://ir-server.example:8888/enterainment/getEquVer",params);
	}

	BaseRequestCallBack<ModelJson> callBack = new BaseRequestCallBack<ModelJson>(ModelJson.class) {
		@Override
		public void successCallBack(ModelJson result) {
			proDialog.dismiss();
			// A null or empty response keeps any list already shown and only shows a toast.
			if (null != result && result.ev.size() > 0) {
				models = result;
				clearUpData();
			} else {
				ToastUtil.showToast(SelectModelActivity.this, "没有获取到数据");
			}
		}

		@Override
		public void failureCallBack(String result) {
			proDialog.dismiss();
			ToastUtil.showToast(SelectModelActivity.this,"数据获取失败");
		}
	};

	private void clearUpData() {
		selects.clear();
		int size = models.ev.size();
		for (int i = 0; i < size; i++) {
			selects.add(new SelectInfo(models.ev.get(i).ev1, false));
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		backResulet();
	}
	private void backResulet() {
		Intent intent = new Intent();
		// With no selection a result is still returned, with modelName set to an empty string, so
		// the caller can tell nothing was picked.
		if (Helper.getSelectPosition(selects) == -1) {
			intent.putExtra("modelName", "");
			ToastUtil.show(this, "未选择型号", Toast.LENGTH_SHORT);
		} else {
			intent.putExtra("modelName", Helper.getSelect(selects));
		}
		// Sent on both branches before finishing, so the caller always receives the modelName
		// extra from this path.
		setResult(102, intent);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsume=false;
		// Back is consumed here, so the default back handling does not close the screen without
		// the modelName result.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			backResulet();
			isConsume=true;
		}else {
			isConsume=super.onKeyDown(keyCode, event);
		}
		return isConsume;
	}
}
