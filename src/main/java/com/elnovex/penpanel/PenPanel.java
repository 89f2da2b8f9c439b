/*
 * Pens are reached by index through getPen, getPenCount and getAll, or located with indexOfPen,
 * and setCurrentPen, setPen and setDefault work by index too. A pen manager adds the panel through
 * onAdded, passing a Callback whose sendPenChanged carries the Context and the new Pen. show takes
 * an Intent and hide takes a Context.
 */
package com.elnovex.penpanel;

import android.content.Context;
import android.content.Intent;

/**
 * A panel of pens that a handwriting view draws with: which pens there are, which one is current,
 * and the panel's own way of showing them.
 */
public interface PenPanel {

    /**
     * One pen: its name, colour and stroke width.
     */
    interface Pen {
        String getPenName();

        int getPenColor();

        float getPenWidth();
    }

    /**
     * Told by a panel when the user changes a pen.
     */
    interface Callback {
        void sendPenChanged(Context context, Pen pen);
    }

    Pen[] getAll();

    Pen getCurrentPen();

    int getCurrentPenIndex();

    Pen getPen(int index);

    int getPenCount();

    String getPenPanelName();

    void hide(Context context);

    int indexOfPen(Pen pen);

    boolean isCustomUi();

    /**
     * The panel is added to a pen manager; the requester is told of pen changes.
     */
    boolean onAdded(PenManager penManager, Callback requester);

    boolean onPenChanged(Context context, Pen pen);

    void setCurrentPen(int index);

    void setDefault(int index, Pen pen);

    void setPen(int index, Pen pen);

    void show(Context context, Intent intent);
}
