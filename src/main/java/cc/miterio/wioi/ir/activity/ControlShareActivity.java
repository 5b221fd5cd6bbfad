/*
 * Lets the user set a brand and model for one infrared remote and upload its codes to a server.
 * initView reads the remote from the intent extra "control" and pre-fills the fields. The brand
 * and model rows open picker screens, whose results come back through onActivityResult under
 * request codes 101 and 102. Pressing share checks both fields and shows the progress dialog.
 * probackupdata then gathers codes off the main thread, getNetWork starts NetThread to post them,
 * and myHander passes the reply or a failure to paraseRespone on the main thread.
 */
package cc.miterio.wioi.ir.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.ir.bo.DBUserRemoteControl;
import cc.miterio.wioi.ir.util.ShareControlManager;
import cc.miterio.wioi.util.AESutil;
import cc.miterio.wioi.util.PhoneUtil;
import cc.miterio.wioi.util.ToastUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

/**
 * 红外参数共享界面
 *
 */
public class ControlShareActivity extends BaseFragmentActivity {

	private Context context;
	private DBUserRemoteControl control;

	private ViewGroup control_share_title;
	private ImageView titleBack;
	private TextView titleContent;
	private ImageView titleMore;
	private ViewGroup control_share_ll;
	private TextView share_control_type;
	private EditText share_control_brand;
	private EditText share_control_model;
	private ViewGroup shareBrand_ll;    //选择品牌
	private ViewGroup shareModel_ll;      //选择型号
	private TextView shareToService;    //共享到服务器
	private ProgressDialog proDialog;
	private String equName; // 设备名字
	private String equVerName; // 设备型号 对应红外的t_name
	private ShareControlManager shareControlManager;
	/**
	 * Set from the brand picker result and passed on to the model picker; until a brand is picked,
	 * the model picker receives an empty string.
	 */
	private String brandId = "";//品牌id
	/**
	 * Built once from the two constants and used as the target of every upload POST.
	 */
	private String url = Constant.WEB + Constant.SHARE_CONTROL;
	/**
	 * Created with the activity on the main thread, so handleMessage runs there. A message with
	 * what 0 carries the response body as obj, and what 1 means no body was read.
	 */
	Handler myHander = new Handler() {
		public void handleMessage(Message msg) {
			if (myHander != null) {
				switch (msg.what) {
				case 0:
					paraseRespone((String) msg.obj);
					break;
				case 1:
					// This case dismisses the dialog itself because paraseRespone is never reached
					// when there is no body.
					ToastUtil.showToast(context, "连接服务器异常，请稍后再试");
					proDialog.dismiss();
					break;
				default:
					break;
				}
			}
		}

	};

