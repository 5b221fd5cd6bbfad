/*
 * Keeps a socket's timers in step with the device, with the local timming table as the list's only
 * source. The list shows the stored rows at once and reloads when the device-table read reports
 * event 255. Every change (add, modify, switch, delete) goes through send(). send() remembers one
 * pending timer and action, wraps them in a transaction and shows the busy popup. result() closes
 * the popup, writes the table only when the device answered 0, and always reloads. Only the latest
 * pending operation is tracked, since each send overwrites it.
 */
package cc.miterio.wioi.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import cc.miterio.wioi.R;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.core.ReadTablesAction;
import cc.miterio.wioi.core.TableOperationCmd;
import cc.miterio.wioi.core.TransactionOperationAction;
import cc.miterio.wioi.core.TransactionOperationBo;
import cc.miterio.wioi.core.TransactionOperationCmd;
import cc.miterio.wioi.data.SocketModel;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.util.PopupWindowUtil;
import cc.miterio.wioi.util.StringUtil;
import cc.miterio.wioi.util.ToastUtil;
import cc.miterio.wioi.wifioutlet.bo.Timing;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.wifioutlet.dao.TimingDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The timers of the socket in app.getWifiDevices() (layout socket_timming, rows socket_rule_item), from
 * SocketCtrlActivity. The list is the timming table (TimingDao), refreshed from the device's table 3 (rt).
 * The editor above it (time, whether the timer switches the socket on, repeat days; none = once, today)
 * adds a timer, or changes the one picked in the list; a row's switch turns its timer on or off and its
 * delete removes it. Each change goes to the device as a "to" transaction on table timming
 * (TableOperationCmd, TransactionOperationAction; reply flag 263 on timmingList) and is stored only when
 * the device took it (result 0). Timing.value is the timer's on/off, offFlag 1 a timer that switches off.
 */
public class TimmingListActivity extends BaseFragmentActivity {

