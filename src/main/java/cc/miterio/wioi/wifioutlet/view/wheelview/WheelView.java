/*
 * Draws a vertical picker wheel from a WheelAdapter and turns touch and fling motion into item
 * changes. onTouchEvent and computeScroll both feed pixel deltas to doScroll, which moves
 * scrollingOffset, changes currentItem one whole item at a time and notifies the listeners. On
 * release, a slow lift goes to settle, while a fast one starts the Scroller and computeScroll
 * replays its positions until settle runs. onMeasure and onDraw size and place the items from the
 * public TEXT_SIZE.
 */
package cc.miterio.wioi.wifioutlet.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical picker wheel: shows visibleItems items of a {@link WheelAdapter} around the current
 * one, which sits in the middle. Dragging moves the items, a fling keeps them moving, and on
 * release the wheel settles on the nearest item. A cyclic wheel wraps from the last item to the
 * first. An optional label is drawn to the right of the current item.
 */
public class WheelView extends View {

	/** Text size of the items in pixels; callers set it before the wheel is laid out. */
	public int TEXT_SIZE = 24;

	/**
	 * Colour of the rows other than the current one.
	 */
	private static final int ITEM_COLOR = 0xFF888888;
	/**
	 * Colour of the current row and of the label.
	 */
	private static final int VALUE_COLOR = 0xFF111111;
	private static final int LINE_COLOR = 0xFF02C291;

	/**
	 * With no adapter the wheel counts as empty, so it draws no items and ignores touches.
	 */
	private WheelAdapter adapter;
	private int currentItem = 0;
	/**
	 * Kept at 1 or more by setVisibleItems and used as the height, in rows, that onMeasure asks
	 * for.
	 */
	private int visibleItems = 5;
	private boolean cyclic = false;
	private String label;
	private boolean isdrawlable = true;
	/**
	 * Called in the order they were added, and a listener added twice is called twice.
	 */
	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint shadowPaint = new Paint();

