/*
 * Lays out an adapter's items in one row, scrolled by a single pixel offset that drags, flings,
 * setSelection and data changes move, and that every layout clamps. Each onLayout gives all child
 * views back to a recycle queue and then asks the adapter only for the items that cross the
 * visible width, placing each one span (item width plus divider) after the last. One gesture
 * detector gets every touch, both intercepted and direct: it drives dragging, runs flings through
 * a Scroller that computeScroll reads back, and turns taps into item clicks through a hit test on
 * the children.
 */
package com.lornevan.enote.notepad.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.lornevan.enote.notepad.R;

import java.util.LinkedList;

/**
 * A list that lays its items side by side and scrolls sideways, as the strip of page thumbnails
 * under the editor. Items are item_width wide (or as wide as they measure) with dividerWidth
 * between them; only the items on screen are kept as views and the others are reused.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private int mItemWidth;
    private int mDividerWidth;
    /**
     * Pixels scrolled from the left edge of item 0; onLayout keeps it between 0 and mMaxScroll.
     */
    private int mScrollPos;
    private int mMaxScroll;
    /**
     * Adapter position of child 0; child i shows position mFirstPosition + i.
     */
    private int mFirstPosition;
    private int mHitPosition = INVALID_POSITION;
    /**
     * Views detached in onLayout, handed back to the adapter as convertView for the next items
     * laid out.
     */
    private final LinkedList<View> mRecycled = new LinkedList<View>();
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A change keeps the scroll offset, and the next layout clamps it if the list got
            // shorter.
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // When the data is invalidated, the item views are dropped and the list goes back to
            // its start.
            removeAllViewsInLayout();
            mScrollPos = 0;
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
            mItemWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_item_width, 0);
            mDividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth, 0);
            a.recycle();
        }
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, mGestureListener);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // Views from the old adapter, shown or recycled, are thrown away because the new adapter
        // could not reuse them.
        removeAllViewsInLayout();
        mRecycled.clear();
        mScrollPos = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls so that the item at the position is at the left edge (as far as the list goes).
     */
    @Override
    public void setSelection(int position) {
        mScroller.forceFinished(true);
        // With a span of 110, position 3 gives 330; onLayout then lowers this to mMaxScroll if the
        // list ends sooner.
        mScrollPos = Math.max(0, position * getItemSpan());
        requestLayout();
    }

    public void setItemWidth(int itemWidth) {
        mItemWidth = itemWidth;
        requestLayout();
    }

    public OnItemClickListener getItemClickListener() {
        return getOnItemClickListener();
    }

    public long getItemID(int position) {
        return mAdapter == null || position < 0 ? INVALID_ROW_ID : mAdapter.getItemId(position);
    }

    /**
     * The item view under the point (in this view's coordinates), or null; the item's position is
     * kept for {@link #getHitItemPosition()}.
     */
    public View getHitItemView(int x, int y) {
        Rect rect = new Rect();
        // Only the children now laid out are checked, so items off screen can never be hit.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                mHitPosition = mFirstPosition + i;
                return child;
            }
        }
        mHitPosition = INVALID_POSITION;
        return null;
    }

    public int getHitItemPosition() {
        return mHitPosition;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        // Always true, so the detector gets the rest of the gesture after the down event.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taps and drags go to the list itself; the item views only show.
        mGestureDetector.onTouchEvent(ev);
        // A move makes the list take over the gesture, and the child then gets a cancel; down and
        // up still reach the child, but the detector has seen them too.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public void computeScroll() {
        // The Scroller advances a fling one frame per draw, and every step becomes a new layout at
        // the fling's position.
        if (mScroller.computeScrollOffset()) {
            mScrollPos = mScroller.getCurrX();
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        int width = right - left;
        int height = bottom - top;
        int count = mAdapter.getCount();
        int span = getItemSpan();
        // Content width less the trailing divider and the visible width: 10 items with a span of
        // 110 and a divider of 10 give 1090, so a width of 500 allows up to 590.
        mMaxScroll = Math.max(0, count * span - mDividerWidth - width);
        mScrollPos = Math.max(0, Math.min(mScrollPos, mMaxScroll));

        // All views go back to the recycler and the ones on screen are laid out anew.
        for (int i = 0; i < getChildCount(); i++) {
            mRecycled.add(getChildAt(i));
        }
        removeAllViewsInLayout();

        // At 590 with a span of 110, the first item is 5 and x = 550 - 590 = -40, so it shows
        // partly cut off at the left.
        mFirstPosition = span > 0 ? mScrollPos / span : 0;
        int x = mFirstPosition * span - mScrollPos;
        for (int position = mFirstPosition; position < count && x < width; position++) {
            // poll gives null when the queue is empty, and the adapter then makes a new view.
            View child = mAdapter.getView(position, mRecycled.poll(), this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
            // Width comes from item_width if set, else from a fixed layout width, else the child
            // may take up to the list's width.
            int widthSpec = mItemWidth > 0 ? MeasureSpec.makeMeasureSpec(mItemWidth, MeasureSpec.EXACTLY)
                    : params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            int childWidth = child.getMeasuredWidth();
            child.layout(x, 0, x + childWidth, height);
            // The next item starts one span later whatever this child measured, which keeps the
            // slots in step with the mScrollPos / span arithmetic.
            x += span;
        }
        if (!mScroller.isFinished()) {
            // While a fling is running, another layout is posted so frames keep coming until the
            // Scroller finishes.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    /**
     * Slot width comes from mItemWidth, else from the first child's width, else the view's height
     * (square items), plus the divider; before the first layout, with no item_width, the height is
     * used.
     */
    private int getItemSpan() {
        int width = mItemWidth;
        if (width <= 0 && getChildCount() > 0) {
            width = getChildAt(0).getWidth();
        }
        if (width <= 0) {
            width = getHeight();
        }
        return width + mDividerWidth;
    }

    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Touching the list stops a running fling.
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is positive when the finger moves left, which scrolls the list toward
            // later items.
            mScrollPos = Math.max(0, Math.min(mScrollPos + (int) distanceX, mMaxScroll));
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The velocity is negated because a finger moving left (negative velocityX) must
            // increase the scroll offset; the bounds keep the fling between 0 and mMaxScroll.
            mScroller.fling(mScrollPos, 0, (int) -velocityX, 0, 0, mMaxScroll, 0, 0);
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // This fires only once the detector rules out a double tap, then clicks the item under
            // the finger.
            View child = getHitItemView((int) e.getX(), (int) e.getY());
            if (child != null) {
                int position = getHitItemPosition();
                performItemClick(child, position, getItemID(position));
            }
            return true;
        }
    };
}
