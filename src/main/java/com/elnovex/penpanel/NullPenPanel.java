/*
 * A pen panel that does nothing: it always reports a single fixed black pen of width 1 and ignores
 * every show, hide, add or change request. PenManager falls back to it as the default panel when
 * PenUtilsOld.isValid() is false, so callers always get a non-null panel and pen.
 */
package com.elnovex.penpanel;

import android.content.Context;
import android.content.Intent;

/**
 * A pen panel that do nothing on holding pens.
 */
/*package*/ final class NullPenPanel implements PenPanel {

    /**
     * The one pen handed out for every query: opaque black (alpha byte 0xFF), width 1.
     */
    private final Pen nullPen = new Pen() {

        @Override
        public int getPenColor() {
            return 0xFF000000;
        }

        @Override
        public String getPenName() {
            return "NullPen";
        }

        @Override
        public float getPenWidth() {
            return 1f;
        }
    };

    /**
     * Built once, so getAll() returns this same one-element array on every call.
     */
    private final Pen[] nullPenArray = new Pen[] {nullPen};

    // consturctor
    public NullPenPanel() {
    }

    public Pen[] getAll() {
        return this.nullPenArray;
    }

    public Pen getCurrentPen() {
        return this.nullPen;
    }

    /**
     * The index is ignored; any value, even negative or past the count, yields the same pen.
     */
    public Pen getPen(int i) {
        return this.nullPen;
    }

    public int getCurrentPenIndex() {
        return 0;
    }

    public int getPenCount() {
        return 1;
    }

    public String getPenPanelName() {
        return "NullPenPanel";
    }

    public void hide(Context context) {
    }

    public int indexOfPen(Pen pen) {
        return 0;
    }

    public boolean isCustomUi() {
        return false;
    }

    public boolean onAdded(PenManager penManager, Callback requester) {
        return false;
    }

    public boolean onPenChanged(Context context, Pen pen) {
        return false;
    }

    /**
     * Setters discard their arguments, so reads never change after a write.
     */
    public void setCurrentPen(int i) {
    }

    public void setDefault(int i, Pen pen) {
    }

    public void setPen(int i, Pen pen) {
    }

    public void show(Context context, Intent i) {
    }
}
