package cc.miterio.wioi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.adapter.TvShortCutAdapter;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.ir.bo.ContentJsonItem;
import cc.miterio.wioi.ir.bo.DBIrChannelNo;
import cc.miterio.wioi.ir.bo.DBUserRemoteControl;
import cc.miterio.wioi.ir.dao.UserDatabase;
import cc.miterio.wioi.ir.util.IrCmdHelper;
import cc.miterio.wioi.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel shortcuts of a TV / set-top-box remote (application.getNowUsercontrol()): its shown
 * channels (pitch_on = 1) in TvShortCutAdapter rows; a row's switch keys the channel number in, digit
 * by digit. The title's more button opens the programme guide (ControlBasedActivity).
 */
public class TVShortcutActivity extends BaseFragmentActivity {
	private MicroSmartApplication application;
	private DBUserRemoteControl control;
	private UserDatabase database;
	private TvShortCutAdapter adapter;
	private List<ContentJsonItem> contents = new ArrayList<ContentJsonItem>();
	private List<DBIrChannelNo> channels = new ArrayList<DBIrChannelNo>();

	private View.OnClickListener switchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DBIrChannelNo channel = (DBIrChannelNo) v.getTag();
			if (channel != null) {
				sendChannel(channel);
			}
		}
	};

	@Override
	protected int getContentViewID() {
		return R.layout.layout_tv_shortcut;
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
		ListView listView = (ListView) getView(R.id.listview);
		adapter = new TvShortCutAdapter(this, contents, channels, switchListener);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		channels.clear();
		if (control != null) {
			channels.addAll(database.queryChannelNumbers(control.id + "", application.getU_id(), true));
		}
		adapter.setData(contents, channels);
	}

	/** Sends the digit keys of the channel number, leading digit first. */
	private void sendChannel(DBIrChannelNo channel) {
		int number;
		try {
			number = Integer.parseInt(channel.channel_no);
		} catch (NumberFormatException e) {
			ToastUtil.show(this, R.string.irCodeSendFail, 0);
			return;
		}
		String digits = String.valueOf(number);
		for (int i = 0; i < digits.length(); i++) {
			int digit = digits.charAt(i) - '0';
			if (!IrCmdHelper.sendKey(this, control, IrCmdHelper.numberKey(digit),
					Constant.irTvOrTvBoxContentCtrlAction)) {
				ToastUtil.show(this, R.string.irCodeSendFail, 0);
				return;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_more:
			startActivity(new Intent(this, ControlBasedActivity.class));
			break;
		default:
			break;
		}
	}
}
