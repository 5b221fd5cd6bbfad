/*
 * Collects one light choice and hands it on. initView reads the caller's extras and wires three
 * listeners that only write the hue, saturation, light and white fields. show picks the visible
 * panel, and that panel decides which fields save reads. save checks the choice and then either
 * broadcasts it and finishes, or stores it in daymode, registers the receiver and sends it to the
 * device. The receiver later writes daymode to the database, so save must set it before the
 * command goes out.
 */
package cc.miterio.wioi.yun.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.core.DMBase;
import cc.miterio.wioi.core.DmAction;
import cc.miterio.wioi.custom.ColorPickView;
import cc.miterio.wioi.custom.Lampradialseekbar;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.yun.dao.YunSetDao;

/**
 * Picks the light of a Yunduo setting (night mode, default power-on state): a colour on the
 * colour wheel (extra "defaultShow" 1) or a brightness of the white lamp (2). "保存" broadcasts the
 * choice on the caller's "destination" action as event 109 with "hue", "saturation", "light"
 * (0..240 scale; saturation 0 or 240, light at most 120) and "white" (0..255; 0 for a colour),
 * plus the caller's "mode" and the panel shown as "defaultShow". Without a destination (the
 * settings' power-on light, extra "wifiDevice") it sets the power-on light "h,s,l,white" on the
 * Yunduo (dm) and keeps it as the device's daymode once the device accepts it.
 */
public class YunDuoSetRGBActivity extends BaseFragmentActivity {

	private Context context;
	private LinearLayout rgbly;
	private LinearLayout lamply;
	private TextView ivTitleName;
	private TextView lampvaluetv;
	private int defaultShow;
	private int mode;
	/**
	 * Null picks the device path in save when wifiDevice is set; with both null the choice is
	 * broadcast on the default action.
	 */
	private String destination;
	private WifiDevices wifiDevice;
	/**
	 * Set by save and read by the receiver when it stores the accepted value.
	 */
	private String daymode;
	/**
	 * -1 means no colour has been chosen yet, and save refuses the colour panel while it stays
	 * negative; saturation and light start at 0.
	 */
	private int hue = -1;
	private int saturation;
	private int light;
	/** White level 0..255, or -1 until the dial is used. */
	private int white = -1;

	@Override
	protected int getContentViewID() {
		return R.layout.set_rgb_select;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		defaultShow = getIntent().getIntExtra("defaultShow", 1);
		mode = getIntent().getIntExtra("mode", 1);
		destination = getIntent().getStringExtra("destination");
		wifiDevice = (WifiDevices) getIntent().getSerializableExtra("wifiDevice");

		ImageButton ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		TextView right = (TextView) findViewById(R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setText("保存");
		right.setOnClickListener(this);

		rgbly = (LinearLayout) findViewById(R.id.rgbly);
		lamply = (LinearLayout) findViewById(R.id.lamply);
		lampvaluetv = (TextView) findViewById(R.id.lampvaluetv);

		ColorPickView colorPickView = (ColorPickView) findViewById(R.id.rgbcolorpickview);
		colorPickView.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
			@Override
			public void onColorChange(int color) {
				// Each part is truncated: an hsl of 30.7, 0.9, 200 gives hue 30, saturation 0 (the
				// int 0 is not above 1) and light 120 after the cap.
				float[] hsl = ColorUtil.rgb2Hsl(Color.red(color), Color.green(color), Color.blue(color));
				hue = (int) hsl[0];
				saturation = (int) hsl[1] > 1 ? 240 : 0;
				light = Math.min(120, (int) hsl[2]);
			}
		});
		colorPickView.setOnIntensityChangedListener(new ColorPickView.OnIntensityChangedListener() {
			@Override
			public void onIntensityChange(int intensity) {
				light = Math.min(120, intensity);
				// Moving the intensity before picking any colour sets hue 0, so save accepts the
				// panel and sends hue 0 with the current saturation (0 if none was set).
				if (hue == -1) {
					hue = 0;
				}
			}
		});

