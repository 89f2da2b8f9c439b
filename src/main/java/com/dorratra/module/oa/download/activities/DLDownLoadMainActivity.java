/*
 * Shows a DLDownloadFragment full-screen and gives it the download tasks passed in the launching
 * intent. onCreate reads either one DLDownloadFileInfo or a list of them; if both extras are
 * present, the single one wins. onStart then adds them to the fragment once and clears them. With
 * neither extra, the fragment is told to show its downloaded tab first.
 */
package com.dorratra.module.oa.download.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.base.model.DLDownloadFileInfo;
import com.dorratra.module.oa.download.fragment.DLDownloadFragment;

import java.io.Serializable;
import java.util.ArrayList;

public class DLDownLoadMainActivity extends OABaseActivity {

    /**
     * 跳转时传入单个下载任务信息时的extra value
     */
    public static final String VALUE_DOWNLOAD_SINGLE_INFO = "single.Info";

    /**
     * 跳转时传入多个下载任务信息时的extra value
     */
    public static final String VALUE_DOWNLOAD_SINGLE_INFO_LIST = "single.nfo.list";

    private DLDownloadFragment downloadFragment = null;

    /**
     * 传入的单个下载任务信息
     */
    private DLDownloadFileInfo task_info = null;

    /**
     * 传入的多个下载任务信息,如果传入多个，若单个的已被赋值，则多个的信息应该不会生效
     */
    private ArrayList<DLDownloadFileInfo> task_infos = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the fragment itself, and returning here
        // avoids adding a second one. downloadFragment stays null, so onStart skips its work and
        // intent tasks are not queued again.
        if (savedInstanceState != null) {
            return;
        }
        Serializable singleFileInfo = getIntent().getSerializableExtra(VALUE_DOWNLOAD_SINGLE_INFO);
        Serializable multiFilesInfo = getIntent().getSerializableExtra(VALUE_DOWNLOAD_SINGLE_INFO_LIST);

        if (null != singleFileInfo) {
            task_info = (DLDownloadFileInfo) singleFileInfo;
        } else {
            if (null != multiFilesInfo) {
                task_infos = (ArrayList<DLDownloadFileInfo>) multiFilesInfo;
            }
        }

        downloadFragment = new DLDownloadFragment();

        downloadFragment.setShowBackButton(true);
        // This holds only when the intent carried neither extra, so there are no new tasks to
        // show.
        if (task_info == null && task_infos == null) {
            downloadFragment.setShowHasDownloadTabInFirst(true);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(android.R.id.content, downloadFragment);
        transaction.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This work sits here, after super.onStart(), because the committed fragment's view is
        // created by then, and getView() needs it.
        if (downloadFragment != null) {
            downloadFragment.setShowBackButton(true);
            downloadFragment.getView().setBackgroundResource(R.drawable.common_background);
            if (task_info != null) {
                downloadFragment.addDownloadTask(task_info);
                // Cleared after use so that a later onStart, such as on return from the
                // background, does not add the task twice.
                task_info = null;
            }
            if (task_infos != null) {
                for (int i = 0; i < task_infos.size(); i++) {
                    DLDownloadFileInfo info = task_infos.get(i);
                   
                    downloadFragment.addDownloadTask(info);
                }
                // Cleared for the same reason, so the list is queued only once per activity
                // instance.
                task_infos = null;
            }
        }
    }

    /**
     * These lifecycle overrides only delegate to the base class.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
