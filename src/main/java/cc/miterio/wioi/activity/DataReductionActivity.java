/*
 * Lists the user's cloud backups and opens the restore screen for the one tapped. initView creates
 * the backs list and calls getNetWorkData, which clears it, shows a dialog and posts the decoded
 * u_id. infoCallBack appends the returned backups and either creates the adapter or refreshes it.
 * A tap copies the chosen backup's fields into extras for DataReductionByDateActivity, with a
 * device label chosen by the backup's type.
 */
package cc.miterio.wioi.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.backup.adapter.DataBackupListAdapter;
import cc.miterio.wioi.backup.bo.HomeBlackReduJson;
import cc.miterio.wioi.backup.bo.HomeCloudBackup;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.ir.internet.BaseRequestCallBack;
import cc.miterio.wioi.ir.internet.HttpRequest;
import cc.miterio.wioi.util.AESutil;
import cc.miterio.wioi.util.ToastUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

public class DataReductionActivity extends BaseFragmentActivity{

	@ViewInject(R.id.ivTitleName)
	private TextView ivTitleName;
	@ViewInject(R.id.ivTitleBtnLeft)
	private ImageButton ivTitleBtnLeft;

	@ViewInject(R.id.data_backup_list)
	private ListView listView;
	private Context context;
	/**
	 * The adapter is given this same list, so appending to backs and calling notifyDataSetChanged
	 * is enough to update the view. Tap positions index straight into it.
	 */
	private List<HomeCloudBackup> backs;
	private DataBackupListAdapter dataBackupListAdapter;
	private ProgressDialog proDialog;

	private String url = Constant.WEB + Constant.DATA_CREATEDATE;
	/**
	 * The response body is parsed into HomeBlackReduJson. Both the success and failure paths close
	 * the dialog.
	 */
	BaseRequestCallBack<HomeBlackReduJson> infoCallBack = new BaseRequestCallBack<HomeBlackReduJson>(HomeBlackReduJson.class) {
		@Override
		public void successCallBack(HomeBlackReduJson result) {
			proDialog.dismiss();
			// A null result or a missing or empty backupList only shows a toast, and the list keeps
			// whatever it held.
			if (result != null&&result.backupList != null&&result.backupList.size()>0) {
				backs.addAll(result.backupList);
			}else {
				ToastUtil.showToast(context, "没有获取到更多数据...");
			}
			if (backs != null) {
				// The adapter is created on the first successful callback, even when nothing was
				// added. Later callbacks only notify it.
				if (dataBackupListAdapter == null) {
					dataBackupListAdapter = new DataBackupListAdapter(DataReductionActivity.this,backs);
					listView.setAdapter(dataBackupListAdapter);
				}else {
					dataBackupListAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void failureCallBack(String result) {
			// A failed request only closes the dialog; no toast is shown.
			proDialog.dismiss();
		}
	};

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		ViewUtils.inject(this);
		ivTitleBtnLeft.setImageResource(R.drawable.title_btn_back);
		ivTitleBtnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivTitleName.setText(R.string.dataSyncToClient);
		backs = new ArrayList<HomeCloudBackup>();
		getNetWorkData();
	}

	private void getNetWorkData() {
		// Clearing first keeps a repeated call from listing the same backups twice.
		backs.clear();
		if (proDialog == null) {
			proDialog = new ProgressDialog(context);
		}
		proDialog.setCancelable(true);
		proDialog.show();
		RequestParams params = new RequestParams("UTF-8");
		params.addQueryStringParameter("u_id",AESutil.Decode2str(MicroSmartApplication.getInstance().getU_id(),""));
		HttpRequest.getInstance().sendPostRequest(infoCallBack, url, params);
	}

	@OnItemClick(R.id.data_backup_list)
	public void data_backup_list(AdapterView<?> av, View v, int position,long id) {
		// position matches the index in backs because the adapter was built from this list.
		String cloudBackupId = backs.get(position).cloudBackupId;
		String createDate = backs.get(position).createDate;
		String remark = backs.get(position).remark;
		String device = backs.get(position).device;
		String type = backs.get(position).type;
		Intent intent = new Intent(context, DataReductionByDateActivity.class);
		intent.putExtra("cloudBackupId", cloudBackupId);
		intent.putExtra("createDate", createDate);
		intent.putExtra("remark", remark);
		// A null or empty device becomes "" so the label never contains "null". For example, type
		// "0" with device "hammerhead" gives "安卓设备  hammerhead", and type "2" gives the
		// unknown-device prefix.
		if (TextUtils.isEmpty(device)) {
			device="";
		}
		if ("0".equals(type)) {
			device ="安卓设备  "+device;
		}else if ("1".equals(type)) {
			device ="ios设备  "+device;
		}else {
			device ="未知设备  "+device;
		}
		intent.putExtra("device", device);
		startActivity(intent);
	}

	@Override
	protected int getContentViewID() {
		return R.layout.datareduction;
	}

}
