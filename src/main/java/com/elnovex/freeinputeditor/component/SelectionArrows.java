/*
 * Draws two draggable selection handles for a TextView as popup windows floating over it. show
 * turns them on, and updatePosBySelection places the start handle left of the lower selection
 * offset and the end handle at the higher one. It hides either handle whose point falls outside
 * the view, and callers call it again after the selection or scroll changes. Each ArrowView turns
 * a touch drag into new selection bounds: on down it picks which selection end was grabbed and
 * keeps the other end as the anchor. Each move then rewrites the selection from the anchor to the
 * dragged offset, and up or cancel tells the optional listener. mTouchingArrow is shared so
 * callers can tell a handle is being held.
 */
package com.elnovex.freeinputeditor.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnovex.freeinputeditor.R;

public class SelectionArrows {
    private TextView mTextView;
    private boolean mShowing;
    private Context mContext;
    private ArrowPopup mEndContainer;
    private ArrowPopup mStartContainer;
    /**
     * True from a down to the next up or cancel on either handle.
     */
    private boolean mTouchingArrow;
    private Drawable mDrawableLtr;
    private Drawable mDrawableRtl;
    private OnSelectionArrowDragListener mArrowDragListener;

    public SelectionArrows(TextView textView) {
        mTextView = textView;
        mContext = mTextView.getContext();

        initDefaultDrawable();
        initContainer();
    }

    public void show() {
        mShowing = true;
        updatePosBySelection();
    }

    public void updatePosBySelection() {
        if (!mShowing) {
            return;
        }

        final int selectionStart = mTextView.getSelectionStart();
        final int selectionEnd = mTextView.getSelectionEnd();

        final int start;
        final int end;
        // Start can exceed end when the selection was made backwards; ordering keeps the start
        // handle on the left, so start 9 and end 4 give start 4 and end 9.
        if (selectionStart > selectionEnd) {
            start = selectionEnd;
            end = selectionStart;
        } else {
            start = selectionStart;
            end = selectionEnd;
        }

        // Shifting the start popup left by its own width puts its right edge on the character,
        // while the end popup's left edge sits on its character.
        updateArrowPos(start, mStartContainer, -mStartContainer.getIntrinsicWidth());
        updateArrowPos(end, mEndContainer, 0);        
    }

    public void dismissIfNeed() {
        // Hides both handles once the view is hidden or the selection has collapsed to a caret.
        if (!mTextView.isShown() || !mTextView.hasSelection()) {
            dismiss();
        }
    }

    public void dismiss() {
        mStartContainer.dismiss();
        mEndContainer.dismiss();
        mShowing = false;
    }

    public boolean isShowing() {
        return mShowing;
    }

    public boolean isTouchArrow() {
        return mTouchingArrow;
    }

    public void setOnArrowDragListener(OnSelectionArrowDragListener listener) {
        mArrowDragListener = listener;
    }

    /**
     * Turns a text offset into window coordinates: it takes the character's x and its line's
     * bottom from the layout, then adds padding, the view's window location and minus the scroll.
     * The handle's top therefore sits on the line bottom. This needs the TextView to have a layout
     * already.
     */
    private void updateArrowPos(int offset, ArrowPopup popup, int arrowOffsetX) {
        Layout layout = mTextView.getLayout();
        int line = layout.getLineForOffset(offset);

        // Subtracting 0.5 before the int cast shifts the truncation, so 100.3 becomes 99 and 100.7
        // becomes 100.
        int x = (int)(layout.getPrimaryHorizontal(offset) - 0.5F);
        int y = layout.getLineBottom(line);

        int[] loc = new int[2];
        mTextView.getLocationInWindow(loc);
        x += mTextView.getCompoundPaddingLeft() - mTextView.getScrollX() + loc[0];
        y += mTextView.getExtendedPaddingTop() - mTextView.getScrollY() + loc[1];

        // Hide arrow when it's off showing-area.
        if (x < loc[0] || x > loc[0] + mTextView.getWidth()
                || y < loc[1] || y > loc[1] + mTextView.getHeight()) {
            // The popup stays open but invisible and is not moved; a later call in range makes it
            // visible and places it.
            popup.getContentView().setVisibility(View.INVISIBLE);
            return;
        }

        popup.getContentView().setVisibility(View.VISIBLE);
        x += arrowOffsetX;

        if (popup.isShowing()) {
            // Passing -1 for width and height keeps the popup's current size.
            popup.update(x, y, -1, -1);
        } else {
            // Overrides the focusable flag set in the constructor so the shown handle does not
            // take focus from the text view.
            popup.setFocusable(false);
            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.showAtLocation(mTextView, Gravity.NO_GRAVITY, x, y);
        }
    }

    /**
     * The left-pointing drawable serves the start handle and the right-pointing one the end
     * handle.
     */
    private void initDefaultDrawable() {
        if (mDrawableLtr == null) {
            mDrawableLtr = mContext.getResources().getDrawable(R.drawable.text_select_handle_left);
        }

        if (mDrawableRtl == null) {
            mDrawableRtl = mContext.getResources().getDrawable(R.drawable.text_select_handle_right);
        }
    }

