/*
 * Stand-in for com.ice.animation.Animation (the "ice" OpenGL ES 2 mini engine that the notepad's ScaleAnimator draws
 * with). Real timing: attach() works out how far the animation is from the time of its first attach and hands that fraction to onAttach.
 */
package com.ice.animation;

import android.os.SystemClock;

public abstract class Animation {
    private final long duration;
    private long startTime = -1;
    private boolean completed;

    public Animation(long duration) {
        this.duration = duration;
    }

    public void attach() {
        long now = SystemClock.uptimeMillis();
        if (startTime < 0) {
            startTime = now;
        }
        float percent = duration <= 0 ? 1f : Math.min(1f, (now - startTime) / (float) duration);
        onAttach(percent);
        if (percent >= 1f) {
            completed = true;
        }
    }

    public void detach() {
    }

    public boolean isCompleted() {
        return completed;
    }

    protected abstract void onAttach(float percent);
}
