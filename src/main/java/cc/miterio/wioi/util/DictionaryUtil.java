/*
 * Converts between sharing-platform names and two-digit codes "01" to "04", and from a code back
 * to a ShareSDK Platform. Both methods use the same table, so a code returned by loginFrontia and
 * passed to getPlatformByType yields that platform.
 */
package cc.miterio.wioi.util;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.kaixin.KaiXin;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

public class DictionaryUtil {
	private static final String TAG = "DictionaryUtil";

	/**
	 * A null, empty or unlisted name returns null.
	 */
	public static String loginFrontia(String pan) {
		String tempId = null;
		if (pan == null || "".equals(pan)) {
			return tempId;
		}
		if ("QZone".equals(pan)) {
			tempId = "01";
		}else if ("SinaWeibo".equals(pan)) {
			tempId = "02";
		}else if ("Renren".equals(pan)) {
			tempId = "03";
		}
		else if ("KaiXin".equals(pan)) {
			tempId = "04";
		}

		return tempId;
	}

	/**
	 * Any code other than "01" to "04", including null, returns null.
	 */
	public static Platform getPlatformByType(Context context, String frontId) {
		Platform platform = null;
		if ("01".equals(frontId)) {
			platform = ShareSDK.getPlatform(context, QZone.NAME);
		}else if("02".equals(frontId)){
			platform = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		}
		else if("03".equals(frontId)){
			platform = ShareSDK.getPlatform(context, Renren.NAME);
		}
		else if("04".equals(frontId)){
			platform = ShareSDK.getPlatform(context, KaiXin.NAME);
		}
		return platform;
	}
}
