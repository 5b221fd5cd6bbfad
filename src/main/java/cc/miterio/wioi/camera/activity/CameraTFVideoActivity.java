package cc.miterio.wioi.camera.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.wioi.R;

/**
 * The recordings on a camera's SD (TF) card. Extras: "cameraDid", "cameraName". The camera SDK as
 * the app uses it offers no call that lists the card's recordings, so this screen shows the
 * camera's name and that there is no video to play. The screen is built in code.
 */
public class CameraTFVideoActivity extends Activity {

	private String cameraDid;
	private String cameraName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cameraDid = getIntent().getStringExtra("cameraDid");
		cameraName = getIntent().getStringExtra("cameraName");
		int pad = (int) (12 * getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		TextView back = new TextView(this);
		back.setText(R.string.back);
		back.setPadding(pad, pad, pad, pad);
		back.setTextColor(Color.DKGRAY);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(back);

		TextView title = new TextView(this);
		title.setText(getString(R.string.camera_TFvideo) + "  " + (cameraName != null ? cameraName : ""));
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setTextColor(Color.BLACK);
		title.setGravity(Gravity.CENTER);
		title.setPadding(pad, pad, pad, pad);
		root.addView(title);

		TextView empty = new TextView(this);
		empty.setText(R.string.no_video);
		empty.setTextColor(Color.GRAY);
		empty.setGravity(Gravity.CENTER);
		root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	public String getCameraDid() {
		return cameraDid;
	}
}
