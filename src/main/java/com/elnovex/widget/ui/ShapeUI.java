/*
 * Drives editing of a node selection on the ink view: when nodes are selected it wraps them in a
 * single- or multi-element shape, takes that shape's selection items and paints their drawables on
 * the ink canvas. A stylus touch goes from onTouch to handleTouchDown, which hit-tests the items
 * and records the pressed item and its down point. Later events go to handleActionEvent, which
 * previews the operation through the shape on down and move, and on up or cancel validates it and
 * runs it as an undo/redo action. The shape, selectionItems, selectedItem and intentPoint fields
 * are shared across these steps. refreshSelection repaints the items after each change, and
 * clearSelection and endEdit tear that state down.
 */
package com.elnovex.widget.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.elnovex.eink.R;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.ImageNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.util.undoredo.UndoRedo;
import com.elnovex.utils.ScreenConstants;
import com.elnovex.utils.latest.Log;
import com.elnovex.widget.Attributes;
import com.elnovex.widget.InkCanvas;
import com.elnovex.widget.InkView;
import com.elnovex.widget.ui.shape.AbstractShape;
import com.elnovex.widget.ui.shape.MultipleShape;
import com.elnovex.widget.ui.shape.SelectionItem;
import com.elnovex.widget.ui.shape.SingleShape;

import java.util.HashSet;
import java.util.Iterator;

public class ShapeUI extends SelectionUI implements Attributes.AttributesChangeListener{
   
    /** Set of selection items for hit detection. */
    private HashSet<SelectionItem> selectionItems = null;    
  
    /**
     * Created in onLoad and set to null in onUnload; most callers check for null before using it.
     */
    private SelectionItemsCanvasPainter canvasPainter;
    /**
     * Set only when a touch-down lands on a visible item that the click listener did not consume;
     * while set, every later event of the gesture goes to handleActionEvent.
     */
    private boolean itemPressed = false;    
    /**
     * When true, onTouch passes events to the superclass selection handling instead of treating
     * them as item operations.
     */
    private boolean selectOnTouch = false;
    /**
     * Item hit at the last touch-down, or at the last finger event; it may be null, and it decides
     * which operation the shape previews and validates.
     */
    private SelectionItem selectedItem = null;   
    private float lastTouchX;
    private float lastTouchY;    
    /**
     * Down position of the current gesture; passed to the shape as the start point of every
     * preview and validation.
     */
    private PointF intentPoint = new PointF();
    /**
     * True only while the pressed item sits at position 9 or 4; see updateIntentTranslate.
     */
    private boolean intentTranslate = false;
    /**
     * Copy of the latest viewport, handed to each new shape in onNodesSelected.
     */
    private Rect viewPort = new Rect();
    /**
     * Null whenever nothing is selected; rebuilt in onNodesSelected and dropped by clearSelection,
     * endActiveShapeUI and endEdit.
     */
    private AbstractShape shape;
    /**
     * Stored until the next selection, then passed to the shape in onNodesSelected.
     */
    private float minShowSize;
    
    /**
     * beforeClick runs on touch-down over an item; returning true consumes the press, so no item
     * operation or selection starts. afterClick runs only after a non-null action has been
     * committed.
     */
    public interface OnSelectionItemClickListener{
        
        public boolean beforeClick(SelectionItem item);
        public void afterClick(SelectionItem item);
    }
    
    /**
     * drawn records whether the item drawables are currently on the canvas. blocking records
     * whether all but the pressed item have been removed, and it stays set until the next
     * addSelectionDrawables.
     */
    protected class SelectionItemsCanvasPainter{
        
        boolean drawn = false;
        boolean blocking = false;
        
        /**
         * Does nothing unless drawables were added. Each StateListDrawable is reset to state 0
         * before removal, so it shows unselected when it is added again.
         */
        protected void removeSelectionDrawables(){
            if (drawn){
                InkView inkView = getInkView();
                if (inkView != null && selectionItems != null){
                   
                    for (Iterator<SelectionItem> itr = selectionItems.iterator() ; itr.hasNext();) {
                        SelectionItem si = itr.next();
                        Drawable d = si.getDrawable();
                        setDrawableSelected(d,false); 
                        final InkCanvas inkCanvas=inkView.getInkCanvas();
                        inkCanvas.removeDrawable(d);
                    }
                }
                drawn = false;
            }
        }
        
