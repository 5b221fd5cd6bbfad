package cc.miterio.wioi.camera.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.wioi.R;
import cc.miterio.wioi.camera.bo.SystemValue;
import cc.miterio.wioi.mina.BridgeService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import vstc2.nativecaller.NativeCaller;

/**
 * The clock tab of the camera's "more settings" (a Fragment, as CameraMoreSetActivity hosts it).
 * It asks the camera (SystemValue.deviceId) for its clock and shows it beside the phone's time;
 * {@link #saveDate()} (the host's save button) sets the camera clock to the phone's time and time
 * zone. The view is built in code.
 */
public class DeviceClockSetActivity extends Fragment implements BridgeService.DateTimeInterface {

	private static final int MSG_PARAMS = 1;
	private static final int MSG_RESULT = 2;

	private String did;
	private TextView deviceTimeView;
	private TextView phoneTimeView;
	private int deviceNow;
	private int deviceTz;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case MSG_PARAMS:
				showDeviceTime();
				break;
			case MSG_RESULT:
				Toast.makeText(getActivity(), msg.arg1 == 1 ? R.string.deviceClockSetSucceed
						: R.string.date_setting_failed, Toast.LENGTH_SHORT).show();
				if (msg.arg1 == 1) {
					NativeCaller.PPPPGetSystemParams(did, NativeCaller.PARAMS_DATETIME);
				}
				break;
			default:
				break;
			}
		}
	};

	public DeviceClockSetActivity() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		did = SystemValue.deviceId;
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);

		deviceTimeView = new TextView(getActivity());
		deviceTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		deviceTimeView.setTextColor(Color.BLACK);
		deviceTimeView.setPadding(pad, pad, pad, pad);
		deviceTimeView.setText(getString(R.string.date_device_time) + "  "
				+ getString(R.string.date_get_params));
		root.addView(deviceTimeView);

		phoneTimeView = new TextView(getActivity());
		phoneTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		phoneTimeView.setTextColor(Color.DKGRAY);
		phoneTimeView.setPadding(pad, pad, pad, pad);
		phoneTimeView.setText(getString(R.string.date_phone_time_auto_check) + "  "
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		root.addView(phoneTimeView);

		BridgeService.setDateTimeInterface(this);
		NativeCaller.PPPPGetSystemParams(did, NativeCaller.PARAMS_DATETIME);
		return root;
	}

	@Override
	public void onDestroyView() {
		BridgeService.setDateTimeInterface(null);
		super.onDestroyView();
	}

	private void showDeviceTime() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The camera keeps UTC seconds and its zone as an offset in seconds.
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		String text = f.format(new Date((deviceNow + (long) deviceTz) * 1000L));
		deviceTimeView.setText(getString(R.string.date_device_time) + "  " + text);
		phoneTimeView.setText(getString(R.string.date_phone_time_auto_check) + "  "
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	/** Sets the camera clock to the phone's time and time zone; the result is shown as a toast. */
	public void saveDate() {
		long nowMs = System.currentTimeMillis();
		int tz = TimeZone.getDefault().getOffset(nowMs) / 1000;
		NativeCaller.PPPPDatetimeSetting(did, (int) (nowMs / 1000), tz, 0, "");
	}

	@Override
	public void callBackDatetimeParams(String did, int now, int tz, int ntp_enable, String ntp_svr) {
		if (this.did == null || !this.did.equals(did)) {
			return;
		}
		deviceNow = now;
		deviceTz = tz;
		handler.sendEmptyMessage(MSG_PARAMS);
	}

	@Override
	public void callBackSetSystemParamsResult(String did, int paramType, int result) {
		if (this.did == null || !this.did.equals(did)) {
			return;
		}
		handler.sendMessage(handler.obtainMessage(MSG_RESULT, result, 0));
	}
}
