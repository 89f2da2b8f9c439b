/*
 * Defines a contract for animations built from a duration: an animation can be started and asked
 * whether it is over, and it notifies each registered Listener through onComplete.
 */
package com.lornevan.enote.notepad.widget.animation;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public interface AnimatorFactory {

	Animation build(long duration);

	interface Animation {
		/**
		 * Shared interpolator instances that implementations can reuse.
		 */
		Interpolator ACCELERATOR = new AccelerateInterpolator();
		Interpolator DECELERATOR = new DecelerateInterpolator();
		Interpolator LINEAR = new LinearInterpolator();

		void start();

		void addListener(Listener listener);

		boolean isOver();
	}

	interface Listener {
		void onComplete();
	}
}
