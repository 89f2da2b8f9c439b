/*
 * Mirrors the pen chosen on the system pen panel into the ink view's attributes as stroke colour
 * and width. create requests the pen for this package, registers for pen changes and applies the
 * current pen at once; destroy unregisters and drops the request in the reverse order. The
 * mCreated flag makes repeated create or destroy calls do nothing.
 */
package com.lornevan.enote.notepad.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnovex.penpanel.PenManager;
import com.elnovex.penpanel.PenPanel;
import com.elnovex.util.PenUtils;
import com.elnovex.widget.Attributes;

/**
 * Keeps the stroke colour and width of the ink view in step with the pen chosen on the system pen
 * panel, from {@link #create()} to {@link #destroy()}.
 */
public class StrokeAttributes {

    private final Context mContext;
    private final Attributes mAttributes;
    private boolean mCreated;

    /**
     * Every pen change reads the current pen again instead of taking values from the broadcast.
     */
    private final BroadcastReceiver mPenChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            applyCurrentPen();
        }
    };

    public StrokeAttributes(Context context, Attributes attributes) {
        mContext = context;
        mAttributes = attributes;
    }

    public void create() {
        if (mCreated) {
            return;
        }
        mCreated = true;
        PenUtils.requestPen(mContext, mContext.getPackageName(), true);
        PenManager.registerPenChangedReceiver(mContext, mPenChangedReceiver);
        // Applied once at start so the attributes match the pen before any change is broadcast.
        applyCurrentPen();
    }

    public void destroy() {
        if (!mCreated) {
            return;
        }
        mCreated = false;
        PenManager.unregisterPenChangedReceiver(mContext, mPenChangedReceiver);
        PenUtils.requestPen(mContext, mContext.getPackageName(), false);
    }

    private void applyCurrentPen() {
        PenPanel.Pen pen = PenUtils.getCurrentPen(mContext.getPackageName());
        // With no current pen, the previous colour and width stay.
        if (pen == null) {
            return;
        }
        mAttributes.putValue(Attributes.KEY_STROKE_COLOR, pen.getPenColor());
        mAttributes.putValue(Attributes.KEY_STROKE_WIDTH, pen.getPenWidth());
    }
}
