/*
 * Feeds a two-level expandable menu from a tree manager and an id-to-item map. Groups are the
 * children of root node "0", and each group's rows are that group's own children in the manager.
 * Both levels look up the row's id in the map to get the name shown. Group rows carry a separate
 * clickable view that reports the group position to a listener, while child taps are left to the
 * list's own child-click handling. The tree ids and the map keys must match, because every bound
 * row reads the map entry for its id.
 */
package com.dorratra.module.oa.flowapply.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dorratra.androidfwk.widgets.treeview.TreeStateManager;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.http.beens.FlowApplyMenuItem;

import java.util.List;
import java.util.Map;

public class FlowApplyLeftMenuAdapter extends BaseExpandableListAdapter {
    
    //上下文
    Context mContext;
    
    //树形结构管理器
    TreeStateManager<String> mManager;
    
    //数据
    Map<String,FlowApplyMenuItem> mData;
    
    //分组名称：运营管理等
    List<String> mGroutList;

    //分组业务点击事件
    Look_OnClickListener look_OnClickListener;

    public static interface Look_OnClickListener{
    	public void onClickListener(int position);
    }

    /**
     * 左边树形菜单适配器构造方法
     * @param context 上下文
     * @param manager 树形结构管理器
     * @param data 数据
     * @param look_OnClickListener 业务分组点击事件
     */
    public FlowApplyLeftMenuAdapter(Context context,TreeStateManager<String> manager,Map<String,FlowApplyMenuItem> data,Look_OnClickListener look_OnClickListener){
        // The manager must be non-null and must already hold node "0", since the constructor reads
        // the group ids from it straight away.
        mContext=context;
        mManager=manager;
        mData=data;
        //树形结构管理器中获取根节点"0"下的分组
        mGroutList=mManager.getChildren("0");
        //业务分组点击事件
        this.look_OnClickListener=look_OnClickListener;
    }
    
    @Override
    public int getGroupCount() {
        return mGroutList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count is asked of the manager on each call, so a group with no children gives 0 and
        // shows no rows.
        String groupName=mGroutList.get(groupPosition);
        List<String> childList=mManager.getChildren(groupName);
        return childList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroutList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        String groupName=mGroutList.get(groupPosition);
        String childName=mManager.getChildren(groupName).get(childPosition);
        return childName;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so children in different groups share ids. hasStableIds returns
        // false, so the list does not rely on them across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    	GroupHolder holder=null;
        // A newly inflated view keeps its holder in the tag, so a recycled view skips the
        // findViewById lookups.
        if(convertView==null){
            convertView=LayoutInflater.from(mContext).inflate(R.layout.flowapply_menu_group_item, null);
            holder=new GroupHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder=(GroupHolder)convertView.getTag();
        }
        
        String name=(String)getGroup(groupPosition);
        // The group id taken from the tree is the map key, so every id the manager returns must
        // have an entry here before its name is read.
        FlowApplyMenuItem entry=mData.get(name);
        // Refreshed on every bind because a recycled holder keeps its original click listener.
        // That listener reads this field when tapped, so it reports the group currently shown in
        // the row.
        holder.groupPosition=groupPosition;
        holder.tvName.setText(entry.getName());
        
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    	RowHolder holder=null;
        if(convertView==null){
            convertView=LayoutInflater.from(mContext).inflate(R.layout.flowapply_menu_row_item, null);
            holder=new RowHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder=(RowHolder)convertView.getTag();
        }
        
        String name=(String)getChild(groupPosition, childPosition);
        FlowApplyMenuItem entry=mData.get(name);
        // Child ids are map keys in the same way, so each child id needs a map entry.
        holder.tvName.setText(entry.getName());
        
        return convertView;
    }

    /**
     * 左边树形菜单业务分组适配器的GroupHolder类，便于持有数据项
     */
    class GroupHolder{
        TextView tvName;
        TextView look;
        int groupPosition;
        GroupHolder(View view){
            tvName = (TextView) view.findViewById(R.id.tvName);
            look = (TextView) view.findViewById(R.id.look);
            look.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
		                // With no listener set, taps on the look view do nothing.
		                if(look_OnClickListener!=null){
		                	look_OnClickListener.onClickListener(groupPosition);
		                }
	            }
            });
        }
    }
    
    /**
     * 业务菜单适配器的RowHolder类，便于持有数据项
     */
    class RowHolder{
        TextView tvName;
        RowHolder(View view){
            tvName = (TextView) view.findViewById(R.id.tvName);
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows raise the list's child-click callback, which the hosting
        // fragment handles.
        return true;
    }

}
