/*
 * Shows a fixed four-row menu of workflow screens and, in the background, fetches workflow nodes
 * from a Retrofit service to build a department tree. onActivityCreated wires the list and starts
 * the request, and ExpandableUserCallBack filters and sorts the nodes, adds them to an
 * InMemoryTreeStateManager, then builds mTree and stores it on the application object.
 * startMyActivity opens a screen only once mTree is set, passing the tree manager and the last
 * returned "time" value. onActivityResult keeps the "time" extra from request code 1 so the next
 * launch carries it on.
 */
package com.dorratra.module.oa.workflow.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.androidfwk.widgets.progress.ProgressLinearLayout;
import com.dorratra.androidfwk.widgets.treeview.InMemoryTreeStateManager;
import com.dorratra.androidfwk.widgets.treeview.NodeAlreadyInTreeException;
import com.dorratra.androidfwk.widgets.treeview.NodeNotInTreeException;
import com.dorratra.androidfwk.widgets.treeview.TreeBuilder;
import com.dorratra.androidfwk.widgets.treeview.TreeStateManager;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.WorkflowNode;
import com.dorratra.module.oa.http.beens.WorkflowNodeHttpResult;
import com.dorratra.module.oa.workflow.activity.WorkflowAttentionActivity;
import com.dorratra.module.oa.workflow.activity.WorkflowMonthWorkPlanActivity;
import com.dorratra.module.oa.workflow.activity.WorkflowWeekWorkPlan2Activity;
import com.dorratra.module.oa.workflow.activity.WorkflowWorklogActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Description: 工作流主界面
 */
