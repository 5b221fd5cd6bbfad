package cc.miterio.wioi.camera.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.camera.bo.SystemValue;

/**
 * The WiFi tab of the camera's "more settings" (a Fragment, as CameraMoreSetActivity hosts it). The
 * camera SDK as the app uses it has no WiFi calls, and the host saves nothing for this tab, so it
 * shows the camera (SystemValue.deviceName / deviceId) and that the function is not available yet.
 * The view is built in code.
 */
public class WiFiSetActivity extends Fragment {

	public WiFiSetActivity() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView title = new TextView(getActivity());
		title.setText(getString(R.string.WiFiSet) + "  "
				+ (SystemValue.deviceName != null ? SystemValue.deviceName : "")
				+ (SystemValue.deviceId != null ? " (" + SystemValue.deviceId + ")" : ""));
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		title.setTextColor(Color.BLACK);
		title.setPadding(pad, pad, pad, pad);
		root.addView(title);

		TextView note = new TextView(getActivity());
		note.setText(R.string.Coming_soon);
		note.setTextColor(Color.GRAY);
		note.setPadding(pad, pad, pad, pad);
		root.addView(note);
		return root;
	}
}
