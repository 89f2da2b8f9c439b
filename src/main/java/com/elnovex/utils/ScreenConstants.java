/*
 * Classifies the current multi-window layout of an activity into static fields that other code
 * reads. splitScreenStatus first resets the fields. Then, on API 24 and later in multi-window
 * mode, it divides the display size by fixed reference sizes and compares the ratios with
 * thresholds of 0.4, 0.6 and 0.9. A wide window records orientation 1 and a height class, a tall
 * one records orientation 2 and a width class, and anything else keeps the reset values. Nothing
 * is recomputed automatically, so the fields hold the result of the last call.
 */
package com.elnovex.utils;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;

public class ScreenConstants {

    /**
     * 0 when not classified, otherwise one of the SCREEN_HEIGHT_* codes (1 to 3) or SCREEN_WIDTH_*
     * codes (4 to 6).
     */
    public static int SCREEN_STATUS=0;
    /**
     * 0 when not classified, 1 when the window spans over 0.9 of the reference width, 2 when it
     * spans over 0.9 of the reference height.
     */
    public static int HorizontalOrVertical=0;

    public static boolean isSplitScreen = false;

    public static final int SCREEN_WIDTH_SHORT = 4;
    public static final int SCREEN_WIDTH_MIDDLE = 5;
    public static final int SCREEN_WIDTH_LONG = 6;
    public static final int SCREEN_HEIGHT_SHORT = 1;
    public static final int SCREEN_HEIGHT_MIDDLE = 2;
    public static final int SCREEN_HEIGHT_LONG = 3;

    /**
     * Reference divisors for the ratios; in the narrow-window branch SCREEN_HEIGHT_FULL also
     * divides the width, and SCREEN_HEIGHT_SPLIT divides the height.
     */
    public static final float SCREEN_WIDTH_FULL = 1536;
    public static final float SCREEN_HEIGHT_FULL = 1952;
    public static final float SCREEN_HEIGHT_SPLIT = 1440;

    public static final float SCREEN_HEIGHT_SHORT_VALUE = 688;
    public static final float SCREEN_HEIGHT_MIDDLE_VALUE = 990;
    public static final float SCREEN_HEIGHT_LONG_VALUE = 1292;

    public static final float SCREEN_WIDTH_SHORT_VALUE = 689;
    public static final float SCREEN_WIDTH_MIDDLE_VALUE = 1014;
    public static final float SCREEN_WIDTH_LONG_VALUE = 1339;

    /**
     * Class boundaries use strict comparisons, so a ratio exactly equal to 0.4 or 0.6 matches no
     * class and leaves SCREEN_STATUS at 0.
     */
    public static final float SHORT_THRESHOLD_VALUE = 0.4f;
    public static final float LONG_THRESHOLD_VALUE = 0.6f;
    public static final float UP_LIMIT_THRESHOLD_VALUE = (float) 0.9;
    
