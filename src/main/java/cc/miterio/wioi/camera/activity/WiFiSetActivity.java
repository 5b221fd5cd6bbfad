/*
 * Fragment that moves the camera onto another Wi-Fi network. When its view is created, it
 * registers with BridgeService as the Wi-Fi listener, asks the camera for its current Wi-Fi, and
 * starts a scan. The three callbacks drop answers for other devices and pass their data as
 * messages to the handler, which makes all view and list changes. Each scan answer carries one
 * network, which MSG_SCAN merges into networks by ssid. The connect button sends PPPPWifiSetting,
 * and a success result triggers a fresh read of the Wi-Fi params. onDestroyView clears the
 * listener and dismisses an open popup.
 */
package cc.miterio.wioi.camera.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.wioi.R;
import cc.miterio.wioi.camera.bo.SystemValue;
import cc.miterio.wioi.mina.BridgeService;
import cc.miterio.wioi.util.PopupWindowUtil;
import cc.miterio.wioi.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vstc2.nativecaller.NativeCaller;

/**
 * The Wi-Fi tab of the camera's "more settings" (a Fragment, as CameraMoreSetActivity hosts it;
 * layout settingwifi). It asks the camera (SystemValue.deviceId) for its Wi-Fi and for the networks
 * it sees; tapping a network opens wifi_set_pop, whose connect button sends that network and the
 * password to the camera (PPPPWifiSetting), which is then read back.
 */
public class WiFiSetActivity extends Fragment implements BridgeService.WifiInterface {

	/**
	 * Message codes for the handler: current Wi-Fi name, one scan answer, and the result of a
	 * setting.
	 */
	private static final int MSG_PARAMS = 1;
	private static final int MSG_SCAN = 2;
	private static final int MSG_RESULT = 3;

