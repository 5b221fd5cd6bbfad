package cc.miterio.wioi.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * A plain "please wait" dialog and safe show/dismiss helpers.
 */
public class MyDialog {

	/**
	 * @return a new, not yet shown, spinner dialog that a touch outside does not close
	 */
	public static Dialog getMyDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		return dialog;
	}

	/** Shows the dialog unless it is showing or its activity is finishing. */
	public static void show(Context context, Dialog dialog) {
		if (dialog == null || dialog.isShowing()) {
			return;
		}
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		dialog.show();
	}

	/** Dismisses the dialog if it is showing. */
	public static void dismiss(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				LogUtil.w("MyDialog", "dismiss()-" + e);
			}
		}
	}
}
