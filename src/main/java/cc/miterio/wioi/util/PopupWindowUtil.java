package cc.miterio.wioi.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.PopupWindow;

/**
 * Common set-up and dismissal of PopupWindows.
 */
public class PopupWindowUtil {

	/**
	 * Dismisses a popup if it is showing; null is allowed.
	 */
	public static void disPopup(PopupWindow popupWindow) {
		if (popupWindow != null && popupWindow.isShowing()) {
			try {
				popupWindow.dismiss();
			} catch (Exception e) {
				// the window it was attached to may already be gone
				LogUtil.w("PopupWindowUtil", "disPopup()-" + e);
			}
		}
	}

	/**
	 * Makes a popup focusable and closable by a touch outside it, over a transparent background.
	 */
	public static void initPopup(PopupWindow popupWindow, Context context) {
		initPopup(popupWindow, new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Makes a popup focusable and closable by a touch outside it, over the given background (a
	 * background is needed for outside touches and Back to close it).
	 */
	public static void initPopup(PopupWindow popupWindow, Drawable background) {
		if (popupWindow == null) {
			return;
		}
		popupWindow.setBackgroundDrawable(background != null ? background : new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
	}
}
