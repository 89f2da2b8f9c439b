/*
 * Shows an organisation tree as a browsable list of staff, for picking whose week plan to open,
 * and lets the user star or unstar ("attention") each listed person. onCreateView takes the shared
 * user tree from the application and a TreeStateManager from the arguments. If the tree is
 * non-empty, it fills the list for the current department and starts loading the attention list;
 * otherwise it shows the no-data layout. mDepartmentNo is the shared cursor: the parent link and
 * the department dialog move it, and each move rebuilds the user list and the department button's
 * visibility. Picks are reported through the event listener, while star changes go to the server
 * and each success reloads the attention list, which redraws the star icons.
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
import com.dorratra.module.oa.http.beens.LoginUser;
import com.dorratra.module.oa.http.beens.WorkflowNode;
import com.dorratra.module.oa.http.beens.WorkflowUser;
import com.dorratra.module.oa.http.beens.WorkflowUserHttpResult;
import com.dorratra.module.oa.support.web.serviceImpl.PhotoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class WorkflowWeekPlanSelectStaffFragment extends OABaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	TextView mSelectButtonText;
	ListView mListView;
	/**
	 * Navigation starts at the tree node keyed "0", so that key must be in mTree whenever the tree
	 * is non-empty, because operationForHasPower reads its name.
	 */
	String mDepartmentNo = "0";
	TextView mParentDepartmentTextView,mDepartmentTextView;
	LinearLayout mParentDepartmentLayout;
	CustomAdapter mAdapter;
	Button mSelectionButton,mMyWorklogButton;
	/**
	 * Maps a node number to its node and is used for names, flags and parent lookups throughout.
	 */
	Map<String,WorkflowNode> mTree;
	TreeStateManager<String> mTreeManager;
	/**
	 * Bitmaps keyed by user id; handler message 2 reads the current user's entry, and onDetach
	 * recycles every entry.
	 */
	Map<String, Bitmap> mIcons = new HashMap<String, Bitmap>();
	/**
	 * The server's attention list; allowAttention checks it to choose each row's star icon.
	 */
	List<WorkflowUser> mAttentionUsers = new ArrayList<WorkflowUser>();
	ImageView mSelfImage;
	PhotoManager pm = null;
	Handler handler = null;
	private boolean mHasPower=false;
	ProgressLinearLayout mProgressLayout;
    private LinearLayout llMain,llNoData;
	/**
	 * Runs after the activity's views exist, so initWeekPlanViews can find the title view in the
	 * activity layout.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initWeekPlanViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		pm = new PhotoManager(getActivity());
		mTree = getDLApplication().getWorkflowUserTree();
		// Both the tree and the tree state manager must be set here before operationForHasPower
		// runs, since listing children and finding parents depend on them.
		mTreeManager = (TreeStateManager<String>) getArgumentsNonNull().getSerializable("treeManager");
		
		View view = inflater.inflate(R.layout.workflow_fragment_week_work_plan2_left_menu, container, false);
		mParentDepartmentLayout = (LinearLayout)view.findViewById(R.id.layout_parent_department);
		mParentDepartmentTextView = (TextView)view.findViewById(R.id.txt_parent_department);
		mDepartmentTextView = (TextView)view.findViewById(R.id.txt_department);
		mListView = (ListView)view.findViewById(R.id.list);
		mSelectionButton = (Button)view.findViewById(R.id.btn_select);
		mSelectButtonText = (TextView) view.findViewById(R.id.txt_select);
		mSelfImage = (ImageView)view.findViewById(R.id.img_self);
		mMyWorklogButton = (Button)view.findViewById(R.id.btn_my_worklog);
		mProgressLayout = (ProgressLinearLayout)view.findViewById(R.id.layout_progress);
		// The parent link starts hidden because the cursor begins at the root.
		mParentDepartmentLayout.setVisibility(View.GONE);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mParentDepartmentTextView.setOnClickListener(this);
		mSelectionButton.setOnClickListener(this);
	    mMyWorklogButton.setOnClickListener(this);
        llMain = (LinearLayout) view.findViewById(R.id.worklog_weekplan_fragment_branch_ll_main);
        llNoData = (LinearLayout) view.findViewById(R.id.worklog_weekplan_fragment_branch_ll_no_data);

        // A missing or empty tree shows the no-data layout and hides the activity's menu button;
        // otherwise the menu button shows and the list is built.
        if (checkAllow()) {
            View buttonView = getActivity().findViewById(R.id.work_log_btn_menu);
            if (buttonView != null) {
                buttonView.setVisibility(View.VISIBLE);
            }
            llMain.setVisibility(View.VISIBLE);
            llNoData.setVisibility(View.GONE);
            operationForHasPower();

        } else {
            View buttonView = getActivity().findViewById(R.id.work_log_btn_menu);
            if (buttonView != null) {
                buttonView.setVisibility(View.GONE);
            }
            llMain.setVisibility(View.GONE);
            llNoData.setVisibility(View.VISIBLE);
        }
		
		return view;
	}
	
	
    public boolean isHasPower() {
		return mHasPower;
	}


	public void setHasPower(boolean isHasPower) {
		this.mHasPower = isHasPower;
	}


	/**
	 * Builds the list for mDepartmentNo, hides the department button when that department has no
	 * sub-departments, shows its name, and then loads the attention list.
	 */
	private void operationForHasPower(){
    	List<String> children = getChildrenUserNos(mDepartmentNo);
		mAdapter = new CustomAdapter(children);
		mListView.setAdapter(mAdapter);
		
		List<String> childDepartmentNos = getChildrenDepartmentNos(mDepartmentNo);
		if(childDepartmentNos.size() == 0){
			mSelectionButton.setVisibility(View.GONE);
		}

		WorkflowNode currentNode = mTree.get(mDepartmentNo);
		mDepartmentTextView.setText(currentNode.getName());
		
		// Must follow setAdapter, because loadAttentionUsers calls notifyDataSetChanged on
		// mAdapter.
		loadAttentionUsers();
	
		// Message 1 redraws the list; message 2 shows the current user's icon from mIcons, or the
		// default drawable when none is stored.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case 1:
					mAdapter.notifyDataSetChanged();
					break;
				case 2:
					Bitmap bitmap = mIcons.get(CommUtil.getCurUser().getUserid());
					if(bitmap == null){
						mSelfImage.setImageResource(R.drawable.im_maleonline);
					}else{
						mSelfImage.setImageBitmap(bitmap);
					}
					break;
				}
			}
		};
    }
	
	/**
	 * Returns false for a null or empty tree and true otherwise.
	 */
	boolean checkAllow(){
		if(mTree == null) return false;
		return mTree.size() == 0 ? false : true;
	}
	/**
	 * Children with flag 2 are kept as users; for example, children A (flag 2) and B (flag 1) give
	 * [A]. The i-- after remove makes the loop recheck the index that the next element shifted
	 * into.
	 */
	List<String> getChildrenUserNos(String departmentNo){
		List<String> children = new ArrayList<String>();
		children.addAll(mTreeManager.getChildren(departmentNo));
		
		for(int i = 0; i < children.size(); i++){
			String no = children.get(i);
			WorkflowNode node = mTree.get(no);
			if(node.getFlag() != 2){
				children.remove(i--);
			}
		}
		return children;
	}
	
	/**
	 * The complement of getChildrenUserNos: it keeps children whose flag is not 2, which are the
	 * sub-departments, and the removals touch only this new list.
	 */
	List<String> getChildrenDepartmentNos(String departmentNo){
		List<String> children = new ArrayList<String>();
		children.addAll(mTreeManager.getChildren(departmentNo));
		
		for(int i = 0; i < children.size(); i++){
			String no = children.get(i);
			WorkflowNode node = mTree.get(no);
			if(node.getFlag() == 2){
				children.remove(i--);
			}
		}
		return children;
	}
	
	public void onClick(View v) {
		// Moves the cursor one level up; when the new cursor is zero or empty by isZeroOrEmpty the
		// parent link hides, otherwise the link shows the name of the new cursor's own parent.
		if(v.getId() == R.id.txt_parent_department){
			mDepartmentNo = mTreeManager.getParent(mDepartmentNo);
			if(DLKJStringUtils.isZeroOrEmpty(mDepartmentNo)){
				mParentDepartmentLayout.setVisibility(View.GONE);
			}else{
				String parentNo = mTreeManager.getParent(mDepartmentNo);
				WorkflowNode parent = mTree.get(parentNo);
				mParentDepartmentTextView.setText(parent.getName());
			}
			mDepartmentTextView.setText(mTree.get(mDepartmentNo).getName());
			
			List<String> children = getChildrenUserNos(mDepartmentNo);
			mAdapter.setList(children);
			mAdapter.notifyDataSetChanged();
			
			List<String> childDepartmentNos = getChildrenDepartmentNos(mDepartmentNo);
			// The department button is shown again when the new level has sub-departments; moving
			// up never hides it.
			if(childDepartmentNos.size() > 0){
				mSelectionButton.setVisibility(View.VISIBLE);
				mSelectButtonText.setVisibility(View.VISIBLE);
			}
		}else if(v.getId() == R.id.btn_select){
			showChildrenDepartment();
		}else if(v.getId() == R.id.btn_my_worklog){
			// Reports the current user together with the branch department, whose number is turned
			// into a string by the +"".
			LoginUser curUser = CommUtil.getCurUser();
			onWorkLogWeekPlanSelectStaffFragmentEventListener.OnItemClick(curUser.getUserid(), curUser.getUsername(), CommUtil.getBranchDeptNo()+"", CommUtil.getBranchDeptName());
		}
	}

	/*
	 * 弹窗提示选择部门
	 */
	void showChildrenDepartment(){
		// childrenNames follows the order of children, so the dialog index `which` picks the same
		// entry in both.
		final List<String> children = getChildrenDepartmentNos(mDepartmentNo);
		String[] childrenNames = new String[children.size()];
		for(int i = 0; i < children.size(); i++){
			childrenNames[i] = mTree.get(children.get(i)).getName();
		}
		
		new AlertDialog.Builder(getActivity()).setTitle("选择部门").setItems(childrenNames, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				WorkflowNode selectedNode = mTree.get(children.get(which));
				// The parent is read before mDepartmentNo is overwritten; it becomes the parent
				// link's text.
				WorkflowNode parent = mTree.get(mDepartmentNo);
				mDepartmentNo = selectedNode.getNo();
				mDepartmentTextView.setText(selectedNode.getName());
				mParentDepartmentLayout.setVisibility(View.VISIBLE);
				mParentDepartmentTextView.setText(parent.getName());
				
				// This local list shadows the outer children and holds the users of the selected
				// department.
				List<String> children = getChildrenUserNos(mDepartmentNo);
				mAdapter.setList(children);
				mAdapter.notifyDataSetChanged();
				
				List<String> childDepartmentNos = getChildrenDepartmentNos(mDepartmentNo);
				// Reaching a department with no sub-departments hides both the button and its
				// label.
				if(childDepartmentNos.size() == 0){
					mSelectionButton.setVisibility(View.GONE);
					mSelectButtonText.setVisibility(View.GONE);
				}
			}
		}).show();
	}
	
	void loadMyWorklog(){
		Bundle bundle = new Bundle();
		bundle.putString("userid", CommUtil.getCurUser().getUserid());
		bundle.putString("username", CommUtil.getCurUser().getUsername());
	}
	
	/**
	 * Row view holder; getView rebinds userid and isAllowAttention on each call, and the star's
	 * click listener reads them at click time, so it acts on the row's current user.
	 */
	class Tag{
		String userid;
		TextView mUsername;
		UserSmallImageView mIcon;
		ImageView mCtrlIcon;
		boolean isAllowAttention;
		
		Tag(View view){
			mIcon = (UserSmallImageView)view.findViewById(R.id.icon);
			mUsername = (TextView)view.findViewById(R.id.txt_row);
			mCtrlIcon = (ImageView)view.findViewById(R.id.img_ctrl);
			
			mCtrlIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(isAllowAttention){
						requestAttention(userid);
					}else{
						requestCancelAttention(userid);
					}
				}
			});
			
			// Consuming every touch keeps the row from receiving it, and the click is fired on
			// ACTION_UP.
			mCtrlIcon.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.performClick();
                    }
                    return true;
				}
			});
		}
	}

	@Override
	public void onDetach() {
		// Recycles each cached bitmap, after which none of them can be drawn.
		for(String key : mIcons.keySet()){
			mIcons.get(key).recycle();
		}
		super.onDetach();
	}


	/**
	 * Items are node numbers, and getItem maps each one to its WorkflowNode through mTree.
	 */
	class CustomAdapter extends BaseAdapter{
		List<String> mList;
		/**
		 * Views are kept per position and reused on later calls for that position instead of
		 * convertView; they are rebound on every call, so after setList they show the new list's
		 * data.
		 */
		Map<Integer, View> mCache = new HashMap<Integer, View>();
		
		CustomAdapter(List<String> list){
			mList = list;
		}
		
		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			String no = mList.get(position);
			return mTree.get(no);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = mCache.get(position);
			Tag tag;
			
			if(view == null){
				view =  getActivity().getLayoutInflater().inflate(R.layout.workflow_item_user, null);
				tag = new Tag(view);
				view.setTag(tag);
			}else{
				tag = (Tag)view.getTag();
			}
			
			WorkflowNode node = (WorkflowNode) getItem(position);
			// The user id is the node number up to the first hyphen; for example, "1001-3" gives
			// "1001".
			tag.userid = node.getNo().split("-")[0];
			tag.isAllowAttention = allowAttention(tag.userid);
			tag.mUsername.setText(node.getName());
			
			tag.mIcon.loadData(tag.userid, 1, R.drawable.im_maleonline);
			
			if(tag.isAllowAttention){
				tag.mCtrlIcon.setImageResource(R.drawable.worklog_star_add);
			}else{
				tag.mCtrlIcon.setImageResource(R.drawable.worklog_star_remove);
			}
			
			mCache.put(position, view);
			return view;
		}

		public List<String> getList() {
			return mList;
		}

		/**
		 * Does not notify the list; callers call notifyDataSetChanged right after.
		 */
		public void setList(List<String> list) {
			mList = list;
		}
	}
	
	/**
	 * Progress shown here stays up through the attention reload that follows a successful reply,
	 * until AttentionUserCallBack hides it.
	 */
	void requestCancelAttention(String userid){
	    mProgressLayout.showProgress();
	    String fn = CommUtil.getServerUrl("/mOAprxy/workLog.aspx?type=cancelWorklogGz&userId=" + userid);
		Call<ResponseBody> call = HttpUtil.getRequestService(true).workLogCancelWorklogGz(userid, CommUtil.getSessionKey(true));
		call.enqueue(new CancelAttentionCallback());
	}
	
	void requestAttention(String userid){
	    mProgressLayout.showProgress();
		Call<ResponseBody> call = HttpUtil.getRequestService(true).workLogSetWorklogGz(userid, CommUtil.getSessionKey(true));
		call.enqueue(new AttentionCallback());
	}
	
	/**
	 * Returns true when userNo is not on the attention list, meaning the star adds; with an empty
	 * list it returns true for everyone.
	 */
	boolean allowAttention(String userNo){
		for(WorkflowUser user : mAttentionUsers){
			if(userNo.equals(user.getGzuserid())){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Clears the list and redraws first, so every star shows the add icon until the server's list
	 * arrives and is appended.
	 */
	void loadAttentionUsers(){
	    mProgressLayout.showProgress();
	    mAttentionUsers.clear();
	    mAdapter.notifyDataSetChanged();
		Call<WorkflowUserHttpResult> call = HttpUtil.getRequestService(true).workLogGetWorklogGzList(CommUtil.getSessionKey(true));
		call.enqueue(new AttentionUserCallBack());
	}
	
	/**
	 * Offers a one-item dialog whose label and action follow allowAttention for the pressed row's
	 * user.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		final WorkflowNode node = (WorkflowNode) mAdapter.getItem(position);
		String label;
		DialogInterface.OnClickListener onClickListener;
		
		if(allowAttention(node.getNo().split("-")[0])){
			label = "关注";
			onClickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String userid = node.getNo().split("-")[0];
					/* 
					 *  调用关注函数
					 */
					requestAttention(userid);
				}
			};
		}else{
			label = "取消关注";
			onClickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String userid = node.getNo().split("-")[0];
					/* 
					 *  调用取消关注
					 */
					
					requestCancelAttention(userid);
				}
			};
		}
		
		new AlertDialog.Builder(getActivity()).setTitle("操作提示").setItems(new String[]{label}, onClickListener).show();		
		// Returning true consumes the long press, so the list does not also treat it as a click.
		return true;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The node's parent number picks the department passed to the listener, and nothing is
		// reported while no listener is set.
		final WorkflowNode node = (WorkflowNode) mAdapter.getItem(position);
		if(onWorkLogWeekPlanSelectStaffFragmentEventListener != null){
			String userNo = node.getNo().split("-")[0];
			onWorkLogWeekPlanSelectStaffFragmentEventListener.OnItemClick(userNo, node.getName(), mTree.get(node.getParentno()).getNo(), mTree.get(node.getParentno()).getName());
		}
	}
	
	/**
	 * Sets a view in the activity, so the activity layout must contain txt_self_name.
	 */
	private void initWeekPlanViews() {
		TextView titleTextView = (TextView) getActivity().findViewById(R.id.txt_self_name);
		titleTextView.setText("我的周计划");
	}
	
	class AttentionUserCallBack implements retrofit2.Callback<WorkflowUserHttpResult>{
		/**
		 * Progress is hidden on any response or a failed call.
		 */
		public void onResponse(Call<WorkflowUserHttpResult> call, Response<WorkflowUserHttpResult> response) {
			if(response.isSuccessful()){
				WorkflowUserHttpResult httpResult = response.body();
				
				// Appended to the list that loadAttentionUsers cleared before the request.
				mAttentionUsers.addAll(httpResult.getDataList());
				mAdapter.notifyDataSetChanged();
				mProgressLayout.hideProgress();
			}else{
				mProgressLayout.hideProgress();
			}
		}

		public void onFailure(Call<WorkflowUserHttpResult> call, Throwable t) {
			mProgressLayout.hideProgress();
		}
	}
	
	/**
	 * A successful add reloads the attention list; a failed response reuses onFailure with a null
	 * Throwable to hide progress and show the toast.
	 */
	class AttentionCallback implements retrofit2.Callback<ResponseBody>{
		public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
			if(response.isSuccessful()){
				loadAttentionUsers();
			}else{
				onFailure(call, null);
			}
		}

		public void onFailure(Call<ResponseBody> call, Throwable t) {
			mProgressLayout.hideProgress();
			// The toast needs an activity, which is gone if the fragment detached before the
			// reply.
			if(getActivity() != null){
				Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Same flow as AttentionCallback, for the cancel request.
	 */
	class CancelAttentionCallback implements retrofit2.Callback<ResponseBody>{
		public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
			if(response.isSuccessful()){
				loadAttentionUsers();
			}else{
				onFailure(call, null);
			}
		}

		public void onFailure(Call<ResponseBody> call, Throwable t) {
			mProgressLayout.hideProgress();
			if(getActivity() != null){
				Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Receives picks from list taps and from the my-worklog button.
	 */
	private OnWorkLogWeekPlanSelectStaffFragmentEventListener onWorkLogWeekPlanSelectStaffFragmentEventListener;
	
	public interface OnWorkLogWeekPlanSelectStaffFragmentEventListener{
		void OnItemClick(String userNo, String username, String departmentNo, String departmentName);
	}
	
	public void setOnWorkLogWeekPlanSelectStaffFragmentEventListener(OnWorkLogWeekPlanSelectStaffFragmentEventListener onWorkLogWeekPlanSelectStaffFragmentEventListener) {
		this.onWorkLogWeekPlanSelectStaffFragmentEventListener = onWorkLogWeekPlanSelectStaffFragmentEventListener;
	}

}
