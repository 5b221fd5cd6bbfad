/*
 * Lets the user upload this phone's local data as a cloud backup in two stages that share one
 * progress dialog. Clicking the button runs BackupManager.backupdataOper on an AsyncTask. If that
 * yields a JSON object with a non-empty remark, getNetWork starts a NetThread that posts the data
 * as a form. The thread hands its outcome to myHander on the main thread, and paraseRespone turns
 * the server's code into a toast. Every ending path closes the dialog.
 */
package cc.miterio.wioi.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.application.AppManager;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.backup.BackupManager;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.util.AESutil;
import cc.miterio.wioi.util.DateUtil;
import cc.miterio.wioi.util.LogUtil;
import cc.miterio.wioi.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

@SuppressLint("HandlerLeak")
public class DataBeginBackupActivity extends BaseFragmentActivity{
	/**
	 * Built in initView with the application's u_id. It produces the JSON object (remark plus
	 * data) that gets uploaded.
	 */
	private BackupManager backupManager;
	private Context context;
	@ViewInject(R.id.dataBeginBackup)
	private Button dataBeginBackup;
	@ViewInject(R.id.ivTitleName)
	private TextView ivTitleName;
	@ViewInject(R.id.ivTitleBtnLeft)
	private ImageButton ivTitleBtnLeft;
	@ViewInject(R.id.backupToDateText)
	private TextView reductionToDateText;
	
	@ViewInject(R.id.backupReqxt)
	private TextView reductionReqxt;

	/**
	 * A single dialog serves both stages. It is cancelable while local data is gathered and not
	 * cancelable during the upload.
	 */
	private ProgressDialog proDialog;

