/*
 * Drives a screen where the user types the content of a plan item and saves it to the server. The
 * host sets the mode with setType and the plan fields with a setPlanInfo overload, which fill a
 * single entity object. onActivityCreated then binds the views, and in edit mode it fills the
 * input from that entity. Saving trims the text, sends it through the HTTP service and reports the
 * outcome to the registered listener. On a server-confirmed success it also broadcasts the updated
 * entity.
 */
package com.dorratra.module.oa.workflow.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorratra.androidfwk.utils.system.DLSystemInfoUtil;
import com.dorratra.androidfwk.utils.ui.DLUIUtil;
import com.dorratra.androidfwk.utils.xmpp.manager.DLXmppConnectionManager;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.WorkflowCommonEditePlanEntity;
import com.dorratra.module.oa.http.beens.WorkflowCommonEditePlanHttpResult;
import com.dorratra.module.oa.workflow.utils.WorkflowCommonKeyValues;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 项目计划内容编辑Fragment
 */
public class WorkflowCommonEditePlanFragment extends OABaseFragment implements
		View.OnClickListener {

	private EditText et_Input ; 
	private Button btn_Save ;
	
	/**
	 * Shared by the setters, the save request, the callbacks and the broadcast. It is created in
	 * the constructor, so it is never null.
	 */
	private WorkflowCommonEditePlanEntity mEntity = null ;
	/**
	 * Read twice: when the views are built, to decide on prefilling, and again at save time, to
	 * pick the request and the broadcast action.
	 */
	private int type = WorkflowCommonKeyValues.TYPE_PLAN_ADD ;//0=add 1=edite 
	
	/**
	 * State starts at 0 so that a save without an explicit state still sends a value.
	 */
	public WorkflowCommonEditePlanFragment(){
		mEntity = new WorkflowCommonEditePlanEntity();
		mEntity.setState(0);
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 设置计划基础信息
	 * @param planid 计划ID
	 * @param content 计划内容
	 * @param id 计划子项ID
	 */
	public void setPlanInfo(String planid , String content , String id , int state){
		mEntity.setPlanid(planid);
		mEntity.setContent(content);
		// Only this overload changes the state; the other two keep 0 or whatever was set earlier.
		mEntity.setState(state);
		mEntity.setPlanInfoId(id);
	}
	
	/**
	 * 设置工作计划信息
	 * @param planid 计划ID
	 */
	public void setPlanInfo(String planid , String content ,  String id){
		mEntity.setPlanid(planid);
		mEntity.setContent(content);
		mEntity.setPlanInfoId(id);
	}
	
	/**
	 * 设置计划基础信息
	 * @param planid 计划ID
	 */
	public void setPlanInfo(String planid){
		// Sets only the plan ID, leaving content and sub-item ID as they were, which suits adding
		// a new item.
		mEntity.setPlanid(planid);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.workflow_common_fragment_edite_plan, container , false);
	}
	
	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		// Views are looked up through the activity, so binding must wait until the activity
		// exists.
		initViews();
	}

	/**
	 * 初始化界面控件
	 */
	private void initViews(){
		btn_Back = (Button) getActivity().findViewById(R.id.worklog_common_editeplan_btn_back);
		initBackButton();
		btn_Save = (Button) getActivity().findViewById(R.id.worklog_common_editeplan_btn_save) ;
		et_Input = (EditText) getActivity().findViewById(R.id.worklog_common_editeplan_et_input);
		// Prefill depends on the type and content being set before this runs; setting them later
		// has no effect on the input.
		if(type==1){
			et_Input.setText(mEntity.getContent());
		}
		btn_Save.setOnClickListener(this);
		btn_Back.setOnClickListener(this);
		// The keyboard follows focus, so it is shown when the field gains focus and hidden when it
		// loses it.
		et_Input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus){
					DLSystemInfoUtil.showSystemKeyboard(getActivity());
				}else{
					DLSystemInfoUtil.hideSystemKeyboard(getActivity(), view);
				}
			}
		});
		// Focusing at once triggers the listener above and opens the keyboard on entry.
		et_Input.requestFocus();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * @return the onWorkLogCommonEditePlanEventsListener
	 */
	public OnWorkLogCommonEditePlanEventsListener getOnWorkLogCommonEditePlanEventsListener() {
		return onWorkLogCommonEditePlanEventsListener;
	}

	/**
	 * @param onWorkLogCommonEditePlanEventsListener the onWorkLogCommonEditePlanEventsListener to set
	 */
	public void setOnWorkLogCommonEditePlanEventsListener(
			OnWorkLogCommonEditePlanEventsListener onWorkLogCommonEditePlanEventsListener) {
		this.onWorkLogCommonEditePlanEventsListener = onWorkLogCommonEditePlanEventsListener;
	}
	
	@Override
	public void onClick(View view) {
		// Back is left to the base-class callback; without one registered, the tap does nothing.
		if(view.getId()==R.id.worklog_common_editeplan_btn_back){//返回按钮事件
			if(this.onOABaseFragmentBtnBackOnClickListener!=null){
				this.onOABaseFragmentBtnBackOnClickListener.OnBack(view);
			}
		}else if(view.getId()==R.id.worklog_common_editeplan_btn_save){//保存按钮点击
			operationSave();
		}
	}

	/**
	 * 事件事件监听器
	 */
	private OnWorkLogCommonEditePlanEventsListener onWorkLogCommonEditePlanEventsListener ;
	
	
	/**
	 * 系统事件响应
	 */
	public interface OnWorkLogCommonEditePlanEventsListener{
		/**
		 * 保存成功回调方法
		 * @param planid 计划ID
		 * @param id 计划子项ID
		 * @param content 计划内容
		 */
		public void OnSaveSuccess(String planid , String id , String content  , String state);
		
		/**
		 * 保存失败回调方法
		 * @param planid 计划ID
		 * @param id 计划子项ID
		 * @param msg 失败信息
		 */
		public void OnSaveError(String planid , String id , String content , String state ,String msg);
	}
	
	/**
	 * 执行保存动作
	 */
	private void operationSave(){
		String content = et_Input.getText().toString().trim();
		// Whitespace-only input such as "   " trims to "" and is rejected here without any
		// request.
		if(content.equals("")){
			DLUIUtil.showToast(getActivity(), "内容不能为空!", Toast.LENGTH_SHORT, Gravity.CENTER);
			return ;
		}
		// Storing the trimmed text means both callbacks and the broadcast carry exactly what was
		// sent.
		mEntity.setContent(content);
		Call<WorkflowCommonEditePlanHttpResult> call = null;
		switch (type) {
			case 0:
				// Adding sends the sub-item ID as the literal "0", whatever the entity holds.
				call = HttpUtil.getRequestService(true).workLogSaveWorkPlanInfo(
					mEntity.getPlanid(),
					"0", 
					mEntity.getState(), 
					mEntity.getContent(),
					CommUtil.getSessionKey(true));
				break;
			case 1:
				// Editing sends the stored sub-item ID so the server updates that item.
				call = HttpUtil.getRequestService(true).workLogSaveWorkPlanInfo(
					mEntity.getPlanid(),
					mEntity.getPlanInfoId(), 
					mEntity.getState(), 
					mEntity.getContent(),
					
					CommUtil.getSessionKey(true));
				break;
			default:
				break;
		}
	

		call.enqueue(new Callback<WorkflowCommonEditePlanHttpResult>() {
			
			@Override
			public void onResponse(Call<WorkflowCommonEditePlanHttpResult> arg0,
					Response<WorkflowCommonEditePlanHttpResult> response) {
				
				if(response.isSuccessful()){
					try {
						WorkflowCommonEditePlanHttpResult httpResult = response.body();	
						// An HTTP success can still carry a rejection in the body, which is shown
						// as a toast with the server's message. Neither callback nor broadcast
						// follows.
						if(!httpResult.isSuccess()){
							Toast.makeText(getActivity(), httpResult.getMsg(), Toast.LENGTH_SHORT).show();
							return ;
						}
						if(onWorkLogCommonEditePlanEventsListener!=null){
							
							// The ID passed here comes from the response, not the entity. The
							// concatenations turn null values into the text "null".
							onWorkLogCommonEditePlanEventsListener.OnSaveSuccess("" + mEntity.getPlanid(),
									"" + httpResult.getPlanInfoId(),  
									"" + mEntity.getContent(),
									""+mEntity.getState());
						}
						// Runs after the listener, so the entity only takes the returned sub-item
						// ID at this point.
						sendSuccessBroadcast(httpResult);
					} catch (Exception exception) {
						// Any exception from reading the body or from the listener is printed, and
						// the broadcast is skipped.
						exception.printStackTrace();
					}
				}else{
					if(onWorkLogCommonEditePlanEventsListener!=null){
						// Non-2xx responses get a fixed connection-error message. Content is
						// passed as is, so it is not converted to a string like the other fields.
						onWorkLogCommonEditePlanEventsListener.OnSaveError("" + mEntity.getPlanid(),
								 "" + mEntity.getPlanInfoId(), 
								 mEntity.getContent() ,
								 ""+mEntity.getState(),
								 "连接出错");
						return ;
					}
				}
			}
			
			@Override
			public void onFailure(Call<WorkflowCommonEditePlanHttpResult> arg0, Throwable arg1) {
				if(onWorkLogCommonEditePlanEventsListener!=null){
					// Network or conversion failures forward the throwable's message, which may be
					// null.
					onWorkLogCommonEditePlanEventsListener.OnSaveError("" + mEntity.getPlanid(),
							 "" + mEntity.getPlanInfoId(), 
							 mEntity.getContent() , 
							 ""+mEntity.getState(),
							 arg1.getMessage());
					return ;
				}
			}
		});
	}
	
	/**
	 * 发送广播
	 * @param httpResult
	 */
	private void sendSuccessBroadcast(WorkflowCommonEditePlanHttpResult httpResult){
		// Copying the returned ID into the entity lets receivers of the broadcast, for example
		// after an add, see the new sub-item's ID.
		mEntity.setPlanInfoId(httpResult.getPlanInfoId());
		Intent intent = null ;
		switch (type) {
			case WorkflowCommonKeyValues.TYPE_PLAN_ADD:
				intent = new Intent("worklog_action_plan_add");
				break;
			case WorkflowCommonKeyValues.TYPE_PLAN_EDITE:
				intent = new Intent("worklog_action_plan_edite");
				break;
			default:
				// Unknown types fall back to the add action, so a broadcast is always sent.
				intent = new Intent("worklog_action_plan_add");
				break;
		}
		// The whole entity, with content, state and IDs, travels as the extra under this key.
		intent.putExtra("worklog_plan_edite_serialiable", mEntity);
		DLXmppConnectionManager.sendBroadcast(getActivity(), intent);
	}
	
}
