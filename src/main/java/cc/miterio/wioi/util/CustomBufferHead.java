package cc.miterio.wioi.util;

/**
 * Header of a chunk in a {@link CustomBuffer}: a start code marking a valid chunk and the number
 * of valid bytes in its data.
 */
public class CustomBufferHead {
	public int startcode;
	public int length;
}
