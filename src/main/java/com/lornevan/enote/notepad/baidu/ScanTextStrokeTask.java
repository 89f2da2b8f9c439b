/*
 * Walks a page's graphics tree on a background thread to find whether it holds text and ink
 * strokes, then reports both flags on the main thread through BaiduAgent.onEventContent.
 */
package com.lornevan.enote.notepad.baidu;

import android.content.Context;
import android.os.AsyncTask;

import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.utils.InkframeworkUtils;
import com.elnovex.eink.data.RootGraphicsNode;

public class ScanTextStrokeTask extends AsyncTask<Void, Void, Void> {

    private final Context mContext;
    private final PageInfo mPageInfo;
    private boolean hasStroke;
    private boolean hasText;

    public ScanTextStrokeTask(Context context, PageInfo pageInfo) {
        mContext = context;
        mPageInfo = pageInfo;
    }

    @Override
    protected Void doInBackground(Void... params) {
        RootGraphicsNode root = mPageInfo.getRootNode();
        // With no root node both flags keep their default false, so onPostExecute still runs but
        // onEventContent sends nothing.
        if (root == null) {
            return null;
        }
        // Any non-null text pattern string counts as text, including an empty one.
        if (InkframeworkUtils.getTextPatterString(root) != null) {
            hasText = true;
        } else {
            hasText = false;
        }
        hasStroke = InkframeworkUtils.isHasStrokeNode(root);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        BaiduAgent.onEventContent(mContext, hasText, hasStroke);
    }
}
