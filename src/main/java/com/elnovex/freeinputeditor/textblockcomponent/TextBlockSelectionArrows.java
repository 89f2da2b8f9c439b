/*
 * Manages two drag handles that mark the start and end of a text view's selection, each held in
 * its own sub-panel popup. show sets the showing flag and places both handles through
 * updatePosBySelection. updateArrowPos turns a character offset into window coordinates and hides
 * a handle whose point falls outside the view. Each ArrowView works out which selection end a
 * press landed on, then on every move rewrites the selection while keeping the other end fixed. On
 * release it reports the end of the drag to the registered listener. mTouchingArrow is set and
 * cleared by both handles, so isTouchArrow reports whether either one is being held.
 */
package com.elnovex.freeinputeditor.textblockcomponent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnovex.freeinputeditor.R;
import com.elnovex.widget.InkBrowser;

public class TextBlockSelectionArrows {
	
	public interface OnTextBlockSelectionArrowDragListener {
		void onSelectionArrowDragFinish();
	}

	private final TextView mTextView = null;

	private final Context mContext;
	
	private ArrowPopup mEndContainer;

	private ArrowPopup mStartContainer;

	/**
	 * Set by show and cleared by dismiss; updatePosBySelection does nothing while it is false.
	 */
	private boolean mShowing;
	/**
	 * True from a handle's ACTION_DOWN until its ACTION_UP or ACTION_CANCEL.
	 */
	private boolean mTouchingArrow;
	
	/**
	 * The Ltr drawable is given to the start handle and the Rtl drawable to the end handle in
	 * initContainer.
	 */
	private Drawable mDrawableLtr;
	private Drawable mDrawableRtl;
	private OnTextBlockSelectionArrowDragListener mArrowDragListener;
	
	public TextBlockSelectionArrows(InkBrowser contentView) {
		mContext = contentView.getContext();
		// The drawables must be loaded first, because initContainer passes them into the
		// ArrowViews.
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

		int start = mTextView.getSelectionStart();
		int end = mTextView.getSelectionEnd();
		// A selection made backwards has start > end; swapping keeps the start handle on the lower
		// offset, so start 12 and end 5 become 5 and 12.
		if (start > end) {
			int swap = start;
			start = end;
			end = swap;
		}

		// The start handle is moved left by its own width so its right edge meets the character,
		// while the end handle's left edge sits at its offset.
		updateArrowPos(start, mStartContainer, -mStartContainer.getIntrinsicWidth());
		updateArrowPos(end, mEndContainer, 0);
	}

