package cc.miterio.wioi.ir.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import cc.miterio.wioi.util.PhoneUtil;

/**
 * Screen sizes (IR part).
 */
public class PhoneTool {

	/**
	 * @return {width, height} of the area left to the app (display less status bar), in pixels
	 */
	public static int[] getViewWandH(Activity activity) {
		return PhoneUtil.getViewWandH(activity);
	}

	/**
	 * @return {width, height} of the display in pixels
	 */
	public static int[] obtainResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
