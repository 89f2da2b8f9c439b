/*
 * Tracks every Activity between its creation and destruction through lifecycle callbacks
 * registered in onCreate, and can finish all tracked activities but one. The list is shared
 * between callbacks and exitOther, so every access locks the list.
 */
package com.dorratra.androidfwk.utils.xmpp.im;

import android.app.Activity;
import android.os.Bundle;

import com.dorratra.androidfwk.DLApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 带即时通讯的Application基类：记录当前存活的Activity，切换账号等场合可关闭其余页面
 */
public class DLIMApplication extends DLApplication {

	/** 已创建且未销毁的Activity，按创建顺序 */
	private final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Registration happens after super.onCreate, and only activities created after this point
		// are tracked.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				synchronized (activities) {
					activities.add(activity);
				}
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				synchronized (activities) {
					activities.remove(activity);
				}
			}
		});
	}

	/**
	 * 关闭除current以外的所有Activity
	 */
	public void exitOther(Activity current) {
		List<Activity> others;
		synchronized (activities) {
			// A snapshot is taken so finish() runs without holding the lock and without iterating
			// a list that destroy callbacks change.
			others = new ArrayList<Activity>(activities);
		}
		for (Activity activity : others) {
			// Activities already finishing are skipped so finish() is not called on them twice.
			if (activity != current && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
