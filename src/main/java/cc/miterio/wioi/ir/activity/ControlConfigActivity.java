/*
 * Finds a working IR code set for the remote being added, then saves it. initView registers this
 * screen with the add-wizard manager, fills the transponder list, listens for transponder replies
 * and starts the code-set request; the response fills codeSets and shows the first set. Two pieces
 * of state are shared: setIndex points into codeSets, and selected holds the chosen transponder.
 * Both test and save refuse to run until a transponder is picked, and both use the set at
 * setIndex. Saving writes the remote first and then one IR-code row per key of that set.
 */
package cc.miterio.wioi.ir.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.activity.ControlEditProviderActivity;
import cc.miterio.wioi.adapter.SelectIrAdapter;
import cc.miterio.wioi.application.ControlAddActivityManager;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.ir.bo.CodeJson;
import cc.miterio.wioi.ir.bo.DBIrCode;
import cc.miterio.wioi.ir.bo.DBUserRemoteControl;
import cc.miterio.wioi.ir.dao.UserDatabase;
import cc.miterio.wioi.ir.internet.BaseRequestCallBack;
import cc.miterio.wioi.ir.internet.HttpRequest;
import cc.miterio.wioi.ir.util.IrCmdHelper;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.util.ToastUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesDao;

import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Last step of adding a TV, air-con or set-top-box remote (application.remoteControl): pick the IR
 * transponder (ir_Listview), fetch the brand's code sets from the IR code server, step through them
 * (last_code / next_code) trying keys through the transponder, then save (ir_auto_btn) the remote
 * with the set shown and its codes. TV and set-top box go on to the provider guide; the wizard
 * screens are closed.
 */
