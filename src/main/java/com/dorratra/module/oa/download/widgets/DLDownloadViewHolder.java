/*
 * Holds the views of one row in the downloading list and fills them from a row map that
 * getItemDataMap builds. The map is keyed by the KEY_ constants. From the paused flag, setData
 * shows either the pause or the continue button, never both. Both setData methods do nothing on a
 * holder built from a null row.
 */
package com.dorratra.module.oa.download.widgets;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorratra.module.oa.R;

import java.util.HashMap;

/**
 * ViewHolder     下载中列表的ViewHolder
 *
 */
public class DLDownloadViewHolder {

    /**
     * The map keys of a row; getItemDataMap and setData must use the same ones.
     */
    public static final int KEY_URL = 0;
    public static final int KEY_SPEED = 1;
    public static final int KEY_PROGRESS = 2;
    public static final int KEY_IS_PAUSED = 3;

    public TextView titleText = null;
    public TextView speedText = null;
    public ProgressBar progressBar = null;

    public Button pauseButton = null;
    public Button continueButton = null;
    public Button deleteButton = null;

    /**
     * Set only once every child view has been looked up; a null row (not on screen) leaves it false.
     */
    public boolean hasInited = false;

    public DLDownloadViewHolder(View mView) {

        if (mView == null) return;

        this.titleText = (TextView) mView.findViewById(R.id.download_item_tv_title);
        this.speedText = (TextView) mView.findViewById(R.id.download_item_tv_speed);
        this.progressBar = (ProgressBar) mView.findViewById(R.id.download_item_progress_bar);
        this.pauseButton = (Button) mView.findViewById(R.id.download_item_btn_pause);
        this.continueButton = (Button) mView.findViewById(R.id.download_item_btn_continue);
        this.deleteButton = (Button) mView.findViewById(R.id.download_item_btn_delete);

        this.hasInited = true;
    }

    /**
     * One row: key 0 the url, 1 the speed, 2 the progress (0-100), 3 "true" when paused.
     */
    public static HashMap<Integer, String> getItemDataMap(String url, String speed, String progress, String isPaused) {

        HashMap<Integer, String> item = new HashMap<Integer, String>();
        item.put(KEY_URL, url);
        item.put(KEY_SPEED, speed);
        item.put(KEY_PROGRESS, progress);
        item.put(KEY_IS_PAUSED, isPaused);
        return item;
    }

    public void setData(HashMap<Integer, String> item) {

        if (!hasInited) return;
        setData(item.get(KEY_URL), item.get(KEY_SPEED), item.get(KEY_PROGRESS));
        // Only the exact text "true" counts as paused; null or any other text shows the pause
        // button.
        boolean paused = "true".equals(item.get(KEY_IS_PAUSED));
        this.pauseButton.setVisibility(paused ? View.GONE : View.VISIBLE);
        this.continueButton.setVisibility(paused ? View.VISIBLE : View.GONE);
    }

    public void setData(String url, String speed, String progress) {

        if (!hasInited) return;
        // The title is filled with the url only while it is empty, so a title set elsewhere is not
        // replaced.
        if (titleText.getText().length() == 0) {
            titleText.setText(url);
        }
        speedText.setText(speed == null ? "" : speed);
        int value = 0;
        // Progress arrives as text, such as "42" from the service. Null or text that is not a
        // whole number shows 0.
        try {
            value = progress == null ? 0 : Integer.parseInt(progress);
        } catch (NumberFormatException e) {
            value = 0;
        }
        // The max is set on every call, so the value is always read against 100.
        progressBar.setMax(100);
        progressBar.setProgress(value);
    }
}