	private final String TAG = "DataBeginBackupActivity";
	private String url = Constant.WEB + Constant.BACKUPS;

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		// Fields marked @ViewInject stay null until this injection runs, so it must come before
		// the title views are used below.
		ViewUtils.inject(this);
		context = this;
		backupManager = new BackupManager(context, MicroSmartApplication.getInstance().getU_id());
		ivTitleBtnLeft.setImageResource(R.drawable.title_btn_back);
		ivTitleBtnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivTitleName.setText(R.string.dataSyncToService);
		// The screen shows the current time and this phone's Build.DEVICE as the backup's time and
		// source.
		reductionToDateText.setText(getString(R.string.presentTime)+DateUtil.getNowStr());
		reductionReqxt.setText(getString(R.string.backupsDevice)+getString(R.string.androidDevice)+Build.DEVICE);
	}


	@OnClick(R.id.dataBeginBackup)
	public void dataBeginBackup(View v) {
		if (proDialog == null) {
			proDialog = new ProgressDialog(this);
		}
		proDialog.setMessage(getString(R.string.inProcessOfGetData));
		proDialog.setCancelable(true);
		proDialog.show();
		probackupdata();
	}

	private void probackupdata() {
		// backupdataOper runs off the main thread. onPostExecute runs back on the main thread, so
		// it can use the dialog and start the upload.
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				JSONObject json = backupManager.backupdataOper();
				return json;
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				// A null result and a missing or empty remark are handled alike: a toast saying
				// there is nothing to back up, and the dialog closes without any network call.
				String remark = json == null ? null : json.getString("remark");
				LogUtil.d(TAG, "remark : " + remark);
				if (json == null || TextUtils.isEmpty(remark)) {
					ToastUtil.showToast(context, "没有需要备份的数据");
					proDialog.dismiss();
				} else {
					getNetWork(json);
				}
			};
		}.execute();
	}

	/**
	 * The Handler is created during construction on the main thread, so handleMessage runs there.
	 * what 0 carries the response body in obj; what 1 means no body was read.
	 */
	private Handler myHander = new Handler() {
		public void handleMessage(Message msg) {
			if (myHander != null) {
				switch (msg.what) {
				case 0:
					paraseRespone((String) msg.obj);
					break;
				case 1:
					ToastUtil.showToast(context, "连接服务器异常，请稍后再试");
					proDialog.dismiss();
					break;
				}
			}
		};
	};

	private void getNetWork(JSONObject json) {
		String remark = json.getString("remark");
		JSONObject data = json.getJSONObject("data");
		// The stored u_id is passed through AESutil.Decode2str before it is sent as the u_id form
		// field.
		String u_id = AESutil.Decode2str(MicroSmartApplication.getInstance().getU_id(),"");
		if (proDialog == null) {
			proDialog = new ProgressDialog(this);
		}
		proDialog.setMessage("备份数据：" + remark + "。正在备份数据到云端,请勿操作...");
		// The upload stage cannot be cancelled from the dialog, and the dialog stays up until
		// myHander handles the thread's message.
		proDialog.setCancelable(false);
		proDialog.show();
		LogUtil.d(TAG, "remark : " + remark + "data :" + data);
		// The blocking HTTP call runs on its own thread, and its result comes back only through
		// myHander.
		new NetThread(u_id, remark, data).start();
	}
    
	private class NetThread extends Thread {
		String u_id = null;
		String remark = null;
		JSONObject data = null;

		private NetThread(String u_id, String remark, JSONObject data) {
			this.u_id = u_id;
			this.remark = remark;
			this.data = data;
		}

		@Override
		public void run() {
			String result = null;
			Map<String, String> parmas = new HashMap<String, String>();
			parmas.put("u_id", u_id);
			parmas.put("remark", remark);
			// The data JSON is serialized with "$$" appended. DataReductionByDateActivity accepts
			// downloaded data only if it ends in "$$" and strips that suffix before restoring. A
			// type of "0" is what DataReductionActivity labels as an Android device.
			parmas.put("data", data.toString() + "$$");
			parmas.put("type", "0");
			parmas.put("device", android.os.Build.DEVICE);
			DefaultHttpClient defaultHttpClient = null;
			try {
				HttpPost post = new HttpPost(url);
				// Each map entry becomes one form pair in HashMap iteration order, and the whole
				// body is URL-encoded as UTF-8.
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				Iterator<Entry<String, String>> iterator = parmas.entrySet()
						.iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, String> entry = (Entry<String, String>) iterator
							.next();
					parameters.add(new BasicNameValuePair(entry.getKey(),
							entry.getValue()));
				}
				post.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
				defaultHttpClient = new DefaultHttpClient();
				HttpResponse response = defaultHttpClient.execute(post);
				if (response != null) {
					HttpEntity entity = response.getEntity();
					EntityUtils.getContentCharSet(entity);
					// result stays null when the response is null or when any of the caught
					// exceptions occurs before the body is read.
					result = EntityUtils.toString(entity);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			defaultHttpClient.getConnectionManager().shutdown();
			// what starts at 1 (connection error) and becomes 0 only when a body string was read.
			// For example, an IOException during execute leaves result null and sends 1.
			Message msg = new Message();
			msg.what = 1;
			if (result != null) {
				msg.obj = result;
				msg.what = 0;
			}
			myHander.sendMessage(msg);
		}
	}

	/**
	 * Codes -1, 0, 1 and 3 each show a toast and close the dialog. Any other code, or a body that
	 * cannot be read as JSON, shows a server error toast and closes the dialog.
	 */
	private void paraseRespone(String result) {
		// msg.obj is set only together with what 0, so a result arriving from myHander is never
		// null.
		if (result != null) {
			int code;
			try {
				JSONObject object = JSONObject.parseObject(result);
				// fastjson's getIntValue returns 0 when the key is absent, so a JSON body without
				// "code" takes the success branch.
				code = object.getIntValue("code");
			} catch (RuntimeException e) {
				e.printStackTrace();
				code = -1;
			}
			switch (code) {
			case -1://服务器异常
			default:
				ToastUtil.showToast(context, "服务器异常，请稍后再试");
				proDialog.dismiss();
				break;
			case 0://成功
				ToastUtil.showToast(context, "备份成功");
				proDialog.dismiss();
				break;
			case 1://用户认证失败
				ToastUtil.showToast(context, "用户认证失败，请重新登录");
				proDialog.dismiss();
				break;
			case 3://备份数据格式不正确
				ToastUtil.showToast(context, "备份数据格式不正确");
				proDialog.dismiss();
				break;
			}
		}
	}

	@Override
	protected int getContentViewID() {
		return R.layout.databeginbackup;
	}

}