	@Override
	protected void onDestroy() {
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected int getContentViewID() {
		return R.layout.control_share;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A 101 result fills the brand field only when the returned name is non-empty, but brandId
		// is overwritten either way.
		if (requestCode == 101) {
			String brandName = data.getStringExtra("brandName");
			if (brandName.length() > 0) {
				share_control_brand.setText(brandName);
			}
			brandId = data.getStringExtra("brandId");
		} else if (requestCode == 102) {
			String modelName = data.getStringExtra("modelName");
			if (modelName.length() > 0) {
				share_control_model.setText(modelName);
			}
		}

	};

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;

		control = (DBUserRemoteControl) getIntent().getSerializableExtra("control");
		// The manager is keyed by the remote's numeric id turned into a string, together with the
		// stored user id.
		shareControlManager = new ShareControlManager(context, control.id + "", MicroSmartApplication.getInstance().getU_id());

		control_share_title = (ViewGroup) getView(R.id.control_share_title);
		PhoneUtil.setLinearLayoutTitleHeight((Activity) context, control_share_title, 96, -1);

		titleBack = (ImageView) getView(R.id.title_back);
		titleBack.setOnClickListener(this);// 返回

		titleContent = (TextView) getView(R.id.title_content);// 标题
		titleContent.setText(R.string.control_share);

		titleMore = (ImageView) getView(R.id.title_more);
		titleMore.setVisibility(View.INVISIBLE);

		control_share_ll= (ViewGroup) getView(R.id.control_share_ll);
		PhoneUtil.setLinearLayoutTitleHeight((Activity) context, control_share_ll, 1040, -1);

		share_control_type = (TextView) getView(R.id.share_control_type); //类型
		share_control_brand = (EditText) getView(R.id.share_control_brand); //品牌
		share_control_model = (EditText) getView(R.id.share_control_model); //型号
		// Type comes from the type code, while brand and model start from the remote's saved
		// b_name and t_name.
		share_control_type.setText(getControlTypeName());
		share_control_brand.setText(control.b_name);
		share_control_model.setText(control.t_name);

		shareBrand_ll = (ViewGroup) getView(R.id.shareBrand_ll); //选择品牌
		shareBrand_ll.setOnClickListener(this);
		shareModel_ll = (ViewGroup) getView(R.id.shareModel_ll); //选择型号
		shareModel_ll.setOnClickListener(this);
		shareToService = (TextView) getView(R.id.shareToService); //共享到云端
		shareToService.setOnClickListener(this);
	}

