/*
 * Stand-in for ShareSDK's QZone platform (cn.sharesdk.tencent.qzone), written from this app's calls: signs
 * in one local stand-in identity.
 */
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

	public static final String NAME = "QZone";

	public QZone(Context context) {
		super(context, "standin-qzone-0001", "QZone-Tester", "m");
	}

	@Override
	public String getName() {
		return NAME;
	}
}