	/**
	 * Set from SystemValue.deviceId when the view is made; callbacks for any other id, or arriving
	 * before then, are ignored.
	 */
	private String did;
	private TextView wifiName;
	private TextView wifiPrompt;
	private SimpleAdapter adapter;
	/**
	 * The adapter's backing list; each map has ssid, security, channel and the row text. Only the
	 * handler and scan change it, each followed by notifyDataSetChanged.
	 */
	private final List<Map<String, Object>> networks = new ArrayList<Map<String, Object>>();
	private PopupWindow popupWindow;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages arriving after the fragment has left its activity are dropped, since
			// getString, toasts and resources need it.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case MSG_PARAMS:
				// null here means callBackWifiParams found the camera not connected or without an
				// ssid.
				wifiName.setText(msg.obj != null ? (String) msg.obj : getString(R.string.wifi_not_connected));
				break;
			case MSG_SCAN:
				@SuppressWarnings("unchecked")
				Map<String, Object> network = (Map<String, Object>) msg.obj;
				// an answer to an earlier request of the same scan lists a network again
				int i = 0;
				// Linear search by ssid; a replaced entry keeps its place in the list.
				while (i < networks.size() && !networks.get(i).get("ssid").equals(network.get("ssid"))) {
					i++;
				}
				if (i < networks.size()) {
					networks.set(i, network);
				} else {
					networks.add(network);
				}
				adapter.notifyDataSetChanged();
				// arg1 carries bEnd; 1 marks the last answer of the scan, so the prompt changes
				// from scanning to choosing.
				if (msg.arg1 == 1) {
					wifiPrompt.setText(R.string.wifi_choose);
				}
				break;
			case MSG_RESULT:
				ToastUtil.show(getActivity(), msg.arg1 == 1 ? R.string.wifi_set_success : R.string.wifi_set_failed,
						Toast.LENGTH_SHORT);
				if (msg.arg1 == 1) {
					// Only on success is the Wi-Fi read again, which updates the name through
					// MSG_PARAMS.
					NativeCaller.PPPPGetSystemParams(did, NativeCaller.PARAMS_WIFI);
				}
				break;
			default:
				break;
			}
		}
	};

	public WiFiSetActivity() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read here, so callbacks only start matching once the view exists.
		did = SystemValue.deviceId;
		View view = inflater.inflate(R.layout.settingwifi, container, false);
		wifiName = (TextView) view.findViewById(R.id.wifi_tv_name);
		wifiPrompt = (TextView) view.findViewById(R.id.wifi_tv_prompt);
		view.findViewById(R.id.wifi_btn_manger).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scan();
			}
		});
		ListView list = (ListView) view.findViewById(R.id.wifi_listview);
		adapter = new SimpleAdapter(getActivity(), networks, R.layout.wifi_list, new String[] { "text" },
				new int[] { R.id.wifiname });
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				showSetPop(networks.get(position));
			}
		});
		// The listener is registered before the two requests below, so their answers have
		// somewhere to go.
		BridgeService.setWifiInterface(this);
		NativeCaller.PPPPGetSystemParams(did, NativeCaller.PARAMS_WIFI);
		scan();
		return view;
	}

	@Override
	public void onDestroyView() {
		BridgeService.setWifiInterface(null);
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		super.onDestroyView();
	}

	/** Asks the camera again for the networks it sees. */
	private void scan() {
		// Clearing first means the list then holds only answers to this scan.
		networks.clear();
		adapter.notifyDataSetChanged();
		wifiPrompt.setText(R.string.wifi_scanning);
		NativeCaller.PPPPGetSystemParams(did, NativeCaller.PARAMS_WIFI_SCAN);
	}

	/** The network's name and security, and its password for the camera (none for an open one). */
	private void showSetPop(final Map<String, Object> network) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.wifi_set_pop, null);
		// Kept in the field so that onDestroyView and the buttons can dismiss it; the true flag
		// makes it focusable, so the password field can take input.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		PopupWindowUtil.initPopup(popupWindow, getResources().getDrawable(R.color.transparent));
		popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
		// security indexes the wifi_security string array. 0 is treated as an open network: the
		// password field is hidden and no password is required.
		final int security = (Integer) network.get("security");
		((TextView) view.findViewById(R.id.wifiName_tv)).setText((String) network.get("ssid"));
		((TextView) view.findViewById(R.id.wifiSecurity)).setText(securityName(security));
		final EditText pwd = (EditText) view.findViewById(R.id.wifiPwd_et);
		pwd.setVisibility(security == 0 ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.wifiSetConnect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String key = pwd.getText().toString();
				// An empty password is refused for any network whose security is not 0.
				if (security != 0 && key.length() == 0) {
					ToastUtil.show(getActivity(), R.string.inputWifiPwd, Toast.LENGTH_SHORT);
					return;
				}
				// WEP takes the key as key1, WPA as wpa_psk.
				NativeCaller.PPPPWifiSetting(did, 1, (String) network.get("ssid"), (Integer) network.get("channel"), 0,
						security, 0, 0, 0, security == 1 ? key : "", "", "", "", 0, 0, 0, 0, security == 1 ? "" : key);
				popupWindow.dismiss();
			}
		});
		view.findViewById(R.id.wifiSetCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	private String securityName(int security) {
		String[] names = getResources().getStringArray(R.array.wifi_security);
		// Values out of range give an empty name instead of an exception.
		return security >= 0 && security < names.length ? names[security] : "";
	}

	@Override
	public void callBackWifiParams(String did, int enable, String ssid, int channel, int mode, int authtype,
			String wpa_psk) {
		if (this.did != null && this.did.equals(did)) {
			// A name is sent only when enable is 1 and ssid is non-empty; otherwise null, which
			// the handler shows as not connected.
			handler.sendMessage(handler.obtainMessage(MSG_PARAMS, enable == 1 && ssid != null && ssid.length() > 0 ? ssid : null));
		}
	}

	@Override
	public void callBackWifiScanResult(String did, String ssid, String mac, int security, int dbm0, int dbm1,
			int mode, int channel, int bEnd) {
		// Also dropped when detached, because securityName below needs resources.
		if (this.did == null || !this.did.equals(did) || getActivity() == null) {
			return;
		}
		Map<String, Object> network = new HashMap<String, Object>();
		network.put("ssid", ssid);
		network.put("security", security);
		network.put("channel", channel);
		// Row text is the ssid, two spaces, then the security name and dbm0 with a percent sign in
		// brackets, for example "Home  (name, 80%)".
		network.put("text", ssid + "  (" + securityName(security) + ", " + dbm0 + "%)");
		// bEnd travels in arg1 so the handler can tell the last answer.
		handler.sendMessage(handler.obtainMessage(MSG_SCAN, bEnd, 0, network));
	}

	@Override
	public void callBackSetSystemParamsResult(String did, int paramType, int result) {
		if (this.did != null && this.did.equals(did)) {
			// result goes in arg1, and the handler treats 1 as success; paramType is not used.
			handler.sendMessage(handler.obtainMessage(MSG_RESULT, result, 0));
		}
	}
}
