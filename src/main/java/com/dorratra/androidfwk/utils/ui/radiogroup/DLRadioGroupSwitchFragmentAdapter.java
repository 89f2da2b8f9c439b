/*
 * Switches which Fragment is visible in one container when a RadioGroup's checked child changes,
 * mapping the child's position to the same index in the fragment list. The constructor adds the
 * first fragment and registers this object as the group's listener. onCheckedChanged and
 * showFragment both route through showTab, which hides or shows every fragment.
 * obtainFragmentTransaction picks slide animations by comparing the target index with currentTab.
 * Two indices are tracked: mIndexCurrentTab is the tab showTab last showed, and currentTab is the
 * tab used for pausing and for animation direction; they are updated at different points.
 */
package com.dorratra.androidfwk.utils.ui.radiogroup;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.dorratra.androidfwk.R;

import java.util.List;

/**
 * FragmentManger对象切换，基于RadioGroup选择
 */
public class DLRadioGroupSwitchFragmentAdapter implements RadioGroup.OnCheckedChangeListener {
    /**已存在的Fragment*/
    public static final int VALUE_HAS_EXIST = 65;
    /**动画-纵向*/
    public static final int ORIENTAION_VERTICAL = 68;
    /**动画-横向*/
    public static final int ORIENTAION_HORIZONTAL = 69;

    /**用于切换的Fragment列表*/
    private List<Fragment> fragments;
    /**
     * Index into fragments of the tab treated as current for onPause and animation direction; it
     * starts at 0.
     */
    private int currentTab;
    /**填充内容所在的id*/
    private int fragmentContentId;
    private FragmentActivity fragmentActivity;
    private RadioGroup rgs;
    /**
     * -1 means unset, and getAnimationOrientation then falls back to horizontal.
     */
    private int animationOrientation = -1;
    /**额外的OnCheckedListeren*/
    private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

    /**
     * Starts at 0 to match the fragment the constructor shows, so showTab(0) returns at once.
     */
    private int mIndexCurrentTab = 0;

    /**
     * 一个类似将show和hide应用的checkchange
     * 
     * @param activity
     * @param fragments
     * @param fragmentContentId
     * @param rgs
     */
    public DLRadioGroupSwitchFragmentAdapter(FragmentActivity activity, List<Fragment> fragments, 
    		int fragmentContentId, RadioGroup rgs) {
        this.fragments = fragments;
        this.rgs = rgs;
        this.fragmentActivity = activity;
        this.fragmentContentId = fragmentContentId;
        // 默认显示第一页
		FragmentTransaction ft = this.fragmentActivity.getSupportFragmentManager().beginTransaction();
        // fragments must be non-empty; index 0 is added at once without animation.
        ft.add(fragmentContentId, fragments.get(0));
        ft.commit();
        if (rgs != null) {
            rgs.setOnCheckedChangeListener(this);
        }
    }

    public int getAnimationOrientation() {
        if (animationOrientation == -1) {
            animationOrientation = ORIENTAION_HORIZONTAL;
        }
        return animationOrientation;
    }

    public void setAnimationOrientation(int animationOrientation) {
        this.animationOrientation = animationOrientation;
    }

