package cc.miterio.wioi.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting.
 */
public class DateUtil {

	/**
	 * @return the current local time as "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getNowStr() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/**
	 * @return the date as "yyyy-MM-dd"
	 */
	public static String YYYY_MM_DD(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}
}
