/*
 * Keeps a ViewPager from turning pages while a pen writes on a page. When registered as a touch
 * listener, onTouch sets mAllowPen to whether the latest event had no finger pointers. canScroll
 * then reports pen pages as scrollable, so the pager leaves the drag alone, and onTouchEvent
 * passes events to the adapter's current view. Finger input keeps normal paging.
 */
package com.dorratra.module.oa.docwrite.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorratra.module.oa.docwrite.adapter.DLTouchPennableViewAdapter;
import com.elnovex.eink.api.DLTouchPennableView;

public class DLTouchPennableViewPager extends ViewPager implements View.OnTouchListener {

    boolean mAllowPen = false;

    public DLTouchPennableViewPager(Context context) {
        super(context);
    }

    public DLTouchPennableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Returning true means a child takes the drag, so with a pen the pager never intercepts;
        // otherwise the page decides by whether it can scroll against dx.
        if (v instanceof DLTouchPennableView)
            return mAllowPen || ((DLTouchPennableView) v).canScrollHorizontallyFroyo(-dx);
        else
            return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While writing with a pen, forward events to the current page instead of paging
        if (mAllowPen)
            return ((DLTouchPennableViewAdapter) getAdapter()).getCurrentView().onTouchEvent(ev);
        else
            return super.onTouchEvent(ev);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Pen input is allowed unless any pointer is a finger
        mAllowPen = true;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            if (event.getToolType(i) == MotionEvent.TOOL_TYPE_FINGER) {
                mAllowPen = false;
                break;
            }
        }
        // Returning false lets the event carry on to its view; only the flag changes.
        return false;
    }
}
