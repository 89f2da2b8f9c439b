/*
 * Lets a host receive a Fragment instance passed back through setLostFragment.
 */
package com.dorratra.module.oa.base;

import android.support.v4.app.Fragment;

/**
 * 设置丢失的Fragment实例
 */
public interface HandleLostFragment {

    void setLostFragment(Fragment lostFragment);
}
