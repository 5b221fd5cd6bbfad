/*
 * Shows a full-screen popup in which five dots appear one at a time and pulse while a search runs,
 * and stops that search when the popup is dismissed. Tapping the sss text calls startSearch.
 * startSearch builds the popup once, hides dots 2–5 and starts a Timer. Each timer tick is posted
 * to a main-thread handler, which reveals and animates the next dot.
 */
package cc.miterio.wioi.yun.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.util.PopupWindowUtil;

import java.util.Timer;
import java.util.TimerTask;

import vstc2.nativecaller.NativeCaller;

public class SapActivity extends Activity implements View.OnClickListener {
	private Timer timer;
	private int number;
	private PopupWindow popupWindow;
	private ImageView imageView1, imageView2, imageView3, imageView4, imageView5;
	private TextView sss,bbb;

	/**
	 * Dismisses the popup on message 1 and clears any other queued 1 messages; updateThread is the
	 * runnable that posts this message.
	 */
	Handler updateListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				popupWindow.dismiss();
				updateListHandler.removeMessages(1);
			}
		}
	};

	Runnable updateThread = new Runnable() {
		@Override
		public void run() {
			Message msg = updateListHandler.obtainMessage();
			msg.what = 1;
			updateListHandler.sendMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity);
		

		sss = (TextView) findViewById(R.id.sss);
		sss.setOnClickListener(this);
		sss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSearch();
			}
		});

		imageView1 = (ImageView) findViewById(R.id.point_1);// 圆点图片
		imageView2 = (ImageView) findViewById(R.id.point_2);
		imageView3 = (ImageView) findViewById(R.id.point_3);
		imageView4 = (ImageView) findViewById(R.id.point_4);
		imageView5 = (ImageView) findViewById(R.id.point_5);
	}

	protected void startSearch() {
		LayoutInflater inflater = LayoutInflater.from(SapActivity.this);
		View popupWindowView = inflater.inflate(R.layout.point_anim, null);
		// The popup is built only on first use and then reused. The dot fields are rebound to the
		// popup's own views, replacing the ones found in the activity layout in onCreate.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(popupWindowView,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			popupWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							NativeCaller.StopSearch();
						}
					});
			PopupWindowUtil.initPopup(popupWindow, getResources().getDrawable(
					R.drawable.black_bg));
			imageView1 = (ImageView) popupWindowView.findViewById(R.id.point_1);// 圆点图片
			imageView2 = (ImageView) popupWindowView.findViewById(R.id.point_2);
			imageView3 = (ImageView) popupWindowView.findViewById(R.id.point_3);
			imageView4 = (ImageView) popupWindowView.findViewById(R.id.point_4);
			imageView5 = (ImageView) popupWindowView.findViewById(R.id.point_5);
			TextView loading_tv = (TextView) popupWindowView.findViewById(R.id.loading_tv);
			loading_tv.setText("");
		}
		// 通过Timer,实现点依次显示
		imageView2.setVisibility(View.INVISIBLE);
		imageView3.setVisibility(View.INVISIBLE);
		imageView4.setVisibility(View.INVISIBLE);
		imageView5.setVisibility(View.INVISIBLE);
		number = 0;
		// Each call makes a new Timer and resets number to 0. The timer fires at 0, 200, 400, 600
		// and 800 ms, posting 0 to 4, and the fifth tick cancels it in initImageAnima.
		timer = new Timer();

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Ticks run on the Timer thread, so views are only touched through this handler on
				// the main thread.
				handler.sendEmptyMessage(number);
				number++;
			}
		}, 0, 200);
		popupWindow.showAtLocation(popupWindowView, Gravity.CENTER, 0, 0);
	}

	// 接予handler,显示点
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			initImageAnima(msg.what);
		};
	};

	/**
	 * Dot 1 is never hidden, so it only gets the animation. Later dots are made visible first
	 * because startSearch hid them.
	 */
	private void initImageAnima(int what) {
		switch (what) {
		case 0:
			alpha_vtog(imageView1);
			break;
		case 1:
			imageView2.setVisibility(View.VISIBLE);
			alpha_vtog(imageView2);
			break;
		case 2:
			imageView3.setVisibility(View.VISIBLE);
			alpha_vtog(imageView3);
			break;
		case 3:
			imageView4.setVisibility(View.VISIBLE);
			alpha_vtog(imageView4);
			break;
		case 4:
			imageView5.setVisibility(View.VISIBLE);
			alpha_vtog(imageView5);
			timer.cancel();
			timer = null;
			break;
		}
	}

	// 放大缩小动画
	private void alpha_vtog(View target) {
		// Scales a dot from 0 to 1.5 times its size around its centre. Each pass takes 800 ms
		// after a 100 ms start delay and then reverses, repeating forever, so the dots keep
		// pulsing while the popup is shown.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.5f, 0.0f,
				1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);

		scaleAnimation.setDuration(800);
		scaleAnimation.setStartOffset(100);
		scaleAnimation.setRepeatMode(Animation.REVERSE);
		scaleAnimation.setRepeatCount(Animation.INFINITE);

		target.setAnimation(scaleAnimation);
		target.startAnimation(scaleAnimation);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onClick(View arg0) {
		
	}
}
