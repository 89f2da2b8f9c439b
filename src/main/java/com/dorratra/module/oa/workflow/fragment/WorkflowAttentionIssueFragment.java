/*
 * Lists the issues passed in the fragment arguments under "data" as numbered, multi-line rows, and
 * shows the layout's empty view when that list has no items. CustomAdapter reads the shared
 * mListData directly, and the Tag holder styles each row once, when the row is inflated. When the
 * static flag sIsAllowGreyItemClick is set before the view is created, tapping a row opens
 * WorkflowAttentionIssueDetailActivity with the issue text and a numbered title.
 */
package com.dorratra.module.oa.workflow.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.http.beens.WorkflowIssue;
import com.dorratra.module.oa.workflow.activity.WorkflowAttentionIssueDetailActivity;

import java.util.List;

/**
 * 待解决问题
 * 
 */
public class WorkflowAttentionIssueFragment extends OABaseFragment implements
        AdapterView.OnItemClickListener
{
    ListView mListView;
    List<WorkflowIssue> mListData;
    CustomAdapter mAdpter;
    static boolean sIsAllowGreyItemClick;
    View mEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Must be a non-null List of WorkflowIssue, because the adapter calls size() and get() on
        // it without checks.
        mListData = (List<WorkflowIssue>) getArgumentsNonNull().getSerializable("data");
        View view = inflater.inflate(R.layout.workflow_fragment_attention_content_issue, container, false);
        mListView = (ListView) view.findViewById(R.id.list_issues);
        mEmptyView = view.findViewById(R.id.empty);
        // The flag is read only here, so changing it after onCreateView does not affect a list
        // that is already shown.
        if (sIsAllowGreyItemClick)
        {
            mListView.setOnItemClickListener(this);
        }
        mListView.setEmptyView(mEmptyView);
        mAdpter = new CustomAdapter();
        mListView.setAdapter(mAdpter);
        return view;
    }

    /**
     * Stored as the row's tag, so a recycled row skips findViewById and the one-time color and
     * line setup.
     */
    class Tag
    {
        TextView mRowText;

        public Tag(View view)
        {
            mRowText = (TextView) view.findViewById(R.id.txt_row);
            mRowText.setTextColor(getResources().getColor(R.color.lightgray));
            mRowText.setSingleLine(false);
        }
    }

    class CustomAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return mListData.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mListData.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.workflow_item, null);
                convertView.setTag(new Tag(convertView));
                
            }
            Tag tag = (Tag) convertView.getTag();
            // Numbering starts at 1: position 0 with content "A" reads "1.A".
            tag.mRowText.setText((position + 1) + "." + mListData.get(position).getContent());
            return convertView;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {
        WorkflowIssue issue = mListData.get(position);
        Bundle data = new Bundle();
        Intent intent = new Intent(getActivity(), WorkflowAttentionIssueDetailActivity.class);
        data.putString("data", issue.getContent());
        // The title uses the same 1-based number as the row, so tapping the third row gives "待解决问题
        // - 3".
        data.putString("title", "待解决问题" + " - " + (position + 1));
        intent.putExtras(data);
        this.startActivity(intent);
    }

}
