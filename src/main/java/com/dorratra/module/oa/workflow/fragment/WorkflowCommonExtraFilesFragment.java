/*
 * Lists, opens, uploads and deletes the attachments of one workflow record, identified by the
 * keyId and upload type held in a WorkflowCommonExtraFilesInfos. The host supplies that object
 * through the KEY_INFOS argument or setInfosForOperation, which empties the list and asks the
 * server for the record's files; MPlanExtraFilesCallback then fills the swipe-delete adapter.
 * Tapping a row opens a local copy when its path exists, or otherwise hands a download URL to the
 * download activity. The add button, shown only when the info reports power, opens a file browser
 * whose result is uploaded as multipart and appended on success, and a confirmed swipe-delete
 * removes the server file and then the row. The network callbacks share the adapter list and the
 * wait, loading and no-data views.
 */
package com.dorratra.module.oa.workflow.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dorratra.androidfwk.DLApplication;
import com.dorratra.androidfwk.utils.ui.DLUIUtil;
import com.dorratra.androidfwk.utils.xmpp.utils.DLFileUtils;
import com.dorratra.androidfwk.widgets.progress.ProgressLinearLayout;
import com.dorratra.androidfwk.widgets.swipe.listview.widgets.DLSwipeListViewDeletePopup;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.model.DLDownloadFileInfo;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.utils.DLClassUtil;
import com.dorratra.module.oa.base.widgets.DLCommonNoDataLinearLayout;
import com.dorratra.module.oa.base.widgets.swipe.listview.adapter.DLCommonListViewSwipeDeleteAdapter;
import com.dorratra.module.oa.base.widgets.swipe.listview.widgets.DLCommonListViewSwipeDelete;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.ImAttachHttpResult;
import com.dorratra.module.oa.http.beens.WorkflowCommonEditePlanHttpResult;
import com.dorratra.module.oa.http.beens.WorkflowCommonExtraFilesEntity;
import com.dorratra.module.oa.http.beens.WorkflowCommonExtraFilesHttpResult;
import com.dorratra.module.oa.http.beens.WorkflowCommonExtraFilesInfos;
import com.dorratra.module.oa.support.web.util.FileUtils;
import com.dorratra.module.oa.utils.DLKJWpsUtils;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 类描述：系统【总工作流】中【通用】中的【编辑】中的【附件】的fragment。
 */
public class WorkflowCommonExtraFilesFragment extends OABaseFragment implements View.OnClickListener {
    /**
     * Arguments key under which initViews looks for a serialized WorkflowCommonExtraFilesInfos to
     * load at start.
     */
    public static final String KEY_INFOS = "worklog_common_extrafiles_key_infos_for_operation";

    /**
     * Small spinner shown while an upload runs; the upload and list callbacks hide it.
     */
    private ProgressBar pg_Wait;
    private Button btn_Add;
    private DLCommonListViewSwipeDelete lv_FileInfos;
    private DLCommonListViewSwipeDeleteAdapter<WorkflowCommonExtraFilesEntity> adapter_FileInfos;
    /**
     * The loading panel and the no-data panel are swapped by showNodataView and hiddenNodataView.
     */
    private ProgressLinearLayout mProgressLinearLayout;
    DLCommonNoDataLinearLayout mCommonNoDataLinearLayout;

    /**
     * Stays null until set or first read; getFilesInfo and the upload read keyId and upload type
     * from it.
     */
    private WorkflowCommonExtraFilesInfos infosForOperation;//作为基础的类型，保存了操作值
    /**
     * Kept apart from the button so a value chosen before btn_Add exists can be applied once
     * initViews finds the button.
     */
    private boolean showAddButton = false;

    /**
     * Creates an empty info on first read so callers never get null; setInfosForOperation compares
     * the first real info against this fresh instance.
     */
    public WorkflowCommonExtraFilesInfos getInfosForOperation() {
        if (infosForOperation == null)
            infosForOperation = new WorkflowCommonExtraFilesInfos();
        return infosForOperation;
    }

