/*
 * Hosts the flow-apply tab: a top bar, a menu button, an add button and a content area holding one
 * FlowApplyFragment at a time. When no arguments are set, or the arguments ask for the menu, it
 * loads the flow tree from the server and builds a tree manager and an id-to-item map from it. In
 * that case it then shows a fixed placeholder entry with id "-1". Otherwise it shows only the flow
 * named by the arguments and hides the menu button. The menu button opens an activity whose
 * left-menu fragment announces itself over EventBus; this fragment then gives it the tree, the map
 * and itself as content listener. Every selection replaces the content fragment, and the
 * transaction waits until this fragment is resumed.
 */
package com.dorratra.module.oa.flowapply.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorratra.androidfwk.widgets.progress.ProgressLinearLayout;
import com.dorratra.androidfwk.widgets.treeview.InMemoryTreeStateManager;
import com.dorratra.androidfwk.widgets.treeview.NodeAlreadyInTreeException;
import com.dorratra.androidfwk.widgets.treeview.NodeNotInTreeException;
import com.dorratra.androidfwk.widgets.treeview.TreeBuilder;
import com.dorratra.androidfwk.widgets.treeview.TreeStateManager;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.utils.SysConstant;
import com.dorratra.module.oa.flowapply.activity.FlowApplyLeftMenuActivity;
import com.dorratra.module.oa.flowapply.entity.FlowApplyArguments;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.FlowApplyMenuItem;
import com.dorratra.module.oa.http.beens.FlowApplyMenuItemHttpResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 流程应用
 *
 */
public class FlowApplyTabFragment extends OABaseFragment implements FlowApplyLeftMenu.OnSetupContentListener , View.OnClickListener {
   
    /**
     * Set through setArgs before onActivityCreated and read only there. Null is treated the same
     * as a request to show the menu.
     */
    FlowApplyArguments args;

    //顶部栏
    View vTopBar;
    
    //菜单按钮
    Button btnMenu;

    //加载进度条
    ProgressLinearLayout loading;
    
    //业务内容的信息列表
    FlowApplyFragment mFlowApplyFragment;
    
    //左边树形菜单
    FlowApplyLeftMenu mFlowApplyLeftMenu;
    
    //树形控件结构管理器
    TreeStateManager<String> mManager;
    
    //树形控件数据
    Map<String,FlowApplyMenuItem> mData;
    
    //fragment事务管理器（用来更新Fragment内容）
    FragmentTransaction mUpdateTransaction;
    
    //新增
    Button btn_add;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view=inflater.inflate(R.layout.flowapply_fragment_flowapply_tab, container, false);
	    vTopBar=view.findViewById(R.id.vTopBar);
	    btnMenu=(Button) view.findViewById(R.id.btnMenu);
	    loading=(ProgressLinearLayout)view.findViewById(R.id.loading);
	    btn_add = (Button)view.findViewById(R.id.flow_apply_add);
	    btn_add.setOnClickListener(this);
	    return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only this branch loads the tree, so mManager and mData stay null when arguments ask for
		// no menu.
		if(args==null||args.isShowMenu()){
		    //显示加载框
		    loading.showProgress();

		    //获取流程申请的树形菜单
		    HttpUtil.getRequestService(true).docGetFlowApplyTree("", CommUtil.getSessionKey(true)).enqueue(new Callback<FlowApplyMenuItemHttpResult>() {
                
                // Holds the parsed list. The loop below removes and re-appends entries in it while
                // walking it.
                List<FlowApplyMenuItem> list;
                
                @Override
                public void onResponse(Call<FlowApplyMenuItemHttpResult> call,
                        Response<FlowApplyMenuItemHttpResult> response) {
                    // A non-2xx response only hides the progress. A 2xx body is still checked for
                    // its own success flag and for a non-null list.
                    if(response.isSuccessful()){
                        boolean flag=true;
                        // A null body throws on the next line and lands in the catch, where it is
                        // treated as a failed result.
                        try {
                            FlowApplyMenuItemHttpResult result = response.body();
                            list=result.getDataList();
                            if(!result.isSuccess()||list==null){
                                flag=false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            flag=false;
                        }
                        
                        if(flag){
                            //内存树形矩阵管理器
                            mManager=new InMemoryTreeStateManager<String>();
                            //树形数据
                            mData = new HashMap<String, FlowApplyMenuItem>();
                            //树型结构构造器
                            TreeBuilder<String> treeBuilder = new TreeBuilder<String>(mManager);
                            // Node "0" is the synthetic root. Every item without a parent id is
                            // attached under it, and the left menu reads its groups from it.
                            treeBuilder.addRelation(null, "0");

                            // Ids already moved to the end once. An item whose parent is still
                            // missing gets one retry and is then dropped.
                            Set<String> refreshedIds = new HashSet<>();
                            
                            FlowApplyMenuItem entity_0 = null;
                            FlowApplyMenuItem entity_childItem = null;
                            for (int i = 0; i < list.size(); i++) {
                                final FlowApplyMenuItem entry = list.get(i);
                                try {
                                    if (entry.getParentid() == null) {
                                        treeBuilder.addRelation("0", entry.getId());
                                        if (entity_0 == null) {
                                            entity_0 = entry;
                                        }
                                    } else {
                                        // 记下第一个顶级节点下面的第一个子节点
                                        treeBuilder.addRelation(entry.getParentid(), entry.getId());
                                        if ((entity_childItem == null)
                                                && (entity_0 != null)
                                                && TextUtils.equals(entry.getParentid(), entity_0.getId())) {
                                            entity_childItem = entry;
                                        }
                                    }
                                    // Only items actually placed in the tree reach the map, so the
                                    // map and the tree hold the same ids.
                                    mData.put(entry.getId(), entry);
                                    continue;
                                } catch (NodeNotInTreeException e) {
                                    // 父节点还未加入时移到列表末尾重试一次，再失败则丢弃
                                    if (refreshedIds.contains(entry.getId())) {
                                        // This entry already had its retry, so it is dropped.
                                        list.remove(entry);
                                    } else {
                                        refreshedIds.add(entry.getId());
                                        // The entry is moved to the end so that its parent, if it
                                        // appears later in the list, can be added first.
                                        list.remove(entry);
                                        list.add(entry);
                                    }
                                } catch (NodeAlreadyInTreeException e) {
                                    e.printStackTrace();
                                    list.remove(entry);
                                }
                                // Each catch either shrinks the list or moves the entry to the
                                // end, so i-- makes the next pass read the item now at the same
                                // index. For example, [B under A, A top-level]: B fails and is
                                // moved, giving [A, B]; i returns to 0, A is added, then B finds A
                                // and is added.
                                i--;
                            }
                            
                            // Placeholder selection with id "-1" and isApply 0, so the add button
                            // is hidden until a real flow with isApply other than 0 is chosen.
                            FlowApplyMenuItem tempItem = new FlowApplyMenuItem();
                            tempItem.setFlag(1);
                            tempItem.setId("-1");
                            tempItem.setName("流程应用");
                            tempItem.setIsApply(0);
                            onSetupContent(tempItem, tempItem.getId());
        //                  更多
                            btnMenu.setOnClickListener(FlowApplyTabFragment.this);
                            
        //                  流程申请的流程名称
                            onSetupContent(tempItem, tempItem.getId());
                        }
                        // Hidden whether or not the body passed the flag check.
                        loading.hideProgress();
                    }else{
                        loading.hideProgress();
                    }
                }
                
                @Override
                public void onFailure(Call<FlowApplyMenuItemHttpResult> call,
                        Throwable t) {
                    loading.hideProgress();
                }
            });
		}else{
		    // No tree is loaded in this branch, so the menu is not offered.
		    btnMenu.setVisibility(View.GONE);
		    
		    // Built from the arguments so the content fragment gets the same flag, sub-flow marker
		    // and id as a menu selection would.
		    FlowApplyMenuItem item = new FlowApplyMenuItem();
		    item.setFlag(1);
		    item.setHassubflow(args.getHasSubFlow());
		    item.setId(args.getFlowid());
		    item.setName(args.getTitle());
		    onSetupContent(item, item.getId());
		}
	}
	