    /**
     * 动态添加fragment
     * 
     * @param fragment
     * @return 已添加的返回其在列表中的下标（不在列表中则返回65），新增则返回新增的下标
     */
    public <T extends Fragment> int showFragment(T fragment) {
        // Pauses whatever tab currentTab points to; currentTab then follows mIndexCurrentTab
        // after showTab.
        getCurrentFragment().onPause();

        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();

        int result;
        // An added fragment that is not in the list leaves result at VALUE_HAS_EXIST (65), which
        // showTab then receives; unless the list has that many entries, every fragment is hidden
        // and mIndexCurrentTab stays unchanged.
        if (fragment.isAdded()) {
            result = VALUE_HAS_EXIST;
            for (int i = 0; i < fragments.size(); i++) {
                // No break, so if the fragment appears twice the last matching index wins.
                if (fragment.equals(fragments.get(i))) {
                    result = i;
                }
            }
            // Returning to an existing fragment slides right, while a newly added one slides left.
            ft.setCustomAnimations(R.anim.layout_slide_right_in, R.anim.layout_slide_right_out);
            fragment.onResume();
        } else {
            ft.setCustomAnimations(R.anim.layout_slide_left_in, R.anim.layout_slide_left_out);
            ft.add(fragmentContentId, fragment);
            fragments.add(fragment);
            // The fragment is appended, so for example adding to a list of three gives index 3.
            result = fragments.size() - 1;
        }
        // showTab commits its own transactions before ft, which carries the add or the animations,
        // is committed.
        showTab(result);
        // currentTab takes whatever showTab settled on, which is result unless result matched no
        // list entry.
        currentTab = mIndexCurrentTab;

        ft.commit();

        return result;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked child's position selects the fragment at that list index, so children and
        // fragments must line up one to one and in order.
        for (int i = 0; i < rgs.getChildCount(); i++) {
            if (rgs.getChildAt(i).getId() == checkedId) {
                try {
                    Fragment fragment = fragments.get(i);
                    // Built while currentTab is still the old tab, so the animation direction
                    // compares the new index with the old one.
                    FragmentTransaction ft = obtainFragmentTransaction(i);

                    showTab(i);
                    // currentTab has not changed yet, so this pauses the previously current
                    // fragment.
                    getCurrentFragment().onPause(); // 暂停当前tab
                    currentTab = i; // 更换当前
                    if (fragment.isAdded()) {
                        fragment.onResume();
                    } else {
                        // A fragment not yet added is added through ft, after showTab has already
                        // run show or hide for it.
                        ft.add(fragmentContentId, fragment);
                    }

                    ft.commit();

                    // 额外事件交给OnRgsExtraCheckedChangedListener处理
                    if (onRgsExtraCheckedChangedListener != null) {
                        onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(group, checkedId, i);
                    }
                } catch (Exception e) {
                    // Any failure, such as an index past the end of fragments, is rethrown
                    // unchecked.
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /** 切换tab */
    public void showTab(int idx) {

        // This compares with mIndexCurrentTab, not currentTab.
        if (mIndexCurrentTab == idx) {
            return;
        }
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            // Each fragment gets its own animated transaction, committed separately, so n
            // fragments give n commits.
            FragmentTransaction ft = obtainFragmentTransaction(idx);
            if (idx == i) {
                mIndexCurrentTab = i;
                ft.show(fragment);
            } else {
                ft.hide(fragment);
            }
            ft.commit();
        }
    }

    /**
     * 获取一个带动画的FragmentTransaction
     * 
     * @param index
     * @return
     */
    private FragmentTransaction obtainFragmentTransaction(int index) {
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
        // 设置切换动画
        if (index > currentTab) {
            if (getAnimationOrientation() == ORIENTAION_HORIZONTAL) {
                ft.setCustomAnimations(R.anim.layout_slide_left_in, R.anim.layout_slide_left_out);
            } else {
                ft.setCustomAnimations(R.anim.layout_slide_bottom_in, R.anim.layout_slide_bottom_out);
            }

        } else {
            if (getAnimationOrientation() == ORIENTAION_HORIZONTAL) {
                ft.setCustomAnimations(R.anim.layout_slide_right_in, R.anim.layout_slide_right_out);
            } else {
                ft.setCustomAnimations(R.anim.layout_slide_top_in, R.anim.layout_slide_top_out);
            }

        }
        return ft;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public Fragment getCurrentFragment() {
        // This throws if currentTab is outside the list.
        return fragments.get(currentTab);
    }

    public OnRgsExtraCheckedChangedListener getOnRgsExtraCheckedChangedListener() {
        return onRgsExtraCheckedChangedListener;
    }

    /**
     * 额外的事件监听，用于分离OnCheckChange中的其它事件
     * 
     * @param onRgsExtraCheckedChangedListener
     */
    public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
        this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
    }

    /**
     * Subclasses override the no-op method; it runs after the switch is committed and receives the
     * checked child's index.
     */
    public static class OnRgsExtraCheckedChangedListener {
        public void OnRgsExtraCheckedChanged(RadioGroup rg, int checkedId, int index) {

        }
    }
}