    /**
     * Null input and an info with the same keyId as the current one are ignored, so repeated calls
     * do not refetch. It uses adapter_FileInfos, which click_ListView creates, so it must run
     * after initViews has reached that step.
     */
    public void setInfosForOperation(WorkflowCommonExtraFilesInfos infosForOperation) {
        if (infosForOperation == null)
            return;
        if (TextUtils.equals(getInfosForOperation().getKeyId(), infosForOperation.getKeyId()))
            return;

        if (infosForOperation.isHasPower())
            setShowAddButton(true);
        else
            setShowAddButton(false);

        {//初始化
            // Emptied before the new info is stored so rows of the previous record do not stay
            // visible while the new list loads.
            adapter_FileInfos.getDataList().clear();
            adapter_FileInfos.notifyDataSetChanged();
        }
        this.infosForOperation = infosForOperation;
        getFilesInfo();
    }

    /**
     * The null check lets this run before initViews has created the adapter.
     */
    public void clearFileList() {
        if (adapter_FileInfos != null) {
            adapter_FileInfos.getDataList().clear();
            adapter_FileInfos.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.workflow_common_extrafile_fragment_main, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are found through getActivity().findViewById, so the fragment's layout must
        // already be attached to the activity here.
        this.initViews();
    }

    /**
     * Order matters: click_ListView creates the adapter before the arguments are read, because
     * setInfosForOperation clears the adapter's list.
     */
    public void initViews() {
        this.pg_Wait = (ProgressBar) getActivity().findViewById(R.id.worklog_common_extrafiles_pg_wait);

        this.btn_Back = (Button) getActivity().findViewById(R.id.worklog_common_extrafiles_btn_back);
        initBackButton();
        this.btn_Back.setOnClickListener(this);

        this.btn_Add = (Button) getActivity().findViewById(R.id.worklog_common_extrafiles_btn_add);
        this.btn_Add.setOnClickListener(this);
        // Applies any visibility chosen through setShowAddButton before the button existed.
        operationForShowAddButton(isShowAddButton());

        this.lv_FileInfos = (DLCommonListViewSwipeDelete) this.getActivity().findViewById(R.id.worklog_common_extrafiles_lv_fileinfos);
        DLUIUtil.styleListViewDefault(this.getActivity(), lv_FileInfos);

        this.mProgressLinearLayout = (ProgressLinearLayout) this.getActivity().findViewById(R.id.worklog_common_extrafiles_loading_wait);
        this.mCommonNoDataLinearLayout = (DLCommonNoDataLinearLayout) this.getActivity().findViewById(R.id.worklog_common_extrafiles_ll_nodata);

        this.click_ListView();

        // A stored info starts the first list request through setInfosForOperation.
        if (getArgumentsNonNull().containsKey(KEY_INFOS)) {
            Serializable info = getArgumentsNonNull().getSerializable(KEY_INFOS);
            if (info != null)
                setInfosForOperation((WorkflowCommonExtraFilesInfos) info);
        }

        // Re-applies the flag after setInfosForOperation may have changed it; INVISIBLE keeps the
        // button's space in the layout.
        if (this.isShowAddButton())
            btn_Add.setVisibility(View.VISIBLE);
        else
            btn_Add.setVisibility(View.INVISIBLE);
    }

    public boolean isShowAddButton() {
        return showAddButton;
    }

    /**
     * Stores the flag and updates the button at once when it already exists.
     */
    public void setShowAddButton(boolean showAddButton) {
        this.showAddButton = showAddButton;
        operationForShowAddButton(showAddButton);
    }

    /**
     * Before initViews the button is null and only the flag is kept; initViews applies it later.
     */
    private void operationForShowAddButton(boolean visible) {
        if (btn_Add == null)
            return;
        if (visible) {
            btn_Add.setVisibility(View.VISIBLE);
        } else {
            btn_Add.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Creates the adapter and wires tap-to-open and swipe-to-delete; a swipe-delete only asks for
     * confirmation, and cancelling leaves the row and the server file untouched.
     */
    private void click_ListView() {
        this.adapter_FileInfos = new DLCommonListViewSwipeDeleteAdapter<>(getActivity());
        lv_FileInfos.setAdapter(adapter_FileInfos);
        lv_FileInfos.setItemsCanFocus(true);
        lv_FileInfos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                operationFileInfoListView(position);
            }
        });

        lv_FileInfos.setOnItemDeleteCallback(new DLSwipeListViewDeletePopup.OnDeleteCallback() {
            @Override
            public void onDelete(AdapterView<?> parent, final int deletePosition) {
                new AlertDialog.Builder(WorkflowCommonExtraFilesFragment.this.getActivity()).setTitle(getResources().getString(R.string.common_delete_is_sure))
                        .setPositiveButton(getString(R.string.common_alert_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Runs only on confirm, with the index reported by the swipe
                                // popup.
                                operationForDeleteAttachment(deletePosition);
                            }
                        })
                        .setNegativeButton(getString(R.string.common_alert_cancel), null).show();
            }
        });
    }

    private void operationForDeleteAttachment(int position) {
        // The position is captured when the delete dialog is confirmed. AttachmentDeleteCallback
        // keeps the row found at that index and later removes that same row.
        WorkflowCommonExtraFilesEntity infos = this.adapter_FileInfos.getDataList().get(position);

        // The server deletes the file by the row's id, authorised by the session key.
        retrofit2.Call<WorkflowCommonEditePlanHttpResult> call = HttpUtil.getRequestService(true).workLogDeleteWorklogFile(infos.getId(), CommUtil.getSessionKey(true));
        call.enqueue(new AttachmentDeleteCallback(position));
    }

    /**
     * 方法描述：服务器文件列表对应的操作函数
     */
    private void operationFileInfoListView(int position) {
        WorkflowCommonExtraFilesEntity infos = this.adapter_FileInfos.getDataList().get(position);

        {//先进行本地文件查找
            // Rows added by an upload in this fragment carry the local path they were picked from,
            // so they open from disk here instead of being downloaded again.
            if (infos.getFilePath() != null && new File(infos.getFilePath()).exists()) {
                //查找并且文件一样的文件

                if (DLKJWpsUtils.isSupport(context, infos.getFilePath())) {
                    DLKJWpsUtils.openWpsFileByPath(this, infos.getFilePath());
                } else {
                    DLFileUtils.openFile(infos.getFilePath(), getActivity());
                }
                return;
            }
        }

        {//如果本地文件不存在，就进行下载操作功能
            DLDownloadFileInfo info = new DLDownloadFileInfo();
            // The numeric id is turned into text for the URL builder, so an id of 42 is passed as
            // "42".
            String messageString = CommUtil.getURLWorkLogDownloadAttachment(infos.getId() + "");
            info.getProperty().setDownloadURL(messageString);
            info.getProperty().setFileFullName(infos.getFilename());

            // The download activity class is resolved through DLClassUtil and receives the info
            // under the "single.Info" extra.
            Intent intent = new Intent(DLApplication.getApplication(), DLClassUtil.getClass(DLClassUtil.DLClass.class_download));
            intent.putExtra("single.Info", info);
            getActivity().startActivity(intent);
        }
    }

    /**
     * 方法描述：请求服务器文件列表
     */
    private void getFilesInfo() {
        // The loading panel shown here is hidden by MPlanExtraFilesCallback on success, failure or
        // an unsuccessful response.
        showLoadingView();
        retrofit2.Call<WorkflowCommonExtraFilesHttpResult> call = HttpUtil.getRequestService(true).workLogGetWorklogFileList(this.getInfosForOperation().getKeyId(), this.getInfosForOperation().getUploadType(), CommUtil.getSessionKey(true));
        call.enqueue(new MPlanExtraFilesCallback());
    }

    private void showWaitView() {
        if (pg_Wait != null)
            pg_Wait.setVisibility(View.VISIBLE);
    }

    private void hiddenWaitView() {
        if (pg_Wait != null)
            pg_Wait.setVisibility(View.GONE);
    }

    private void hiddenLoadingView() {
        if (this.mProgressLinearLayout != null) {
            mProgressLinearLayout.hideProgress();
        }
    }

    private void showLoadingView() {
        if (this.mProgressLinearLayout != null) {
            mProgressLinearLayout.showProgress();
        }
    }

    /**
     * Unlike the wait and loading helpers these have no null check, so they must only run after
     * initViews has found both panels.
     */
    private void showNodataView() {
        mProgressLinearLayout.setVisibility(View.GONE);
        mCommonNoDataLinearLayout.setVisibility(View.VISIBLE);
    }

    private void hiddenNodataView() {
        mCommonNoDataLinearLayout.setVisibility(View.GONE);
        mProgressLinearLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.worklog_common_extrafiles_btn_add) {
            /**
             * 打开文件浏览器选择要添加的文件
             */
            String tempPath = Environment.getExternalStorageDirectory().toString() + File.separator;
            File tempFile = new File(tempPath);
            FileUtils.fileExplore(this, tempFile, (byte) 0, true);

        } else if (v.getId() == R.id.worklog_common_extrafiles_btn_back) {
            // Back is delegated to the listener the host registered, if any.
            if (onOABaseFragmentBtnBackOnClickListener != null)
                onOABaseFragmentBtnBackOnClickListener.OnBack(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle = null;
        // Only an OK result with request code 3 is handled; any other result is passed to super
        // and ignored.
        if (resultCode == getActivity().RESULT_OK && requestCode == 3) {
            /**
             * 处理文件
             */
            bundle = data.getExtras();
            String path = bundle.getString("filepath");
            String name = bundle.getString("filename");
            long size = bundle.getLong("filesize");
            // The limit is 10L*1024*1024 = 10,485,760 bytes, computed as long; a 12,000,000-byte
            // file gets a toast and no upload, while exactly 10,485,760 bytes passes because the
            // test is strictly greater.
            if (size > 10L * 1024 * 1024) {
                DLUIUtil.showToast(this.getActivity(), "文件不能大于10MB");
                return;
            }

            // The entity is built now but enters the list only when the server accepts the upload
            // and returns its file id.
            WorkflowCommonExtraFilesEntity entity = new WorkflowCommonExtraFilesEntity();
            entity.setFilePath(path);
            entity.setFilename(name);
            entity.setFileLocalSize(size);

            //总的地址
            String url = CommUtil.getURLWorkLogExtrasFilesSave(this.getInfosForOperation().getKeyId() + "", this.getInfosForOperation().getUploadType() + "");
            File f = new File(path);
            RequestBody description = RequestBody.create(MediaType.parse("multipart/form-data"), "upload");

            // The file part streams the file at the chosen path; its form name comes from the
            // File, not from the filename extra.
            RequestBody requestFile = RequestBody.create(MediaType.parse("application/otcet-stream"), f);

            //MultipartBody.Part 与后端约定的key为uploadfile
            MultipartBody.Part part = MultipartBody.Part.createFormData("uploadfile", f.getName(), requestFile);
            Toast.makeText(context, "保存正文，请稍后...", Toast.LENGTH_SHORT).show();
            retrofit2.Call<ImAttachHttpResult> call = HttpUtil.getRequestService(true).uploadFile(url, description, part);
            call.enqueue(new MUploadFileCallback(entity));
            // The spinner stays visible until MUploadFileCallback hides it.
            showWaitView();
        }
    }

    /**
     * Each upload gets its own callback holding the entity for that file, so concurrent uploads
     * add the right rows.
     */
    private class MUploadFileCallback implements retrofit2.Callback<ImAttachHttpResult> {
        private WorkflowCommonExtraFilesEntity entity;

        public MUploadFileCallback(WorkflowCommonExtraFilesEntity entity) {
            this.entity = entity;
        }

        @Override
        public void onFailure(Call<ImAttachHttpResult> call, Throwable t) {
            hiddenWaitView();
        }

        @Override
        public void onResponse(Call<ImAttachHttpResult> call, Response<ImAttachHttpResult> response) {
            if (response.isSuccessful()) {
                try {
                    ImAttachHttpResult result = response.body();
                    // A refused upload only hides the spinner; no row is added and no message is
                    // shown.
                    if (result.isSuccess()) {
                        // The server's file id lets this row be deleted later and downloaded by
                        // id.
                        entity.setId(result.getFileid());
                        entity.setTitle(entity.getFilename());
                        adapter_FileInfos.getDataList().add(entity);
                        adapter_FileInfos.notifyDataSetChanged();
                        // At least one row now exists, so the no-data panel gives way to the list
                        // panel.
                        hiddenNodataView();
                    }
                    hiddenWaitView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                hiddenWaitView();
            }
        }
    }

    /**
     * 描述：获取文件列表
     */
    private class MPlanExtraFilesCallback implements retrofit2.Callback<WorkflowCommonExtraFilesHttpResult> {
        /**
         * Handles the list request started by getFilesInfo and fills the adapter with the record's
         * files.
         */
        @Override
        public void onFailure(Call<WorkflowCommonExtraFilesHttpResult> call, Throwable t) {
            // A network failure hides both progress views but changes neither the rows nor the
            // no-data panel.
            hiddenWaitView();
            hiddenLoadingView();
        }

        @Override
        public void onResponse(Call<WorkflowCommonExtraFilesHttpResult> call, Response<WorkflowCommonExtraFilesHttpResult> response) {
            if (response.isSuccessful()) {
                try {
                    hiddenLoadingView();
                    WorkflowCommonExtraFilesHttpResult result = response.body();
                    if (result.isSuccess()) {
                        List<WorkflowCommonExtraFilesEntity> list = result.getDataList();
                        // An empty list shows the no-data view and returns early, so the adapter
                        // keeps whatever rows it held before.
                        if (list.size() == 0) {
                            showNodataView();
                            hiddenWaitView();
                            return;
                        } else {
                            hiddenNodataView();
                        }

                        // Each row's title is copied from its filename, the same way an uploaded
                        // row gets its title.
                        for (int i = 0; i < list.size(); i++) {
                            WorkflowCommonExtraFilesEntity entity = list.get(i);
                            entity.setTitle(entity.getFilename());
                        }
                        // setDataList replaces the adapter's rows with the server list instead of
                        // appending to them.
                        adapter_FileInfos.setDataList(list);
                        adapter_FileInfos.notifyDataSetChanged();

                        if (adapter_FileInfos.getDataList().size() == 0) {
                            showNodataView();
                        }
                    }
                    hiddenWaitView();
                } catch (Exception e) {
                }
            } else {
                hiddenWaitView();
                hiddenLoadingView();
            }
        }
    }

    /**
     * 描述：删除服务器附件
     */
    private class AttachmentDeleteCallback implements retrofit2.Callback<WorkflowCommonEditePlanHttpResult> {
        private int position;
        private WorkflowCommonExtraFilesEntity entity;

        public AttachmentDeleteCallback(int position) {
            this.position = position;
            // The row is looked up once here, right after the request is enqueued, so later list
            // changes do not alter which row is removed.
            this.entity = adapter_FileInfos.getDataList().get(position);
        }

        /**
         * A network failure shows nothing and keeps the row.
         */
        @Override
        public void onFailure(Call<WorkflowCommonEditePlanHttpResult> call, Throwable t) {
        }

        @Override
        public void onResponse(Call<WorkflowCommonEditePlanHttpResult> call, Response<WorkflowCommonEditePlanHttpResult> response) {
            if (response.isSuccessful()) {
                WorkflowCommonEditePlanHttpResult result = response.body();
                // A refusal shows the server's message and keeps the row in the list.
                if (!result.isSuccess()) {
                    DLUIUtil.showToast(getActivity(), result.getMsg());
                } else {
                    DLUIUtil.showToastOnCenter(getActivity(), R.string.common_delete_success);
                    // Removes the row that was captured when the request was sent, not the row
                    // now at its old index.
                    adapter_FileInfos.getDataList().remove(entity);
                    adapter_FileInfos.notifyDataSetChanged();

                    // Deleting the last row switches to the no-data panel.
                    if (adapter_FileInfos.getDataList().size() == 0) {
                        showNodataView();
                    }
                }
            }
        }
    }
}
