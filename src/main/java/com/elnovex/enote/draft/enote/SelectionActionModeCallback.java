/*
 * Builds and handles the contextual action bar shown while text is selected in an EnoteEditor.
 * When the mode starts, onCreateActionMode fills the menu with select-all, cut, copy, paste and
 * delete items, some of them only under conditions. onActionItemClicked routes each tap by item id
 * to the matching editor method, and closing the mode cancels the selection on the editor. The
 * editor passed to the constructor is the only state, and every callback uses it.
 */
package com.elnovex.enote.draft.enote;

import android.content.res.TypedArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.elnovex.enote.draft.R;

public class SelectionActionModeCallback implements ActionMode.Callback {

    private static final int ID_COPY = android.R.id.copy;
    private static final int ID_CUT = android.R.id.cut;
    /**
     * Delete reuses android.R.id.custom as its id, so any other item carrying that id would also
     * trigger deletion.
     */
    private static final int ID_DELETE = android.R.id.custom;
    private static final int ID_PASTE = android.R.id.paste;
    private static final int ID_SELECT_ALL = android.R.id.selectAll;

    private EnoteEditor mEditor;

    public SelectionActionModeCallback(EnoteEditor editor) {
        this.mEditor = editor;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        final int id = item.getItemId();

        // Only copy ends selection mode here; the other actions leave that to the editor. Every
        // id, unknown ones included, is reported as handled by returning true.
        switch (id) {
            case ID_PASTE:
                mEditor.doPasteSelectAction();
                break;
            case ID_CUT:
                mEditor.doCutSelectAction();
                break;
            case ID_COPY:
                mEditor.doCopySelectAction();
                mEditor.stopSelectionMode();
                break;
            case ID_DELETE:
                mEditor.doDeleteSelectAction();
                break;
            case ID_SELECT_ALL:
                mEditor.selectAll();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The styled array supplies the cut, copy and paste icons at indexes 0, 1 and 2. It must
        // be recycled once the menu is built, which happens just before the return.
        TypedArray iconsImages = mEditor.getContext().obtainStyledAttributes(
                com.android.internal.R.styleable.SelectionModeDrawables);
        mode.setTitle(mEditor.getContext().getString(
                R.string.textSelectionCABTitle));
        mode.setSubtitle(null);

        // Select-all is left out when the editor reports mode 2.
        if(mEditor.getMode() != 2){
            menu.add(Menu.NONE, ID_SELECT_ALL, 0, android.R.string.selectAll)
            .setIcon(R.drawable.action_bar_select_all)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        }
        menu.add(Menu.NONE, ID_CUT, 0, android.R.string.cut)
                .setIcon(iconsImages.getResourceId(0, 0))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        menu.add(Menu.NONE, ID_COPY, 0, android.R.string.copy)
                .setIcon(iconsImages.getResourceId(1, 0))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        // Paste is offered only when the clipboard helper reports content. The menu is not rebuilt
        // later, since onPrepareActionMode changes nothing.
        if (EnoteClipboard.hasContent(mEditor.getContext())) {
            menu.add(Menu.NONE, ID_PASTE, 0, android.R.string.paste)
                    .setIcon(iconsImages.getResourceId(2, 0))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }

        menu.add(Menu.NONE, ID_DELETE, 0, R.string.actionbar_delete)
        .setIcon(R.drawable.actionbar_delete)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        iconsImages.recycle();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // However the action mode ends, the editor's selection is cleared.
        mEditor.cancelSelection();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }
}
