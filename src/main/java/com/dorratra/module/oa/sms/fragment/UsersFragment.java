/*
 * Shows a two-page picker of message recipients, with system users on page 0 and private users on
 * page 1, and keeps the radio tabs, the pager and the two search buttons in step. The views are
 * looked up in onCreateView, and onActivityCreated then builds both child fragments, wires the
 * listeners and sets the adapter, so it depends on that order. Taps in either list toggle a user
 * in a shared CheckedUsers selection. Save commits that selection and reports a result. Back, or
 * leaving without saving, cancels it. Closing goes to a weakly held Delegate, or else finishes the
 * host activity.
 */
package com.dorratra.module.oa.sms.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.http.beens.CheckedUsers;
import com.dorratra.module.oa.http.beens.MsgUser;
import com.dorratra.module.oa.http.beens.PrivateUser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户 系统、 fragm
 * 
 *
 */
public class UsersFragment extends OABaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,ViewPager.OnPageChangeListener {

	/***********************************************************
	 **** 组件
	 ***********************************************************/
	Button mBtnBack;
	Button mBtnSave;	
	ViewPager  mPager;
	RadioGroup mSwipeTitles;
	Button btnSystemUserSearch;
	Button btnPrivateUserSearch;

	/***********************************************************
	 **** Helper
	 ***********************************************************/	

	FragmentPagerAdapter mAdapter;	
	List<OABaseFragment> list;
	/**
	 * Selection shared by both pages; the key for getInstance comes from the fragment arguments,
	 * so screens that use the same key share one selection.
	 */
	protected CheckedUsers mCheckedUsers;  // 已选择的User 
	/**
	 * Set only by the save button; onDetach reads it to decide whether to cancel the selection.
	 */
	protected boolean mSaved;
	protected SystemUsersFragment mSystemUsersFragment; // 系统人员 fragment 
	protected PrivateUsersFragment mPrivateUsersFragment;// 私有 人员 fragment 