    @Override
    public void onSetupContent(FlowApplyMenuItem item, String flowid) {
        // A new content fragment is made on every selection, replacing the previous one.
        mFlowApplyFragment=new FlowApplyFragment();
        mFlowApplyFragment.setParentTopBar(vTopBar);
        mFlowApplyFragment.setTitle("流程应用 - "+item.getName());
        mFlowApplyFragment.setFlowid(flowid);
        mFlowApplyFragment.setFlag(item.getFlag());
        mFlowApplyFragment.setHasSubFlow(item.getHassubflow());
        // Committing after the state is saved throws IllegalStateException. So the transaction is
        // committed now only when resumed; otherwise it is kept for onResume, and a later
        // selection overwrites any pending one.
        mUpdateTransaction = getChildFragmentManager().beginTransaction().replace(R.id.content, mFlowApplyFragment);
        // A selection made from the menu activity closes that activity, returning the user to this
        // tab.
        if(mFlowApplyLeftMenu!=null&&mFlowApplyLeftMenu.getActivity()!=null){
        	mFlowApplyLeftMenu.getActivity().finish();
        }
        // An isApply of 0 hides the add button; any other value shows it.
        if(item.getIsApply()==0){
            //添加按钮设置不可见
        	 btn_add.setVisibility(View.GONE);
        }else{
            //添加按钮设置可见
        	 btn_add.setVisibility(View.VISIBLE);
        }
        if (isResumed()) {
            mUpdateTransaction.commit();
            // Cleared so onResume does not commit the same transaction a second time, which would
            // throw.
            mUpdateTransaction = null;
        }
    }
    
    
	//提交未在前台时挂起的Fragment事务
    @Override
    public void onResume() {   
        super.onResume();
        // Commits the last selection that arrived while this fragment was not in the foreground.
        if (mUpdateTransaction != null) {
            mUpdateTransaction.commit();
            mUpdateTransaction = null;
        }
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered from attach to detach, so AttachEvents are handled only while this fragment
        // is attached.
        EventBus.getDefault().register(this);
    }
    
    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }
    
    @Subscribe
    public void onEvent(FlowApplyLeftMenu.AttachEvent event) {
        // Runs synchronously inside the menu's onAttach, before the menu builds its adapter. The
        // menu button gets its listener only after a successful tree load, so a menu opened from
        // it receives a built tree and map.
        mFlowApplyLeftMenu=event.getFlowApplyLeftMenu();
        mFlowApplyLeftMenu.setData(mData);
        mFlowApplyLeftMenu.setManager(mManager);
        mFlowApplyLeftMenu.setOnSetupContentListener(this);
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnMenu) {
            Intent intent = new Intent(getActivity(),FlowApplyLeftMenuActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.flow_apply_add) {
            // Uses the flow id of the content fragment last set by onSetupContent, with workid -1
            // in the query.
            String url=CommUtil.getServerUrl("/workflow/flowapply.aspx?workid=-1&flowId="+mFlowApplyFragment.getFlowid());
            CommUtil.showWebPageForFragment(mFlowApplyFragment,url , getActivity().getTitle().toString(),SysConstant.WEB_BROWSER);
        }
    }

    public FlowApplyArguments getArgs() {
        return args;
    }

    public void setArgs(FlowApplyArguments args) {
        this.args = args;
    }
}
