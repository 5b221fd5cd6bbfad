/*
 * Offers buttons that open one of two music apps by their package names, showing a toast when the
 * app isn't installed. Leaving the screen, by the title back button or by destruction, sends a
 * broadcast with event 101 on the music-control action for whatever listens on it.
 */
package cc.miterio.wioi.yun.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.util.BroadcastUtil;

public class PhoneMusicActivity extends BaseFragmentActivity implements
		OnClickListener {
	private Context context;
	private ImageButton ivTitleBtnLeft;
	private TextView ivTitleName;
	private String kugouPackageName = "com.kugou.android";
	private String qqMusicPackageName = "com.tencent.qqmusic";
	private Button kugou,qqmusic;
	private PackageManager manager;

	@Override
	protected int getContentViewID() {
		return R.layout.phonemusic;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		manager=getPackageManager();
		initView();
	}

	private void initView() {
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText("手机音乐");
		kugou = (Button) findViewById(R.id.kugou);
		kugou.setOnClickListener(this);
		qqmusic=(Button) findViewById(R.id.qqmusic);
		qqmusic.setOnClickListener(this);
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			Intent intent2 = new Intent(Constant.musicControl_action);
			intent2.putExtra("event", 101);
			BroadcastUtil.sendBroadcast(context, intent2);
			finish();
			break;
		case R.id.kugou:
			Intent intent3= new Intent();
				// getLaunchIntentForPackage returns null when no app with that package is
				// installed, which the null check below relies on.
				intent3 = manager.getLaunchIntentForPackage(kugouPackageName);
				if(intent3==null){
					Toast.makeText(context, "请先安装酷狗音乐！",Toast.LENGTH_SHORT).show();
				}else{
					startActivity(intent3);
				}
			break;
		case R.id.qqmusic:
			Intent intent4= new Intent();
				intent4 = manager.getLaunchIntentForPackage(qqMusicPackageName);
				if(intent4==null){
					Toast.makeText(context, "请先安装QQ音乐！",Toast.LENGTH_SHORT).show();
				}else{
					startActivity(intent4);
				}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sending here as well covers leaving by the system back key or any other finish; after
		// the title back button the broadcast goes out twice, once in onClick and once here.
		Intent intent2 = new Intent(Constant.musicControl_action);
		intent2.putExtra("event", 101);
		BroadcastUtil.sendBroadcast(context, intent2);
	}

}