    public static void splitScreenStatus(Activity activity) {
        // Resetting first makes every early return or unmatched case leave 0, 0, false rather than
        // the previous result.
        HorizontalOrVertical = 0;
        SCREEN_STATUS = 0;
        isSplitScreen = false;
        float thresholdHeight = 0;
        float thresholdWidth = 0;
        // isInMultiWindowMode exists only from API 24, so older devices keep the reset values.
        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
            if (activity.isInMultiWindowMode()) {
                int width = 0, height = 0;
                Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
                Point outSize = new Point();
                defaultDisplay.getSize(outSize);
                width = outSize.x;
                height = outSize.y;
                Log.d("ScreenConstants",  "width = " + width + ",height = " + height);
                // A window at least as large as both references is not treated as split; that case
                // resets and returns in the else branch below.
                if ((width < ScreenConstants.SCREEN_WIDTH_FULL || height < ScreenConstants.SCREEN_HEIGHT_FULL)) {
                    // Widths of 2048 or more are also rejected and reset.
                    if (width < 2048) {
                        isSplitScreen = true;
                        thresholdWidth = width / SCREEN_WIDTH_FULL;
                        thresholdHeight = height / SCREEN_HEIGHT_FULL;
                        Log.i("Scre  enConstants", "thresholdWidth:" + thresholdWidth + "thresholdHeight:" + thresholdHeight);
                        // Wide window: over 0.9 of the reference width. Example: 1536 x 900 gives
                        // a width ratio of 1.0, so orientation is 1, and a height ratio of
                        // 900/1952 ≈ 0.46, which is middle (2).
                        if (thresholdWidth > UP_LIMIT_THRESHOLD_VALUE) {
                            ScreenConstants.HorizontalOrVertical = 1;
                            if (thresholdHeight < SHORT_THRESHOLD_VALUE) {
                                ScreenConstants.SCREEN_STATUS = SCREEN_HEIGHT_SHORT;
                            } else if (thresholdHeight > SHORT_THRESHOLD_VALUE && thresholdHeight < LONG_THRESHOLD_VALUE) {
                                ScreenConstants.SCREEN_STATUS = SCREEN_HEIGHT_MIDDLE;
                            } else if (thresholdHeight > LONG_THRESHOLD_VALUE) {
                                ScreenConstants.SCREEN_STATUS = SCREEN_HEIGHT_LONG;
                            }
                        } else {//width < 0.9
                            // Narrow window: the ratios are recomputed against other references.
                            // Example: 760 x 1400 gives a height ratio of 1400/1440 ≈ 0.97 and a
                            // width ratio of 760/1952 ≈ 0.39, so the check below sets orientation
                            // 2 and width short (4).
                            thresholdHeight = height / SCREEN_HEIGHT_SPLIT;
                            thresholdWidth = width / SCREEN_HEIGHT_FULL;
                            Log.i("ScreenConstants", "thresholdWidth change:" + thresholdWidth + "thresholdHeight:" + thresholdHeight);
                        }
                        // Runs after either branch, so a window passing both 0.9 checks ends with
                        // orientation 2 and a width class, overwriting the height class set above.
                        if (thresholdHeight > UP_LIMIT_THRESHOLD_VALUE) {
                            ScreenConstants.HorizontalOrVertical = 2;
                            if (thresholdWidth < SHORT_THRESHOLD_VALUE) {
                                ScreenConstants.SCREEN_STATUS = SCREEN_WIDTH_SHORT;
                            } else if (thresholdWidth > SHORT_THRESHOLD_VALUE && thresholdWidth < LONG_THRESHOLD_VALUE) {
                                ScreenConstants.SCREEN_STATUS = SCREEN_WIDTH_MIDDLE;
                            } else if (thresholdWidth > LONG_THRESHOLD_VALUE) {
                                ScreenConstants.SCREEN_STATUS = SCREEN_WIDTH_LONG;
                            }
                        }
                    } else {
                        Log.i("ScreenConstants", "display value exception b:"+width);
                        HorizontalOrVertical=0;
                        SCREEN_STATUS=0;
                        isSplitScreen = false;
                        return;
                    }
                }else{
                    Log.i("~~~ScreenConstants","SCREEN_STATUS:"+ScreenConstants.SCREEN_STATUS+
                            "HorizontalOrVertical:"+ScreenConstants.HorizontalOrVertical+
                            "isSplitScreen:"+isSplitScreen);
                    Log.i("ScreenConstants", "display value exception a:"+width);
                    HorizontalOrVertical=0;
                    SCREEN_STATUS=0;
                    isSplitScreen = false;
                    return;
                }
            }
                // Logged after classification, including when the activity is not in multi-window
                // mode.
                Log.i("ScreenConstants","SCREEN_STATUS:"+ScreenConstants.SCREEN_STATUS+"HorizontalOrVertical:"+ScreenConstants.HorizontalOrVertical);
        }
    }

}
