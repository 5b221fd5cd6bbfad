/*
 * Stores an integer mode for each device in the private SharedPreferences file "wiwo", keyed by
 * the device uid. Each save method writes one or many uids through a single editor and commits
 * once, and getModel reads the value back with fixed fallbacks.
 */
package cc.miterio.wioi.data;

import android.content.Context;
import android.content.SharedPreferences;

import cc.miterio.wioi.util.LogUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;

import java.util.List;

public class SocketModel {
	private static final String TAG = SocketModel.class.getSimpleName();

	/**
	 * 保存模式
	 * 
	 * @param context
	 * @param uid
	 * @param model
	 */
	public static void saveModel(Context context,String uid, int model) {
		LogUtil.d(TAG, "saveModel()-uid=" + uid + ",model=" + model);
		SharedPreferences sp = context.getSharedPreferences("wiwo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(uid, model);
		// commit writes to disk synchronously and blocks the caller until the write finishes.
		editor.commit();
	}

	/**
	 * 批量保存模式
	 * 
	 * @param context
	 * @param uids
	 * @param model
	 */
	public static void saveModels(Context context,String[] uids, int model) {
		LogUtil.d(TAG, "saveModels()-model=" + model);
		SharedPreferences sp = context.getSharedPreferences("wiwo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// All uids go through one editor and one commit; a repeated uid only rewrites the same
		// value.
		for (String uid:uids) {
			editor.putInt(uid, model);
		}
		editor.commit();
	}
	/**
	 * 批量保存模式
	 * 
	 * @param context
	 * @param sockets
	 * @param model
	 */
	public static void saveModels(Context context,List<WifiDevices> sockets, int model) {
		LogUtil.d(TAG, "saveModels()");
		SharedPreferences sp = context.getSharedPreferences("wiwo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		for (WifiDevices socket:sockets) {
			editor.putInt(socket.getUid(), model);
		}
		editor.commit();
	}

	/**
	 * 读取模式，没有保存时为1，context为null时为2
	 * 
	 * @param context
	 * @param uid
	 * @return
	 */
	public static int getModel(Context context,String uid) {
		// A missing key yields 1 and a null context yields 2, so a caller cannot tell these cases
		// from a stored 1 or 2.
		if (context != null) {
			return context.getSharedPreferences(
					"wiwo", Context.MODE_PRIVATE).getInt(
					uid, 1);
		}
		return 2;
	}
}
