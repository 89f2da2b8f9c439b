/*
 * Holds one object across activity recreation such as screen rotation by keeping this fragment
 * instance alive.
 */
package com.lornevan.enote.notepad.logic.cache;

import android.app.Fragment;
import android.os.Bundle;

/**
 * 在屏幕旋转时保持对象值
 */
public class RetainFragment extends android.app.Fragment {
    private Object mObject;

    public RetainFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the framework keep this instance, and so mObject, when the activity is recreated.
        setRetainInstance(true);
    }

    public void setObject(Object object) {
        mObject = object;
    }

    public Object getObject() {
        return mObject;
    }
}
