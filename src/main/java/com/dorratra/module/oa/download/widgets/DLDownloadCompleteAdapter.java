/*
 * Backs the list of finished downloads, where each row shows one DLDownloadFileInfo and has
 * buttons to open or delete its local file. getView binds an entry to the row and gives both
 * buttons a listener. The listener reads the path from the row's text view and either opens it
 * through an intent or deletes the file. After a successful delete it drops the entry from the
 * shared list and refreshes the list.
 */
package com.dorratra.module.oa.download.widgets;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.dorratra.androidfwk.utils.xmpp.utils.DLFileUtils;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.model.DLDownloadFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载完成界面的适配器实现类
 *
 */
public class DLDownloadCompleteAdapter extends BaseAdapter {

    /**
     * The constructor and setDatalist swap in the caller's list, so adds and removes here act
     * directly on that list.
     */
    private List<DLDownloadFileInfo> datalist = new ArrayList<DLDownloadFileInfo>();
    private Context mContext;

    public List<DLDownloadFileInfo> getDatalist() {
        return datalist;
    }

    public void setDatalist(List<DLDownloadFileInfo> datalist) {
        this.datalist = datalist;
    }

    public DLDownloadCompleteAdapter(Context mContext, List<DLDownloadFileInfo> list) {

        this.mContext = mContext;
        this.datalist = list;
    }

    public void addItem(String fileId, String fileName, String fileSize, String fileURL) {

        // Builds the entry from the four strings through the view holder's factory, then redraws
        // the list.
        DLDownloadFileInfo itemDataMap = DLDownloadCompleteViewHolder.getItemData(fileId, fileName, fileSize, fileURL);
        datalist.add(itemDataMap);
        this.notifyDataSetChanged();
    }

    public void addItem(DLDownloadFileInfo fileInfo) {

        // Null entries are ignored, so getView never binds a null item.
        if (fileInfo == null) return;
        datalist.add(fileInfo);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return this.datalist.size();
    }

    @Override
    public Object getItem(int position) {

        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View itemView = convertView;
        if (itemView == null) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.download_list_item_complete, null);
        }
        final DLDownloadFileInfo info = this.datalist.get(position);
        // A new holder is made on every bind and looks up the child views each time. hasInited is
        // always true here because itemView is never null at this point.
        DLDownloadCompleteViewHolder viewHolder = new DLDownloadCompleteViewHolder(itemView);
        if (viewHolder.hasInited) {
            viewHolder.setItemData(info);

            // Both buttons share one listener class, which tells them apart by view id. The
            // position captured here is the index the delete path later removes.
            viewHolder.btn_Open.setOnClickListener(new DLDownloadCompleteBtnOnClickListener(viewHolder, info, position));
            viewHolder.btn_Delete.setOnClickListener(new DLDownloadCompleteBtnOnClickListener(viewHolder, info, position));
        }
        return itemView;
    }

    private class DLDownloadCompleteBtnOnClickListener implements View.OnClickListener {

        private DLDownloadCompleteViewHolder viewHolder;
        private DLDownloadFileInfo info;
        private int position;

        public DLDownloadCompleteBtnOnClickListener(DLDownloadCompleteViewHolder viewHolder, DLDownloadFileInfo info, int position) {

            this.viewHolder = viewHolder;
            this.info = info;
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // The path comes from the displayed text, which setItemData filled from the entry's
            // file URL.
            String fileURL = this.viewHolder.tv_FileURL.getText().toString();
            if (v.getId() == R.id.download_item_complete_btn_open) {
                Intent intent = DLFileUtils.obtainOpenFileIntent(v.getContext(), fileURL);
                // If starting the type-specific intent throws, a generic intent for the same path
                // is tried instead.
                try {

                    mContext.startActivity(intent);
                } catch (Exception e) {

                    mContext.startActivity(DLFileUtils.getAllIntent(v.getContext(), fileURL));
                }
            } else if (v.getId() == R.id.download_item_complete_btn_delete) {

                File file = new File(fileURL);
                // The entry leaves the list only when the file exists and is deleted; otherwise
                // the click has no visible effect.
                if (file.exists()) {
                    if (file.delete()) {
                        datalist.remove(position);
                        // Duration 0 is Toast.LENGTH_SHORT.
                        Toast.makeText(mContext, "文件删除成功！", 0).show();
                        notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
