/*
 * Stand-in for ShareSDK's SinaWeibo platform (cn.sharesdk.sina.weibo), written from this app's calls: signs
 * in one local stand-in identity.
 */
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	public SinaWeibo(Context context) {
		super(context, "standin-weibo-0001", "Weibo-Tester", "f");
	}

	@Override
	public String getName() {
		return NAME;
	}
}
