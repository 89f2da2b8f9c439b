/*
 * A popup window whose content is a LinearLayout holding one paste button, with clicks forwarded
 * to the OnClickPasteButtonListener set on it. setPosition measures the content without
 * constraints, sizes the window to fit it, and either moves the popup if it is showing or shows it
 * with its top-left at the anchor.
 */
package com.elnovex.widget.ui;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * 粘贴按钮弹出窗口
 */
public class PasteButtonView extends PopupWindow {
    private final PasteButtonEditor editor;

    public PasteButtonView(Context context) {
        super(context);
        // Any visible background comes from the button, set through setBackground.
        setBackgroundDrawable(null);
        this.editor = new PasteButtonEditor(context);
        setContentView(this.editor);
    }

    public void setBackground(Drawable drawable){
        this.editor.setBackground(drawable);
    }

    public void setOnClickPasteButtonListener(OnClickPasteButtonListener listener){
        this.editor.setPasteListener(listener);
    }

    /**
     * 测量按钮大小后，在指定位置显示或更新弹出窗口。
     */
    public void setPosition(RectF anchor){
        // An UNSPECIFIED spec lets the button take its natural size, which then becomes the window
        // size.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        this.editor.measure(spec, spec);
        int width = this.editor.getMeasuredWidth();
        int height = this.editor.getMeasuredHeight();

        setWidth(width);
        setHeight(height);

        // update with -1 for width and height leaves the size as it is and only moves the popup.
        // Gravity LEFT|TOP places the anchor's left and top at the window's top-left.
        if (isShowing())
            update((int)anchor.left, (int)anchor.top, -1, -1);
        else
            showAtLocation(this.getContentView(), Gravity.LEFT | Gravity.TOP, (int)anchor.left, (int)anchor.top);
    }

    /**
     * 包含粘贴按钮的布局
     */
    private static class PasteButtonEditor extends LinearLayout{
        //粘贴
        private static final int PASTE_BUTTON_ID = 11;
        private OnClickPasteButtonListener pasteListener;
        protected Button pasteButton = null;

        public PasteButtonEditor(Context context){
            super(context);
            
            LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT);
            pasteButton = new Button(context);
            pasteButton.setId(PASTE_BUTTON_ID);
            addView(pasteButton, layoutParams);
            
            // set the prompt text color
            pasteButton.setTextColor(0xFFFFFFFF);
            pasteButton.setText("粘贴");        
            pasteButton.setGravity(Gravity.CENTER);
            pasteButton.setVisibility(VISIBLE);

            pasteButton.setOnClickListener(new OnClickListener() {          
                @Override
                public void onClick(View v) {
                    // setOnClickPasteButtonListener must be called before the button can be
                    // clicked.
                    pasteListener.doPaste();
                }
            });
        }

        public void setBackground(Drawable drawable){
            pasteButton.setBackground(drawable);
        }

        public void setPasteListener(OnClickPasteButtonListener listener){
            this.pasteListener = listener;
        }
        
    }

    /**
     * 粘贴按钮点击回调
     */
    public static interface OnClickPasteButtonListener{
        public void doPaste();
    }
}
