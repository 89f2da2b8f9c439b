/*
 * Shows a text-selection action bar for a TextView and lets the TextView itself carry out the
 * chosen action. startSelectionActionMode starts an action mode with this object as its callback,
 * but only while the view has a selection and no mode is tracked. onCreateActionMode then fills
 * the menu with select-all, cut, copy and, when the clipboard has content, paste. After the mode
 * starts, customActionMode uses reflection on the framework's standalone action mode to restyle
 * one text item in its menu. The field mSelectionActionMode is the shared state: start sets it,
 * and both stopSelectionActionMode and onDestroyActionMode clear it.
 */
package com.elnovex.freeinputeditor.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Selection;
import android.text.Spannable;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.view.StandaloneActionMode;
import com.android.internal.widget.ActionBarContextView;
import com.elnovex.freeinputeditor.R;
import com.elnovex.freeinputeditor.utils.ClipboardUtil;

import java.lang.reflect.Field;

/**
 * Acts as its own ActionMode.Callback, so the mode it starts calls back into the create, click,
 * prepare and destroy methods below.
 */
@SuppressWarnings("unused")
public class SelectionActionModeBar implements ActionMode.Callback{

    /**
     * Item ids reuse the framework ids so that TextView.onTextContextMenuItem recognizes them and
     * runs the matching cut, copy, paste or select-all.
     */
    private static final int ID_CUT = android.R.id.cut;

    private static final int ID_COPY = android.R.id.copy;

    private static final int ID_PASTE = android.R.id.paste;

    private static final int ID_SELECT_ALL = android.R.id.selectAll;


    private Context mContext;

    private TextView mView;

    public SelectionActionModeBar(Context context, TextView view) {
        mContext = context;
        mView = view;
    }

    /**
     * Null when no mode is tracked; a non-null value blocks a second start.
     */
    private ActionMode mSelectionActionMode;

    /**
     * Returns true only when a new mode was started; a null view, no selection, an already tracked
     * mode or a null result from startActionMode all give false.
     */
    public boolean startSelectionActionMode() {
        if ( mView != null && mView.hasSelection()) {


            if (mSelectionActionMode != null) {
                // Selection action mode is already started
                return false;
            }

            mSelectionActionMode = mView.startActionMode(this);
            // Restyles the mode only when one was started; the cast and field read fail into the
            // ClassCastException and IllegalArgumentException handlers.
            if (mSelectionActionMode != null) {
                customActionMode(mSelectionActionMode);
            }
            return mSelectionActionMode != null;
        }
        return false;
    }

    public void stopSelectionActionMode() {
        if (mSelectionActionMode != null) {
            mSelectionActionMode.finish();
        }
        // Cleared even when nothing was tracked, so later starts are not blocked.
        mSelectionActionMode = null;
    }

    public boolean isSelectionActionMode() {
        return mSelectionActionMode != null;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Icons come from the framework's internal selection-mode drawables; the array must be
        // recycled before the method returns.
        TypedArray styledAttributes = mContext.obtainStyledAttributes(
                com.android.internal.R.styleable.SelectionModeDrawables);

        // Select-all gets text only and no icon.
        menu.add(Menu.NONE, ID_SELECT_ALL, 0, android.R.string.selectAll)
        .setAlphabeticShortcut('a')
        .setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS |
                MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        // Styled attribute indexes: 0 = cut, 1 = copy, 2 = paste drawable
        menu.add(Menu.NONE, ID_CUT, 0, android.R.string.cut)
        .setIcon(styledAttributes.getResourceId(
                        0,
                        0))
            .setAlphabeticShortcut('x')
            .setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS |
                MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        menu.add(Menu.NONE, ID_COPY, 0, android.R.string.copy)
        .setIcon(styledAttributes.getResourceId(
                        1,
                        0))
            .setAlphabeticShortcut('c')
            .setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS |
                MenuItem.SHOW_AS_ACTION_WITH_TEXT);


        // Whether paste is offered is decided once, when the mode is created; onPrepareActionMode
        // does not revisit it.
        if (ClipboardUtil.hasContent(mContext)) {
            menu.add(Menu.NONE, ID_PASTE, 0, android.R.string.paste)
            .setIcon(styledAttributes.getResourceId(
                            2,
                            0))
                .setAlphabeticShortcut('v')
                .setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_ALWAYS |
                    MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }

        styledAttributes.recycle();
        // Returning false would abort the mode; since select-all is always added, the menu has at
        // least one item.
        return menu.hasVisibleItems() || mode.getCustomView() != null;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Collapses the selection to a caret at its end, so a selection of 3..8 becomes a caret at
        // 8; the cast needs the view's text to be Spannable.
        Selection.setSelection((Spannable) mView.getText(), mView.getSelectionEnd());
        mSelectionActionMode = null;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Only an action the TextView handled can close the bar: cut and copy end the mode, while
        // select-all and paste leave it open.
        boolean res = mView.onTextContextMenuItem(item.getItemId());
        if (res) {
            switch (item.getItemId()) {
            case ID_CUT:
            case ID_COPY:
                stopSelectionActionMode();
                break;
            }
            return res;
        }
        return res;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning true keeps the menu exactly as onCreateActionMode built it.
        return true;
    }

    /**
     * Reads the private mContextView of the platform StandaloneActionMode and finds its
     * action-menu presenter. It walks the presenter's children from last to first and gives the
     * first TextView it meets text size 18 and the select_black color, so only the last text child
     * changes. Any reflection or cast failure is printed, and the bar keeps its default look.
     */
    private void customActionMode(ActionMode actionMode) {
        try {
            Field f = StandaloneActionMode.class.getDeclaredField("mContextView");
            f.setAccessible( true);
            ActionBarContextView v = (ActionBarContextView)f.get( actionMode);
            // Turns field access back off once the value has been read.
            f.setAccessible( false);
            View item = v.findViewById(com.android.internal.R.id.action_menu_presenter);
            if (item !=null && item instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup)item;
                // Holds the last child index; an empty group gives -1, so the loop body never
                // runs.
                int size = vg.getChildCount() -1;
                View curItemView = null;
                for (int i = size; i>= 0 ;i--) {
                    curItemView = vg.getChildAt(i);
                    if (curItemView != null && curItemView instanceof TextView){
                        ((TextView)curItemView).setTextSize( 18f);
                        ((TextView)curItemView).setTextColor(
                                mContext.getResources().getColor(R.color.select_black));
                        break;
                    }
                }
            }

        } catch (final NoSuchFieldException e) {
            e.printStackTrace();
        } catch (final IllegalArgumentException e) {
            e.printStackTrace();
        } catch (final IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (ClassCastException e)
        {
            e.printStackTrace();
        }
    }

}
