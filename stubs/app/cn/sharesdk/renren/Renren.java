/*
 * Stand-in for ShareSDK's Renren platform (cn.sharesdk.renren), written from this app's calls: signs
 * in one local stand-in identity.
 */
package cn.sharesdk.renren;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Renren extends Platform {

	public static final String NAME = "Renren";

	public Renren(Context context) {
		super(context, "standin-renren-0001", "Renren-Tester", "m");
	}

	@Override
	public String getName() {
		return NAME;
	}
}