    private void  initContainer() {
        mStartContainer = new ArrowPopup();
        mStartContainer.setContentView(new ArrowView(mContext, mDrawableLtr, true));

        mEndContainer = new ArrowPopup();
        mEndContainer.setContentView(new ArrowView(mContext, mDrawableRtl, false));
    }

    /**
     * Each handle window uses the platform text-select-handle style and the sub-panel type over
     * the text view's window. Clipping is off so a handle may reach past the screen edge, and
     * split touch lets each handle take its own pointer.
     */
    private class ArrowPopup extends PopupWindow {
        public ArrowPopup() {
            super(SelectionArrows.this.mContext, null, android.R.attr.textSelectHandleWindowStyle);

            setFocusable(true);
            setSplitTouchEnabled(true);
            setClippingEnabled(false);
            setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        /**
         * The start handle's offset comes from here; for an ArrowView it reads the drawable, so it
         * is valid before layout.
         */
        public int getIntrinsicWidth() {
            View content = getContentView();
            if (content == null) {
                return 0;
            }

            if (content instanceof  ArrowView) {
                return ((ArrowView) content).getInstrinsicWidth();
            } else {
                return content.getWidth();
            }
        }
    }

    private class ArrowView extends View {
        private Drawable drawable;
        private boolean startArrow;

        /**
         * A dragOffset of -1 means the down did not land on a selection end, so moves are ignored.
         * anchorOffset is the end that stays fixed. swapped is true while the handle hangs left of
         * its character, which makes offset lookups add the handle width.
         */
        private int dragOffset = -1;
        private int anchorOffset = -1;
        private boolean swapped;
        /**
         * Where inside the handle the finger went down; it is subtracted later so the grabbed
         * point does not jump.
         */
        private float touchOffsetX;
        private float touchOffsetY;

        public ArrowView(Context context, Drawable drawable, boolean start) {
            super(context);
            this.drawable = drawable;
            this.startArrow = start;
            setFocusable(true);
        }

        public int getInstrinsicWidth() {
            return drawable.getIntrinsicWidth();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            {
                mTouchingArrow = true;
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                swapped = startArrow;

                // The grabbed end is found by matching the touch's offset to the selection bounds;
                // with a selection of 4..9, a touch that maps to 9 gives drag 9 and anchor 4.
                final int offset = getOffsetForTouch(event);
                int cstart = mTextView.getSelectionStart();
                int cend = mTextView.getSelectionEnd();

                if (offset == cstart) {
                    dragOffset = cstart;
                    anchorOffset = cend;
                } else if (offset == cend) {
                    dragOffset = cend;
                    anchorOffset = cstart;
                } else {
                    dragOffset = -1;
                    anchorOffset = -1;
                }
            }
                break;

            case MotionEvent.ACTION_MOVE:
            {
                if (dragOffset == -1) {
                    break;
                }
                int offset = getOffsetForTouch(event);
                if (offset == -1 || offset == dragOffset) {
                    break;
                }

                // When the dragged end crosses the anchor, swapped flips and the offset is looked
                // up again with the other width correction. For example, an end handle anchored at
                // 4 and dragged to 2 turns swapped on.
                if (offset < anchorOffset && !swapped) {
                    swapped = true;
                    offset = getOffsetForTouch(event);
                } else if(offset > anchorOffset && swapped) {
                    swapped = false;
                    offset = getOffsetForTouch(event);
                }

                dragOffset = offset;
                // The anchor may now be greater than the dragged end; updatePosBySelection orders
                // the two when it places the handles.
                Selection.setSelection((Spannable)mTextView.getText(), anchorOffset, dragOffset);
            }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchingArrow = false;

                if (mArrowDragListener != null) {
                    mArrowDragListener.onSelectionArrowDragFinish();
                }

                swapped = startArrow;
                break;
            }
            // Consumes every event so the handle window keeps the whole gesture.
            return true;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Always sized to the drawable's intrinsic size, whatever the measure specs say.
            setMeasuredDimension(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Stretches the drawable over the view's full bounds.
            drawable.setBounds(0, 0, mRight - mLeft, mBottom - mTop);
            drawable.draw(canvas);
        }

        /**
         * Maps raw screen coordinates to TextView-local ones by subtracting the grab point and the
         * view's screen location. Since the handle top sits on the line bottom, moving 5 px up
         * lands inside the text line: raw y 500, grab 10 and view top 300 give 190, then 185. A
         * result of -1 is skipped by the move handler.
         */
        private int getOffsetForTouch(MotionEvent event) {
            float rx = event.getRawX();
            float ry = event.getRawY();

            float tx = touchOffsetX;
            float ty = touchOffsetY;

            int[] loc = new int[2];
            mTextView.getLocationOnScreen(loc);
            mTextView.getX();

            float x = rx - tx - loc[0];
            float y = ry - ty - loc[1];
            if (swapped) {
                x += getInstrinsicWidth();
            }
            y-= 5;
            return mTextView.getOffsetForPosition(x, y);
        }

    }

    /**
     * Called on every up or cancel on a handle, even when the drag changed nothing.
     */
    public interface OnSelectionArrowDragListener {
        void onSelectionArrowDragFinish();
    }

}
