/*
 * Shows only the last suggestion from the list passed in the arguments under "data", inside a
 * scroll view, and swaps in the empty view when there is nothing to show. updateEmptyView decides
 * by the text actually in the TextView, so calling it again after new text is set keeps the two
 * views in step.
 */
package com.dorratra.module.oa.workflow.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.http.beens.WorkflowSuggest;

import java.util.List;

/**
 * 指示/建议
 * 
 */
public class WorkflowAttentionSuggestFragment extends OABaseFragment
{
    TextView mDetailTextView;
    WorkflowSuggest mSuggest;
    ScrollView mScrollView1;
    View mEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // The list must be non-null because size() is called on it; with three entries, only index
        // 2 is shown.
        List<WorkflowSuggest> suggests = (List<WorkflowSuggest>) getArgumentsNonNull().getSerializable("data");
        View view = inflater.inflate(R.layout.workflow_fragment_attention_content_suggest, container, false);
        mDetailTextView = (TextView) view.findViewById(R.id.txt_detail);
        mEmpty = view.findViewById(R.id.empty);
        mScrollView1 = (ScrollView) view.findViewById(R.id.scrollView1);
        if (suggests.size() > 0)
        {
            mSuggest = suggests.get(suggests.size() - 1);
            mDetailTextView.setText(mSuggest.getSuggest());
        }
        updateEmptyView();
        return view;
    }
    
    public void updateEmptyView() 
    {
        // An empty list leaves the TextView holding its layout text, so the empty view appears
        // then only if that text is empty too.
        if (mDetailTextView.getText().toString().length() == 0)
        {
            mScrollView1.setVisibility(View.GONE);
            mEmpty.setVisibility(View.VISIBLE);
        }
        else
        {
            mScrollView1.setVisibility(View.VISIBLE);
            mEmpty.setVisibility(View.GONE);
        }
    }

}
