package cc.miterio.wioi.util;

/**
 * A chunk of a {@link CustomBuffer}: its header and its bytes (only head.length of them are valid).
 */
public class CustomBufferData {
	public CustomBufferHead head;
	public byte[] data;
}
