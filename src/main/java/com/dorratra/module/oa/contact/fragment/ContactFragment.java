/*
 * Shows a contact screen as three swipeable pages: company users browsed by department, private
 * contacts, and external systems. Each page is a nested fragment that loads its own data over
 * Retrofit and shows a progress overlay while it waits. A radio-button tab row and the ViewPager
 * keep each other in sync. Taps that open details or search go to a weakly held host callback when
 * one is set, and otherwise start an activity directly. The host can store the current system user
 * id and private user id, and each list asks the delegate to highlight the row that matches.
 */
package com.dorratra.module.oa.contact.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.androidfwk.DLApplication;
import com.dorratra.androidfwk.widgets.DLCommonLoadMoreLayout;
import com.dorratra.androidfwk.widgets.progress.ProgressLinearLayout;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.utils.DLClassUtil;
import com.dorratra.module.oa.base.widgets.UserSmallImageView;
import com.dorratra.module.oa.contact.activity.ContactSearchActivity;
import com.dorratra.module.oa.contact.activity.ContactUserInfoActivity;
import com.dorratra.module.oa.contact.activity.ExternalSystemActivity;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.BranchDept;
import com.dorratra.module.oa.http.beens.BranchDeptHttpResult;
import com.dorratra.module.oa.http.beens.ExternalSystem;
import com.dorratra.module.oa.http.beens.ExternalSystemHttpResult;
import com.dorratra.module.oa.http.beens.MsgUser;
import com.dorratra.module.oa.http.beens.MsgUserHttpResult;
import com.dorratra.module.oa.http.beens.PrivateUser;
import com.dorratra.module.oa.http.beens.PrivateUserHttpResult;
import com.dorratra.module.oa.http.beens.UserInfo;
import com.dorratra.module.oa.http.beens.UserInfoHttpResult;
import com.dorratra.module.oa.support.web.serviceImpl.PhotoManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class ContactFragment extends OABaseFragment implements View.OnClickListener,RadioGroup.OnCheckedChangeListener,ViewPager.OnPageChangeListener{
	/**
	 * 对应的fragment
	 */
	List<OABaseFragment> list;
	
	/**
	 * The three page fragments are created in onCreateView and put into the pager list in
	 * onActivityCreated, so onCreateView must run first.
	 */
	private ExternalSystemsFragment mExternalUsersFragment;
	
	private PrivateUsersFragment mPrivateUsersFragment;
	
	private SystemUsersFragment mSystemUsersFragment;
	/**
	 * 适配器
	 */
	FragmentPagerAdapter mAdapter;	
	
	/**
	 * 当前的系统用户标识
	 */
	private String mCurrentSystemUser = "";
	
	/**
	 * 当前的个人用户标识
	 */
	private int mCurrentPrivateUser = -1;
		
	/**
	 * Starts with an empty reference, so get() returns null and the open methods fall back to
	 * starting activities until setDelegate is called. Only a weak reference is held, so the host
	 * must keep the delegate alive itself, or the fallbacks come back into use.
	 */
	WeakReference<Delegate> mDelegateReference = new WeakReference<Delegate>(null);  
	
	/**
	 * Fragment 代理接口，由宿主处理打开与选中
	 */
	public static interface Delegate{
		/**
		 * 打开系统用户信息
		 */
		void onOpenSystemUserInfo(ContactFragment sender,Bundle data, String userid,int resultCode);

		/**
		 * 打开外部系统
		 */
		void onOpenExternalSystem(ContactFragment sender,Bundle data, int resultCode);

		/**
		 * 打开个人用户信息
		 * @param data
		 */
		void onOpenPrivateUserInfo(ContactFragment sender,Bundle data, int resultCode);

		/**
		 * 选中用户
		 */
		void onSelectedUser(ContactFragment sender,View rootView);

		/**
		 * 取消选中用户
		 */
		void onUnselectedUser(ContactFragment sender,View rootView);
	}
	
	/**
	 * Held weakly like the delegate; while it is empty or cleared, the search button starts
	 * ContactSearchActivity itself.
	 */
	WeakReference<OnOpenSearchListener>  mOnOpenSearchListenerReference = new WeakReference<OnOpenSearchListener>(null);
	
	/**
	 * 搜索执行的接口
	 */
	public static interface OnOpenSearchListener{
		void onOpenSearch(ContactFragment sender);
	}
	
	/**
	 * 添加滑动
	 */
	ViewPager mPager;
	
	/**
	 * 三条滑出的按钮
	 */
	RadioGroup mSwipeTitles;
	Button mSearchButton;
	
	/**
	 *  Activity创建完成后设置ViewPager适配器
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		list = new ArrayList<OABaseFragment>();
		//添加滑动
		list.add(mSystemUsersFragment);
		list.add(mPrivateUsersFragment);
		list.add(mExternalUsersFragment);
		mAdapter = new MyFragmentPagerAdapter();
		try{
			// Pending child-fragment transactions are flushed before the adapter is attached. When
			// this throws IllegalStateException, attaching is put off to a delayed retry instead.
			getFragmentManager().executePendingTransactions();
			mPager.setAdapter(mAdapter);
		}catch(IllegalStateException error){
			// The 500 ms wait runs off the main thread. The handler then calls setAdapter on the
			// main looper, and setAdapter may schedule one more delayed attempt.
			Thread t = new Thread(new Runnable(){
				@Override
				public void run() {
					SystemClock.sleep(500);
					// This Handler is built on the background thread but bound to the main looper,
					// so setAdapter runs on the UI thread. A screen left during the sleep has no
					// activity any more, and nothing is retried.
					if (getActivity() == null) return;
					mSetAdapterHandler = new Handler(getActivity().getMainLooper()){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							setAdapter();
						}};
						mSetAdapterHandler.sendEmptyMessage(1);
						}});
			t.start();
		}
	}
	
	/**
	 * Replaced on every delayed retry; it only serves to post the retried setAdapter back to the
	 * main thread.
	 */
	Handler mSetAdapterHandler;
	
	/**
	 * 设置适配器，失败时延迟后在主线程重试
	 */
	void setAdapter(){
		// This repeats the attach from onActivityCreated. If it fails again, after another 500 ms
		// it sets the adapter directly without flushing transactions. So at most two delayed
		// attempts follow the first one.
		try{
			getFragmentManager().executePendingTransactions();
			mPager.setAdapter(mAdapter);
		}catch(IllegalStateException error){
			error.printStackTrace();
			new Thread(new Runnable(){
				@Override
				public void run() {
					SystemClock.sleep(500);
					if (getActivity() == null) return;
					mSetAdapterHandler = new Handler(getActivity().getMainLooper()){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							mPager.setAdapter(mAdapter);
						}};
						mSetAdapterHandler.sendEmptyMessage(1);
						}}).start();
		}
	}
	
	/**
	 * 加载Fragment
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View contentView = inflater.inflate(R.layout.contact_fragment,	null);
		
		// A new set of page fragments is built each time this view is inflated, so their retained
		// lists and flags start empty.
		mSystemUsersFragment = new SystemUsersFragment();
		mSystemUsersFragment.setArguments(getArgumentsNonNull());
		
		mPrivateUsersFragment = new PrivateUsersFragment();
		mPrivateUsersFragment.setArguments(getArgumentsNonNull());
		
		mExternalUsersFragment = new ExternalSystemsFragment();
		mExternalUsersFragment.setArguments(getArgumentsNonNull());

		
		btn_Back = (Button) contentView.findViewById(R.id.btnBack);
		initBackButton();
		
		
		mPager = (ViewPager)contentView.findViewById(R.id.pager);
		
		
		mSwipeTitles = (RadioGroup)contentView.findViewById(R.id.swipeTitles);
		
		mSearchButton = (Button)contentView.findViewById(R.id.btnSearch);
		
		
		
		btn_Back.setOnClickListener(this);
		mSwipeTitles.setOnCheckedChangeListener(this);
		mPager.setOnPageChangeListener(this);
		
		
		
		//隐藏按钮点击
		bindSearch(mSearchButton);

		return contentView;
	}
	
    /**
     * 对应的滑动监听
     * @param checkedId
     */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The tab ids map to pages 0, 1 and 2; the page moves with a smooth scroll, and any other
		// id is ignored.
		if(checkedId == R.id.swipeTitleXT){
			mPager.setCurrentItem(0, true);
		}else if(checkedId == R.id.swipeTitleSR){
			mPager.setCurrentItem(1, true);
		}else if(checkedId == R.id.swipeTitleWB){
			mPager.setCurrentItem(2, true);
		}
		
	}


 
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	@Override
	public void onPageSelected(int position) {
		// The tab listener is detached while the matching tab is checked in code. Otherwise
		// check() would fire onCheckedChanged and move the pager again. The search button shows
		// only on page 0, the system users.
		mSwipeTitles.setOnCheckedChangeListener(null);
		switch(position){
		case 0://系统人员
			mSwipeTitles.check(R.id.swipeTitleXT); 
			if(mSearchButton!=null)
			mSearchButton.setVisibility(View.VISIBLE);
			break;
		case 1://个人用户
			mSwipeTitles.check(R.id.swipeTitleSR);
			if(mSearchButton!=null)
			mSearchButton.setVisibility(View.GONE);
			break;
		case 2://外部人员
			mSwipeTitles.check(R.id.swipeTitleWB); 
			if(mSearchButton!=null)
			mSearchButton.setVisibility(View.GONE);
			break;
		}
		mSwipeTitles.setOnCheckedChangeListener(ContactFragment.this);	
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}


	@Override
	public void onClick(View v) {
	  // The back button finishes the whole host activity, not just this fragment.
	  if(v.getId() == R.id.btnBack){//点击返回
		  getActivity().finish();
	  }
	}


	/**
	 *  设置代理
	 */
	public void setDelegate(Delegate delegate) {
		mDelegateReference = new WeakReference<ContactFragment.Delegate>(delegate);
	}
	
	/**
	 * 打开个人用户详细信息
	 * @param data	  传进数据
	 * @param resultCode
	 */
	void openPrivateUserInfo(Bundle data,int resultCode){
		// With a delegate, the bundle and result code go to the host. Without one,
		// ContactUserInfoActivity starts with the bundle and resultCode is not used. The private
		// list passes the user's id as resultCode.
		Delegate d = mDelegateReference.get();
		if (d != null){
			d.onOpenPrivateUserInfo(this,data, resultCode);
		} else {
			Intent intent = new Intent(getActivity(), ContactUserInfoActivity.class);
			intent.putExtras(data);
			startActivity(intent);
		}
	}
	
	/**
	 * 打开系统用户信息
	 * @param data
	 * @param user
	 */
	@SuppressWarnings("deprecation")
	void openSystemUserInfo(Bundle data,MsgUser user){
		// The delegate path passes the user id and a fixed result code of 0. The fallback adds
		// "hidmobile" to the caller's bundle, so that key appears only when an activity is started
		// here. The activity class is looked up through DLClassUtil.
		Delegate d = mDelegateReference.get();
		if (d != null){
			d.onOpenSystemUserInfo(this,data, user.getUserid(),0);
		} else {
			Intent intent = new Intent(DLApplication.getApplication(),DLClassUtil.getClass(DLClassUtil.DLClass.class_im_info));
			data.putString("hidmobile", user.getHidmobile());
			intent.putExtras(data);
			startActivity(intent);
		}
	}
	

	/**
	 * 打开其他系统外部系统
	 * @param data
	 * @param resultCode
	 */
	void openExternalSystem(Bundle data,int resultCode){
		// The external list passes the system number, parsed as an int, as resultCode.
		Delegate d = mDelegateReference.get();
		if (d != null){
			d.onOpenExternalSystem(this,data, resultCode);
		} else { 
			Intent intent = new Intent(getActivity(), ExternalSystemActivity.class);
			intent.putExtras(data);
			startActivity(intent);
		}
	}
  
	/**
	 * 获取当前的系统用户标识
	 */
	public String getCurrentSystemUser() {
		// Defaults to an empty string. The system-users adapter compares each row's userid with it
		// on every bind.
		return mCurrentSystemUser;
	}

	/**
	 * 设置当前的系统用户标识
	 */
	public void setCurrentSystemUser(String systemUserID) {
		this.mCurrentSystemUser = systemUserID;
	}
	
	/**
	 * 获取当前选中的个人用户标识
	 */
	public int getCurrentPrivateUser(){
		// Defaults to -1. Private rows match it by their int id.
		return mCurrentPrivateUser;
	}
	
	/**
	 * 设置当前选中的个人用户标识
	 * @param resID
	 */
	public void setCurrentPrivateUser(int resID){
		this.mCurrentPrivateUser = resID;
	}
	
	/**
	 * 更新系统用户视图显示
	 */
	public void updateSystemUsersView() {
		// Call this only after the system page has created its view, because mUsersAdapter is
		// assigned there. The refresh rebinds every row, which asks the delegate again to select
		// or unselect it.
		mSystemUsersFragment.mUsersAdapter.notifyDataSetChanged();
	}

	/**
	 * 更新个人用户视图显示
	 */
	public void updatePrivateUsersView() {
		// mUsersAdapter on the private page is null until that page has first been visible with
		// its view created, because loading there is deferred.
		mPrivateUsersFragment.mUsersAdapter.notifyDataSetChanged();
	}

	/**
	 * 绑定搜索按钮
	 * @param sender
	 */
	public void bindSearch(Button sender){
		// A null button is ignored, so no click handler is set.
		if (sender == null){
			return;
		}
		
		sender.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The listener is read at click time, so a listener set or cleared after binding
				// still takes effect.
				OnOpenSearchListener delegate = mOnOpenSearchListenerReference.get(); 
				if(delegate != null){
					delegate.onOpenSearch(
							ContactFragment.this);
				}else{
					 //打开ContactSearchActivity
				    Intent intent = new Intent(getActivity(),ContactSearchActivity.class); 	
				    startActivity(intent);
				}	
			}
		});
	}
	
	/**
	 * setOnOpenSearchListener
	 * @param delegate
	 */
	public void setOnOpenSearchListener(
			OnOpenSearchListener delegate) {		
		this.mOnOpenSearchListenerReference = new WeakReference<ContactFragment.OnOpenSearchListener>(
				delegate);
	}
	
	/**
	 *   系统用户页
	 */
	public class SystemUsersFragment extends OABaseFragment implements View.OnClickListener,
	        DLCommonLoadMoreLayout.OnEvents{
		
		/**
		 * Department navigation works as a chain: loadDepartments fetches the current department's
		 * children, its callback then requests user page 1, and the users callback fills the list.
		 * Picking a child pushes onto the parent and selected sets, and tapping the parent name
		 * pops one level off both.
		 */
		ProgressLinearLayout mContentLayout;
		TextView mNoRecordsTextView;
		
		/**
		 * 用户列表显示listView
		 */
		ListView mLvUsers;
		
		/**
		 * 用户列表适配器
		 */
		UsersAdapter mUsersAdapter;
		
		/**
		 * 当前版本
		 */
		int mVersion;
		
		/**
		 * 当前页
		 */
		int mPage;
		/**
		 * 当前页最大页数
		 */
		int mPageCount;		
		
		/**
		 * A footer row under the list; it is visible only while more user pages remain.
		 */
		DLCommonLoadMoreLayout mMoreView;
		
		/**
		 * 当前部门
		 */
		BranchDept mCurrentBranchDept;
		
		/**
		 * 部门集合
		 */
		List<BranchDept> mBranchDepts = new ArrayList<BranchDept>();
		
		/**
		 * 已选择的部门集合,一般选中部门时使用
		 */
		LinkedHashSet<BranchDept> mSelectedBranchDepts = new LinkedHashSet<BranchDept>();
		
		/**
		 * 父级部门集合,一般选中部门时使用,
		 */
		LinkedHashSet<BranchDept> mParentBranchDepts = new LinkedHashSet<BranchDept>();
		
		/**
		 * 用户集合【当前部门用户】
		 */
		List<MsgUser> mUsers = new ArrayList<MsgUser>();
	
		/**
		 * 父级部门与当前部门
		 */
		LinearLayout mLlParentDepartmentName;
		TextView mTvDepartmentName;
		TextView mTvParentDepartmentName;
		int mSelectButtonVisibility;
		Button mSelectButton;
		TextView mSelectButtonText;
		

		/**
		 * 已初始化控件
		 */
		boolean mIsCreatedView ;
		
		String mSystemNo;
		
		public SystemUsersFragment(){
			
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}
		

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			//当前视图
			mContentLayout = (ProgressLinearLayout) inflater.inflate(
					R.layout.contact_fragment_system_users, container, false);
			
			mNoRecordsTextView = (TextView) mContentLayout.findViewById(R.id.txt_no_records); 
			
			mLvUsers = (ListView) mContentLayout.findViewById(R.id.lvUsers);//通讯录人员
			
			mTvDepartmentName = (TextView) mContentLayout.findViewById(R.id.tvDepartmentName);//部门名称
			
			mLlParentDepartmentName = (LinearLayout) mContentLayout.findViewById(R.id.llParentDepartmentName);//父级部门
			
			mTvParentDepartmentName = (TextView) mContentLayout.findViewById(R.id.tvParentDepartmentName); //父级部门名称
					
			mSelectButton = (Button) mContentLayout.findViewById(R.id.btn_select);		/**选中部门按钮*/ 
			
			mSelectButtonText = (TextView) mContentLayout.findViewById(R.id.txt_select);/**选中字体*/ 
				
			mMoreView = CommUtil.getViewForLoadMore(getActivity());//加载更多
			

			mTvParentDepartmentName.setOnClickListener(this);
			mSelectButton.setOnClickListener(this);
			mMoreView.setOnEvents(this);

			// The position indexes mUsers directly. The bundle carries the version from the last
			// department response.
			mOnItemClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
					MsgUser user = mUsers.get(position);
					Bundle data = new Bundle();
					data.putString("userid",user.getUserid());
					data.putString("title", "通讯录");
					data.putInt("version", mVersion);
					openSystemUserInfo(data,user);
				}
			};
			
			//点击Item 对应事件
			mLvUsers.setOnItemClickListener(mOnItemClickListener);
			
			//加载更多
			mMoreView.setVisibility(View.GONE);
			// The footer is added before setAdapter is called below, as older Android versions
			// require.
			mLvUsers.addFooterView(mMoreView);

			// When onCreateView runs again on the same instance, the retained department state and
			// users are shown again with no request. The first time, the root is a department
			// numbered "0", and its children are loaded.
			if (mIsCreatedView){
				refreshDepartmentBar();
				mLvUsers.setAdapter(mUsersAdapter); 
				refreshUsers(); 
			} else {
				mCurrentBranchDept = new BranchDept();
				mCurrentBranchDept.setName("本部");
				mCurrentBranchDept.setNo("0");
				mUsersAdapter = new UsersAdapter();
				mLvUsers.setAdapter(mUsersAdapter);
				loadDepartments("" + mCurrentBranchDept.getNo());
			}
			mIsCreatedView = true;
			return mContentLayout;
		}

		AdapterView.OnItemClickListener mOnItemClickListener;

		@Override
		public void onClick(View v) {
			// The select button opens the child-department picker. The parent name goes up one
			// level.
			if(v.getId() == R.id.btn_select){
				showDepartments();
			}
			else if(v.getId() == R.id.tvParentDepartmentName){
				// Parent taps stay off until the next department or user callback turns them back
				// on, so only one upward step runs per load.
				mTvParentDepartmentName.setOnClickListener(null);
				
				if (mSelectedBranchDepts.size() > 0){
					// Both insertion-ordered sets have the same size after every pick, so selected
					// size - 1 indexes the most recent parent. Trace from root R, picking A, then
					// B: parents {R,A}, selected {A,B}. An upward tap takes parents[1]=A as
					// current and removes B, leaving {R} and {A}. A second tap returns to R and
					// leaves both sets empty.
					BranchDept parentBranchDept = (BranchDept) mParentBranchDepts.toArray()[mSelectedBranchDepts.size() - 1];
					mParentBranchDepts.remove(parentBranchDept);	
					mCurrentBranchDept = parentBranchDept;	
					if (mSelectedBranchDepts.size() > 0){
						parentBranchDept = (BranchDept) mSelectedBranchDepts.toArray()[mSelectedBranchDepts.size() - 1];
						mSelectedBranchDepts.remove(parentBranchDept);
						mSelectButton.setVisibility(View.VISIBLE);
						mSelectButtonText.setVisibility(View.VISIBLE);
					} else {
						mSelectButton.setVisibility(View.GONE);
						mSelectButtonText.setVisibility(View.GONE);
					}
					
					mTvDepartmentName.setText(mCurrentBranchDept.getName());
					loadDepartments("" + mCurrentBranchDept.getNo());
				}
			}
		}
		
		/**
		 * This asks for the page after the last one loaded, for the current department. loadUsers
		 * drops the request once every page is loaded.
		 */
		@Override
		public void OnMoreButtonClick(View v) {
			loadUsers(mPage+1,mCurrentBranchDept);	
		}
		
		void showDepartments(){
			// The dialog lists the names of the current department's children, and its title is
			// the current department's name.
			final String[] items = new String[mBranchDepts.size()];
			for(int i=0;i<items.length;i++) items[i] = mBranchDepts.get(i).getName();
			new AlertDialog.Builder(context).setTitle(mTvDepartmentName.getText().toString()).setItems(items,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,	int which) {
					   //添加当前部门 到父级部门集合中
					   mTvParentDepartmentName.setText(mCurrentBranchDept.getName());
					   // The current department is pushed as the parent before the new pick
					   // replaces it.
					   mParentBranchDepts.add(mCurrentBranchDept);					   
					   mLlParentDepartmentName.setVisibility(View.VISIBLE);
					   
					   //第二次加载 只选一次部门
					   if(mSelectedBranchDepts.size() > 0){
						   // The last selected department is normally the same object added just
						   // above, so the set keeps one copy. That keeps the parent and selected
						   // sets the same size.
						   mParentBranchDepts.add((BranchDept)mSelectedBranchDepts.toArray()[mSelectedBranchDepts.size()-1]);
					   }
					   
					mCurrentBranchDept = mBranchDepts.get(which);
					mTvDepartmentName.setText(mCurrentBranchDept.getName());
					mSelectedBranchDepts.add(mCurrentBranchDept);
					// The picked child becomes current and is pushed as selected, then its own
					// children and users are loaded.
					loadDepartments("" + mCurrentBranchDept.getNo());
				}}).show();
		}

		/**
		 * 加载部门
		 * @param departmentNo
		 */
		void loadDepartments(String departmentNo){
			// The progress overlay shown here is hidden by the users callback, or by this
			// request's failure handler.
			mContentLayout.showProgress();
			//调用接口获取部门
			Call<BranchDeptHttpResult> call = HttpUtil.getRequestService(true).userGetParentAndChildrens(
					departmentNo, CommUtil.getCurUser().getUserid(), CommUtil.getSessionKey(true));
			call.enqueue(new BranchDeptsCallBack());
		}

		
		class BranchDeptsCallBack implements retrofit2.Callback<BranchDeptHttpResult> {
			@Override
			public void onFailure(Call<BranchDeptHttpResult> call, Throwable t) {
				// On failure, parent taps come back and the loader is hidden, but the department
				// name and both sets keep the state already changed before the request.
				mTvParentDepartmentName.setOnClickListener(SystemUsersFragment.this);
				mContentLayout.hideProgress();
				Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(Call<BranchDeptHttpResult> call, Response<BranchDeptHttpResult> response) {
				if (response.isSuccessful()) {
					BranchDeptHttpResult result = response.body();
					// The version is kept for the "version" key sent when a user row is opened.
					mVersion = result.getUserversion();
					mBranchDepts.clear();
					mTvDepartmentName.setText(mCurrentBranchDept.getName());
					
					// The picker button shows only when the department has children, and the list
					// is replaced, not appended to.
					if (result.getDataList().size() > 0){
						mSelectButton.setVisibility(View.VISIBLE);
						mSelectButtonText.setVisibility(View.VISIBLE);
						mSelectButtonVisibility = View.VISIBLE;
						mBranchDepts.addAll(result.getDataList());
					} else {
						mSelectButton.setVisibility(View.GONE);
						mSelectButtonText.setVisibility(View.GONE);
						mSelectButtonVisibility = View.GONE;
					}
					// The parent label shows the most recently pushed parent, or hides when at the
					// root.
					if (mParentBranchDepts.size() > 0) {
						BranchDept parentBranchDept = (BranchDept) mParentBranchDepts.toArray()[mParentBranchDepts.size() - 1];
						mTvParentDepartmentName.setText(parentBranchDept.getName());
						mLlParentDepartmentName.setVisibility(View.VISIBLE);
					} else {
						mLlParentDepartmentName.setVisibility(View.GONE);
					}

					// Every successful department load restarts the user list at page 1 for the
					// new current department.
					loadUsers(1,mCurrentBranchDept); 
						
				} 
			}
			
		}
		
		/**
		 * 加载用户
		 */
		void loadUsers(int currentPage,BranchDept branchDept){
			// Page 1 resets the counters, so the first request always passes the check below.
			// After that, a page is requested only while it is within the last known page count.
			// Example: with 3 pages loaded out of 3, a request for page 4 sends nothing. The
			// overlay appears only for first-page loads, and each page holds 10 users.
			if (currentPage == 1){
				mPage = 0;
				mPageCount = 1;
			}
			
			if (currentPage <= mPageCount){
				if (mPage == 0){
					mContentLayout.showProgress();
				}
				Call<MsgUserHttpResult> call = HttpUtil.getRequestService(true)
						.userGetSysAddressList(
								branchDept.getNo(),
								"userid,username,duty,hidmobile",
								"", 10, currentPage,
								CommUtil.getSessionKey(true));
				call.enqueue(new UsersCallBack());
			}
		}


		/**
		 * 加载用户回调
		 */
		class UsersCallBack implements retrofit2.Callback<MsgUserHttpResult> {

			@Override
			public void onFailure(Call<MsgUserHttpResult> call, Throwable t) {
				mTvParentDepartmentName.setOnClickListener(SystemUsersFragment.this);
				mContentLayout.hideProgress();
				mMoreView.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
				Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(Call<MsgUserHttpResult> call, Response<MsgUserHttpResult> response) {

				if (response.isSuccessful()) {
					MsgUserHttpResult result = response.body();
					// The page number and count come from the server's response. Page 1 replaces
					// the list and later pages append to it.
					mPageCount = result.getPageCount();
					mPage = result.getCurrentPage();
					if (mPage == 1){
						mUsers.clear();
					}
					mUsers.addAll(result.getDataList());
					// Example: page 2 of 3 shows the footer, and page 3 of 3 hides it.
					mMoreView.setVisibility(mPage < mPageCount ? View.VISIBLE : View.GONE);
					refreshUsers();
					mTvParentDepartmentName.setOnClickListener(SystemUsersFragment.this);

					mContentLayout.hideProgress();
					mMoreView.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
					mMoreView.setOnEvents(SystemUsersFragment.this);
				} 
			}
		}
		
		/**
		 * 更新用户列表
		 */
		public void refreshUsers() {
			// The "no records" text shows exactly when mUsers is empty.
			mUsersAdapter.notifyDataSetChanged();
			if (mUsers.size() > 0){
				mNoRecordsTextView.setVisibility(View.GONE);
			} else {
				mNoRecordsTextView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * 用户列表适配器
		 */
		public class UsersAdapter extends BaseAdapter {

			public UsersAdapter() {
			}

			/**
			 * 缓存条目
			 */
			Map<Integer,View> mCache = new HashMap<Integer,View>();
			
			
			
			/**
			 * The adapter always reads the outer mUsers list, so changes to that list appear only
			 * after notifyDataSetChanged.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				// Rows are cached by position and the recycled view (convertView) is ignored. Each
				// position keeps its own inflated row for the life of the adapter, so stale rows
				// stay in the cache after the list shrinks.
				View cachedView = mCache.get(position);
				Tag tag;
				if (cachedView == null){
					cachedView = LayoutInflater.from(getActivity()).inflate(
							R.layout.contact_item_system_user, null);
					tag = new Tag(cachedView);
					cachedView.setTag(tag);
				} else {
					tag = (Tag) cachedView.getTag();
				}
				
				MsgUser user = mUsers.get(position);
				tag.tvName.setText(user.getUsername());
				tag.tvJob.setText(user.getDuty());
				tag.tvMobile.setText(user.getHidmobile());
				tag.imgIcon.loadData(user.getUserid(), 1,R.drawable.im_maleonline);
				
				// On every bind, the delegate gets either the selected or the unselected call, so
				// a reused row is always reset. Without a delegate, no highlight is applied.
				Delegate delegate = mDelegateReference.get();
				if (delegate != null){
					if (user.getUserid().equals(getCurrentSystemUser())){
						delegate.onSelectedUser(ContactFragment.this, cachedView);
					} else {
						delegate.onUnselectedUser(ContactFragment.this, cachedView);
					}
				}
				mCache.put(position, cachedView);
				return cachedView;
			}

			class Tag{
				TextView tvName;
				TextView tvJob;
				TextView tvMobile;
				UserSmallImageView imgIcon;
				
				public Tag(View v){
					tvName = (TextView) v.findViewById(R.id.tvName);
					tvJob = (TextView) v.findViewById(R.id.tvJob);
					tvMobile = (TextView) v.findViewById(R.id.tvMobile);
					imgIcon = (UserSmallImageView) v.findViewById(R.id.img_icon);
				}
			}
			
			@Override
			public int getCount() {
				return mUsers.size();
			}

			@Override
			public Object getItem(int position) {
				return mUsers.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The item id is just the position, so it does not stay stable across reloads.
				return position;
			}
			
		}
		
		/**
		 * 刷新部门状态栏
		 */
		void refreshDepartmentBar(){
			// This rebuilds the department bar from retained state with no request. It uses the
			// same visibility rules as the department callback.
			if (mBranchDepts.size() > 0){
				mSelectButton.setVisibility(View.VISIBLE); 
				mSelectButtonText.setVisibility(View.VISIBLE);
			} else {
				mSelectButton.setVisibility(View.GONE);
				mSelectButtonText.setVisibility(View.GONE);
			}
			
			if (mParentBranchDepts.size() > 0){
				BranchDept parentBranchDept = (BranchDept) mParentBranchDepts.toArray()[mParentBranchDepts.size() - 1];
				mTvParentDepartmentName.setText(parentBranchDept.getName());
				mLlParentDepartmentName.setVisibility(View.VISIBLE); 
			} else {
				mLlParentDepartmentName.setVisibility(View.GONE);
			}
			
			mTvDepartmentName.setText(mCurrentBranchDept.getName());
			
			
			
		}
	}
	
	/**
	 * Loads private contacts only once the page is visible. After each page arrives, it fetches
	 * small photos on a background thread and refreshes the list as each one comes in.
	 */
	public class PrivateUsersFragment extends OABaseFragment implements View.OnClickListener,
			com.dorratra.androidfwk.widgets.DLCommonLoadMoreLayout.OnEvents {
		ProgressLinearLayout mContentLayout;
		TextView mNoRecordsTextView;
		ListView mLvUsers;
		UsersAdapter mUsersAdapter;
		/**
		 * 当前页
		 */
		int mPage;
		/**
		 * 当前页最大页数
		 */
		int mPageCount;

		DLCommonLoadMoreLayout mMoreView;

		/**
		 * 用户集合
		 */
		List<PrivateUser> mUsers = new ArrayList<PrivateUser>();

		/**
		 * Set when the view was created while the page was hidden, so the first load waits for the
		 * page to become visible.
		 */
		boolean mNeedInitiate;
		boolean mIsCreatedView;

		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
			// Before the view exists, the hint is only recorded, and onCreateView checks
			// getUserVisibleHint itself. The deferred load runs once, because the flag is cleared
			// afterwards.
			if (getView() != null) {
				if (isVisibleToUser) {
					if (mNeedInitiate) {
						mUsersAdapter = new UsersAdapter();
						mLvUsers.setAdapter(mUsersAdapter);
						loadUsers(1);
						mNeedInitiate = false;
					}
				}
			}
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			mContentLayout = (ProgressLinearLayout) inflater.inflate(
					R.layout.contact_fragment_private_users, container, false);
			mNoRecordsTextView = (TextView) mContentLayout.findViewById(R.id.txt_no_records); 
			mLvUsers = (ListView) mContentLayout.findViewById(R.id.lvUsers);
			mMoreView = CommUtil.getViewForLoadMore(getActivity());
			// Until the first page arrives, the footer button does nothing. A successful response
			// then points it at this fragment.
			mMoreView.setOnEvents(new DLCommonLoadMoreLayout.OnEvents() {
				@Override
				public void OnMoreButtonClick(View v) {
				}
			});
			mOnItemClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Bundle data = new Bundle();
					PrivateUser user = mUsers.get(position);
					data.putString("id", String.valueOf(user.getId()));
					data.putString("title", "通讯录");
					// The numeric id goes into the bundle as a string and is also used as the
					// result code.
					openPrivateUserInfo(data, user.getId());
				}
			};

			mLvUsers.setOnItemClickListener(mOnItemClickListener);
			mMoreView.setVisibility(View.GONE);
			mLvUsers.addFooterView(mMoreView);

			// The handler is created here on the main thread with no looper given, so it binds to
			// the main looper. Photo threads use it to ask for a redraw with message code 1.
			pm = new PhotoManager(getActivity());
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == 1) {
						mUsersAdapter.notifyDataSetChanged();
					}
				}
			};
			// When the view is created again, the loaded rows are rebound without a request.
			if (mIsCreatedView) {
				mLvUsers.setAdapter(mUsersAdapter);
				refreshUsers();
			} else {
				if (getUserVisibleHint()) {
					mUsersAdapter = new UsersAdapter();
					mLvUsers.setAdapter(mUsersAdapter);
					loadUsers(1);
				} else {
					mNeedInitiate = true;
				}

			}

			mIsCreatedView = true;
			return mContentLayout;
		}

		AdapterView.OnItemClickListener mOnItemClickListener;
		PhotoManager pm = null;

		@Override
		public void OnMoreButtonClick(View v) {
			loadUsers(mPage + 1);
		}

		Handler handler = null;

		/**
		 * Uses the same paging rules as the system list: page 1 resets the counters, requests stop
		 * past the last known page, and each page holds 10 users.
		 */
		void loadUsers(int currentPage) {
			if (currentPage == 1) {
				mPage = 0;
				mPageCount = 1;
			}

			if (currentPage <= mPageCount) {
				if (mPage == 0) {
					mContentLayout.showProgress();
				}
				Call<PrivateUserHttpResult> call = HttpUtil.getRequestService(true).userGetPrivatePersonList("",
						"", 10, currentPage, CommUtil.getSessionKey(true));
				call.enqueue(new UsersCallBack());

			}
		}

		/**
		 * 加载用户回调
		 */
		class UsersCallBack implements retrofit2.Callback<PrivateUserHttpResult> {

			@Override
			public void onFailure(
					Call<PrivateUserHttpResult> call, Throwable t) {
				mContentLayout.hideProgress();
				mMoreView.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
				Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(Call<PrivateUserHttpResult> call,
					Response<PrivateUserHttpResult> response) {
				if (response.isSuccessful()) {
					PrivateUserHttpResult result = response.body();
					mPageCount = result.getPageCount();
					mPage = result.getCurrentPage();
					if (mPage == 1) {
						mUsers.clear();
					}
					// Page 1 replaces the list and later pages append to it.
					mUsers.addAll(result.getDataList());
					mMoreView.setVisibility(mPage < mPageCount ? View.VISIBLE
							: View.GONE);

					refreshUsers();

					mContentLayout.hideProgress();
					mMoreView.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
					mMoreView.setOnEvents(PrivateUsersFragment.this);

					
					 // Only the users from this response are passed on, so each photo thread
					 // covers one page.
					 new Thread(new SetSmallPhoto(result.getDataList())).start();
				}
			}
		}

		public void refreshUsers() {
			mUsersAdapter.notifyDataSetChanged();
			if (mUsers.size() > 0) {
				mNoRecordsTextView.setVisibility(View.GONE);
			} else {
				mNoRecordsTextView.setVisibility(View.VISIBLE);
			}
		}

		public class UsersAdapter extends BaseAdapter {

			public UsersAdapter() {

			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// Unlike the system list, rows are recycled through convertView. Each bind
				// therefore sets every field, including the default icon when no bitmap has loaded
				// yet.
				View rootView = convertView;
				Tag tag;
				if (rootView == null) {
					rootView = LayoutInflater.from(getActivity()).inflate(
							R.layout.contact_item_user, null);
					tag = new Tag(rootView);
					rootView.setTag(tag);
				} else {
					tag = (Tag) rootView.getTag();
				}
				PrivateUser user = mUsers.get(position);
				tag.tvName.setText(user.getUsername());
				tag.tvJob.setText(user.getDuty());
				tag.tvMobile.setText(user.getMobile());
				if (user.getIcon() == null) {
					tag.imgIcon.setImageResource(R.drawable.im_maleonline);
				} else {
					tag.imgIcon.setImageBitmap(user.getIcon());
				}
				Delegate delegate = mDelegateReference.get();
				if (delegate != null) {
					// The default of -1 marks no row unless a user's id is -1.
					if (user.getId() == getCurrentPrivateUser()) {
						delegate.onSelectedUser(ContactFragment.this, rootView);
					} else {
						delegate.onUnselectedUser(ContactFragment.this, rootView);
					}
				}
				return rootView;
			}

			class Tag {
				TextView tvName;
				TextView tvJob;
				TextView tvMobile;
				ImageView imgIcon;

				public Tag(View v) {
					tvName = (TextView) v.findViewById(R.id.tvName);
					tvJob = (TextView) v.findViewById(R.id.tvJob);
					tvMobile = (TextView) v.findViewById(R.id.tvMobile);
					imgIcon = (ImageView) v.findViewById(R.id.img_icon);
				}
			}

			@Override
			public int getCount() {
				return mUsers.size();
			}

			@Override
			public Object getItem(int position) {
				return mUsers.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

		}

		@Override
		public void onClick(View v) {

		}

		/**
		 * Runs on its own thread and walks the given users in order.
		 */
		class SetSmallPhoto implements Runnable {
			List<PrivateUser> list;

			public List<PrivateUser> getList() {
				return list;
			}

			public void setList(List<PrivateUser> list) {
				this.list = list;
			}

			public SetSmallPhoto(List<PrivateUser> list) {
				this.list = list;
			}

			public SetSmallPhoto() {
				list = new ArrayList<PrivateUser>();
			}

			public void add(PrivateUser user) {
				list.add(user);
			}

			View loading;
			ImageView img;
			boolean loadedSImg;

			@Override
			public void run() {
				// 更新数据
				for (int i = 0; i < list.size(); i++) {
					PrivateUser user = list.get(i);

					// The locally stored small photo is tried first, so a network call happens
					// only for users without one.
					Bitmap bitmap = pm.getPrivateSmallPhoto("" + user.getId());

					if (bitmap == null) {
						try {
							Call<UserInfoHttpResult> call = HttpUtil.getRequestService(true).userGetContactById
									("" + user.getId(), "photo", 1, CommUtil.getSessionKey(true));
							// This is a blocking call, which is allowed because run() is not on
							// the main thread. An empty data list or a null body throws, is
							// caught, and leaves the default icon.
							Response<UserInfoHttpResult> response = call.execute();
							UserInfoHttpResult userIn = response.body();
							UserInfo userInfo = userIn.getDataList().get(0);
							byte[] smalls = userInfo.photo;
							if (smalls != null) {
								pm.savePrivateSmallPhoto("" + user.getId(),
										smalls, 1);

								// The photo is saved and then read back, so the bitmap always
								// comes from local storage.
								bitmap = pm.getPrivateSmallPhoto("" + user.getId());
							}
						} catch (Exception e) {
							e.printStackTrace();
							bitmap = null;
						}
					}

					if (bitmap != null) {
						user.setIcon(bitmap);
					}

					// One redraw message is sent per user, even when no photo was found.
					Message msg = new Message();
					msg.what = 1;
					msg.setData(new Bundle());
					handler.sendMessage(msg);
				}
			}

		}

	}
	/**
	 * 系统外部   
	 */
	public class ExternalSystemsFragment extends OABaseFragment implements AdapterView.OnItemClickListener{
		
		ProgressLinearLayout mContentLayout;
		ListView mListView;
		TextView mNoRecordsTextView;
		MyAdapter mMyAdapter;
		/**
		 * Defers the load until the page first becomes visible, the same way as on the private
		 * page.
		 */
		boolean mNeedInitiate;
		List<ExternalSystem> mExternalSystems = new ArrayList<ExternalSystem>();
		boolean mIsCreatedView;//视图是否已创建
		
		@Override
        public void setUserVisibleHint(boolean isVisibleToUser) {  //判断是否在活跃状态
            super.setUserVisibleHint(isVisibleToUser);  
            // The hint only triggers the deferred load once the view exists, and that load runs a
            // single time.
            if (getView() != null) {  
                if (isVisibleToUser) {  
                	//Fragment可见则执行数据加载
                	if(mNeedInitiate){
                		mMyAdapter = new MyAdapter();
                		mListView.setAdapter(mMyAdapter);
                		loadExternalSystem();
                		mNeedInitiate = false;
                	}
                    
                }         
            }      
        }

		 public void onActivityCreated(Bundle savedInstanceState){
			 super.onActivityCreated(savedInstanceState);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			
			mContentLayout = (ProgressLinearLayout) inflater.inflate(
					R.layout.contact_fragment_external_systems, container, false);
			
			mNoRecordsTextView =  (TextView) mContentLayout.findViewById(R.id.txt_no_records);
			 
			mListView = (ListView) mContentLayout.findViewById(R.id.lvBranchs);  
			mListView.setOnItemClickListener(this);  //选择外部单位
			// When the view is recreated, the loaded list is shown again with no request.
			if(mIsCreatedView){
				mListView.setAdapter(mMyAdapter);
			}else{
				if (getUserVisibleHint()) {
					mMyAdapter = new MyAdapter();
					mListView.setAdapter(mMyAdapter);
					loadExternalSystem();
				}else{
					mNeedInitiate = true;
				}
			}
			mIsCreatedView = true;
			
			return mContentLayout;
		}
		
		/**
		 * 刷新外部系统列表
		 */
		void refreshSystems(){
			mMyAdapter.notifyDataSetChanged();
		}

		/**
		 * 外部群体   
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		   Bundle data = new Bundle();
		   data.putString("systemNo",mExternalSystems.get(position).getSystemno());
		   data.putString("name",mExternalSystems.get(position).getName());	
		   data.putString("branchDeptNo", ""+mExternalSystems.get(position).getParentno());
		   data.putBoolean("isDept", mExternalSystems.get(position).isIsdept());
		   // systemNo must be a decimal integer string, because it doubles as the result code. For
		   // example, "12" gives 12.
		   int resultCode=Integer.parseInt(mExternalSystems.get(position).getSystemno());
		   openExternalSystem(data, resultCode);			
		 }
		
		/**
		 *ListView适配器
		 */
		class MyAdapter extends BaseAdapter{
			public View getView(int position, View view, ViewGroup parent){
				Tag tag;
				if(view == null){
					view = LayoutInflater.from(getActivity()).inflate(R.layout.contact_item_system, null);
					tag = new Tag(view);
					view.setTag(tag);
				}else{
					tag = (Tag) view.getTag();
				}
				tag.tvName.setText(mExternalSystems.get(position).getName());
				return view; 
			}
			
			public int getCount(){
				return mExternalSystems.size();
			}
			
			 public Object getItem(int position){
			     return mExternalSystems.get(position);
			 }
			 
			 public long getItemId(int position){
				 return position ;
			 }
			 
			 class Tag{
			       TextView tvName;
			       public Tag(View view){
			    	  this.tvName = (TextView)view.findViewById(R.id.tvName);
			    	  
			       }
			 }
		}
		
		void loadExternalSystem(){
			// A single unpaged request; a successful response replaces the whole list.
			mContentLayout.showProgress();
		   String sessionkey = CommUtil.getSessionKey(true);
		   HttpUtil.getRequestService(true).userGetForeignSystems(sessionkey).enqueue(new ExternalSystemCallBack());   		
	   }
		
		/**
		 *外部单位
		 */
		class ExternalSystemCallBack implements retrofit2.Callback<ExternalSystemHttpResult>{
			
			@Override
			public void onFailure(Call<ExternalSystemHttpResult> call, Throwable t) {
				mContentLayout.hideProgress();
				Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onResponse(Call<ExternalSystemHttpResult> call, Response<ExternalSystemHttpResult> response) {
				if(response.isSuccessful()){
					ExternalSystemHttpResult retInfo =  response.body();
					List<ExternalSystem> result = retInfo.getDataList();
					
				    mExternalSystems.clear();
				    mExternalSystems.addAll(result);
				    mMyAdapter.notifyDataSetChanged();		
				    
				    // The "no records" text shows only when the list comes back empty.
				    if(mExternalSystems.size() > 0){
					     mNoRecordsTextView.setVisibility(View.GONE);
				    }else{
					  mNoRecordsTextView.setVisibility(View.VISIBLE);
				    }
				    mContentLayout.hideProgress();
				}
			}
		}
	}

	/**
	 * 三个页面的适配器，页面不销毁
	 */
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		public MyFragmentPagerAdapter() {
			// Uses the child fragment manager because the pages are nested inside this fragment.
			super(getChildFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances built in onCreateView, in list order, rather than creating new
			// ones.
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * The empty override skips the default detach, so pages that scroll away keep their views
		 * and loaded data.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}
}
