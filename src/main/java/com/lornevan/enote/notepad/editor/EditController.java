/*
 * Holds the editing state of one open book page and moves it between the page files and the ink
 * view. openBook picks the current page into PageModel. requestPwd then either starts the password
 * screen or runs loadPage, updatePageUI and setGoToTextMode in that order, and changePage and
 * insertPage repeat that sequence after saving the page being left. The current page lives in
 * PageModel and the book in BookModel, both shared statics that nearly every method reads, while
 * the ink view keeps the modified flag that the save methods check and clear. Saves run either
 * inline or on one background thread, with savingPageNumber marking the page being written.
 */
package com.lornevan.enote.notepad.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lornevan.enote.notepad.EditActivity;
import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.editor.audio.IStopAudioNotify;
import com.lornevan.enote.notepad.editor.page_manager.PageManager;
import com.lornevan.enote.notepad.logic.data.BookFilesManager;
import com.lornevan.enote.notepad.logic.data.BookInfoWriter;
import com.lornevan.enote.notepad.logic.data.SafePageLoader;
import com.lornevan.enote.notepad.logic.data.SafePageWriter;
import com.lornevan.enote.notepad.logic.model.BookModel;
import com.lornevan.enote.notepad.logic.model.PageModel;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.logic.model.browser.BrowserModel;
import com.lornevan.enote.notepad.ui.PageEditView;
import com.lornevan.enote.notepad.utils.EncryptHelper;
import com.lornevan.enote.notepad.utils.InkframeworkUtils;
import com.lornevan.enote.notepad.utils.PageUtils;
import com.lornevan.enote.notepad.widget.ActionBar;
import com.lornevan.enote.notepad.widget.InkBrowser;
import com.lornevan.enote.notepad.widget.InkNodeViewListener;
import com.lornevan.enote.notepad.widget.LoadRecordTask;
import com.lornevan.enote.notepad.widget.TitleInputView;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.freeinputeditor.FreeInputEditTextBlock;

import java.io.File;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The page being edited: opens the book, loads a page into the ink view, saves it, changes,
 * inserts and clears pages, and switches between hand writing and text mode.
 */
public class EditController {

    /** Pages are inserted after the current page when turned to the right, before it otherwise. */
    public static final int INSERT_AFTER = 1;
    /**
     * Any value other than INSERT_BEFORE takes the append-after branch in insertPage;
     * INSERT_BEFORE with no current page (number 0) also falls through to it.
     */
    public static final int INSERT_BEFORE = 2;

    private final Activity activity;
    private final PageEditView pageEditView;
    private final InkBrowser inkBrowser;
    private final ActionBar actionBar;
    private final FreeInputEditTextBlock freeInputEditText;
    /**
     * A single thread, so queued asyncSavePage writes run one at a time in the order they were
     * submitted.
     */
    private final ExecutorService saveExecutor = Executors.newSingleThreadExecutor();
    /**
     * Optional; when null, page changes and inserts skip stopping audio.
     */
    private IStopAudioNotify stopAudioNotify;
    /** Page number being written by the save thread, -1 when none. */
    private volatile int savingPageNumber = -1;
    /**
     * Not reset by page changes; setGoToTextMode applies it again to each newly shown page.
     */
    private boolean currTextMode;

    /**
     * Expects the activity's layout to contain the ink view and the action bar; the text block may
     * be absent and starts hidden when present.
     */
    public EditController(Activity activity, PageEditView pageEditView) {
        this.activity = activity;
        this.pageEditView = pageEditView;
        this.inkBrowser = (InkBrowser) activity.findViewById(R.id.svg_editor);
        this.actionBar = (ActionBar) activity.findViewById(R.id.action_bar);
        this.freeInputEditText = (FreeInputEditTextBlock) activity.findViewById(R.id.free_input_editor);
        pageEditView.setEditController(this);
        // A finished title goes on the current page as the date and the mark do (PageEditView).
        pageEditView.getTitleInputView().setTitleChangeNotify(new TitleInputView.TitleChangeNotify() {
            @Override
            public void titleChanged(String titleStr) {
                PageInfo curInfo = PageModel.curentPageInfo();
                // The title goes to three places: the current PageInfo, the title shown and the
                // browser model's copy, which is indexed from 0 while page numbers start at 1
                // (page 3 is index 2).
                curInfo.setPageTitle(titleStr);
                pageEditView.setTitle(titleStr);
                // Marks the view changed so the next save writes the title even if no stroke was
                // drawn.
                inkBrowser.setModified(true);
                BrowserModel browserModel = BrowserModel.getInstance();
                browserModel.getPageInfo(curInfo.getPageNumber() - 1).setPageTitle(titleStr);
                browserModel.reBuildData(false, curInfo.getPageNumber());
            }
        });
        inkBrowser.setNodeViewHandler(new InkNodeViewListener(this));
        if (freeInputEditText != null) {
            freeInputEditText.setEditableText(inkBrowser);
            freeInputEditText.setVisibility(View.GONE);
        }
    }

