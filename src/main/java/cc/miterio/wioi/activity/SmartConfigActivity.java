package cc.miterio.wioi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.core.YunSearch;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.util.PopupWindowUtil;
import cc.miterio.wioi.util.ToastUtil;

/**
 * Adds a Wi-Fi device of the home network (layout layout_smart_config), from the add-device popup's Wi-Fi
 * socket and Yunduo entries: the search button runs YunSearch (qa search, cl login, table read) behind the
 * busy popup, which YunSearch closes when a device is added. Its result comes on config_action with flag
 * 257: event 2 (did = the device stored) closes this screen, so the home list shows the device; event 1
 * (nothing added) tells the user.
 */
public class SmartConfigActivity extends BaseFragmentActivity {

	private PopupWindow progress_popup;
	private BroadcastReceiver receiver;

	@Override
	protected int getContentViewID() {
		return R.layout.layout_smart_config;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		getView(R.id.title_back).setOnClickListener(this);
		((TextView) getView(R.id.title_content)).setText(R.string.add_newdevice);
		getView(R.id.yunduosearch).setOnClickListener(this);
		progress_popup = new PopupWindow(LayoutInflater.from(this).inflate(R.layout.progress_popup, null),
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getIntExtra("flag", -1) != 257) {
					return;
				}
				if (intent.getIntExtra("event", -1) == 2) {
					finish();
				} else {
					PopupWindowUtil.disPopup(progress_popup);
					ToastUtil.showToast(context, R.string.queryAllOutlet_fail);
				}
			}
		};
		BroadcastUtil.recBroadcast(receiver, this, Constant.config_action);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MicroSmartApplication.getInstance().setCurrentActivityFlag(Constant.SMARTCONFIGACTIVITY);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
		} else if (v.getId() == R.id.yunduosearch) {
			progress_popup.showAtLocation(v, Gravity.CENTER, 0, 0);
			new YunSearch(this, progress_popup, 1).start();
		}
	}

	@Override
	protected void onDestroy() {
		PopupWindowUtil.disPopup(progress_popup);
		BroadcastUtil.unregisterBroadcast(receiver, this);
		super.onDestroy();
	}
}
