package cc.miterio.wioi.util;

import android.content.Context;

import java.util.List;

/**
 * Gesture-password helpers. A pattern is written as the digits of its cells in drawing order, a
 * cell being row * 3 + column (0..8); e.g. the top row left to right is "012".
 */
public class LockPatternUtils {

	private final Context context;

	public LockPatternUtils(Context context) {
		this.context = context;
	}

	/**
	 * @return the pattern's cell digits in order; "" for null or empty
	 */
	public static String patternString(List<LockPatternView.Cell> pattern) {
		if (pattern == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(pattern.size());
		for (LockPatternView.Cell cell : pattern) {
			sb.append((char) ('0' + cell.getRow() * 3 + cell.getColumn()));
		}
		return sb.toString();
	}
}