public class ControlConfigActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
	/**
	 * Holds the wizard's state: remoteControl is the same object as application.remoteControl, so
	 * the fields set here are seen by the later screens.
	 */
	private MicroSmartApplication application;
	private DBUserRemoteControl remoteControl;
	/**
	 * Filled once in initView; onItemClick keeps exactly one entry flagged isSelected.
	 */
	private List<WifiDevices> irDevices = new ArrayList<WifiDevices>();
	private SelectIrAdapter adapter;
	private WifiDevices selected;
	/**
	 * Stays empty until the server answers with at least one set; while it is empty, test sends a
	 * null code and save refuses.
	 */
	private List<CodeJson.CodeJsonItem> codeSets = new ArrayList<CodeJson.CodeJsonItem>();
	/**
	 * Always clamped by showCodeSet to 0..size-1 once sets exist, so codeSets.get(setIndex) cannot
	 * go out of range.
	 */
	private int setIndex;
	private TextView codeSetTv;
	private ProgressDialog proDialog;
	/**
	 * Registered in initView for remoteControlModel_match_action, the same action test passes to
	 * sendCode, and unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int message = IrCmdHelper.replyMessage(intent);
			// A 0 from replyMessage means the reply has nothing to show, so no toast appears.
			if (message != 0) {
				ToastUtil.show(ControlConfigActivity.this, message, 0);
			}
		}
	};

	@Override
	protected int getContentViewID() {
		return R.layout.add_control_code;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		ControlAddActivityManager.getInstance().addMactivity(this);
		application = MicroSmartApplication.getInstance();
		remoteControl = application.remoteControl;
		ImageView titleBack = (ImageView) getView(R.id.title_back);
		titleBack.setOnClickListener(this);
		TextView titleContent = (TextView) getView(R.id.title_content);
		titleContent.setText(R.string.chooseIrDevice);
		getView(R.id.title_more).setVisibility(View.INVISIBLE);

		// The choices are the user's outlets of type "2"; an empty result only warns, and the
		// screen stays open.
		irDevices.addAll(new WifiDevicesDao(this).queryAllOutletsByType(application.getU_id(), "2"));
		ListView listView = (ListView) getView(R.id.ir_Listview);
		adapter = new SelectIrAdapter(this, irDevices);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		if (irDevices.isEmpty()) {
			ToastUtil.show(this, R.string.controlnoIrDevice, 0);
		}

		getView(R.id.ir_auto_btn).setOnClickListener(this);
		getView(R.id.power_code_test).setOnClickListener(this);
		getView(R.id.mute_code_test).setOnClickListener(this);
		getView(R.id.volumn_code_test).setOnClickListener(this);
		getView(R.id.program_code_test).setOnClickListener(this);
		getView(R.id.last_code).setOnClickListener(this);
		getView(R.id.next_code).setOnClickListener(this);
		codeSetTv = (TextView) getView(R.id.code_set_tv);
		// Registered before any test key can be pressed, so the reply to the first test is not
		// missed.
		BroadcastUtil.recBroadcast(receiver, this, Constant.remoteControlModel_match_action);
		getCodeSets();
	}

	/**
	 * The dialog stays up until either callback dismisses it, or until onDestroy if the activity
	 * closes first.
	 */
	private void getCodeSets() {
		proDialog = new ProgressDialog(this);
		proDialog.setMessage(getString(R.string.inProcessOfGetData));
		proDialog.show();
		RequestParams params = new RequestParams("UTF-8");
		// The server is asked by the remote's type and brand id, both set by the earlier wizard
		// screens.
		params.addQueryStringParameter("equNo", remoteControl.type);
		params.addQueryStringParameter("equId", remoteControl.b_id);
		HttpRequest.getInstance().sendRequest(callBack, "http://ir-server.example:8888/enterainment/getEquCode",
				params);
	}

	/**
	 * This is a field initializer, so it has already run when initView calls getCodeSets, even
	 * though it appears later in the file.
	 */
	private BaseRequestCallBack<CodeJson> callBack = new BaseRequestCallBack<CodeJson>(CodeJson.class) {
		@Override
		public void successCallBack(CodeJson result) {
			proDialog.dismiss();
			// A null or empty list leaves codeSets empty, so the arrows do nothing and save shows
			// getIrCodeFail.
			if (result.ec != null && result.ec.size() > 0) {
				codeSets.addAll(result.ec);
				showCodeSet(0);
			} else {
				ToastUtil.showToast(ControlConfigActivity.this, R.string.noGetData);
			}
		}

		@Override
		public void failureCallBack(String msg) {
			proDialog.dismiss();
			ToastUtil.showToast(ControlConfigActivity.this, R.string.dataGetFail);
		}
	};

	/** Shows the code set at index (kept within the list): its place and model name. */
	private void showCodeSet(int index) {
		if (codeSets.isEmpty()) {
			return;
		}
		// Out-of-range steps from the arrows are clamped. With 5 sets, index -1 becomes 0 and
		// index 5 becomes 4, which shows "5/5  " followed by that set's ec1.
		setIndex = Math.max(0, Math.min(codeSets.size() - 1, index));
		codeSetTv.setText((setIndex + 1) + "/" + codeSets.size() + "  " + codeSets.get(setIndex).ec1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Makes the selection single: every flag is cleared, the tapped row is flagged, and the
		// adapter is refreshed.
		for (WifiDevices device : irDevices) {
			device.isSelected = false;
		}
		selected = irDevices.get(position);
		selected.isSelected = true;
		adapter.setIrData(irDevices);
	}

	private void test(String key) {
		if (selected == null) {
			ToastUtil.show(this, R.string.chooseIrDevice, 0);
			return;
		}
		// The remote is pointed at the chosen transponder before sending, so the test code goes
		// out through that device.
		remoteControl.e_id = selected.getUid();
		// The code comes from the set now shown, keyed by the IrCmdHelper key name; a false return
		// from sendCode shows getIrCodeFail.
		String code = codeSets.isEmpty() ? null : codeSets.get(setIndex).ec3.get(key);
		if (!IrCmdHelper.sendCode(this, remoteControl, code, Constant.remoteControlModel_match_action)) {
			ToastUtil.show(this, R.string.getIrCodeFail, 0);
		}
	}

	private void save() {
		if (selected == null) {
			ToastUtil.show(this, R.string.chooseIrDevice, 0);
			return;
		}
		if (codeSets.isEmpty()) {
			ToastUtil.show(this, R.string.getIrCodeFail, 0);
			return;
		}
		// The set shown when the button is pressed is the one saved: ec2 and ec1 become the
		// remote's t_id and t_name.
		CodeJson.CodeJsonItem set = codeSets.get(setIndex);
		remoteControl.e_id = selected.getUid();
		remoteControl.t_id = set.ec2;
		remoteControl.t_name = set.ec1;
		UserDatabase database = new UserDatabase(this);
		// The remote is written before its codes, and the codes are keyed by remoteControl.id as
		// it stands after this save.
		database.saveOrUpdateRemoteControl(remoteControl);
		// Each key of the set becomes one DBIrCode row for this remote and the current user.
		for (Map.Entry<String, String> key : set.ec3.entrySet()) {
			database.saveOrUpdateIrCode(new DBIrCode(remoteControl.id + "", key.getKey(), key.getValue(), 0,
					application.getU_id()));
		}
		application.setNowUsercontrol(remoteControl);
		// This activity registered itself with addMactivity in initView, so it is among the
		// screens closed here.
		ControlAddActivityManager.getInstance().mActivitysFinish();
		// Only types "01" and "03" go on to the provider guide; other types end the wizard here.
		if ("01".equals(remoteControl.type) || "03".equals(remoteControl.type)) {
			startActivity(new Intent(this, ControlEditProviderActivity.class));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.ir_auto_btn:
			save();
			break;
		case R.id.power_code_test:
			test(IrCmdHelper.KEY_POWER);
			break;
		case R.id.mute_code_test:
			test(IrCmdHelper.KEY_MUTE);
			break;
		case R.id.volumn_code_test:
			test(IrCmdHelper.KEY_VOL_UP);
			break;
		case R.id.program_code_test:
			test(IrCmdHelper.KEY_CH_UP);
			break;
		case R.id.last_code:
			showCodeSet(setIndex - 1);
			break;
		case R.id.next_code:
			showCodeSet(setIndex + 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		BroadcastUtil.unregisterBroadcast(receiver, this);
		// The dialog is dismissed if the response has not yet arrived when the activity closes.
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
		super.onDestroy();
	}
}
