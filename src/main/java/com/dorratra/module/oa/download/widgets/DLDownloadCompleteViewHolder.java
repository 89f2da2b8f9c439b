/*
 * Holds the views of one finished-download row and copies a DLDownloadFileInfo's name, size and
 * local path into them. A static factory builds such entries from plain strings.
 */
package com.dorratra.module.oa.download.widgets;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.model.DLDownloadFileInfo;

/**
 * ViewHolder     下载完成列表的ViewHolder
 *
 */
public class DLDownloadCompleteViewHolder {

    public TextView tv_FileName = null;
    public TextView tv_FileSize = null;
    public TextView tv_FileURL = null;

    public Button btn_Open = null;
    public Button btn_Delete = null;

    /**
     * Set only once the constructor has looked up all views; while it is false, every view field
     * is null.
     */
    public boolean hasInited = false;

    public DLDownloadCompleteViewHolder(View mView) {

        // A null view leaves hasInited false, which turns setItemData into a no-op.
        if (mView == null) return;

        this.tv_FileName = (TextView) mView.findViewById(R.id.download_item_complete_tv_file_name);
        this.tv_FileSize = (TextView) mView.findViewById(R.id.download_item_complete_tv_file_size);
        this.tv_FileURL = (TextView) mView.findViewById(R.id.download_item_complete_tv_file_local_url);


        this.btn_Open = (Button) mView.findViewById(R.id.download_item_complete_btn_open);
        this.btn_Delete = (Button) mView.findViewById(R.id.download_item_complete_btn_delete);

        this.hasInited = true;
    }

    /**
     * Fills the property object of a new DLDownloadFileInfo. The size is kept as the given string
     * and is not parsed.
     */
    public static DLDownloadFileInfo getItemData(String fileId, String fileName, String fileSize, String fileURL) {

        DLDownloadFileInfo dataMap = new DLDownloadFileInfo();
        dataMap.getProperty().setFileid(fileId);
        dataMap.getProperty().setFileName(fileName);
        dataMap.getProperty().setFileSize(fileSize);
        dataMap.getProperty().setFileURL(fileURL);
        return dataMap;
    }

    public void setItemData(DLDownloadFileInfo dataMap) {

        if (this.hasInited == true) {
            this.tv_FileName.setText(dataMap.getProperty().getFileName());
            // Size and path are shown as stored. The adapter's click listener later reads the path
            // text back.
            this.tv_FileSize.setText(dataMap.getProperty().getFileSize());
            this.tv_FileURL.setText(dataMap.getProperty().getFileURL());
        }
    }
}