	/**
	 * 类型
	 */
	private String getControlTypeName() {
		// Codes "01", "02" and "03" map to their string resources and any other code falls back to
		// R.string.custom; for example, type "02" shows R.string.airC.
		String typeName = "";
		if (control.type.equals("01")) {
			typeName = getString(R.string.TV);
		} else if (control.type.equals("02")) {
			typeName = getString(R.string.airC);
		} else if (control.type.equals("03")) {
			typeName = getString(R.string.setTopBox);
		} else {
			typeName = getString(R.string.custom);
		}
		return typeName;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back: // 返回键
			finish();
			break;
		case R.id.shareBrand_ll: //选择品牌
			Intent brandIntent = new Intent(context, ShareChooseBrandActivity.class);
			brandIntent.putExtra("brandType", control.type);
			// Request code 101 routes the picker's result to the brand branch of onActivityResult.
			startActivityForResult(brandIntent, 101);
			break;
		case R.id.shareModel_ll: //选择型号
			Intent modelIntent = new Intent(context, SelectModelActivity.class);
			modelIntent.putExtra("brandId", brandId);
			startActivityForResult(modelIntent, 102);
			break;
		case R.id.shareToService:  //共享到云端

			// Both values are stored in fields because NetThread reads them later when it builds
			// the form.
			equName = share_control_brand.getText().toString().trim();   //品牌
			equVerName = share_control_model.getText().toString().trim();     //型号
			// Input is trimmed first, so a field holding only spaces is rejected as empty.
			if (equName.length() <= 0) {
				ToastUtil.show(context, "请输入品牌", 0);
			} else if (equVerName.length() <= 0) {
				ToastUtil.show(context, "请输入型号", 0);
			} else {
				// One dialog is created lazily and reused across presses and across both phases of
				// the upload.
				if (proDialog == null) {
					proDialog = new ProgressDialog(context);
				}
				proDialog.setMessage(getString(R.string.inProcessOfGetData));
				// The dialog can be cancelled while codes are gathered; getNetWork makes it
				// non-cancelable once the network phase starts.
				proDialog.setCancelable(true);
				proDialog.show();
				probackupdata(); //开始执行
			}
			break;
		default:
			break;
		}

	}

	/** 处理备份数据工作 */
	private void probackupdata() {
		new AsyncTask<Void, Void, JSONObject>() {

			@Override
			protected JSONObject doInBackground(Void... params) {
				// Runs on a background thread, and the returned JSON is inspected in onPostExecute
				// on the main thread.
				JSONObject json = shareControlManager.sharedataOper();

				return json;
			}

			protected void onPostExecute(final JSONObject json) {
				String number = json != null ? json.getString("number") : null;
				// A null result or an empty "number" ends the flow with a toast and no network
				// call.
				if (json == null || TextUtils.isEmpty(number)) {
					ToastUtil.showToast(context, "没有需要备份的数据");
					proDialog.dismiss();
					return;
				}
				getNetWork(json); // 异步网络请求

			};

		}.execute();
	}

	/** 连接网络操作 */
	private void getNetWork(JSONObject json) {
		/** 构建数据 */
		JSONArray ir_code = json.getJSONArray("ir_code");
		// The stored user id goes through AESutil.Decode2str before it is sent.
		String u_id = AESutil.Decode2str(MicroSmartApplication.getInstance().getU_id(), "");

		if (proDialog == null) {
			proDialog = new ProgressDialog(this);
		}
		// The same dialog is kept, but its text changes and it cannot be cancelled while the
		// upload runs.
		proDialog.setMessage("正在共享数据到云端,请勿操作...");
		proDialog.setCancelable(false);
		proDialog.show();

		// The HTTP call runs on its own thread so the main thread is not blocked; the result comes
		// back only through myHander.
		new NetThread(u_id, ir_code).start();

	}

	private class NetThread extends Thread {
		String u_id = null;
		JSONArray ir_code = null;

		private NetThread(String u_id, JSONArray ir_code) {
			super();
			this.u_id = u_id;
			this.ir_code = ir_code;
		}

		@Override
		public void run() {
			String result = null;
			// Form fields are u_id, type, equName, equVerName and remoteData, the last being the
			// ir_code array as JSON text.
			Map<String, String> parmas = new HashMap<String, String>();
			parmas.put("u_id", u_id);
			parmas.put("type", control.type);
			parmas.put("equName", equName);
			parmas.put("equVerName", equVerName);
			parmas.put("remoteData", ir_code.toString());
			
			DefaultHttpClient defaultHttpClient = null;
			try {
				
				HttpPost post = new HttpPost(url);
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				for (Map.Entry<String, String> entry : parmas.entrySet()) {
					parameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
				// Encodes the form as UTF-8 so that brand and model text in any script reaches the
				// server intact.
				post.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
			      defaultHttpClient = new DefaultHttpClient();
				HttpResponse response = defaultHttpClient.execute(post);
				if (response != null ) {
					HttpEntity entity = response.getEntity();
					EntityUtils.getContentCharSet(entity);
					// result stays null whenever one of the caught exceptions occurs before this
					// line.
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
			// what starts at 1 and becomes 0 only when a body was read; for example, an
			// IOException leaves what at 1, which shows the connection-error toast.
			Message msg = new Message();
			msg.what = 1;
			if (result != null) { // 请求成功
				msg.obj = result;
				msg.what = 0;
			}
			myHander.sendMessage(msg);
		}
	}

	/**
	 * Maps the server "code" to a toast. Only 0, 3, 1 and -1, or an unreadable body, dismiss the dialog.
	 */
	private void paraseRespone(String result) {
		if (result != null) {
			// getIntValue gives 0 when "code" is absent, so such a body takes the success branch. A
			// body that cannot be read as JSON counts as -1.
			int code;
			try {
				// Runs on the main thread, because myHander delivers the body here.
				code = JSONObject.parseObject(result).getIntValue("code");
			} catch (RuntimeException e) {
				e.printStackTrace();
				code = -1;
			}
			switch (code) {
			case 0:
				ToastUtil.showToast(context, "备份成功");
				proDialog.dismiss();
				break;
			case 3:
				ToastUtil.showToast(context, "备份数据格式不正确");
				proDialog.dismiss();
				break;
			case 1:
				ToastUtil.showToast(context, "用户认证失败，请重新登录");
				proDialog.dismiss();
				break;
			case -1:
				ToastUtil.showToast(context, "服务器异常，请稍后再试");
				proDialog.dismiss();
				break;
			default:
				break;
			}
		}
	}

}
