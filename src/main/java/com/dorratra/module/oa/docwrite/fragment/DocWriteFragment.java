/*
 * Opens the document-writing screen for one work item. It shows the rows of DocWriteAdapter and
 * starts one of two activities, depending on the row tapped, passing the WorkId it read from its
 * arguments. The class also defines the intent-extra key constants that the other docwrite
 * fragments use, such as WorkId and serialNo.
 */
package com.dorratra.module.oa.docwrite.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.docwrite.activity.DocPzActivity;
import com.dorratra.module.oa.docwrite.activity.DocPzBgHisListActivity;
import com.dorratra.module.oa.docwrite.adapter.DocWriteAdapter;

public class DocWriteFragment extends OABaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * These keys are shared between the screen that sends an extra and the screen that reads it.
     * Changing a value here changes both sides together, but a reader using a literal string would
     * no longer match.
     */
    public static final String EXTRA_FILENAME = "FileName";
    public static final String EXTRA_AUTO_SAVE = "AutoSave";
    public static final String EXTRA_RESULT = "ResultData";
    public static final String EXTRA_WORKID = "WorkId";


    public static final String EXTRA_MEETING_ID = "meetingId";
    public static final String EXTRA_MEETING_FILE_ID = "meetingfileId";
    public static final String EXTRA_SUBMITTYPE = "submittype";
    public static final String EXTRA_SUBMIT_NO = "submitNo";
    public static final String EXTRA_ISSUE_ID = "IssueId";

    public static final String EXTRA_IS_PZ = "ispz";
    public static final String EXTRA_CHECKED_USERS = "checkedUsers";
    public static final String EXTRA_IS_DATA_MODIFIED = "isDataModified";
    public static final String EXTRA_PIZHU_USERS = "pizhuUsers";
    public static final String EXTRA_CREATER = "creater";
    public static final String EXTRA_SERIAL_NO = "serialNo";

    public static final String FILE_PATH = "/sdcard/scrawl.data";

    private String mWorkId;
    private ListView mListView;
    private DocWriteAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.doc_write, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // mWorkId is only set here, so it stays null until the view is created. Both launch
        // methods pass it forward unchanged.
        mWorkId = getArgumentsNonNull().getString(DocWriteFragment.EXTRA_WORKID);
        initListView(view);
        btn_Back = (Button) view.findViewById(R.id.btn_back);
        btn_Back.setOnClickListener(this);
    }

    private void initListView(View view) {
        mListView = (ListView) view.findViewById(R.id.listView);
        // onItemClick acts on positions 0 and 1, so the row order in DocWriteAdapter must match
        // those two actions.
        mAdapter = new DocWriteAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 opens DocPzActivity and position 1 opens the history list. Any other position
        // does nothing.
        switch (position) {
            case 0:
                showDocPz(mWorkId);
                break;
            case 1:
                showDocPzBgHisList(mWorkId);
                break;
        }
    }

    private void showDocPzBgHisList(String workId) {
        // Only WorkId is passed here. DocPzBgHisListFragment reads its WorkId under this same key
        // and uses it to request the history list.
        Bundle bundle = new Bundle();
        bundle.putString(DocWriteFragment.EXTRA_WORKID, workId);
        Intent intent = new Intent(getActivity(), DocPzBgHisListActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void showDocPz(String workId) {
        // This uses the same single-extra bundle as showDocPzBgHisList, but targets DocPzActivity.
        Bundle bundle = new Bundle();
        bundle.putString(DocWriteFragment.EXTRA_WORKID, workId);
        Intent intent = new Intent(getActivity(), DocPzActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
