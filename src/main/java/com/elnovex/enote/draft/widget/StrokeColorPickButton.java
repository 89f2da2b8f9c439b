/*
 * Offers the five colors in COLORS as rounded swatches and remembers the chosen one in mColor.
 * refreshView() throws away all children and builds one ColorButton per palette entry. Each swatch
 * decides, in its constructor only, whether it is the selected one by comparing its color with the
 * outer mColor. A click calls setColor, which stores the color and rebuilds every swatch so the
 * highlight moves. getColor returns the last stored value.
 */
package com.elnovex.enote.draft.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnovex.enote.draft.R;

public class StrokeColorPickButton extends LinearLayout {

    private int[] COLORS = { 0xFFB81D1D, 0xFF132852, 0xFFC4541C, 0xFF000000, 0xFF3F3F3F };

    /**
     * Starts as the first palette entry. setColor takes any int, and a value not in COLORS leaves
     * no swatch highlighted.
     */
    private int mColor = COLORS[0];

    public StrokeColorPickButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshView();
    }

    public void setColor(int color) {
        this.mColor = color;
        refreshView();
    }

    public int getColor() {
        return mColor;
    }

    private void refreshView() {
        // A full rebuild is needed because the highlight is fixed when each ColorButton is
        // constructed.
        removeAllViews();

        int space = mContext.getResources().getDimensionPixelSize(
                R.dimen.setting_stroke_color_pick_space);
        int width = mContext.getResources().getDimensionPixelSize(
                R.dimen.setting_stroke_color_bt_width);
        int height = mContext.getResources().getDimensionPixelSize(
                R.dimen.setting_stroke_color_bt_height);
        for (int color : COLORS) {
            ImageView colorImage = new ColorButton(mContext, color, width,
                    height);
            // ColorButton's constructor already set LinearLayout params, so this cast holds, and
            // the margin is changed on that same object before addView.
            LayoutParams params = (LayoutParams) colorImage.getLayoutParams();
            params.rightMargin = space;
            addView(colorImage);
        }
    }

    private class ColorButton extends ImageView implements
            View.OnClickListener, OnTouchListener {

        private int mColor;

        public ColorButton(Context context, int color, int width, int height) {
            super(context);
            mColor = color;
            // Eight radii, an x and a y for each of the four corners, give 10 px rounded corners.
            // The null inner arguments make a filled shape.
            float[] outerR = new float[] { 10, 10, 10, 10, 10, 10, 10, 10 };
            RoundRectShape bg = new RoundRectShape(outerR, null, null);
            ShapeDrawable shapeDrawable = new ShapeDrawable(bg);
            shapeDrawable.setIntrinsicWidth(width);
            shapeDrawable.setIntrinsicHeight(height);
            Paint paint = shapeDrawable.getPaint();
            paint.setColor(color);
            setImageDrawable(shapeDrawable);
            // Highlight the currently selected color
            if (StrokeColorPickButton.this.mColor == color) {
                // The selected swatch also gets a blue rounded background. The 3 px padding set
                // below leaves it visible as a frame around the color.
                shapeDrawable = new ShapeDrawable(bg);
                shapeDrawable.setIntrinsicWidth(width);
                shapeDrawable.setIntrinsicHeight(height);
                paint = shapeDrawable.getPaint();
                paint.setColor(Color.parseColor("#33B5E5"));
                setBackgroundDrawable(shapeDrawable);
            }
            // A weight of 0 keeps each swatch at its fixed dimension size instead of sharing
            // leftover space.
            LayoutParams params = new LayoutParams(width, height, 0);
            setLayoutParams(params);
            setPadding(3, 3, 3, 3);

            setOnClickListener(this);
            setOnTouchListener(this);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                // Dims the swatch to 0.8 while a down or move stays inside its bounds, and
                // restores it otherwise. Returning false lets the event go on to click handling,
                // so onClick still fires.
                if (x > 0 && x < v.getWidth() && y > 0 && y < v.getHeight()) {
                    v.setAlpha(0.8f);
                } else {
                    v.setAlpha(1f);
                }
            } else {
                v.setAlpha(1f);
            }
            return false;
        }

        @Override
        public void onClick(View v) {
            // This rebuilds the whole row and replaces this button with a new one.
            StrokeColorPickButton.this.setColor(mColor);
        }

    }

}
