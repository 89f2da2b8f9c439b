/*
 * Fragment showing the flow menu tree. It does not build its tree manager or data map. On attach
 * it posts an AttachEvent so a subscriber can inject both, and only then builds the adapter from
 * them. After inflating its view it posts a CreateViewEvent carrying that view. A tap on a group's
 * look view and a tap on a child both resolve the tapped id to its map entry and pass the entry
 * and the id to the content listener.
 */
package com.dorratra.module.oa.flowapply.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.dorratra.androidfwk.widgets.treeview.TreeStateManager;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.flowapply.adapter.FlowApplyLeftMenuAdapter;
import com.dorratra.module.oa.http.beens.FlowApplyMenuItem;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FlowApplyLeftMenu extends OABaseFragment implements  ExpandableListView.OnChildClickListener {

    //树形结构展现
    ExpandableListView lvList;
    
    //树形控件结构管理器
    TreeStateManager<String> mManager;

    //数据
    Map<String,FlowApplyMenuItem> mData;
    
    //树形结构业务列表的适配器
    FlowApplyLeftMenuAdapter mAdapter;
    
    //设置流程右边的fragment
    OnSetupContentListener mOnSetupContentListener;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.flowapply_fragment_left_menu, container, false);
        lvList=(ExpandableListView)view.findViewById(R.id.lvList);
        lvList.setOnChildClickListener(this);
        // mAdapter was built in onAttach, which the fragment lifecycle runs before onCreateView,
        // so it is already set here.
        lvList.setAdapter(mAdapter);
        
        //发该事件就代表View已经创建成功
        EventBus.getDefault().post(new CreateViewEvent(view));
        return view;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //发该事件代表已经Attach
        EventBus.getDefault().post(new AttachEvent(this));
        mAdapter = new FlowApplyLeftMenuAdapter(activity, mManager, mData, new FlowApplyLeftMenuAdapter.Look_OnClickListener() {
            //点击了业务分组
            @Override
            public void onClickListener(int position) {
                String flowName=(String) mAdapter.getGroup(position);
                FlowApplyMenuItem entry=mData.get(flowName);
                // Called without a null check, so the listener must be set, as the AttachEvent
                // subscriber does, before any tap.
                mOnSetupContentListener.onSetupContent(entry,flowName);
            }
        });
    }

    //点击了业务具体的流程
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        String child=(String) mAdapter.getChild(groupPosition, childPosition);
        FlowApplyMenuItem entry=mData.get(child);
        mOnSetupContentListener.onSetupContent(entry,child);
        // Returning true marks the click as handled, so the list applies no default child-click
        // behaviour.
        return true;
    }

    //树形控件结构管理器
    public TreeStateManager<String> getManager() {
        return mManager;
    }

    public void setManager(TreeStateManager<String> manager) {
        this.mManager = manager;
    }

    //获取数据
    public Map<String, FlowApplyMenuItem> getData() {
        return mData;
    }

    public void setData(Map<String, FlowApplyMenuItem> data) {
        this.mData = data;
    }

    //设置回调
    public void setOnSetupContentListener(OnSetupContentListener onSetupContentListener) {
        this.mOnSetupContentListener = onSetupContentListener;
    }
    
    //创建View事件
    public static class CreateViewEvent {
        View mView;
        /**
         * Private constructor, so only this fragment creates these events.
         */
        private CreateViewEvent(View view) {
            this.mView = view;
        }
        public View getView() {
            return mView;
        }
    }
    
    //Attach事件
    public static class AttachEvent {
        FlowApplyLeftMenu mFlowApplyLeftMenu;
        /**
         * Private as well; the event carries the attaching fragment to subscribers so they can
         * configure it.
         */
        private AttachEvent(FlowApplyLeftMenu flowApplyLeftMenu) {
            this.mFlowApplyLeftMenu = flowApplyLeftMenu;
        }
        /**
         * Package-private, so only classes in this package can read the fragment back from the
         * event.
         */
        FlowApplyLeftMenu getFlowApplyLeftMenu() {
            return mFlowApplyLeftMenu;
        }
    }
    
    //设置流程右边的fragment的回调
    public interface OnSetupContentListener {
        /**
         * The second argument is the tree id that keyed the entry in the map, whether it came from
         * a group or a child.
         */
        void onSetupContent(FlowApplyMenuItem item,String flowid);
    }
}
