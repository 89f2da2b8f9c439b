/*
 * Turns the current node selection into a shape that can be moved, resized or rotated, and routes
 * touch events to it. onSelectedChanged builds a DLSingleShape for one node or a DLMultipleShape
 * for several. refreshSelection then takes the shape's selection items, and the inner painter puts
 * their drawables on the ink canvas. On a down event, doActionDown hit-tests those items: a hit
 * starts an action that doAction previews on each move and commits as an undoable action on
 * release, while a miss goes to the base selection gesture or clears the selection. The touch path
 * and the painter share mSelectedItems, mSelectionItem and mFirstPointF, so refreshSelection must
 * run whenever the shape changes.
 */
package com.elnovex.widget.ui;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.util.undoredo.UndoRedo;
import com.elnovex.widget.Attributes;
import com.elnovex.widget.DLInkCanvas;
import com.elnovex.widget.DLInkView;
import com.elnovex.widget.ui.shape.DLAbstractShape;
import com.elnovex.widget.ui.shape.DLMultipleShape;
import com.elnovex.widget.ui.shape.DLSingleShape;
import com.elnovex.widget.ui.shape.SelectionItem;

import java.util.HashSet;
import java.util.Iterator;

public class DLShapeUI extends DLSelectionUI implements Attributes.AttributesChangeListener {

    private OnSelectionItemClickListener mClickListener;
    /**
     * Shape built from the current selection. It is null when nothing is selected and after
     * endEdit or clearSelection, and doAction expects it to be set while an action runs.
     */
    private DLAbstractShape mActiveShape;
    
    /**
     * Items of mActiveShape, replaced by each refreshSelection. While it is null, getSelectionItem
     * finds nothing and the painter has nothing to add or remove.
     */
    private HashSet<SelectionItem> mSelectedItems  = null;
    /**
     * 正在对选择内容作动作。(如移动、放大、缩小、旋转)
     */
    private boolean  mOnAction = false;
    
    /**
     * Set when a down event that hit no item starts a selection gesture; later events of that
     * gesture are then passed to the base class onTouch.
     */
    private boolean mOnSelection = false;
    
    /**
     * Item hit by the last down event or finger long-press, kept for the whole gesture so that
     * every move and the release drive the same item.
     */
    private SelectionItem mSelectionItem = null;
    
    /**
     * Position of the down event. doAction measures every move against this fixed point, not
     * against the previous move.
     */
    private PointF mFirstPointF = new PointF();
    
    /**
     *当前手势是按住选择框的内部。
     */
    private boolean mIntentTranslate = false;
    
    /**
     * Latest viewport, handed to each new shape in onSelectedChanged.
     */
    private Rect mShapeViewPort = new Rect();
    
    /**
     * Passed to a shape only when a selection is built, so a new value takes effect from the next
     * selection.
     */
    private float mMinShowSize;
    
    private SelectionItemsCanvasPainter mSelectionItemsPainter;
    
    public void setMinShowSize(float minShowSize) {
        this.mMinShowSize = minShowSize;
    }
    
    public DLShapeUI() {
        super();
    }
    
    /**
     * Lets a caller take over a press on an item before any action starts, and react after an
     * action from that item is committed.
     */
    public interface OnSelectionItemClickListener {
        /**
         * @param selectionItem
         * @return true if the item is consumed.
         */
        public abstract boolean beforeClick(SelectionItem selectionItem);
        
        public abstract void afterClick(SelectionItem selectionItem);
    }
    
    public void setOnSelectionItemClickListener(OnSelectionItemClickListener listener) {
        mClickListener = listener;
    }
    
    @Override
    public void onLoad(DLInkView inkView) {
        super.onLoad(inkView);
        // Registers for attribute changes and creates the painter; setBlockSelectionItemsPaint
        // relies on the painter, so it may only run between onLoad and onUnload.
        inkView.getAttributes().setAttributesChangeListener(this);
        mSelectionItemsPainter = new SelectionItemsCanvasPainter();
    }
    
    @Override
    public void onUnload() {
        // The painter is dropped first, so later refreshSelection or endEdit calls skip all
        // drawable work.
        mSelectionItemsPainter = null;
        if (null != mActiveShape) mActiveShape.clear();
        super.onUnload();
    }
    
    @Override
    public void endEdit() {
        super.endEdit();
        mActiveShape = null;
        // Removes the item drawables while mSelectedItems still holds them, since clean walks that
        // set.
        if (null != mSelectionItemsPainter) mSelectionItemsPainter.clean();
        mSelectedItems = null;
    }