        /**
         * Adds one drawable per item; unlike removal, this does not check drawn first.
         */
        protected void addSelectionDrawables(){
            InkView inkView = getInkView();
            if (inkView != null && selectionItems != null){

                for (Iterator<SelectionItem> itr = selectionItems.iterator() ; itr.hasNext();) {
                    SelectionItem si = itr.next();
                    final InkCanvas inkCanvas=inkView.getInkCanvas();
                    // Position 9 always goes to canvas layer index 0. Positions 7, 4, 5 and 6 go
                    // to layer 1 only when their visibility flag allows; any other position always
                    // goes to layer 1.
                    if (si.mPosition == 9)
                    	inkCanvas.addDrawable(0, si.getDrawable());
                    else if(!((si.mPosition == 7 && !deleteItemVisible)||
            				((si.mPosition == 4 && !topItemVisible))||
            				((si.mPosition == 5 && !sideItemVisible))||
            				((si.mPosition == 6 && !extraItemVisible)))
            		  )
                    	inkCanvas.addDrawable(1, si.getDrawable());	
                }
            }
            drawn = true;
            blocking = false;
        }
        
        /**
         * Index 1 is the selected state and 0 the normal one; drawables that are not
         * StateListDrawables are left as they are.
         */
        private void setDrawableSelected(Drawable d , boolean selected){
            if(d instanceof StateListDrawable){
                StateListDrawable sd = (StateListDrawable) d;
                if(selected){
                    sd.selectDrawable(1);
                }else {
                    sd.selectDrawable(0);
                }
            }
        }
        
        /**
         * A null item removes every drawable. Otherwise it runs once per painted cycle: it removes
         * each other non-persistent drawable and marks the kept one selected. The blocking flag
         * stops a second pass until addSelectionDrawables clears it.
         */
        protected void blockOtherItems(SelectionItem it){
            if (it == null){
                removeSelectionDrawables();               
            }else if (drawn && !blocking){
                InkView inkView = getInkView();
                if (inkView != null && selectionItems != null){
                    
                    for (Iterator<SelectionItem> itr = selectionItems.iterator() ; itr.hasNext();) {
                        SelectionItem si = itr.next();
                        if (si != it){
                            if (!si.isPersistent()){
                                final InkCanvas inkCanvas=inkView.getInkCanvas();
                                inkCanvas.removeDrawable(si.getDrawable());
                            }
                        }
                    }
                    
                    setDrawableSelected(it.getDrawable(),true); 
                }
                blocking = true;
            }
        }
    }
    
    /**    
     * @see com.elnovex.widget.ui.SelectionUI#onLoad(com.elnovex.widget.InkView)
     */
    @Override
    public void onLoad(InkView inkView){
        super.onLoad(inkView);
        // Registers this UI for attribute changes; onChange has an empty body.
        inkView.getAttributes().setAttributesChangeListener(this);
        // The painter must exist before any touch handling, because setBlockSelectionItemsPaint
        // uses it without a check.
        canvasPainter = new SelectionItemsCanvasPainter();
    }
    
    /**    
     * @see com.elnovex.widget.ui.SelectionUI#onUnload()
     */
    @Override
    public void onUnload() {
        // With the painter gone, a later refreshSelection rebuilds selectionItems but adds no
        // drawables.
        canvasPainter = null;
        if(shape != null){
            shape.clear();
        }
        super.onUnload();
    }
    
    /**
     * The flag depends on the selectedItem field being non-null, while the position is read from
     * the argument.
     */
    public void updateIntentTranslate(SelectionItem selItem){
        if (selectedItem == null) {
            intentTranslate = false;
            return;
        } else if (selItem.mPosition == 9 || selItem.mPosition == 4) {            
            intentTranslate = true;
        } else {
            intentTranslate = false;
        }    
    }
    
