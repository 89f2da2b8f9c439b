/*
 * Scrolls a text block's content vertically as a finger drags, by storing a TextBlockScroll offset
 * on the block's renderer. handleFinger finds the text block under the finger on a down event. On
 * each move it adds the drag delta to the stored offset, which getScroll clamps between the top
 * padding and the content overflow, and then it redraws the block's transformed bounds and asks
 * the handler to refresh the cursor. On release the offset is saved in the attributes under
 * KEY_TEXTBLOCK_SCROLL. anchorLayoutScroll jumps an overflowing block to the end of its content.
 * setTextBlockNode sets mFlipTextNode and mTextBlockNodeRI together, and most methods expect both
 * to be set.
 */
package com.elnovex.widget.ui;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.renderer.GraphicsNodeRenderer;
import com.elnovex.eink.renderer.InkRenderer;
import com.elnovex.eink.renderer.LayoutInfo;
import com.elnovex.eink.renderer.Selection;
import com.elnovex.eink.style.LayoutRectF;
import com.elnovex.eink.style.Padding;
import com.elnovex.eink.style.TextBlockScroll;
import com.elnovex.eink.style.TextBlockStyle;
import com.elnovex.eink.style.Transform;
import com.elnovex.eink.util.Helper;
import com.elnovex.widget.Attributes;
import com.elnovex.widget.DLInkView;

/**
 * Scrolls the content of a text block vertically by finger.
 */
public class DLTextBlockScrollController {
    private DLInkView mInkView;
    private DLTextBlockInputUI mInputUI;
    /**
     * Block being scrolled. When it is null, getScroll and resetScroll use the cursor's block
     * instead.
     */
    private TextBlockNode mFlipTextNode;

    /**
     * Last finger position, moved forward on every move, so each move adds only the distance since
     * the previous event.
     */
    private PointF mFingerDown = new PointF();
    
    /**
     * Renderer of mFlipTextNode, looked up once in setTextBlockNode; the scroll, layout bounds and
     * transform are read from it.
     */
    private GraphicsNodeRenderer mTextBlockNodeRI;
    /**
     * Receives hide-paste and refresh-cursor messages from handleFinger.
     */
    private Handler mHandler;

    private Selection.Filter mTextBlockNodeFilter = new Selection.Filter() {
        @Override
        public boolean onSelect(GraphicsNode node) {
            return (node instanceof TextBlockNode);
        }
    };

    private Attributes mAttributes;

    /**
     * Overscroll allowed past either limit before getScroll clamps the offset.
     */
    private static final float SCROLL_TOLERANCE = 5.0f;
    private float mScroll;     // Scroll value
    

    public interface OnTextPatternScrollListener {
        void onTextPatternAction(boolean enable);
    }       
    
    
    public DLTextBlockScrollController(DLTextBlockInputUI inputUI) {
        mInputUI = inputUI;
        // The view is taken from the input UI once, so the input UI must already have its view
        // when this is built.
        setInkView(mInputUI.getInkView());
    }
    
    private void setInkView(DLInkView inkView) {
        mInkView = inkView;
        mAttributes = mInkView.getAttributes();
    }

    public void setTextBlockNode(TextBlockNode visiableFlipTextNode) {
        this.mFlipTextNode = visiableFlipTextNode;
        mTextBlockNodeRI = getInkRenderer().getGraphicsNodeRenderer(mFlipTextNode);
        return;
    }
    
    public void setHandler(Handler softListener) {
        this.mHandler = softListener;
        return;
    }
    
    private TextBlockNode getCursorNode() {
        Cursor cursor = mInputUI.getCursor();
        return (cursor == null) ? null : cursor.getTextBlockNode();
    }

    private InkRenderer getInkRenderer() {
        if (mInkView != null) {
            return mInkView.getInkEditor().getInkRenderer();
        }
        return null;
    }
    // for LayoutInfo
    private LayoutInfo getLayoutInfo() {
        return getInkRenderer().getLayoutInfo(mFlipTextNode);
    }

    
    /**
     * Content is scrollable when its height is greater than the block's inner height. Example: a
     * block 200 high with top and bottom padding of 10 has an inner height of 180, so content 250
     * high can scroll and content 170 high cannot.
     */
    private boolean canScroll() {
        float layoutInfoAllHeight = getLayoutInfo().getChildsHeight();
        RectF bounds = getLayoutBounds();
        if (bounds == null) return false;
        float layoutAllHeight = bounds.height() - getPadding().top - getPadding().bottom;
        return (layoutInfoAllHeight > layoutAllHeight);
    }
    
