/*
 * Stand-in for ShareSDK's ShareSDK class (cn.sharesdk.framework), the third-party sign-in service,
 * written from this app's calls. No network: each platform signs in one local stand-in identity.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.kaixin.KaiXin;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

/**
 * Entry point: initialisation and the platforms by name.
 */
public class ShareSDK {

	private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();

	/** Initialises the service; nothing to do for the stand-in. */
	public static void initSDK(Context context) {
	}

	/**
	 * @return the platform of that name (QZone.NAME, SinaWeibo.NAME, Renren.NAME, KaiXin.NAME), the
	 *         same object on every call; null for an unknown name
	 */
	public static synchronized Platform getPlatform(Context context, String name) {
		Platform p = PLATFORMS.get(name);
		if (p == null) {
			if (QZone.NAME.equals(name)) {
				p = new QZone(context);
			} else if (SinaWeibo.NAME.equals(name)) {
				p = new SinaWeibo(context);
			} else if (Renren.NAME.equals(name)) {
				p = new Renren(context);
			} else if (KaiXin.NAME.equals(name)) {
				p = new KaiXin(context);
			} else {
				return null;
			}
			PLATFORMS.put(name, p);
		}
		return p;
	}
}
