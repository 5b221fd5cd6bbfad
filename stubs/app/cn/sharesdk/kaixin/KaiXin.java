/*
 * Stand-in for ShareSDK's KaiXin platform (cn.sharesdk.kaixin), written from this app's calls: signs
 * in one local stand-in identity.
 */
package cn.sharesdk.kaixin;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class KaiXin extends Platform {

	public static final String NAME = "KaiXin";

	public KaiXin(Context context) {
		super(context, "standin-kaixin-0001", "KaiXin-Tester", "f");
	}

	@Override
	public String getName() {
		return NAME;
	}
}
