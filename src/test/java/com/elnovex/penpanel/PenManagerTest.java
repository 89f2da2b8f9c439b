/*
 * Follows one pen change end to end. The test registers a receiver for the manager's pen-changed
 * broadcast that copies the current colour and width from PenUtils into a DrawingAttributesImpl.
 * It opens the panel for the app's own package, selects the pen entry and clicks the first colour
 * that differs from the current one. Idling the main looper delivers the broadcast. The checks
 * then compare the manager's current pen, the panel it still holds and the attributes.
 */
package com.elnovex.penpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elnovex.epen.R;
import com.elnovex.pennable.content.ink.impl.DrawingAttributesImpl;
import com.elnovex.util.PenUtils;
import com.elnovex.widget.PenImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A pen chosen on the pen panel reaches the drawing attributes of the writing view: the panel
 * tells the manager, the manager broadcasts the change, the view reads the current pen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PenManagerTest {

    @Test
    public void colourChosenOnThePanelReachesTheDrawingAttributes() {
        Application app = RuntimeEnvironment.getApplication();
        String owner = app.getPackageName();
        final DrawingAttributesImpl attributes = new DrawingAttributesImpl();
        PenManager.registerPenChangedReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The owner key is the package name, the same key the manager and panel use, so
                // the receiver reads the pen just chosen.
                attributes.setColor(PenUtils.getCurrentPenColor(owner));
                attributes.setWidth(PenUtils.getCurrentPenWidth(owner));
            }
        });

        PenManager manager = PenManager.getInstance();
        // requestPen with true opens the panel for this owner; the matching false call at the end
        // undoes it, since the manager is obtained through getInstance and shared across tests.
        manager.requestPen(app, owner, true);
        PenPanel panel = manager.getPencilbox(owner);
        assertEquals(owner, panel.getPenPanelName());

        View pen = ((View) panel).findViewById(R.id.ebenap_penset_penname_pen);
        pen.performClick();
        ViewGroup colours = ((View) panel).findViewById(R.id.ebenap_penset_regulate_color_panel);
        int before = manager.getCurrentPen(owner).getPenColor();
        PenImageView other = null;
        // Takes the first swatch whose colour differs from the current one, so the change can be
        // seen whatever the default colour is; if every swatch matched, other would stay null and
        // the click below would throw.
        for (int i = 0; i < colours.getChildCount() && other == null; i++) {
            PenImageView item = colours.getChildAt(i).findViewById(R.id.ebenap_penset_color_choose_item);
            if (item.getPenColor() != before) {
                other = item;
            }
        }
        other.performClick();
        // The broadcast is delivered on the main looper, so the receiver has not run until this
        // idle.
        shadowOf(Looper.getMainLooper()).idle();

        PenPanel.Pen chosen = manager.getCurrentPen(owner);
        assertSame(panel, manager.getPencilbox(owner));
        assertNotEquals(before, chosen.getPenColor());
        assertEquals(chosen.getPenColor(), attributes.getColor());
        // Width is compared with delta 0 because the receiver copies it rather than computing it.
        assertEquals(chosen.getPenWidth(), attributes.getWidth(), 0f);
        manager.requestPen(app, owner, false);
    }
}
