/*
 * A popup of copy, paste, cut and edit buttons placed above a selected area. setShowButton chooses
 * which buttons are visible and their edge backgrounds from one of the style constants, and hides
 * paste whenever the clipboard query returns null. setPosition measures the row, places it above
 * the given bounds and either shows the popup or moves it. Taps are routed by button id to one
 * OnClickButtonListener.
 */
package com.elnovex.widget.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elnovex.eink.R;
import com.elnovex.eink.util.ClipBoardUtils;

public class CopyPasteAndExtendView extends PopupWindow {

    /**
     * Values accepted by setShowButton; any other value hides every button.
     */
    public static int STYLES_COPY_AND_CUT_ATTRS = 1;
    public static int STYLES_COPY_AND_CUT_PASTE_ATTRS = 2;
    public static int COPY_AND_CUT_ATTRS = 3;
    public static int PASTE_ATTRS = 4;
    public static int EDIT_ATTRS = 5;

    public interface OnClickButtonListener {
        void doPaste();

        void doCopy();

        void doCut();

        void doEdit();
    }

    /**
     * Inner class so the constructor can write the outer buttonHeight from drawable sizes.
     */
    private class CopyPasteButtonEditor extends LinearLayout {

        private final static int STYLE_BUTTON_ID = 10;

        private final static int COPY_BUTTON_ID = 11;

        private final static int PASTE_BUTTON_ID = 12;

        private final static int CUT_BUTTON_ID = 13;

        private final static int EDIT_BUTTON_ID = 14;

        /**
         * Must be set before any tap, because the click handler calls it without a null check.
         */
        private OnClickButtonListener pasteListener;

        private boolean showStyle = false;

        private boolean showCopy = false;

        private boolean showPaste = false;

        private boolean showCut = false;
        
        private boolean showEdit = false;

        protected Button pasteButton = null;

        protected Button styleButton = null;

        protected Button copyButton = null;

        protected Button cutButton = null;
        
        protected Button editButton = null;
        //1 图表 2数学工具
        private int showButtonType = 0;