	private MicroSmartApplication app;
	private WifiDevices socket;
	private TimingDao timingDao;
	/**
	 * refresh replaces this reference, and the adapter reads the field on every call, so
	 * notifyDataSetChanged sees the new list.
	 */
	private List<Timing> list = new ArrayList<Timing>();
	private ListView list2;
	private TimePicker time;
	private CheckBox status;
	private TextView week_tv;
	/**
	 * Repeat-day bitmask: bit i is entry i of R.array.week, and 0 means a one-time timer.
	 */
	private int week;
	/** The timer picked for editing; null for a new one. */
	private Timing editing;
	/** The timer sent to the device and its action (0 add, 1 modify, 2 delete). */
	private Timing pending;
	private int pendingAction;
	private TransactionOperationAction transactionOperationAction;
	private ReadTablesAction readTablesAction;
	private BroadcastReceiver receiver;
	private PopupWindow progress_popup;
	private final BaseAdapter adapter = new BaseAdapter() {
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final Timing t = list.get(position);
			// A fresh row is inflated on every call, so the listeners below always bind to this
			// position's timer.
			View row = LayoutInflater.from(TimmingListActivity.this).inflate(R.layout.socket_rule_item, parent, false);
			((TextView) row.findViewById(R.id.item_tv)).setText(text(t));
			CheckBox on = (CheckBox) row.findViewById(R.id.e_timming_switch);
			on.setChecked(t.getValue() == 1);
			on.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Flips 0 and 1 on the listed object before sending. If the device refuses,
					// the reload in result() shows the stored value again.
					t.setValue(1 - t.getValue());
					send(1, t);
				}
			});
			row.findViewById(R.id.delete_timing_ll).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Deleting sends only the timer's number.
					send(2, t);
				}
			});
			return row;
		}
	};

	@Override
	protected int getContentViewID() {
		return R.layout.socket_timming;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		app = MicroSmartApplication.getInstance();
		socket = app.getWifiDevices();
		timingDao = new TimingDao(this);
		transactionOperationAction = new TransactionOperationAction(this);
		readTablesAction = new ReadTablesAction(this);
		getView(R.id.title_back).setOnClickListener(this);
		((TextView) getView(R.id.title_content)).setText(R.string.timing);
		time = (TimePicker) getView(R.id.time);
		time.setIs24HourView(true);
		status = (CheckBox) getView(R.id.status);
		week_tv = (TextView) getView(R.id.week_tv);
		week_tv.setOnClickListener(this);
		getView(R.id.sure).setOnClickListener(this);
		list2 = (ListView) getView(R.id.list2);
		list2.setAdapter(adapter);
		list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// editing is the list's own object, so sure changes it in place before the device
				// answers.
				editing = list.get(position);
				time.setCurrentHour(editing.getHour());
				time.setCurrentMinute(editing.getMinute());
				// The checkbox means "switches on", so it is checked unless offFlag is 1.
				status.setChecked(editing.getOffFlag() != 1);
				week = editing.getWeek();
				week_tv.setText(days(week));
			}
		});
		progress_popup = new PopupWindow(LayoutInflater.from(this).inflate(R.layout.progress_popup, null),
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int flag = intent.getIntExtra("flag", -1);
				// Flag 13 with event 255 is the table read reporting that it has finished; any
				// other event on flag 13 is ignored.
				if (flag == 13 && intent.getIntExtra("event", -1) == 255) {
					refresh();
				} else if (flag == 263) {
					result(intent.getByteArrayExtra("receData"));
				}
			}
		};
		BroadcastUtil.recBroadcast(receiver, this, Constant.timmingList);
		// Stored timers show immediately; the read of table 3 then triggers a second refresh
		// through the receiver.
		refresh();
		readTablesAction.read(new int[] { 3 }, socket.getUid(), Constant.timmingList);
	}

	@Override
	protected void onResume() {
		super.onResume();
		app.setCurrentActivityFlag(Constant.TIMMINGLISTACTIVITY);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
		} else if (v.getId() == R.id.week_tv) {
			// The dialog edits a copy; week changes only on save. Example: week 5 (binary 101)
			// checks items 0 and 2.
			final boolean[] checked = new boolean[7];
			for (int i = 0; i < 7; i++) {
				checked[i] = (week & (1 << i)) != 0;
			}
			new AlertDialog.Builder(this).setMultiChoiceItems(R.array.week, checked,
					new DialogInterface.OnMultiChoiceClickListener() {
						public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							checked[which] = isChecked;
						}
					}).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							week = 0;
							for (int i = 0; i < 7; i++) {
								// Example: items 0 and 4 checked gives 1 | 16 = 17.
								week |= checked[i] ? 1 << i : 0;
							}
							week_tv.setText(days(week));
						}
					}).show();
		} else if (v.getId() == R.id.sure) {
			Timing t = editing;
			if (t == null) {
				t = new Timing();
				// A new timer takes an index from getAvailableIndex over the numbers this socket
				// and user already use.
				t.setTimmingNo(StringUtil.getAvailableIndex(timingDao.queryAllTimmingNoByUid(socket.getUid(), app.getU_id())));
				t.setUid(socket.getUid());
				t.setUsername(app.getU_id());
				// New timers start switched on.
				t.setValue(1);
			}
			Calendar today = Calendar.getInstance();
			// A one-time timer (week 0) is dated today, with the month made 1-based from
			// Calendar's 0-based value. Repeating timers get a zero date.
			t.setYear(week == 0 ? today.get(Calendar.YEAR) : 0);
			t.setMonth(week == 0 ? today.get(Calendar.MONTH) + 1 : 0);
			t.setDay(week == 0 ? today.get(Calendar.DAY_OF_MONTH) : 0);
			t.setHour(time.getCurrentHour());
			t.setMinute(time.getCurrentMinute());
			t.setSecond(0);
			t.setWeek(week);
			// Checked means switch on, stored as offFlag 0; unchecked stores 1.
			t.setOffFlag(status.isChecked() ? 0 : 1);
			// No picked timer means add (0); otherwise modify (1).
			send(editing == null ? 0 : 1, t);
		}
	}

	/** Sends one operation on the timer to the device. */
	private void send(int action, Timing t) {
		pending = t;
		pendingAction = action;
		try {
			// Delete passes only the timer number, while add and modify pass the whole Timing.
			byte[] op = new TableOperationCmd().getModifyTableCmd(action, action == 2 ? (Object) t.getTimmingNo() : t,
					"timming");
			TransactionOperationBo bo = new TransactionOperationBo();
			bo.setCmd(op);
			bo.setTableObject(t);
			bo.setDataLen(op.length);
			// The session id is sent only for model 2 sockets, 0 otherwise.
			int sessionId = SocketModel.getModel(this, socket.getUid()) == 2 ? app.getSessionId() : 0;
			transactionOperationAction.tableManage(new TransactionOperationCmd().getTransactionOperationCmd(
					socket.getUid(), sessionId, Arrays.asList(bo)), socket, Constant.timmingList, true, 4);
			// The popup shows only once the transaction was handed over; an exception shows
			// oper_fail without it.
			progress_popup.showAtLocation(list2, Gravity.CENTER, 0, 0);
		} catch (Exception e) {
			ToastUtil.showToast(this, R.string.oper_fail);
		}
	}

	/** The device's answer to the last operation: stored when taken. */
	private void result(byte[] receData) {
		PopupWindowUtil.disPopup(progress_popup);
		// Byte 22 is the device's result, read unsigned; a missing packet counts as a failure.
		if (receData == null || (receData[22] & 0xFF) != 0) {
			ToastUtil.showToast(this, R.string.oper_fail);
		} else if (pendingAction == 2) {
			timingDao.delYunduoTimmingByUid(socket.getUid(), pending.getTimmingNo(), app.getU_id());
			ToastUtil.showToast(this, R.string.deleteTimingSuccess);
			// When the deleted timer was the one being edited, the editor drops it so the next
			// sure adds a new timer.
			if (editing != null && editing.getTimmingNo() == pending.getTimmingNo()) {
				editing = null;
			}
		} else {
			// updTiming stores the pending object for both add and modify.
			timingDao.updTiming(pending);
			ToastUtil.showToast(this, pendingAction == 0 ? R.string.addTimingSuccess : R.string.modifyTimingSuccess);
			// After a stored change to the edited timer, the editor goes back to adding.
			if (editing != null && editing.getTimmingNo() == pending.getTimmingNo()) {
				editing = null;
			}
		}
		// Reloads after every answer, failures included, so in-memory changes the device refused
		// are replaced by the stored rows.
		refresh();
	}

	private void refresh() {
		// The user id comes first here, unlike the other TimingDao calls in this class.
		list = timingDao.queryAllTimmingByUid(app.getU_id(), socket.getUid());
		adapter.notifyDataSetChanged();
	}

	/** A row: time, what it does, when. */
	private String text(Timing t) {
		String action = getString(t.getOffFlag() == 1 ? R.string.timingClose : R.string.timingOpen);
		// Example: 07:05, offFlag 1, week 3 gives "07:05", the timingClose text, then names[0] and
		// names[1].
		return String.format("%02d:%02d  %s  %s", t.getHour(), t.getMinute(), action, days(t.getWeek()));
	}

	/** Repeat days (bit 0 Monday .. bit 6 Sunday), or once. */
	private String days(int week) {
		if (week == 0) {
			return getString(R.string.once);
		}
		String[] names = getResources().getStringArray(R.array.week);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			if ((week & (1 << i)) != 0) {
				// Names are joined with single spaces in bit order, from bit 0 to bit 6.
				sb.append(sb.length() == 0 ? "" : " ").append(names[i]);
			}
		}
		return sb.toString();
	}

	@Override
	protected void onDestroy() {
		// Hides the popup, stops the receiver and finishes both actions before the activity goes.
		PopupWindowUtil.disPopup(progress_popup);
		BroadcastUtil.unregisterBroadcast(receiver, this);
		transactionOperationAction.mFinish();
		readTablesAction.mFinish();
		super.onDestroy();
	}
}
