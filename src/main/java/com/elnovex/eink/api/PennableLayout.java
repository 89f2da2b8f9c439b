package com.elnovex.eink.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.elnovex.cache.Transform;
import com.elnovex.util.PenUtils;
import com.elnovex.widget.ExportData;
import com.elnovex.widget.InkView;

/**
 * Pennable View Class based on InkView. User can draw
 * strokes on it and set some properties of the pen. Those properties include
 * stroke color and stroke width; Users can erase strokes with this View using
 * method setEraserMode, and select strokes on it using method setSelectionMode.
 */
public class PennableLayout extends InkView {

    /**
     * Private here, unlike DLPennableView, but the same action string; both views react to the
     * same broadcast.
     */
    private static final String ACTION_PEN_SELECT = "com.elnovex.SWITCHPENFINISH";

    /**
     * The Select Mode By the Pennable View
     */
    public static enum SelectMode {
        INTERSECT(0),
        MOSTLY_IN(1);

        public final int mode;

        SelectMode(int mode) {
            this.mode = mode;
        }
    }

    /**
     * Passes a null AttributeSet, so no XML attributes are applied.
     */
    public PennableLayout(Context context) {
        this(context, null);
    }

    public PennableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /*************************************** Setter and Getter*****************************************/

    /**
     * Set the stroke color
     * 
     * @param color
     *            The color of the stroke
     */
    @Override
    public void setStrokeColor(int color) {
        super.setStrokeColor(color);
    }

    /**
     * Set the stroke width
     * 
     * @param strokeWidth
     *            The width of the stroke
     */
    @Override
    public void setStrokeWidth(float strokeWidth) {
        super.setStrokeWidth(strokeWidth);
    }

    /**
     * Get the current stroke color
     * 
     * @return The color of current stroke
     */
    @Override
    public int getStrokeColor() {
        return super.getStrokeColor();
    }

    /**
     * Get the current stroke width
     * 
     * @return The width of current stroke
     */
    @Override
    public float getStrokeWidth() {
        return super.getStrokeWidth();
    }

    /**
     * Clear the pennable view
     */
    @Override
    public void clear() {
        super.clear();
    }

    /********************************************** Function for selecting ***************************************/

    /**
     * Get the selection mode of ink view.
     * 
     * @return true if the selection mode is turned on.
     */
    public final boolean isSelectionMode() {
        return super.isSelectedMode();
    }

    /**
     * Set the selection mode of ink view to on or off.
     * 
     * @param selection
     *            true to turn on selection mode
     */
    public void setSelectionMode(boolean selection) {
        super.setSelectedMode(selection);
    }

    /********************************************** Function for erasing ***************************************/

    /**
     * Get the eraser mode of ink view.
     * 
     * @return true if the eraser mode is turned on.
     */
    public final boolean isEraserMode() {
        return super.isEarseMode();
    }

    /**
     * Set the eraser mode of ink view to on or off.
     * 
     * @param ereser
     *            The switch of eraser. Set this to true to turn on eraser mode.
     */
    public void setEraserMode(boolean ereser) {
        super.setEarseMode(ereser);
    }

    /********************************************** Function of sideKey *****************************************/

    /**
     * The sideKeyAbled switch. Set it to true to enable side key of the ink
     * view. Set it to false to disable side key of the ink view.
     * 
     * @param sideKeyEnable
     *            The switch of side key
     */
    @Override
    public void setSideKeyEnable(boolean sideKeyEnable) {
        super.setSideKeyEnable(sideKeyEnable);
    }

    /**
     * Check whether the side key is enabled
     * 
     * @see #setSideKeyEnable
     * @return Whether the side key is enabled. If yes,return true,otherwise
     *         return false.
     */
    public final boolean isSideKeyEnabled() {
        return super.isSideKeyEnable();
    }

    /********************************************** Other Functions **************************************************/

    /**
     * Check whether the data of Pennable View has been modified
     * 
     * @return If yes, return true, otherwise return false.
     */
    public final boolean isDataModified() {
        return super.isDataModeifed();
    }

