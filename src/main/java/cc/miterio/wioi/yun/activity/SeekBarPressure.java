package cc.miterio.wioi.yun.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cc.miterio.wioi.R;

/**
 * Range bar with two thumbs on whole positions minValue..maxValue (attributes of
 * R.styleable.SeekBarPressure; 0..14 by default). The low thumb never passes the high one.
 * Dragging a thumb reports both positions through {@link OnSeekBarChangeListener}; the setters
 * move the thumbs without calling the listener.
 */
public class SeekBarPressure extends View {

	public interface OnSeekBarChangeListener {
		/**
		 * @param progressLow exact value under the low thumb
		 * @param progressHigh exact value under the high thumb
		 * @param progressLowInt whole position of the low thumb
		 * @param progressHighInt whole position of the high thumb
		 * @param max the largest position
		 * @param min the smallest position
		 */
		void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh,
				int progressLowInt, int progressHighInt, double max, double min);
	}

	private static final int TRACK_COLOR = 0xFFCCCCCC;
	private static final int RANGE_COLOR = 0xFF00A87D;

	private int minValue = 0;
	private int maxValue = 14;
	private int progressLowInt = 0;
	private int progressHighInt = 14;
	private double progressLow = 0;
	private double progressHigh = 14;
	/** Bar length in pixels, or 0 to use the view's width. */
	private int mScollBarWidth = 0;
	/** Bar thickness in pixels. */
	private int mScollBarHeight = 0;
	private OnSeekBarChangeListener listener;
	/** 1 = dragging the low thumb, 2 = the high one, 0 = none. */
	private int dragging;

	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint thumbEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SeekBarPressure(Context context) {
		this(context, null);
	}

	public SeekBarPressure(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SeekBarPressure(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPressure);
			try {
				minValue = (int) a.getFloat(R.styleable.SeekBarPressure_minValue, minValue);
				maxValue = (int) a.getFloat(R.styleable.SeekBarPressure_maxValue, maxValue);
				mScollBarWidth = (int) a.getDimension(R.styleable.SeekBarPressure_width, 0);
				mScollBarHeight = (int) a.getDimension(R.styleable.SeekBarPressure_height, 0);
			} catch (RuntimeException e) {
				// Attributes of an unexpected format keep the defaults.
			} finally {
				a.recycle();
			}
		}
		if (maxValue <= minValue) {
			maxValue = minValue + 1;
		}
		progressLowInt = minValue;
		progressHighInt = maxValue;
		progressLow = minValue;
		progressHigh = maxValue;
		trackPaint.setColor(TRACK_COLOR);
		trackPaint.setStrokeCap(Paint.Cap.ROUND);
		rangePaint.setColor(RANGE_COLOR);
		rangePaint.setStrokeCap(Paint.Cap.ROUND);
		thumbPaint.setColor(Color.WHITE);
		thumbEdgePaint.setColor(RANGE_COLOR);
		thumbEdgePaint.setStyle(Paint.Style.STROKE);
		thumbEdgePaint.setStrokeWidth(3);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.listener = listener;
	}

	/** Sets the thickness of the bar in pixels. */
	public void setmScollBarHeight(int height) {
		mScollBarHeight = height;
		requestLayout();
		invalidate();
	}

	/** Sets the length of the bar in pixels. */
	public void setmScollBarWidth(int width) {
		mScollBarWidth = width;
		requestLayout();
		invalidate();
	}

	public void setProgressLowInt(int value) {
		progressLowInt = clamp(value, minValue, progressHighInt);
		progressLow = progressLowInt;
		invalidate();
	}

	public void setProgressHighInt(int value) {
		progressHighInt = clamp(value, progressLowInt, maxValue);
		progressHigh = progressHighInt;
		invalidate();
	}

	private static int clamp(int v, int lo, int hi) {
		return v < lo ? lo : (v > hi ? hi : v);
	}

	private int barHeight() {
		if (mScollBarHeight > 0) {
			return mScollBarHeight;
		}
		return (int) (8 * getResources().getDisplayMetrics().density);
	}

	private float thumbRadius() {
		return barHeight() * 1.2f;
	}

	private float barLeft() {
		float r = thumbRadius();
		if (mScollBarWidth > 0 && mScollBarWidth + 2 * r <= getWidth()) {
			return (getWidth() - mScollBarWidth) / 2f;
		}
		return getPaddingLeft() + r;
	}

	private float barRight() {
		float r = thumbRadius();
		if (mScollBarWidth > 0 && mScollBarWidth + 2 * r <= getWidth()) {
			return (getWidth() + mScollBarWidth) / 2f;
		}
		return getWidth() - getPaddingRight() - r;
	}

	private float xOf(double value) {
		return (float) (barLeft() + (value - minValue) * (barRight() - barLeft()) / (maxValue - minValue));
	}

	private double valueOf(float x) {
		double v = minValue + (x - barLeft()) * (maxValue - minValue) / Math.max(1f, barRight() - barLeft());
		return Math.max(minValue, Math.min(maxValue, v));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wanted = (int) (thumbRadius() * 2) + getPaddingTop() + getPaddingBottom() + 4;
		int width = mScollBarWidth > 0 ? mScollBarWidth + (int) (thumbRadius() * 2) : getSuggestedMinimumWidth();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(wanted, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cy = getHeight() / 2f;
		float h = barHeight();
		trackPaint.setStrokeWidth(h);
		rangePaint.setStrokeWidth(h);
		canvas.drawLine(barLeft(), cy, barRight(), cy, trackPaint);
		float lowX = xOf(progressLow);
		float highX = xOf(progressHigh);
		canvas.drawLine(lowX, cy, highX, cy, rangePaint);
		float r = thumbRadius();
		canvas.drawCircle(lowX, cy, r, thumbPaint);
		canvas.drawCircle(lowX, cy, r, thumbEdgePaint);
		canvas.drawCircle(highX, cy, r, thumbPaint);
		canvas.drawCircle(highX, cy, r, thumbEdgePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float dLow = Math.abs(x - xOf(progressLow));
			float dHigh = Math.abs(x - xOf(progressHigh));
			if (dLow < dHigh || (dLow == dHigh && x < xOf(progressLow))) {
				dragging = 1;
			} else {
				dragging = 2;
			}
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			moveThumb(x, false);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragging != 0) {
				moveThumb(x, false);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging != 0) {
				moveThumb(x, true);
			}
			dragging = 0;
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Moves the dragged thumb under x; on release it snaps to the nearest whole position.
	 */
	private void moveThumb(float x, boolean snap) {
		double v = valueOf(x);
		if (dragging == 1) {
			v = Math.min(v, progressHigh);
			progressLowInt = clamp((int) Math.round(v), minValue, progressHighInt);
			progressLow = snap ? progressLowInt : v;
		} else {
			v = Math.max(v, progressLow);
			progressHighInt = clamp((int) Math.round(v), progressLowInt, maxValue);
			progressHigh = snap ? progressHighInt : v;
		}
		invalidate();
		if (listener != null) {
			listener.onProgressChanged(this, progressLow, progressHigh, progressLowInt, progressHighInt, maxValue, minValue);
		}
	}
}
