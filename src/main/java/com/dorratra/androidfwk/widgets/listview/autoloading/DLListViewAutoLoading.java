/*
 * A ListView that installs its own scroll listener at construction. On every scroll callback, the
 * listener records an index derived from the first visible position and the number of visible
 * rows.
 */
package com.dorratra.androidfwk.widgets.listview.autoloading;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class DLListViewAutoLoading extends ListView {

    public DLListViewAutoLoading(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    
        initializeViews();
    }
    
    public DLListViewAutoLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initializeViews();
    }
    
    public DLListViewAutoLoading(Context context) {
        super(context);
        
        initializeViews();
    }
    
    private void initializeViews() {
        
        // A later setOnScrollListener call replaces this listener, and the index then stops being
        // updated.
        setOnScrollListener(new ScrollListenerLoading());
    }
    
    private class ScrollListenerLoading implements OnScrollListener {
        /**
         * Holds 0 until the first onScroll callback.
         */
        private int lastItemIndex;
        
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                int itemsLastIndex = lastItemIndex;
                int itemsCount = getAdapter().getCount();
            }
        }
        
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // Two below the first visible position plus the visible count: for example, first 10
            // with 5 visible gives 10 + 5 - 1 - 1 = 13, while the last visible row is 14.
            lastItemIndex = firstVisibleItem + visibleItemCount - 1 - 1;
        }
    }
}