	/** Offset of the items from their resting place, in pixels (positive = moved down). */
	private int scrollingOffset;
	/**
	 * Y of the previous touch event, so each ACTION_MOVE passes only the movement since then.
	 */
	private float lastTouchY;
	/**
	 * Set on ACTION_DOWN and cleared by settle, so computeScroll can tell an unfinished gesture
	 * from a wheel at rest.
	 */
	private boolean isScrolling;
	private VelocityTracker velocityTracker;
	private final Scroller scroller;
	/**
	 * Last Scroller Y handed on by computeScroll; the fling starts at 0, so this is reset to 0
	 * before each fling.
	 */
	private int lastScrollY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(2);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setFakeBoldText(true);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Pulls an out-of-range current item back into the new adapter's range without notifying
		// listeners. For example, item 7 with a 3-item adapter becomes 2, and an empty adapter
		// gives 0.
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	/**
	 * Whether the frame around the current item and the fading top and bottom are drawn.
	 */
	public void setIsdrawlable(boolean isdrawlable) {
		this.isdrawlable = isdrawlable;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes index the current item. Out-of-range indexes wrap on a cyclic wheel and are ignored
	 * otherwise.
	 */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Wraps negative indexes too: -1 with 24 items gives ((-1 % 24) + 24) % 24 = 23.
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight() {
		// The floor of 1 keeps the divisions in doScroll and onDraw from dividing by zero when
		// TEXT_SIZE is 0.
		return Math.max(1, TEXT_SIZE * 2);
	}

	private String itemText(int index) {
		int count = itemsCount();
		if (count == 0) {
			return null;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				// Rows past either end of a non-cyclic wheel come back null, and onDraw leaves
				// them blank.
				return null;
			}
			index = ((index % count) + count) % count;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		itemPaint.setTextSize(TEXT_SIZE);
		int maxLen = adapter != null ? adapter.getMaximumLength() : 0;
		if (maxLen <= 0) {
			maxLen = 2;
		}
		// The width is the digit "0" times the longest item length, with 2 characters assumed when
		// the adapter gives none.
		float textWidth = itemPaint.measureText("0") * maxLen;
		float labelWidth = label != null ? itemPaint.measureText(label) + TEXT_SIZE / 2 : 0;
		int wantedWidth = (int) (textWidth + labelWidth) + TEXT_SIZE * 2 + getPaddingLeft() + getPaddingRight();
		// With TEXT_SIZE 24 and 5 visible items, this is 48 * 5 = 240 px plus vertical padding;
		// resolveSize then respects the parent's limits.
		int wantedHeight = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		itemPaint.setTextSize(TEXT_SIZE);
		itemPaint.setColor(ITEM_COLOR);
		valuePaint.setTextSize(TEXT_SIZE);
		valuePaint.setColor(VALUE_COLOR);
		int width = getWidth();
		int height = getHeight();
		int itemHeight = getItemHeight();
		float centerY = height / 2f;
		float centerX = width / 2f;
		Paint.FontMetrics fm = itemPaint.getFontMetrics();
		// Moves the baseline so the glyphs are centred on y rather than sitting on it.
		float baselineShift = -(fm.ascent + fm.descent) / 2f;

		// This draws one extra row on each side so rows sliding in during a drag are visible. For
		// 5 visible items, half is 3 and rows -3..3 are drawn.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = itemText(currentItem + i);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			// The middle row is bold only while it is less than half an item off centre.
			boolean isCurrent = i == 0 && Math.abs(scrollingOffset) < itemHeight / 2;
			canvas.drawText(text, centerX, y + baselineShift, isCurrent ? valuePaint : itemPaint);
		}
		if (label != null && itemsCount() > 0) {
			String current = itemText(currentItem);
			float textWidth = current != null ? valuePaint.measureText(current) : 0;
			// The same paint draws the centred items, so its alignment is put back to CENTER right
			// after the label.
			valuePaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, centerX + textWidth / 2 + TEXT_SIZE / 4f, centerY + baselineShift, valuePaint);
			valuePaint.setTextAlign(Paint.Align.CENTER);
		}
		if (isdrawlable) {
			float top = centerY - itemHeight / 2f;
			float bottom = centerY + itemHeight / 2f;
			canvas.drawLine(0, top, width, top, linePaint);
			canvas.drawLine(0, bottom, width, bottom, linePaint);
			shadowPaint.setShader(new LinearGradient(0, 0, 0, top, 0xCCFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, width, top, shadowPaint);
			shadowPaint.setShader(new LinearGradient(0, bottom, 0, height, 0x00FFFFFF, 0xCCFFFFFF, Shader.TileMode.CLAMP));
			canvas.drawRect(0, bottom, width, height, shadowPaint);
			shadowPaint.setShader(null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// Stops a running fling so a touch catches the wheel where it is.
			scroller.forceFinished(true);
			lastTouchY = event.getY();
			isScrolling = true;
			break;
		case MotionEvent.ACTION_MOVE:
			float y = event.getY();
			doScroll((int) (y - lastTouchY));
			lastTouchY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			// The velocity is in pixels per second. The fling range of itemHeight times the item
			// count lets one fling cover at most the whole list in either direction.
			if (Math.abs(velocity) > getItemHeight() * 2) {
				lastScrollY = 0;
				int range = getItemHeight() * itemsCount();
				scroller.fling(0, 0, 0, velocity, 0, 0, -range, range);
				invalidate();
			} else {
				settle();
			}
			break;
		}
		return true;
	}

	/**
	 * Moves the items by delta pixels and changes the current item for every whole item passed.
	 */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		int itemHeight = getItemHeight();
		// Integer division truncates toward zero, so only whole items change the current item.
		// With itemHeight 48 and current item 5, an offset of 100 gives count 2, pos 3 and a
		// remaining offset of 4.
		int count = scrollingOffset / itemHeight;
		int pos = currentItem - count;
		int itemsCount = itemsCount();
		if (cyclic && itemsCount > 0) {
			pos = ((pos % itemsCount) + itemsCount) % itemsCount;
		} else {
			// On a non-cyclic wheel, count is cut to the items actually passed. From item 1 with
			// offset 150, count becomes 1 and pos 0, and the offset 102 is then clamped to 48.
			if (pos < 0) {
				count = currentItem;
				pos = 0;
			} else if (pos >= itemsCount) {
				count = currentItem - itemsCount + 1;
				pos = itemsCount - 1;
			}
		}
		// The offset is saved before setCurrentItem, because the listeners it notifies may call
		// back into the wheel, and setAdapter zeroes scrollingOffset.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		}
		scrollingOffset = offset - count * itemHeight;
		// A non-cyclic wheel may be pulled at most one item past either end.
		if (!cyclic) {
			if (currentItem == 0 && scrollingOffset > itemHeight) {
				scrollingOffset = itemHeight;
			} else if (currentItem == itemsCount - 1 && scrollingOffset < -itemHeight) {
				scrollingOffset = -itemHeight;
			}
		}
		invalidate();
	}

	/**
	 * Snaps to the nearest item.
	 */
	private void settle() {
		int itemHeight = getItemHeight();
		// An offset past half an item finishes the move to the neighbour. An offset of 30 with
		// itemHeight 48 scrolls 18 more, to 48, which moves one item; an offset of 20 just snaps
		// back.
		if (Math.abs(scrollingOffset) > itemHeight / 2) {
			doScroll(scrollingOffset > 0 ? itemHeight - scrollingOffset : -itemHeight - scrollingOffset);
		}
		scrollingOffset = 0;
		isScrolling = false;
		invalidate();
	}

	@Override
	public void computeScroll() {
		// The view calls this while drawing, so each frame of a fling passes the Scroller's
		// movement since the previous frame to doScroll.
		if (!scroller.isFinished() && scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (scroller.isFinished()) {
				settle();
			} else {
				invalidate();
			}
		} else if (isScrolling && scroller.isFinished() && velocityTracker == null && scrollingOffset != 0) {
			settle();
		}
	}
}
