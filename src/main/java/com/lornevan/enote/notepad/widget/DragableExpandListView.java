/*
 * Turns an expandable list into one whose rows can be reordered by a long press and a drag. A
 * press records the touched row in init. sendMsgDelayed posts a message that, half a second later,
 * switches on drag mode and calls startDrag, which copies the row into a translucent floating
 * image added to the WindowManager. While drag mode is on, move events slide that image with the
 * finger, scroll the list near the screen edges and place a divider view over the target row. A
 * release, or a hover event, calls onDrop, which removes the image, settles the target row and
 * asks BrowserListAdapter to swap pages; setSpliteLineView and setBrowserController must be called
 * before any drag starts.
 */
package com.lornevan.enote.notepad.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.browser.BrowserController;
import com.lornevan.enote.notepad.logic.model.browser.DragMode;
import com.lornevan.enote.notepad.ui.adapter.BrowserListAdapter;

import java.util.ArrayList;
import java.util.List;

public class DragableExpandListView extends ExpandableListView {
    /**
     * Delivers the delayed DRAG_MODE_MSG; up, cancel and hover events remove pending messages from
     * it, which aborts a long press that has not fired yet.
     */
    private Handler handler;

    private final static int DOWN_SCROLL_BOUNCE = 910; //底部滚动边界值（屏幕Y坐标）

    private final static int UP_SCROLL_BOUNCE = 180; //顶部滚动边界值（屏幕Y坐标）

    private final static int DRAG_MODE_DELAY = 500; //触发拖动延时

    private final static int DRAG_MODE_MSG = 10001; //触发拖动消息

    private WindowManager windowManager;

    private WindowManager.LayoutParams windowParams;

    private int downX;

    private int downY;

    /**
     * Distance from the touched row's top to the finger, so the floating image keeps the same grip
     * point; a press at y 250 on a row whose top is 200 gives 50.
     */
    private int dragPoint;

    /**
     * Screen Y minus list-local Y at the press, turning list coordinates into window coordinates;
     * with raw Y 400 and local Y 250 it is 150, so the image starts at 250 - 50 + 150 = 350.
     */
    private int dragOffset;

    private ImageView dragImageView;

    private View spliteLineView;

    /**
     * Flat position under the press, or INVALID_POSITION when the press missed every row;
     * sendMsgDelayed will not arm a drag while it is -1.
     */
    private int startPosition;

    /**
     * Flat position currently targeted; it starts equal to startPosition and is moved by onMove
     * and onDrop.
     */
    private int dragPosition;

    private View itemView;

    public boolean isDragMode;

    private BrowserController browserController;

    /**
     * Set once a drop has been processed and cleared when a drag starts or cancelDrag runs;
     * ACTION_UP makes the pressed row visible again only while it is false.
     */
    private boolean isDataChanged;

    /**
     * Set on every ACTION_UP; processingGroupedData changes adapter data only while it is true,
     * then clears it.
     */
    private boolean isMoved;

    /**
     * The from and to indices are read from the row views' tags, the from pair in startDrag and
     * the to pair in onDrop.
     */
    private int dragFromGroupPosition;

    private int dragFromChildPosition;

    private int dragToGroupPosition;

    private int dragToChildPosition;

    private ExpandableListAdapter mListAdapter;

    private BrowserListAdapter browserListAdapter;

    /**
     * Flat position from ACTION_DOWN, which processingGroupedData uses to tell whether the dragged
     * row was a group or a child.
     */
    private int mStartPosition;

    /**
     * Last list-local Y seen in a move event, so a drop caused by onHoverEvent has a point to
     * resolve.
     */
    private int moveY;

    /**
     * Group positions currently expanded, kept up to date by the two listeners only after
     * setOnCollapseAndExpandListener has been called.
     */
    private final List<Integer> expandPosition = new ArrayList<>();

