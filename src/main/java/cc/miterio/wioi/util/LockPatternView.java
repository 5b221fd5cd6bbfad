/*
 * Draws a 3 x 3 grid of dots and turns one touch stroke into an ordered list of cells. Touch down
 * clears the previous attempt. Each touch point is then tested against the dot circles by hit, and
 * a newly entered cell is appended by addCell, together with the cell half-way between it and the
 * last one. The list pattern holds the drawing order and the matrix selected mirrors which cells
 * are in it; the two are always changed together and onDraw reads both. Listeners receive copies
 * of the list, so later strokes do not change a list they kept.
 */
package cc.miterio.wioi.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 grid of dots on which the user draws a gesture password with one stroke. Cells join the
 * pattern when the finger enters them; a cell lying straight between two joined cells is joined
 * too. The listener hears the start, each added cell, the finished pattern and clearing.
 */
public class LockPatternView extends View {

	/** How the drawn pattern is shown. */
	public enum DisplayMode {
		/** Drawing or accepted: neutral colour. */
		Correct,
		/** Rejected: red. */
		Wrong
	}

	/** One dot of the grid; instances are shared, so == and equals agree. */
	public static class Cell {
		/**
		 * Built once here so that of always returns the same instance for a position, which makes
		 * reference comparison of cells valid.
		 */
		private static final Cell[][] CELLS = new Cell[3][3];
		static {
			for (int r = 0; r < 3; r++) {
				for (int c = 0; c < 3; c++) {
					CELLS[r][c] = new Cell(r, c);
				}
			}
		}

		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		/** @return the shared cell at row, column (each 0..2) */
		public static Cell of(int row, int column) {
			// Row or column outside 0..2 throws ArrayIndexOutOfBoundsException.
			return CELLS[row][column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		@Override
		public String toString() {
			return "(" + row + "," + column + ")";
		}
	}

	/** Hears the progress of a drawn pattern. */
	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private static final int COLOR_RING = 0xFFB0B0B0;
	private static final int COLOR_OK = 0xFF2EA7E0;
	private static final int COLOR_WRONG = 0xFFE04040;

	/**
	 * No cell appears twice: takeCell skips cells already in selected, and addCell joins the
	 * half-way cell only if it is not selected.
	 */
	private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
	private final boolean[][] selected = new boolean[3][3];
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private OnPatternListener listener;
	private DisplayMode displayMode = DisplayMode.Correct;
	private boolean tactileFeedback;
	private boolean inProgress;
	/**
	 * Negative means no finger position yet; onDraw draws the trailing segment to the finger only
	 * when fingerX is at least 0.
	 */
	private float fingerX = -1;
	private float fingerY = -1;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(dp(2));
		dotPaint.setStyle(Paint.Style.FILL);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(dp(4));
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		setClickable(true);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	/** Turns a short haptic tick per added cell on or off. */
	public void setTactileFeedbackEnabled(boolean enabled) {
		this.tactileFeedback = enabled;
	}

	/** Shows the current pattern as accepted or as wrong. */
	public void setDisplayMode(DisplayMode mode) {
		this.displayMode = mode;
		invalidate();
	}

	/** Empties the pattern and returns to the neutral display. */
	public void clearPattern() {
		// Unlike resetPattern, this also fires onPatternCleared; touch down calls resetPattern
		// directly, so starting a new stroke sends no cleared event.
		resetPattern();
		if (listener != null) {
			listener.onPatternCleared();
		}
	}

	private void resetPattern() {
		pattern.clear();
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				selected[r][c] = false;
			}
		}
		displayMode = DisplayMode.Correct;
		inProgress = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Falls back to 300 dp when no minimum width is suggested; the height is resolved from
		// that width and the smaller of the two is used, so the view is always square.
		int w = resolveSize(getSuggestedMinimumWidth() > 0 ? getSuggestedMinimumWidth() : (int) dp(300), widthMeasureSpec);
		int h = resolveSize(w, heightMeasureSpec);
		int size = Math.min(w, h);
		setMeasuredDimension(size, size);
	}

