package cc.miterio.wioi.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel with an intensity ring around it. The inner disc shows every hue around the circle
 * (saturation grows from white in the middle to full at the edge); touching it reports the colour
 * under the finger through {@link OnColorChangedListener}. The outer ring is an intensity dial,
 * 0 at the top growing clockwise to {@link #MAX_INTENSITY} after a full turn; touching it reports
 * the intensity through {@link OnIntensityChangedListener}. Touches in the very middle are left to
 * whatever lies on top of the view (a centre button). The view is expected to be square.
 */
public class ColorPickView extends View {

	/** Intensity at a full turn of the ring (the lamp's lightness scale tops out at 120). */
	public static final int MAX_INTENSITY = 120;

	public interface OnColorChangedListener {
		void onColorChange(int color);
	}

	public interface OnIntensityChangedListener {
		void onIntensityChange(int intensity);
	}

	private static final float RING_OUTER = 1.0f;
	private static final float RING_INNER = 0.86f;
	private static final float WHEEL = 0.80f;
	private static final float CENTER_DEAD = 0.18f;

	private OnColorChangedListener colorListener;
	private OnIntensityChangedListener intensityListener;

	private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint ringBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF ringRect = new RectF();

	/** Ring angle in degrees, 0..360, 0 at the top, clockwise. */
	private int ringAngle = 0;
	/** Last picked point relative to the centre, or NaN if none. */
	private float markerX = Float.NaN;
	private float markerY = Float.NaN;
	private int color = Color.WHITE;
	/** 1 = the current gesture is on the wheel, 2 = on the ring, 0 = not consumed. */
	private int touchTarget;
	private int shaderSize = -1;

	public ColorPickView(Context context) {
		this(context, null);
	}

	public ColorPickView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorPickView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeCap(Paint.Cap.ROUND);
		ringPaint.setColor(Color.rgb(2, 194, 145));
		ringBackPaint.setStyle(Paint.Style.STROKE);
		ringBackPaint.setColor(0x33FFFFFF);
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setColor(Color.WHITE);
		markerPaint.setStrokeWidth(4);
		knobPaint.setColor(Color.WHITE);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.colorListener = listener;
	}

	public void setOnIntensityChangedListener(OnIntensityChangedListener listener) {
		this.intensityListener = listener;
	}

	/**
	 * Moves the intensity ring to the given intensity (0..{@link #MAX_INTENSITY}); larger values
	 * are capped. Does not call the listener.
	 */
	public void setlampangle(int intensity) {
		if (intensity < 0) {
			intensity = 0;
		}
		if (intensity > MAX_INTENSITY) {
			intensity = MAX_INTENSITY;
		}
		ringAngle = intensity * 360 / MAX_INTENSITY;
		invalidate();
	}

	/**
	 * @return the last colour picked on the wheel (white until one is picked)
	 */
	public int getColor() {
		return color;
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	private void buildShader(float r) {
		int size = (int) r;
		if (size == shaderSize) {
			return;
		}
		shaderSize = size;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		int[] hues = new int[13];
		for (int i = 0; i < hues.length; i++) {
			hues[i] = Color.HSVToColor(new float[] { (i * 30) % 360, 1f, 1f });
		}
		Shader sweep = new SweepGradient(cx, cy, hues, null);
		Shader radial = new RadialGradient(cx, cy, Math.max(1f, r * WHEEL), Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
		wheelPaint.setShader(new ComposeShader(sweep, radial, PorterDuff.Mode.SRC_OVER));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float r = radius();
		if (r <= 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		buildShader(r);
		canvas.drawCircle(cx, cy, r * WHEEL, wheelPaint);

		float stroke = r * (RING_OUTER - RING_INNER);
		float ringRadius = r * (RING_OUTER + RING_INNER) / 2f;
		ringPaint.setStrokeWidth(stroke * 0.6f);
		ringBackPaint.setStrokeWidth(stroke * 0.6f);
		ringRect.set(cx - ringRadius, cy - ringRadius, cx + ringRadius, cy + ringRadius);
		canvas.drawArc(ringRect, 0, 360, false, ringBackPaint);
		if (ringAngle > 0) {
			canvas.drawArc(ringRect, 270, ringAngle, false, ringPaint);
		}
		double a = Math.toRadians(ringAngle);
		canvas.drawCircle(cx + (float) (ringRadius * Math.sin(a)), cy - (float) (ringRadius * Math.cos(a)), stroke * 0.5f, knobPaint);

		if (!Float.isNaN(markerX)) {
			canvas.drawCircle(cx + markerX, cy + markerY, r * 0.06f, markerPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float r = radius();
		if (r <= 0 || !isEnabled()) {
			return false;
		}
		float dx = event.getX() - getWidth() / 2f;
		float dy = event.getY() - getHeight() / 2f;
		float dist = (float) Math.sqrt(dx * dx + dy * dy);
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			if (dist < r * CENTER_DEAD || dist > r * RING_OUTER) {
				touchTarget = 0;
				return false;
			}
			touchTarget = dist <= r * (WHEEL + RING_INNER) / 2f ? 1 : 2;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		if (touchTarget == 0) {
			return false;
		}
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
			if (touchTarget == 1) {
				pickColor(dx, dy, dist, r * WHEEL);
			} else {
				pickIntensity(dx, dy);
			}
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touchTarget = 0;
		}
		return true;
	}

	private void pickColor(float dx, float dy, float dist, float wheelRadius) {
		if (dist > wheelRadius) {
			dx = dx * wheelRadius / dist;
			dy = dy * wheelRadius / dist;
			dist = wheelRadius;
		}
		// Screen y grows downward, so atan2 gives the clockwise angle from 3 o'clock, which is how
		// the sweep gradient lays out the hues.
		float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
		if (hue < 0) {
			hue += 360;
		}
		float sat = wheelRadius > 0 ? dist / wheelRadius : 0;
		color = Color.HSVToColor(new float[] { hue, sat, 1f });
		markerX = dx;
		markerY = dy;
		invalidate();
		if (colorListener != null) {
			colorListener.onColorChange(color);
		}
	}

	private void pickIntensity(float dx, float dy) {
		// Clockwise angle from 12 o'clock.
		int angle = (int) Math.toDegrees(Math.atan2(dx, -dy));
		if (angle < 0) {
			angle += 360;
		}
		if (angle > 357) {
			angle = 360;
		}
		ringAngle = angle;
		invalidate();
		if (intensityListener != null) {
			intensityListener.onIntensityChange(angle * MAX_INTENSITY / 360);
		}
	}
}