    public InkBrowser getInkBrowser() {
        return inkBrowser;
    }

    public ActionBar getActionbar() {
        return actionBar;
    }

    public FreeInputEditTextBlock getFreeInputEditText() {
        return freeInputEditText;
    }

    public void setStopAudioNotify(IStopAudioNotify stopAudioNotify) {
        this.stopAudioNotify = stopAudioNotify;
    }

    public int getSavingPageNumber() {
        return savingPageNumber;
    }

    /**
     * Opens the book named by GDef: a book without pages is made first (its info and a blank
     * first page). The page asked for by the intent's "page_number" becomes current, and the
     * paper is laid under the ink view.
     */
    public void openBook(Intent intent) {
        // A missing book folder is created so page counting and later writes have a directory; a
        // null path is left alone.
        File bookPath = GDef.getBookPath();
        if (bookPath != null && !bookPath.exists()) {
            bookPath.mkdirs();
        }
        // A new book is made in two cases: there are no page files on disk, or page files exist
        // but prepare leaves no current book.
        if (BookFilesManager.calcPageCount() == 0) {
            PageManager.createBook(activity, intent, inkBrowser);
        } else {
            BookModel.prepare();
            if (BookModel.current() == null) {
                PageManager.createBook(activity, intent, inkBrowser);
            }
        }
        // The count is read again after any creation, and the number of files on disk replaces the
        // stored count when they differ, except when no files exist (0 keeps the stored count).
        int pageCount = BookFilesManager.calcPageCount();
        if (BookModel.current().getPageCount() != pageCount && pageCount > 0) {
            BookModel.current().setPageCount(pageCount);
        }
        // The requested page is clamped to at most the page count and at least 1; e.g. page_number
        // 9 in a 5-page book opens page 5, and a missing extra opens page 1.
        int pageNumber = intent.getIntExtra("page_number", 1);
        if (pageNumber < 1) {
            pageNumber = 1;
        }
        if (pageNumber > BookModel.current().getPageCount()) {
            pageNumber = BookModel.current().getPageCount();
        }
        // Only the number and, when a file exists, its path go into PageModel here; the page data
        // is read later by loadPage.
        PageInfo pageInfo = PageUtils.createPageInfo(pageNumber);
        File pageFile = BookFilesManager.findFile(pageNumber);
        if (pageFile != null) {
            pageInfo.setPagePath(pageFile.getPath());
        }
        PageModel.reBuild(pageInfo);
        setPageBackground();
    }

    /**
     * Asks for the password when the current page is locked and no right password is known.
     *
     * @return true when the password screen was started; the page is loaded once it answers
     */
    public boolean requestPwd(Intent intent, boolean isInit) {
        // A password from the intent is kept only when none is known yet, so an existing one is
        // not overwritten.
        String password = intent.getStringExtra("password");
        if (password != null && GDef.getPassword() == null) {
            GDef.setPassword(password);
        }
        PageInfo pageInfo = PageModel.curentPageInfo();
        // The password screen is started only for a page that has a file and for which
        // EncryptHelper asks for the password; the activity stays hidden until the answer comes
        // back.
        if (pageInfo != null && pageInfo.getPagePath() != null
                && EncryptHelper.isRequestRepairPassword(pageInfo.getPageNumber())) {
            activity.setVisible(false);
            PageUtils.requestPassword(activity, pageInfo.getPagePath(), EditActivity.REQUEST_PASSWORD);
            return true;
        }
        // Otherwise the page is shown at once, with the same load, UI and mode steps that
        // changePage uses.
        loadPage();
        updatePageUI();
        setGoToTextMode();
        return false;
    }

