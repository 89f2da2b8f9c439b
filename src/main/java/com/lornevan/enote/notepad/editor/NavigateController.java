/*
 * Shows the book's pages as a horizontal thumbnail strip in a popup along the bottom of the screen
 * and turns a tap on a thumbnail into a page change. The popup and its adapter are built on the
 * first show and thrown away on a configuration change. setPageEditController must be called
 * first, since the adapter and the click handler both use the EditController. Gallery mode means
 * only that the popup is showing.
 */
package com.lornevan.enote.notepad.editor;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.DeviceInfo;
import com.lornevan.enote.notepad.logic.model.PageModel;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.logic.model.browser.BrowserModel;
import com.lornevan.enote.notepad.ui.PageEditView;
import com.lornevan.enote.notepad.ui.adapter.NavigateListAdapter;
import com.lornevan.enote.notepad.ui.gesture.ScaleInController;
import com.lornevan.enote.notepad.widget.HorizontalListView;

/**
 * The strip of page thumbnails shown after the page is pinched small ("gallery mode"); a tap or
 * a pinch apart on a thumbnail opens that page.
 */
public class NavigateController {

    private final Activity activity;
    private final PageEditView pageEditView;
    private EditController editController;
    private PopupWindow window;
    private HorizontalListView listView;
    private NavigateListAdapter adapter;

    public NavigateController(Activity activity, PageEditView pageEditView) {
        this.activity = activity;
        this.pageEditView = pageEditView;
    }

    public void setPageEditController(EditController editController) {
        this.editController = editController;
    }

    public boolean isGalleryMode() {
        return window != null && window.isShowing();
    }

    public void showHListViewWindow(View anchor) {
        // Without an editor the strip is not shown at all.
        if (editController == null) {
            return;
        }
        if (window == null) {
            createWindow();
        }
        PageInfo current = PageModel.curentPageInfo();
        int pageNumber = current == null ? 1 : current.getPageNumber();
        adapter.setPageInfo(pageNumber);
        adapter.notifyDataSetChanged();
        // Scrolls so the current page is second in view; pages 1 and 2 both start at index 0.
        listView.setSelection(Math.max(0, pageNumber - 2));
        // Uses the page view as anchor when none is given.
        window.showAtLocation(anchor == null ? pageEditView : anchor, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    private void createWindow() {
        View content = LayoutInflater.from(activity).inflate(R.layout.turn_page_hlist, null);
        listView = (HorizontalListView) content.findViewById(R.id.turn_page_gallery);
        adapter = new NavigateListAdapter(activity, editController);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismissWindow();
                // List positions start at 0 and page numbers at 1: position 0 opens page 1.
                int pageNumber = position + 1;
                editController.changePage(pageNumber);
                BrowserModel.getInstance().reBuildData(false, pageNumber);
            }
        });
        listView.setOnTouchListener(new ScaleInController(listView, activity));
        // The last argument makes the popup focusable; together with outside touches and a
        // background drawable, a tap outside the strip closes it.
        window = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                activity.getResources().getDimensionPixelSize(R.dimen.hlist_height), true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(0));
    }

    public void dismissWindow() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    /**
     * The strip is built anew for the new screen size.
     */
    public void onConfigurationChanged() {
        // Read before dismissing, since dismissing changes isGalleryMode.
        boolean showing = isGalleryMode();
        dismissWindow();
        if (adapter != null) {
            adapter.destroy();
        }
        // A null window makes the next show build a new popup and adapter.
        window = null;
        // Reopens only if it was open and a window width is known.
        if (showing && DeviceInfo.windowWidth > 0) {
            showHListViewWindow(pageEditView);
        }
    }
}
