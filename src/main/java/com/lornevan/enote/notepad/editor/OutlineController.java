/*
 * Shows a side list of the book's pages, grouped as BrowserModel arranges them, and reports a
 * chosen page to the listener by its number. Opening the list ends the ink edit UI, queues a save
 * of the current page and asks BrowserModel to load around the current page; when loading
 * finishes, loaded refreshes the adapter on the UI thread. Audio status changes keep a recording
 * flag that blocks choosing a page while set. A touch on the page closes the list through
 * onHideNotify.
 */
package com.lornevan.enote.notepad.editor;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.editor.audio.AudioController;
import com.lornevan.enote.notepad.editor.audio.IAudioStatusObserver;
import com.lornevan.enote.notepad.logic.model.PageModel;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.logic.model.browser.BrowserModel;
import com.lornevan.enote.notepad.logic.model.browser.ILoadDataObersver;
import com.lornevan.enote.notepad.ui.PageEditView;
import com.lornevan.enote.notepad.ui.adapter.OutlineAdapter;
import com.lornevan.enote.notepad.widget.ENoteToast;

/**
 * The list of the book's pages by title beside the editor; choosing a page opens it.
 */
public class OutlineController implements ILoadDataObersver, PageEditView.HideOutlineNotifyReceiver,
        IAudioStatusObserver {

    public interface ItemClickedListener {
        /**
         * @param position the (1-based) number of the chosen page
         */
        void onOutlineItemClicked(int position);
    }

    private final Activity activity;
    private final EditController editController;
    private final ItemClickedListener itemClickedListener;
    private final View outlineView;
    private final ExpandableListView listView;
    private final OutlineAdapter adapter;
    private boolean isRecording;

    public OutlineController(Activity activity, View rootView, EditController editController,
                             ItemClickedListener itemClickedListener) {
        this.activity = activity;
        this.editController = editController;
        this.itemClickedListener = itemClickedListener;
        this.outlineView = rootView.findViewById(R.id.outline_content);
        this.listView = (ExpandableListView) rootView.findViewById(R.id.pages_list);
        this.adapter = new OutlineAdapter(activity);
        if (listView != null) {
            listView.setAdapter(adapter);
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    PageInfo page = BrowserModel.getInstance().getListGroupItem(groupPosition);
                    // A group with children expands or collapses as usual (false is returned);
                    // only a group without children stands for a page and opens it.
                    if (page != null && BrowserModel.getInstance().getListChildCount(groupPosition) == 0) {
                        choose(page);
                        return true;
                    }
                    return false;
                }
            });
            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                            int childPosition, long id) {
                    // A null child is ignored in choose, but the click is still consumed.
                    choose(BrowserModel.getInstance().getListChildItem(groupPosition, childPosition));
                    return true;
                }
            });
        }
        if (outlineView != null) {
            // Starts hidden, so isPageListMode stays false until showPageList.
            outlineView.setVisibility(View.GONE);
        }
    }

    private void choose(PageInfo page) {
        if (page == null) {
            return;
        }
        // While recording, a toast is shown in place of the page change.
        if (isRecording) {
            ENoteToast.show(activity, R.string.recording_ban_turn_page);
            return;
        }
        itemClickedListener.onOutlineItemClicked(page.getPageNumber());
    }

    public boolean isPageListMode() {
        // A layout without the list is never in list mode.
        return outlineView != null && outlineView.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the list, or hides it when shown.
     */
    public void switchListView() {
        if (isPageListMode()) {
            hidePageList();
        } else {
            showPageList();
        }
    }

    public void showPageList() {
        if (outlineView == null) {
            return;
        }
        // Editing ends and a save of the page is queued before the list covers it.
        editController.getInkBrowser().endEditUI();
        editController.asyncSavePage();
        PageInfo current = PageModel.curentPageInfo();
        // Page 1 is the focus when no page is current.
        BrowserModel.getInstance().load(activity, current == null ? 1 : current.getPageNumber(), false);
        outlineView.setVisibility(View.VISIBLE);
    }

    public void hidePageList() {
        if (outlineView != null) {
            outlineView.setVisibility(View.GONE);
        }
    }

    @Override
    public void loaded() {
        // Posted to the UI thread because the load may report from another thread, and the adapter
        // must be notified on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A touch on the page first closes the list.
     *
     * @return true when the list was open
     */
    @Override
    public boolean onHideNotify() {
        if (isPageListMode()) {
            hidePageList();
            return true;
        }
        return false;
    }

    @Override
    public void audioStatusChanged(AudioController.AudioStatus status) {
        // Paused recording still counts as recording; any other status clears the flag.
        isRecording = status == AudioController.AudioStatus.START_RECORD
                || status == AudioController.AudioStatus.RESTART_RECORD
                || status == AudioController.AudioStatus.PAUSE_RECORD;
    }
}