    @Override
    public void clearSelection(){        
        if (shape != null){
            // Frees the shape bitmap before the reference is dropped, then resets the press state
            // ahead of the superclass clear.
            shape.clearShapeBitmap();
        }
        shape = null;
        itemPressed = false;  
        super.clearSelection();
    }
    
    /**    
     * @see com.elnovex.widget.ui.SelectionUI#onViewSizeChanged(int, int)
     */
    @Override
    public void onViewSizeChanged(int w, int h) {
        super.onViewSizeChanged(w, h);
        // Recomputes the shape's view matrix and window bound for the new size, and repaints the
        // items.
        refreshSelection();
    }
    
    /**    
     * @see com.elnovex.widget.ui.SelectionUI#onViewPortChanged(android.graphics.Rect, android.graphics.Rect)
     */
    @Override
    public void onViewPortChanged(Rect oldVP, Rect newVP) {
        // Stored before the superclass runs, so any selection built during that call already gets
        // the new viewport.
        viewPort.set(newVP);
        super.onViewPortChanged(oldVP, newVP);
    }
    
    /**
     * @see com.elnovex.widget.Attributes.AttributesChangeListener#onChange(java.lang.String, java.lang.Object,
     *      java.lang.Object)
     */
    @Override
    public void onChange(String attribute, Object oldValue, Object newValue){
        
    }
    
    /**
     * Commits the pending item operation with intentPoint as both start and end point, so it is
     * validated as if the pointer never left its down position. Position 7 clears the whole
     * selection after the action runs.
     */
    public void endActiveShapeUI(){
        PointF point = new PointF(lastTouchX,lastTouchY);
        if(selectedItem != null && shape != null){
        	UndoRedo.Action action = shape.validateAction(selectedItem,intentPoint,intentPoint);
            if (action != null) {
                doAndAddAction(action);
                if (selectedItem.mPosition == 7) {
                    clearSelection();
                }
                if (null != selectionItemClickListener){
                    selectionItemClickListener.afterClick(selectedItem);
                }                             
            }
            refreshSelection();
        }
        if (shape != null){
            // Runs even with no selected item, so the shape bitmap is reset whenever an operation
            // ends.
            shape.resetShapeBitmap();
        }
        removeSelectionShape();
        shape = null;
    }
    
    /**
     * Hook called after an item operation ends; does nothing by default.
     */
    protected void removeSelectionShape() {
    }    
    
    @Override
    public boolean onHover(View view, MotionEvent event){
    	// While a selection exists, every hover event is consumed and the superclass never sees
    	// it.
    	return isSelected() ? true : super.onHover(view, event);
    }
    /**    
     * @see com.elnovex.widget.ui.SelectionUI#refreshSelection()
     */
    @Override
    public void refreshSelection(){
        if(canvasPainter != null){
            canvasPainter.removeSelectionDrawables();
        }
        selectionItems = null;
        if(shape != null){
            // The view matrix and the window bound are updated before the items are fetched from
            // the shape.
            shape.setViewMatrix();
            shape.updateWindowBound();
            selectionItems = shape.getSelectionItems();
            if (null != canvasPainter){
                canvasPainter.addSelectionDrawables();
            }
        }
    }
    
    /**    
     * @see com.elnovex.widget.ui.SelectionUI#getSelectionBounds(android.graphics.RectF)
     */
    @Override
    protected void getSelectionBounds(RectF bounds) {
        // Leaves the caller's bounds unchanged when there is no shape or no selection.
        if(shape==null||!selectionState.hasSelection())
        	return;
        RectF r = new RectF();
        bounds.set(shape.getSelectedBoundForOut());
    }
       
    /**
     * Returns a hit item, preferring any item over one at position 9. For example, a point inside
     * both a position-9 item and a position-4 item gives the position-4 item, whatever order the
     * set is walked in. Among several hits not at position 9, the first in HashSet order wins.
     */
    private SelectionItem findItemAt(float x, float y){        
        SelectionItem finded = null;
        if (selectionItems != null){
            for (Iterator<SelectionItem> it = selectionItems.iterator(); it.hasNext();) {
                SelectionItem item = it.next();
                if (item.intersectsItem(x, y)) {
                    if ( finded == null || finded.mPosition == 9) {
                        finded = item;
                    }
                }
            }
        }   
        return finded;
    }
    
