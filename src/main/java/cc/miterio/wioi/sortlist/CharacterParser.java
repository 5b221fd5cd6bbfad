package cc.miterio.wioi.sortlist;

import java.io.UnsupportedEncodingException;

/**
 * Turns Chinese text into pinyin for sorting and searching lists by name, e.g. "北京音乐" into
 * "beijingyinyue". Letters, digits and other non-Chinese characters are kept as they are.
 * Where the platform offers no Han-to-Latin transliteration (before Android 10), each common
 * Chinese character (GB2312 level 1) is replaced by the first letter of its pinyin only.
 */
public class CharacterParser {

	private static CharacterParser characterParser;

	/**
	 * First GB2312 code (high byte * 256 + low byte) of each pinyin initial in the level-1
	 * characters, which GB2312 orders by pinyin; the last entry ends the range.
	 */
	private static final int[] GB_CODES = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
			0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9,
			0xD4D1, 0xD7FA };
	private static final char[] GB_LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o',
			'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	/** android.icu Han-Latin transliterator, or null where it is not available. */
	private Object transliterator;
	private boolean triedTransliterator;

	public static synchronized CharacterParser getInstance() {
		if (characterParser == null) {
			characterParser = new CharacterParser();
		}
		return characterParser;
	}

	/**
	 * @return the pinyin of chs in lower case without spaces ("" for null)
	 */
	public synchronized String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			if (c < 0x80) {
				buffer.append(c);
			} else {
				buffer.append(convert(c));
			}
		}
		return buffer.toString();
	}

	/**
	 * @return the pinyin of one character, its first letter only, or the character itself
	 */
	public String convert(char c) {
		String latin = transliterate(c);
		if (latin != null) {
			return latin;
		}
		char initial = initialOf(c);
		return initial != 0 ? String.valueOf(initial) : String.valueOf(c);
	}

	private String transliterate(char c) {
		if (!triedTransliterator) {
			triedTransliterator = true;
			try {
				transliterator = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII; Any-Lower");
			} catch (Throwable t) {
				transliterator = null;
			}
		}
		if (transliterator == null) {
			return null;
		}
		try {
			String s = ((android.icu.text.Transliterator) transliterator).transliterate(String.valueOf(c)).trim();
			if (s.length() == 0) {
				return null;
			}
			for (int i = 0; i < s.length(); i++) {
				char ch = s.charAt(i);
				if (ch < 'a' || ch > 'z') {
					return null;
				}
			}
			return s;
		} catch (Throwable t) {
			return null;
		}
	}

	/**
	 * @return the pinyin initial of a GB2312 level-1 character, or 0 for any other character
	 */
	static char initialOf(char c) {
		byte[] bytes;
		try {
			bytes = String.valueOf(c).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return 0;
		}
		if (bytes.length != 2) {
			return 0;
		}
		int code = (bytes[0] & 0xff) * 256 + (bytes[1] & 0xff);
		if (code < GB_CODES[0] || code >= GB_CODES[GB_CODES.length - 1]) {
			return 0;
		}
		for (int i = 0; i < GB_LETTERS.length; i++) {
			if (code >= GB_CODES[i] && code < GB_CODES[i + 1]) {
				return GB_LETTERS[i];
			}
		}
		return 0;
	}
}
