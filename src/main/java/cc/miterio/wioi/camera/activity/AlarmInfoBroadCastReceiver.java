/*
 * Shows a long toast with the camera name and alarm content carried by a "com.intent.ALARM"
 * broadcast; any other action is ignored.
 */
package cc.miterio.wioi.camera.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cc.miterio.wioi.util.ToastUtil;

public class AlarmInfoBroadCastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action.equals("com.intent.ALARM")){
			String camName = intent.getStringExtra("camera_name");
			String content = intent.getStringExtra("content");
			// Two spaces separate name and content; a missing extra shows up as "null" in the
			// text.
			String msg = camName+"  "+content;
			ToastUtil.show(context, msg, Toast.LENGTH_LONG);
			return;
		}
	}
}
