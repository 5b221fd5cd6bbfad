package cc.miterio.wioi.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Screen sizes and size-relative layout. Heights given "per 1136" are scaled to the usable screen
 * height as if the screen were 1136 units high.
 */
public class PhoneUtil {

	/** Design height the relative heights refer to. */
	private static final int BASE_HEIGHT = 1136;

	/**
	 * @return {width, height} of the display in pixels
	 */
	public static int[] getScreenPixels(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return new int[] { metric.widthPixels, metric.heightPixels };
	}

	/**
	 * @return {width, height} of the area left to the app: the display less the status bar
	 */
	public static int[] getViewWandH(Activity activity) {
		int[] wh = getScreenPixels(activity);
		int bar = 0;
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (id > 0) {
			bar = activity.getResources().getDimensionPixelSize(id);
		}
		if (bar < wh[1]) {
			wh[1] -= bar;
		}
		return wh;
	}

	/**
	 * Sets a view's height to heightPer1136/1136 of the usable screen height and its width to
	 * width (a size in pixels or a LayoutParams constant such as MATCH_PARENT).
	 */
	public static void setLinearLayoutTitleHeight(Activity activity, View view, int heightPer1136, int width) {
		if (activity == null || view == null) {
			return;
		}
		int height = getViewWandH(activity)[1] * heightPer1136 / BASE_HEIGHT;
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new LinearLayout.LayoutParams(width, height);
		} else {
			params.width = width;
			params.height = height;
		}
		view.setLayoutParams(params);
	}
}
