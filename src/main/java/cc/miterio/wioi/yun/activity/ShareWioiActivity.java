/*
 * Shows a fixed share screen whose title is set in code and whose back button closes the activity.
 */
package cc.miterio.wioi.yun.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;

public class ShareWioiActivity extends BaseFragmentActivity implements View.OnClickListener{

	private TextView ivTitleName;
	private ImageButton ivTitleBtnLeft;
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		initLayout();
	}
	
	/**
	 * Sets the title text and back icon in code and sends back-button taps to onClick, which
	 * finishes the activity.
	 */
	private void initLayout() {
		ivTitleName=(TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText("分享WIOI");
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
	}
	
	@Override
	protected int getContentViewID() {
		return R.layout.share_wioi;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			finish();
			break;
		default:
			break;
		}
	}
}
