/*
 * Lists the learnt keys of the current custom remote and sends, edits or adds them. loadKeys
 * refills the parallel lists keys and names on every onResume, so changes made in
 * CustomControlAddItemActivity show once the user is back. The adapter shows names, and a tapped
 * position indexes keys. Sends go through IrCmdHelper.sendCode tagged with Constant.irCtrlAction,
 * whose replies receiver turns into toasts.
 */
package cc.miterio.wioi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.ir.activity.CustomControlAddItemActivity;
import cc.miterio.wioi.ir.bo.DBCustomContrl;
import cc.miterio.wioi.ir.bo.DBUserRemoteControl;
import cc.miterio.wioi.ir.dao.UserDatabase;
import cc.miterio.wioi.ir.util.IrCmdHelper;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom remote (type "04") of application.getNowUsercontrol(): its learnt keys (table
 * ir_defined) in a list. Tap sends the key, long tap edits it, the title's more button adds a key.
 * What the transponder answers (irCtrlAction) is shown.
 */
public class CustomControlActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private MicroSmartApplication application;
	private DBUserRemoteControl control;
	private UserDatabase database;
	private ListView keyList;
	private ArrayAdapter<String> adapter;
	/**
	 * Parallel to names: entry i of keys is the row shown at list position i, so loadKeys clears
	 * and fills both together.
	 */
	private List<DBCustomContrl> keys = new ArrayList<DBCustomContrl>();
	private List<String> names = new ArrayList<String>();
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int message = IrCmdHelper.replyMessage(intent);
			if (message != 0) {
				ToastUtil.show(CustomControlActivity.this, message, 0);
			}
		}
	};

	@Override
	protected int getContentViewID() {
		return R.layout.customcontrol_additem;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		application = MicroSmartApplication.getInstance();
		control = application.getNowUsercontrol();
		database = new UserDatabase(this);
		ImageView titleBack = (ImageView) getView(R.id.title_back);
		titleBack.setOnClickListener(this);
		TextView titleContent = (TextView) getView(R.id.title_content);
		titleContent.setText(control != null ? control.name : "");
		ImageView titleMore = (ImageView) getView(R.id.title_more);
		titleMore.setOnClickListener(this);
		keyList = (ListView) getView(R.id.listview);
		// The adapter holds the names list itself, so loadKeys changes it in place and calls
		// notifyDataSetChanged rather than making a new adapter.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		keyList.setAdapter(adapter);
		keyList.setOnItemClickListener(this);
		keyList.setOnItemLongClickListener(this);
		BroadcastUtil.recBroadcast(receiver, this, Constant.irCtrlAction);
	}

	@Override
	protected void onDestroy() {
		BroadcastUtil.unregisterBroadcast(receiver, this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on each return to the screen, including the first, since initView loads nothing.
		loadKeys();
	}

	private void loadKeys() {
		keys.clear();
		names.clear();
		// With no current remote the list stays empty.
		if (control != null) {
			keys.addAll(database.queryIrDefinedByControl(control.id + "", application.getU_id()));
		}
		for (DBCustomContrl key : keys) {
			names.add(key.getName());
		}
		adapter.notifyDataSetChanged();
	}

	private void editKey(DBCustomContrl key) {
		Intent intent = new Intent(this, CustomControlAddItemActivity.class);
		intent.putExtra("irdefined", key);
		// The key goes to the edit screen as extra irdefined; no result is awaited, because
		// onResume reloads the list anyway.
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_more:
			if (control != null) {
				// A new key starts with an empty name plus the remote and user ids, and the edit
				// screen receives it the same way as an existing key.
				editKey(new DBCustomContrl(control.id + "", "", application.getU_id()));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DBCustomContrl key = keys.get(position);
		// Sends the stored code of the tapped key; a failed send is toasted here, while a device
		// reply arrives later on receiver.
		if (!IrCmdHelper.sendCode(this, control, key.getRemote(), Constant.irCtrlAction)) {
			ToastUtil.show(this, R.string.irCodeSendFail, 0);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning true consumes the long tap, so no item click follows it.
		editKey(keys.get(position));
		return true;
	}
}
