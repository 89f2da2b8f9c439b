/*
 * Turns accepted pointer input into handwriting strokes through a ScrawlDrawable, which is created
 * in onLoad and released in dispose, so the other calls that use it rely on that order. At stroke
 * start it applies color and width from the view's attributes and attaches the drawable to layer 2
 * of the ink canvas. At stroke end the renderer's data becomes a StrokesNode in document
 * coordinates, which is appended to the editable data through an undoable action before the
 * drawable is detached. Stroke callbacks go to the view's handwriting listener when it has one,
 * otherwise to DrawingEventHandler, and this binding is refreshed at each stroke start.
 */
package com.elnovex.widget.ui;

import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.elnovex.eink.data.Editable;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.style.ForegroundColor;
import com.elnovex.eink.style.StrokeWidth;
import com.elnovex.eink.undoredo.ActionHelper;
import com.elnovex.eink.util.undoredo.UndoRedo;
import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesRenderer;
import com.elnovex.epen.scrawl.Scrawl;
import com.elnovex.epen.scrawl.ScrawlDrawable;
import com.elnovex.widget.InkView;
import com.elnovex.widget.UI;

public class ScrawlOnlyUI extends UI.AbstractUI {
    
    public static final int ACCEPT_FINGER = 0x1;  // 是否接收手指的输入
    public static final int ACCEPT_STYLUS = 0x2; // 是否接收笔的输入
    
    private static final float DEFAULT_STROKE_WIDTH = 2.0f;
    private static final int DEFAULT_STROKE_COLOR = Color.BLACK;

    private Editable editable;

    protected ScrawlDrawableImpl drawable;

    protected Scrawl.HandwritingEventListener handwritingListener;

    /**
     * 默认接受笔输入
     */
    private int acceptMask = ACCEPT_STYLUS;

    private void attachDrawable() {
        getInkView().getInkCanvas().addDrawable(2, drawable.getDrawable());
    }

    private void detachDrawable() {
        getInkView().getInkCanvas().removeDrawable(2, drawable.getDrawable());
    }

    private void applyStrokeStyle() {
        int strokeColor = getInkView().getAttributes().getInt(
                "KEY_STROKE_COLOR", DEFAULT_STROKE_COLOR);
        drawable.setColor(strokeColor);

        // Width is the attribute scaled by density over the transform value and then by the view
        // transform's x scale; for example 2 × (2 / 1) = 4, and a scale of 1.5 gives 6.
        float strokeWidth = getInkView().getAttributes().getFloat(
                "KEY_STROKE_WIDTH", DEFAULT_STROKE_WIDTH) *
                (getInkView().getWindowdensity() / getInkView().getTransValue());

        Matrix m = new Matrix();
        getInkView().getInkEditor().getInkRenderer().getViewTransform(m);
        drawable.setStrokeWidth(scaleByMatrix(strokeWidth, m));
    }

    /**
     * Scrawl类型接受类型。仅接受特定类型的绘制输入 接受手指输入 本参数是一个bitmask，可由ACCEPT_FINGER，ACCEPT_STYLUS的组合构成。
     */
    public void accept(int bitmask) {
        // Setting the finger bit also sets pen tip 3, but clearing it later does not change the
        // pen tip back.
        acceptMask = bitmask;
        if ((acceptMask & ACCEPT_FINGER) == ACCEPT_FINGER) {
            drawable.setPentip(3);
        }
    }

    @Override
    public void dispose() {
        if (null != drawable) {
            drawable.dispose();
            drawable = null;
        }
    }

    @Override
    public void endEdit() {
        drawable.stopCurrentStroke();
    }