	private float cellWidth() {
		// Depends on the laid-out width, so before layout it is 0 or negative and every centre
		// collapses onto the padding.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + cellWidth() * (column + 0.5f);
	}

	private float centerY(int row) {
		return getPaddingTop() + cellHeight() * (row + 0.5f);
	}

	/** @return the cell whose hit circle holds the point, or null */
	private Cell hit(float x, float y) {
		// The hit radius is 35% of the smaller cell side, a little larger than the 30% ring drawn
		// in onDraw. Since 0.35 is less than half a cell, the circles never overlap and at most
		// one cell can match.
		float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				float dx = x - centerX(c);
				float dy = y - centerY(r);
				if (dx * dx + dy * dy <= radius * radius) {
					return Cell.of(r, c);
				}
			}
		}
		return null;
	}

	private void addCell(Cell cell) {
		if (!pattern.isEmpty()) {
			Cell last = pattern.get(pattern.size() - 1);
			int dr = cell.getRow() - last.getRow();
			int dc = cell.getColumn() - last.getColumn();
			// a cell exactly half-way between the two joins first
			if (dr % 2 == 0 && dc % 2 == 0) {
				Cell mid = Cell.of(last.getRow() + dr / 2, last.getColumn() + dc / 2);
				if (!selected[mid.getRow()][mid.getColumn()]) {
					joinCell(mid);
				}
			}
		}
		joinCell(cell);
	}

	private void joinCell(Cell cell) {
		selected[cell.getRow()][cell.getColumn()] = true;
		pattern.add(cell);
		if (tactileFeedback) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
		if (listener != null) {
			listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Also returns the display mode to Correct, so a pattern shown as wrong disappears as
			// soon as a new stroke begins.
			resetPattern();
			fingerX = x;
			fingerY = y;
			takeCell(x, y);
			return true;
		case MotionEvent.ACTION_MOVE:
			fingerX = x;
			fingerY = y;
			takeCell(x, y);
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			// A stroke that never touched a cell leaves inProgress false, so lifting the finger
			// reports nothing.
			if (inProgress) {
				inProgress = false;
				invalidate();
				if (listener != null) {
					listener.onPatternDetected(new ArrayList<Cell>(pattern));
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (inProgress) {
				clearPattern();
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private void takeCell(float x, float y) {
		Cell cell = hit(x, y);
		// Cells already joined are ignored, so sliding back over one neither adds it again nor
		// fires a callback.
		if (cell == null || selected[cell.getRow()][cell.getColumn()]) {
			return;
		}
		// onPatternStart fires on the first joined cell, not on touch down.
		if (!inProgress) {
			inProgress = true;
			if (listener != null) {
				listener.onPatternStart();
			}
		}
		addCell(cell);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_OK;
		float radius = Math.min(cellWidth(), cellHeight()) * 0.3f;
		if (!pattern.isEmpty()) {
			path.reset();
			for (int i = 0; i < pattern.size(); i++) {
				Cell c = pattern.get(i);
				if (i == 0) {
					path.moveTo(centerX(c.getColumn()), centerY(c.getRow()));
				} else {
					path.lineTo(centerX(c.getColumn()), centerY(c.getRow()));
				}
			}
			if (inProgress && fingerX >= 0) {
				path.lineTo(fingerX, fingerY);
			}
			linePaint.setColor(color);
			// Set after setColor because setColor replaces the alpha with the colour's own.
			linePaint.setAlpha(160);
			canvas.drawPath(path, linePaint);
		}
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				float cx = centerX(c);
				float cy = centerY(r);
				ringPaint.setColor(selected[r][c] ? color : COLOR_RING);
				canvas.drawCircle(cx, cy, radius, ringPaint);
				dotPaint.setColor(selected[r][c] ? color : Color.LTGRAY);
				// A selected dot is drawn at 35% of the ring radius, an unselected one at 15%.
				canvas.drawCircle(cx, cy, radius * (selected[r][c] ? 0.35f : 0.15f), dotPaint);
			}
		}
	}

	private float dp(int dp) {
		// Converts dp to pixels with the display density, e.g. 4 dp at density 2.0 gives 8 px.
		return dp * getResources().getDisplayMetrics().density;
	}
}
