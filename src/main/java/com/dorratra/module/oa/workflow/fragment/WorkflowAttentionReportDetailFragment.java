/*
 * Shows the full text of one work log entry in an edit box with a title, taken from the arguments
 * under "data" and "title", the key names WorkflowAttentionReportFragment puts into the detail
 * activity's intent. Pressing the back button finishes the hosting activity.
 */
package com.dorratra.module.oa.workflow.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;

/**
 * 工作日志详情
 * 
 */
public class WorkflowAttentionReportDetailFragment extends OABaseFragment
        implements View.OnClickListener
{
    EditText mDetailEditText;
    Button mBackButton;
    TextView mTitleTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.workflow_fragment_attention_content_worklog_detail, container, false);
        mDetailEditText = (EditText) view.findViewById(R.id.edit_detail);
        mBackButton = (Button) view.findViewById(R.id.btn_back);
        mTitleTextView = (TextView) view.findViewById(R.id.txt_title);
        String data = getArgumentsNonNull().getString("data");
        String title = getArgumentsNonNull().getString("title");

        mDetailEditText.setText(data);
        mTitleTextView.setText(title);
        mBackButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btn_back)
        {
            getActivity().finish();
        }
    }
}
