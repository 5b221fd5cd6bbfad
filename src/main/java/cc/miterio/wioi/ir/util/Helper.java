package cc.miterio.wioi.ir.util;

import cc.miterio.wioi.ir.bo.ContentJsonItem;
import cc.miterio.wioi.ir.bo.SelectInfo;

import java.util.List;

/**
 * Small helpers of the IR screens: choice lists, programme look-up, digit splitting.
 */
public class Helper {

	private Helper() {
	}

	/**
	 * Sets every item's select flag to the given value.
	 */
	public static void changeAll(List<SelectInfo> list, boolean select) {
		if (list == null) {
			return;
		}
		for (SelectInfo info : list) {
			info.select = select;
		}
	}

	/**
	 * @return the text of the first selected item, "" when none is selected
	 */
	public static String getSelect(List<SelectInfo> list) {
		int position = getSelectPosition(list);
		if (position == -1) {
			return "";
		}
		String name = list.get(position).name;
		return name != null ? name : "";
	}

	/**
	 * @return the position of the first selected item, -1 when none is selected
	 */
	public static int getSelectPosition(List<SelectInfo> list) {
		if (list == null) {
			return -1;
		}
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).select) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the programme now on the given channel, null when the list holds none
	 */
	public static ContentJsonItem getContentJsonItem(List<ContentJsonItem> contents, String channelId) {
		if (contents == null || channelId == null) {
			return null;
		}
		for (ContentJsonItem item : contents) {
			if (item != null && channelId.equals(item.c1)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Splits a channel number into its decimal digits, leading digit first, padded with zeros to at
	 * least three: 7 gives {"0","0","7"}, 1234 gives {"1","2","3","4"}. A negative number counts as
	 * its absolute value.
	 */
	public static String[] getNumbers(int number) {
		String text = String.valueOf(Math.abs((long) number));
		while (text.length() < 3) {
			text = "0" + text;
		}
		String[] digits = new String[text.length()];
		for (int i = 0; i < text.length(); i++) {
			digits[i] = String.valueOf(text.charAt(i));
		}
		return digits;
	}
}