public class WorkflowFragment extends OABaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    ListView mMainListView;
    ProgressLinearLayout mProgressLinearLayout;
    /**
     * Maps each tree key to its node: the key is the node number, or number + "-" + parentno when
     * flag is 2.
     */
    Map<String, WorkflowNode> mTree;
    TreeStateManager<String> mTreeManager;
    /**
     * The "time" extra returned by a launched screen with RESULT_OK, passed to the next screen
     * opened; null until the first such result.
     */
    String mSaveDate;
    /**
     * True while a request is in flight; startMyActivity checks it so repeated taps do not queue a
     * second request.
     */
    boolean mLoading;
    /**
     * Read by the same position as mListData in getView, so both arrays must keep the same length
     * and order.
     */
    int[] mIcons = {R.drawable.worklog_1,
            R.drawable.worklog_2,
            R.drawable.worklog_3,
            R.drawable.worklog_4};
    int[] mListData = {R.string.wl_my_work_log,
            R.string.wl_my_attention,
            R.string.wl_month_work_plan,
            R.string.wl_week_work_plan};

    /**
     * Runs after onCreateView, so the list and the back button it looked up are already set when
     * they get listeners here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        btn_Back.setOnClickListener(this);

        mMainListView.setAdapter(new CustomAdapter());
        mMainListView.setOnItemClickListener(this);

        loadExpandableUsers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.workflow_fragment, null);
        mMainListView = (ListView) view.findViewById(R.id.list_main);
        btn_Back = (Button) view.findViewById(R.id.btn_back);
        initBackButton();
        mProgressLinearLayout = (ProgressLinearLayout) view.findViewById(R.id.layout_progress);
        // The progress stays up until the response handler hides it or showLoadFailed runs.
        mProgressLinearLayout.showProgress();
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            getActivity().finish();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dispatch compares the string resource at the position, not the position itself, so
        // reordering mListData keeps each row bound to its screen.
        if (mListData[position] == R.string.wl_my_work_log) {
            startMyActivity(WorkflowWorklogActivity.class);
        } else if (mListData[position] == R.string.wl_my_attention) {
            startMyActivity(WorkflowAttentionActivity.class);
        } else if (mListData[position] == R.string.wl_month_work_plan) {
            startMyActivity(WorkflowMonthWorkPlanActivity.class);
        } else if (mListData[position] == R.string.wl_week_work_plan) {
            startMyActivity(WorkflowWeekWorkPlan2Activity.class);
        }
    }

    void loadExpandableUsers() {
        // Set before enqueueing; both onResponse and onFailure clear it.
        mLoading = true;
        Call<WorkflowNodeHttpResult> call = HttpUtil.getRequestService(true).userGetUserByBranchDeptLeader("true", CommUtil.getSessionKey(true));
        call.enqueue(new ExpandableUserCallBack());
    }

    void startMyActivity(Class activity) {
        // A null tree means no load has finished yet; a reload starts only when none is in flight,
        // and the tap is dropped either way.
        if (mTree == null) {
            Toast.makeText(getActivity(), "正在加载数据...", Toast.LENGTH_SHORT).show();
            if (!mLoading) {
                mProgressLinearLayout.showProgress();
                loadExpandableUsers();
            }
            return;
        }

        Intent intent = new Intent(getActivity(), activity);
        Bundle bundle = new Bundle();
        // Receiving screens read the manager back under the "treeManager" key.
        bundle.putSerializable("treeManager", mTreeManager);
        if (mSaveDate != null) {
            bundle.putString("time", mSaveDate);
        }
        intent.putExtras(bundle);
        try {
            // Request code 1 is the one onActivityResult checks before reading "time".
            startActivityForResult(intent, 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            mSaveDate = data.getExtras().getString("time");
        }
    }

    private void showLoadFailed() {
        mProgressLinearLayout.hideProgress();
        // The callback can arrive after the fragment has left its activity, so the toast is
        // skipped when there is none.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), "加载数据失败，点击列表重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Row view holder: caches the icon and text views so recycled rows skip findViewById.
     */
    class Tag {
        TextView mRowText;
        ImageView mIcon;

        public Tag(View view) {
            mIcon = (ImageView) view.findViewById(R.id.icon);
            mRowText = (TextView) view.findViewById(R.id.txt_row);
        }
    }

    class CustomAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mListData.length;
        }

        @Override
        public Object getItem(int position) {
            return mListData[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Tag tag;
            // A null convertView means a new row to inflate; otherwise the holder stored in its
            // tag is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.workflow_main_item, null);
                tag = new Tag(convertView);
                convertView.setTag(tag);
            } else {
                tag = (Tag) convertView.getTag();
            }
            tag.mIcon.setImageResource(mIcons[position]);
            tag.mRowText.setText(mListData[position]);
            return convertView;
        }
    }

    class ExpandableUserCallBack implements retrofit2.Callback<WorkflowNodeHttpResult> {

        @Override
        public void onResponse(Call<WorkflowNodeHttpResult> call, Response<WorkflowNodeHttpResult> response) {
            mLoading = false;
            if (response.isSuccessful()) {
                try {
                    WorkflowNodeHttpResult bean = response.body();
                    List<WorkflowNode> array = bean.getDataList();
                    // After a removal i steps back so the element shifted into slot i is still
                    // checked; with A and B both lacking orderno, A goes at i=0, i becomes 0 again
                    // and B is removed next.
                    for (int i = 0; i < array.size(); i++) {
                        WorkflowNode data = array.get(i);
                        //清除orderno为空的节点
                        if (data.getOrderno() == null) {
                            array.remove(i);
                            i--;
                        }
                    }
                    //按照顺序重新排列
                    Collections.sort(array, new Comparator<WorkflowNode>() {
                        @Override
                        public int compare(WorkflowNode lhs, WorkflowNode rhs) {
                            Double value1 = Double.valueOf(lhs.getOrderno());
                            Double value2 = Double.valueOf(rhs.getOrderno());
                            return Double.compare(value1, value2);
                        }
                    });

                    mTreeManager = new InMemoryTreeStateManager<String>();
                    TreeBuilder<String> treeBuilder = new TreeBuilder<String>(mTreeManager);
                    for (int i = 0; i < array.size(); i++) {
                        WorkflowNode tmpNode = array.get(i);
                        try {
                            // Flag-2 nodes get their parent appended to the key, so the same
                            // number can sit under several parents as separate keys: number "15"
                            // under parent "3" becomes "15-3".
                            String parentNo = tmpNode.getNo();
                            if (tmpNode.getFlag() == 2) {
                                parentNo += "-" + tmpNode.getParentno();
                            }
                            // A parentno of "-1" marks a top-level node, added with a null parent.
                            treeBuilder.addRelation(tmpNode.getParentno().equals("-1") ? null : tmpNode.getParentno(), parentNo);
                        } catch (NodeNotInTreeException ex) {
                            // A node the builder rejects is removed from array, so it is also left
                            // out of mTree and the map holds only nodes that are in the tree.
                            array.remove(i);
                            i--;
                        } catch (NodeAlreadyInTreeException ex) {
                            ex.printStackTrace();
                            array.remove(i);
                            i--;
                        }
                    }
                    // Built from the surviving nodes with the same key rule as the tree, so each
                    // key the tree manager returns has a node here.
                    mTree = new HashMap<String, WorkflowNode>();
                    for (int i = 0; i < array.size(); i++) {
                        WorkflowNode tmpNode = array.get(i);
                        String parentNo = tmpNode.getNo();
                        if (tmpNode.getFlag() == 2) {
                            parentNo += "-" + tmpNode.getParentno();
                        }
                        mTree.put(parentNo, tmpNode);
                    }
                    // mTree is set only when this whole response is handled without error. Until
                    // then startMyActivity refuses to open any screen. An unsuccessful call leaves
                    // the progress indicator showing; after any failure, tapping a row loads again.
                    getDLApplication().setWorkflowUserTree(mTree);
                    mProgressLinearLayout.hideProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                    showLoadFailed();
                }
            }
        }

        @Override
        public void onFailure(Call<WorkflowNodeHttpResult> call, Throwable throwable) {
            // Cleared so the next row tap may start a new request.
            mLoading = false;
            showLoadFailed();
        }
    }

}