    /**
     * Thin wrappers expose the inherited canvas data methods under public API names; behaviour is
     * entirely the superclass's.
     */
    public Object[] getData() {
        return super.getCanvasGraphicsNodeData();
    }

    public void add(Object data) {
        super.append(data);
    }

    public void insert(float x, float y, Bitmap image) {
        super.insertImage(x, y, image);
    }

    public void insertTextBox(RectF rect) {
        super.insertTextBlock(rect);
    }

    public void insertTextBox(RectF rect, String text) {
        super.insertTextBlock(rect, text);
    }

    /**
     * Set the transform of the Pennable View
     * 
     * @param matrix
     *            The transform matrix
     * @hide
     */
    @Override
    public void setTransform(Matrix matrix) {
        super.setTransform(matrix);
    }

    /**
     * Get Transform of Pennable View
     * 
     * @return Transform of Pennable View
     */
    @Override
    public Transform getTransform() {
        return super.getTransform();
    }

    /**
     * Compute the bounds of the data within the View.
     * 
     * @param bounds
     *            the bound of all the data within the View
     */
    @Override
    public Rect computeBounds(Rect bounds) {
        return super.computeBounds(bounds);
    }

    /**
     * export view to bitmap
     * 
     * @param width
     * @param height
     */
    public Bitmap export(int width, int height) {
        return super.exportBitmap(width, height);
    }

    /**
     * Utility of export View to Bitmap
     * 
     * @return Export view bitmap
     * @hide
     */
    public Bitmap export() {
        return super.exportBitmap();
    }

    /**
     * export the Bitmap with given bound.
     * 
     * @param bound
     *            the Expected bitmap bound
     * @param width
     *            the width of the bitmap.
     * @param height
     *            the height of the bitmap.
     */
    public Bitmap export(Rect bound, int width, int height) {
        return super.exportBitmap(bound, width, height);
    }

    /**
     * Export the data of the View within the given rectangle
     * 
     * @hide
     */
    @Override
    public ExportData[] exportData(RectF bounds) {
        return super.exportData(bounds);
    }

    /**
     * Select the data within the rect.
     * 
     * @param bounds
     *            selection rect
     * @param type
     *            select rule
     * @hide
     */
    public Object[] select(RectF bounds, SelectMode type) {
        // Converts the enum to its int code for the inherited overload.
        return select(bounds, type.mode);
    }

    /**
     * User can show pen icon on system bar
     * 
     * @param visible
     *            set the visibility of the icon
     */
    public void showPenIconOnTaskBar(boolean visible) {
        // Unlike DLPennableView there is no try/catch: any exception from requestPen or from the
        // receiver calls reaches the caller, and registration is skipped if requestPen throws.
        PenUtils.requestPen(this.getContext(), getPackageName(), visible);
        if (visible) {
            registerPenChangedReceiver();
        } else {
            // Calling this before any successful register call does nothing.
            unregisterPenChangedReceiver();
        }
    }

    private String getPackageName() {
        return getContext().getPackageName();
    }

    /**
     * Registered on the view's Context, so it must be unregistered before that Context goes away;
     * registering twice without unregistering adds it twice.
     */
    private void registerPenChangedReceiver() {
        IntentFilter filter = new IntentFilter(ACTION_PEN_SELECT);
        getContext().registerReceiver(mPenChangedReceiver, filter);
        mPenReceiverRegistered = true;
    }

    private boolean mPenReceiverRegistered = false;

    private void unregisterPenChangedReceiver() {
        if (!mPenReceiverRegistered) {
            return;
        }
        getContext().unregisterReceiver(mPenChangedReceiver);
        mPenReceiverRegistered = false;
    }

    // Applies the newly chosen pen's color and width
    private final BroadcastReceiver mPenChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Pen color and width are looked up by this app's package name, so only settings saved
            // under that name take effect.
            if (action.equals(ACTION_PEN_SELECT)) {
                setStrokeColor(PenUtils.getCurrentPenColor(getPackageName()));
                setStrokeWidth(PenUtils.getCurrentPenWidth(getPackageName()));
            }
        }
    };
}