    /**
     * Reads the current page from its file into the ink view.
     */
    public void loadPage() {
        PageInfo current = PageModel.curentPageInfo();
        // With no current page, page 1 is loaded.
        int pageNumber = current == null ? 1 : current.getPageNumber();
        PageInfo loaded = null;
        try {
            // loadPageData may throw; a null result without an exception leaves PageModel
            // unchanged.
            loaded = SafePageLoader.loadPageData(activity, pageNumber);
        } catch (Throwable t) {
            t.printStackTrace();
            if (current != null) {
                // a page that could not be read is not saved over its file
                current.setPagePath(null);
            }
        }
        if (loaded != null) {
            PageModel.reBuild(loaded);
        }
        // Runs even when loading failed, so the view shows whatever PageModel holds, or an empty
        // node.
        updateInkEditor();
    }

    public void setPageBackground() {
        PageManager.setPageBackground(activity, inkBrowser, actionBar);
    }

    /**
     * Puts the ink of the current page into the ink view; a page without ink gets an empty one.
     */
    public void updateInkEditor() {
        PageInfo pageInfo = PageModel.curentPageInfo();
        if (pageInfo == null) {
            return;
        }
        RootGraphicsNode root = pageInfo.getRootNode();
        if (root == null) {
            // A page without stored ink gets a fresh editable root, kept on the PageInfo so later
            // saves and emptiness checks see the same node.
            root = GraphicsNodeFactory.newEditableRootGraphicsNode();
            pageInfo.setRootNode(root);
        }
        InkframeworkUtils.setInkNode(inkBrowser, root);
        // Showing a page is not an edit; clearing the flag after the node is set keeps the next
        // page change from writing an unchanged page.
        inkBrowser.setModified(false);
        inkBrowser.checkReadOnly();
        inkBrowser.resetUI(inkBrowser.enableRecognize());
        inkBrowser.loadAudioView();
        // Audio views are loaded in the background only when the page has recorded audio and
        // loadAudioView produced none.
        if (pageInfo.getAudioDuration() > 0 && inkBrowser.getAudioViews().isEmpty()) {
            new LoadRecordTask(activity, this).execute(inkBrowser);
        }
        inkBrowser.invalidate();
    }

    public void updatePageUI() {
        // Skipped until both a page and a book are set, e.g. before openBook.
        if (PageModel.curentPageInfo() != null && BookModel.current() != null) {
            pageEditView.updateUI();
            pageEditView.setTitle(PageModel.curentPageInfo().getPageTitle());
        }
    }

    /**
     * Text mode is kept across pages: a page opened while in text mode shows the text input.
     */
    public void setGoToTextMode() {
        if (currTextMode) {
            // Pattern 1 is text input, the same value setCurrTextMode uses.
            inkBrowser.setCurrentPattern(1);
            showFreeInputEditText(true);
        } else {
            showFreeInputEditText(false);
        }
    }

    public boolean isCurrTextMode() {
        return currTextMode;
    }

    /**
     * Switches between hand writing (pattern 0) and text input (pattern 1).
     */
    public void setCurrTextMode(boolean textMode) {
        currTextMode = textMode;
        if (!textMode) {
            // text mode selected its text block, unseen in pen mode, where the next pen down would only let it go
            inkBrowser.clearSelection();
        }
        inkBrowser.setCurrentPattern(textMode ? 1 : 0);
        showFreeInputEditText(textMode);
        // Unlike setGoToTextMode, an explicit switch also shows or hides the text block's control
        // view.
        setFreeControllView(textMode);
    }

