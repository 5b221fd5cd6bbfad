package cc.miterio.wioi.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (128 bit, ECB, PKCS5 padding) to and from upper-case hex text. The key is the first 16 bytes
 * of the SHA-256 of the given key text; callers pass "", which selects the app's fixed key text.
 * Used for stored passwords, gesture passwords, the login password sent to the server and the
 * user id the server hands out.
 */
public class AESutil {

	/** Key text used when the caller passes none. */
	private static final String DEFAULT_KEY = "cc.miterio.wioi";
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Encrypts a text.
	 *
	 * @return upper-case hex of the cipher text; null for null input or on failure
	 */
	public static String Encode2str(String content, String key) {
		if (content == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
			return toHex(cipher.doFinal(content.getBytes("UTF-8")));
		} catch (Exception e) {
			LogUtil.e("AESutil", "Encode2str()-" + e);
			return null;
		}
	}

	/**
	 * Decrypts hex text made by {@link #Encode2str(String, String)} with the same key.
	 *
	 * @return the plain text; null for null input or text that is not such a cipher text
	 */
	public static String Decode2str(String content, String key) {
		if (content == null) {
			return null;
		}
		try {
			byte[] data = fromHex(content.trim());
			if (data == null || data.length == 0 || data.length % 16 != 0) {
				return null;
			}
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
			return new String(cipher.doFinal(data), "UTF-8");
		} catch (Exception e) {
			LogUtil.e("AESutil", "Decode2str()-" + e);
			return null;
		}
	}

	private static SecretKeySpec keySpec(String key) throws Exception {
		String text = (key == null || key.length() == 0) ? DEFAULT_KEY : key;
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
		byte[] raw = new byte[16];
		System.arraycopy(digest, 0, raw, 0, 16);
		return new SecretKeySpec(raw, "AES");
	}

	private static String toHex(byte[] data) {
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			out[i * 2] = HEX[(data[i] >> 4) & 0x0f];
			out[i * 2 + 1] = HEX[data[i] & 0x0f];
		}
		return new String(out);
	}

	private static byte[] fromHex(String hex) {
		if (hex.length() % 2 != 0) {
			return null;
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(hex.charAt(i * 2), 16);
			int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
			if (hi < 0 || lo < 0) {
				return null;
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
