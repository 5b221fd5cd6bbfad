/*
 * The letter under the finger and each drawn letter come from the same split of the height into
 * LETTERS.length equal cells. choose holds the highlighted index, with -1 meaning none. The
 * listener fires only when the finger enters a different cell, and lifting or cancelling clears
 * the highlight.
 */
package cc.miterio.wioi.sortlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Column of the letters A..Z and "#" beside a sorted list; touching or sliding over it reports the
 * letter under the finger, so the list can jump to the first entry with that letter.
 */
public class SideBar extends View {

	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener listener;
	/**
	 * -1 means no letter is highlighted.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		if (height <= 0) {
			return;
		}
		// 27 cells; the text size is 80% of the smaller of the cell height and the view width.
		float cell = height / (float) LETTERS.length;
		paint.setTextSize(Math.min(cell * 0.8f, width * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.rgb(0, 168, 125) : Color.rgb(102, 102, 102));
			paint.setFakeBoldText(i == choose);
			// ascent is negative, so subtracting half of descent + ascent moves the baseline until
			// the glyph is centred in its cell. Example: height 540 → cell 20, letter 0 centred on
			// y = 10.
			float y = cell * i + cell / 2f - (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText(LETTERS[i], width / 2f, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Example: height 540, y 115 → 115 / 540 × 27 = 5.75 → 5 → "F". Math.max avoids dividing
		// by zero before layout. A y past the bottom gives 27 or more, and a y well above the top
		// gives a negative index; both fail the range check below.
		int index = (int) (event.getY() / Math.max(1, getHeight()) * LETTERS.length);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// The reset lets the next touch on the same letter fire the listener again.
			choose = -1;
			setBackgroundColor(Color.TRANSPARENT);
			invalidate();
			return true;
		}
		// Darkens the bar while the finger is down.
		setBackgroundColor(0x22000000);
		if (index != choose && index >= 0 && index < LETTERS.length) {
			choose = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(LETTERS[index]);
			}
			invalidate();
		}
		// Consuming every event, including DOWN, makes the view receive the MOVE and UP events
		// that follow.
		return true;
	}
}
