/*
 * Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (jfeinstein10's SlidingMenu
 * library): a layout holding the content ("above") view and a menu behind it on the left and/or
 * a secondary menu on the right. Showing a menu makes it visible and moves the content aside,
 * leaving the behind offset of it on screen; a tap on that strip, or a swipe back, shows the
 * content again. A horizontal swipe opens a menu when sliding is enabled and the touch mode
 * allows it (margin: from the screen edge; fullscreen: anywhere; none: never). No animation, no
 * shadow or fade drawing.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private static final int SHOWING_MENU = 0;
    private static final int SHOWING_CONTENT = 1;
    private static final int SHOWING_SECONDARY = 2;

    private final FrameLayout mMenu;
    private final FrameLayout mSecondaryMenu;
    private final FrameLayout mContent;
    private final int mTouchSlop;
    private final int mEdgeMargin;
    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private boolean mSlidingEnabled = true;
    private int mBehindOffset;
    private int mShowing = SHOWING_CONTENT;
    private float mDownX;
    private float mDownY;
    private boolean mHandled;
    private OnOpenedListener mOpenedListener;
    private OnClosedListener mClosedListener;

    /** Told when a menu has been shown (the library tells it when the opening slide ends). */
    public interface OnOpenedListener {
        void onOpened();
    }

    /** Told when the content is shown again after a menu. */
    public interface OnClosedListener {
        void onClosed();
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOpenedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mClosedListener = listener;
    }

    public SlidingMenu(Context context) {
        super(context);
        mMenu = new FrameLayout(context);
        mSecondaryMenu = new FrameLayout(context);
        mContent = new FrameLayout(context);
        addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        addView(mSecondaryMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mEdgeMargin = (int) (48 * context.getResources().getDisplayMetrics().density);
        apply();
    }

    public void setContent(View view) {
        mContent.removeAllViews();
        mContent.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        mMenu.removeAllViews();
        mMenu.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSecondaryMenu(View view) {
        mSecondaryMenu.removeAllViews();
        mSecondaryMenu.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** LEFT, RIGHT or LEFT_RIGHT: which menus there are. */
    public void setMode(int mode) {
        // Any int is accepted here; the library throws IllegalStateException for a mode other than
        // LEFT, RIGHT or LEFT_RIGHT.
        mMode = mode;
        showContent();
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    /** The width of the content left on screen while a menu shows. */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getContext().getResources().getDimensionPixelSize(resId);
        apply();
    }

    /** Only sizes a shadow drawable, and none is set: nothing to do. */
    public void setShadowWidthRes(int resId) {
    }

    /** Only fades the menu while it is dragged, and dragging is not animated here: nothing to do. */
    public void setFadeDegree(float degree) {
    }

    public void showMenu() {
        show(mMode == RIGHT ? SHOWING_SECONDARY : SHOWING_MENU);
    }

    public void showSecondaryMenu() {
        show(mMode == LEFT ? SHOWING_MENU : SHOWING_SECONDARY);
    }

    public void showContent() {
        show(SHOWING_CONTENT);
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    public boolean isMenuShowing() {
        return mShowing != SHOWING_CONTENT;
    }

    private void show(int showing) {
        int was = mShowing;
        mShowing = showing;
        apply();
        // Both listeners run at once, before show returns; the library calls them only when its
        // slide animation ends.
        if (was != showing && showing != SHOWING_CONTENT && mOpenedListener != null) mOpenedListener.onOpened();
        if (was != showing && showing == SHOWING_CONTENT && mClosedListener != null) mClosedListener.onClosed();
    }

    private void apply() {
        ((LayoutParams) mMenu.getLayoutParams()).rightMargin = mBehindOffset;
        ((LayoutParams) mSecondaryMenu.getLayoutParams()).leftMargin = mBehindOffset;
        mMenu.setVisibility(mShowing == SHOWING_MENU ? VISIBLE : GONE);
        mSecondaryMenu.setVisibility(mShowing == SHOWING_SECONDARY ? VISIBLE : GONE);
        int shift = Math.max(0, getWidth() - mBehindOffset);
        mContent.setTranslationX(mShowing == SHOWING_MENU ? shift : mShowing == SHOWING_SECONDARY ? -shift : 0);
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        apply();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleTouch(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return handleTouch(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    private boolean handleTouch(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = ev.getY();
                mHandled = false;
                // While a menu shows, a touch on the strip of content beside it belongs to us.
                return (mShowing == SHOWING_MENU && x >= getWidth() - mBehindOffset)
                        || (mShowing == SHOWING_SECONDARY && x <= mBehindOffset);
            case MotionEvent.ACTION_MOVE:
                float dx = x - mDownX;
                if (mHandled || Math.abs(dx) < mTouchSlop || Math.abs(dx) < Math.abs(ev.getY() - mDownY)) {
                    return mHandled;
                }
                if (mShowing == SHOWING_CONTENT) {
                    if (!mSlidingEnabled || mTouchModeAbove == TOUCHMODE_NONE) {
                        return false;
                    }
                    boolean full = mTouchModeAbove == TOUCHMODE_FULLSCREEN;
                    // Once a swipe passes the slop, the menu opens outright; the library drags the
                    // content with the finger and settles it by distance and speed.
                    if (dx > 0 && mMode != RIGHT && (full || mDownX <= mEdgeMargin)) {
                        mHandled = true;
                        show(SHOWING_MENU);
                    } else if (dx < 0 && mMode != LEFT && (full || mDownX >= getWidth() - mEdgeMargin)) {
                        mHandled = true;
                        show(SHOWING_SECONDARY);
                    }
                } else if ((mShowing == SHOWING_MENU && dx < 0) || (mShowing == SHOWING_SECONDARY && dx > 0)) {
                    mHandled = true;
                    showContent();
                }
                return mHandled;
            case MotionEvent.ACTION_UP:
                if (!mHandled && ((mShowing == SHOWING_MENU && mDownX >= getWidth() - mBehindOffset)
                        || (mShowing == SHOWING_SECONDARY && mDownX <= mBehindOffset))) {
                    showContent();
                    return true;
                }
                return mHandled;
            default:
                return mHandled;
        }
    }
}
