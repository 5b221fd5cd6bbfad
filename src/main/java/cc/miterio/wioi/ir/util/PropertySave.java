package cc.miterio.wioi.ir.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small persistent flags of the IR part.
 */
public class PropertySave {

	private static final String FILE = "ir_property";
	private static final String KEY_FIRST_OPEN = "isFirstOpen";

	/**
	 * @return true until {@link #saveIsFirstOpen(Context)} has been called once
	 */
	public static boolean getIsFirstOpen(Context context) {
		return prefs(context).getBoolean(KEY_FIRST_OPEN, true);
	}

	/** Records that the first start has been done. */
	public static void saveIsFirstOpen(Context context) {
		prefs(context).edit().putBoolean(KEY_FIRST_OPEN, false).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}
}
