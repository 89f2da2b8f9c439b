/*
 * Lets the user walk the department tree built by the workflow menu and pick a department for the
 * month plan, reporting the choice to OnWorkloMonthPlanBranchFragmentEventListener. onCreateView
 * reads the shared node map from the application object and the tree manager from the
 * "treeManager" argument, then lists the children of department "0". Tapping a row with children
 * moves down into it, and the parent row moves back up. A leaf row, a row's check button, or the
 * my-department button reports a department to the listener. mHasPower, set before the view is
 * created, chooses between the main layout and the no-data layout.
 */
package com.dorratra.module.oa.workflow.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratra.androidfwk.utils.DLKJStringUtils;
import com.dorratra.androidfwk.widgets.treeview.TreeStateManager;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.beens.WorkflowNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Description:月计划选择网点/直接点击选择部门
 */
public class WorkflowMonthPlanBranchFragment extends OABaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Tree key of the department whose children are listed; starts at "0" and changes as the user
     * moves down or up.
     */
    String mDepartmentNo = "0";
    ListView mListView;
    TreeStateManager<String> mTreeManager;
    Map<String, WorkflowNode> mTree;
    LinearLayout mParentDepartmentLayout;
    /**
     * Replaced by a new adapter on each move, so OnClickListenerCheck always reads the list now
     * shown.
     */
    CostumAdpter mAdapter;
    TextView mParentDepartmentTextView;
    TextView mDepartmentTextView;
    private Button btn_MyDept;
    private LinearLayout llMain, llNoData;
    private OnWorkloMonthPlanBranchFragmentEventListener onWorkloMonthPlanBranchFragmentEventListener;

    /**
     * 是否拥有权限：显示填报月计划
     */
    private boolean mHasPower = false;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.workflow_monthplan_fragment_branch, container, false);
        // Any failure during setup is printed and the view is returned partly set up.
        try {
            mTree = getDLApplication().getWorkflowUserTree();
            mTreeManager = (TreeStateManager<String>) getArgumentsNonNull().getSerializable("treeManager");
            mParentDepartmentLayout = (LinearLayout) view.findViewById(R.id.layout_parent_department);
            mParentDepartmentTextView = (TextView) view.findViewById(R.id.txt_parent_department);
            mDepartmentTextView = (TextView) view.findViewById(R.id.txt_department);
            mListView = (ListView) view.findViewById(R.id.list);
            btn_MyDept = (Button) view.findViewById(R.id.worklog_monthplan_fragment_branch_btn_mydept);
            btn_MyDept.setOnClickListener(this);
            // At the start level there is nothing to go back to, so the parent row is hidden.
            mParentDepartmentLayout.setVisibility(View.GONE);
            mAdapter = new CostumAdpter(getChildrenDepartmentNos(mDepartmentNo));
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);
            mParentDepartmentTextView.setOnClickListener(this);
            // With an empty map there is no node to name, so the header text is left unset.
            if (mTree.size() > 0) {
                WorkflowNode node = mTree.get(mDepartmentNo);
                mDepartmentTextView.setText(node.getName());
            }
            llMain = (LinearLayout) view.findViewById(R.id.worklog_monthplan_fragment_branch_ll_main);
            llNoData = (LinearLayout) view.findViewById(R.id.worklog_monthplan_fragment_branch_ll_no_data);
            // Read here only, so setHasPower must be called before the view is created to take
            // effect.
            if (isHasPower()) {
                llMain.setVisibility(View.VISIBLE);
                llNoData.setVisibility(View.GONE);
            } else {
                llMain.setVisibility(View.GONE);
                llNoData.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return view;
    }

    public boolean isHasPower() {
        return mHasPower;
    }

    public void setHasPower(boolean hasPower) {
        this.mHasPower = hasPower;
    }

    /**
     * 取子节点
     */
    List<String> getChildrenDepartmentNos(String departmentNo) {
        // Copies the manager's children into a new list, so removing flag-2 entries leaves the
        // tree untouched; children ["5", "15-3"] with "15-3" at flag 2 give ["5"], and an empty
        // map gives an empty list.
        List<String> childArraays = new ArrayList<String>();
        if (mTree.size() > 0) {
            childArraays.addAll(mTreeManager.getChildren(departmentNo));
            // i steps back after each removal so the element shifted into slot i is not skipped.
            for (int i = 0; i < childArraays.size(); i++) {
                String key = childArraays.get(i);
                WorkflowNode data = mTree.get(key);
                if (data.getFlag() == 2) {
                    childArraays.remove(i);
                    i--;
                }
            }
        }
        return childArraays;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_parent_department) {
            // Moves up one level; the parent row stays visible with the grandparent's name unless
            // the new key fails DLKJStringUtils.isZeroOrEmpty.
            mDepartmentNo = mTreeManager.getParent(mDepartmentNo);
            if (DLKJStringUtils.isZeroOrEmpty(mDepartmentNo)) {
                mParentDepartmentLayout.setVisibility(View.GONE);
            } else {
                String parentNo = mTreeManager.getParent(mDepartmentNo);
                WorkflowNode parentNode = mTree.get(parentNo);
                mParentDepartmentTextView.setText(parentNode.getName());
            }
            mDepartmentTextView.setText(mTree.get(mDepartmentNo).getName());
            mAdapter = new CostumAdpter(getChildrenDepartmentNos(mDepartmentNo));
            mListView.setAdapter(mAdapter);
        } else if (v.getId() == R.id.worklog_monthplan_fragment_branch_btn_mydept) {
            // Appending "" turns the number into a String; the branch name is preferred, and the
            // department name is used only when the branch name is null.
            String deptNo = CommUtil.getBranchDeptNo();
            String deptName;
            if (CommUtil.getCurUser().getBranchname() != null) {
                deptName = CommUtil.getCurUser().getBranchname();
            } else {
                deptName = CommUtil.getCurUser().getDeptname();
            }
            if (getOnWorkloMonthPlanBranchFragmentEventListener() != null) {
                getOnWorkloMonthPlanBranchFragmentEventListener().OnSelectedDepartment(deptNo + "", deptName);
            }
        }

    }

    public OnWorkloMonthPlanBranchFragmentEventListener getOnWorkloMonthPlanBranchFragmentEventListener() {
        return onWorkloMonthPlanBranchFragmentEventListener;
    }

    public void setOnWorkloMonthPlanBranchFragmentEventListener(OnWorkloMonthPlanBranchFragmentEventListener onWorkloMonthPlanBranchFragmentEventListener) {
        this.onWorkloMonthPlanBranchFragmentEventListener = onWorkloMonthPlanBranchFragmentEventListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WorkflowNode data = (WorkflowNode) mAdapter.getItem(position);
        // Looked up before mDepartmentNo changes, so the department shown now becomes the parent
        // label after moving down.
        WorkflowNode parentNode = mTree.get(mDepartmentNo);
        // A department with children is opened in place to show them. A leaf is reported to the
        // listener as the chosen department, and the list stays on the department shown.
        if (mTreeManager.getNodeInfo(data.getNo()).isWithChildren()) {
            mDepartmentNo = data.getNo();
            mParentDepartmentLayout.setVisibility(View.VISIBLE);
            mParentDepartmentTextView.setText(parentNode.getName());
            mDepartmentTextView.setText(data.getName());
            mAdapter = new CostumAdpter(getChildrenDepartmentNos(mDepartmentNo));
            mListView.setAdapter(mAdapter);
            // The adapter was just set, so this refresh repeats work that setAdapter already
            // triggers.
            mAdapter.notifyDataSetChanged();
        } else {
            if (onWorkloMonthPlanBranchFragmentEventListener != null) {
                onWorkloMonthPlanBranchFragmentEventListener.OnSelectedDepartment(data.getNo(), data.getName());
            }
        }
    }

    public interface OnWorkloMonthPlanBranchFragmentEventListener {
        public void OnSelectedDepartment(String departmentNo, String departmentName);
    }

    /**
     * Row view holder for the department name and its check button.
     */
    class Tag {
        TextView mDepartmentTextView;
        Button btnCheck;

        Tag(View view) {
            mDepartmentTextView = (TextView) view.findViewById(R.id.txt_row);
            btnCheck = (Button) view.findViewById(R.id.month_plan_branch_item_btn_check);
        }
    }

    /**
     * Keeps the row position given at bind time and resolves the node through the current adapter
     * when clicked, reporting that department even if it has children.
     */
    private class OnClickListenerCheck implements View.OnClickListener {
        private int mPosition;

        public OnClickListenerCheck(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            WorkflowNode data = (WorkflowNode) mAdapter.getItem(mPosition);
            WorkflowNode parentNode = mTree.get(mDepartmentNo);
            if (onWorkloMonthPlanBranchFragmentEventListener != null) {
                onWorkloMonthPlanBranchFragmentEventListener.OnSelectedDepartment(data.getNo(), data.getName());
            }
        }
    }

    /**
     * Holds tree keys, not nodes; getItem turns each key into its node through mTree, so every key
     * must be present in the map.
     */
    class CostumAdpter extends BaseAdapter {
        List<String> mList;

        CostumAdpter(List<String> array) {
            mList = array;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            String key = mList.get(position);
            return mTree.get(key);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Tag tag;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.workflow_item_month_plan_department, null);
                tag = new Tag(convertView);
                convertView.setTag(tag);
            } else {
                tag = (Tag) convertView.getTag();
            }
            WorkflowNode data = (WorkflowNode) getItem(position);
            tag.mDepartmentTextView.setText(data.getName());
            // A fresh listener is bound on each call because a recycled row may now show a
            // different position.
            tag.btnCheck.setOnClickListener(new OnClickListenerCheck(position));
            return convertView;
        }
    }

}