    public void showFreeInputEditText(boolean show) {
        if (freeInputEditText != null) {
            freeInputEditText.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setFreeControllView(boolean show) {
        if (freeInputEditText != null) {
            freeInputEditText.showControlView(show);
        }
    }

    /**
     * Saves the page shown and shows the page with the (1-based) number instead.
     */
    public void changePage(int pageNumber) {
        PageInfo current = PageModel.curentPageInfo();
        // Asking for the page already shown does nothing: no save and no reload.
        if (current != null && current.getPageNumber() == pageNumber) {
            return;
        }
        // Audio is stopped and the page saved before PageModel points elsewhere; a failed save
        // does not stop the change.
        stopAudio();
        syncSavePage(false);
        // Not caught here, unlike in loadPage; a null result leaves the old page shown.
        PageInfo pageInfo = SafePageLoader.loadPageData(activity, pageNumber);
        if (pageInfo == null) {
            return;
        }
        PageModel.reBuild(pageInfo);
        updateInkEditor();
        updatePageUI();
        setGoToTextMode();
    }

    /**
     * Adds a blank page after the current one ({@link #INSERT_AFTER}) or before it, and shows it.
     */
    public void insertPage(int orientation) {
        stopAudio();
        syncSavePage(false);
        PageInfo current = PageModel.curentPageInfo();
        // Number 0 means no current page; a new page 1 is then appended.
        int currentNumber = current == null ? 0 : current.getPageNumber();
        int pageCount = BookFilesManager.calcPageCount();
        File currentFile = BookFilesManager.findFile(currentNumber);
        int newNumber;
        String newPath;
        // Before: the new file name is chosen between the previous page's file and the current
        // one, and the new page takes the current number; page 1 has no previous file.
        if (orientation == INSERT_BEFORE && currentNumber > 0) {
            File prevFile = currentNumber > 1 ? BookFilesManager.findFile(currentNumber - 1) : null;
            newPath = PageUtils.getNewPageFile(prevFile, currentFile, currentFile);
            newNumber = currentNumber;
        } else {
            // After: the new page is numbered current+1; e.g. on page 3 of 5 it becomes page 4,
            // with 6 (count+1) passed in for naming.
            newPath = PageUtils.getPageFile(pageCount + 1, currentNumber + 1, currentFile);
            newNumber = currentNumber + 1;
        }
        // No file name means nothing is inserted and the current page stays shown.
        if (newPath == null) {
            return;
        }
        PageInfo pageInfo = PageUtils.createPageInfo(newNumber);
        pageInfo.setPagePath(newPath);
        pageInfo.setRootNode(GraphicsNodeFactory.newEditableRootGraphicsNode());
        // the editor gives the new page its canvas and size, which the page file keeps
        InkframeworkUtils.setInkNode(inkBrowser, pageInfo.getRootNode());
        // On a failed write the view is put back to the current page's ink, since the empty node
        // was already set into it.
        if (!SafePageWriter.savePage(activity, pageInfo, true)) {
            updateInkEditor();
            return;
        }
        // The count is read from disk after the write, so it includes the new file.
        BookModel.current().setPageCount(BookFilesManager.calcPageCount());
        BookModel.current().setLastEditorPageNumber(newNumber);
        PageUtils.updateBookInfoModifyDate(activity);
        PageModel.reBuild(pageInfo);
        updateInkEditor();
        updatePageUI();
        setGoToTextMode();
        BrowserModel.getInstance().reBuildData(false, newNumber);
    }

    /**
     * Saves the current page on the save thread; a later page load waits for it.
     */
    public void asyncSavePage() {
        final PageInfo pageInfo = PageModel.curentPageInfo();
        if (!needSave(pageInfo, false)) {
            return;
        }
        // The view's data is put on the PageInfo and the flag cleared on the calling thread before
        // queuing; strokes made after this set the flag again and wait for the next save.
        pageInfo.setRootNode(inkBrowser.getInkEditor().getInkData());
        inkBrowser.setModified(false);
        // Set before queuing, so the page counts as being saved from now until the job ends.
        savingPageNumber = pageInfo.getPageNumber();
        saveExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    writePage(pageInfo);
                } finally {
                    // Cleared in finally so a throwing write never leaves a page marked as being
                    // saved.
                    savingPageNumber = -1;
                }
            }
        });
    }

    /**
     * Saves the current page now.
     *
     * @param force save even if the ink view has no change
     */
    public boolean syncSavePage(boolean force) {
        PageInfo pageInfo = PageModel.curentPageInfo();
        if (!needSave(pageInfo, force)) {
            return false;
        }
        pageInfo.setRootNode(inkBrowser.getInkEditor().getInkData());
        savingPageNumber = pageInfo.getPageNumber();
        try {
            boolean ok = writePage(pageInfo);
            if (ok) {
                // The flag is cleared only after a successful write, so the page still counts as
                // changed after a failure.
                inkBrowser.setModified(false);
            }
            return ok;
        } finally {
            savingPageNumber = -1;
        }
    }

    private boolean needSave(PageInfo pageInfo, boolean force) {
        // No save without a current page, a file path (cleared in loadPage after a read error) or
        // an existing book folder, even when forced.
        if (pageInfo == null || pageInfo.getPagePath() == null || GDef.getBookPath() == null
                || !GDef.getBookPath().exists()) {
            return false;
        }
        return force || inkBrowser.isModified();
    }

    private boolean writePage(PageInfo pageInfo) {
        // The date is set before the write so the file holds it; the book's last edited page and
        // modify date change only on success.
        pageInfo.setModifyDate(new Date());
        boolean ok = SafePageWriter.savePage(activity, pageInfo, false);
        if (ok) {
            BookModel.current().setLastEditorPageNumber(pageInfo.getPageNumber());
            PageUtils.updateBookInfoModifyDate(activity);
        }
        return ok;
    }

    /**
     * Empties the ink view (its page is kept on file), e.g. when the editor leaves the screen.
     */
    public void clearInk() {
        // Ends any edit UI first, then replaces the data with an empty root; clearing the flag
        // keeps that empty view from being saved over the page.
        inkBrowser.endEditUI();
        inkBrowser.getInkEditor().setInkData(GraphicsNodeFactory.newEditableRootGraphicsNode());
        inkBrowser.setModified(false);
        inkBrowser.invalidate();
    }

    /**
     * Whether the page has nothing on it: no ink, pictures, audio or title.
     *
     * @param checkView look at the ink view (the page being edited) rather than the stored page
     */
    public boolean pageIsEmpty(boolean checkView) {
        PageInfo pageInfo = PageModel.curentPageInfo();
        RootGraphicsNode root = checkView ? inkBrowser.getInkEditor().getInkData()
                : (pageInfo == null ? null : pageInfo.getRootNode());
        // A non-blank title alone makes the page non-empty and is checked before the ink; a title
        // of only spaces counts as none.
        boolean hasTitle = pageInfo != null && pageInfo.getPageTitle() != null
                && pageInfo.getPageTitle().trim().length() > 0;
        if (hasTitle) {
            return false;
        }
        // No node at all counts as empty.
        if (root == null) {
            return true;
        }
        return !InkframeworkUtils.isHasStrokeNode(root) && InkframeworkUtils.countImages(root) == 0
                && InkframeworkUtils.countAudios(root) == 0;
    }

    /**
     * A picture of the page as shown, for the page turn; null if the view has no size yet.
     */
    public Bitmap buildDrawingCache() {
        int width = pageEditView.getWidth();
        int height = pageEditView.getHeight();
        // Bitmap.createBitmap throws for a zero width or height, hence the early null.
        if (width <= 0 || height <= 0) {
            return null;
        }
        // ARGB_8888 takes 4 bytes a pixel, so a 1404 by 1872 view needs about 10.5 million bytes.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        pageEditView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * An intent that brings the editor back to the current page, e.g. from the audio
     * notification.
     */
    public Intent createCurPageIntent() {
        Intent intent = new Intent(activity, activity.getClass());
        // Starts from the activity's own extras, then sets the page, book name and password to
        // their current values.
        intent.putExtras(activity.getIntent());
        PageInfo pageInfo = PageModel.curentPageInfo();
        if (pageInfo != null) {
            intent.putExtra("page_number", pageInfo.getPageNumber());
        }
        intent.putExtra(EditActivity.KEY_BOOK_NAME, GDef.getBookName());
        intent.putExtra("password", GDef.getPassword());
        // With CLEAR_TOP and SINGLE_TOP, an editor already running in the task gets this intent
        // after the activities above it are finished, instead of a new one being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public boolean isShowTitleInputView() {
        return pageEditView.isShowTitleInputView();
    }

    public void closeTitleInput(boolean isNotifyTitleChange) {
        pageEditView.closeTitleInput(isNotifyTitleChange);
    }

    public void closeTitleInputText(boolean isNotifyTitleChange) {
        pageEditView.closeTitleInputText(isNotifyTitleChange);
    }

    private void stopAudio() {
        if (stopAudioNotify != null) {
            // Also collapses the audio view; does nothing when no notifier was set.
            stopAudioNotify.stopAudio();
            stopAudioNotify.collapseAudioView();
        }
    }
}
