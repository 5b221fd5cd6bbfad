/*
 * Loads a category's programmes from the server and shows them with a reminder clock on each row.
 * load sends the request, and the callback replaces the programme list and then calls refresh.
 * refresh rereads which programme tags (p2) already have a reminder for the current remote. A tap
 * removes that programme's reminder if there is one, otherwise saves a new one, and then refreshes
 * again so the clock icons match the database.
 */
package cc.miterio.wioi.ir.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.ir.bo.ContentJsonItem;
import cc.miterio.wioi.ir.bo.DBUserRemoteControl;
import cc.miterio.wioi.ir.dao.UserDatabase;
import cc.miterio.wioi.ir.internet.BaseRequestCallBack;
import cc.miterio.wioi.ir.internet.HttpRequest;
import cc.miterio.wioi.util.ToastUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Programme rows of the guide (layout item_forecast): today's programmes of a category from this minute on,
 * from the IR code server. A tap sets a reminder of the programme for the current remote, due at its start
 * (table ir_clock_timming, fired by ClockHintService), or takes it away; the clock shows the reminders set.
 */
public class ForecastAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private Context context;
	private UserDatabase database;
	private List<ContentJsonItem> programmes = new ArrayList<ContentJsonItem>();
	/**
	 * Holds the p2 tags of programmes that have a reminder for the current remote; getView checks
	 * each row against it.
	 */
	private List<String> reminded = new ArrayList<String>();

	public ForecastAdapter(Context context) {
		this.context = context;
		this.database = new UserDatabase(context);
	}

	/** Asks for the programmes whose category parameter (chType or ftType) is typeId. */
	public void load(String param, String typeId) {
		RequestParams params = new RequestParams("UTF-8");
		params.addQueryStringParameter(param, typeId);
		HttpRequest.getInstance().sendRequest(callBack, "http://ir-server.example:8888/program/getProgram", params);
	}

	BaseRequestCallBack<JSONObject> callBack = new BaseRequestCallBack<JSONObject>(JSONObject.class) {
		@Override
		public void successCallBack(JSONObject result) {
			JSONArray list = result.getJSONArray("content");
			// A response with no "content" array empties the list instead of keeping the previous
			// category.
			programmes = list != null ? list.toJavaList(ContentJsonItem.class) : new ArrayList<ContentJsonItem>();
			refresh();
		}

		@Override
		public void failureCallBack(String msg) {
			ToastUtil.showToast(context, R.string.dataGetFail);
		}
	};

	private String remoteId() {
		DBUserRemoteControl control = MicroSmartApplication.getInstance().getNowUsercontrol();
		// With no current remote the id is "", which is used both to read and to write reminders.
		return control != null ? control.id + "" : "";
	}

	private void refresh() {
		reminded = database.queryClockProgramTags(remoteId());
		notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ContentJsonItem programme = programmes.get(position);
		// A nonzero delete count means a reminder existed, so the tap cancels it; otherwise a new
		// one is saved.
		if (database.deleteClockTimmingByProgram(remoteId(), programme.p2) > 0) {
			ToastUtil.showToast(context, R.string.reminderCancelled);
		} else {
			// The due time is today's date in yyyy-MM-dd form, a space, and the programme's t1, so
			// the reminder is always for today.
			String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
			database.saveClockTimming(remoteId(), programme, today + " " + programme.t1);
			ToastUtil.showToast(context, R.string.reminderSet);
		}
		refresh();
	}

	@Override
	public int getCount() {
		return programmes.size();
	}

	@Override
	public Object getItem(int position) {
		return programmes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a view is inflated only when there is none to reuse, and every field
		// is then set again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_forecast, null);
		}
		ContentJsonItem programme = programmes.get(position);
		((TextView) convertView.findViewById(R.id.forecast_txtName)).setText(programme.p1);
		((TextView) convertView.findViewById(R.id.forecast_txtTime)).setText(programme.t1 + "  " + programme.c2);
		((ImageView) convertView.findViewById(R.id.forecast_imgClock))
				.setImageResource(reminded.contains(programme.p2) ? R.drawable.img_clock_s : R.drawable.img_clock);
		return convertView;
	}
}
