/*
 * Shows one cloud backup's date, source device and remark from the intent extras, and restores it
 * when the button is pressed. The click posts u_id and cloudBackupId. infoCallBack maps the server
 * code to a toast or, on code 0, passes the data string to reductiondata. reductiondata strips the
 * "$$" suffix and hands the JSON to BackupReductionManager on a background thread. onPostExecute
 * then reports the manager's result field, clearing device status and the current control only
 * after a successful restore.
 */
package cc.miterio.wioi.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.backup.BackupReductionManager;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.core.DeviceStatusManage;
import cc.miterio.wioi.ir.internet.BaseRequestCallBack;
import cc.miterio.wioi.ir.internet.HttpRequest;
import cc.miterio.wioi.util.AESutil;
import cc.miterio.wioi.util.LogUtil;
import cc.miterio.wioi.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@SuppressLint("HandlerLeak")
public class DataReductionByDateActivity extends BaseFragmentActivity{

	/**
	 * After the background step, its public result field holds the outcome: 0 means success, -1
	 * means the data was malformed, and any other value is shown as a restore error.
	 */
	private BackupReductionManager backupReductionManager;
	private Context context;
	@ViewInject(R.id.dataBeginReduction)
	private Button dataBeginReduction;

	@ViewInject(R.id.ivTitleName)
	private TextView ivTitleName;
	@ViewInject(R.id.ivTitleBtnLeft)
	private ImageButton ivTitleBtnLeft;

	@ViewInject(R.id.reductionToDateText)
	private TextView reductionToDateText;

	@ViewInject(R.id.deviceRemark)
	private TextView deviceRemark;

	@ViewInject(R.id.reductionRemark)
	private TextView reductionRemark;

	/**
	 * Taken from the intent extras. Besides u_id, it is the only value that identifies which
	 * backup the server should return.
	 */
	private String cloudBackupId;

	private final String TAG = "DataReductionByDateActivity";

	private String url = Constant.WEB + Constant.REDUCTION;
	private ProgressDialog proDialog;
	private MicroSmartApplication application;

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		ViewUtils.inject(this);
		application = MicroSmartApplication.getInstance();
		context = this;
		backupReductionManager = new BackupReductionManager(context,MicroSmartApplication.getInstance().getU_id());
		ivTitleBtnLeft.setImageResource(R.drawable.title_btn_back);
		ivTitleBtnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivTitleName.setText(R.string.dataSyncToClient);
		// These extras come from DataReductionActivity. A missing extra is concatenated as the
		// text "null".
		String createDate = getIntent().getStringExtra("createDate");
		String remark = getIntent().getStringExtra("remark");
		String device = getIntent().getStringExtra("device");
		cloudBackupId = getIntent().getStringExtra("cloudBackupId");
		reductionToDateText.setText("恢复到:"+createDate);
		deviceRemark.setText("备份设备："+device);
		reductionRemark.setText("恢复数据："+remark);
	}

    @OnClick(R.id.dataBeginReduction)
    public void dataBeginReduction(View v) {
		if (proDialog == null) {
			proDialog = new ProgressDialog(this);
		}
		proDialog.setMessage("正在从云端获取数据...");
		// The dialog stays non-cancelable from the request until reductiondata finishes or an
		// error code closes it.
		proDialog.setCancelable(false);
		proDialog.show();
		RequestParams params = new RequestParams("UTF-8");
		params.addQueryStringParameter("u_id",AESutil.Decode2str(MicroSmartApplication.getInstance().getU_id(),""));
		params.addQueryStringParameter("cloudBackupId",cloudBackupId);
    	HttpRequest.getInstance().sendPostRequest(infoCallBack, url , params);
	}

	BaseRequestCallBack<JSONObject> infoCallBack = new BaseRequestCallBack<JSONObject>(JSONObject.class) {
		@Override
		public void successCallBack(JSONObject json) {
			int code = json.getIntValue("code");
			switch (code) {
			case -1:
				ToastUtil.showToast(context, "服务器异常，请稍后再试");
				proDialog.dismiss();
				break;
			case 0:
				// On code 0 the dialog stays open with a new message, because the restore still
				// has to run.
				proDialog.setCancelable(false);
				proDialog.setMessage("正在解析数据...");
				reductiondata(json.getString("data"));
				break;
			case 1:
				ToastUtil.showToast(context,"备份数据跟用户不匹配");
				proDialog.dismiss();
				break;
			case 3:
				ToastUtil.showToast(context,"缺少必要参数");
				proDialog.dismiss();
				break;
			// Any other code closes the dialog.
			default:
				proDialog.dismiss();
				break;
			}
		}

		@Override
		public void failureCallBack(String result) {
			ToastUtil.showToast(context, "获取数据异常，请稍后再试...");
			proDialog.dismiss();
		}
	};

	private void reductiondata(String data) {
		new AsyncTask<Void, Void, BackupReductionManager>() {
			@Override
			protected BackupReductionManager doInBackground(Void... params) {
				LogUtil.d(TAG, "云端数据" + data);
				// Data is accepted only if it is non-empty and ends in "$$", the suffix added on
				// upload. lastIndexOf finds the final "$$", so exactly two characters are dropped.
				// For example, "{\"a\":1}$$" has length 9, lastIndexOf gives 7, and substring(0,
				// 7) yields "{\"a\":1}".
				if (!TextUtils.isEmpty(data) && data.endsWith("$$")) {
					String jsonStr = data.substring(0, data.lastIndexOf("$$"));
					backupReductionManager.backupdataReduciton(jsonStr);
				}else {
					// Setting -1 makes onPostExecute show the data-format toast without calling
					// the restore.
					backupReductionManager.result = -1;
				}
				return backupReductionManager;
			}

			@Override
			protected void onPostExecute(BackupReductionManager backupReductionManager) {
				if (backupReductionManager.result == 0) {
					ToastUtil.showToast(context, "数据恢复成功...");
					// The device status cache and the current user control are reset only when the
					// result is 0.
					DeviceStatusManage.getDeviceStatus().clear();
					application.setNowUsercontrol(null);
				}else if (backupReductionManager.result == -1) {
					ToastUtil.showToast(context, "数据格式错误...");
				}else {
					ToastUtil.showToast(context, "数据恢复异常...");
				}
				// The dialog closes after each of the three outcomes.
				proDialog.dismiss();
			};
		}.execute();
	}

	@Override
	protected int getContentViewID() {
		return R.layout.databeginreduction;
	}

}
