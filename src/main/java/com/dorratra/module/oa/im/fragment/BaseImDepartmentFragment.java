/*
 * Hosts two tab pages in one content container, the inside department list and the external
 * systems list. It switches between them with hide/show transactions, so each page keeps its
 * state. An EventBus event for a chosen external system adds a third department list into a
 * separate overlay container on the back stack. The fragment is registered with EventBus from
 * onAttach to onDetach. Its high-priority back-key handler consumes every back event, passing it
 * to whichever list is on top or finishing the activity.
 */
package com.dorratra.module.oa.im.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.im.event.ImDepartmentEvent_BackKey;
import com.dorratra.module.oa.im.event.ImDepartmentEvent_OpenExSystem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 部门选择: 本部的部门列表与外部系统列表两个页签; 选中外部系统后在页签之上打开该系统的部门列表,
 * 关闭时(isEx)由子类弹出返回栈。子类订阅打开聊天、关闭等事件, 注册在这里进行。
 */
public class BaseImDepartmentFragment extends OABaseFragment implements RadioGroup.OnCheckedChangeListener {

    RadioGroup mTabs;
    ImInsideDepartmentTabFragment mInsideFragment;
    ImExSystemsFragment mExSystemsFragment;
    /**
     * Null until the first external system is opened. It stays set after its back stack entry is
     * popped, which is why the back handler tests isAdded instead of null.
     */
    ImInsideDepartmentTabFragment mExDepartmentFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.im_fragment_department, container, false);
        mTabs = (RadioGroup) view.findViewById(R.id.im_department_tabs);
        // The listener is attached before any tab page exists, since onActivityCreated creates
        // them, so onCheckedChanged must cope with null pages.
        mTabs.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looks the pages up by tag first because after recreation the child manager restores them
        // itself. Creating new ones unconditionally would stack duplicates in the same container.
        mInsideFragment = (ImInsideDepartmentTabFragment) getChildFragmentManager().findFragmentByTag("inside");
        mExSystemsFragment = (ImExSystemsFragment) getChildFragmentManager().findFragmentByTag("ex");
        mExDepartmentFragment = (ImInsideDepartmentTabFragment) getChildFragmentManager().findFragmentByTag("exdept");
        // Only the inside page is created up front. The external systems page is created lazily
        // the first time its tab is checked.
        if (mInsideFragment == null) {
            mInsideFragment = new ImInsideDepartmentTabFragment();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.im_department_content, mInsideFragment, "inside").commit();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Defaults to showing the inside page and hiding the external one. Every checkedId other
        // than the ex tab takes this path.
        Fragment show = mInsideFragment;
        Fragment hide = mExSystemsFragment;
        if (checkedId == R.id.im_department_tab_ex) {
            // Added in its own transaction, ahead of the hide/show below. Both commits run later,
            // in the order they were made, so the page is added before it is shown.
            if (mExSystemsFragment == null) {
                mExSystemsFragment = new ImExSystemsFragment();
                getChildFragmentManager().beginTransaction()
                        .add(R.id.im_department_content, mExSystemsFragment, "ex").commit();
            }
            show = mExSystemsFragment;
            hide = mInsideFragment;
        }
        // The inside page is null if a tab changes before onActivityCreated has run. In that case
        // nothing is switched.
        if (show == null)
            return;
        // hide is null when the inside tab is checked before the external page was ever created.
        // Then only show runs.
        if (hide != null)
            getChildFragmentManager().beginTransaction().hide(hide).show(show).commit();
        else
            getChildFragmentManager().beginTransaction().show(show).commit();
    }

    /**
     * Opens the chosen external system's departments over the tabs; ImDepartmentEvent_Close with
     * isEx pops it again.
     */
    @Subscribe
    public void onEvent(ImDepartmentEvent_OpenExSystem event) {
        // The list opened here is the same class as the inside tab, told apart only by these
        // arguments.
        Bundle args = new Bundle();
        args.putBoolean("isEx", true);
        args.putString("sysno", event.getSystemNo());
        args.putString("sysname", event.getName());
        mExDepartmentFragment = new ImInsideDepartmentTabFragment();
        mExDepartmentFragment.setArguments(args);
        // Goes into the overlay container rather than the tab content, and onto the back stack, so
        // popping it uncovers the tabs unchanged.
        getChildFragmentManager().beginTransaction()
                .add(R.id.im_department_overlay, mExDepartmentFragment, "exdept")
                .addToBackStack(null).commit();
    }

    /**
     * Back goes to the list on top only: while an external system is open its list walks up
     * first, and the other lists do not see the key.
     */
    @Subscribe(priority = 1)
    public void onEvent(ImDepartmentEvent_BackKey event) {
        // Three cases. If the overlay is added, its list handles back. If not, and the external
        // tab is visible, the activity finishes. Otherwise the inside list handles back, or the
        // activity finishes if that list is still null.
        ImInsideDepartmentTabFragment top = mInsideFragment;
        if (mExDepartmentFragment != null && mExDepartmentFragment.isAdded()) {
            top = mExDepartmentFragment;
        } else if (mExSystemsFragment != null && mExSystemsFragment.isVisible()) {
            top = null;
        }
        // Cancelled before acting, so subscribers with lower priority never see this back key.
        // greenrobot EventBus allows this only in the posting thread mode, which is the default
        // used here.
        EventBus.getDefault().cancelEventDelivery(event);
        if (top != null) {
            top.onBackKeyDown();
        } else {
            // The external systems page gets no back handling of its own here, so back on that tab
            // leaves the activity.
            getActivity().finish();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered on attach, so events can arrive before onActivityCreated has found or created
        // the pages.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        // Unregistered before super.onDetach, so no event reaches the fragment once it has no
        // activity and getActivity() would return null.
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }
}
