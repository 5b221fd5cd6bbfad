/*
 * Drives a TV or set-top box with the stored IR codes of the remote held by the application. Each
 * key goes through IrCmdHelper.sendKey, and the outcome comes back as a broadcast on ACTION that
 * is turned into a toast. The channel rows come from two lists shared with TvShortCutAdapter.
 * channels is reloaded from UserDatabase on every resume, and contents is replaced when the
 * now-playing request answers. Every change passes both lists to adapter.setData. A row's switch
 * button keys in that channel's number one digit at a time.
 */
package cc.miterio.wioi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import cc.miterio.wioi.ir.internet.BaseRequestCallBack;
import cc.miterio.wioi.ir.internet.HttpRequest;
import cc.miterio.wioi.ir.util.IrCmdHelper;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.util.ToastUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * TV / set-top-box remote (application.getNowUsercontrol()): its keys (power, mute, volume, channel, the
 * digits in tv_digits, tagged 0..9) send their stored codes; its shown channels (pitch_on = 1) in
 * TvShortCutAdapter rows with the programme now on each (IR code server); a row's switch keys the channel
 * number in, digit by digit. The outcome of a key comes back on ACTION. The title's more button opens the
 * programme guide (ControlBasedActivity).
 */
public class TVShortcutActivity extends BaseFragmentActivity {
	private MicroSmartApplication application;
	private DBUserRemoteControl control;
	private UserDatabase database;
	private TvShortCutAdapter adapter;
	/**
	 * These lists are filled in place and passed to the adapter again after each change.
	 */
	private List<ContentJsonItem> contents = new ArrayList<ContentJsonItem>();
	private List<DBIrChannelNo> channels = new ArrayList<DBIrChannelNo>();
	private static final String ACTION = Constant.irTvOrTvBoxContentCtrlAction;

	private BroadcastReceiver replyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 0 means the reply needs no message; anything else is the string resource to show.
			int message = IrCmdHelper.replyMessage(intent);
			if (message != 0) {
				ToastUtil.show(TVShortcutActivity.this, message, 0);
			}
		}
	};

	private View.OnClickListener digitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every child of tv_digits must carry its digit as a String tag "0".."9"; a missing or
			// non-numeric tag makes parseInt throw.
			send(IrCmdHelper.numberKey(Integer.parseInt((String) v.getTag())));
		}
	};

	private View.OnClickListener switchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is expected to hold the row's channel; a view without one is ignored.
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
		// With no remote selected, the title is blank and the channel list stays empty.
		titleContent.setText(control != null ? control.name : "");
		ImageView titleMore = (ImageView) getView(R.id.title_more);
		titleMore.setOnClickListener(this);
		ListView listView = (ListView) getView(R.id.listview);
		adapter = new TvShortCutAdapter(this, contents, channels, switchListener);
		listView.setAdapter(adapter);
		// These six keys are dispatched in onClick, each to its fixed key name.
		for (int key : new int[] { R.id.tv_power, R.id.tv_mute, R.id.tv_vol_up, R.id.tv_vol_down, R.id.tv_ch_up,
				R.id.tv_ch_down }) {
			getView(key).setOnClickListener(this);
		}
		ViewGroup digits = (ViewGroup) getView(R.id.tv_digits);
		// Every child of tv_digits gets the digit listener, so that group should hold only digit
		// buttons.
		for (int i = 0; i < digits.getChildCount(); i++) {
			digits.getChildAt(i).setOnClickListener(digitListener);
		}
		BroadcastUtil.recBroadcast(replyReceiver, this, ACTION);
	}

	@Override
	protected void onDestroy() {
		BroadcastUtil.unregisterBroadcast(replyReceiver, this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on each resume so channels changed in the programme guide appear on return.
		channels.clear();
		if (control != null) {
			channels.addAll(database.queryChannelNumbers(control.id + "", application.getU_id(), true));
		}
		// The rows show at once with the previous programme list until the request below answers.
		adapter.setData(contents, channels);
		RequestParams params = new RequestParams("UTF-8");
		// A new request is sent on every resume.
		params.addQueryStringParameter("now", "1");
		HttpRequest.getInstance().sendRequest(nowCallBack, "http://ir-server.example:8888/program/getProgram", params);
	}

	/** The programmes now on air, shown in the channel rows. */
	BaseRequestCallBack<JSONObject> nowCallBack = new BaseRequestCallBack<JSONObject>(JSONObject.class) {
		@Override
		public void successCallBack(JSONObject result) {
			// A reply without "content" empties the programme list.
			JSONArray list = result.getJSONArray("content");
			contents.clear();
			if (list != null) {
				contents.addAll(list.toJavaList(ContentJsonItem.class));
			}
			adapter.setData(contents, channels);
		}

		@Override
		public void failureCallBack(String msg) {
		}
	};

	private void send(String key) {
		// false means the key was not sent; the outcome of a sent key arrives later on ACTION.
		if (!IrCmdHelper.sendKey(this, control, key, ACTION)) {
			ToastUtil.show(this, R.string.irCodeSendFail, 0);
		}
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
		// Parsing and printing back drops leading zeros: "012" becomes 12, keyed as 1 then 2. A
		// number that does not parse sends nothing.
		String digits = String.valueOf(number);
		for (int i = 0; i < digits.length(); i++) {
			int digit = digits.charAt(i) - '0';
			// Stops at the first digit that cannot be sent, so later digits are not keyed after a
			// gap.
			if (!IrCmdHelper.sendKey(this, control, IrCmdHelper.numberKey(digit), ACTION)) {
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
		case R.id.tv_power:
			send(IrCmdHelper.KEY_POWER);
			break;
		case R.id.tv_mute:
			send(IrCmdHelper.KEY_MUTE);
			break;
		case R.id.tv_vol_up:
			send(IrCmdHelper.KEY_VOL_UP);
			break;
		case R.id.tv_vol_down:
			send(IrCmdHelper.KEY_VOL_DOWN);
			break;
		case R.id.tv_ch_up:
			send(IrCmdHelper.KEY_CH_UP);
			break;
		case R.id.tv_ch_down:
			send(IrCmdHelper.KEY_CH_DOWN);
			break;
		// Digit buttons are handled by digitListener and channel rows by switchListener, not here.
		default:
			break;
		}
	}
}
