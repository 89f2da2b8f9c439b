/*
 * Plays a scale-out animation from a page's rectangle to the window bounds using the paper from
 * GDef. It records in a flag that an animation was started; callers read and reset that flag
 * through isAnimation and setAnimation.
 */
package com.lornevan.enote.notepad.browser;

import android.content.Context;
import android.graphics.Rect;

import com.lornevan.enote.notepad.app.DeviceInfo;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.widget.animation.AnimatorFactory;
import com.lornevan.enote.notepad.widget.animation.ScaleAnimator;

public class PageAnimationController {
    private Context context;
    private boolean isAnimation;

    public boolean isAnimation() {
        return isAnimation;
    }

    public void setAnimation(boolean isAnimation) {
        this.isAnimation = isAnimation;
    }

    public PageAnimationController(Context context) {
        this.context = context;
    }

    public void startAnimation(Rect rect) {
        // The flag is set even when rect is null and nothing animates; within this class only
        // setAnimation clears it, and completion does not.
        isAnimation = true;
        if (rect == null) {
            return;
        }
        final ScaleAnimator animator = new ScaleAnimator(context);
        try {
            AnimatorFactory.Animation anim = animator.makeScaleOut(GDef.getPaper(), rect, DeviceInfo.WindowRect);

            anim.addListener(new AnimatorFactory.Listener() {
                @Override
                public void onComplete() {
                    // The animator is dismissed once the animation completes; exceptions while
                    // building or starting it are only printed.
                    animator.dismiss();
                }
            });
            anim.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
