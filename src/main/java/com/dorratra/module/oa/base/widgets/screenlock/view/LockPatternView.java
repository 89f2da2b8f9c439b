package com.dorratra.module.oa.base.widgets.screenlock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A 3 x 3 grid of dots on which the gesture password is drawn: dragging over the dots joins
 * them, lifting the finger gives the pattern to the listener.
 */
public class LockPatternView extends View {

	/** One dot of the grid. */
	public static final class Cell {
		private static final Cell[][] CELLS = new Cell[3][3];
		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					CELLS[i][j] = new Cell(i, j);
				}
			}
		}
		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		public static Cell of(int row, int column) {
			return CELLS[row][column];
		}

		@Override
		public String toString() {
			return "(" + row + "," + column + ")";
		}
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternDetected(List<Cell> pattern);
	}

	/** How the drawn pattern is shown: as drawn, or marked wrong. */
	public enum DisplayMode {
		Correct, Wrong
	}

	private final List<Cell> pattern = new ArrayList<Cell>();
	private final boolean[][] selected = new boolean[3][3];
	private OnPatternListener listener;
	private DisplayMode displayMode = DisplayMode.Correct;
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float touchX = -1;
	private float touchY = -1;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setStrokeWidth(8);
		linePaint.setStyle(Paint.Style.STROKE);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
		invalidate();
	}

	public List<Cell> getPattern() {
		return Collections.unmodifiableList(pattern);
	}

	public void clearPattern() {
		pattern.clear();
		for (boolean[] row : selected) {
			java.util.Arrays.fill(row, false);
		}
		displayMode = DisplayMode.Correct;
		touchX = touchY = -1;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		int size = w == 0 ? h : (h == 0 ? w : Math.min(w, h));
		if (size == 0) {
			size = 300;
		}
		setMeasuredDimension(size, size);
	}

	private float cellSize() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int column) {
		return cellSize() * column + cellSize() / 2;
	}

	private float centerY(int row) {
		return cellSize() * row + cellSize() / 2;
	}

	private Cell cellAt(float x, float y) {
		float size = cellSize();
		if (size <= 0) {
			return null;
		}
		int column = (int) (x / size);
		int row = (int) (y / size);
		if (row < 0 || row > 2 || column < 0 || column > 2) {
			return null;
		}
		float dx = x - centerX(column);
		float dy = y - centerY(row);
		// only near the dot itself
		if (dx * dx + dy * dy > (size / 3) * (size / 3)) {
			return null;
		}
		return Cell.of(row, column);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			clearPattern();
			if (listener != null) {
				listener.onPatternStart();
			}
			addCellAt(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_MOVE:
			addCellAt(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_UP:
			addCellAt(event.getX(), event.getY());
			touchX = touchY = -1;
			invalidate();
			if (listener != null && !pattern.isEmpty()) {
				listener.onPatternDetected(new ArrayList<Cell>(pattern));
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private void addCellAt(float x, float y) {
		touchX = x;
		touchY = y;
		Cell cell = cellAt(x, y);
		if (cell != null && !selected[cell.getRow()][cell.getColumn()]) {
			selected[cell.getRow()][cell.getColumn()] = true;
			pattern.add(cell);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = displayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x33, 0x99, 0xFF);
		linePaint.setColor(color);
		float radius = cellSize() / 8;
		for (int i = 1; i < pattern.size(); i++) {
			Cell a = pattern.get(i - 1);
			Cell b = pattern.get(i);
			canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()), centerX(b.getColumn()), centerY(b.getRow()), linePaint);
		}
		if (!pattern.isEmpty() && touchX >= 0) {
			Cell last = pattern.get(pattern.size() - 1);
			canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), touchX, touchY, linePaint);
		}
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				dotPaint.setColor(selected[row][column] ? color : Color.GRAY);
				canvas.drawCircle(centerX(column), centerY(row), radius, dotPaint);
			}
		}
	}
}
