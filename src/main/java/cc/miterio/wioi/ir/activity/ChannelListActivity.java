/*
 * Loads the current remote's channel rows from UserDatabase into channels. If a TV provider is
 * set, it then asks the IR code server for that provider's list. The callback matches rows to
 * provider entries by channel id, copies the provider's number onto each match, sets pitch_on and
 * saves every row. It then keeps only the matched rows. Row taps and the more button flip pitch_on
 * and save at once. The adapter reads channels directly, so each change is followed by
 * notifyDataSetChanged.
 */
package cc.miterio.wioi.ir.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.ir.bo.DBIrChannelNo;
import cc.miterio.wioi.ir.bo.DBUserRemoteControl;
import cc.miterio.wioi.ir.bo.ProviderChannelJsonItem;
import cc.miterio.wioi.ir.dao.UserDatabase;
import cc.miterio.wioi.ir.internet.BaseRequestCallBack;
import cc.miterio.wioi.ir.internet.HttpRequest;
import cc.miterio.wioi.util.ToastUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道列表: the channels of application.remoteControl (table ir_channel_no, seeded by
 * SelectProviderActivity). The channels of application.tvProvider come from the IR code server
 * (application.providerChannels): the remote's channels then take the provider's numbers and only those
 * the provider carries are listed and shown, the others hidden. Tapping a row shows or hides the channel
 * (pitch_on); the title's more button shows all, or hides all when all are shown. Each change is saved at
 * once.
 */
public class ChannelListActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
	private MicroSmartApplication application;
	private UserDatabase database;
	private List<DBIrChannelNo> channels = new ArrayList<DBIrChannelNo>();
	private ChannelAdapter adapter;

	@Override
	protected int getContentViewID() {
		return R.layout.activity_channel_list;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		application = MicroSmartApplication.getInstance();
		database = new UserDatabase(this);
		ImageView titleBack = (ImageView) getView(R.id.title_back);
		titleBack.setOnClickListener(this);
		TextView titleContent = (TextView) getView(R.id.title_content);
		titleContent.setText(R.string.channelList);
		ImageView titleMore = (ImageView) getView(R.id.title_more);
		titleMore.setOnClickListener(this);
		// With no remote control the list starts empty; the provider reply can then only replace
		// providerChannels.
		DBUserRemoteControl control = application.remoteControl;
		if (control != null) {
			channels.addAll(database.queryChannelNumbers(control.id + "", application.getU_id(), false));
		}
		ListView listView = (ListView) getView(R.id.listview);
		adapter = new ChannelAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// With no provider nothing is requested, and the list keeps every stored row with its
		// stored numbers and pitch_on values.
		if (application.tvProvider != null) {
			RequestParams params = new RequestParams("UTF-8");
			params.addQueryStringParameter("supId", application.tvProvider.sup_id);
			HttpRequest.getInstance().sendRequest(callBack, "http://ir-server.example:8888/sup/getChannelBySupId",
					params);
		}
	}

	/**
	 * A field initialiser runs at construction, before initView, so sendRequest always receives
	 * this callback.
	 */
	BaseRequestCallBack<JSONObject> callBack = new BaseRequestCallBack<JSONObject>(JSONObject.class) {
		@Override
		public void successCallBack(JSONObject result) {
			// A reply without a "channel" array counts as an empty provider list, which hides
			// every row and empties the list.
			JSONArray list = result.getJSONArray("channel");
			application.providerChannels = list != null ? list.toJavaList(ProviderChannelJsonItem.class)
					: new ArrayList<ProviderChannelJsonItem>();
			// Matches are collected separately and swapped in after the loop, because removing
			// from channels while iterating it would throw ConcurrentModificationException.
			List<DBIrChannelNo> carried = new ArrayList<DBIrChannelNo>();
			for (DBIrChannelNo channel : channels) {
				ProviderChannelJsonItem item = null;
				// The loop does not break, so when two provider entries share a channel id the
				// last one wins.
				for (ProviderChannelJsonItem c : application.providerChannels) {
					if (c.channelId != null && c.channelId.equals(channel.channel_id)) {
						item = c;
					}
				}
				if (item != null) {
					channel.channel_no = item.channelNo;
					carried.add(channel);
				}
				// Every row is saved, matched or not, so a provider reply overrides earlier
				// choices: matched rows become 1 and the rest 0.
				channel.pitch_on = item != null ? 1 : 0;
				database.saveOrUpdateDBIrChannelNo(channel);
			}
			channels.clear();
			channels.addAll(carried);
			adapter.notifyDataSetChanged();
		}

		@Override
		public void failureCallBack(String msg) {
			ToastUtil.showToast(ChannelListActivity.this, R.string.dataGetFail);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DBIrChannelNo channel = channels.get(position);
		// Toggles between 1 and 0; any value other than 1 becomes 1.
		channel.pitch_on = channel.pitch_on == 1 ? 0 : 1;
		database.saveOrUpdateDBIrChannelNo(channel);
		adapter.notifyDataSetChanged();
	}

	private void chooseAll() {
		// allOn starts true, so an empty list counts as all shown and the second loop changes
		// nothing. For example, pitch_on 1, 0, 1 gives allOn false and all three become 1; 1, 1, 1
		// makes all three 0.
		boolean allOn = true;
		for (DBIrChannelNo channel : channels) {
			allOn &= channel.pitch_on == 1;
		}
		for (DBIrChannelNo channel : channels) {
			channel.pitch_on = allOn ? 0 : 1;
			database.saveOrUpdateDBIrChannelNo(channel);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_more:
			chooseAll();
			break;
		default:
			break;
		}
	}

	/** Rows of layout item_channel. */
	private class ChannelAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return channels.size();
		}

		@Override
		public Object getItem(int position) {
			return channels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; only a new row is inflated, with no parent.
			if (convertView == null) {
				convertView = LayoutInflater.from(ChannelListActivity.this).inflate(R.layout.item_channel, null);
			}
			// check_s marks a shown channel and check a hidden one.
			DBIrChannelNo channel = channels.get(position);
			((TextView) convertView.findViewById(R.id.item_channel_name_tv)).setText(channel.channel_name);
			((TextView) convertView.findViewById(R.id.item_channel_number_tv)).setText(channel.channel_no);
			((ImageView) convertView.findViewById(R.id.item_channel_isSelect_iv))
					.setImageResource(channel.pitch_on == 1 ? R.drawable.check_s : R.drawable.check);
			return convertView;
		}
	}
}
