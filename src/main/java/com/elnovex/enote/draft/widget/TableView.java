/*
 * Lays out adapter-supplied views as a grid of rows, where each row may have its own column count,
 * and paints divider strips in the gaps. setAdapter adds one child per cell in row-major order, so
 * TableAdapter.getCountAt(row, column) is a cell's child index. It also binds the click listeners
 * and a data observer that reruns setAdapter on change. onMeasure sizes children only when both
 * specs are EXACTLY, giving all rows one height and splitting each row's width evenly. onLayout
 * then places the cells and onDraw fills the spans with dividerColor.
 */
package com.elnovex.enote.draft.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.elnovex.enote.draft.R;

public class TableView extends ViewGroup {

	/**
	 * Gap between rows in pixels, rounded from the verticalSpan attribute. horizontalSpan is the
	 * same for columns.
	 */
	private int verticalSpan = 0;

    private int horizontalSpan = 0;

    private int dividerColor = 0;

    /**
     * Set only in onMeasure. onLayout and onDraw read it, so they rely on an earlier exact
     * measure.
     */
    private int itemHeight;

    private TableAdapter mAdapter;

    private DataSetObserver mDataSetObserver;

    private Paint paint;

    private Rect rect;

    /**
     * One params object is passed for every child added in setAdapter.
     */
    private LayoutParams mLayoutParams;

    private OnItemClickListener onItemClickListener;

