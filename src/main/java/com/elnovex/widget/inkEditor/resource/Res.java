/*
 * Builds every drawable of this editor widget once, when the class is first used, by passing one
 * base path and a file name to the shared loader in another Res class. Plain images go through
 * getDrawable and nine-patch images through get9Drawable. The three button drawables each combine
 * a normal and a pressed nine-patch into a StateListDrawable, so one object can show either image
 * depending on the view's state.
 */
package com.elnovex.widget.inkEditor.resource;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public final class Res {

    /**
     * A constant string, so it is set before any of the drawable initializers below run.
     */
    private static final String basePath = "/com/elnovex/widget/inkEditor/resource/";

    public static final Drawable northeast_up = loadDrawable("eben_selection_northeast_up2.png");
    public static final Drawable northeast_down = loadDrawable("eben_selection_northeast_down2.png");
    public static final Drawable northwest_up = loadDrawable("eben_selection_northwest_up2.png");
    public static final Drawable northwest_down = loadDrawable("eben_selection_northwest_down2.png");
    public static final Drawable southeast_up = loadDrawable("eben_selection_southeast_up2.png");
    public static final Drawable southeast_down = loadDrawable("eben_selection_southeast_down2.png");
    public static final Drawable southwest_up = loadDrawable("eben_selection_southwest_up2.png");
    public static final Drawable southwest_down = loadDrawable("eben_selection_southwest_down2.png");

    public static final Drawable text_box_bg = load9Drawable("eben_text_box_bg.9.png");

    public static final Drawable button_left = createButtonDrawable("eben_candidate_button_left");
    public static final Drawable button_middle = createButtonDrawable("eben_candidate_button_middle");
    public static final Drawable button_right = createButtonDrawable("eben_candidate_button_right");

    private static Drawable loadDrawable(String name) {
        return com.elnovex.resource.Res.getDrawable(basePath, name);
    }

    private static Drawable load9Drawable(String name) {
        return com.elnovex.resource.Res.get9Drawable(basePath, name);
    }

    /**
     * StateListDrawable uses the first entry whose states all match. For example, a pressed,
     * enabled button skips the focused entry, matches the pressed one and shows the press image.
     * The empty set matches any state, so it has to stay last or it would hide the entries after
     * it.
     */
    private static Drawable createButtonDrawable(String baseName) {
        // Both images are nine-patches, built from one base name plus a suffix.
        Drawable normalDrawable = load9Drawable(baseName + "_normal2.9.png");
        Drawable pressDrawable = load9Drawable(baseName + "_press2.9.png");
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] {
                android.R.attr.state_focused
        }, pressDrawable);
        stateListDrawable.addState(new int[] {
                android.R.attr.state_pressed
        }, pressDrawable);
        stateListDrawable.addState(new int[] {
                android.R.attr.state_enabled
        }, normalDrawable);
        stateListDrawable.addState(new int[] {
        }, normalDrawable);
        return stateListDrawable;
    }
    
    public static String getString(String name) {return null;}

}