		Lampradialseekbar lampradialseekbar = (Lampradialseekbar) findViewById(R.id.lampradialseekbar);
		lampradialseekbar.setOnLampOnIntensityChangedListener(new Lampradialseekbar.OnLampOnIntensityChangedListener() {
			@Override
			public void onLampIntensityChange(int angle) {
				// Angles above 357 snap to 100 percent and the rest scale with integer division:
				// 180 gives 50 percent, white 127, and the label shows 49% because 127/255 is
				// 0.498.
				int percent = angle > 357 ? 100 : angle * 100 / 360;
				white = percent * 255 / 100;
				lampvaluetv.setText((int) (white / 255d * 100) + "%");
			}
		});
		show(defaultShow);
	}

	private void show(int which) {
		defaultShow = which == 2 ? 2 : 1;
		if (defaultShow == 2) {
			rgbly.setVisibility(View.GONE);
			lamply.setVisibility(View.VISIBLE);
			ivTitleName.setText(R.string.lamp_turn);
		} else {
			lamply.setVisibility(View.GONE);
			rgbly.setVisibility(View.VISIBLE);
			ivTitleName.setText(R.string.rgb_turn);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			finish();
			break;
		case R.id.right:
			save();
			break;
		}
	}

	private void save() {
		// Without a destination the action falls back to Constant.yunduoSetRGBActivity, the same
		// action the reply receiver listens on.
		Intent intent = new Intent(destination != null ? destination : Constant.yunduoSetRGBActivity);
		intent.putExtra("event", 109);
		if (defaultShow == 2) {
			// White stays -1 until the dial moves, so an untouched lamp panel is refused with a
			// toast and nothing is sent.
			if (white < 0) {
				Toast.makeText(context, "请先调节灯光", Toast.LENGTH_SHORT).show();
				return;
			}
			intent.putExtra("hue", 0);
			intent.putExtra("saturation", 0);
			intent.putExtra("light", 0);
			intent.putExtra("white", white);
		} else {
			if (hue < 0) {
				Toast.makeText(context, "请先选择颜色", Toast.LENGTH_SHORT).show();
				return;
			}
			intent.putExtra("hue", hue);
			intent.putExtra("saturation", saturation);
			intent.putExtra("light", light);
			intent.putExtra("white", 0);
		}
		intent.putExtra("mode", mode);
		intent.putExtra("defaultShow", defaultShow);
		if (destination == null && wifiDevice != null) {
			// Read back from the intent so daymode matches the extras exactly: hue 160, saturation
			// 240 and light 120 give 160,240,120,0, and a lamp at white 127 gives 0,0,0,127.
			daymode = intent.getIntExtra("hue", 0) + "," + intent.getIntExtra("saturation", 0) + ","
					+ intent.getIntExtra("light", 0) + "," + intent.getIntExtra("white", 0);
			// Registered before the command is sent so an early reply is not missed; save then
			// returns without finishing, and the receiver closes the screen on success.
			BroadcastUtil.recBroadcast(receiver, context, Constant.yunduoSetRGBActivity);
			new DmAction(context).dmControl(new DMBase().getRgbDayMode(wifiDevice.getUid(), 0, daymode), wifiDevice,
					Constant.yunduoSetRGBActivity, true, 4);
			return;
		}
		BroadcastUtil.sendBroadcast(context, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the receiver when the screen closes before a reply.
		BroadcastUtil.unregisterBroadcast(receiver, context);
	}

	/** The Yunduo's answer (flag 1009): byte 22 is 0 when it took the power-on light. */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			byte[] receData = intent.getByteArrayExtra("receData");
			// Replies with other flags, and event 1000, are ignored and leave the receiver
			// waiting.
			if (intent.getIntExtra("flag", -1) != 1009 || intent.getIntExtra("event", -1) == 1000) {
				return;
			}
			// Only the first matching reply is handled; a new save registers the receiver again.
			BroadcastUtil.unregisterBroadcast(this, context);
			// Success needs both the device's 0 at byte 22 and the database update returning 0.
			// Otherwise the screen stays open so the user can save again.
			if (receData != null && receData[22] == 0 && new YunSetDao(context).updYunSetDaymode(
					wifiDevice.getUsername(), wifiDevice.getUid(), daymode) == 0) {
				Toast.makeText(context, "成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