    private RectF getPadding() {
        RectF padding = new RectF();
        // A zero rect is returned when the node has no Padding attribute, so the limits then use
        // the full height.
        Padding paddingI = mFlipTextNode.getAttribute(Padding.class);
        if (paddingI != null) {
            padding = paddingI.getValue();
        }
        return padding;
    }
    
    protected RectF getLayoutBounds() {
        LayoutRectF bounds = mTextBlockNodeRI.getAttribute(LayoutRectF.class);
        if (null == bounds){
            return null;
        }
        return bounds.getValue();
    }
    

    private Matrix getTransform() {
        Transform trans = mTextBlockNodeRI.getAttribute(Transform.class);        
        if(null == trans){
            return null;
        }
        
        return trans.getValue();
    }
    
    /**
     * Layout bounds mapped through the renderer's Transform when there is one. This is the area
     * passed to onInvalidate after a scroll change.
     */
    private RectF getBoundsByMatrix() {
        RectF rect = getLayoutBounds();
        Matrix trans = getTransform();
        
        if(rect == null){
            return null;
        }
        
        if(trans == null){
            return rect;
        }
        
        RectF newRect = new RectF();
        Helper.mapRect(rect, trans, newRect);
        
        return newRect;
    }
    
    private void resetScroll() {
        if (mFlipTextNode == null) {
            mFlipTextNode = getCursorNode();
        }
        // Writes a zero offset on the block's renderer, showing the content from its top.
        getInkRenderer().getGraphicsNodeRenderer(mFlipTextNode).setAttribute(new TextBlockScroll(0.0f));
    }

    /**
     * value is a delta added to the stored offset, and the sum is clamped. Example: padding 10 and
     * 10, height 200, content 250, so the overflow is 70; stored -60 plus -20 gives -80, below
     * -75, so it becomes -70. Stored 0 plus 18 gives 18, above 15, so it becomes 10, while 14 is
     * kept. With no stored offset, the scroll is reset to 0 and value is ignored.
     */
    public float getScroll(float value) {
        if (mFlipTextNode == null) {
            mFlipTextNode = getCursorNode();
        }
        
        if (mFlipTextNode == null) {
            return 0.0f;
        }

        TextBlockScroll scroll = getInkRenderer().getGraphicsNodeRenderer(mFlipTextNode).getAttribute(TextBlockScroll.class);
        if (scroll == null) {
            resetScroll();
            return 0.0f;
        }
        mScroll = scroll.getValue();
        mScroll += value;
        // upper limit: scrolled past the top padding
        RectF pading = getPadding();
        if (mScroll > pading.top + SCROLL_TOLERANCE) {
            mScroll = pading.top;
        } else {
            // lower limit: scrolled past the end of the content
            float height = getLayoutBounds().height();
            float layoutAllHeight = height - pading.top - pading.bottom;
            float layoutInfoAllHeight = getLayoutInfo().getChildsHeight();
            if(mScroll < -(layoutInfoAllHeight - layoutAllHeight + SCROLL_TOLERANCE)){
                mScroll = -(layoutInfoAllHeight - layoutAllHeight);
            }
        }
        return mScroll;
    }

    /**
     * Always returns true, so every finger event given here counts as handled.
     */
    public boolean handleFinger(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();
        
        switch (action) {
        case MotionEvent.ACTION_DOWN: {
        	// Messages MSG_HIDE_PASTE and MSG_REFRESH_CURSOR go to the handler set with setHandler,
        	// which must be set before finger events arrive.
        	mHandler.sendEmptyMessage(DLTextBlockInputUI.MSG_HIDE_PASTE);
            mFingerDown.set(x, y);
            // Only a text block under the finger replaces the current block; a down event
            // elsewhere keeps the previous one.
            GraphicsNode node = getInkRenderer().getSelection().getNode(mFingerDown, mTextBlockNodeFilter);
            if (null != node) {
                setTextBlockNode((TextBlockNode) node);
            }
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            if(mFlipTextNode != null && mTextBlockNodeRI != null && canScroll()){
            // Distance moved since the previous event, not since the down event.
            mScroll = y - mFingerDown.y;
            TextBlockScroll tblockScroll = new TextBlockScroll(getScroll(mScroll));
            mTextBlockNodeRI.setAttribute(tblockScroll);
            mHandler.sendEmptyMessage(DLTextBlockInputUI.MSG_REFRESH_CURSOR);
            
            mFingerDown.set(x, y);
            getInkRenderer().onInvalidate(getBoundsByMatrix());
            }
            break;
        }
        case MotionEvent.ACTION_UP: {
            // The offset is saved only when the block can still scroll, so the stored attribute is
            // left as it is for a block with no overflow.
            if(mFlipTextNode == null || mTextBlockNodeRI == null || !canScroll()){
                ;
            }else{
                // save offset into attributes
                TextBlockScroll bSClone = mTextBlockNodeRI.getAttribute(TextBlockScroll.class);
                float offset = (bSClone == null) ? 0.0f : bSClone.getValue();
                mAttributes.putValue("KEY_TEXTBLOCK_SCROLL", offset);
            }
            break;
        }
        default:
            break;
        }
        return true;
    }

