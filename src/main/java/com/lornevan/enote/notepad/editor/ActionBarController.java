/*
 * Turns action-bar and popup-menu taps into calls on the EditController and its ink view, the page
 * and book models, and dialogs or other activities. Two popups are built on first use and share
 * one click listener that closes them and dispatches by view id. getActionMode exposes which of
 * the browser, analysis, gallery or camera was started last, until it is reset. audioStatusChanged
 * keeps isRecording current, which blocks page insertion, and stopAudio ends playback before
 * deleting, exporting or moving; page-changing actions save the current page synchronously first.
 */
package com.lornevan.enote.notepad.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.lornevan.enote.notepad.EditActivity;
import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.StrokesAnalysisActivity;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.browser.SaveController;
import com.lornevan.enote.notepad.editor.audio.AudioController;
import com.lornevan.enote.notepad.editor.audio.IAudioStatusObserver;
import com.lornevan.enote.notepad.editor.audio.IStopAudioNotify;
import com.lornevan.enote.notepad.editor.strokes_analysis.PageContentImage;
import com.lornevan.enote.notepad.logic.data.BookFilesManager;
import com.lornevan.enote.notepad.logic.model.BookModel;
import com.lornevan.enote.notepad.logic.model.PageModel;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.logic.model.browser.BrowserModel;
import com.lornevan.enote.notepad.ui.dialog.MovePageDialog;
import com.lornevan.enote.notepad.utils.PageUtils;
import com.lornevan.enote.notepad.widget.ActionBar;
import com.lornevan.enote.notepad.widget.ENoteToast;

import java.io.File;

/**
 * The buttons of the editor's action bar and its insert and more menus: undo and redo, text
 * mode, inserting pages, pictures and audio, deleting, moving, locking, exporting and analysing
 * the current page, and the page browser.
 */
public class ActionBarController implements IAudioStatusObserver {

    /**
     * Which outside step a menu action started last; NONE after a reset or once a picture has been
     * placed.
     */
    public enum ActionMode {
        NONE, BROWSER, ANALYSIS, INSERT_CAMERA, INSERT_IMAGE
    }

    /**
     * Lock passwords must be exactly this many characters, all digits, as lockPage checks.
     */
    public static final int PASSWORD_LENGTH = 6;
    /**
     * The preferences file and key hold whether the stylus side key is on; the constructor reads
     * them and saveSidekeyStatu writes them.
     */
    private static final String PREFERENCES = "notepad_settings";
    private static final String KEY_SIDE_KEY = "side_key_enable";

    private final Activity activity;
    private final ActionBar actionBar;
    private final EditController editController;
    /**
     * Optional; when it is null, stopAudio does nothing.
     */
    private IStopAudioNotify stopAudioNotify;
    /**
     * Set just before the browser, analysis, gallery or camera starts; cleared by resetActionMode
     * and intoSelecteMode.
     */
    private ActionMode actionMode = ActionMode.NONE;
    /**
     * Each popup is built on first use and reused afterwards; dismissWindowd closes whichever one
     * is open.
     */
    private PopupWindow insertMenu;
    private PopupWindow moreMenu;
    /**
     * True while the last audio status was a recording start, restart or pause; insertPage refuses
     * while it holds.
     */
    private boolean isRecording;

    public ActionBarController(Activity activity, ActionBar actionBar, EditController editController) {
        this.activity = activity;
        this.actionBar = actionBar;
        this.editController = editController;
        // The side key defaults to on when the setting was never saved.
        SharedPreferences sp = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        editController.getInkBrowser().setSideKeyEnable(sp.getBoolean(KEY_SIDE_KEY, true));
    }

    public void setStopAudioNotify(IStopAudioNotify stopAudioNotify) {
        this.stopAudioNotify = stopAudioNotify;
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    public void resetActionMode() {
        actionMode = ActionMode.NONE;
    }

    /**
     * The feedback count shown on the "more" menu; analytics are a stand-in here, so there are no
     * messages and the count stays hidden.
     */
    public void getUmengNum() {
        // The count view may be absent from the bar, so it is looked up and hidden only when
        // found.
        View num = actionBar.findViewById(R.id.more_umeng_num);
        if (num != null) {
            num.setVisibility(View.GONE);
        }
    }

    public void saveSidekeyStatu() {
        // Stores the ink view's current side key state under the file and key the constructor
        // reads; apply writes in the background.
        activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_SIDE_KEY, editController.getInkBrowser().isSideKeyEnable()).apply();
    }

