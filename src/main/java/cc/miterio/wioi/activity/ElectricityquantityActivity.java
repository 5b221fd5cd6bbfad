package cc.miterio.wioi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.data.SocketModel;
import cc.miterio.wioi.mina.MinaService;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.util.CmdUtil;
import cc.miterio.wioi.util.StringUtil;
import cc.miterio.wioi.wifioutlet.dao.PowerDao;

import java.util.Calendar;

/**
 * Power statistics of the socket in app.getWifiDevices() (layout activity_electricityquantity), from
 * SocketCtrlActivity: the readings kept in table power (PowerDao: w, time in seconds) summed since the start
 * of today, this week, this month or this year, as picked in electricityquantityRG, shown in electricityTv.
 * In front it asks the socket for its reading ("ge", CmdUtil.getPowerCmd); the reply comes on
 * electricityStatisticsAction (ReceiveThread), and with result 0 its Wh are stored as a row of now and the total
 * is shown again.
 */
public class ElectricityquantityActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

	private TextView electricityTv;
	private RadioGroup group;
	private BroadcastReceiver receiver;

	@Override
	protected int getContentViewID() {
		return R.layout.activity_electricityquantity;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		getView(R.id.title_back).setOnClickListener(this);
		((TextView) getView(R.id.title_content)).setText(R.string.electricQuantityStatistics);
		electricityTv = (TextView) getView(R.id.electricityTv);
		group = (RadioGroup) getView(R.id.electricityquantityRG);
		group.setOnCheckedChangeListener(this);
		group.check(R.id.electricityByDay);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				byte[] buf = intent.getByteArrayExtra("receData");
				String uid = MicroSmartApplication.getInstance().getWifiDevices().getUid();
				if (buf == null || buf.length < 27 || !"ge".equals(CmdUtil.getCmd(buf)) || !uid.equals(CmdUtil.getUid(buf))
						|| buf[22] != 0) {
					return;
				}
				new PowerDao(context).addPower(uid, StringUtil.byte2Int4(buf, 23), System.currentTimeMillis() / 1000);
				onCheckedChanged(group, group.getCheckedRadioButtonId());
			}
		};
		BroadcastUtil.recBroadcast(receiver, this, Constant.electricityStatisticsAction);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MicroSmartApplication app = MicroSmartApplication.getInstance();
		app.setCurrentActivityFlag(Constant.ElECTRICITYSTATISTICSACTIVITY);
		String uid = app.getWifiDevices().getUid();
		boolean remote = SocketModel.getModel(this, uid) == 2;
		MinaService.send(CmdUtil.getPowerCmd(uid, remote ? app.getSessionId() : 0),
				remote ? MinaService.tcpHost : MinaService.outletUidToIpMap.get(uid));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Calendar from = Calendar.getInstance();
		from.setFirstDayOfWeek(Calendar.MONDAY);
		from.set(Calendar.HOUR_OF_DAY, 0);
		from.set(Calendar.MINUTE, 0);
		from.set(Calendar.SECOND, 0);
		from.set(Calendar.MILLISECOND, 0);
		if (checkedId == R.id.electricityByWeek) {
			from.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		} else if (checkedId == R.id.electricityByMonth) {
			from.set(Calendar.DAY_OF_MONTH, 1);
		} else if (checkedId == R.id.electricityByYear) {
			from.set(Calendar.DAY_OF_YEAR, 1);
		}
		String uid = MicroSmartApplication.getInstance().getWifiDevices().getUid();
		electricityTv.setText(String.valueOf(new PowerDao(this).queryPowerSum(uid, from.getTimeInMillis() / 1000)));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		BroadcastUtil.unregisterBroadcast(receiver, this);
		super.onDestroy();
	}
}