    @Override
    public boolean onHover(View view, MotionEvent event) {
        // While a shape is selected, hover events are consumed here and never reach the base
        // class.
        if (isSelected()) return true;
        return super.onHover(view, event);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Log.e("是大佛我","测试从");
        // In pattern 1 this UI ignores every event and returns false so that others can handle it.
        if (!acceptEventInCurrPattern()) return false;
        // The eraser is swallowed while a shape is selected
        if (isSelected() && event.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER) return true;
        // acceptEvent fails only for a non-stylus tool while nothing is selected. Such events are
        // used only after longPressDeal reports a long press, when down and move record the item
        // under the finger.
        if (!acceptEvent(event)) {
            if (longPressDeal(view, event)) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    doFingleActionDown(event);
                    mOnSelection = true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    doFingleActionDown(event);
                }
                return true;
            }
            return false;
        } else {
            isSelectionAndFingle(event);
            float x = event.getX();
            float y = event.getY();
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                // doActionDown returns true only when the click listener consumed the item, and
                // then the event is reported as not consumed.
                if (doActionDown(event)) return false;
            }
            
            PointF pf = new PointF(x, y);
            boolean consumed = false;
            if (mOnAction) {
                doAction(event, pf);
                consumed = true;
            } else if(mOnSelection) {
                consumed = super.onTouch(view, event);
            }
            
            /**
             *当为选择态时，单击空白或非选择框区域时，可以取消选择态。
             */
            if (action == MotionEvent.ACTION_DOWN && !consumed) {
                if (isSelected()) {
                    clearSelection();
                    consumed = true;
                }
            }
            // A stylus down clears the long-press flag, so an earlier finger long-press does not
            // keep forcing later stylus events to count as consumed.
            if (action == MotionEvent.ACTION_DOWN
                    && event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
                mHasPerformedLongPress = false;
            }
            if (mHasPerformedLongPress) {
                consumed = true;
            }

            // Long-press tracking is reset at the end of every gesture, including a cancelled one.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                resetLongPressCallback(view);
            }

            return consumed;
        }
        
    }
    
    private boolean acceptEventInCurrPattern() {
        DLInkView inkView = getInkView();
        return null == inkView || inkView.getCurrentPattern() != 1;
    }
    
    /**
     * Only records the item under the finger; no action or selection flag is set on a move.
     */
    private void doFingleActionDown(MotionEvent event) {
        mSelectionItem = getSelectionItem(event.getX(), event.getY());
    }
    
    private boolean doActionDown(MotionEvent event) {
        // Both flags are cleared on every down event, so each gesture chooses afresh between an
        // action, a selection or neither.
        mOnSelection = false;
        mOnAction = false;
        SelectionItem itm = getSelectionItem(event.getX(), event.getY());
        
        if (null != itm) {
            if (null != mClickListener) {
                if (mClickListener.beforeClick(itm)) return true;
            }
            mOnAction = true;
            // For an item whose mPosition is 9, hide is called with null, which runs clean and
            // removes every item drawable. For any other item, only that item and persistent items
            // stay, with the hit item shown pressed.
            if (itm.mPosition != 9) {
                setBlockSelectionItemsPaint(true, itm);
            } else {
                setBlockSelectionItemsPaint(true, null);
            }
        }
        
        mSelectionItem = itm;
        mFirstPointF.set(event.getX(),event.getY());

        // Passes the just-assigned item, so the null check inside updateIntentTranslate covers this
        // argument.
        this.updateIntentTranslate(mSelectionItem);
        
        // Only a down event that hit no item may start a selection gesture.
        if (!mOnAction) {
            mOnSelection = isSelection(event);
        }
        
        return false;
    }
    
    private boolean isSelection(MotionEvent event) {
    	// A held secondary stylus button selects only when the side key is enabled; otherwise the
    	// view's selected mode decides.
    	if (getInkView().isSideKeyEnable()
    			&& (event.getButtonState() & MotionEvent.BUTTON_SECONDARY) == MotionEvent.BUTTON_SECONDARY) {
    		return true;
    	}
        return getInkView().isSelectedMode();
    }
    
    private void doAction(MotionEvent event, PointF pf) {
        int action = event.getAction();
        switch (action) {
        // The down case has no break, so after the start hooks it also runs the move case, and
        // showAction gets the same point twice, a zero offset.
        case MotionEvent.ACTION_DOWN:
            startAction();
            hideCopyPasteEntendButton();
        case MotionEvent.ACTION_MOVE:
            if (null != mSelectionItem) {
                mActiveShape.showAction(mSelectionItem, mFirstPointF, pf);
            }
            break;
        default:
            if (null != mSelectionItem) {
                // validateAction returns null when the gesture produced no change; nothing is then
                // added to undo, but the selection is still refreshed.
                UndoRedo.Action uA = mActiveShape.validateAction(mSelectionItem, mFirstPointF, pf);
                if (null != uA) {
                    addAndDoAction(uA);
                    // After a committed action from an item whose mPosition is 7, the selection is
                    // dropped; mActiveShape becomes null, which the later null checks allow for.
                    if(mSelectionItem.mPosition == 7){
                        clearSelection();
                    }
                    if (null != mClickListener) {
                        mClickListener.afterClick(mSelectionItem);
                    }
                }
                refreshSelection();
    			// The copy-paste button is shown in a later handler turn, and the selection and a
    			// non-empty bound are checked again at that point.
    			Runnable showButtonTask = new Runnable(){
    				@Override
    				public void run() {
    	    			if(mSelectionState.isSelected()){
    	    	    		RectF rectN = new RectF();
    	    	    		mActiveShape.getSelectRectF(rectN);
    	    	    		if (!rectN.isEmpty())
    	    	    			showCopyPasteExtendButton(2, rectN);
    	    			}
    				}
    			};
    			DLInkView inkView = getInkView();
    			if(inkView != null){
    				inkView.getHandler().post(showButtonTask);
    			}else if(mSelectionState.isSelected()){
    	    		RectF rectN = new RectF();
    	    		mActiveShape.getSelectRectF(rectN);
    	    		if (!rectN.isEmpty())
    	    			showCopyPasteExtendButton(2, rectN);
    			}
            }
            if (null != mActiveShape) {
                mActiveShape.resetShapeBitmap();
            }
            endAction();
            break;
        }
    }
    
    /**
     * Empty hook that subclasses can fill; doAction calls it after every committed or rejected
     * release.
     */
    protected void endAction(){
    }
    
    /**
     * Empty hook that subclasses can fill; doAction calls it on the down event of every action.
     */
    protected void startAction() {
    }

    @Override
    public void onViewSizeChanged(int newWidth, int newHeight) {
        super.onViewSizeChanged(newWidth, newHeight);
        refreshSelection();
    }
    
    @Override
    public void onViewPortChanged(Rect oldVP, Rect newVP) {
        // Kept so that each shape built later in onSelectedChanged receives the current viewport.
        mShapeViewPort.set(newVP);
        super.onViewPortChanged(oldVP, newVP);
    }
    
    protected boolean acceptEvent(MotionEvent event) {
        // A stylus is always accepted; other tools only while a shape is selected.
        return event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS || isSelected();
    }

    @Override
    public void refreshSelection() {
        // clean has to run before mSelectedItems is replaced, because it removes the drawables of
        // the old item set from the canvas.
        if (null != mSelectionItemsPainter) mSelectionItemsPainter.clean();
        mSelectedItems = null;
        if (null != mActiveShape) {
            // The shape updates its view matrix and window bound before its items are read, so the
            // items are placed for the current view.
            mActiveShape.setViewMatrix();
            mActiveShape.updateWindowBound();
            mSelectedItems = mActiveShape.getSelectionItems();
            if (null != mSelectionItemsPainter) mSelectionItemsPainter.reinitialize();
        }
    }
    
    
    @Override
    public void clearSelection() {
        if (null != mActiveShape) mActiveShape.clearShapeBitmap();
        mActiveShape = null;
        super.clearSelection();
    }

    @Override
    protected void onSelectedChanged(NodeSequence selection) {
        mActiveShape = null;
        // A null or empty selection leaves mActiveShape null. Only the multi-node shape builds its
        // bitmap right away.
        if (null != selection && 0 != selection.length()) {
            if (1 == selection.length()) {
                DLSingleShape shape = new DLSingleShape(this);
                shape.setElements(selection.toArray());
                mActiveShape = shape;
                mActiveShape.setViewPort(mShapeViewPort);
            } else {
                DLMultipleShape shape = new DLMultipleShape(this);
                shape.setElements(selection.toArray());
                mActiveShape = shape;
                mActiveShape.setViewPort(mShapeViewPort);
                mActiveShape.resetShapeBitmap();
            }
        }

        // A shape that returns no selection items is handled like an empty selection: no drawables
        // remain and the state is marked not selected.
        if (null == mActiveShape || null == mActiveShape.getSelectionItems()) {
            if (null != mSelectionItemsPainter) mSelectionItemsPainter.clean();
            mSelectedItems = null;
            mSelectionState.clearSelected();
            return;
        }
        mActiveShape.setMinShowSize(mMinShowSize);
        refreshSelection();
    }
    
    @Override
    protected void getSelectBounds(RectF outRect){
        // outRect is left unchanged when no shape is selected.
        if(null != mActiveShape && mSelectionState.isSelected()){
            RectF rectF = new RectF();
            outRect.set(mActiveShape.getSelectedBoundForOut());
        }
    }
    
    /**
     * Returns the item under the point, preferring any item whose mPosition is not 9. Example: if
     * hits A (position 9) and B (position 2) come in that order, A is kept, then B replaces it; in
     * the other order B stays. Among several other hits, the first in the set's iteration order
     * wins.
     */
    private SelectionItem getSelectionItem(float xPos, float yPos) {
        SelectionItem seItm = null;
        if (null != mSelectedItems) {
            Iterator<SelectionItem> itr = mSelectedItems.iterator();

            while (itr.hasNext()) {
                SelectionItem itm = itr.next();
                if (itm.intersectsItem(xPos, yPos)) {
                	if (seItm == null || seItm.mPosition == 9) {
                		seItm = itm;
                    }
                }
            }
        }
        return seItm;
    }

    /**
     * Adds and removes the item drawables on the ink canvas. mVisible tells whether they are on
     * the canvas, and mHide tells whether all but the pressed item have been taken off.
     */
    protected class SelectionItemsCanvasPainter {

        boolean mVisible = false;
        boolean mHide = false;

        protected void clean() {
            // Each drawable is set back to state 0 before removal, so it appears unpressed the
            // next time it is added.
            if (mVisible) {
                DLInkView inkView = getInkView();
                if (null != inkView && null != mSelectedItems) {
                    DLInkCanvas canvas = inkView.getInkCanvas();
                    Iterator<SelectionItem> itr = mSelectedItems.iterator();
                    while (itr.hasNext()) {
                        Drawable drawable = itr.next().getDrawable();
                        setPressState(drawable, false);
                        canvas.removeDrawable(drawable);
                    }
                }
                mVisible = false;
            }
        }
        
        private void setPressState(Drawable drawable, boolean press) {
            // Index 1 is the pressed look and index 0 the normal one; drawables of other types are
            // left as they are.
            if (drawable instanceof StateListDrawable) {
                StateListDrawable stateListDrawable = (StateListDrawable) drawable;
                if (press) {
                    stateListDrawable.selectDrawable(1);
                } else {
                    stateListDrawable.selectDrawable(0);
                }
            }
        }

        protected void hide(SelectionItem selItm) {
            if (null == selItm) {
                this.clean();
            } else {
                // mHide blocks a second hide until reinitialize clears it, so only the first
                // pressed item of a shown set counts.
                if (mVisible && !mHide) {
                    DLInkView inkView = getInkView();
                    if (null != inkView && null != mSelectedItems) {
                        DLInkCanvas canvas = inkView.getInkCanvas();
                        Iterator<SelectionItem> itr = mSelectedItems.iterator();
                        while (itr.hasNext()) {
                            SelectionItem tempSelItm = itr.next();
                            if (tempSelItm != selItm && !tempSelItm.isPersistent()) {
                                canvas.removeDrawable(tempSelItm.getDrawable());
                            }
                        }
                        setPressState(selItm.getDrawable(), true);
                    }
                    mHide = true;
                }
            }
        }

        /**
         * Items whose mPosition is 9 are added at index 0 of the canvas and all others at index 1.
         * Existing drawables are not removed here, which is why refreshSelection runs clean first.
         */
        protected void reinitialize() {
            DLInkView inkView = getInkView();
            if (null != inkView && null != mSelectedItems) {
                Iterator<SelectionItem> itr = mSelectedItems.iterator();
                while (itr.hasNext()) {
                    SelectionItem tempSelItm = itr.next();
                    switch (tempSelItm.mPosition) {
                    case 9:
                        inkView.getInkCanvas().addDrawable(0, tempSelItm.getDrawable());
                        break;
                    default:
                        inkView.getInkCanvas().addDrawable(1, tempSelItm.getDrawable());
                    }
                }
            }
            mVisible = true;
            mHide = false;
        }
    }
    
    
    public void setBlockSelectionItemsPaint(boolean b, SelectionItem itm) {
        // true hides items around itm (all of them when itm is null); false adds every item back.
        if (b) {
            mSelectionItemsPainter.hide(itm);
        } else {
            mSelectionItemsPainter.reinitialize();
        }
    }
    
    @Override
    public void onChange(String key, Object oldVal, Object newVal) {
    }
    
    public void updateIntentTranslate(SelectionItem selectionItem){
        // The field, not the parameter, is checked for null; doActionDown passes the field, so
        // both refer to the same item.
        if(mSelectionItem == null){
            mIntentTranslate = false;
            return;
        }
        // The gesture counts as a translation only for items whose mPosition is 9 or 4.
        if(selectionItem.mPosition == 9 
                || selectionItem.mPosition == 4){
            mIntentTranslate = true;
        }else{
            mIntentTranslate = false;
        }
        
    }
    
    /**
     * Read together with getIntentPoint, it tells other code whether the current gesture began as
     * a translation and where it started.
     */
    public boolean getIntentTranslate(){
        return mIntentTranslate;
    }
    
    public PointF getIntentPoint(){
        return mFirstPointF;
    }
    
}
