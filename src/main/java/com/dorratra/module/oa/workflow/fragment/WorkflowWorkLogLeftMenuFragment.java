/*
 * Shows a side menu for browsing work logs by department. It reads a department tree of
 * WorkflowNode entries from the application and a TreeStateManager from the arguments, and lists
 * the user nodes (flag 2) under the current department. The user can move up to the parent
 * department, or down to a child department through a dialog. Tapping a user, or the my-worklog
 * button, sends a Bundle with userid and username to a weakly held listener. A long press or a
 * row's star follows or unfollows that user over Retrofit, and each success reloads the followed
 * list so the stars update.
 */
package com.dorratra.module.oa.workflow.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.androidfwk.utils.DLKJStringUtils;
import com.dorratra.androidfwk.widgets.progress.ProgressLinearLayout;
import com.dorratra.androidfwk.widgets.treeview.TreeStateManager;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.widgets.UserSmallImageView;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.WorkflowNode;
import com.dorratra.module.oa.http.beens.WorkflowUser;
import com.dorratra.module.oa.http.beens.WorkflowUserHttpResult;
import com.dorratra.module.oa.support.web.serviceImpl.PhotoManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class WorkflowWorkLogLeftMenuFragment extends OABaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	//父部门条目布局
	LinearLayout mParentDepartmentLayout;
	//父部门名称
	TextView mParentDepartmentTextView;
	//名称
	TextView mDepartmentTextView;
	//用户列表
	ListView mListView;
	//选择按钮
	Button mSelectionButton;
	//选择按钮文本
	TextView mSelectButtonText;
	//我的日志按钮
	Button mMyWorklogButton;
	//我的头像
	ImageView mSelfImage;
	//当前节点
	String mDepartmentNo = "0";
	//部门树
	Map<String, WorkflowNode> mTree;
	//管理部门树状态
	TreeStateManager<String> mTreeManager;
	//进度
	ProgressLinearLayout mProgressLayout;
	//适配器
	CustomAdapter mAdapter;
	//图片
	Map<String, Bitmap> mIcons = new HashMap<String, Bitmap>();
	//关注用户列表
	List<WorkflowUser> mAttentionUsers = new ArrayList<WorkflowUser>();
	PhotoManager photoManager = null;
	/**
	 * Created only when checkAllow passes. Message 1 refreshes the list. Message 2 sets the own
	 * avatar from mIcons under the current user id, or a default drawable when no bitmap is
	 * cached.
	 */
	Handler handler = null;
	public WorkflowWorkLogLeftMenuFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		photoManager = new PhotoManager(getActivity());

		mTree = this.getDLApplication().getWorkflowUserTree();
		// Unchecked cast: the arguments must hold a TreeStateManager<String> under "treeManager",
		// or this throws.
		mTreeManager = (TreeStateManager<String>) getArgumentsNonNull().getSerializable("treeManager");

		View view = inflater.inflate(R.layout.workflow_fragment_worklog_left_menu, container, false);
		mParentDepartmentLayout = (LinearLayout) view.findViewById(R.id.layout_parent_department);
		mParentDepartmentTextView = (TextView) view.findViewById(R.id.txt_parent_department);
		mDepartmentTextView = (TextView) view.findViewById(R.id.txt_department);
		mListView = (ListView) view.findViewById(R.id.list);
		mSelectionButton = (Button) view.findViewById(R.id.btn_select);
		mSelectButtonText = (TextView) view.findViewById(R.id.txt_select);
		mSelfImage = (ImageView) view.findViewById(R.id.img_self);
		mMyWorklogButton = (Button) view.findViewById(R.id.btn_my_worklog);
		mProgressLayout = (ProgressLinearLayout) view.findViewById(R.id.layout_progress);

		// Starts hidden because the first department shown has no parent row.
		mParentDepartmentLayout.setVisibility(View.GONE);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);

		mParentDepartmentTextView.setOnClickListener(this);
		mSelectionButton.setOnClickListener(this);
		mMyWorklogButton.setOnClickListener(this);

		// checkAllow also notifies the check-allow listener, so that listener fires once per view
		// creation, on both branches.
		if (checkAllow() == true) {
			//如果允许，则显示导航菜单
			View menu = getActivity().findViewById(R.id.work_log_btn_menu);
			if (menu != null) {
				menu.setVisibility(View.VISIBLE);
			}
			//设置用户列表
			List<String> list = getChildrenUserNos(mDepartmentNo);
			mAdapter = new CustomAdapter(list);
			mListView.setAdapter(mAdapter);
			//如果没有子部门，则隐藏部门选择按钮
			if (getChildrenDepartmentNos(mDepartmentNo).size() == 0) {
				mSelectionButton.setVisibility(View.GONE);
			}
			//设置部门名称
			WorkflowNode department = mTree.get(mDepartmentNo);
			// mTree must hold an entry for the starting key, or getName() throws.
			mDepartmentTextView.setText(department.getName());
			//加载关注用户
			loadAttentionUsers();

			handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
						case 1:
							mAdapter.notifyDataSetChanged();
							break;
						case 2:
							Bitmap bitmap = mIcons.get(CommUtil.getCurUser().getUserid()); // 获取头像
							if(bitmap == null) {
								mSelfImage.setImageResource(R.drawable.im_maleonline);
							}else {
								mSelfImage.setImageBitmap(bitmap);
							}
						   break;
					default:
						break;
					}
				}
			};
		} else {
			//如果不允许，则隐藏导航菜单
			View menu = getActivity().findViewById(R.id.work_log_btn_menu);
			if (menu != null) {
				menu.setVisibility(View.GONE);
			}
		}

		return view;
	}

	/**
	 * Returns true as soon as any node in the tree has flag 2, meaning the tree holds at least one
	 * user, and false for a tree without users. Before returning, it passes the result, the
	 * current user's id and a Bundle with id and name to the check-allow listener if one is still
	 * referenced.
	 */
	boolean checkAllow() {
		boolean flag = false;
		for (String key : mTree.keySet()) {
			WorkflowNode node = mTree.get(key);
			if (node.getFlag() == 2) {
				//如果节点中存在用户，则表示该登陆用户的权限为浏览全部
				flag = true;
				break;
			}
		}
		Bundle bundle = new Bundle();
		bundle.putString("userid", CommUtil.getCurUser().getUserid());
		bundle.putString("username", CommUtil.getCurUser().getUsername());
		//通知其他组件
		OnCheckAllowListener listener = mOnCheckAllowListenerReference.get();
		if (listener != null) {
			listener.onCheckAllowShowUsers(this, CommUtil.getCurUser().getUsername(), bundle, flag);
		}
		return flag;
	}

	/**
	 * Copies the children of no and keeps only flag 2 nodes. A removal at index i shifts the next
	 * element into slot i, so --i makes the loop check that slot again. For example, [d1, u1, d2]
	 * loses d1 at 0, i returns to 0, u1 stays and d2 goes, giving [u1]. Every child must exist in
	 * mTree, or getFlag() throws.
	 */
	List<String> getChildrenUserNos(String no) {
		//获取当前编号的所有子节点
		List<String> tmpList = new ArrayList<String>();
		tmpList.addAll(mTreeManager.getChildren(no));
		for (int i = 0; i < tmpList.size(); i++) {
			//删除非用户条目
			String userNo = tmpList.get(i);
			WorkflowNode node = mTree.get(userNo);
			if (node.getFlag() != 2) {
				tmpList.remove(i);
				--i;
			}
		}
		return tmpList;
	}

	/**
	 * 获取子部门编号
	 */
	List<String> getChildrenDepartmentNos(String no) {
		List<String> tmpList = new ArrayList<String>();
		tmpList.addAll(mTreeManager.getChildren(no));
		for (int i = 0; i < tmpList.size(); i++) {
			//删除用户条目
			String userNo = tmpList.get(i);
			WorkflowNode node = mTree.get(userNo);
			if (node.getFlag() == 2) {
				//删除用户编号
				tmpList.remove(i);
				--i;
			}
		}
		return tmpList;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.txt_parent_department) {
			//点击父部门时
			mDepartmentNo = mTreeManager.getParent(mDepartmentNo);
			// A zero or empty number means the department just reached is the root, which has no
			// parent to show.
			if (DLKJStringUtils.isZeroOrEmpty(mDepartmentNo) == true) {
				//如果为根部门，则隐藏部门条目
				mParentDepartmentLayout.setVisibility(View.GONE);
			} else {
				//如果不为根部门，则显示父部门名称
				String no = mTreeManager.getParent(mDepartmentNo);
				WorkflowNode department = mTree.get(no);
				mParentDepartmentTextView.setText(department.getName());
			}
			//设置名称
			mDepartmentTextView.setText(mTree.get(mDepartmentNo).getName());
			//更新列表
			List<String> list = getChildrenUserNos(mDepartmentNo);
			mAdapter.setList(list);
			mAdapter.notifyDataSetChanged();
			//如果子部门数量大于0，则显示部门选择按钮
			if (getChildrenDepartmentNos(mDepartmentNo).size() > 0) {
				mSelectionButton.setVisibility(View.VISIBLE);
				mSelectButtonText.setVisibility(View.VISIBLE);
			}
		} else if (v.getId() == R.id.btn_select) {
			//如果点击子部门按钮，则显示子部门选择对话框
			showChildrenDepartment();
		} else if (v.getId() == R.id.btn_my_worklog) {
			//如果点击我的日志，则加载我的日志
			loadMyWorklog();
		}
	}

	void showChildrenDepartment() {
		// Final so the dialog callback maps the chosen index back to the same numbers, in the same
		// order as items.
		final List<String> list = getChildrenDepartmentNos(mDepartmentNo);
		String[] items = new String[list.size()];
		for (int i = 0; i < list.size(); ++i) {
			WorkflowNode node = mTree.get(list.get(i));
			items[i] = node.getName();
		}
		new AlertDialog.Builder(getActivity()).setTitle("选择部门").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				WorkflowNode node = mTree.get(list.get(which));
				//当前部门目录
				WorkflowNode parentDepartment = mTree.get(mDepartmentNo);
				//获取新部门编号
				mDepartmentNo = node.getNo();
				//设置部门名称
				mDepartmentTextView.setText(node.getName());
				//显示父节点
				mParentDepartmentLayout.setVisibility(View.VISIBLE);
				mParentDepartmentTextView.setText(parentDepartment.getName());
				//设置用户
				List<String> users = getChildrenUserNos(mDepartmentNo);
				mAdapter.setList(users);
				mAdapter.notifyDataSetChanged();
				//如果子部门数量等于零，隐藏部门选择按钮
				if (getChildrenDepartmentNos(mDepartmentNo).size() == 0) {
					mSelectionButton.setVisibility(View.GONE);
					mSelectButtonText.setVisibility(View.GONE);
				}
			}
		}).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		WorkflowNode node = (WorkflowNode) mAdapter.getItem(position);
		// The user id is the part of the node number before the first dash; "1024-7" gives "1024",
		// and a number without a dash is used whole.
		String userNo = node.getNo().split("-")[0];
		bundle.putString("userid", userNo);
		bundle.putString("username", node.getName());
		//通知其他组件
		OnSelectUserListener listener = mOnSelectUserListenerReference.get();
		if (listener != null) {
			listener.onSelectUser(WorkflowWorkLogLeftMenuFragment.this, node.getName(), bundle);
		}
	}

	void loadMyWorklog() {
		Bundle bundle = new Bundle();
		bundle.putString("userid", CommUtil.getCurUser().getUserid());
		bundle.putString("username", CommUtil.getCurUser().getUsername());
		//通知其他组件
		OnLoadMyWorklogListener listener = mOnLoadMyWorklogListenerReference.get();
		if (listener != null) {
			listener.onLoadMyWorklog(WorkflowWorkLogLeftMenuFragment.this, CommUtil.getCurUser().getUsername(), bundle);
		}
	}

	@Override
	public void onDetach() {
		// Recycles every cached bitmap before detaching; every value in mIcons must be non-null.
		Set<String> set = mIcons.keySet();
		Iterator<String> iterator = set.iterator();
		while (iterator.hasNext()) {
			Bitmap bitmap = mIcons.get(iterator.next());
			bitmap.recycle();
		}
		super.onDetach();
	}

	/**
	 * Row holder: getView rewrites userid and isAllowAttention on every bind, so the star click
	 * acts on the row's current user and state.
	 */
	class Tag{
		String userid;
		boolean isAllowAttention;

		UserSmallImageView mIcon;
		TextView mUsername;
		ImageView mCtrlIcon;

		Tag(View view) {
			mIcon = (UserSmallImageView) view.findViewById(R.id.icon);
			mUsername = (TextView) view.findViewById(R.id.txt_row);
			mCtrlIcon = (ImageView) view.findViewById(R.id.img_ctrl);
			mCtrlIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isAllowAttention == true) {
						requestAttention(userid);
					} else {
						requestCancelAttention(userid);
					}
				}
			});
			// Consumes every touch and forwards only ACTION_UP as a click, so touching the star
			// does not reach the list's own row click.
			mCtrlIcon.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP) {
						v.performClick();
					}
					return true;
				}
			});
		}
	}

	class CustomAdapter extends BaseAdapter {
		/**
		 * Keeps one row view per position in place of convertView. Entries are never cleared, so
		 * after setList a position reuses its old view, which getView then fully rebinds.
		 */
		Map<Integer, View> mCache = new HashMap<Integer, View>();
		List<String> mList;

		CustomAdapter(List<String> list) {
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			String userNo = mList.get(position);
			// Resolves the stored number to its WorkflowNode; this is what the click handlers
			// cast.
			return mTree.get(userNo);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = mCache.get(position);
			Tag tag = null;
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(R.layout.workflow_item_user, parent, false);
				tag = new Tag(view);
				view.setTag(tag);
			} else {
				tag = (Tag) view.getTag();
			}

			// Every field is rebound on each call, including cached views, so stale data from a
			// previous list is overwritten.
			WorkflowNode node = (WorkflowNode) getItem(position);
			tag.userid = node.getNo().split("-")[0];
			tag.isAllowAttention = allowAttention(tag.userid);
			tag.mUsername.setText(node.getName());
			tag.mIcon.loadData(tag.userid, 1, R.drawable.im_maleonline);

			if (tag.isAllowAttention == true) {
				tag.mCtrlIcon.setImageResource(R.drawable.worklog_star_add);
			} else {
				tag.mCtrlIcon.setImageResource(R.drawable.worklog_star_remove);
			}
			// Stores the view only after binding, so the next call for this position skips
			// inflation.
			mCache.put(position, view);
			return view;
		}

		public List<String> getList() {
			return mList;
		}

		/**
		 * Replaces the list without notifying; callers call notifyDataSetChanged right after.
		 */
		public void setList(List<String> list) {
			mList = list;
		}

	}

	/**
	 * 判断是否允许关注该用户
	 */
	boolean allowAttention(String userId) {
		//遍历关注用户列表
		for (int i = 0; i < mAttentionUsers.size(); ++i) {
			// A linear scan compares userId with each followed user's getGzuserid(); a match means
			// the user is already followed, so the method returns false. An empty list returns
			// true for everyone.
			WorkflowUser item = mAttentionUsers.get(i);
			if (userId.equals(item.getGzuserid()) == true) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The dialog offers a single action, follow or unfollow, chosen from the current followed
		// state.
		final WorkflowNode node = (WorkflowNode) mAdapter.getItem(position);
		String title = "";
		DialogInterface.OnClickListener listener = null;
		if (allowAttention(node.getNo().split("-")[0]) == true) {
			title = "关注";
			listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final String ID = node.getNo().split("-")[0];
					requestAttention(ID);
				}
			};
		} else {
			title = "取消关注";
			listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final String ID = node.getNo().split("-")[0];
					requestCancelAttention(ID);
				}
			};
		}

		new AlertDialog.Builder(getActivity()).setTitle("操作提示").setItems(new String[] { title }, listener).show();
		// Returning true consumes the long press, so the item click does not also fire.
		return true;
	}

	void requestCancelAttention(String userId) {
		//删除关注用户
		mProgressLayout.showProgress();
		Call<ResponseBody> call = HttpUtil.getRequestService(true).workLogCancelWorklogGz(userId, CommUtil.getSessionKey(true));
		call.enqueue(new CancelAttentionCallback());
	}

	void requestAttention(String userId) {
		//添加关注用户
		mProgressLayout.showProgress();
		Call<ResponseBody> call = HttpUtil.getRequestService(true).workLogSetWorklogGz(userId, CommUtil.getSessionKey(true));
		call.enqueue(new AttentionCallback());
	}

	void loadAttentionUsers() {
		//获取关注用户列表
		mProgressLayout.showProgress();
		// Cleared before the request, so while it is pending every row shows the add star.
		mAttentionUsers.clear();
		mAdapter.notifyDataSetChanged();
		Call<WorkflowUserHttpResult> call = HttpUtil.getRequestService(true).workLogGetWorklogGzList(CommUtil.getSessionKey(true));
		call.enqueue(new AttentionUserCallBack());
	}

	class AttentionUserCallBack implements retrofit2.Callback<WorkflowUserHttpResult> {
		@Override
		public void onResponse(Call<WorkflowUserHttpResult> call, Response<WorkflowUserHttpResult> response) {
			// Progress is hidden on a successful reply; a failure hides it and shows a message.
			if (response.isSuccessful()) {
				WorkflowUserHttpResult result = response.body();
				// The reply body and its data list must be non-null; the new entries are appended
				// to the list just cleared.
				mAttentionUsers.addAll(result.getDataList());
				mAdapter.notifyDataSetChanged();
				mProgressLayout.hideProgress();
			} else {
				showRequestFailed("获取关注列表失败");
			}
		}

		@Override
		public void onFailure(Call<WorkflowUserHttpResult> call, Throwable t) {
			showRequestFailed("获取关注列表失败");
		}
	}

	class AttentionCallback implements retrofit2.Callback<ResponseBody> {
		@Override
		public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
			if (response.isSuccessful()) {
				// A successful follow reloads the whole followed list rather than editing it
				// locally; that reload hides the progress.
				loadAttentionUsers();
			} else {
				showRequestFailed("关注失败");
			}
		}

		@Override
		public void onFailure(Call<ResponseBody> call, Throwable t) {
			showRequestFailed("关注失败");
		}
	}

	class CancelAttentionCallback implements retrofit2.Callback<ResponseBody> {
		@Override
		public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
			if (response.isSuccessful()) {
				// Same pattern as following: a success triggers a full reload of the followed
				// list.
				loadAttentionUsers();
			} else {
				showRequestFailed("取消关注失败");
			}
		}

		@Override
		public void onFailure(Call<ResponseBody> call, Throwable t) {
			showRequestFailed("取消关注失败");
		}
	}

	private void showRequestFailed(String text) {
		// Hides the progress first; the toast is shown only while the fragment still has an
		// activity.
		mProgressLayout.hideProgress();
		if (getActivity() != null) {
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Starts as an empty reference, so get() returns null until a listener is set; the caller must
	 * keep its own strong reference.
	 */
	WeakReference<OnCheckAllowListener> mOnCheckAllowListenerReference = new WeakReference<OnCheckAllowListener>(null);

	public void setOnCheckAllowListener(OnCheckAllowListener listener) {
		mOnCheckAllowListenerReference = new WeakReference<OnCheckAllowListener>(listener);
	}

	/**
	 * isAllow carries checkAllow's result, and the bundle holds the current user's id and name.
	 */
	public static interface OnCheckAllowListener {
		public void onCheckAllowShowUsers(WorkflowWorkLogLeftMenuFragment fragment, String txt, Bundle bundle, boolean isAllow);
	}

	WeakReference<OnSelectUserListener> mOnSelectUserListenerReference = new WeakReference<OnSelectUserListener>(null);

	public void setOnSelectUserListener(OnSelectUserListener listener) {
		mOnSelectUserListenerReference = new WeakReference<OnSelectUserListener>(listener);
	}

	public static interface OnSelectUserListener {
		public void onSelectUser(WorkflowWorkLogLeftMenuFragment fragment, String txt, Bundle bundle);
	}

	WeakReference<OnLoadMyWorklogListener> mOnLoadMyWorklogListenerReference = new WeakReference<OnLoadMyWorklogListener>(null);

	public void setOnLoadMyWorklogListener(OnLoadMyWorklogListener listener) {
		mOnLoadMyWorklogListenerReference = new WeakReference<OnLoadMyWorklogListener>(listener);
	}

	public static interface OnLoadMyWorklogListener {
		public void onLoadMyWorklog(WorkflowWorkLogLeftMenuFragment fragment, String txt, Bundle bundle);
	}
}