        private final OnClickListener clickListener = new OnClickListener() {
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                case PASTE_BUTTON_ID:
                    pasteListener.doPaste();
                    break;
                case STYLE_BUTTON_ID:
                    break;
                case COPY_BUTTON_ID:
                    pasteListener.doCopy();
                    break;
                case CUT_BUTTON_ID:
                    pasteListener.doCut();
                    break;
                case EDIT_BUTTON_ID:
                    pasteListener.doEdit();
                    break;
                }
            }
        };

        public CopyPasteButtonEditor(Context context) {
            super(context);
            Drawable centerDrawable = context.getResources().getDrawable(
                    R.drawable.btn_left_press);
            int h = centerDrawable.getIntrinsicHeight();
            int w = centerDrawable.getIntrinsicWidth();
            // Outer field initialisers have run before buttonEditor is built, so extraHeight is 30
            // here and buttonHeight becomes the drawable height plus 30.
            buttonHeight = h + extraHeight;
            Drawable drawable = context.getResources().getDrawable(
                    R.drawable.btn_center_press);
            int w1 = drawable.getIntrinsicWidth();
            // Copy, cut and style buttons take the left drawable's width; paste and edit take the
            // centre drawable's width; all share its height.
            LayoutParams params = new LayoutParams(w, h);
            LayoutParams params1 = new LayoutParams(w1, h);
            
            Button btnStyle = new Button(context);
            btnStyle.setId(STYLE_BUTTON_ID);
            addView(btnStyle, params);
            styleButton = btnStyle;
            styleButton.setTextColor(Color.WHITE);
            styleButton.setText("样式");
            styleButton.setVisibility(View.VISIBLE);
            styleButton.setOnClickListener(clickListener);

            // Child order is style, copy, paste, edit, cut, so copy sits left and cut right of
            // paste, matching the left, centre and right backgrounds.
            Button btnCopy = new Button(context);
            btnCopy.setId(COPY_BUTTON_ID);
            addView(btnCopy, params);
            copyButton = btnCopy;
            copyButton.setTextColor(Color.WHITE);
            copyButton.setText(context.getString(R.string.copy));
            copyButton.setVisibility(View.VISIBLE);
            copyButton.setOnClickListener(clickListener);

            Button btnPaste = new Button(context);
            btnPaste.setId(PASTE_BUTTON_ID);
            addView(btnPaste, params1);
            pasteButton = btnPaste;
            pasteButton.setTextColor(Color.WHITE);
            pasteButton.setText(context.getString(R.string.paste));
            pasteButton.setVisibility(View.VISIBLE);
            pasteButton.setOnClickListener(clickListener);

            Button btnEdit = new Button(context);
            btnEdit.setId(EDIT_BUTTON_ID);
            addView(btnEdit, params1);
            editButton = btnEdit;
            editButton.setTextColor(Color.WHITE);
            editButton.setText(context.getString(R.string.edit));
            editButton.setPadding(50, -10, 0, 0);
            editButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(clickListener);
            
            Button btnCut = new Button(context);
            btnCut.setId(CUT_BUTTON_ID);
            addView(btnCut, params);
            cutButton = btnCut;
            cutButton.setTextColor(Color.WHITE);
            cutButton.setText(context.getString(R.string.cut));
            cutButton.setVisibility(View.VISIBLE);
            cutButton.setOnClickListener(clickListener);
        }

        @Override
        public void setBackground(Drawable d) {
            pasteButton.setBackground(d);
        }

        public void setPasteListener(OnClickButtonListener listener) {
            pasteListener = listener;
        }

        /**
         * All flags are reset first so each call fully decides visibility instead of adding to an
         * earlier one.
         */
        public void showCopyPasteExtend(int style) {
            showStyle = false;
            showCopy = false;
            showCut = false;
            showPaste = false;
            showEdit = false;
            if (style == STYLES_COPY_AND_CUT_ATTRS) {
                showCopy = true;
                showCut = true;
                copyButton.setBackgroundResource(R.drawable.btn_left_selector);
                cutButton.setBackgroundResource(R.drawable.btn_right_selector);
                // Paste joins copy and cut only when the clipboard query returns non-null; this
                // also sets its centre background.
                if (null != ClipBoardUtils.paste(getContext(), 0)) {
                    showPaste = true;
                    pasteButton
                            .setBackgroundResource(R.drawable.btn_center_selector);
                }
            } else if (style == STYLES_COPY_AND_CUT_PASTE_ATTRS) {
                showCopy = true;
                showCut = true;
                showPaste = true;
                copyButton.setBackgroundResource(R.drawable.btn_left_selector);
                cutButton.setBackgroundResource(R.drawable.btn_right_selector);
                pasteButton.setBackgroundResource(R.drawable.btn_center_selector);
            } else if (style == COPY_AND_CUT_ATTRS) {
                showCopy = true;
                showCut = true;
                copyButton.setBackgroundResource(R.drawable.btn_left_selector);
                cutButton.setBackgroundResource(R.drawable.btn_right_selector);
            } else if (style == PASTE_ATTRS) {
                showPaste = true;
                pasteButton.setBackgroundResource(R.drawable.btn_only_selector);
            }else if(style == EDIT_ATTRS){
                showEdit = true;
                if(1 == showButtonType){
                    editButton.setBackgroundResource(R.drawable.btn_chart_selector);
                }else if(2 == showButtonType){
                    editButton.setBackgroundResource(R.drawable.btn_math_selector);
                }
            }
            // Runs after every branch, so paste is hidden while the clipboard query returns null
            // even for the styles that request paste.
            if (null == ClipBoardUtils.paste(getContext(), 0)) {
                showPaste = false;
            }
            // Hidden buttons use GONE so the row closes up and the measured width shrinks.
            if (showStyle) {
                styleButton.setVisibility(View.VISIBLE);
            } else {
                styleButton.setVisibility(View.GONE);
            }
            if (showCopy) {
                copyButton.setVisibility(View.VISIBLE);
            } else {
                copyButton.setVisibility(View.GONE);
            }
            if (showCut) {
                cutButton.setVisibility(View.VISIBLE);
            } else {
                cutButton.setVisibility(View.GONE);
            }
            if (showPaste) {
                pasteButton.setVisibility(View.VISIBLE);
            } else {
                pasteButton.setVisibility(View.GONE);
            }
            if (showEdit) {
                editButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.GONE);
            }
        }

        public void setShowButtonType(int buttonType) {
            showButtonType = buttonType;
        }
    }

    public void setShowButton(int style) {
        buttonEditor.showCopyPasteExtend(style);
    }

    /**
     * Default until the editor constructor overwrites it; setPosition lifts the popup by this
     * amount.
     */
    private int buttonHeight = 60;

    private int extraHeight = 30;

    public CopyPasteAndExtendView(Context context) {
        super(context);
        setBackgroundDrawable(null);
        buttonEditor = new CopyPasteButtonEditor(context);
        this.setContentView(buttonEditor);
    }

    public int getButtonHeight() {
        return buttonHeight;
    }

    private final CopyPasteButtonEditor buttonEditor;

    /**
     * Returns the live rectangle, so callers see later setPosition changes.
     */
    public RectF getPasteRectF() {
        return pasteRect;
    }

    private RectF pasteRect = new RectF();

    public Rect getSelectNodeRect() {
        return selectNodeRect;
    }

    private Rect selectNodeRect = new Rect();

    public void setBackground(Drawable d) {
        buttonEditor.setBackground(d);
    }

    public void setOnClickButtonListener(OnClickButtonListener listener) {
        buttonEditor.setPasteListener(listener);
    }

    /**
     * Must follow setShowButton, because measuring counts only visible buttons.
     */
    public void setPosition(RectF bounds) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        buttonEditor.measure(spec, spec);
        int w = buttonEditor.getMeasuredWidth();
        int h = buttonEditor.getMeasuredHeight();
        setWidth(w);
        setHeight(h);
        // With null bounds the last pasteRect is reused.
        if (null != bounds) {
            pasteRect.set(bounds);
            // Top is raised by buttonHeight; left is centred when bounds are wider: left 100,
            // width 400, w 200 gives left 100 + (400 - 200) / 2 = 200.
            pasteRect.top = pasteRect.top - buttonHeight;
            if (pasteRect.width() > w) {
                pasteRect.left = pasteRect.left
                        + (pasteRect.width() - w) / 2;
            }
        }
        if (isShowing()) {
            update((int) pasteRect.left, (int) pasteRect.top, w, h);
        } else {
            // showAtLocation takes its window token from this parent; the content view is not yet
            // attached to a window, so the Activity's decor view is used when the context is an
            // Activity.
            View parent = getContentView();
            if (parent.getContext() instanceof Activity) {
                parent = ((Activity) parent.getContext()).getWindow().getDecorView();
            }
            showAtLocation(parent, Gravity.LEFT | Gravity.TOP,
                    (int) pasteRect.left, (int) pasteRect.top);
        }
    }

    public void setSelectNodeRect(Rect bounds) {
        selectNodeRect.set(bounds);
    }

    public void setShowButtonType(int buttonType) {
        buttonEditor.setShowButtonType(buttonType);
    }
}
