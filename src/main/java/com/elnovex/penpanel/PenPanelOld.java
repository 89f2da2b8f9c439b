/*
 * Exposes the PenUtilsOld pen state for one panel name as both a panel and a pen. PenManager sets
 * the name through setPenPanelName before each forwarded call; every query then reads live values
 * from PenUtilsOld for that name. Panel-list, lookup and lifecycle methods are inert and return
 * null, 0 or false.
 */
package com.elnovex.penpanel;

import android.content.Context;
import android.content.Intent;

import com.elnovex.util.PenUtilsOld;

public final class PenPanelOld implements PenPanel, PenPanel.Pen {

    /**
     * Indexed by the current pen index in getPenName, so PenUtilsOld must report an index from 0
     * to 4.
     */
    public static final String[] DEF_PEN_NAME = new String[] {
        "builtin-pencil",
        "builtin-oilpen",
        "builtin-pen",
        "builtin-brush",
        "builtin-mark"
    };

    /**
     * Color and width come from the snapshot taken in getCurrentPen, while the name is read live
     * each time.
     */
    private final Pen currentPen = new Pen() {

        @Override
        public int getPenColor() {
            return penColor;
        }

        @Override
        public String getPenName() {
            return PenPanelOld.this.getPenName();
        }

        @Override
        public float getPenWidth() {
            return penWidth;
        }
    };

    private String penPanelName;
    private float penWidth;
    private int penColor;

    @Override
    public Pen getCurrentPen() {
        // Snapshots width and color into the fields, so the returned pen keeps these values until
        // the next getCurrentPen call.
        this.penWidth = PenUtilsOld.getCurrentPenWidth(this.penPanelName);
        this.penColor = PenUtilsOld.getCurrentPenColor(this.penPanelName);
        return currentPen;
    }

    @Override
    public int getCurrentPenIndex() {
        return PenUtilsOld.getCurrentPen(this.penPanelName);
    }

    @Override
    public int getPenColor() {
        return PenUtilsOld.getCurrentPenColor(this.penPanelName);
    }

    @Override
    public int getPenCount() {
        return PenUtilsOld.getPenCount(this.penPanelName);
    }

    @Override
    public String getPenName() {
        return DEF_PEN_NAME[PenUtilsOld.getCurrentPen(this.penPanelName)];
    }

    @Override
    public float getPenWidth() {
        return PenUtilsOld.getCurrentPenWidth(this.penPanelName);
    }  

    @Override
    public void setCurrentPen(int penIndex) {
        // Reads the current color and width and passes them back, so changing the index keeps
        // those values.
        int penColor = PenUtilsOld.getCurrentPenColor(this.penPanelName);
        float penWidth = PenUtilsOld.getCurrentPenWidth(this.penPanelName);                                                                   
        PenUtilsOld.setCurrentPen(this.penPanelName, penIndex, penColor, penWidth);
    }

    @Override
    public void setDefault(int penIndex, Pen pen) {
        // Writes the same single-pen update as setPen; there is no separate default store here.
        PenUtilsOld.setSinglePen(this.penPanelName, penIndex, pen.getPenColor(), pen.getPenWidth());
    }

    @Override
    public void setPen(int penIndex, Pen pen) {
        PenUtilsOld.setSinglePen(this.penPanelName, penIndex, pen.getPenColor(), pen.getPenWidth());
    }

    /**
     * Called by PenManager.selectPanel; the other methods use a null name until it is called.
     */
    public void setPenPanelName(String penPanelName) {
        this.penPanelName = penPanelName;
    }

    /*
     *  Inherited methods goes here.
     */

    @Override
    public Pen[] getAll() {
        return null;
    }

    @Override
    public Pen getPen(int index) {
        return null;
    }

    @Override
    public String getPenPanelName() {
        // Returning null means PenManager never sees a name match for this panel.
        return null;
    }

    @Override
    public void hide(Context context) {
    }

    @Override
    public int indexOfPen(Pen pen) {
        return 0;
    }

    @Override
    public boolean isCustomUi() {
        return false;
    }

    @Override
    public boolean onAdded(PenManager penMgr, Callback requester) {
        return false;
    }

    @Override
    public boolean onPenChanged(Context context, Pen pen) {
        return false;
    }

    @Override
    public void show(Context context, Intent i) {
    }
}
