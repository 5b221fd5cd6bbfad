package cc.miterio.wioi.core;

/**
 * Payload strings of Yunduo light settings kept in timers and modes: six signed byte values
 * joined by "," (the form DealCmdUtil stores from df replies).
 */
public class RGBTimePlayloadCmd {

	private static String join(int a, int b, int c) {
		return (byte) a + "," + (byte) b + "," + (byte) c + ",0,0,0";
	}

	/** White lamp, level 0..255 in field 0 (cluster 0800, cmd 0). */
	public static String getWhiteLamp(int value) {
		return join(Math.max(0, Math.min(255, value)), 0, 0);
	}

	/** Colour h, s, l (0..240 scale) in fields 0..2 (cluster 0003, cmd 7 or 9). */
	public static String getRGBColour(int h, int s, int l) {
		return join(h, s, l);
	}

	/** Atmosphere 1..3 in field 0 (cluster 0003, cmd 8). */
	public static String getRGBAtmosphere(int index) {
		return join(index, 0, 0);
	}

	/** Self-change (twinkle) speed 0..100 in field 0 (cluster 0003, cmd 1). */
	public static String getSelfChangeCmd(int progress) {
		return join(progress, 0, 0);
	}
}