    /**
     * Returns true only for an overflowing block whose TextBlockStyle is 2 when isMerge is set;
     * every other path returns false. Otherwise it sets the offset to minus the overflow, the
     * lower clamp limit, showing the end of the content. Example: with an overflow of 70 the
     * offset becomes -70.
     */
    public boolean anchorLayoutScroll(TextBlockNode node, boolean isMerge) {
        
        setTextBlockNode(node);
        if(mTextBlockNodeRI == null){
            return false;
        }
        TextBlockScroll tblockScroll = mTextBlockNodeRI.getAttribute(TextBlockScroll.class);
        float startScroll = (tblockScroll == null) ? 0.0f : tblockScroll.getValue();
        // No vertical overflow: restore a non-zero scroll and stop
        if (!canScroll()) {
            if(startScroll != 0){
                resetScroll();
            }
            return false;
        }
        
        TextBlockStyle textBlockStyle = node.getAttribute(TextBlockStyle.class);
        if (textBlockStyle != null && isMerge && textBlockStyle.getValue().intValue() == 2) {
            return true;
        }

        NodeSequence sequence = mFlipTextNode.getNodeSequence();
        if (sequence == null || sequence.length() == 0) {
            return false;
        }
        
        float layoutInfoAllHeight = getLayoutInfo().getChildsHeight();
        float height = getLayoutBounds().height();
        float layoutAllHeight = height - getPadding().top - getPadding().bottom;
        float overflow = (layoutInfoAllHeight - layoutAllHeight);
        // The offset is applied before the cursor check, so it stays set even when the method then
        // returns without saving it or redrawing.
        TextBlockScroll textBlockScroll = new TextBlockScroll(-overflow);
        mTextBlockNodeRI.setAttribute(textBlockScroll);
        
        if (mInputUI.getCursor().getCharNode() == null) {
            return false;
        }
        
        TextBlockScroll bSClone = mTextBlockNodeRI.getAttribute(TextBlockScroll.class);
        float scroll = (bSClone == null) ? 0.0f : bSClone.getValue();
        mAttributes.putValue("KEY_TEXTBLOCK_SCROLL", scroll);
        getInkRenderer().onInvalidate(getBoundsByMatrix());
      
        return false;
    }

    /**
     * Insets bounds by the node's padding. Example: bounds (0, 0, 100, 200) with padding (5, 10,
     * 5, 10) give (5, 10, 95, 190).
     */
    public RectF getBoundsByPadding(RectF bounds) {
        RectF rect = getPadding();
        RectF rectfCache = new RectF(bounds.left + rect.left, bounds.top + rect.top, bounds.right - rect.right,
                bounds.bottom - rect.bottom);
        return (rectfCache);
    }

    /**
     * Null when there is no renderer; otherwise whatever InkRenderer.measure returns for the node.
     */
    RectF getBounds(GraphicsNode node) {
        InkRenderer renderer = getInkRenderer();
        if (renderer != null) {
            return renderer.measure(node, true);
        }
        return null;
    }

    
    /**
     * Measures through the node's own renderer, passing exceptPadding on; null when the node has
     * no renderer.
     */
    private RectF getOriginalBounds(GraphicsNode node, boolean exceptPadding) {
        RectF bounds = null;
        GraphicsNodeRenderer renderer = getInkRenderer().getGraphicsNodeRenderer(node);
        if (renderer != null) {
            bounds = renderer.measure(true, exceptPadding);
        }
        return bounds;
    }
    

    /**
     * Returns 0 when the node's renderer has no TextBlockScroll attribute.
     */
    float getTextBlockScroll(TextBlockNode node) {
        GraphicsNodeRenderer renderer = getInkRenderer().getGraphicsNodeRenderer(node);
        TextBlockScroll attribute = renderer.getAttribute(TextBlockScroll.class);
        return (attribute != null ? attribute.getValue() : 0.0f);
    }


    /**
     * Shifts bounds vertically in place by scroll; a positive value moves them down.
     */
    private void minusScroll(RectF bounds, float scroll) {
        bounds.top += scroll;
        bounds.bottom += scroll;
    }
    

}
