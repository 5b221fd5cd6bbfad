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
import cc.miterio.wioi.activity.ControlEditProviderActivity;
import cc.miterio.wioi.adapter.SelectIrAdapter;
import cc.miterio.wioi.application.ControlAddActivityManager;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.ir.bo.DBUserRemoteControl;
import cc.miterio.wioi.ir.dao.UserDatabase;
import cc.miterio.wioi.ir.util.IrCmdHelper;
import cc.miterio.wioi.util.ToastUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Last step of adding a TV, air-con or set-top-box remote (application.remoteControl): pick the IR
 * transponder (ir_Listview), optionally test keys, then save (ir_auto_btn). TV and set-top box go on
 * to the provider guide; the wizard screens are closed.
 */
public class ControlConfigActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
	private MicroSmartApplication application;
	private DBUserRemoteControl remoteControl;
	private List<WifiDevices> irDevices = new ArrayList<WifiDevices>();
	private SelectIrAdapter adapter;
	private WifiDevices selected;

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
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
		remoteControl.e_id = selected.getUid();
		if (!IrCmdHelper.sendKey(this, remoteControl, key, Constant.remoteControlModel_match_action)) {
			ToastUtil.show(this, R.string.getIrCodeFail, 0);
		}
	}

	private void save() {
		if (selected == null) {
			ToastUtil.show(this, R.string.chooseIrDevice, 0);
			return;
		}
		remoteControl.e_id = selected.getUid();
		UserDatabase database = new UserDatabase(this);
		database.saveOrUpdateRemoteControl(remoteControl);
		application.setNowUsercontrol(remoteControl);
		ControlAddActivityManager.getInstance().mActivitysFinish();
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
		default:
			break;
		}
	}
}
