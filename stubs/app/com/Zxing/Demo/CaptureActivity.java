/*
 * Stand-in for the ZXing-based scanner screen com.Zxing.Demo.CaptureActivity, written from this
 * app's calls. The camera preview is a device, so here the code the camera would read is typed:
 * OK returns it as the String extra "id" with RESULT_OK; Back cancels (RESULT_CANCELED).
 */
package com.Zxing.Demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike a camera scanner, this stub decodes nothing: OK returns the trimmed text typed into the
 * field, and a blank field only marks an error and keeps the screen open. Back and the system back
 * key both finish with RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {

	private EditText codeEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		root.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView hint = new TextView(this);
		hint.setText("Type the code shown on the device");
		root.addView(hint);

		codeEdit = new EditText(this);
		codeEdit.setSingleLine(true);
		codeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		codeEdit.setHint("code");
		root.addView(codeEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button ok = new Button(this);
		ok.setText("OK");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = codeEdit.getText().toString().trim();
				if (code.length() == 0) {
					codeEdit.setError("enter the code");
					return;
				}
				Intent data = new Intent();
				data.putExtra("id", code);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		Button back = new Button(this);
		back.setText("Back");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(back, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
