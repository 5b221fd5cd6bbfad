/*
 * Crash screen whose two public methods take the clicked View. reportCrash starts SendErrorLog
 * only when the box is checked. restartWiwo relaunches the app through its launch intent and then
 * ends the process.
 */
package cc.miterio.wioi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import cc.miterio.wioi.R;
import cc.miterio.wioi.application.AppManager;
import cc.miterio.wioi.application.SendErrorLog;

public class CrashActivity extends Activity {

	private final String TAG="CrashActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crash_popup);
		AppManager.getInstance().addActivity(this);
	}

	/**
	 * Checking the box sends the error logs (the .cr files) to the server.
	 */
	public void reportCrash(View v) {
		CheckBox cb = (CheckBox) v;
		if (cb.isChecked()) {
			Log.d(TAG, "发送异常信息到服务器");
			// Constructing SendErrorLog is the whole call here; the object is not kept.
			new SendErrorLog(this);
		} else {
			Log.d(TAG, "不发送异常信息到服务器");
		}
	}

	public void restartWiwo(View v) {
		Log.d(TAG, "重启APP");
		restart();
	}

	private void restart() {
		// 重新启动程序
		final Intent i = getPackageManager().getLaunchIntentForPackage(
				getPackageName());
		if (i != null) {
			// Starts the launch activity in a new task before the process exits below.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
		// Runs even when no launch intent was found, so in that case the app simply exits.
		System.exit(0);
	}
}
