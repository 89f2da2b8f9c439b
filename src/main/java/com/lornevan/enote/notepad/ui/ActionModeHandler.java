/*
 * Runs the contextual action bar of the page browser, showing a selected-page count and one of two
 * menus picked by the mode flag. startActionMode creates the bar on its first call and only
 * refreshes the menu on later calls, while startDragMode switches the flag to drag in place. The
 * flag, the bar and the count view are shared with the callback, which rebuilds the menu on each
 * refresh and resets everything when the bar closes. The listener gets every menu click, and it
 * hears of a mode change only on the switch to drag or when a selection bar closes.
 */
package com.lornevan.enote.notepad.ui;

import android.app.Activity;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lornevan.enote.notepad.R;

/**
 * The action bar of the page browser while pages are selected (flag {@link #MODE_SELECT}) or
 * dragged (flag {@link #MODE_DRAG}). Its menu clicks and its end go to a {@link SelectionListener}.
 */
public class ActionModeHandler {

    /**
     * MODE_NONE is the flag whenever no bar is shown; onDestroyActionMode always puts it back.
     */
    public static final int MODE_NONE = -1;
    public static final int MODE_DRAG = 1;
    public static final int MODE_SELECT = 2;

    public interface SelectionListener {
        /**
         * @param currentMode       {@link #MODE_SELECT} when the selection bar was closed,
         *                          {@link #MODE_DRAG} when the selection turns into a drag
         * @param modeBeforeChange  the flag of the bar before the change
         */
        void onSelectionModeChange(int currentMode, int modeBeforeChange);

        void onActionItemClicked(MenuItem item);
    }

    private final Activity mActivity;
    private final SelectionListener mListener;
    /**
     * Non-null only between creating the bar and onDestroyActionMode, so inActionMode follows it.
     */
    private ActionMode mActionMode;
    private int mActionModeFlag = MODE_NONE;
    /**
     * Exists only while the bar is shown; setSelectCount skips the text when it is null.
     */
    private TextView mCountView;
    /**
     * Kept even with no bar, so a bar created later shows the last count right away.
     */
    private int mSelectCount;

    public ActionModeHandler(Activity activity, SelectionListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public boolean inActionMode() {
        return mActionMode != null;
    }

    public int getActionModeFlag() {
        return mActionModeFlag;
    }

    public void setActionModeFlag(int flag) {
        mActionModeFlag = flag;
    }

    public void startActionMode(int flag) {
        mActionModeFlag = flag;
        if (mActionMode == null) {
            // On the first call a new bar is created; on later calls invalidate re-runs
            // onPrepareActionMode so the menu matches the new flag.
            mActionMode = mActivity.startActionMode(mCallback);
        } else {
            mActionMode.invalidate();
        }
    }

    public void finishActionMode() {
        if (mActionMode != null) {
            // The bar then calls onDestroyActionMode, which clears the state and may notify the
            // listener.
            mActionMode.finish();
        }
    }

    /**
     * Turns the selection bar into the drag bar and tells the listener.
     */
    public void startDragMode() {
        // Read before the flag is overwritten so the listener can tell which mode the drag came
        // from.
        int before = mActionModeFlag;
        mActionModeFlag = MODE_DRAG;
        if (mActionMode != null) {
            mActionMode.invalidate();
        }
        // The listener is called even when no bar is shown.
        mListener.onSelectionModeChange(MODE_DRAG, before);
    }

    public void setSelectCount(int count) {
        mSelectCount = count;
        if (mCountView != null) {
            mCountView.setText(mActivity.getResources().getQuantityString(
                    R.plurals.bar_edite_selector_count, count, count));
        }
    }

    /**
     * Delete and export need at least one selected page; a filtered list can't be dragged.
     */
    public void changeMenuMode(int count, boolean isFilterMarkMode) {
        if (mActionMode == null) {
            return;
        }
        Menu menu = mActionMode.getMenu();
        setEnabled(menu, R.id.action_confirm_delete, count > 0);
        setEnabled(menu, R.id.action_export, count > 0);
        setEnabled(menu, R.id.action_delete, count > 0);
        // Drag cancel stays enabled unless a filtered list is shown outside drag mode; with a
        // filter on and the flag at MODE_SELECT it is disabled, and in drag mode it is always
        // enabled.
        setEnabled(menu, R.id.drag_cancel, !isFilterMarkMode || mActionModeFlag == MODE_DRAG);
    }

    /**
     * Missing ids are skipped, because the drag menu and the edit menu do not hold the same items.
     */
    private static void setEnabled(Menu menu, int id, boolean enabled) {
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setEnabled(enabled);
        }
    }

    private final ActionMode.Callback mCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            View custom = LayoutInflater.from(mActivity).inflate(R.layout.select_pages_count, null);
            mCountView = (TextView) custom.findViewById(R.id.select_pages_count);
            mode.setCustomView(custom);
            // Puts the stored count into the new view, since counts set before the bar existed had
            // no view to show in.
            setSelectCount(mSelectCount);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The menu is cleared first because invalidate calls this method again, and inflating
            // again without clearing would add a second copy of every item.
            menu.clear();
            mActivity.getMenuInflater().inflate(mActionModeFlag == MODE_DRAG
                    ? R.menu.pages_browser_menu : R.menu.pages_browser_edit_bar, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            mListener.onActionItemClicked(item);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Fields are reset before the listener runs, so inside the callback inActionMode is
            // already false and the flag is MODE_NONE; only a closing selection bar notifies it,
            // and a closing drag bar does not.
            int before = mActionModeFlag;
            mActionMode = null;
            mCountView = null;
            mActionModeFlag = MODE_NONE;
            if (before == MODE_SELECT) {
                mListener.onSelectionModeChange(MODE_SELECT, before);
            }
        }
    };
}
