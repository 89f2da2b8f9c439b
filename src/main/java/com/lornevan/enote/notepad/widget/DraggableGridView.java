/*
 * Long-press drag-and-drop reordering for a grid of note pages. A touch-down records the pressed
 * cell, sendMsgDelayed checks the current page selection and posts a delayed message, and the
 * handler then turns on drag mode and lifts a bitmap copy of the cell into a floating window.
 * While the finger moves, onDrag moves that window and scrolls near the screen edges, and onMove
 * slides the neighbouring cells one step each toward the start cell. Once the last slide ends, the
 * adapter swaps the pages. Lifting the finger, a cancel or a hover event removes the window, and
 * the adapter and controller are told about the final drop position.
 */
package com.lornevan.enote.notepad.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.browser.BrowserController;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.logic.model.browser.BrowserModel;
import com.lornevan.enote.notepad.ui.adapter.BrowserGridAdapter;

import java.util.List;

public class DraggableGridView extends GridView {
	private static final String TAG = "DraggableGridView";
	/**
	 * Milliseconds a press must last before drag mode starts.
	 */
	private static final int DRAG_MODE_DELAY = 500;
	private static final int DRAG_MODE_MSG = 10001;
	
	
	/**
	 * Raw screen y, in pixels, above which the finger triggers upward scrolling; it is also the
	 * scroll step in both directions.
	 */
	private static final int UP_SCROLL_BOUNCE = 150;
	/**
	 * Static and overwritten from a dimension resource by each constructor, so every instance
	 * shares the last loaded value.
	 */
	private static int DOWN_SCROLL_BOUNCE = 850; 
	
	private int downX;
	private int downY;
	private int dragOffsetX = 0;
	private int dragOffsetY = 0;
	
	private int columns;
	
	
	private boolean isDragMode = false;
	/**
	 * True from the start of a slide animation until the final swap is done; while it is true,
	 * ACTION_MOVE skips onMove.
	 */
	private boolean isMoving = false; //保证不会重复绘制
	private boolean isMoved = false;
	private boolean isDataChanged = false;

	private int dragPosition; //start position of dragging the item
	private int dropPosition; //drop down position
	/**
	 * Adapter position of the dragged page's current slot; it moves to dropPosition after each
	 * completed swap, and it is -1 when the press missed every cell.
	 */
	private int startPosition;
	
	/**
	 * Touch point inside the pressed cell, used to keep the floating image under the same spot of
	 * the finger.
	 */
	private int dragPointX;
	private int dragPointY;
	
	private WindowManager windowManager;
	private WindowManager.LayoutParams  windowParams;
	
	private ImageView dragImageView;
	private View itemView;

