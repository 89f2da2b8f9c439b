/*
 * Backs the list of active downloads, with one row per URL. Each entry is a map built by
 * DLDownloadViewHolder.getItemDataMap and keyed by the holder's constants. getView binds the entry
 * to a fresh holder and gives its continue, pause and delete buttons a listener. The listener
 * starts the download service through DLDownloadFragment with an intent holding the operation type
 * and URL. It also swaps continue and pause visibility, and on delete it drops the row first.
 */
package com.dorratra.module.oa.download.widgets;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.download.fragment.DLDownloadFragment;
import com.dorratra.module.oa.download.utils.DLDownloadUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 下载列表界面的适配器实例类
 *
 */
public class DLDownloadListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Entries are added and removed only through this adapter, and rows are matched by the value
     * under KEY_URL.
     */
    private ArrayList<HashMap<Integer, String>> dataList;

    public DLDownloadListAdapter(Context mContext) {

        this.mContext = mContext;
        this.dataList = new ArrayList<HashMap<Integer, String>>();
    }

    @Override
    public int getCount() {

        return dataList.size();
    }

    @Override
    public Object getItem(int position) {

        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    public void addItem(String url) {

        addItem(url, false);
    }

    public void addItem(String url, boolean isFinished) {

        // Only the URL and the finished flag are given. The flag is stored as the string "true" or
        // "false", and the two other fields are null.
        HashMap<Integer, String> itemDataMap = DLDownloadViewHolder.getItemDataMap(url, null, null, isFinished + "");
        dataList.add(itemDataMap);
        this.notifyDataSetChanged();
    }

    public void removeItem(String url) {

        // Removes entries whose KEY_URL value equals the given URL, notifying the list after each
        // removal.
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).get(DLDownloadViewHolder.KEY_URL).equals(url)) {
                dataList.remove(i);
                notifyDataSetChanged();
            }
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View itemView = convertView;
        if (itemView == null) {
            itemView = LayoutInflater.from(this.mContext).inflate(R.layout.download_list_item, null);
        }

        final HashMap<Integer, String> map = dataList.get(position);

        final String _url = map.get(DLDownloadViewHolder.KEY_URL);
        // The tag is reset on every bind, so a recycled row view carries the URL of the row it now
        // shows.
        itemView.setTag(_url);

        // ViewHolder
        DLDownloadViewHolder downloadViewHolder = new DLDownloadViewHolder(itemView);
        downloadViewHolder.setData(map);
        downloadViewHolder.continueButton.setOnClickListener(new DownloadBtnListener(_url, downloadViewHolder));
        downloadViewHolder.pauseButton.setOnClickListener(new DownloadBtnListener(_url, downloadViewHolder));
        downloadViewHolder.deleteButton.setOnClickListener(new DownloadBtnListener(_url, downloadViewHolder));

        return itemView;
    }

    private class DownloadBtnListener implements View.OnClickListener {

        private String url;
        private DLDownloadViewHolder mViewHolder;

        public DownloadBtnListener(String url, DLDownloadViewHolder viewHolder) {

            this.url = url;
            this.mViewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {

            // Every click builds its own intent. The action string plus the extras "type" and
            // "url" are what the download service is started with.
            Intent intent = new Intent("com.dorratra.androidoa.download.services.IDLDownloadService");
            if (v.getId() == R.id.download_item_btn_continue) {

                intent.putExtra("type", DLDownloadUtils.TYPE_CONTINUE);
                intent.putExtra("url", url);
                DLDownloadFragment.operationStartDownloadService(mContext, intent);
                // 将"继续"按钮改为"暂停"按钮
                mViewHolder.continueButton.setVisibility(View.GONE);
                mViewHolder.pauseButton.setVisibility(View.VISIBLE);

            } else if (v.getId() == R.id.download_item_btn_pause) {

                intent.putExtra("type", DLDownloadUtils.TYPE_PAUSE);
                intent.putExtra("url", url);
                DLDownloadFragment.operationStartDownloadService(mContext, intent);
                // 将"暂停"按钮改为"继续"按钮
                mViewHolder.continueButton.setVisibility(View.VISIBLE);
                mViewHolder.pauseButton.setVisibility(View.GONE);

            } else if (v.getId() == R.id.download_item_btn_delete) {

                intent.putExtra("type", DLDownloadUtils.TYPE_DELETE);
                intent.putExtra("url", url);
                // The row is removed before the service is started, so the list updates before the
                // service is asked to delete.
                removeItem(url);
                DLDownloadFragment.operationStartDownloadService(mContext, intent);
            }
        }
    }
}