    public DragableExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DRAG_MODE_MSG) {
                    isDragMode = true;
                    startDrag(itemView, downY);
                }
            }
        };
    }

    public void setSpliteLineView(View spliteLineView) {
        this.spliteLineView = spliteLineView;
    }

    public void setOnCollapseAndExpandListener() {
        setOnGroupCollapseListener(collapseListener);
        setOnGroupExpandListener(expandListener);
    }

    public void setBrowserController(BrowserController browserController) {
        this.browserController = browserController;
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        // Keeps its own reference, because processingGroupedData needs the adapter as passed in,
        // not the wrapper that getAdapter returns.
        mListAdapter = adapter;
        super.setAdapter(adapter);
    }

    public void clearExpandPosition() {
        expandPosition.clear();
    }

    public boolean isDataChanged() {
        return isDataChanged;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // A hover event cancels any pending long press, and an active drag is dropped at the last
        // move position.
        handler.removeMessages(DRAG_MODE_MSG);
        if (isDragMode) {
            isDragMode = false;
            onDrop(moveY);
        }
        return super.onHoverEvent(event);
    }

    public void sendMsgDelayed() {
        handler.removeMessages(DRAG_MODE_MSG);
        Log.d("janedoe", "sendMsgDelayed: List startPosition = " + startPosition
            + " isStartDragEnable " + !browserController.isStartDragEnable()
            + " getAdapter().getCount() = " + getAdapter().getCount());
        // Drag is armed only when the controller allows it, the press hit a row and the list has
        // at least two flat entries.
        if (browserController.isStartDragEnable() && (startPosition != -1)
            && (getAdapter().getCount() >= 2)) {
            handler.sendEmptyMessageDelayed(DRAG_MODE_MSG, DRAG_MODE_DELAY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        int currentY = (int) event.getRawY(); //获取滑动事件的当前Y坐标的位置
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mStartPosition = pointToPosition(x, y);
                init(event);
                if (null == itemView) {
                    return super.onTouchEvent(event);
                }
                // If drag mode is already on at the press, the image is created at once; otherwise
                // the press is handled by the normal list.
                if (isDragMode) {
                    startDrag(itemView, y);
                } else {
                    return super.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                handler.removeMessages(DRAG_MODE_MSG);
                isMoved = true;
                // The pressed row is restored only when no drop has changed the data yet.
                if (!isDataChanged && (itemView != null)) {
                    itemView.setVisibility(View.VISIBLE);
                }
                if (isDragMode) {
                    onDrop(y);
                    isDragMode = false;
                } else {
                    return super.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveY = y;
                if (isDragMode) {
                    // The image and the edge scroll are updated before onMove repositions the
                    // divider for the new target.
                    onDrag((int) event.getX(), (int) event.getY(), currentY);
                    onMove(x, y);
                } else {
                    return super.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeMessages(DRAG_MODE_MSG);
                if (isDragMode) {
                    isDragMode = false;
                    stopDrag();
                }
                return super.onTouchEvent(event);
            default:
                break;
        }
        // Returning true consumes events while in drag mode, so the list itself neither scrolls
        // nor clicks.
        return true;
    }

    private void init(MotionEvent event) {
        downX = (int) event.getX();
        downY = (int) event.getY();
        startPosition = dragPosition = pointToPosition(downX, downY);
        if (dragPosition == INVALID_POSITION) {
            itemView = null;
        } else {
            int firstVisiblePosition = getFirstVisiblePosition();
            // Child views are indexed from the first visible position: flat position 12 with first
            // visible 10 is child 2.
            itemView = getChildAt(dragPosition - firstVisiblePosition);
            dragPoint = downY - itemView.getTop();
            dragOffset = (int) (event.getRawY() - downY);
        }
    }

    private void onMove(int x, int y) {
        int dragPosition = pointToPosition(x, y);
        if (dragPosition != INVALID_POSITION && this.dragPosition != dragPosition) {
            enterDragMode();
            this.dragPosition = dragPosition;
            int visibleItemIndex = getVisibleItemIndex(dragPosition);
            View dragItemView = getDragItemView(dragPosition);
            RelativeLayout.LayoutParams lp =
                (RelativeLayout.LayoutParams) spliteLineView.getLayoutParams();
            int top = dragItemView.getTop();
            // Every target row except the first visible one lifts the divider 2 pixels above its
            // top edge.
            top = (visibleItemIndex != 0) ? top - 2 : top;
            lp.topMargin = top;
            spliteLineView.setLayoutParams(lp);
            spliteLineView.setVisibility(View.VISIBLE);
        }
    }

    private void enterDragMode() {
        browserController.exitSelectMode(false);
        browserController.enterDragMode();
    }

    private int getVisibleItemIndex(int dragPosition) {
        int firstVisiblePosition = getFirstVisiblePosition();
        // Clamps the offset into the visible range: first visible 10 and last 17 give itemCount 7,
        // so position 19 (offset 9) becomes 6.
        int abs = Math.abs(dragPosition - firstVisiblePosition);
        int itemCount = getLastVisiblePosition() - firstVisiblePosition;
        if (abs > itemCount) {
            abs = itemCount - 1;
        }
        return abs;
    }

    private void startDrag(View itemView, int y) {
        if (itemView == null) {
            return;
        }
        isDragMode = true;
        isDataChanged = false;
        setDragFromPosition(itemView);
        // The selection control is hidden before the snapshot; group rows have one id and child
        // rows the other.
        View view = itemView.findViewById(R.id.group_page_select);
        view = (view == null) ? itemView.findViewById(R.id.child_page_select) : view;
        view.setVisibility(View.GONE);
        // The drawing cache is copied into a new bitmap before the cache is turned off, so the
        // image outlives the cache.
        itemView.setDrawingCacheEnabled(true);
        Bitmap bm = Bitmap.createBitmap(itemView.getDrawingCache());
        itemView.setDrawingCacheEnabled(false);
        // Removes any floating image left from an earlier drag before a new one is added, and
        // hides the divider.
        stopDrag();

        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP;

        //设置window的绝对位置坐标
        windowParams.x = 0;
        windowParams.y = y - dragPoint + dragOffset;

        //设置window的宽高
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Not focusable and not touchable, so touch events keep reaching the list underneath the
        // image.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = 0;

        ImageView imageView = new ImageView(getContext());
        imageView.setBackgroundColor(Color.argb(100, 0x99, 0x99, 0x99));
        imageView.setImageBitmap(bm);

        // 在屏幕内显示可拖动可移动的的item
        windowManager = (WindowManager) getContext().getSystemService("window");
        windowManager.addView(imageView, windowParams);
        dragImageView = imageView;
    }

    private void stopDrag() {
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
        spliteLineView.setVisibility(View.INVISIBLE);
    }

    private void onDrag(int x, int y, int currentY) {
        if (dragImageView != null) {
            windowParams.alpha = 0.8f;
            windowParams.y = y - dragPoint + dragOffset;
            windowManager.updateViewLayout(dragImageView, windowParams);
        }

        //设置滚动步幅，即每次刷新移动的屏幕像素
        int dragScrollSpeed = 0;
        // Near the top edge the target row is placed 8 pixels lower, scrolling content down; near
        // the bottom edge it is placed 8 pixels higher. Each move event repeats this, so a finger
        // held there keeps scrolling.
        if (currentY < UP_SCROLL_BOUNCE) {
            dragScrollSpeed = 8;
        } else if (currentY > DOWN_SCROLL_BOUNCE) {
            dragScrollSpeed = -8;
        }

        if (dragScrollSpeed != 0) {
            View child = getChildAt(dragPosition - getFirstVisiblePosition());
            if (child != null) {
                int top = child.getTop() + dragScrollSpeed;
                setSelectionFromTop(dragPosition, top);
            } else {
                setSelectionFromTop(dragPosition, dragScrollSpeed);
            }
        }
    }

    private void onDrop(int y) {
        stopDrag();
        // x is 0 because only the row, not the column, matters when resolving the drop.
        int pointToPosition = pointToPosition(0, y);
        if (pointToPosition != INVALID_POSITION) {
            dragPosition = pointToPosition;
        }
        // Drops above the second visible child go to the first visible position and drops below
        // the last child go to the last visible position; fewer than two visible children make
        // getChildAt(1) null here.
        if (y < getChildAt(1).getTop()) {
            dragPosition = getFirstVisiblePosition();
        } else if (y > getChildAt(getChildCount() - 1).getBottom()) {
            dragPosition = getLastVisiblePosition();
        }
        setDragToPosition();
        processingGroupedData();
    }

    private void processingGroupedData() {
        if (null == mListAdapter) {
            return;
        }
        // The adapter must be a BrowserListAdapter; the cast throws ClassCastException otherwise.
        browserListAdapter = (BrowserListAdapter) mListAdapter;
        if (isMoved) {
            if ((mStartPosition != -1) && (dragPosition != -1)) {
                boolean isStartGroupType =
                    ExpandableListView.getPackedPositionType(getExpandableListPosition(mStartPosition))
                        == ExpandableListView.PACKED_POSITION_TYPE_GROUP;
                boolean isDragGroupType =
                    ExpandableListView.getPackedPositionType(getExpandableListPosition(dragPosition))
                        == ExpandableListView.PACKED_POSITION_TYPE_GROUP;
                long dragExpandablePosition = getExpandableListPosition(dragPosition);
                long startExpandablePosition = getExpandableListPosition(mStartPosition);
                int dragGroupPosition =
                    ExpandableListView.getPackedPositionGroup(dragExpandablePosition);
                int dragStartPosition =
                    ExpandableListView.getPackedPositionGroup(startExpandablePosition);
                // A child dropped on a group moves the page into that group by its packed id; a
                // group dropped on a group swaps the two groups by their tag indices. Child on
                // child and group on child change no adapter data.
                if (!isStartGroupType) {
                    if (isDragGroupType) {
                        long packed = getItemIdAtPosition(mStartPosition);
                        getItemIdAtPosition(dragPosition);
                        browserListAdapter.exchangePages(dragPosition, dragGroupPosition, dragStartPosition, packed);
                    }
                } else {
                    if (isDragGroupType) {
                        browserListAdapter.exchangePages(dragFromGroupPosition, dragToGroupPosition);
                    }
                }
                // Runs for every processed drop with valid start and target positions, whether or
                // not a swap happened.
                DragMode.getInstance().draggedChangeListData(getContext(), dragPosition);
            }
            browserListAdapter.showDropItem(true);
            isMoved = false;
        }
        // The selection follows the drop target even when isMoved was false and no data changed.
        browserController.setSelectedPosition(dragPosition);
        isDataChanged = true;
    }

    public void cancelDrag() {
        // Clears both flags, so the next ACTION_UP restores the pressed row and move events go
        // back to the list.
        isDataChanged = false;
        isDragMode = false;
    }

    private View getDragItemView(int position) {
        return getChildAt(position - getFirstVisiblePosition());
    }

    private void setDragFromPosition(View view) {
        if (view != null) {
            // Each row view must carry Integer tags under both keys; unboxing a missing tag throws
            // NullPointerException.
            dragFromGroupPosition = (int) view.getTag(R.id.list_group_key);
            dragFromChildPosition = (int) view.getTag(R.id.list_child_key);
        }
    }

    private void setDragToPosition() {
        View dragItemView = getDragItemView(dragPosition);
        // When the target row is not visible the to-indices keep their values from the previous
        // drop.
        if (dragItemView == null) {
            return;
        }
        dragToGroupPosition = (int) dragItemView.getTag(R.id.list_group_key);
        dragToChildPosition = (int) dragItemView.getTag(R.id.list_child_key);
    }

    private final ExpandableListView.OnGroupCollapseListener collapseListener = new ExpandableListView.OnGroupCollapseListener() {
        @Override
        public void onGroupCollapse(int groupPosition) {
            // The cast makes this remove(Object), removing the group number itself rather than the
            // element at that index.
            expandPosition.remove((Integer) groupPosition);
        }
    };

    private final ExpandableListView.OnGroupExpandListener expandListener = new ExpandableListView.OnGroupExpandListener() {
        @Override
        public void onGroupExpand(int groupPosition) {
            expandPosition.add(groupPosition);
        }
    };
}
