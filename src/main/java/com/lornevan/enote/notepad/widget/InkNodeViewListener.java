/*
 * Places an audio item view for each graphics node inside the ink browser and keeps a map from
 * node to view, so that node events (select, show, add, remove) can reach the matching view.
 * initNodeView reuses the view the browser holds as its pending top audio view if there is one,
 * else builds a new one for the node, and registers it only once per node. removeAllView and
 * removeOneView change the browser children and the map together so both stay in step.
 */
package com.lornevan.enote.notepad.widget;

import android.view.View;

import com.lornevan.enote.notepad.EditActivity;
import com.lornevan.enote.notepad.editor.EditController;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.utils.latest.Log;
import com.elnovex.widget.ui.ConnectionOfNodeWithView;

import java.util.HashMap;

public class InkNodeViewListener implements ConnectionOfNodeWithView {

    private final EditController editController;
    /**
     * Keys are nodes with a view already added to the ink browser; a node missing here is ignored
     * by the other callbacks.
     */
    private final HashMap<GraphicsNode, AudioNodeItemView> mAudioViewList = new HashMap<GraphicsNode, AudioNodeItemView>();

    public InkNodeViewListener(EditController editController) {
        this.editController = editController;
    }

    @Override
    public void onDrawSelected(GraphicsNode graphicsNode) {
        if (mAudioViewList.containsKey(graphicsNode)) {
            AudioNodeItemView itemView = mAudioViewList.get(graphicsNode);
            itemView.reDrawViewSelected();
        }
    }

    @Override
    public void onDrawViewByNode(GraphicsNode graphicsNode) {
        if (mAudioViewList.containsKey(graphicsNode)) {
            AudioNodeItemView itemView = mAudioViewList.get(graphicsNode);
            itemView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initNodeView(GraphicsNode graphicsNode) {
        AudioNodeItemView mTopAudioNodeItemView = null;

        Log.v("TAGOOD", "AudioOnlyUI..............initNodeView");
        // Until password entry has finished no view is created, and a later addNodeView call for
        // the node is needed to show it.
        if (EditActivity.mInputPwdFinish == false) {
            return;
        }

        if (editController.getInkBrowser().mTopAudioNodeItemView != null) {
            mTopAudioNodeItemView = editController.getInkBrowser().mTopAudioNodeItemView;
        } else {
            mTopAudioNodeItemView = new AudioNodeItemView(editController.getInkBrowser().getContext(), graphicsNode, editController.createCurPageIntent());
        }

        // When the node is already mapped nothing is added, and a pending browser view taken above
        // stays in the browser field.
        if (!mAudioViewList.containsKey(graphicsNode)) {
            mAudioViewList.put(graphicsNode, mTopAudioNodeItemView);
            editController.getInkBrowser().addView(mTopAudioNodeItemView);
            // Clears the pending view so the next node builds its own view instead of reusing this
            // one.
            editController.getInkBrowser().mTopAudioNodeItemView = null;
        }
    } //initNodeView

    @Override
    public void addNodeView(GraphicsNode graphicsNode) {
        initNodeView(graphicsNode);
    }

    @Override
    public void removeAllView() {
        // Removes every child of the browser, not only audio views, then empties the map.
        editController.getInkBrowser().removeAllViews();
        mAudioViewList.clear();
    }

    @Override
    public void removeOneView(GraphicsNode graphicsNode) {
        if (mAudioViewList.containsKey(graphicsNode)) {
            editController.getInkBrowser().removeView(mAudioViewList.get(graphicsNode));
            mAudioViewList.remove(graphicsNode);
        }
    }

    @Override
    public void stopPatternAction() {
        editController.getFreeInputEditText().dismissPopup();
    }

    @Override
    public void onSetNotPlaying(GraphicsNode graphicsNode) {
    }

    @Override
    public void onSetNotRecording(GraphicsNode graphicsNode) {
    }
}
