/*
 * Guide screen with a fixed title and a hidden more icon. The next button opens
 * SelectCityActivity, and the back icon finishes the screen. The activity registers itself with
 * AppManager during initView.
 */
package cc.miterio.wioi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.application.AppManager;
import cc.miterio.wioi.ir.activity.SelectCityActivity;

public class ControlEditProviderActivity extends BaseFragmentActivity implements View.OnClickListener{

	private ImageView titleBack;
	private TextView titleContent;
	private ImageView titleMore;
	private Button guideNextBtn;
	
	@Override
	protected int getContentViewID() {
		return R.layout.control_add_guide;
	}
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		//添加到activity管理器保存
		AppManager.getInstance().addActivity(this);
		// Calls the no-argument overload below, not this method again, after the base class's
		// initView has run.
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		titleBack=(ImageView)findViewById(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleContent=(TextView)findViewById(R.id.title_content);
		titleContent.setText("设置供应商");
		titleMore=(ImageView)findViewById(R.id.title_more);
		titleMore.setVisibility(View.INVISIBLE);
		
		guideNextBtn=(Button)findViewById(R.id.guide_next_btn);
		guideNextBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_next_btn:
			
			startActivity(new Intent(this,SelectCityActivity.class));
			break;
		case R.id.title_back:
			finish();
			break;
		}
		
	}
	
}