	/***********************************************************
	 **** 生命周期
	 ***********************************************************/	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState); 
		// 长寿的对象
		mSystemUsersImp = new SystemUsersImp();
		// Created before the child fragments, because they are passed as the item-click listeners
		// a few lines below.
		mPrivateUsersImp= new PrivateUsersImp();
		
		// 创建2个 fragment
		mSystemUsersFragment = new SystemUsersFragment();
		// Both children get the same argument bundle as this fragment.
		mSystemUsersFragment.setArguments(getArgumentsNonNull());
		mPrivateUsersFragment = new PrivateUsersFragment();
		mPrivateUsersFragment.setArguments(getArgumentsNonNull());

		// Must run after both children exist, because it hands each one its search button;
		// getView() is already set here because onCreateView has run.
		this.setSearchButton();
		mBtnBack.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
		mPager.setOnPageChangeListener(this);
		mSwipeTitles.setOnCheckedChangeListener(this); 
		
		mSystemUsersFragment.setOnItemClickListener(mSystemUsersImp);
		mPrivateUsersFragment.setOnItemClickListener(mPrivateUsersImp);

		// The selection must exist before any item click, which can only come once the pager is
		// showing.
		mCheckedUsers = CheckedUsers.getInstance(getArgumentsNonNull().getString("com.dorratra.androidoa.sms.entity.CheckedUsers.Name"));
		// The list order fixes the page indices that onCheckedChanged and onPageSelected use: 0 is
		// system, 1 is private.
		list = new ArrayList<OABaseFragment>();
		list.add(mSystemUsersFragment);
		list.add(mPrivateUsersFragment);
		mAdapter=new MyFragmentPagerAdapter();
		setAdapter();
		
		// A fresh screen starts unsaved, so detaching without pressing save cancels the selection.
		mSaved = false;
	}
	/**
	 * Shows the two tabs in the pager. While the child fragment manager, which holds the tabs,
	 * still has pending transactions, it keeps flushing them and calling itself again. If setting
	 * the adapter throws IllegalStateException, it tries again on the main thread after 0.5 s.
	 * There is no limit on how many times it retries.
	 */
	void setAdapter() {
		//解决mPager.setAdapter(mAdapter); 的时候，出现异常情况的解决方法
		// Caused by: java.lang.IllegalStateException: Fragment com.dorratra.androidoa.sms.tabs.SystemUsersFragment@410775a0 is not currently in the FragmentManager
		try {
			if(getChildFragmentManager().executePendingTransactions()){ 
				this.setAdapter();
			}else
				mPager.setAdapter(mAdapter);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			//休眠0.5 秒后，在主线程重试。
			new Thread(  new Runnable() {

				@Override
				public void run() {
					SystemClock.sleep(500);
					Activity activity = getActivity();
					if (activity == null) {
						return;
					}

					// The handler is bound to the main looper, so setAdapter runs again on the UI
					// thread even though the handler is created on this worker thread.
					mSetAdapterHandler = new Handler(activity.getMainLooper()) {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							UsersFragment.this.setAdapter();
						}
					};
					mSetAdapterHandler.sendEmptyMessage(1);
				}
			} ) .start()  ;
		}
	}

	Handler mSetAdapterHandler;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState); 
		View v = inflater.inflate(R.layout.sms_fragment_add_users, container, false);
		mBtnBack = (Button) v.findViewById(R.id.btnBack);
		mBtnSave = (Button) v.findViewById(R.id.btnSave);
		mPager = (ViewPager) v.findViewById(R.id.pager_users);
		mSwipeTitles = (RadioGroup) v.findViewById(R.id.swipeTitles);
		return v;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnBack) {
			// Discards the pending selection before leaving. mSaved stays false, so onDetach
			// cancels again.
			mCheckedUsers.cancel();
			close();
		} else if (view.getId() == R.id.btnSave) {
			mCheckedUsers.save();
			// Set before closing so that the onDetach that follows does not cancel the selection
			// that was just saved.
			mSaved = true;
			closeAndResult();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.swipeTitleXT) {
			// The radio ids map to page indices 0 and 1, with smooth scrolling. Other ids are
			// ignored.
			mPager.setCurrentItem(0, true);
		} else if (checkedId == R.id.swipeTitleSR) {
			mPager.setCurrentItem(1, true);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// The listener is removed while the tab is checked in code; otherwise onCheckedChanged
		// would call setCurrentItem again for the page that was just selected.
		mSwipeTitles.setOnCheckedChangeListener(null);
		switch (position) {
		case 0:
			mSwipeTitles.check(R.id.swipeTitleXT);
			btnSystemUserSearch.setVisibility(View.VISIBLE);
			btnPrivateUserSearch.setVisibility(View.GONE);
			// The page that becomes visible reloads its list, so toggles made on the other page
			// show up.
			mSystemUsersFragment.refreshUsers();
			break;
		case 1:
			mSwipeTitles.check(R.id.swipeTitleSR);
			btnSystemUserSearch.setVisibility(View.GONE);
			btnPrivateUserSearch.setVisibility(View.VISIBLE);
			mPrivateUsersFragment.refreshUsers();
			break;
		}
		mSwipeTitles.setOnCheckedChangeListener(this);
	}

	// 如果没有点到 保存按钮，就取消所有操作
	@Override
	public void onDetach() {
		if (!mSaved) {
			mCheckedUsers.cancel();
		}
		super.onDetach();
	} 
	
	/***********************************************************
	 **** 关闭监听器 Delegate
	 ***********************************************************/
	WeakReference<Delegate> mDelegateReference = new WeakReference<UsersFragment.Delegate>(null);

	public interface Delegate {
		/** 不保存数据，离开当前选择人员窗口 */
		public void onClose(UsersFragment frag);

		/** 保存数据，并且提供返回code {@code Activity.RESULT_OK} */
		public void onCloseAndResult(UsersFragment frag);
	}

	public void setDelegate(Delegate delegate) {
		// Only a weak reference is kept, so a delegate that nobody else holds can be collected,
		// and closing then falls back to finishing the activity.
		mDelegateReference = new WeakReference<Delegate>(delegate);
	}
	void close() {
		Delegate d = mDelegateReference.get();
		if (d != null) {
			d.onClose(this);
		} else {
			getActivity().finish();
		}
	}

	void closeAndResult() {
		Delegate d = mDelegateReference.get();
		if (d != null) {
			d.onCloseAndResult(this);
		} else {
			// Sets RESULT_OK first; close() then finds no delegate either and finishes the
			// activity, which returns that result.
			getActivity().setResult(Activity.RESULT_OK);
			this.close();
		}
	}

	/***********************************************************
	 **** Fragm
	 ***********************************************************/
	class SystemUsersImp implements    SystemUsersFragment.OnItemClickListener {

		@Override
		public boolean onItemClick(List<MsgUser> users, View v, int pos) { 
			// Toggles the user at pos: a checked user becomes unchecked and an unchecked user
			// becomes checked.
			mCheckedUsers.setCheckUser(users, pos, !mCheckedUsers.isChecked(users, pos));
			return true;
		}
		 
	}  
	SystemUsersImp mSystemUsersImp ;
	class PrivateUsersImp  implements 	PrivateUsersFragment.OnItemClickListener {

		/***********************************************************
		 **** OnItemClickListener
		 ***********************************************************/

		@Override
		public boolean onItemClick(List<PrivateUser> users, View v, int pos) { 
			// Same toggle as for system users, applied to the private-user list.
			mCheckedUsers.setCheckUser(users, pos, !mCheckedUsers.isChecked(users, pos));
			return true;
		}
	}
	PrivateUsersImp mPrivateUsersImp;
	
	
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		public MyFragmentPagerAdapter() {
			// Uses the child fragment manager, because the pages are nested inside this fragment.
			super(getChildFragmentManager());
		}
		@Override
		public Fragment getItem(int position) {
			// Returns the fragments built in onActivityCreated rather than creating new ones, so
			// the listeners and buttons given to them stay attached.
			return list.get(position);
		}
		@Override
		public int getCount() {
			return list.size();
		}
	}
	
	/***********************************************************
	 **** Button 
	 ***********************************************************/
	void setSearchButton() {

		// The search buttons are found in this fragment's own layout and then passed to the
		// children; onPageSelected shows only the one for the current page.
		btnSystemUserSearch = (Button) this.getView().findViewById(R.id.btnSystemUserSearch);
		btnPrivateUserSearch = (Button) this.getView().findViewById(R.id.btnPrivateUserSearch);
		 
		mSystemUsersFragment.setBtnSystemUserSearch(btnSystemUserSearch);
		mPrivateUsersFragment.setBtnPrivateUserSearch(btnPrivateUserSearch);
		 
	} 
	
}
