/*
 * Stand-in for ShareSDK's UIHandler (cn.sharesdk.framework.utils), written from this app's calls:
 * runs a Handler.Callback with a message on the main thread.
 */
package cn.sharesdk.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {

	/**
	 * Passes the message to callback.handleMessage on the main thread.
	 *
	 * @return true if the message was queued
	 */
	public static boolean sendMessage(final Message msg, final Handler.Callback callback) {
		return new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.handleMessage(msg);
			}
		});
	}
}
