/*
 * Turns a pinch started over a HorizontalListView into a tap on the item under the fingers.
 * onTouch passes every event to the list and then to a ScaleGestureDetector, and afterwards
 * records the touch point. When a pinch begins, onScaleBegin logs an analytics event, hit-tests
 * the recorded point and calls the list's item-click listener with that item's view, position and
 * id.
 */
package com.lornevan.enote.notepad.ui.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.AdapterView;

import com.lornevan.enote.notepad.umeng.UmengAgent;
import com.lornevan.enote.notepad.widget.HorizontalListView;

public class ScaleInController implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {
    private HorizontalListView hListView;
    private ScaleGestureDetector zoomInDetector;
    private int X = 0;
    private int Y = 0;
    private Context context;

    public ScaleInController(HorizontalListView hListView, Context context) {
        this.hListView = hListView;
        this.context = context;
        zoomInDetector = new ScaleGestureDetector(hListView.getContext(), this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The list sees the event first, and X and Y are updated after the detector, so a pinch
        // that begins during this event hit-tests the previous event's point.
        hListView.onTouchEvent(event);
        zoomInDetector.onTouchEvent(event);
        X = (int) event.getX();
        Y = (int) event.getY();
        // Always consumes the event, so no other handler on this view receives touches.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Returning false leaves zooming unhandled here; only the start of the pinch matters.
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        UmengAgent.onEvent(context, "notepad_zoom_page");
        View view = hListView.getHitItemView(X, Y);
        // A pinch outside any item is still reported as handled, but no click is delivered.
        if (null == view) {
            return true;
        }
        AdapterView.OnItemClickListener itemClickListener = hListView.getItemClickListener();
        if (null != itemClickListener) {
            itemClickListener.onItemClick(hListView, view, hListView.getHitItemPosition(),
                    hListView.getItemID(hListView.getHitItemPosition()));
        }
        return true;
    }
}
