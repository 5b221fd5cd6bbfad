/*
 * Edits one stored remote control and writes each change to UserDatabase as soon as it is made.
 * The control comes from the "control" extra; if it is missing, the screen finishes before it
 * builds any views. Renaming, binding a transponder and toggling vibration all update the same
 * control object and then save it. The application's isBindingIr flag decides whether initView
 * shows a binding hint, and it is cleared when a transponder is picked or the screen is destroyed.
 */
package cc.miterio.wioi.ir.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.activity.ControlEditProviderActivity;
import cc.miterio.wioi.adapter.SelectIrAdapter;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.ir.bo.DBUserRemoteControl;
import cc.miterio.wioi.ir.dao.UserDatabase;
import cc.miterio.wioi.util.PromptPopUtil;
import cc.miterio.wioi.util.ToastUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit one remote control (extra "control", DBUserRemoteControl): rename it (controlModify_name,
 * controlModify_save), bind it to an IR transponder (ir_Listview), switch key vibration
 * (isVibrator_ll / isVibrator_iv), share it (title_more opens ControlShareActivity), open the
 * provider guide of a TV or set-top box (controlModify_provider), delete it (controlModify_delete).
 * Changes are saved at once.
 */
public class ControlModifyActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
	private MicroSmartApplication application;
	/**
	 * Every action below changes this one object and saves it, so the in-memory copy and the
	 * database stay in step.
	 */
	private DBUserRemoteControl control;
	private UserDatabase database;
	private List<WifiDevices> irDevices = new ArrayList<WifiDevices>();
	private SelectIrAdapter adapter;
	private ImageView isVibratorIv;
	private TextView titleContent;
	private EditText nameEt;

	@Override
	protected int getContentViewID() {
		return R.layout.control_modify;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		application = MicroSmartApplication.getInstance();
		database = new UserDatabase(this);
		// The return stops the setup, because every later step reads control.
		control = (DBUserRemoteControl) getIntent().getSerializableExtra("control");
		if (control == null) {
			finish();
			return;
		}
		ImageView titleBack = (ImageView) getView(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleContent = (TextView) getView(R.id.title_content);
		titleContent.setText(control.name);
		ImageView titleMore = (ImageView) getView(R.id.title_more);
		titleMore.setOnClickListener(this);
		nameEt = (EditText) getView(R.id.controlModify_name);
		nameEt.setText(control.name);
		getView(R.id.controlModify_save).setOnClickListener(this);
		getView(R.id.controlModify_delete).setOnClickListener(this);
		View provider = getView(R.id.controlModify_provider);
		provider.setOnClickListener(this);
		// The provider entry is shown only for types "01" and "03", the same types that
		// ControlConfigActivity sends on to the provider guide.
		provider.setVisibility("01".equals(control.type) || "03".equals(control.type) ? View.VISIBLE : View.GONE);

		isVibratorIv = (ImageView) getView(R.id.isVibrator_iv);
		getView(R.id.isVibrator_ll).setOnClickListener(this);
		showVibrator();

		for (WifiDevices device : new WifiDevicesDao(this).queryAllOutletsByType(application.getU_id(), "2")) {
			// Marks the transponder that is already bound by comparing UIDs; a device with a null
			// UID never counts as bound.
			device.isSelected = device.getUid() != null && device.getUid().equals(control.e_id);
			irDevices.add(device);
		}
		ListView listView = (ListView) getView(R.id.ir_Listview);
		adapter = new SelectIrAdapter(this, irDevices);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The hint appears only while isBindingIr is set; which message it shows depends on
		// whether any transponder exists.
		if (application.isBindingIr) {
			ToastUtil.show(this, irDevices.isEmpty() ? R.string.controlnoIrDevice
					: R.string.controlnoIrDevice_isBinding, 0);
		}
	}

	private void showVibrator() {
		isVibratorIv.setImageResource("1".equals(control.isVibrator) ? R.drawable.check_s : R.drawable.check);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		for (WifiDevices device : irDevices) {
			device.isSelected = false;
		}
		WifiDevices device = irDevices.get(position);
		device.isSelected = true;
		adapter.setIrData(irDevices);
		// Picking a row binds the control at once, with no save button, and then clears the
		// binding flag.
		control.e_id = device.getUid();
		database.saveOrUpdateRemoteControl(control);
		application.isBindingIr = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_more:
			Intent intent = new Intent(this, ControlShareActivity.class);
			intent.putExtra("control", control);
			startActivity(intent);
			break;
		case R.id.controlModify_save:
			// An empty name is refused; any non-empty text, including spaces only, is accepted and
			// shown as the new title.
			if (nameEt.getText().toString().length() > 0) {
				control.name = nameEt.getText().toString();
				database.saveOrUpdateRemoteControl(control);
				titleContent.setText(control.name);
			} else {
				ToastUtil.show(this, R.string.inputControlName, 0);
			}
			break;
		case R.id.controlModify_provider:
			// The provider guide is opened with application.remoteControl set to this control.
			application.remoteControl = control;
			startActivity(new Intent(this, ControlEditProviderActivity.class));
			break;
		case R.id.controlModify_delete:
			// The control is deleted only after the prompt's delete button is pressed, and the
			// screen then closes.
			PromptPopUtil.getInstance().showPromptPop(this, getString(R.string.isDeleteThisControl),
					getString(R.string.delete), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							database.deleteRemoteControl(control);
							finish();
						}
					});
			break;
		case R.id.isVibrator_ll:
			// Flips the vibration setting: "1" becomes "0", and any other value, including null,
			// becomes "1".
			control.isVibrator = "1".equals(control.isVibrator) ? "0" : "1";
			database.saveOrUpdateRemoteControl(control);
			showVibrator();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the binding flag so it does not carry over to the next screen.
		if (application != null) {
			application.isBindingIr = false;
		}
		super.onDestroy();
	}
}