    public PointF getIntentPoint() {
        return intentPoint;
    }
    
    public boolean getIntentTranslate(){
        return intentTranslate;
    }
    
    /**    
     * @see com.elnovex.widget.ui.SelectionUI#onTouch(android.view.View, android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Pattern 1 makes the view read-only for shapes, so the event is left to other handlers.
        if (!isPatternEditable()) {
            return false;
        } else if (isSelected() && event.getToolType(0) == 4/*TOOL_TYPE_ERASER*/) {
            return true;
        } else if (!isSelectionGesture(event)) {
            // Finger events outside a selection gesture only refresh selectedItem, on down and
            // move, when onFingerTouch handles them.
            if (onFingerTouch(view, event)) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    updateSelectedItem(event);
                    selectOnTouch = true;
                } else  if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    updateSelectedItem(event);
                } 
                return true;
            } else {
                return false;
            }
        } else {
            isSelectionAndFingle(event);
            float x = event.getX();
            float y = event.getY();
            lastTouchX = x;
            lastTouchY = y;
            boolean handled = false;
            int action = event.getAction();            
            
            //If handle touch down event, returns immediately.
            if (action == MotionEvent.ACTION_DOWN) {
                // handleTouchDown returns true only when the click listener consumed the item, and
                // then the event is reported as not handled.
                if(handleTouchDown(event)){
                    return false;
                }
            }
            
            PointF pnt = new PointF(x, y);
            if(itemPressed) {          
                handleActionEvent(event, pnt);
                handled = true;
            } else if (selectOnTouch) {
            	// Reached only when the down event found no item and shouldSelectOnTouch allowed a
            	// selection.
            	handled = super.onTouch(view, event);

            }            
            // A down that nothing else handled ends the current selection.
            if (action == MotionEvent.ACTION_DOWN && !handled && isSelected()){
                // If need handle the touch down event, clear the selection when touch down 
                clearSelection();
                handled = true;
            }
            
            // A stylus down resets the long-press flag. Once a long press has been performed,
            // every later event of the gesture is reported as handled.
            if (action == MotionEvent.ACTION_DOWN && event.getToolType(0) == 2 /*TOOL_TYPE_STYLUS*/){
            	mHasPerformedLongPress = false;
            }
            if(mHasPerformedLongPress){
            	handled = true;
            }
            
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
                resetLongPressCallback(view);
            }
            return  handled;                      
        }
    }
    
    /**
     * Validates the operation from intentPoint to pnt. When isCanceled is true, nothing is
     * committed, but the items are still refreshed and the bitmap reset. For position 7, when
     * deleteIinkFiles returns true, the action is run through redo instead of doAndAddAction.
     */
    public void doDefaultOperation(MotionEvent event,PointF pnt,boolean isCanceled){
    	if(selectedItem != null && shape != null){
    		UndoRedo.Action action = shape.validateAction(selectedItem,intentPoint,pnt);
            if (action != null) {
                if (!isCanceled) {
                	if(selectedItem.mPosition == 7 && deleteIinkFiles()){
                		
                		action.redo();
                	}else {
                		doAndAddAction(action);
                	}
                    if (selectedItem.mPosition == 7) {
                        clearSelection();
                    }
                    if (null != selectionItemClickListener){
                        selectionItemClickListener.afterClick(selectedItem);
                    }                                               
                }
            }
            // With two or more pointers still down, the items are not repainted and no buttons are
            // shown.
            if (event.getPointerCount() < 2) {
                refreshSelection();
                
                // Posted to the view's handler, so it runs after the current event. It re-checks
                // the selection, which may have been cleared by then.
                Runnable showButtons = new Runnable(){
                    public void run() {
                        if(selectionState.hasSelection()){
                            RectF r = new RectF();
                            if(shape != null){
                                shape.getSelectRectF(r);
                            }
                            if (!r.isEmpty()){
                                GraphicsNode[] nodes = getInkView().getSelectedGraphicsNodes();
                                // With several nodes, mode 2 is shown only when no selected
                                // ImageNode has bitmap type 1 or 2. With one node, such an image
                                // gets EDIT_ATTRS together with the node, and anything else gets
                                // mode 2.
                                if (nodes.length > 1){
                                    boolean ext = false;
                                    for (GraphicsNode node : nodes){
                                        if (node instanceof ImageNode){
                                            int type = ((ImageNode)node).getBitmapType();
                                            if (1 == type || 2 == type){
                                                ext = true;
                                                break;
                                            }
                                        }                            
                                    }
                                    // The button is only shown when no such image is selected.
                                    if (!ext){                
                                        showCopyPasteExtendButton(2, r);
                                    }
                                }else{
                                    for (GraphicsNode node : nodes){
                                        if (node instanceof ImageNode){
                                            ImageNode in = (ImageNode)node;
                                            int type = in.getBitmapType();
                                            if (1 == type || 2 == type){
                                                showCopyPasteExtendButton(CopyPasteAndExtendView.EDIT_ATTRS, r,in);
                                            }else{
                                                showCopyPasteExtendButton(2, r);
                                            }
                                        }else{
                                            showCopyPasteExtendButton(2, r);
                                        }                            
                                    }
                                }
                            }
                        }
                    }
                };
                
                // Without a view, mode 2 is shown at once, and only for a non-empty selection
                // rectangle.
                final FrameLayout inkView = getInkView();
                if (inkView != null){
                    inkView.getHandler().post(showButtons);
                }else if(selectionState.hasSelection()){
                	RectF r = new RectF();
                    if(shape != null){
                    	shape.getSelectRectF(r);
                    }
                    if (!r.isEmpty()){
                    	showCopyPasteExtendButton(2, r);
                    }
                }
            }
        }       
              
        // Runs on every path, including when there was no item or no shape.
        if(shape != null){
            shape.resetShapeBitmap();
        }
        removeSelectionShape();        
    }
    
    private boolean shouldSelectOnTouch(MotionEvent event){
    	// Any positive HorizontalOrVertical value turns off selection on touch.
    	if(ScreenConstants.HorizontalOrVertical > 0){
    		Log.i("shape ui","fenping");
    		return false;
    	}
        // The side key with the stylus primary button selects regardless of mode; otherwise the
        // view's selected mode decides.
        if (getInkView().isSideKeyEnable() && event.getButtonState() == MotionEvent.BUTTON_STYLUS_PRIMARY){
            return true;
        }else{
            return getInkView().isSelectedMode();  
        }           
    }    
    

    /**
     * Cancel and the negative button both run doDefaultOperation with isCanceled true, so nothing
     * is committed; only the positive button commits. Each path then clears selectedItem. The
     * dialog is kept so endEdit can dismiss it.
     */
    public void showDeleteDialog(final MotionEvent event,final PointF pnt){
    	dialog = new AlertDialog.Builder(getInkView().getContext(),R.style.delete_dialog)
		.setTitle(R.string.label_ink_delete)
		.setMessage(R.string.delete_ink_record_msg)
		.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				doDefaultOperation(event,pnt,true);
	    		selectedItem = null;
			}
		
		})
		.setNegativeButton(R.string.label_ink_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				doDefaultOperation(event,pnt,true);
				selectedItem = null;
			}
		
		})
		.setPositiveButton(R.string.label_ink_confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				doDefaultOperation(event,pnt,false);
				selectedItem = null;
			}
		
		}).show(); 
    }
    
    /**
     * Both paths pass isCanceled true, so the operation is never committed from this dialog.
     */
    public void showNoSupportDialog(final MotionEvent event,final PointF pnt){
    	dialog = new AlertDialog.Builder(getInkView().getContext(),R.style.delete_dialog)
		.setTitle(R.string.label_ink_disable_delete)
		.setMessage(R.string.delete_ink_no_support_msg)
		.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				doDefaultOperation(event,pnt,true);
	    		selectedItem = null;
			}
		
		})
		.setPositiveButton(R.string.label_ink_i_konw, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				doDefaultOperation(event,pnt,true);
				selectedItem = null;
			}
		
		}).show(); 
    }
    
 
    /**
     * Resets both flags before hit-testing. A hit on a hidden item returns early and leaves
     * selectedItem and intentPoint as they were. Position 9 also counts as hidden when
     * topItemVisible is false, though its drawable is always painted.
     */
    private boolean handleTouchDown(MotionEvent event){
        selectOnTouch = false;
        itemPressed = false;
        SelectionItem item = findItemAt(event.getX(),event.getY());
        
        if(item != null){
        	boolean deleteHidden = false,topHidden = false,sideHidden = false,extraHidden = false;
        	
        	if(item.mPosition == 7 && !this.deleteItemVisible)
        		deleteHidden = true;
        	if((item.mPosition == 4 || item.mPosition == 9) && !this.topItemVisible)
        		topHidden = true;
        	if(item.mPosition == 5 && !this.sideItemVisible)
        		sideHidden = true;
        	if(item.mPosition == 6 && !this.extraItemVisible)
        		extraHidden = true;
        	if(deleteHidden || topHidden || sideHidden || extraHidden)
        		return false;
        	
            if (selectionItemClickListener != null){
                if (selectionItemClickListener.beforeClick(item)){
                    //item is processed by listener so the selection on touch won't happens.
                    return true;
                }
            }
            itemPressed = true;
            // A press on position 9 passes null, which removes all item drawables for the rest of
            // the gesture; any other item keeps only itself, shown as selected.
            if (item.mPosition != 9 ) {
                //block other items from painting.
                setBlockSelectionItemsPaint(true,item);
            } else {
                setBlockSelectionItemsPaint(true,null);
            }
        }
        // Runs when no item was hit too, so a miss clears selectedItem and sets intentTranslate to
        // false.
        selectedItem = item;
        intentPoint.set(event.getX(), event.getY());
        updateIntentTranslate(selectedItem);
        // Only a touch that missed the items may start a new selection.
        if(!itemPressed){
        	selectOnTouch = shouldSelectOnTouch(event);
        }
        return false;
    }
    
    private void updateSelectedItem(MotionEvent event){
        selectedItem = findItemAt(event.getX(),event.getY());
    }
    

    private boolean isPatternEditable() {
        InkView inkView = getInkView();
        if (inkView != null && inkView.getCurrentPattern() == 1) {
            return false;
        }
        return true;
    }
    
    /**
     * Handles a touch event while a selection item is pressed.
     * @param event The MotionEvent.
     */
    private void handleActionEvent(MotionEvent event,PointF pnt) {
        // ACTION_DOWN falls through into ACTION_MOVE, so the first preview is drawn on the press
        // itself. Every other action ends the operation.
        int action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
        	findInkCanvas();
        	hideCopyPasteEntendButton();
        case MotionEvent.ACTION_MOVE:      
            if(selectedItem != null){
                if (shape != null){
                    shape.showAction(selectedItem, intentPoint, pnt);
                }
            }
            return;
        default:
        	
        	// For position 7, any result of containIinkFiles other than 1, 2 or 3 leaves the
        	// operation uncommitted and skips the bitmap reset.
        	if(selectedItem != null && selectedItem.mPosition == 7){
        		int containsIinkFiles = containIinkFiles();
        		// 1: ask before deleting, 2: deleting is not supported, 3: delete directly.
        		if(1 == containsIinkFiles)
        			showDeleteDialog(event, pnt);
        		else if(2 == containsIinkFiles)
        			showNoSupportDialog(event, pnt);
        		else if(3 == containsIinkFiles)
        			doDefaultOperation(event,pnt,false);
        	}else
        		doDefaultOperation(event,pnt,false);
        	return;
        }
    }
    
    /**
     * Empty hook run on the first event of an item operation.
     */
    protected void findInkCanvas() {
    }

    protected boolean isSelectionGesture(MotionEvent event) { 
        //Shape need fingle if it is selected.
        return event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS || isSelected();
    }
    
    /**
     * Requires onLoad to have run, because canvasPainter is used without a null check. Unblocking
     * re-adds every drawable.
     */
    public void setBlockSelectionItemsPaint(boolean block,SelectionItem selectedItem){
        if (block){
            canvasPainter.blockOtherItems(selectedItem);
        }else{
            canvasPainter.addSelectionDrawables();
        }
    }
     
    public void setMinShowSize(float cell){
        minShowSize = cell;
    }
    
    @Override
    protected void onNodesSelected(NodeSequence scraps) {
        
        // Dropped first, so an empty or failed selection leaves no stale shape behind.
        shape = null;
        // A viewport with zero width or height is replaced by a fixed fallback size before the
        // shape is built.
        if (viewPort.right == 0 || viewPort.bottom == 0){
            viewPort.right = 1362;
            viewPort.bottom = 1086;
        }
        if (scraps != null && scraps.length() != 0){
            if (scraps.length() == 1){
                SingleShape singleShape = new SingleShape(this);
                singleShape.setElements(scraps.toArray());
                shape = singleShape;
                shape.setViewPort(viewPort);
            }else{
                MultipleShape multiShape = new MultipleShape(this);
                multiShape.setElements(scraps.toArray());
                shape = multiShape;
                shape.setViewPort(viewPort);
                // Only the multi-element shape has its bitmap reset when it is created.
                shape.resetShapeBitmap();
            }
        }
        // No shape, or a shape with no items, clears the nodes from selectionState as well as the
        // drawables.
        if (shape == null || shape.getSelectionItems() == null){
           if(canvasPainter != null){
               canvasPainter.removeSelectionDrawables();
           }
           selectionItems = null;
           selectionState.clearNodes();
        }else if ( shape != null){
            // Set before refreshSelection, so the first painted items already use it.
            shape.setMinShowSize(minShowSize);
            refreshSelection();
        }
    }
    
    private OnSelectionItemClickListener selectionItemClickListener;

    public void setOnSelectionItemClickListener(OnSelectionItemClickListener selectionItemClickListener){
        this.selectionItemClickListener = selectionItemClickListener;
    }
    
    /**
     * Public pass-through to the superclass, used by the position-7 commit path in
     * doDefaultOperation.
     */
    @Override
    public boolean deleteIinkFiles() {
    	return super.deleteIinkFiles();
    }
    
    @Override
    public int containIinkFiles() {
    	return super.containIinkFiles();
    }
    
    /**
     * Read by addSelectionDrawables for painting and by handleTouchDown for hit acceptance;
     * position 4 is tied to topItemVisible, 5 to sideItemVisible, 6 to extraItemVisible and 7 to
     * deleteItemVisible.
     */
    private boolean deleteItemVisible = true;
    private boolean topItemVisible 	  = true;
    private boolean sideItemVisible   = true;
    private boolean extraItemVisible  = true;
    
    public void setSelectionItemVisible(boolean deleteItemVisible,boolean topItemVisible,boolean sideItemVisible,boolean extraItemVisible){
    	this.deleteItemVisible = deleteItemVisible;
    	this.topItemVisible = topItemVisible;
    	this.sideItemVisible = sideItemVisible;
    	this.extraItemVisible = extraItemVisible;
    }
    
    /**
     * Set by either confirmation dialog and cleared in endEdit.
     */
    private AlertDialog dialog = null;
    
    @Override
    public void endEdit(){
    	// The superclass runs first; the shape and the drawables are dropped afterwards.
    	super.endEdit();
    	
    	if(dialog != null){
    		if(shape != null){
    			// Hides the shape's preview before dismissing. Android's dismiss does not run the
    			// cancel listener, so a pending operation is neither committed nor reset through
    			// doDefaultOperation.
    			shape.hideActionPainter();
    		}
        	dialog.dismiss();
        	dialog = null;
    	}
    	if(shape != null){
    		shape = null;
		}
        if(canvasPainter != null){
            canvasPainter.removeSelectionDrawables();
        }
        selectionItems = null;
        
    }

}