	private BrowserController browserController;
	/**
	 * toString of the animation that reaches dropPosition; only that animation's end triggers the
	 * page swap.
	 */
	private String lastAnimationID;
	
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if (msg.what == DRAG_MODE_MSG) {
	        	isDragMode = true;
	        	prepareDrag(itemView);
        	}
        }      	
	};
	
	public void setBrowserController(BrowserController controller) {
		browserController = controller;
	}
	
	public boolean isDataChanged() {
		return isDataChanged;
	}
	
	public void cancelDrag() {
		isDataChanged = false;
		isDragMode = false;
	}
	
	public int getDropPosition() {
		return dropPosition;
	}
	
	public int getColumns() {
		return columns;
	}
	
	public DraggableGridView(Context context,AttributeSet attrs) {
		super(context,attrs);
		columns = context.getResources().getInteger(R.integer.grid_columns);

		DOWN_SCROLL_BOUNCE = (int) context.getResources().getDimension(R.dimen.down_scroll_bounce);
		
	}
	
	/**
	 * Posts DRAG_MODE_MSG only if the selection fits the pressed item. With nothing selected, any
	 * item can be dragged. Otherwise the selection count must equal the pressed group's child
	 * count, and the group must hold the page looked up by the first selected number. A single
	 * selection also passes when it is the pressed page itself, for an item with no children, or
	 * when it lies in the pressed group.
	 */
	public void sendMsgDelayed(int position) {
		// Drops any earlier pending request so that only the newest press can start a drag.
		handler.removeMessages(DRAG_MODE_MSG);
		Integer[] selectPages = BrowserModel.getInstance().getSelectPagesNumbers();
		List<PageInfo> childs = BrowserModel.getInstance().getListChild(position);
		boolean canDrag = true;
		// with a selection, dragging is allowed only when it matches the pressed item or its group
		if(selectPages.length != 0){
			if(childs == null){
				canDrag = false;
			}else if(selectPages.length == childs.size()){
				if(childs.size() > 0 && selectPages.length > 0){
					if(!childs.contains(BrowserModel.getInstance().getSelectedPages().get(selectPages[0]))){
						canDrag = false;
					}
				}else{
					canDrag = false;
				}
			}else if(selectPages.length == 1){
				if(childs.size() == 0){
					PageInfo pi = BrowserModel.getInstance().getGridItem(position);
					if(!BrowserModel.getInstance().isSelected(pi.getPageNumber())){
						canDrag = false;
					}
				}else{
					if(selectPages.length > 0){
						if(!childs.contains(BrowserModel.getInstance().getSelectedPages().get(selectPages[0]))){
							canDrag = false;
						}
					}else{
						canDrag = false;
					}
				}
			}else{
				canDrag = false;
			}
		}
		if(browserController.isStartDragEnable()) {
			if(startPosition != -1 && canDrag){
				handler.sendEmptyMessageDelayed(DRAG_MODE_MSG,DRAG_MODE_DELAY);
			}

		}
	}
	
	/**
	 * Maps an adapter position to an on-screen child; onMove uses it to find the neighbour to
	 * slide.
	 */
	public View getChildViewAt(int index) {
		int visibleIndex = getVisibleItemIndex(index);
        if (visibleIndex < 0 || visibleIndex > getCount() - 1) {
            return null;
        }
        return getChildAt(visibleIndex);
	}
	
	@Override
    public boolean onHoverEvent(MotionEvent event) {
		// Any hover input cancels a pending long press and ends an active drag.
		handler.removeMessages(DRAG_MODE_MSG);
		if (isDragMode) {
			isDragMode = false;
			onDrop();
		}
        return super.onHoverEvent(event);
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		  int moveX = (int) ev.getX();
	      int moveY = (int) ev.getY();
	      int moveRawY = (int) ev.getRawY();


		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
            // Even when the press misses every cell, init has already cleared itemView, and the
            // event goes straight to the default handling.
            init(ev);
            if (itemView == null) {
                return super.onTouchEvent(ev);
            }

            Log.d(TAG, "onTouchEvent: Grid ACTION_DOWN isDragMode = " + isDragMode);
			if (isDragMode) {
				prepareDrag(itemView);
			}
			break;
			
		case MotionEvent.ACTION_MOVE:
			Log.d(TAG, "onTouchEvent: Grid ACTION_MOVE isDragMode = " + isDragMode);
			if (isDragMode) {
				onDrag(moveX, moveY, moveRawY);

                // No new reordering pass starts while slides are still animating or while the
                // finger is in an edge scroll band.
                if ((isMoving == false) && (moveRawY > UP_SCROLL_BOUNCE) && (moveRawY < DOWN_SCROLL_BOUNCE)) {
					onMove(moveX, moveY);
				}
			}
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			Log.d(TAG, "onTouchEvent: Grid ACTION_UP isDragMode = " + isDragMode);
			
			handler.removeMessages(DRAG_MODE_MSG);
			// Restores the cell hidden by prepareDrag unless a swap happened; after a swap, the
			// adapter redraw in onDrop takes over.
			if (!isDataChanged && itemView != null) {
				itemView.setVisibility(View.VISIBLE);
			}
			if (isDragMode) {
				onDrop();
			}
			isDragMode = false;
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	/**
	 * Snapshots the cell's drawing cache into a new bitmap and then copies it, so the floating
	 * image does not depend on the cache. It hides the dragged page in the adapter and on screen,
	 * so only the floating copy is visible.
	 */
	private void prepareDrag(View v) {
		v.setBackgroundResource(R.drawable.grid_item_normal);
		v.destroyDrawingCache();
		v.setDrawingCacheEnabled(true);
		v.setDrawingCacheBackgroundColor(0);
		
		Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache(true));
		startDrag(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight()), downX, downY);

		setDropItemVisible(false);
		
		v.setVisibility(INVISIBLE);
	}
	
	private void init(MotionEvent ev) {
		downX = (int) ev.getX();
        downY = (int) ev.getY();
        Log.d("dragdebug", " grid init: downX = " + downX + " downY = " + downY);
        // All three positions start at the pressed cell. For example, a press on cell 6 sets drag,
        // drop and start to 6.
        dropPosition = pointToPosition(downX, downY);
        dragPosition = dropPosition;
        startPosition = dropPosition;
        
        if (dragPosition == INVALID_POSITION) {
            itemView = null;
            return;
        }
        // Child views are indexed from the first visible position, so adapter position 14 with
        // first visible 12 is child 2.
        itemView = getChildAt(dragPosition - getFirstVisiblePosition());

        dragPointX = downX - itemView.getLeft();
        dragPointY = downY - itemView.getTop();
        
        // Raw minus local coordinates gives the grid's screen origin. With rawX 150 and x 120 the
        // offset is 30, and with a cell left edge of 100 the window lands at 120 - 20 + 30 = 130,
        // the cell's screen x.
        dragOffsetX = (int) (ev.getRawX() - downX);
        dragOffsetY = (int) (ev.getRawY() - downY);
        isMoving = false;
	}

	private void startDrag(Bitmap bm, int x, int y) {
		stopDrag();

		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		// The extra -10 is applied only here; onDrag places the window without it.
		windowParams.x = x - dragPointX + dragOffsetX - 10;
		windowParams.y = y - dragPointY + dragOffsetY - 10;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

		// The floating window must not take touches or focus, so the grid keeps receiving the MOVE
		// and UP events.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;

		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(bm);
		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		windowManager.addView(iv, windowParams);
		dragImageView = iv;
	}
	
	private void enterDragMode() {
		browserController.exitSelectMode(false);
		browserController.enterDragMode();
	}
	
	/**
	 * Each call recomputes from startPosition, so offset is the full distance to the cell under
	 * the finger. For every step a neighbour slides one cell toward the start. With 4 columns and
	 * offset > 0 from position 3, the neighbour at 4 starts a row, so it moves 3 columns right and
	 * 1 row up, into slot 3.
	 */
	private void onMove(int x, int y) {
		int tempPosition = pointToPosition(x, y);
		if (tempPosition != INVALID_POSITION && tempPosition != dragPosition) {
			dropPosition = tempPosition;
		}

		dragPosition = startPosition;
		
		int offset = 0;

		offset = dropPosition - dragPosition;
		
		
		if (offset != 0) {
			enterDragMode();
		}
		
		int pos = Math.abs(offset);
		for (int i = 0; i < pos; i++) {
			float flagX = 0;
			float flagY = 0;
			final ViewGroup moveView;
			if (offset > 0) {
				if (dragPosition / columns == (dragPosition + 1) / columns) {
					flagX = -1;
				} else {
					flagX = columns - 1;
				}
             
				if (dragPosition / columns != (dragPosition + 1) / columns) {
					flagY = -1;
				}
				
				moveView = (ViewGroup) getChildViewAt(dragPosition + 1);
				
            	
			} else {
				if (dragPosition / columns == (dragPosition - 1) / columns) {
					flagX = 1;
				} else {
					flagX = -(columns - 1);
				}
					
				if (dragPosition / columns != (dragPosition - 1) / columns) {
					flagY = 1;
				}
				
				moveView = (ViewGroup) getChildViewAt(dragPosition - 1);
				
			}
			
            final Animation animation;
			if (offset > 0) {
				animation = getFromSelfAnimation(flagX, flagY);
				moveView.startAnimation(animation);
			} else {
				animation = getFromSelfAnimation(flagX, flagY);
				moveView.startAnimation(animation);
			}
			if (offset > 0) {
				dragPosition++;
			} else {
				dragPosition--;
			}
			
			if (dragPosition == dropPosition) {
				lastAnimationID = animation.toString();
			}
			
            // Each step's listener marks the data as changed. Only the listener whose animation
            // was recorded swaps start and drop in the adapter and releases isMoving.
            final BrowserGridAdapter adapter = (BrowserGridAdapter) getAdapter();
			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					isMoving = true;
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
					isMoved = true;
					isDataChanged = true;
					if (animation.toString().equalsIgnoreCase(lastAnimationID)) {

						adapter.exchangePages(startPosition, dropPosition);
						
						startPosition = dropPosition;
						isMoving = false;
					}
					moveView.clearAnimation();
				}
			});
			
			
			
		}
	}
	
	/**
	 * Converts an adapter position to a child index and clamps it to the visible range. For
	 * example, with positions 8 to 19 visible, index 21 gives 13, which is above 11, so the result
	 * is 10.
	 */
	private int getVisibleItemIndex(int index) {
		// if there is only five item in the view, the first visibleIndex is 0, last one is 4 
		// the index is position in the gridview
		int visibleFrom = getFirstVisiblePosition();
        int visibleIndex = Math.abs(index - visibleFrom);
        int visibleTo = getLastVisiblePosition() - visibleFrom;
        if (visibleIndex > visibleTo) {
            visibleIndex = visibleTo - 1;
        }
        return visibleIndex;
	}
	
	/**
	 * Always removes the floating image and shows the hidden item again. The controller and
	 * adapter are told about the new position only if a swap finished during this drag.
	 */
	private void onDrop() {
		stopDrag();
		
        final BrowserGridAdapter adapter = (BrowserGridAdapter) getAdapter();
		adapter.showDropItem(true);
		adapter.notifyDataSetChanged();

		if (isMoved) {
			browserController.setSelectedPosition(dropPosition);
			adapter.draggedChangeData(dropPosition);
			isMoved = false;
		}
	}
	
	private void onDrag(int x, int y, int rawY) { 
		if (dragImageView != null) {
			windowParams.alpha = 0.6f;
			windowParams.x = x - dragPointX + dragOffsetX;
			windowParams.y = y - dragPointY + dragOffsetY;
			windowManager.updateViewLayout(dragImageView, windowParams);
		}

		int offset = 0;
		
		// scroll the grid when the finger is near the top or bottom edge
		if (rawY < UP_SCROLL_BOUNCE) {
			offset = -UP_SCROLL_BOUNCE;
		} else if (rawY > DOWN_SCROLL_BOUNCE) {
			offset = UP_SCROLL_BOUNCE;
		}
		if (offset != 0) {
			smoothScrollBy(offset, 0);
		}
		
	}

	private void stopDrag() {
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}

    /**
     * Despite the name, this animates from the cell's own place to an offset measured in multiples
     * of its own size. Fill-after keeps the cell at that offset until the adapter redraws.
     */
    private Animation getFromSelfAnimation(float fromXDelta, float fromYDelta) {
        Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF
                , fromXDelta, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF
                , fromYDelta);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(150);
        return translateAnimation;
    }
    
    private void setDropItemVisible(boolean bShow) {
    	BrowserGridAdapter adapter = (BrowserGridAdapter) getAdapter();
		adapter.showDropItem(bShow);
    }
}
