/*
 * A FrameLayout that shows and edits ink by pairing two helpers: an InkBrowser that renders the
 * ink document, and an InkCanvas that handles selection, editing painting and undo history. init
 * builds both once, and runs from both onFinishInflate and onAttachedToWindow. ViewTreeObserver
 * layout and scroll callbacks keep the on-screen visible rect current; it feeds the browser's
 * viewport and sizes the optional offscreen bitmap used in onDraw. browserListener and inkUpdator
 * connect ink changes to the canvas, the selection and the undo history. Detaching removes the
 * observers and disposes both helpers, so the next attach rebuilds them.
 */
package com.elnovex.pennable.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.elnovex.pennable.content.ink.DrawingAttributes;
import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.pennable.content.ink.Renderer;
import com.elnovex.pennable.content.ink.UIResource;
import com.elnovex.pennable.content.ink.impl.DrawingAttributesImpl;
import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.content.ink.impl.RendererImpl;
import com.elnovex.util.TempCache;
import com.elnovex.utils.latest.Log;
import com.elnovex.widget.inkBrowser.InkBrowser;
import com.elnovex.widget.inkBrowser.InkBrowserListener;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.InkContext;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.resource.Res;
import com.elnovex.widget.inkEditor.selection.Selection;
import com.elnovex.widget.inkEditor.selection.SelectionFilter;
import com.elnovex.widget.inkEditor.selection.SelectionListener;
import com.elnovex.widget.inkEditor.shapes.AbstractShape;
import com.elnovex.widget.inkEditor.shapes.ImageShape;
import com.elnovex.widget.inkEditor.shapes.ShapeToolkit;
import com.elnovex.widget.inkEditor.shapes.StrokeShape;
import com.elnovex.widget.inkEditor.shapes.TextBoxShape;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoAction;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoActionList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class PennableLayout extends FrameLayout {

    private static final String TAG = "PennableLayout";

    /**
     * With Cache, onDraw paints the canvas overlay into a reused bitmap the size of the visible
     * rect, but only on a hardware-accelerated canvas. With NoCache it always paints directly. The
     * mode is also handed to the browser.
     */
    public static enum DrawMode {
        Cache, NoCache
    }

    private DrawMode drawMode = DrawMode.Cache;

    /**
     * onDraw uses the new mode at once, but the browser only receives it on the next init call.
     */
    public void setDrawMode(DrawMode mode) {
        this.drawMode = mode;
    }

    /**
     * Dispatches hover events to the selection listener and to one other listener.
     */
    static class OnHoverListenerWrapper implements OnHoverListener {

        /**
         * Each slot holds one listener, so adding a second listener of the same kind replaces the
         * first.
         */
        OnHoverListener selectionListener = null;
        OnHoverListener otherListener = null;

        @Override
        public boolean onHover(View v, MotionEvent event) {
            // Both listeners are always called, even if the first consumes the event, and the
            // result is true if either returned true.
            boolean ret = false;
            if (selectionListener != null) {
                ret = selectionListener.onHover(v, event);
            }

            if (otherListener != null) {
                ret |= otherListener.onHover(v, event);
            }
            return ret;
        }

        public void addOnHoverListener(OnHoverListener l) {
            // Listeners are sorted by whether they implement SelectionListener, so the editor's
            // own hover handling and one outside listener can coexist.
            if (l instanceof SelectionListener) {
                selectionListener = l;
            } else {
                otherListener = l;
            }
        }

    }

    public interface OnSizeChangedListener {
        public void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    public interface OnModifiedListener {
        public void onModifeidChanged();
    }

    /**
     * Holds the offscreen bitmap that onDraw reuses across frames in Cache mode.
     */
    private TempCache tempCache = new TempCache();

    protected InkBrowser mInkBrowser;
    protected InkCanvas mInkCanvas;
    /**
     * When false, onSaveInstanceState and onRestoreInstanceState behave as in a plain FrameLayout.
     */
    protected boolean mSaveState = true;

    private OnSizeChangedListener sizeChangedListener;
    private OnModifiedListener modifiedListener;
    private HandwritingEventListener handwritingEventListener;
    private DrawingAttributes drawingAttributes;
    private OnHoverListenerWrapper hoverListenerWrapper;

    public PennableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PennableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PennableLayout(Context context) {
        super(context);
    }

    /**
     * Only the call that creates the InkCanvas returns true, so later calls only reapply the draw
     * mode and the text-box resource. setupDrawingAttributes must follow mInkCanvas creation
     * because its monitor reads the canvas's InkContext. The handwriting listener is pushed here
     * because it may have been set before the canvas existed.
     */
    public boolean init() {
        boolean isFirstTime = false;
        if (mInkCanvas == null) {
            mInkCanvas = new InkCanvas(this);
            mInkCanvas.init();
            setupDrawingAttributes();
            setWillNotDraw(false);
            mInkCanvas.getInkContext().setHandwritingEventListener(
                    handwritingEventListener);

            isFirstTime = true;
        }
        // Uses the overridable factory only when no browser is attached, so a subclass can supply
        // its own browser first.
        if (mInkBrowser == null) {
            attachBrowser(createEmptyBrowser());
        }
        if (mInkBrowser != null) {
            mInkBrowser.setDrawMode(drawMode);
        }
        // A failure loading the text-box background is swallowed so that setup still completes.
        try {
            UIResource.setTextBoxBackgrouond(Res.text_box_bg);
        } catch (Exception e) {
            //fail to load text background resource
        }
        return isFirstTime;
    }

    /**
     * Before init or after dispose there is no canvas, so the call is silently ignored.
     */
    public void setEditable(boolean editable) {
        if (mInkCanvas != null) {
            SelectionFilter filter = mInkCanvas.getSelection()
                    .getSelectionFilter();
            filter.setEditable(editable);
        }
    }

    public boolean isEditable() {
        if (mInkCanvas != null) {
            SelectionFilter filter = mInkCanvas.getSelection()
                    .getSelectionFilter();
            return filter.isEditable();
        }
        return false;
    }

    /**
     * Ignored when there is no canvas or no selection yet.
     */
    public void setEraserMode(boolean erase) {
        if (mInkCanvas != null) {
            final Selection sel = mInkCanvas.getSelection();
            if (sel != null) {
                sel.setEraserMode(erase);
            }
        }
    }

    public void setSideKey(boolean sidekey) {
        if (mInkCanvas != null) {
            final Selection sel = mInkCanvas.getSelection();
            if (sel != null) {
                sel.setSideKey(sidekey);
            }
        }
    }

    /**
     * Set the writable area
     */
    public void setWritableArea(RectF rect) {
        // Forwards the area to the selection filter. The call does nothing while no canvas exists.
        if (mInkCanvas != null) {
            final Selection sel = mInkCanvas.getSelection();
            SelectionFilter filter = sel.getSelectionFilter();
            if (rect == null) {
                filter.setWritableArea(Float.MIN_VALUE, Float.MIN_VALUE, Float.MAX_VALUE,
                        Float.MAX_VALUE);
            }
            filter.setWritableArea(rect);
        }
    }

    /**
     * Get the writable area
     */
    public RectF getWritableArea() {
        if (mInkCanvas != null) {
            return mInkCanvas.getSelection().getSelectionFilter()
                    .getWritableArea();
        }
        return null;
    }

    /**
     * Nulls both helpers after disposing them, so a later init, such as on reattach, creates fresh
     * instances instead of reusing released ones.
     */
    public void dispose() {
        if (mInkCanvas != null) {
            mInkCanvas.dispose();
            mInkCanvas = null;
        }
        if (mInkBrowser != null) {
            mInkBrowser.dispose();
            mInkBrowser = null;
        }
    }

    public Ink getInk() {
        return mInkBrowser == null ? null : mInkBrowser.getInk();
    }

    /**
     * Created lazily, so callers can configure attributes before init. Once the canvas exists,
     * setupDrawingAttributes hooks its monitor into this same object.
     */
    public DrawingAttributes getDrawingAttributes() {
        if (drawingAttributes == null) {
            drawingAttributes = new DrawingAttributesImpl();
        }
        return this.drawingAttributes;
    }

    /**
     * With a canvas present, the new object is rewired right away; otherwise init wires it later.
     */
    public void setDrawingAttributes(DrawingAttributes drawingAttr) {
        this.drawingAttributes = drawingAttr;
        if (mInkCanvas != null) {
            setupDrawingAttributes();
        }
    }

    /**
     * Turning writing off also calls endEdit, so a shape being edited is not left in edit state.
     */
    public void enableWritting(boolean enable) {
        if (mInkCanvas != null) {
            final Selection sel = mInkCanvas.getSelection();
            sel.getSelectionFilter().setWritable(enable);
            if (!enable) {
                endEdit();
            }
        }
    }

    /**
     * @return whether this pennable layout allow writting.
     */
    public boolean allowWritting() {
        if (mInkCanvas != null) {
            Selection selection = mInkCanvas.getSelection();
            return selection.getSelectionFilter().isWritable();
        }
        return false;
    }

    /**
     * mInkBrowser is null before init and after dispose, so this must only be called while the
     * browser exists.
     */
    public void setInk(Ink ink) {
        mInkBrowser.setInk(ink);
    }

    /**
     * Get the renderer of current Ink
     *
     * @return the renderer
     */
    public Renderer getRenderer() {
        return mInkBrowser.getRenderer();
    }

    public HandwritingEventListener getHandwritingEventListener() {
        return handwritingEventListener;
    }

    /**
     * Reassigning the same listener is skipped. Otherwise the listener is stored for init and
     * pushed to the current InkContext when a canvas exists.
     */
    public void setHandwritingEventListener(HandwritingEventListener l) {

        if (handwritingEventListener != l) {
            this.handwritingEventListener = l;
            if (mInkCanvas != null) {
                mInkCanvas.getInkContext().setHandwritingEventListener(l);
            }
        }
    }

    /**
     * The wrapper is installed on the first call only. Later calls just fill a slot in it, so a
     * selection listener and one other listener both receive hover events.
     */
    @Override
    public void setOnHoverListener(OnHoverListener l) {
        if (hoverListenerWrapper == null) {
            hoverListenerWrapper = new OnHoverListenerWrapper();
            hoverListenerWrapper.addOnHoverListener(l);
            super.setOnHoverListener(hoverListenerWrapper);
        } else {
            hoverListenerWrapper.addOnHoverListener(l);
        }
    }

    public void setOnSizeChangeListener(OnSizeChangedListener l) {
        this.sizeChangedListener = l;
    }

    public void setOnModifiedListener(OnModifiedListener l) {
        this.modifiedListener = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The browser paints the document first, and the canvas's editing layer is painted over it
        // only when needPaint reports something to show.
        if (mInkBrowser != null) {
            mInkBrowser.draw(canvas);
        }
        if (mInkCanvas != null && mInkCanvas.needPaint()) {

            Canvas paintCanvas = null;

            // An empty visible rect, for example when the view is scrolled fully off screen, falls
            // back to direct painting.
            if (drawMode == DrawMode.Cache && canvas.isHardwareAccelerated() && !visibleRect.isEmpty()) {
                paintCanvas = tempCache.prepareTempBitmap(visibleRect.width(), visibleRect.height());
            }

            if (paintCanvas != null) {
                // paint into the cached bitmap, then blit it at the visible area
                paintCanvas.save();
                // Translating by the negative visible origin maps view coordinates into the
                // bitmap. For a visible rect (0,300,800,900), the bitmap is 800x600 and a point at
                // y=350 lands on row 50. Clearing first erases the previous frame from the reused
                // bitmap.
                paintCanvas.translate(-visibleRect.left, -visibleRect.top);
                paintCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                mInkCanvas.paintComponent(paintCanvas);
                paintCanvas.restore();

                canvas.save();
                // Shifting by the visible origin puts bitmap row 0 back at view y=300, so the
                // cached overlay lines up with the browser's drawing.
                canvas.translate(visibleRect.left, visibleRect.top);
                canvas.drawBitmap(tempCache.getTempBitmap(), 0, 0, null);
                canvas.restore();
            } else {
                mInkCanvas.paintComponent(canvas);
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // A SavedState wrapper is returned only when saving is enabled, a browser exists and its
        // ink is non-empty. Every other case returns the plain superclass state.
        Parcelable ret = super.onSaveInstanceState();
        if (!mSaveState) {
            return ret;
        }
        if (mInkBrowser == null) {
            return ret;
        }
        InkObject ink = mInkBrowser.getInk();
        if (ink != null && !ink.isEmpty()) {
            SavedState saveState = new SavedState(ret);

            Log.i(TAG, "onSaveInstanceState()");
            return saveState;
        }
        return ret;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Unwraps the superclass state only for a SavedState when saving is enabled. Anything else
        // goes to the superclass unchanged.
        if (state instanceof SavedState && mSaveState) {

            Log.i(TAG, "onRestoreInstanceState()");
            SavedState s = (SavedState) state;
            super.onRestoreInstanceState(s.getSuperState());
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Only enabling is forwarded, so passing false changes nothing. getInk's result is cast to
     * InkObject.
     */
    public void setStoreSupported(boolean support) {
        if (support) {
            InkObject ink = (InkObject) getInk();
            if (ink != null) {
                ink.setStoreSupported(true);
            }
        }
    }

    /**
     * These undo and redo methods need an existing canvas. undo and redo call their subclass hook
     * after the history step has run.
     */
    public boolean canRedo() {
        return mInkCanvas.getUndoRedo().canRedo();
    }

    public boolean canUndo() {
        return mInkCanvas.getUndoRedo().canUndo();
    }

    public void redo() {
        mInkCanvas.getUndoRedo().redoLastAction();
        onRedo();
    }

    public void undo() {
        mInkCanvas.getUndoRedo().undoLastAction();
        onUndo();
    }

    /**
     * Written by updateViewport and read by onDraw, where it sets the cache bitmap's size and
     * offset.
     */
    private Rect visibleRect = new Rect();

    private void updateViewport() {
        if (mInkBrowser != null) {
            // getLocalVisibleRect fills the on-screen part of this view in its own coordinates.
            // The browser uses that as its viewport, and the redraw that follows uses the new
            // rect.
            getLocalVisibleRect(visibleRect);
            mInkBrowser.setViewport(visibleRect);
            invalidate();
        }
    }

    /**
     * Kept in fields so each observer is registered once per attach and can be removed on detach.
     */
    private InnerGlobalLayoutListener globalLayoutListener = null;
    private InnerScrollChangedListener scrollChangedListener = null;

    /**
     * init runs before the observers are registered, so viewport callbacks find a browser. The
     * null checks prevent double registration.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Setup InkCanvas
        init();

        ViewTreeObserver observer = getViewTreeObserver();
        if (globalLayoutListener == null) {
            globalLayoutListener = new InnerGlobalLayoutListener();
            observer.addOnGlobalLayoutListener(globalLayoutListener);
        }

        if (scrollChangedListener == null) {
            scrollChangedListener = new InnerScrollChangedListener();
            observer.addOnScrollChangedListener(scrollChangedListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Observers are removed before dispose, so no scroll or layout callback reaches a layout
        // whose helpers are gone.
        ViewTreeObserver observer = getViewTreeObserver();
        if (globalLayoutListener != null) {
            observer.removeGlobalOnLayoutListener(globalLayoutListener);
            globalLayoutListener = null;
        }
        if (scrollChangedListener != null) {
            observer.removeOnScrollChangedListener(scrollChangedListener);
            scrollChangedListener = null;
        }

        dispose();

        super.onDetachedFromWindow();
    }

    /**
     * Returning true makes the framework treat every drawable as belonging to this view, so
     * invalidations from any drawable trigger a redraw.
     */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        return true;
    }

    private class InnerScrollChangedListener implements
            ViewTreeObserver.OnScrollChangedListener {

        @Override
        public void onScrollChanged() {
            // isShown requires this view and all its ancestors to be visible, so hidden layouts
            // skip viewport updates.
            if (isShown()) {
                updateViewport();
            }
        }
    }

    private class InnerGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            if (isShown()) {
                updateViewport();
            }
        }
    }

    /**
     * Makes views inflated from XML usable before they are attached; the init call on attach then
     * only reapplies settings.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    /**
     * The first layout with new bounds creates a document the size of the view, for example
     * newDocument(1080, 1920) for bounds 0..1080 by 0..1920. Once the browser reports ready, later
     * layout changes do not recreate it.
     */
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && mInkBrowser != null) {
            if (!mInkBrowser.isReady()) {
                mInkBrowser.newDocument(right - left, bottom - top);
            }
        }
    }

    /**
     * The canvas gets the new size before the outside listener is told, so the listener sees an
     * already resized canvas.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mInkCanvas != null) {
            mInkCanvas.setCanvasSize(w, h);
        }
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public InkBrowser getBrowser() {
        return mInkBrowser;
    }

    protected InkBrowser createEmptyBrowser() {
        return new InkBrowser();
    }

    /**
     * Clearing the old browser's listener stops it from calling into this layout. fireUpdate comes
     * after the new listener is set, so the update it fires reaches browserListener.
     */
    protected void attachBrowser(InkBrowser browser) {
        if (mInkBrowser != null) {
            mInkBrowser.setInkBrowserListener(null);
        }
        mInkBrowser = browser;
        mInkBrowser.setInkBrowserListener(browserListener);
        mInkBrowser.fireUpdate();
    }

    /**
     * Resetting the history and clearing the canvas keeps undo from reaching shapes of the
     * previous ink.
     */
    protected void onNewInk(InkObject ink) {
        if (mInkCanvas != null) {
            mInkCanvas.getUndoRedo().reset();
            mInkCanvas.clear();
        }
    }

    public void fireModifiedChange() {
        if (modifiedListener != null) {
            modifiedListener.onModifeidChanged();
        }
    }

    /**
     * Ends editing of the current drawing shape. It is guarded so it is safe to call before init,
     * after dispose, or before the browser's document is ready.
     */
    public void endEdit() {
        if (mInkCanvas != null && mInkCanvas.getInkContext() != null
                && mInkCanvas.getSvgBrowser().isReady()) {
            mInkCanvas.getInkContext().getSelectionManager()
                    .getDrawingShape().resetEdit();
        }
    }

    /**
     * Hook that inkUpdator.clear calls after the nodes are cleared and the undo history is reset.
     */
    protected void onClearInk(InkObject ink) {

    }

    /**
     * Hook that undo calls after the last action was undone; redo calls onRedo the same way.
     */
    protected void onUndo() {

    }

    protected void onRedo() {

    }

    public void updateLayout() {

    }

    /**
     * Parcel layout: an int ink length, then the ink bytes only when that length is positive.
     * After the ink come an extra-data length and bytes, then a text length and string, each
     * present only when its length is positive.
     */
    public static class SavedState extends BaseSavedState {
        byte[] inkData = null;
        byte[] extraData = null;
        String textData = null;

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private SavedState(Parcel in) {
            super(in);
            Log.i(TAG, "SavedState()");

            // Reads must mirror writeToParcel. A first length of 0 means nothing else follows. For
            // example, 10 ink bytes, no extra data and text "ab" read as 10, bytes, 0, 2, string.
            int len = in.readInt();
            if (len > 0) {
                inkData = new byte[len];
                in.readByteArray(inkData);

                len = in.readInt();
                if (len > 0) {
                    extraData = new byte[len];
                    in.readByteArray(extraData);
                }
                len = in.readInt();
                if (len > 0) {
                    textData = in.readString();
                }

            }
        }

        SavedState(Parcelable in) {
            super(in);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            // write ink
            int len = inkData == null ? 0 : inkData.length;
            dest.writeInt(len);
            if (len > 0) {
                dest.writeByteArray(inkData, 0, inkData.length);

                len = extraData == null ? 0 : extraData.length;
                dest.writeInt(len);
                if (len > 0) {
                    dest.writeByteArray(extraData, 0, len);
                }

                // The text length only signals presence, because writeString stores the string
                // with its own length.
                len = textData == null ? 0 : textData.length();
                dest.writeInt(len);
                if (len > 0) {
                    dest.writeString(textData);
                }
            }

        }
    }

    private InkBrowserListener browserListener = new InkBrowserListener() {

        // After a renderer change, the canvas recomputes its view matrix and the selection is
        // refreshed to match.
        public void onRendererModified(InkBrowser browser) {
            if (getInkCanvas() != null) {
                getInkCanvas().updateViewMatrix();
                getInkCanvas().getSelection().refreshSelection(true);
            }
        }

        public void onRendererChange(InkBrowser browser,
                RendererImpl oldRenderer, RendererImpl renderer) {
        }

        public void onInkChange(InkBrowser browser, InkObject oldOne,
                InkObject newOne) {
            // The updator moves from the old ink to the new one, so only the current ink reports
            // node changes. Then onNewInk resets history for the new ink.
            if (getInkCanvas() != null) {
                getInkCanvas().updateInk();
            }

            if (oldOne != null) {
                oldOne.setUpdator(null);
            }
            newOne.setUpdator(inkUpdator);
            onNewInk(newOne);
        }

        // roundOut grows the float rect to the smallest enclosing int rect, so (1.2,3.7,5.5,8.1)
        // becomes (1,3,6,9) and no partly covered pixel is left stale.
        public void invalidate(RectF r) {
            Rect rect = new Rect();
            r.roundOut(rect);
            PennableLayout.this.invalidate(rect);
        }
    };

    /**
     * Records each batch of added or removed nodes as one undo entry, so ink changes reported by
     * the ink become undoable.
     */
    private InkObject.Updator inkUpdator = new InkObject.Updator() {

        public void removeNodes(InkObject ink,
                Collection<GraphicsNode> nodeList) {
            // Empty batches record nothing. Copying the collection keeps later changes by the
            // caller out of the recorded action.
            if (nodeList.size() > 0) {
                final ArrayList<GraphicsNode> nodes = new ArrayList<GraphicsNode>(
                        nodeList);
                // The action's two runnables call updateShapeNodes with modes 3 and 1, the reverse
                // of addNodes. The action is wrapped alone in a list and added with a false flag.
                UndoRedoAction action = ShapeToolkit.getUndoRedoAction("",
                        new Runnable() {
                            public void run() {
                                mInkCanvas.getInk().updateShapeNodes(nodes, 3);
                            }
                        }, new Runnable() {
                            public void run() {
                                mInkCanvas.getInk().updateShapeNodes(nodes, 1);
                            }
                        }, new HashSet<GraphicsNode>(nodes));
                UndoRedoActionList actionList = new UndoRedoActionList("",
                        false);
                actionList.add(action);

                mInkCanvas.getUndoRedo().addActionList(actionList, false);
            }
        }

        public void addNodes(InkObject ink, Collection<GraphicsNode> nodeList) {
            if (nodeList.size() > 0) {
                final ArrayList<GraphicsNode> nodes = new ArrayList<GraphicsNode>(
                        nodeList);
                // Only a single editable node of type 2 or 3 is selected right after being added.
                // Batches and other types are recorded without changing the selection.
                if (nodes.size() == 1) {
                    GraphicsNode node = nodes.get(0);
                    if (node.isEditable()) {
                        switch (node.getNodeType()) {
                        case 2:
                        case 3:
                            // add selection
                            mInkCanvas.getSelection().handleSelection(node,
                                    false, true);
                            mInkCanvas.getSelection().refreshSelection(true);
                            break;
                        }
                    }
                }
                UndoRedoAction action = ShapeToolkit.getUndoRedoAction("",
                        new Runnable() {
                            public void run() {
                                mInkCanvas.getInk().updateShapeNodes(nodes, 1);
                            }
                        }, new Runnable() {
                            public void run() {
                                mInkCanvas.getInk().updateShapeNodes(nodes, 3);
                            }
                        }, new HashSet<GraphicsNode>(nodes));
                UndoRedoActionList actionList = new UndoRedoActionList("",
                        false);
                actionList.add(action);

                mInkCanvas.getUndoRedo().addActionList(actionList, false);
            }
        }

        // Editing ends before the nodes are cleared. The history is reset afterwards, so undo
        // cannot bring back cleared shapes.
        public void clear(InkObject ink) {
            endEdit();
            ink.updateShapeNodes(null, 0, true);
            mInkCanvas.getUndoRedo().reset();
            onClearInk(ink);
        }

        // A loaded ink is handled like a new one, so history and canvas state from before the load
        // are dropped.
        public void onLoad(InkObject ink) {
            onNewInk(ink);
        }
    };

    public InkCanvas getInkCanvas() {
        return mInkCanvas;
    }

    /**
     * Linear search that matches by exact class equality, so a subclass of a shape class does not
     * match. Returns null when there is no canvas, no context or no match.
     */
    AbstractShape findShapeModule(SupportedShape stroke) {
        if (mInkCanvas != null && mInkCanvas.getInkContext() != null) {
            for (AbstractShape module : mInkCanvas.getInkContext()
                    .getShapeModules()) {
                if (module.getClass().equals(stroke.getShapeClass())) {
                    return module;
                }
            }
        }
        return null;
    }

    enum SupportedShape {
        Stroke(StrokeShape.class), TextBox(TextBoxShape.class), Image(ImageShape.class);
        private Class shapeClass = null;

        private SupportedShape(Class clz) {
            shapeClass = clz;
        }

        public Class getShapeClass() {
            return shapeClass;
        }
    }

    /**
     * The attributes must be a DrawingAttributesImpl, or the cast fails. The monitor captures the
     * InkContext when it is created, so mInkCanvas must exist first. Width changes go to the
     * options manager and color changes to the "StrokeShape" color. Tip, height and flag changes
     * are ignored.
     */
    protected DrawingAttributes setupDrawingAttributes() {
        if (drawingAttributes == null) {
            drawingAttributes = new DrawingAttributesImpl();
        }

        DrawingAttributesImpl a = (DrawingAttributesImpl) this.drawingAttributes;
        a.setMonitor(new DrawingAttributesImpl.Monitor() {
            final InkContext inkContext = mInkCanvas.getInkContext();

            public void onWidthChanged(float width) {
                inkContext.getOptionsManager().setSrokeWidth(width);
            }

            public void onPenTipChanged(int tipMode) {
            }

            public void onHeightChanged(float height) {
            }

            public void onFlagsChanged(int flags) {
            }

            public void onColorChanged(int color) {
                inkContext.getColorManager().setShapeColor("StrokeShape",
                        color);
            }

        });
        return a;
    }
}