	public void dismissIfNeed() {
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
	
	public void setOnArrowDragListener(OnTextBlockSelectionArrowDragListener listener) {
		mArrowDragListener = listener;
	}

	private void updateArrowPos(int offset, ArrowPopup container, int offsetX) {
		Layout layout = mTextView.getLayout();
		int line = layout.getLineForOffset(offset);
		// Subtracting 0.5 before truncating moves a fractional x down by one pixel or less; 40.3
		// becomes 39.8 and then 39.
		int x = (int)(layout.getPrimaryHorizontal(offset) - 0.5f);
		// The line bottom is used so the handle hangs just below the selected text.
		int y = layout.getLineBottom(line);
		final int[] displayCoordinates = new int[2];
		mTextView.getLocationInWindow(displayCoordinates);
		// Converts layout coordinates to window coordinates by adding padding, subtracting scroll
		// and adding the view's window origin; x 39, left padding 8, no scroll and a view at x 100
		// give 147.
		x = x + mTextView.getCompoundPaddingLeft() - mTextView.getScrollX() + displayCoordinates[0];
		y = y + mTextView.getExtendedPaddingTop() - mTextView.getScrollY() + displayCoordinates[1];

		// The bounds test uses the point before offsetX is added; when the point is out of bounds,
		// the handle is only made invisible and its window stays where it was.
		if (x >= displayCoordinates[0] && x <= displayCoordinates[0] + mTextView.getWidth() &&
				y >= displayCoordinates[1] && y <= displayCoordinates[1] + mTextView.getHeight()) {
			View contentView = container.getContentView();
			contentView.setVisibility(View.VISIBLE);
			x += offsetX;
			if (container.isShowing()) {
				// Passing -1 for width and height keeps the popup's current size, and only its
				// position changes.
				container.update(x, y, -1, -1);
			} else {
				// Gravity 0 makes x and y plain window coordinates.
				container.showAtLocation(mTextView, 0, x, y);
			}
		} else {
			View contentView = container.getContentView();
			contentView.setVisibility(View.INVISIBLE);
		}
	}
	
	private void initDefaultDrawable() {
		if (mDrawableLtr == null) {
			mDrawableLtr = mContext.getResources().getDrawable(R.drawable.text_select_handle_left);
		}
		if (mDrawableRtl == null) {
			mDrawableRtl = mContext.getResources().getDrawable(R.drawable.text_select_handle_right);
		}
    }
	
	private void initContainer() {
		mStartContainer = new ArrowPopup();
		mStartContainer.setFocusable(true);
		mStartContainer.setContentView(new ArrowView(mContext, mDrawableLtr, true));
		
		mEndContainer = new ArrowPopup();
		mStartContainer.setFocusable(true);
		mEndContainer.setContentView(new ArrowView(mContext, mDrawableRtl, false));
	}

	/**
	 * A handle view that draws its drawable at intrinsic size and turns drags into selection
	 * changes for the text view.
	 */
	private class ArrowView extends View {
		private final Drawable drawable;
		private boolean reversed;
		private float downX, downY;
		/**
		 * -1 means the press did not land on either end of the selection, and moves are then
		 * ignored.
		 */
		private int anchorOffset = -1;
		private int otherOffset = -1;
		private final boolean isStartHandle;

		public ArrowView(Context context, Drawable drawable, boolean isStartHandle) {
			super(context);
			this.drawable = drawable;
			this.isStartHandle = isStartHandle;
		}
		
		public int getInstrinsicWidth() {
			return drawable.getIntrinsicWidth();
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mTouchingArrow = true;
				downX = ev.getX();
				downY = ev.getY();
				// Starts true for the start handle, so offsetForEvent adds the handle width and
				// makes up for the start handle sitting left of its offset.
				reversed = isStartHandle;
				int offset = offsetForEvent(ev);
				int start = mTextView.getSelectionStart();
				int end = mTextView.getSelectionEnd();
				// The end whose offset matches the press becomes the moving anchor, and the other
				// end stays fixed.
				if (offset == start) {
					anchorOffset = start;
					otherOffset = end;
				} else if (offset == end) {
					anchorOffset = end;
					otherOffset = start;
				} else {
					anchorOffset = -1;
					otherOffset = -1;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mTouchingArrow = false;
				if (mArrowDragListener != null) {
					mArrowDragListener.onSelectionArrowDragFinish();
				}
				reversed = isStartHandle;
				break;
			case MotionEvent.ACTION_MOVE:
				if (anchorOffset == -1) {
					return false;
				}
				offset = offsetForEvent(ev);
				if (offset != -1 && offset != anchorOffset) {
					// Crossing the fixed end flips reversed and recomputes the offset with the
					// other width correction. For example, an end handle with the fixed end at 10
					// that is dragged to 6 turns reversed on and measures again.
					if (offset < otherOffset && !reversed) {
						reversed = true;
						offset = offsetForEvent(ev);
					} else if (offset > otherOffset && reversed) {
						reversed = false;
						offset = offsetForEvent(ev);
					}
					anchorOffset = offset;
					// The fixed end is passed first, so the selection may run backwards;
					// updatePosBySelection swaps the ends when placing the handles.
					Selection.setSelection((Spannable)mTextView.getText(), otherOffset, anchorOffset);
				}
				break;
			}
			return false;
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mTouchingArrow = true;
				downX = ev.getX();
				downY = ev.getY();
				reversed = isStartHandle;
				int offset = offsetForEvent(ev);
				int start = mTextView.getSelectionStart();
				int end = mTextView.getSelectionEnd();
				if (offset == start) {
					anchorOffset = start;
					otherOffset = end;
				} else if (offset == end) {
					anchorOffset = end;
					otherOffset = start;
				} else {
					anchorOffset = -1;
					otherOffset = -1;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mTouchingArrow = false;
				if (mArrowDragListener != null) {
					mArrowDragListener.onSelectionArrowDragFinish();
				}
				reversed = isStartHandle;
				break;
			case MotionEvent.ACTION_MOVE:
				if (anchorOffset == -1) {
					return false;
				}
				offset = offsetForEvent(ev);
				if (offset != -1 && offset != anchorOffset) {
					if (offset < otherOffset && !reversed) {
						reversed = true;
						offset = offsetForEvent(ev);
					} else if (offset > otherOffset && reversed) {
						reversed = false;
						offset = offsetForEvent(ev);
					}
					anchorOffset = offset;
					Selection.setSelection((Spannable)mTextView.getText(), otherOffset, anchorOffset);
				}
				break;
			}
			// Returning true claims the whole gesture, so this view keeps receiving the move and
			// up events after the down.
			return true;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Measure specs are ignored, and the view is always exactly the size of its drawable.
			setMeasuredDimension(
				drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		}

		@Override
		protected void onDraw(Canvas canvas) {
			drawable.setBounds(0, 0, mRight - mLeft, mBottom - mTop);
			drawable.draw(canvas);
		}

		/**
		 * Raw screen coordinates, minus where the finger first pressed inside the handle and minus
		 * the text view's screen origin, give the handle's corner in text-view coordinates. A raw
		 * (300, 500), a press at (10, 4) and a view at (100, 200) give (190, 296).
		 */
		private int offsetForEvent(MotionEvent event) {
			float rawX = event.getRawX();
			float rawY = event.getRawY();
			final int[] displayCoordinates = new int[2];
			mTextView.getLocationOnScreen(displayCoordinates);
			mTextView.getX();
			rawX = rawX - downX - displayCoordinates[0];
			rawY = rawY - downY - displayCoordinates[1];
			
			if (reversed) {
				rawX += getInstrinsicWidth();
			}
			
			// The handle's top sits at the line bottom, so moving the probe 5 pixels up puts it
			// back inside the text line.
			rawY -= 5;
			return mTextView.getOffsetForPosition(rawX, rawY);
		}
	}
	
	/**
	 * Uses the platform text-select-handle window style. Split touch lets separate pointers reach
	 * different windows, and turning off clipping lets a handle extend past the screen edge.
	 */
	private class ArrowPopup extends PopupWindow {
		public ArrowPopup() {
			super(mContext, null, android.R.attr.textSelectHandleWindowStyle);
			setSplitTouchEnabled(true);
			setClippingEnabled(false);
			setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
			setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
			setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		}

		/**
		 * Prefers the drawable's intrinsic width, which does not depend on layout having run, and
		 * falls back to the laid-out width for any other content.
		 */
		public int getIntrinsicWidth() {
			View contentView = getContentView();
			if (contentView == null) {
				return 0;
			} else if (contentView instanceof ArrowView) {
				return ((ArrowView)contentView).getInstrinsicWidth();
			}
			return contentView.getWidth();
		}
	}
}