    public void dismissWindowd() {
        // Each menu is checked for existence and visibility, so calling this before either is
        // built does nothing.
        if (insertMenu != null && insertMenu.isShowing()) {
            insertMenu.dismiss();
        }
        if (moreMenu != null && moreMenu.isShowing()) {
            moreMenu.dismiss();
        }
    }

    public void endEditUI() {
        editController.getInkBrowser().endEditUI();
    }

    public void onBackPressed() {
        activity.onBackPressed();
    }

    public void undo() {
        editController.getInkBrowser().undo();
    }

    public void redo() {
        editController.getInkBrowser().redo();
    }

    /**
     * Switches between hand writing and text input.
     */
    public void textmode() {
        // Flips the flag the EditController keeps; the text-box menu item goes through here too.
        editController.setCurrTextMode(!editController.isCurrTextMode());
    }

    /**
     * After a picture was put on the page it stays selected, ready to be moved.
     */
    public void intoSelecteMode() {
        // Clears the mode left by the gallery or camera request, marks the page as changed and
        // redraws it with the new picture.
        resetActionMode();
        editController.getInkBrowser().setModified(true);
        editController.getInkBrowser().invalidate();
    }

    /**
     * Adds an audio note to the page and starts recording it.
     */
    public void insertAudio() {
        // Closes any open menu before the audio node is added; true starts recording, and the
        // intent identifies the current page.
        dismissWindowd();
        editController.getInkBrowser().addAudioNode(activity, true, null, editController.createCurPageIntent());
    }

    public void showInsertMenu() {
        // The listener is attached only to these ids; createMenu skips any that are missing from
        // the layout.
        if (insertMenu == null) {
            insertMenu = createMenu(R.layout.insert_menu, new int[]{R.id.insert_page,
                    R.id.insert_image, R.id.insert_photo, R.id.insert_text_box});
        }
        showMenu(insertMenu, R.id.bar_insert);
    }

    public void showMoreMenu() {
        if (moreMenu == null) {
            moreMenu = createMenu(R.layout.more_menu, new int[]{R.id.bar_delete, R.id.bar_overview,
                    R.id.renew_analysis, R.id.export_look,
                    R.id.encryptionView, R.id.move_page_container});
        }
        showMenu(moreMenu, R.id.bar_more);
    }

