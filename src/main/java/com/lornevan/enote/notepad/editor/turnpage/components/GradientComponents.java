/*
 * Builds eight linear gradient drawables once, in the constructor, and hands them out for drawing
 * page-turn shadows. They form four pairs: back-side shadow, vertical-edge front shadow,
 * horizontal-edge front shadow and fold crease. Both members of a pair share one color array and
 * differ only in orientation. Each getter picks one member of its pair from a boolean and returns
 * the same shared instance every time, so bounds or alpha a caller sets on it persist for the next
 * caller.
 */
package com.lornevan.enote.notepad.editor.turnpage.components;

import android.graphics.drawable.GradientDrawable;

/** 渐变背景 */
public class GradientComponents {

    // 背面背景翻页时的颜色
    private GradientDrawable mBackShadowDrawableRL;
    private GradientDrawable mBackShadowDrawableLR;

    // 竖直方向翻页时的两端的颜色
    private GradientDrawable mFrontShadowDrawableVLR;
    private GradientDrawable mFrontShadowDrawableVRL;

    // 水平方向翻页时的颜色.
    private GradientDrawable mFrontShadowDrawableHTB;
    private GradientDrawable mFrontShadowDrawableHBT;

    // 翻页时的折痕
    private GradientDrawable mFolderShadowDrawableRL;
    private GradientDrawable mFolderShadowDrawableLR;

    public GradientComponents() {
        // Starts fully transparent and ends at alpha 0x50, so the crease is darkest at the side
        // the orientation names second.
        int[] folderColors = new int[]{0x00333333, 0x50333333};
        mFolderShadowDrawableRL = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, folderColors);
        mFolderShadowDrawableRL.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        mFolderShadowDrawableLR = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, folderColors);
        mFolderShadowDrawableLR.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // Darkest at the first edge (alpha 0xaa) and fading to transparent, the reverse direction
        // of the crease colors.
        int[] backShadowColors = new int[]{0xaa111111, 0x00111111};
        mBackShadowDrawableRL = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, backShadowColors);
        mBackShadowDrawableRL.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        mBackShadowDrawableLR = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, backShadowColors);
        mBackShadowDrawableLR.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // One lighter array (alpha 0x40 fading to 0) is shared by all four front-shadow drawables
        // below.
        int[] frontShadowColors = new int[]{0x40111111, 0x00111111};
        mFrontShadowDrawableVLR = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, frontShadowColors);
        mFrontShadowDrawableVLR.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        mFrontShadowDrawableVRL = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, frontShadowColors);
        mFrontShadowDrawableVRL.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        mFrontShadowDrawableHTB = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, frontShadowColors);
        mFrontShadowDrawableHTB.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        mFrontShadowDrawableHBT = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, frontShadowColors);
        mFrontShadowDrawableHBT.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    /**
     * true gives the LEFT_RIGHT drawable, dark at the left edge; false gives RIGHT_LEFT, dark at
     * the right edge.
     */
    public GradientDrawable getBackShadowDrawable(boolean toRightOrBottom) {
        return toRightOrBottom ? mBackShadowDrawableLR : mBackShadowDrawableRL;
    }

    public GradientDrawable getVShadow(boolean leftOrRight) {
        return leftOrRight ? mFrontShadowDrawableVLR : mFrontShadowDrawableVRL;
    }

    /**
     * true gives TOP_BOTTOM, dark at the top; false gives BOTTOM_TOP, dark at the bottom.
     */
    public GradientDrawable getHShadow(boolean topOrBottom) {
        return topOrBottom ? mFrontShadowDrawableHTB : mFrontShadowDrawableHBT;
    }
    
    /**
     * true gives LEFT_RIGHT, whose crease color is strongest at the right; false mirrors it.
     */
    public GradientDrawable getFolderShadow(boolean mode) {
        return mode ? mFolderShadowDrawableLR : mFolderShadowDrawableRL;
    }
}
