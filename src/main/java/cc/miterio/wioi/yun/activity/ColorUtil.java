package cc.miterio.wioi.yun.activity;

/**
 * Colour conversion for the Yunduo lamp, which takes hue, saturation and lightness each on a
 * 0..240 scale (lightness 120 is the pure colour, 240 white).
 */
public class ColorUtil {

	/**
	 * Converts an RGB colour (each channel 0..255) to HSL on the 0..240 scale.
	 *
	 * @return {hue, saturation, lightness}, each 0..240 (hue 240 wraps to 0)
	 */
	public static float[] rgb2Hsl(int r, int g, int b) {
		float rf = clamp(r) / 255f;
		float gf = clamp(g) / 255f;
		float bf = clamp(b) / 255f;
		float max = Math.max(rf, Math.max(gf, bf));
		float min = Math.min(rf, Math.min(gf, bf));
		float l = (max + min) / 2f;
		float h;
		float s;
		if (max == min) {
			h = 0;
			s = 0;
		} else {
			float d = max - min;
			s = l > 0.5f ? d / (2f - max - min) : d / (max + min);
			if (max == rf) {
				h = (gf - bf) / d + (gf < bf ? 6f : 0f);
			} else if (max == gf) {
				h = (bf - rf) / d + 2f;
			} else {
				h = (rf - gf) / d + 4f;
			}
			h /= 6f;
		}
		float hue = h * 240f;
		if (hue >= 240f) {
			hue -= 240f;
		}
		return new float[] { hue, s * 240f, l * 240f };
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}
}