    private PopupWindow createMenu(int layout, int[] itemIds) {
        View content = LayoutInflater.from(activity).inflate(layout, null);
        for (int id : itemIds) {
            View item = content.findViewById(id);
            if (item != null) {
                item.setOnClickListener(menuClickListener);
            }
        }
        // Focusable, touchable outside and given a background drawable, so a tap outside closes
        // it.
        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        // The background is fully transparent: colour 0.
        popup.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(0));
        return popup;
    }

    private void showMenu(PopupWindow popup, int anchorId) {
        // Closes the other popup first, so at most one menu is open.
        dismissWindowd();
        View anchor = actionBar.findViewById(anchorId);
        // Falls back to the whole bar when the button is not found in it.
        if (anchor == null) {
            anchor = actionBar;
        }
        // Opens under the anchor, aligned to its end edge.
        popup.showAsDropDown(anchor, 0, 0, Gravity.END);
    }

    private final View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The menu closes before any action runs, so dialogs and activities open over the bare
            // editor.
            dismissWindowd();
            int id = v.getId();
            if (id == R.id.insert_page) {
                insertPage();
            } else if (id == R.id.insert_image) {
                // The mode is set before the picker starts, so getActionMode tells a gallery pick
                // from a camera capture when the picture comes back.
                actionMode = ActionMode.INSERT_IMAGE;
                PageUtils.insertImage(activity);
            } else if (id == R.id.insert_photo) {
                actionMode = ActionMode.INSERT_CAMERA;
                // The camera writes to the fixed photo path.
                PageUtils.requestCameraCapture(activity, new File(PathDef.PHOTO_IMAGE_PATH));
            } else if (id == R.id.insert_text_box) {
                textmode();
            } else if (id == R.id.bar_delete) {
                confirmDeletePage();
            } else if (id == R.id.bar_overview) {
                browsePages();
            } else if (id == R.id.renew_analysis) {
                analyseStrokes();
            } else if (id == R.id.export_look) {
                exportPage();
            } else if (id == R.id.encryptionView) {
                askLockPassword();
            } else if (id == R.id.move_page_container) {
                movePage();
            }
        }
    };

    /**
     * Adds a blank page after the current one and shows it.
     */
    public void insertPage() {
        // Adding a page during a recording, paused or not, is refused with a toast.
        if (isRecording) {
            ENoteToast.show(activity, R.string.recording_ban);
            return;
        }
        editController.insertPage(EditController.INSERT_AFTER);
    }

    private void confirmDeletePage() {
        // Deletion happens only through the positive button; cancel closes the dialog and does
        // nothing else.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.bar_delete_dialog_msg)
                .setNegativeButton(R.string.label_cancel, null)
                .setPositiveButton(R.string.label_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCurrentPage();
                    }
                }).show();
    }

    /**
     * Deletes the current page and its audio, then shows the page now at its place (the page
     * before it when it was the last). A book is never left empty: deleting its only page leaves
     * a blank one.
     */
    public void deleteCurrentPage() {
        // Audio is stopped and its view collapsed before the page files are removed.
        stopAudio();
        PageInfo pageInfo = PageModel.curentPageInfo();
        // Nothing is deleted when no page is current or it has no file.
        if (pageInfo == null || pageInfo.getPagePath() == null) {
            return;
        }
        int pageNumber = pageInfo.getPageNumber();
        String pagePath = pageInfo.getPagePath();
        BookFilesManager.deletePageFile(pagePath);
        // The page's audio lives in the book's .recorder folder, under the page file name with the
        // page extension removed; its files are cleared first because File.delete removes only an
        // empty directory.
        File recorderDir = new File(new File(GDef.getBookPath(), ".recorder"),
                new File(pagePath).getName().replace(PathDef.PAGE_EXT_NAME, ""));
        if (recorderDir.exists()) {
            com.lornevan.enote.notepad.editor.audio.AudioUtil.clearAuduiFile(recorderDir.getPath());
            recorderDir.delete();
        }
        // If that was the last page, a blank one is created, so the count below is at least 1.
        if (BookFilesManager.calcPageCount() == 0) {
            com.lornevan.enote.notepad.editor.page_manager.PageManager.createBlankPage(activity);
        }
        int pageCount = BookFilesManager.calcPageCount();
        BookModel.current().setPageCount(pageCount);
        PageUtils.updateBookInfoModifyDate(activity);
        // Example: deleting page 5 of 5 leaves 4 pages, so min(5, 4) shows page 4; deleting page 2
        // of 5 shows whatever file is number 2 now; deleting the only page shows the new blank
        // page 1.
        int showNumber = Math.min(pageNumber, pageCount);
        PageInfo shown = PageUtils.createPageInfo(showNumber);
        shown.setPagePath(BookFilesManager.findFile(showNumber).getPath());
        // The shown page becomes current, is loaded and its UI updated, and the browser data is
        // rebuilt around it.
        PageModel.reBuild(shown);
        editController.loadPage();
        editController.updatePageUI();
        editController.setGoToTextMode();
        BrowserModel.getInstance().reBuildData(false, showNumber);
    }

    private void browsePages() {
        // The mode is set and the page saved before the browser opens; only an EditActivity can
        // show it.
        actionMode = ActionMode.BROWSER;
        editController.syncSavePage(false);
        if (activity instanceof EditActivity) {
            ((EditActivity) activity).showBrowserPages();
        }
    }

    /**
     * Opens the stroke analysis of the current page.
     */
    public void analyseStrokes() {
        PageInfo pageInfo = PageModel.curentPageInfo();
        if (pageInfo == null) {
            return;
        }
        actionMode = ActionMode.ANALYSIS;
        // The page is saved synchronously before the analysis starts.
        editController.syncSavePage(false);
        // the page as shown: the analysis shows it and marks a character's strokes on it
        View page = editController.getInkBrowser();
        // Snapshot at the view's current size, so the view must be laid out, since a zero width or
        // height makes createBitmap throw; the bitmap goes over in a static field, not in the
        // intent.
        PageContentImage.page_bitmap = android.graphics.Bitmap.createBitmap(page.getWidth(), page.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        page.draw(new android.graphics.Canvas(PageContentImage.page_bitmap));
        Intent intent = new Intent(activity, StrokesAnalysisActivity.class);
        intent.putExtra("page_number", pageInfo.getPageNumber());
        // The book's password is passed along with the page number.
        intent.putExtra("password", GDef.getPassword());
        activity.startActivity(intent);
    }

    /**
     * Exports the book's pages as pictures and as a PDF into the export folder.
     */
    public void exportPage() {
        stopAudio();
        editController.syncSavePage(false);
        File exportDir = new File(PathDef.EXPORT_ROOT_FOLDER);
        // The export folder is created with any missing parents.
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
        SaveController saveController = new SaveController(activity);
        String name = GDef.getBookName();
        // Both files take the book's name and go into the same folder, pictures first.
        saveController.savePic(name, exportDir.getPath(), editController);
        saveController.savePdf(name, exportDir.getPath(), editController);
    }

    private void askLockPassword() {
        // Final so that the positive button's listener can read the two fields.
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_input_password, null);
        // the entry's password form: this dialog reads its first and its copy field, not the validate one between
        // them, and has buttons of its own, not the form's row (nothing listens to those here)
        view.findViewById(R.id.pwd_input_num_and_tips_validate).setVisibility(View.GONE);
        ((View) view.findViewById(R.id.ok_button).getParent()).setVisibility(View.GONE);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.label_encryption)
                .setView(view)
                .setNegativeButton(R.string.label_cancel, null)
                .setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both entries are read as typed; lockPage does all the checks.
                        String password = ((EditText) view.findViewById(R.id.pwd_edit_text)).getText().toString();
                        String again = ((EditText) view.findViewById(R.id.pwd_edit_text_copy)).getText().toString();
                        lockPage(password, again);
                    }
                }).show();
    }

    /**
     * Locks the book's pages with the password: from now on they are saved encrypted with it.
     *
     * @return false when the password is not six digits or the two entries differ
     */
    public boolean lockPage(String password, String again) {
        // Null, a length other than six, or any non-digit fails: "12345a" and "1234567" both show
        // the incomplete toast.
        if (password == null || password.length() != PASSWORD_LENGTH || !password.matches("[0-9]+")) {
            ENoteToast.show(activity, R.string.book_input_password_hint_incomplete);
            return false;
        }
        // The format is checked before the entries are compared, so a bad first entry never
        // reaches the mismatch message.
        if (!password.equals(again)) {
            ENoteToast.show(activity, R.string.book_two_password_different);
            return false;
        }
        // The password becomes the global one before saving, and true asks the save to encrypt
        // with it; the result is that save's.
        GDef.setPassword(password);
        return editController.syncSavePage(true);
    }

    /**
     * Moves the current page to another book, chosen in the move dialog.
     */
    private void movePage() {
        stopAudio();
        // The page is saved synchronously before the move dialog opens.
        editController.syncSavePage(false);
        PageInfo pageInfo = PageModel.curentPageInfo();
        if (pageInfo == null) {
            return;
        }
        BrowserModel model = BrowserModel.getInstance();
        // The browser model's selection is cleared and then holds only this page, keyed by its
        // number, before the move dialog is shown.
        model.clearSelectedPages();
        model.getSelectedPages().put(pageInfo.getPageNumber(), pageInfo);
        new MovePageDialog(activity).show();
    }

    private void stopAudio() {
        // Does nothing without a notifier; otherwise playback stops before its view collapses.
        if (stopAudioNotify != null) {
            stopAudioNotify.stopAudio();
            stopAudioNotify.collapseAudioView();
        }
    }

    @Override
    public void audioStatusChanged(AudioController.AudioStatus status) {
        // A paused recording still counts as recording; any other status, such as stopped or
        // playing, clears the flag.
        isRecording = status == AudioController.AudioStatus.START_RECORD
                || status == AudioController.AudioStatus.RESTART_RECORD
                || status == AudioController.AudioStatus.PAUSE_RECORD;
    }
}