    @Override
    public void onLoad(InkView view) {
        super.onLoad(view);

        drawable = new ScrawlDrawableImpl(false);

        NodeSequence data = view.getInkData().getNodeSequence();
        if (data instanceof Editable) {
            editable = (Editable) data;
        }
        bindHandwritingListener(view);

        // Applies a mask set before loading, when no drawable existed yet to update.
        if ((acceptMask & ACCEPT_FINGER) == ACCEPT_FINGER) {
            drawable.setPentip(3);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Events from tools outside the mask return false so they are not consumed here.
        if (!isAcceptedTouch(event)) {
            return false;
        }
        return drawable.onTouch(getInkView(), event);
    }

    @Override
    public void onUnload() {
        // The drawable stays alive after unload; only dispose releases it.
        drawable.setHandwritingEventListener(null);
        editable = null;
        super.onUnload();
    }

    public void setAutoSelect() {
        drawable.setAutoSelect();
    }

    private void bindHandwritingListener(InkView view) {
        handwritingListener = view.getHandwritingEventListener();
        if (handwritingListener != null) {
             drawable.setHandwritingEventListener(handwritingListener);
        }
        else {
            drawable.setHandwritingEventListener(new DrawingEventHandler());
        }
    }

    private StrokesNode createStrokesNode(StrokesRenderer renderer) {
        StrokesNode node = GraphicsNodeFactory.newStrokesNode();

        node.setAttribute(new ForegroundColor(renderer.getColor()));

        // Reverses the scaling in applyStrokeStyle: 6 / (2 / 1) = 3, and a document scale of 2/3
        // gives 2.
        float strokeWidth = renderer.getWidth()
                / (getInkView().getWindowdensity() / getInkView().getTransValue());

        Matrix m = new Matrix();
        getInkView().getInkEditor().getInkRenderer().getDocTransform(m);

        node.setAttribute(new StrokeWidth(scaleByMatrix(strokeWidth, m)));

        Strokes strokes = renderer.getData();
        // The stroke points are moved into document coordinates with the same matrix used for the
        // width.
        strokes.transform(m);
        node.setStrokeData(strokes);

        return node;
    }

    protected int handleStrokeStart(MotionEvent event) {
        applyStrokeStyle();
        attachDrawable();
        return 0;
    }

    protected boolean isAcceptedTouch(MotionEvent event) {
        // Only the tool type of the first pointer decides acceptance.
        int toolType = event.getToolType(0);
        if (toolType == MotionEvent.TOOL_TYPE_STYLUS && (acceptMask & ACCEPT_STYLUS) == ACCEPT_STYLUS) {
            return true;
        }
        return (toolType == MotionEvent.TOOL_TYPE_FINGER && (acceptMask & ACCEPT_FINGER) == ACCEPT_FINGER);
    }

    private float scaleByMatrix(float src, Matrix m) {
        float[] ma = new float[9];
        m.getValues(ma);
        // Only the x scale is read, so a different y scale or a rotation does not affect the
        // width.
        return ma[Matrix.MSCALE_X] * src;
    }

    protected int handleStrokeEnd(StrokesRenderer renderer) {
        StrokesNode node = createStrokesNode(renderer);
        // The drawable is detached only when a view exists and an action was built; 1 is returned
        // in every case.
        UndoRedo.Action action = ActionHelper.createAppendAction(editable, node);
        if (getInkView() != null && action != null) {
            doAndAddAction(action);
            detachDrawable();
        }
        return 1;
    }

    protected int handlePenMoveFallback(MotionEvent event) {
        return 0;
    }

    class ScrawlDrawableImpl extends ScrawlDrawable {

        public ScrawlDrawableImpl(boolean enableHistoryReport) {
            super(ScrawlOnlyUI.this.getInkView().getContext(),
                    enableHistoryReport,
                    2);
        }

        @Override
        protected int dispatchPenMove(MotionEvent event) {
            int res = super.dispatchPenMove(event);
            if (res != 1) {
                handlePenMoveFallback(event);
            }
            return res;
        }

        @Override
        protected int dispatchStrokeEnd(StrokesRenderer renderer) {
            int res = super.dispatchStrokeEnd(renderer);
            // The fallback needs a listener supplied by the view at the last binding; the internal
            // handler is never stored in that field.
            if (res != 1 && handwritingListener != null) {
                res = handleStrokeEnd(renderer);
            }
            return res;
        }

        @Override
        protected int dispatchStrokeStart(MotionEvent event) {
            // Rebinding here picks up a listener the view set after onLoad.
            bindHandwritingListener(ScrawlOnlyUI.this.getInkView());
            int res = super.dispatchStrokeStart(event);
            if (res != 1) {
                handleStrokeStart(event);
            }
            return res;
        }
    }

    protected class DrawingEventHandler extends Scrawl.AbstractHandwritingEventListener {

        @Override
        public int onStrokeEnd(StrokesRenderer renderer) {
            return handleStrokeEnd(renderer);
        }

        @Override
        public int onStrokeStart(MotionEvent event) {
            return handleStrokeStart(event);
        }
    }
}