    public TableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		initAttr(context,attrs);
        init();
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
		initAttr(context,attrs);
        init();
    }

    /**
     * With no attributes the spans and divider color stay 0, so onDraw paints nothing.
     */
    public TableView(Context context) {
        super(context);
        init();
    }

    private void initAttr(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray attrsArray = context.obtainStyledAttributes(attrs,
					R.styleable.tableview);
			verticalSpan = Math.round(attrsArray.getDimension(
					R.styleable.tableview_verticalSpan, 0));
			horizontalSpan = Math.round(attrsArray.getDimension(
					R.styleable.tableview_horizontalSpan, 0));
			dividerColor = attrsArray.getColor(
					R.styleable.tableview_dividerColor, 0);
			attrsArray.recycle();
		}
    }

    private void init() {
        // ViewGroup skips onDraw by default, and the dividers are painted there.
        setWillNotDraw(false);
        paint = new Paint();
        // The paint color is read here, which is why the constructors run initAttr before init.
        paint.setColor(dividerColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        rect = new Rect();
        mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This registers again after a detach. The null check keeps a single observer, since
        // setAdapter may already have registered it.
        if (mAdapter != null && mDataSetObserver == null) {
            mDataSetObserver = new TableDataSetObserver();
            mAdapter.registerObserver(mDataSetObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterObserver(mDataSetObserver);
            // Clearing the field lets onAttachedToWindow register again on the next attach.
            mDataSetObserver = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        if (getChildCount() == 0) {
            return;
        }
        int nX = getPaddingLeft();
        int nY = getPaddingTop();
        View child = null;
        for (int row = 0; row < mAdapter.getRowCount(); row++) {
            nX = getPaddingLeft();
            for (int column = 0; column < mAdapter.getColumnCountByRow(row); column++) {
                // Row-major index: with rows of 3 and 2 columns, cell (1,1) is 3 + 1 = 4.
                child = getChildAt(mAdapter.getCountAt(row, column));
                if (child == null) {
                    continue;
                }
                // The last row and column stretch to the remaining space
                int nBottom = nY + itemHeight;
                // The last row reaches the content bottom and the last column reaches the content
                // right. Both absorb the remainder left by integer division in onMeasure.
                if (row == mAdapter.getRowCount() - 1) {
                    nBottom = bottom - top - getPaddingBottom();
                }
                int nRight = nX + child.getMeasuredWidth();
                if (column == mAdapter.getColumnCountByRow(row) - 1) {
                    nRight = right - left - getPaddingRight();
                }
                child.layout(nX, nY, nRight, nBottom);
                // The step uses the measured width, not a stretched right edge.
                nX += child.getMeasuredWidth() + horizontalSpan;
            }
            nY += itemHeight + verticalSpan;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize;
        int heightSize;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // In any other mode the view measures 0×0 and its children are not measured.
        if (heightMode == MeasureSpec.EXACTLY
                && widthMode == MeasureSpec.EXACTLY) {
            heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop()
                    - getPaddingBottom();
            widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()
                    - getPaddingRight();

            if (mAdapter != null && mAdapter.getRowCount() != 0) {
                // Example: 300 px of content height, 3 rows and a span of 6 give (300 − 12) / 3 =
                // 96.
                itemHeight = (heightSize - ((mAdapter.getRowCount() - 1) * verticalSpan))
                        / mAdapter.getRowCount();
                for (int row = 0; row < mAdapter.getRowCount(); row++) {
                    // Example: 401 px, 3 columns and a span of 5 give (401 − 10) / 3 = 130. The
                    // spare pixel goes to the last column in onLayout.
                    int itemWidth = (widthSize - ((mAdapter.getColumnCountByRow(row) - 1) * horizontalSpan))
                            / mAdapter.getColumnCountByRow(row);
                    View child = null;
                    for (int column = 0; column < mAdapter.getColumnCountByRow(row); column++) {
                        child = getChildAt(mAdapter.getCountAt(row, column));
                        measureChild(
                                child,
                                MeasureSpec.makeMeasureSpec(itemWidth,
                                        MeasureSpec.EXACTLY), MeasureSpec
                                        .makeMeasureSpec(itemHeight,
                                                MeasureSpec.EXACTLY));
                    }
                }
            }
            // The reported size is the full spec size, padding included.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                    MeasureSpec.getSize(heightMeasureSpec));
            return;
        } else {
            heightSize = 0;
            widthSize = 0;
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Children are built here, one per cell; a data change later builds them again.
     */
    public void setAdapter(TableAdapter adapter) {
        // The old adapter loses the observer, and the same observer object is reused for the new
        // one.
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        // Every call discards the old children and asks getViewAt for fresh views.
        removeAllViews();
        View view = null;
        if (mAdapter != null) {
            for (int row = 0; row < mAdapter.getRowCount(); row++) {
                for (int column = 0; column < mAdapter.getColumnCountByRow(row); column++) {
                    view = mAdapter.getViewAt(row, column);
                    addView(view, mLayoutParams);
                }
            }
            // This must follow the addView loop because listeners find children by index.
            setOnChilrenListener();
            if (null == mDataSetObserver) {
                mDataSetObserver = new TableDataSetObserver();
            }
            mAdapter.registerObserver(mDataSetObserver);
        }
        requestLayout();
    }

    private void setOnChilrenListener() {
        if (mAdapter != null && mAdapter.getRowCount() != 0) {
            for (int row = 0; row < mAdapter.getRowCount(); row++) {
                for (int column = 0; column < mAdapter
                        .getColumnCountByRow(row); column++) {
                    setOnChildListener(row, column);
                }
            }
        }
    }

    private void setOnChildListener(final int row, final int column) {
        // A null listener clears any earlier click handler on the child.
        View child = getChildAt(mAdapter.getCountAt(row, column));
        if (onItemClickListener == null) {
            child.setOnClickListener(null);
        } else {
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row and column are captured when the listener is bound, so they match the
                    // child only until the next rebuild.
                    onItemClickListener.onItemClick(row, column, v, TableView.this);
                }
            });
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(int row, int column, View view,
                TableView tableView);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
        // This rebinds the existing children so the listener applies immediately, and setAdapter
        // binds it again after each rebuild.
        setOnChilrenListener();
    }

    @Override
    protected void onDraw(Canvas canvas) {
		// A fully transparent divider color skips all drawing, super.onDraw included.
		if (Color.alpha(dividerColor) != 0 && getChildCount() != 0) {
			// 通过背景色绘制分割线
			if (verticalSpan > 0 && mAdapter.getRowCount() > 1) {
				rect.left = getPaddingLeft();
				rect.right = getMeasuredWidth() - getPaddingRight();
				for (int row = 1; row < mAdapter.getRowCount(); row++) {
					// Example: with itemHeight 96 and a span of 6, rows 1 and 2 get strips at
					// 96–102 and 198–204.
					rect.top = itemHeight * row + (row - 1) * verticalSpan;
					rect.bottom = rect.top + verticalSpan;
					canvas.drawRect(rect, paint);
				}
			}
			for (int row = 0; row < mAdapter.getRowCount(); row++) {
				// Within a row, each step moves past a cell's measured width and then fills a
				// span. With widths of 130 and a span of 5, the strips fall at 130–135 and
				// 265–270.
				rect.top = (itemHeight + verticalSpan) * row;
				rect.bottom = rect.top + itemHeight;
				rect.left = 0;
				rect.right = 0;
				for (int column = 0; column < mAdapter
						.getColumnCountByRow(row) - 1; column++) {
					rect.left = rect.right
							+ getChildAt(
									mAdapter.getCountAt(row, column))
									.getMeasuredWidth();
					rect.right = rect.left + horizontalSpan;
					canvas.drawRect(rect, paint);
				}
			}
			super.onDraw(canvas);
		}
    }

    /**
     * A data change builds the children again from the adapter, one per cell.
     */
    private class TableDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // setAdapter unregisters this observer and then registers it again on the same
            // adapter, so it stays registered once.
            setAdapter(mAdapter);
            super.onChanged();
        }
    }

}
