/*
 * Runs the draft editor screen, which opens a draft file, loads it in the background and saves it
 * when the user leaves or pauses. The file comes from an EDIT or VIEW intent or from the path
 * stored in shared preferences. onCreate checks free space, then initData, initDocumentInfo,
 * restoreFromReference and updateLoading start a LoadDocumentTask whose worker calls loadFile. An
 * encrypted file is loaded only after the password activity returns to onActivityResult. mDocInfo,
 * mEditor, mEncryptPsw and the two task fields are shared by lifecycle callbacks, listeners and
 * task threads. saveFile writes the draft, starts CreatePdfThread for an exported copy and tells
 * callers whether a change broadcast is due.
 */
package com.elnovex.enote.draft;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.FileUtils;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.elnovex.enote.draft.cloud.EbenSyncEngine;
import com.elnovex.enote.draft.content.EnoteLayout;
import com.elnovex.enote.draft.enote.DocumentInfo;
import com.elnovex.enote.draft.enote.EnoteClipboard;
import com.elnovex.enote.draft.enote.EnoteEditor;
import com.elnovex.enote.draft.enote.EnoteTabView;
import com.elnovex.enote.draft.enote.EnoteUtil;
import com.elnovex.enote.draft.enote.extrawork.EbenExtraWork;
import com.elnovex.enote.draft.function.export.ExportAction;
import com.elnovex.enote.draft.function.export.ExportDialog;
import com.elnovex.enote.draft.function.export.ExportFileInfo;
import com.elnovex.enote.draft.function.export.Media;
import com.elnovex.enote.draft.function.imports.EDraftImport;
import com.elnovex.enote.draft.function.search.EnoteSearchView;
import com.elnovex.enote.draft.function.selection.SelectionBar;
import com.elnovex.enote.draft.input.CandidateWindow;
import com.elnovex.enote.draft.input.EnoteInputEditor;
import com.elnovex.enote.draft.input.SoftKeyboardManager;
import com.elnovex.enote.draft.util.Constants;
import com.elnovex.enote.draft.util.DraftBackupUtil;
import com.elnovex.enote.draft.util.DraftOnClickListener;
import com.elnovex.enote.draft.util.Log;
import com.elnovex.enote.draft.util.PinyinComponent;
import com.elnovex.enote.draft.util.UMengAgent;
import com.elnovex.enote.draft.widget.AlertDialog;
import com.elnovex.enote.draft.widget.EnoteInputWindow;
import com.elnovex.enote.draft.widget.EnoteSelectActionWindow;
import com.elnovex.enote.draft.widget.EnoteToast;
import com.elnovex.enote.draft.widget.OptionPopup;
import com.elnovex.enote.draft.widget.SaveLoadPopup;
import com.elnovex.enote.utils.AppConstants;
import com.elnovex.epen.Libraries;
import com.elnovex.osenv.Environment;
import com.elnovex.pennable.enote.content.EnoteException;
import com.elnovex.pennable.enote.content.Paragraph;
import com.elnovex.pennable.enote.content.Paragraphs;
import com.elnovex.util.Eoxml;
import com.elnovex.util.PenSelectAction;
import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphsCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Implements the tab listener so that clicks on the mode tabs in the custom action bar view arrive
 * at tabSelected.
 */
public class ENoteWriterActivity extends Activity implements EnoteTabView.OnTabSelectedListener {
    public final static String SDCARD = Environment.getExternalStorageDirectory().getPath();
    /**
     * Root under which CreatePdfThread rebuilds the draft's sub-folder path for exported copies.
     */
    public final static String EXPORT_ROOT_FOLDER = SDCARD + "/.lianyong/文稿";
    /**
     * Request codes that onActivityResult tells apart, so they must stay distinct; the import and
     * export-route codes are public and can be used outside this class.
     */
    public static final int REQUEST_CODE_IMPORT_FILE = 1;
    public static final int REQUEST_CODE_EXPORT_ROUTE = 5;
    private static final int REQUEST_CODE_CHECK_PSW = 2;
    private static final int REQUEST_CODE_CHECK_PSW_LOADFILE = 3;
    private static final int REQUEST_CODE_INSERT_IMG = 4;
    /**
     * Broadcast sent after a save that wrote the file, with the saved path in the PATH extra.
     */
    private static final String ENOTE_ENTRY_DRAFT_FILE_CHANGE = "com.elnovex.action.enote.entry.draft.change";
    private static final String PATH = "path";
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes. When getFreeSpaceCount returns less, the warning dialog
     * runs instead of loading.
     */
    private static final long MIN_FREESPACE = 20 * 1024 * 1024;
    /**
     * Tells SaveDocumentTask.onPostExecute what to do after writing: stay, start the entry screen
     * and finish, or just finish.
     */
    private static final int SAVE_ACTION_NOTHING = 10;
    private static final int SAVE_ACTION_GOHOME = 11;
    private static final int SAVE_ACTION_EXIT = 12;

    /**
     * Static handle to the live activity, set first thing in onCreate. onDestroy clears it only
     * while it still points at that instance, so a destroyed older instance cannot wipe a newer
     * one.
     */
    private static ENoteWriterActivity mInstance = null;

    public static ENoteWriterActivity getInstance() {
        return mInstance;
    }

    private static final String TAG = "ENoteWriterActivity";

    private Context mContext;
    private EnoteEditor mEditor;
    private EnoteTabView mEnoteModeTabView;
    private DocumentInfo mDocInfo;
    /**
     * Editor mode: 1 is stroke, 0 is text and 2 is contrast, as mapped in tabSelected. It starts
     * in stroke mode and is stored under "text_mode" by saveReference.
     */
    private int mEnoteMode = 1;
    private EnoteInputWindow mInputWindow;
    /**
     * True when the stored preferences belong to another file or the file is missing. After
     * loading, the document info is then reset to the top of the document instead of the saved
     * position.
     */
    private boolean needReLoadDocumentInfo = false;
    private LoadDocumentTask mLoadTask;

    private EnoteInputEditor mEnoteInputEditor;
    private EnoteSearchView mSearchView;
    private ActionBar mActionBar;

    /**
     * Set only after a successful load in LoadDocumentTask.onPostExecute. It decides whether
     * onPause saves, and it picks the load-after-validation request code.
     */
    private boolean mIsEditorLoaded;
    /**
     * Password returned by the validation activity and passed to openFile and saveFile for
     * encrypted drafts. It is reset to null on every validation result.
     */
    private String mEncryptPsw;
    /**
     * Set in onStart when a file is known and cleared at the end of onResume, so the password
     * check can only start on the resume that directly follows a start.
     */
    private boolean mIsOnStartJustNow;
    private boolean mNeedValidatePswWhenOnResume;
    private TextView mLineInfo;
    private TextView mWordsInfo;
    private TextView mInputLineInfos, mInputWordsInfos;
    private TextView mLineInfos;
    private TextView mWordsInfos;
    private View statusBar, mInfoBar, freeControlBar;
    private OptionPopup mOptionPopup;
    private EnoteSelectActionWindow mSelectionActionWindow;

    /**
     * Read from the "logicback" extra, default true. Back and home then save and return to the
     * entry screen (true) or save and just finish (false).
     */
    private boolean mIsLogicBack = true;
    private PenSelectAction mPenSelectAction;

    private final SoftKeyboardManager mKeyboardManager = SoftKeyboardManager.getInstance();
    /**
     * Handles the custom action bar buttons. Every click, whatever the button, ends by closing the
     * candidate window.
     */
    private final DraftOnClickListener mOnClickListener = new DraftOnClickListener() {
        @Override
        public void onNormalClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.actionbar_save) {
                // doAsyncSaveAction ignores the request while another save is pending or running.
                // The toast appears straight away and does not wait for the background save.
                doAsyncSaveAction(SAVE_ACTION_NOTHING);
                Toast.makeText(ENoteWriterActivity.this, R.string.saved_successfully, Toast.LENGTH_SHORT).show();
                UMengAgent.onEvent(ENoteWriterActivity.this, "draft_click_save");
            } else if (viewId == R.id.actionbar_undo) {
                mKeyboardManager.restartInput(false, mEditor);
                mEditor.undo();
            } else if (viewId == R.id.actionbar_redo) {
                mEditor.redo();
            } else if (viewId == R.id.actionbar_option) {
                // The popup is built once with the current mDocInfo object. That object is created
                // only once, in initDocumentInfo, so the popup keeps seeing later file changes.
                if (mOptionPopup == null) {
                    mOptionPopup = new OptionPopup(ENoteWriterActivity.this, mEnoteInputEditor, mDocInfo,
                            mPenSelectAction);
                }
                if (mOptionPopup.isShowing()) {
                    mOptionPopup.dismiss();
                } else {
                    float density = getResources().getDisplayMetrics().density;
                    // At density 2.0 the popup drops 10 * 2 = 20 px below the button. Any other
                    // density places it at fixed window coordinates with gravity 0.
                    if (density == 2.0f) {
                        mOptionPopup.showAsDropDown(v, 0, (int) (10 * getResources().getDisplayMetrics().density));
                    } else {
                        mOptionPopup.showAtLocation(v, 0, 475, 60);
                    }
                }
            }
            mEnoteInputEditor.dismissCadidateWindow();
        }
    };
    /**
     * Search callbacks. Next and previous each search once in the given direction and close the
     * input and candidate windows. A changed condition clears the editor's search state and
     * redraws.
     */
    private final EnoteSearchView.SearchControlListener mEnoteSearchListener = new EnoteSearchView.SearchControlListener() {
        @Override
        public void searchNext(String searchString) {
            mEditor.doSearchOne(searchString, true);
            mEnoteInputEditor.dismissInputWindow();
            mEnoteInputEditor.dismissCadidateWindow();
        }

        @Override
        public void searchPrev(String searchString) {
            mEditor.doSearchOne(searchString, false);
            mEnoteInputEditor.dismissInputWindow();
            mEnoteInputEditor.dismissCadidateWindow();
        }

        @Override
        public void searchCancel() {
            cancelSearch();
        }

        @Override
        public void searchConditionChanged(String seachCondition) {
            mEditor.cancelSearch();
            mEditor.invalidate();
        }
    };
    /**
     * Selection toolbar actions. Delete, cut and copy each end the selection. Paste runs the
     * selection variant while a selection exists; otherwise it closes the toolbar first and pastes
     * at the cursor.
     */
    private final EnoteSelectActionWindow.EnoteSelectActionListener mEnoteSelectActionListener = new EnoteSelectActionWindow.EnoteSelectActionListener() {
        @Override
        public void deleteButtonClicked() {
            mEditor.doDeleteSelectAction();
            mEditor.cancelSelection();
        }

        @Override
        public void cutButtonClicked() {
            mEditor.doCutSelectAction();
            mEditor.cancelSelection();
        }

        @Override
        public void copyButtonClicked() {
            mEditor.doCopySelectAction();
            mEditor.cancelSelection();
        }

        @Override
        public void pasteButtonClicked() {
            if (mEditor.isSelecting()) {
                mEditor.doPasteSelectAction();
                mEditor.cancelSelection();
            } else {
                mSelectionActionWindow.dismiss();
                mEditor.doPasteAction();
            }
        }
    };

    /**
     * Does not call super, so no view state is put into the bundle. The editor position survives
     * through the preferences that saveReference writes in onPause.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // do nothing
    }

    /**
     * Any exception from the default restore is swallowed so that recreation continues.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Sets the static instance, loads the layout, wires the editor, search, status bars and action
     * bar, and reads logicback from the launch intent. Loading starts only if external storage has
     * at least MIN_FREESPACE usable; otherwise the warning dialog decides.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mInstance = this;

        Libraries.install(this);
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        mContext = this;
        mIsEditorLoaded = false;
        UMengAgent.onError(this);

        EnoteToast.init(this);
        // The window feature has to be requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);

        setContentView(R.layout.main);

        mEnoteInputEditor = (EnoteInputEditor) findViewById(R.id.input_editor);
        mEditor = mEnoteInputEditor.getEnoteEditor();
        mEditor.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        mEditor.setFocusable(true);
        mEditor.setEnoteListener(mEnoteListener);

        mInputWindow = mEnoteInputEditor.getEnoteInputWindow();

        mSearchView = (EnoteSearchView) findViewById(R.id.search_view);
        mSearchView.setSearchControlListener(mEnoteSearchListener);

        statusBar = (View) findViewById(R.id.status_bar);
        mInfoBar = (View) findViewById(R.id.info_bar);
        freeControlBar = (View) findViewById(R.id.free_control_win);
        // Hands the free-input control window the status and info bars it works alongside.
        mEnoteInputEditor.initFreeInputControlWindow(freeControlBar, statusBar, mInfoBar);

        mLineInfo = (TextView) findViewById(R.id.line_info);
        mWordsInfo = (TextView) findViewById(R.id.word_info);

        mLineInfos = (TextView) findViewById(R.id.lines_info);
        mWordsInfos = (TextView) findViewById(R.id.words_info);

        // These two counters sit in the input window's content view. Every later setter checks
        // them for null.
        mInputLineInfos = (TextView) mInputWindow.getContentView().findViewById(R.id.line_infos);
        mInputWordsInfos = (TextView) mInputWindow.getContentView().findViewById(R.id.word_infos);

        // Password validation on resume is armed from the start. onStart and checkEncryptPsw
        // change it afterwards.
        setNeedValidatePswWhenOnResume(true);

        initActionBar();

        initLogicback(getIntent());

        // Writes the default image size limits into static Constants fields shared by the whole
        // process.
        Constants.IMG_DEF_MAX_WIDTH = mContext.getResources().getDimensionPixelSize(R.dimen.img_default_max_width);
        Constants.IMG_DEF_MAX_HEIGHT = mContext.getResources().getDimensionPixelSize(R.dimen.img_default_max_height);
        initPenSelecting();

        // When storage is not mounted the count is 0, so the warning dialog always shows; its
        // positive button still runs initData.
        long lFreeSpaceCount = getFreeSpaceCount();
        if (lFreeSpaceCount < MIN_FREESPACE) {
            createFreespaceWarningDialog();
        } else {
            initData();
        }
    }

    /**
     * The exit button turns pen selection off, hides itself through doPenSelectAction(false) and
     * refreshes the popup's pen button state.
     */
    private void initPenSelecting() {
        mPenSelectAction = new PenSelectAction(this);
        findViewById(R.id.exit_pen_select).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mPenSelectAction.setPenSelectEnable(false);
                doPenSelectAction(mPenSelectAction.isPenSelectEnable());
                if (mOptionPopup != null) {
                    mOptionPopup.setPenSelectBtnState();
                }
            }
        });
    }

    /**
     * Starts the pinyin component on every start, paired with the shutdown in onStop. Once a file
     * is known, it re-shows a selection bar hidden by onStop and decides whether the next onResume
     * validates the password.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "onStart");
        PinyinComponent.create();
        PinyinComponent.getInstance().startup(mContext);

        if (mDocInfo == null || mDocInfo.getFilePath() == null) {
            return;
        }

        if (mEditor != null && mEditor.isSelecting() && mEditor.getSelectionBar() != null) {
            mEditor.getSelectionBar().show();
        }

        mIsOnStartJustNow = true;

        // isTopFinish returning true disables validation for the coming resume; false keeps it
        // enabled.
        if (isTopFinish()) {
            setNeedValidatePswWhenOnResume(false);
        } else {
            setNeedValidatePswWhenOnResume(true);
        }
    }

    /**
     * Returns false when the most recent task's top activity belongs to this package or to the
     * second package named here. It returns true for any other package and for an empty task list.
     */
    private boolean isTopFinish() {
        boolean topFinish = true;
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
        if (!runningTaskInfo.isEmpty()) {
            if (runningTaskInfo.get(0).topActivity.getPackageName().equals(getPackageName())) {
                topFinish = false;
            } else if (runningTaskInfo.get(0).topActivity.getPackageName().equals("com.elnovex.password")) {
                topFinish = false;
            }
        }
        return topFinish;
    }

    /**
     * Stops paragraph cache building and hides the temporary keyboard. Only after a completed load
     * does it report counts and run saveStatus, which saves synchronously on the UI thread. The
     * pen select action is disposed here and set up again in onResume.
     */
    @Override
    protected void onPause() {
        Log.e(TAG, "onPause");
        super.onPause();
        if (ParagraphsCache.getInstance() != null) {
            ParagraphsCache.getInstance().stopCreateCache();
        }
        mKeyboardManager.dismissTemp();

        if (mIsEditorLoaded) {
            UMengAgent.sendWordCount(this, mEditor.getTotalWords());
            UMengAgent.sendModeTimeRatio(this);

            saveStatus();

        } else {
            Log.w(TAG, "onPause draft has not loaded yet");
        }

        UMengAgent.onPause(this);
        overridePendingTransition(0, 0);

        mPenSelectAction.dispose();
    }

    /**
     * Shuts down pinyin, closes dialogs and popups, hides an active selection bar and makes the
     * window invisible. onResume makes it visible again unless a password check is starting.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "onStop");
        PinyinComponent.getInstance().shutdown();
        if (mEnoteInputEditor != null) {
            mEnoteInputEditor.dismissCadidateWindow();
            mEnoteInputEditor.dismissGuideDialog();
        }
        if (mOptionPopup != null) {
            mOptionPopup.dismissSettingDialog();
            mOptionPopup.dismiss();
        }
        if (mEditor != null && mEditor.isSelecting() && mEditor.getSelectionBar() != null) {
            mEditor.getSelectionBar().hide();
        }
        setVisible(false);
        // The free-input control window is dismissed only when the keyboard manager reports itself
        // hidden.
        if (mKeyboardManager.isHasHide()) {
            mEnoteInputEditor.getFreeInputControlWindow().dismiss();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    /**
     * Inflates the custom action bar with the mode tabs and the save, undo, redo and option
     * buttons, all routed to mOnClickListener.
     */
    private void initActionBar() {
        mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        int newOptions = ActionBar.DISPLAY_SHOW_CUSTOM;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.enote_action_custom_view, null);
        mEnoteModeTabView = (EnoteTabView) v.findViewById(R.id.action_enote_mode_tab);
        mEnoteModeTabView.setOnTabSelectedListener(this);
        // XOR with the mask flips only the custom-view flag. If current options lack
        // DISPLAY_SHOW_CUSTOM, change has it set and setDisplayOptions turns it on; if it was
        // already set, it is turned off.
        int change = mActionBar.getDisplayOptions() ^ newOptions;
        mActionBar.setDisplayOptions(change, newOptions);
        mActionBar.setCustomView(v);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        View save = v.findViewById(R.id.actionbar_save);
        save.setOnClickListener(mOnClickListener);

        View undo = v.findViewById(R.id.actionbar_undo);
        undo.setOnClickListener(mOnClickListener);

        View redo = v.findViewById(R.id.actionbar_redo);
        redo.setOnClickListener(mOnClickListener);

        View option = v.findViewById(R.id.actionbar_option);
        option.setOnClickListener(mOnClickListener);
    }

    /**
     * Maps the tab to the mode, switches the editor, leaves selection mode, updates the input mode
     * and scrolls the cursor into the upper area.
     */
    @Override
    public void tabSelected(int idx) {
        if (idx == EnoteTabView.TAB_STROKE) {
            mEnoteMode = 1;
        } else if (idx == EnoteTabView.TAB_TEXT) {
            mEnoteMode = 0;
        } else if (idx == EnoteTabView.TAB_CONTRAST) {
            mEnoteMode = 2;
        }

        mEditor.changeMode(mEnoteMode);
        mEditor.stopSelectionMode();
        updateInputWindowMode();
        mEnoteInputEditor.scrollCursorToUpArea();
    }

    /**
     * Selects the matching tab and applies the mode to the editor. An unknown value leaves
     * mEnoteMode unchanged, but changeMode is still called with it.
     */
    private void switchInputMode(int mode) {
        // document mode -> tab index: 0 -> 2, 1 -> 0, 2 -> 1
        switch (mode) {
            case 0:
                mEnoteMode = 0;
                mEnoteModeTabView.setTabSelected(EnoteTabView.TAB_TEXT);
                break;
            case 1:
                mEnoteMode = 1;
                mEnoteModeTabView.setTabSelected(EnoteTabView.TAB_STROKE);
                break;
            case 2:
                mEnoteMode = 2;
                mEnoteModeTabView.setTabSelected(EnoteTabView.TAB_CONTRAST);
                break;
        }
        mEditor.changeMode(mEnoteMode);
    }

    /**
     * Re-shows the temporary keyboard unless an export dialog hid it. For an encrypted file on a
     * resume right after a start, it hides the window and asks for the password; the request code
     * depends on whether the file is already loaded.
     */
    @Override
    protected void onResume() {
        Log.e(TAG, "onResume");
        super.onResume();
        UMengAgent.onResume(this);
        if (!mKeyboardManager.isExportHide()) {
            mKeyboardManager.showTempDelayed(true);
        }
        if (mDocInfo == null) {
            return;
        }

        if (mNeedValidatePswWhenOnResume && mIsOnStartJustNow && isEncrypt(mDocInfo.getFilePath())) {
            setVisible(false);
            checkEncryptPsw(mDocInfo.getFilePath(), !mIsEditorLoaded);
        } else {
            // Shows the window, re-arms validation for the next start and clamps a negative scroll
            // back to the top.
            setVisible(true);
            setNeedValidatePswWhenOnResume(true);
            if (mEditor != null && mEditor.getScrollY() < 0) {
                mEditor.scrollTo(0, 0);
            }
        }

        UMengAgent.switchMode(mDocInfo.getDocumentMode());
        mIsOnStartJustNow = false;

        // Re-creates the pen select state released by dispose in onPause.
        mPenSelectAction.init();
    }

    /**
     * Always stores the view state in preferences. It writes the file only once a load task exists
     * and is not RUNNING, so a pause before any load, or during one, never saves. Save errors are
     * counted and swallowed so onPause goes on.
     */
    private void saveStatus() {
        Log.e(TAG, "saveStatus");
        saveReference();
        if (mLoadTask != null && mLoadTask.getStatus() != AsyncTask.Status.RUNNING) {
            try {
                boolean isChanged = saveFile(mDocInfo.getFilePath());
                if (isChanged) {
                    Intent it = new Intent(ENOTE_ENTRY_DRAFT_FILE_CHANGE);
                    it.putExtra(PATH, mDocInfo.getFilePath());
                    mEditor.getContext().sendBroadcast(it);
                }
            } catch (EnoteException e) {
                e.printStackTrace();
                UMengAgent.onEvent(mContext, "draft_save_error");
            }
        }
    }

    public EnoteEditor getEditor() {
        return mEditor;
    }

    public EnoteInputEditor getEnoteInputEditor() {
        return mEnoteInputEditor;
    }

    public void setNeedValidatePswWhenOnResume(boolean isNeed) {
        Log.v(getClass().getSimpleName(), "setNeedValidatePswWhenOnResume:" + isNeed);
        mNeedValidatePswWhenOnResume = isNeed;
    }

    /**
     * Clears the search box and the editor's search state and hides the search view. The search
     * listener and onBackPressed both use it.
     */
    public void cancelSearch() {
        mSearchView.cleanInputView();
        mEditor.cancelSearch();
        mSearchView.setVisibility(View.GONE);
    }

    public EnoteSearchView getSearchView() {
        return mSearchView;
    }

    /**
     * Handles a re-launch. Low free space shows the warning and stops. A different file resets
     * selection and cursor and, if not encrypted, restores prefs and loads; encrypted files wait
     * for a password check. The same file only triggers a backup.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        initLogicback(intent);
        Log.e(TAG, "onNewIntent");

        if (getFreeSpaceCount() < MIN_FREESPACE) {
            createFreespaceWarningDialog();
            return;
        }

        boolean fileChanged = initDocumentInfo(intent);

        if (fileChanged) {
            mIsEditorLoaded = false;
        }

        // A new DocumentInfo always has a path by now except when the stored or intent path is
        // null, which shows the open-failed dialog.
        if (mDocInfo != null && mDocInfo.getFilePath() == null) {
            showErrorDialog();
            return;
        }

        if (fileChanged && mDocInfo != null) {
            if (mEditor != null) {
                mEditor.stopSelectionMode();
                mEditor.cancelSelection();
                if (mEditor.getEditorCursor() != null) {
                    mEditor.getEditorCursor().updateCursorPosition(0, 0);
                }
            }

            if (!isEncrypt(mDocInfo.getFilePath())) {
                restoreFromReference();
                // Arguments are totalLines 1, currentLine 1 and totalWords 0, so the counters read
                // 1/1 and 0 until loading finishes.
                setLineInfo(1, 1, 0);

                mEditor.resetLayout();
                updateLoading();
            }
        } else {
            DraftBackupUtil.getInstance().backup(mDocInfo.getFilePath());
        }
    }

    /**
     * Creates the document info once and reuses it. EDIT or VIEW intents take the URI path, with
     * false returned when it is missing or equals the current file; other intents take the stored
     * path, or the default test.drft. Returns true when a document was selected.
     */
    private boolean initDocumentInfo(Intent intent) {
        if (mDocInfo == null) {
            mDocInfo = new DocumentInfo();
        }

        if (specifiedFile(intent)) {
            final String path = getPath(intent);
            if (path == null || path.equals(mDocInfo.getFilePath())) {
                return false;
            }
            mDocInfo.setFilePath(path);
            Bundle extras = intent.getExtras();
            if (extras != null) {
                mDocInfo.setFileName(extras.getString("book_name"));
            }
        } else {
            SharedPreferences pref = getSharedPreferences("enote_document_info", MODE_PRIVATE);
            mDocInfo.setFilePath(pref.getString("file_path", getDefaultFilePath()));
            mDocInfo.setFileName(pref.getString("file_name", null));
        }
        // Neither the "book_name" extra nor the preferences gave a name, so one is derived from
        // the file name.
        if (mDocInfo.getFileName() == null) {
            mDocInfo.setFileName(getNameFromPath(mDocInfo.getFilePath()));
        }

        return true;
    }

    private String getDefaultFilePath() {
        return getFilesDir().getAbsolutePath() + File.separator + "test.drft";
    }

    private String getNameFromPath(String path) {
        File file = new File(path);
        String name = EnoteUtil.getFirstFileName(file.getName());

        return name;
    }

    private String getPath(Intent intent) {
        Uri openingFile = intent.getData();

        if (openingFile == null) {
            return null;
        }
        String path = openingFile.getPath();
        if (path == null) {
            return null;
        }
        Log.d(TAG, "get the openning file: " + path);
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        return path;
    }

    /**
     * Only ACTION_EDIT and ACTION_VIEW count as naming a file; a null action never does.
     */
    private boolean specifiedFile(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return false;
        }
        return action.equals(Intent.ACTION_EDIT) || action.equals(Intent.ACTION_VIEW);
    }

    /**
     * Always restores the three guide flags. Cursor, scroll, counts and mode come back only when
     * the stored path equals the current path and that file exists. Otherwise
     * needReLoadDocumentInfo makes the loader start at the top.
     */
    private void restoreFromReference() {
        SharedPreferences preferences = getSharedPreferences("enote_document_info", MODE_PRIVATE);

        // for guide dialog
        mEnoteInputEditor.resetShowGuideInput(preferences.getBoolean("show_guide_input", true));
        mEnoteInputEditor.resetShowGuideSelect(preferences.getBoolean("show_guide_select", true));
        mEnoteInputEditor.resetShowGuideGuesture(preferences.getBoolean("show_guide_guesture", true));

        String path = preferences.getString("file_path", null);
        if (path != null && path.equals(mDocInfo.getFilePath()) && (new File(path)).exists()) {
            mDocInfo.setScrollY(preferences.getInt("scrollY", 0));
            mDocInfo.setCurrentLine(preferences.getInt("current_line", 1));
            mDocInfo.setTotalLines(preferences.getInt("total_lines", 0));
            mDocInfo.setTotalWords(preferences.getInt("total_words", 0));
            mDocInfo.setCursorPosition(preferences.getInt("focus_paragraph", 0),
                    preferences.getInt("focus_offset", 0));
            mDocInfo.setDocumentMode(preferences.getInt("text_mode", 1));
            needReLoadDocumentInfo = false;
        } else {
            needReLoadDocumentInfo = true;
        }
    }

    /**
     * Writes exactly the keys restoreFromReference reads, plus the file name. commit writes
     * synchronously, so onPause holds the UI thread until it is done.
     */
    private void saveReference() {
        SharedPreferences.Editor editor = (getSharedPreferences("enote_document_info", MODE_PRIVATE))
                .edit();

        editor.putString("file_path", mDocInfo.getFilePath());
        editor.putString("file_name", mDocInfo.getFileName());
        editor.putInt("scrollY", mEditor.getScrollY());
        editor.putInt("focus_paragraph", mEditor.getCursorFocusParagraphIndex());
        editor.putInt("focus_offset", mEditor.getCursorFocusParagraphOffset());
        editor.putInt("current_line", mEditor.getCursorLine());
        editor.putInt("total_lines", mEditor.getTotalLines());
        editor.putInt("total_words", mEditor.getTotalWords());
        editor.putInt("text_mode", mEnoteMode);

        editor.commit();
    }

    /**
     * While a load is pending or running, the new path is queued on that task and the task is
     * cancelled; its onCancelled then starts a fresh task for the queued path. Example: opening B
     * while A loads cancels A, and A's onCancelled loads B.
     */
    private void updateLoading() {
        if (mLoadTask != null && mLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
            mLoadTask.setCanceledLoadFile(mDocInfo.getFilePath());
            mLoadTask.cancel(true);
        } else {
            mLoadTask = new LoadDocumentTask();
            mLoadTask.execute(mDocInfo.getFilePath());
        }
    }

    /**
     * Keeps at most one save running. A request made while one is pending or running is dropped
     * together with its after-save action.
     */
    private void doAsyncSaveAction(int afterSave) {
        if (mSaveTask == null || mSaveTask.getStatus() == AsyncTask.Status.FINISHED) {
            mSaveTask = new SaveDocumentTask(afterSave);
            mSaveTask.execute(mDocInfo.getFilePath());
        }
    }

    /**
     * Home saves and then leaves by the route mIsLogicBack selects. Every item is reported as
     * consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (mIsLogicBack) {
                doAsyncSaveAction(SAVE_ACTION_GOHOME);
            } else {
                doAsyncSaveAction(SAVE_ACTION_EXIT);
            }
        }
        mEnoteInputEditor.dismissCadidateWindow();
        return true;
    }

    /**
     * Back first closes an open input window, then an open search, and only then saves and leaves.
     * The sync starts at once, not after the background save ends.
     */
    @Override
    public void onBackPressed() {
        Log.e(TAG, "onBackPressed");
        if (mInputWindow != null && mInputWindow.isShowing()) {
            mEnoteInputEditor.dismissGuideDialog();
            mInputWindow.dismiss();
            return;
        }
        if (mSearchView != null && mSearchView.isShown()) {
            cancelSearch();
            return;
        }
        if (mIsLogicBack) {
            doAsyncSaveAction(SAVE_ACTION_GOHOME);
        } else {
            doAsyncSaveAction(SAVE_ACTION_EXIT);
        }

        EbenSyncEngine.startSync(this, "enote_writer");
    }

    /**
     * Closes windows, clears selection data and the static instance, and releases the candidate
     * window and paragraph cache singletons.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        mInputWindow.dismiss();
        if (mSelectionActionWindow != null) {
            mSelectionActionWindow.dismiss();
        }
        mIsEditorLoaded = false;
        SelectionBar.clearData();

        if (mInstance == this) {
            mInstance = null;
        }

        CandidateWindow.setNull();
        ParagraphsCache.setNull();
        System.gc();
    }

    /**
     * Clears the shared clipboard before finishing; both after-save leave actions go through here.
     */
    private void doFinish() {
        EnoteClipboard.cleanContent();
        finish();
    }

    private final EnoteEditor.EnoteListener mEnoteListener = new EnoteEditor.EnoteListener() {
        @Override
        public void enoteSelectionFinish(Point start, Point trailing) {
        }

        // In window input mode, a cursor that fails the visibility check with these margins hides
        // the input window and arms auto-hide. Otherwise a showing window follows the cursor and
        // an auto-hidden one is repositioned. Other modes close or move the candidate window the
        // same way.
        @Override
        public void onCursorChange(int offsetX, int offsetY) {
            updateInputWindowMode();

            if (mEnoteInputEditor.getInputMethod() == EnoteInputEditor.ENOTE_INPUT_METHOD_WINDOW_MODE) {
                if (!EnoteUtil.checkIsInView(mEditor, offsetY, mEditor.getDefaultCursorHeight() / 2,
                        mInputWindow.getHeight())) {
                    if (mInputWindow.isShowing()) {
                        mInputWindow.onlyDissmiss();
                        mInputWindow.resetAutoHide(true);
                    }
                } else {
                    if (mInputWindow.isShowing()) {
                        mEnoteInputEditor.updateInputWindow(offsetX, offsetY);
                    } else if (mInputWindow.isAutoHide()) {
                        mEnoteInputEditor.updateWindowPosition(offsetX, offsetY);
                    }
                }
            } else {
                CandidateWindow cdw = CandidateWindow.getInstance();
                if (!EnoteUtil.checkIsInView(mEditor, offsetY, mEditor.getDefaultCursorHeight() / 2,
                        -mEditor.getDefaultCursorHeight() / 2)) {
                    mEnoteInputEditor.dismissCadidateWindow();
                } else if (cdw != null && cdw.isShowing()) {
                    mEnoteInputEditor.updateWindowPosition(offsetX, offsetY);
                }
            }

            updateSelectActionWindow(offsetX, offsetY, false, true);
        }

        // Projects the cursor's window y after the fling as y - scrollY + (deltaX - deltaY), e.g.
        // 500 - 100 + (0 - 300) = 100, and closes the input window with auto-hide armed when that
        // fails the visibility check.
        @Override
        public void enoteFlingStart(int deltaX, int deltaY) {
            Point windowPosition = EnoteUtil.getWindowPositon(mEditor, mEditor.getCursorBottomPoint());
            if (windowPosition != null && mInputWindow != null && mInputWindow.isShowing()
                    && !EnoteUtil.checkIsInView(mEditor, (windowPosition.y - mEditor.getScrollY() + (deltaX - deltaY)), 0,
                            mInputWindow.getHeight())) {
                mInputWindow.dismiss();
                mInputWindow.resetAutoHide(true);
            }
        }

        @Override
        public void enoteSelectionCancel() {
            if (mSelectionActionWindow != null) {
                mSelectionActionWindow.dismiss();
            }
        }

        // Closes the action window and the input and candidate windows so they do not overlap the
        // new selection.
        @Override
        public void enoteSelectionStart() {
            if (mSelectionActionWindow != null && mSelectionActionWindow.isShowing()) {
                mSelectionActionWindow.dismiss();
            }
            mEnoteInputEditor.dismissInputWindow();
            mEnoteInputEditor.dismissCadidateWindow();
        }

        // In window mode, a tap that fails the visibility check scrolls by window height plus
        // cursor height, e.g. 300 + 40 = 340 px. The candidate window then closes and the input
        // window moves to the tap, and any action window closes.
        @Override
        public void onClick(View v, int offsetX, int offsetY) {
            updateInputWindowMode();

            if (mEnoteInputEditor.getInputMethod() == EnoteInputEditor.ENOTE_INPUT_METHOD_WINDOW_MODE) {

                if (!EnoteUtil.checkIsInView(mEditor, offsetY, 0, mInputWindow.getHeight())) {

                    mEditor.smoothScrollBy(0,
                            (int) (mInputWindow.getHeight() + mEditor.getDefaultCursorHeight()));

                }
            } else if (mEnoteInputEditor.getInputMethod() == EnoteInputEditor.ENOTE_INPUT_METHOD_KEYBOARD_MODE) {
                mEnoteInputEditor.setInputMethod(EnoteInputEditor.ENOTE_INPUT_METHOD_KEYBOARD_MODE);
            }
            mEnoteInputEditor.dismissCadidateWindow();
            mEnoteInputEditor.updateWindowPosition(offsetX, offsetY);

            if (mSelectionActionWindow != null && mSelectionActionWindow.isShowing()) {
                mSelectionActionWindow.dismiss();
            }
        }

        // Shows the paste-type action window only when the clipboard has content, creating it on
        // first use. On that first use it is forced on, and the call below then finds it showing
        // and just moves it.
        @Override
        public void onSideKeyClick(View v, int offsetX, int offsetY) {
            mEnoteInputEditor.dismissInputWindow();
            mEnoteInputEditor.dismissCadidateWindow();
            if (EnoteClipboard.hasContent(mContext)) {
                if (mSelectionActionWindow == null) {
                    mSelectionActionWindow = new EnoteSelectActionWindow(mContext);
                    mSelectionActionWindow.setEnoteSelectActionListener(mEnoteSelectActionListener);
                    mSelectionActionWindow.setActionType(102);
                    updateSelectActionWindow(offsetX, offsetY, true, false);
                }
                mSelectionActionWindow.setActionType(102);

                if (!mSelectionActionWindow.isShowing()) {
                    updateSelectActionWindow(offsetX, offsetY, true, false);
                } else {
                    updateSelectActionWindow(offsetX, offsetY, false, false);
                }
            }
            UMengAgent.onEvent(mContext, "draft_side_key_click");
        }

        // Pushes the word count to the four counters using the same text format as setLineInfo.
        @Override
        public void enoteTotalWordsChange(int totalWords) {
            mWordsInfo.setText(totalWords + " " + getString(R.string.word));
            mWordsInfos.setText(totalWords + " " + getString(R.string.word));
            if (mInputWordsInfos != null) {
                mInputWordsInfos.setText(totalWords + " " + getString(R.string.word));
            }
            mEnoteInputEditor.setWordsInfo(totalWords + " " + getString(R.string.word));
        }

        @Override
        public void enoteLineChange(int currentLine, int totalLines) {
            mLineInfo.setText((currentLine) + "/" + totalLines + " " + getString(R.string.line));
            mLineInfos.setText((currentLine) + "/" + totalLines + " " + getString(R.string.line));
            if (mInputLineInfos != null) {
                mInputLineInfos.setText((currentLine) + "/" + totalLines + " " + getString(R.string.line));
            }
            mEnoteInputEditor.setLineInfo((currentLine) + "/" + totalLines + " " + getString(R.string.line));
        }

        // In window mode, a tap in the last line's empty space toggles the input window. A showing
        // window closes with auto-hide off; a hidden one opens when the cursor can show, and the
        // posted cursor change lets onCursorChange place it.
        @Override
        public void clickOutofRange(boolean clickLastLineSpace) {
            if (mEnoteInputEditor.getInputMethod() == EnoteInputEditor.ENOTE_INPUT_METHOD_WINDOW_MODE) {
                if (clickLastLineSpace && mInputWindow != null && mInputWindow.isShowing()) {
                    mEnoteInputEditor.dismissInputWindow();
                    mInputWindow.resetAutoHide(false);
                } else if (clickLastLineSpace && mInputWindow != null && !mInputWindow.isShowing()
                        && mEditor.getEditorCursor().canShowCursor()) {

                    mEnoteInputEditor.showInputWindow(0, 0);
                    mEditor.getEditorCursor().postCursorChange();
                }

            } else {
                mEnoteInputEditor.dismissCadidateWindow();
            }
            if (mSelectionActionWindow != null && mSelectionActionWindow.isShowing()) {
                mSelectionActionWindow.dismiss();
            }
        }

        @Override
        public void onLongClick(View v, int offsetX, int offsetY) {
            UMengAgent.onEvent(mContext, "draft_long_click_select");
        }


    };

    /**
     * Does nothing if the window was never created or a selection is active. It centres the window
     * on offsetX plus left padding and puts it above the cursor, e.g. x = 200 + 20 - 160 / 2 = 140
     * and y = 500 - 60 - 40 = 400. Not forced and not showing means no change.
     */
    private void updateSelectActionWindow(int offsetX, int offsetY, boolean forceShow, boolean autoHide) {
        if (mSelectionActionWindow == null) {
            return;
        }

        if (mEditor.isSelecting()) {
            return;
        }

        int selectWidth = mSelectionActionWindow.getWidth();
        int selectHeight = mSelectionActionWindow.getHeight();
        // Falls back to the line height when the default cursor height is 0, so the window still
        // clears the text line.
        int cursorHeight = (mEditor.getDefaultCursorHeight() == 0 ? (int) mEditor.getLineHeight() : mEditor.getDefaultCursorHeight());

        if (autoHide) {
            // With autoHide, the window closes when the check fails with a margin of cursor height
            // plus window height.
            if (!EnoteUtil.checkIsInView(mEditor, offsetY,
                    mEditor.getDefaultCursorHeight() + mSelectionActionWindow.getHeight(), 0)) {
                mSelectionActionWindow.dismiss();
                return;
            }
            if (!forceShow && mSelectionActionWindow.isShowing()) {
                mSelectionActionWindow.updatePositon(mEditor, offsetX + mEditor.getPaddingLeft() - selectWidth
                        / 2, offsetY - selectHeight - cursorHeight, 1);
            } else if (forceShow) {
                mSelectionActionWindow.showInPosition(mEditor, offsetX + mEditor.getPaddingLeft() - selectWidth
                        / 2, offsetY - selectHeight - cursorHeight, 1);
            }
        } else {
            if (!forceShow && mSelectionActionWindow.isShowing()) {
                mSelectionActionWindow.updatePositon(mEditor, offsetX + mEditor.getPaddingLeft() - selectWidth
                        / 2, offsetY - selectHeight - cursorHeight, 1);
            } else if (forceShow) {
                mSelectionActionWindow.showInPosition(mEditor, offsetX + mEditor.getPaddingLeft() - selectWidth
                        / 2, offsetY - selectHeight - cursorHeight, 1);
            }
        }
    }

    /**
     * update the input method state when the editor mode switched or the styluc switched (between draw and erase mode)
     */
    private void updateInputWindowMode() {
        // Input mode 1 applies in stroke mode, or in contrast mode while the cursor is on a
        // stroke; every other case gets 0, e.g. contrast with the cursor on text.
        if (mEnoteMode != 1
                && !(mEnoteMode == 2 && mEditor.getCusorIsFocusStroke())) {
            mEnoteInputEditor.setInputMode(0);
        } else {
            mEnoteInputEditor.setInputMode(1);
        }
    }

    /**
     * Defaults mean failure with zero counts, which every early return in loadFile relies on.
     */
    private class LoadDocumentResult {
        public boolean result = false;

        public int totalLines = 0;
        public int totalWords = 0;

        public LoadDocumentResult() {
        }
    }

    /**
     * Runs on the load task's worker thread. It prepares selection bar data, opens the file with
     * mEncryptPsw, backs up the current document after a 100 ms pause and applies the stored
     * layout mode. It returns the counts, or a failed result for a null path or an open exception.
     */
    private LoadDocumentResult loadFile(String filePath) {
        SelectionBar.prepareData(mContext);

        LoadDocumentResult rlt = new LoadDocumentResult();

        String path = filePath;
        if (path == null) {
            return rlt;
        }
        try {
            mEditor.getEnoteLayout().openFile(mContext, path, mEncryptPsw);
        } catch (Exception e) {
            e.printStackTrace();
            UMengAgent.onEvent(mContext, "draft_load_error");
            return rlt;
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        DraftBackupUtil.getInstance().backup(mDocInfo.getFilePath());

        if (mDocInfo != null && mDocInfo.getFilePath() != null) {
            mEditor.setEditorLayoutMode(mDocInfo.getDocumentMode());
        }

        rlt.result = true;
        rlt.totalLines = mEditor.getTotalLines();
        rlt.totalWords = mEditor.getTotalWords();
        return rlt;
    }

    /**
     * The single save task that doAsyncSaveAction checks before starting another.
     */
    private SaveDocumentTask mSaveTask;

    /**
     * At background priority, exports the current draft as a picture-type export with the first
     * ExportFormat into EXPORT_ROOT_FOLDER plus the draft's sub-folder under EDRAFT_HOME. Paths
     * outside EDRAFT_HOME export nothing.
     */
    private class CreatePdfThread extends Thread {
        public CreatePdfThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            if (mEditor != null) {
                ExportFileInfo exportFileInfo = new ExportFileInfo();
                String path = mDocInfo.getFilePath();
                int dotPos = path.lastIndexOf(".");
                // Requires the path to start with EDRAFT_HOME plus "/" and to have a dot after
                // that prefix; otherwise the substring below could not be cut.
                if (!path.startsWith(AppConstants.EDRAFT_HOME + "/") || dotPos < AppConstants.EDRAFT_HOME.length()) {
                    return;
                }
                // For EDRAFT_HOME + "/work/notes/a.drft" this gives "/work/notes/a", and cutting
                // at the last slash leaves "/work/notes". A draft directly in EDRAFT_HOME yields
                // "", so the root folder is used.
                String folderPath = path.substring(AppConstants.EDRAFT_HOME.length(), dotPos);
                folderPath = folderPath.substring(0, folderPath.lastIndexOf("/"));
                exportFileInfo.setParentPath(EXPORT_ROOT_FOLDER + folderPath);
                exportFileInfo.setExportFormat(Media.ExportFormat.values()[0]);
                exportFileInfo.setExportType(ExportFileInfo.EXPORT_TYPE_EXPORT_PICTURE);
                exportFileInfo.setName(mDocInfo.getFileName());
                ExportAction exportAction = new ExportAction(mEditor, exportFileInfo);
                exportAction.execute();
            }

            Log.e("test", "CreatePdfThread");
        }
    }

    /*
     * A background process of executing the save file action, exception
     * catching, and ending this Activity.
     */
    private class SaveDocumentTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Defaults to doing nothing, but the constructor always overwrites it.
         */
        private int afterSave = SAVE_ACTION_NOTHING;
        private SaveLoadPopup mSavePopup;

        public SaveDocumentTask(int afterSave) {
            this.afterSave = afterSave;
        }

        /**
         * A failure to show the saving popup opens the error dialog, whose button finishes the
         * activity, but the save still runs.
         */
        @Override
        protected void onPreExecute() {
            try {
                mSavePopup = new SaveLoadPopup(mEditor, R.string.saving_file);
                mSavePopup.show();
            } catch (Exception e) {
                e.printStackTrace();
                showErrorDialog();
                UMengAgent.onEvent(mContext, "draft_save_error");
            }
        }

        /**
         * Saves on the worker thread. An EnoteException is counted and reported as no change, so
         * no broadcast follows.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            String path = params[0];
            boolean isChanged = false;
            try {
                isChanged = saveFile(path);
            } catch (EnoteException e) {
                e.printStackTrace();
                UMengAgent.onEvent(mContext, "draft_save_error");
            }
            return isChanged;
        }

        /**
         * On the UI thread it broadcasts a written file, closes the popup and re-shows the
         * temporary keyboard, then performs the after-save action. An IllegalArgumentException
         * from dismissing a popup whose window is gone is caught.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                Intent it = new Intent(ENOTE_ENTRY_DRAFT_FILE_CHANGE);
                it.putExtra(PATH, mDocInfo.getFilePath());
                mEditor.getContext().sendBroadcast(it);
            }
            try {
                if (mSavePopup != null && mSavePopup.isShowing()) {
                    mSavePopup.dismiss();
                    mKeyboardManager.showTempDelayed(true);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            switch (afterSave) {
                case SAVE_ACTION_GOHOME:
                    // startSingleTopEntry finishes the activity itself; doFinish then clears the
                    // clipboard and calls finish again.
                    startSingleTopEntry(mContext);
                    doFinish();
                    break;
                case SAVE_ACTION_EXIT:
                    doFinish();
                    break;
            }
        }
    }

    private class LoadDocumentTask extends AsyncTask<String, Void, LoadDocumentResult> {

        private SaveLoadPopup mLoadPopup;
        /**
         * Path queued by updateLoading; onCancelled starts a new load for it when it is not blank.
         */
        private String mCancelLoadNextFilePath;

        /**
         * Shows the loading popup and hides the free input view until onPostExecute makes it
         * visible again.
         */
        @Override
        protected void onPreExecute() {
            try {
                mLoadPopup = new SaveLoadPopup(mEditor, R.string.loading_file);
                mLoadPopup.show();
                mEnoteInputEditor.getFreeInputView().setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                showErrorDialog();
                UMengAgent.onEvent(mContext, "draft_load_error");
            }
        }

        @Override
        protected LoadDocumentResult doInBackground(String... params) {
            return loadFile(params[0]);
        }

        private void resetDocumentInfo(int totalLines, int totalWords) {
            mDocInfo.setScrollY(0);
            mDocInfo.setCurrentLine(1);
            mDocInfo.setTotalLines(totalLines);
            mDocInfo.setTotalWords(totalWords);
            mDocInfo.setDocumentMode(1);
        }

        /**
         * Restores the saved cursor, clamped to the document. A saved paragraph 5 in a 3-paragraph
         * document falls back to paragraph 0 and resets scrollY to 0.
         */
        private void updateInitCorsorPosition(EnoteLayout layout) {
            if (layout == null) {
                return;
            }
            Paragraphs paras = layout.getParagraphs();
            if (paras == null) {
                return;
            }
            Paragraph para = paras.getParagraph(0);
            if (paras.size() > mDocInfo.getCursorParagraph() && mDocInfo.getCursorParagraph() >= 0) {
                para = paras.getParagraph(mDocInfo.getCursorParagraph());
            } else {
                mDocInfo.setScrollY(0);
            }
            if (para != null) {
                // An offset past the end becomes length - 1, e.g. 10 in a 4-character paragraph
                // gives 3, while an offset equal to the length stays. An empty paragraph gives -1,
                // which is clamped to 0 below.
                int offset = (para.length() < mDocInfo.getCursorOffset() ? para.length() - 1 : mDocInfo
                        .getCursorOffset());
                offset = offset >= 0 ? offset : 0;
                mEditor.getEditorCursor().updateCursorPosition(paras.getParagraphIndex(para), offset);
            }
        }

        /**
         * Shows the counts, places the cursor and sets the title to the file name, then scrolls to
         * the stored position.
         */
        private void updateLoadedInfo(int totalLines, int totalWords) {
            setLineInfo(totalLines, mDocInfo.getCurrentLine(), totalWords);
            if (mEditor != null) {
                updateInitCorsorPosition(mEditor.getEnoteLayout());
                ((TextView) mActionBar.getCustomView().findViewById(R.id.actionbar_title)).setText(mDocInfo
                        .getFileName());
                mEditor.scrollTo(0, mDocInfo.getScrollY());
            }
        }

        /**
         * Restores the free input view, then stops if cancelled or if there is no result. On
         * success it selects the tab from the stored mode before any reset, fixes up the document
         * info and marks the editor loaded; failure shows the error dialog.
         */
        @Override
        protected void onPostExecute(LoadDocumentResult result) {

            mEnoteInputEditor.getFreeInputView().setVisibility(View.VISIBLE);
            if (checkIsCancel()) {
                dismissLoadingPopup();
                return;
            } else if (result == null) {
                dismissLoadingPopup();
                return;
            }

            dismissLoadingPopup();

            if (result.result) {
                try {
                    if (mDocInfo != null && mDocInfo.getFilePath() != null) {
                        switchInputMode(mDocInfo.getDocumentMode());
                    }
                    if (needReLoadDocumentInfo) {
                        resetDocumentInfo(result.totalLines, result.totalWords);
                    }

                    if (mDocInfo != null && mDocInfo.getFilePath() != null) {
                        updateLoadedInfo(result.totalLines, result.totalWords);
                    }

                    // From here on onPause saves this document, and the current pen selection
                    // state is re-applied to the loaded editor.
                    mIsEditorLoaded = true;
                    doPenSelectAction(mPenSelectAction.isPenSelectEnable());
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorDialog();
                    UMengAgent.onEvent(mContext, "draft_load_error");
                }
            } else {
                showErrorDialog();
            }

            if (checkIsCancel()) {
                onCancelled();

            } else {
                // A fresh load counts as unmodified, so saveFile skips it until the user edits,
                // unless the file is missing on disk.
                mEditor.setModified(false);

            }
        }

        /**
         * Closes the popup and, if updateLoading queued a path, replaces mLoadTask with a new task
         * for it.
         */
        @Override
        protected void onCancelled() {
            dismissLoadingPopup();
            if (mCancelLoadNextFilePath != null && !mCancelLoadNextFilePath.trim().isEmpty()) {
                Log.d(TAG, "onCancelled Starting new LoadTask");
                mLoadTask = new LoadDocumentTask();
                mLoadTask.execute(mCancelLoadNextFilePath);
            }
        }

        public void setCanceledLoadFile(String path) {
            mCancelLoadNextFilePath = path;
        }

        private boolean checkIsCancel() {
            if (isCancelled()) {
                Log.d(TAG, "Load task is canceled");
                return true;
            } else {
                return false;
            }
        }

        /**
         * Errors from dismissing the popup, for example when its window is already gone, are only
         * logged.
         */
        private void dismissLoadingPopup() {
            if (mLoadPopup != null) {
                try {
                    mLoadPopup.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * The parameter order differs from the display order: setLineInfo(12, 3, 250) shows 3/12 with
     * the line label and 250 with the word label in all four places.
     */
    private void setLineInfo(int totalLines, int currentLine, int totalWords) {
        Log.v(getClass().getSimpleName(), "totalLines:" + totalLines + ",currentLine:" + currentLine + ",totalWords:"
                + totalWords);
        mWordsInfo.setText(totalWords + " " + getString(R.string.word));
        mWordsInfos.setText(totalWords + " " + getString(R.string.word));
        if (mInputWordsInfos != null) {
            mInputWordsInfos.setText(totalWords + " " + getString(R.string.word));
        }
        mEnoteInputEditor.setWordsInfo(totalWords + " " + getString(R.string.word));

        mLineInfo.setText(currentLine + "/" + totalLines + " " + getString(R.string.line));
        mLineInfos.setText(currentLine + "/" + totalLines + " " + getString(R.string.line));
        if (mInputLineInfos != null) {
            mInputLineInfos.setText(currentLine + "/" + totalLines + " " + getString(R.string.line));
        }
        mEnoteInputEditor.setLineInfo(currentLine + "/" + totalLines + " " + getString(R.string.line));
    }

    /**
     * 保存文件
     * 
     * @param path
     *            文件路径
     * @return 该文件是否被修改
     * @throws EnoteException
     */
    private boolean saveFile(String path) throws EnoteException {
        // Called both on the UI thread from saveStatus and on the save task's worker. A null path
        // or editor means nothing is written.
        if (path != null && mEditor != null) {
            File file = new File(path);
            Log.v("path isexists", "path isexists==" + file.exists());
            // String.replace changes every occurrence, e.g. "/sdcard/mydoc/x.drft" becomes
            // "/sdcard/.lianyong/x.pdf". A missing export for an unencrypted draft is regenerated
            // even when nothing changed.
            String pdfFile = file.getAbsolutePath().replace("mydoc", ".lianyong").replace("drft", "pdf");
            if (!new File(pdfFile).exists() && mDocInfo.getFilePath() != null && !isEncrypt(path)) {
                new CreatePdfThread("CreatePdfThread").start();
            }
            // A draft missing on disk is forced to count as modified so it gets written.
            if (!file.exists()) {
                mEditor.setModified(true);
            }
            if (mEditor.isModified()) {
                Log.d(TAG, "file is modified, saving file===========:  " + path);
                // The flag is cleared before writing, so edits made during the write mark the
                // editor modified again.
                mEditor.setModified(false);

                if (isEncrypt(path)) {
                    mEditor.saveFile(this, path, mEncryptPsw);
                } else {
                    mEditor.saveFile(this, path, null);
                }
                // Reports the size in hundreds of words, e.g. 1234 words gives "12".
                UMengAgent.onEvent(mContext, "draft_do_save_action", "" + (mEditor.getTotalWords() / 100));

                // For an encrypted draft the derived export file is deleted; an unencrypted one
                // gets a fresh export.
                if (isEncrypt(path)) {
                    file = new File(path.replace("mydoc", ".lianyong").replace("drft", "pdf"));
                    file.delete();
                } else {
                    if (mDocInfo.getFilePath() != null) {
                        new CreatePdfThread("CreatePdfThread").start();
                    }
                }

                return true;
            }
            Log.d(TAG, "file is not modified, needn't save file :  " + path);
            return false;
        }
        return false;
    }

    /**
     * Builds a short preview from the first editable of each paragraph with text, joining them
     * with newlines and stopping once the text is over 20 characters. Example: "hello", "", "world
     * of drafts today" stops after the third line. Encrypted drafts send "" and a missing editor,
     * layout or paragraph list sends null.
     */
    private void workForWidgetTask() {
        if (mDocInfo == null) {
            return;
        }
        String preview = "";
        if (!isEncrypt(mDocInfo.getFilePath())) {
            if (mEditor != null) {
                EnoteLayout enl = mEditor.getEnoteLayout();
                if (enl != null) {
                    Paragraphs paras = enl.getParagraphs();
                    if (paras != null) {
                        for (int i = 0; i < paras.count(); i++) {
                            Paragraph para = paras.getParagraph(i);
                            Editable[] items = para.getEditable();
                            if (items != null && items[0].length() > 0) {
                                preview += items[0] + "\n";
                                if (preview.length() > 20) {
                                    break;
                                }
                            }

                        }
                    } else {
                        preview = null;
                    }
                } else {
                    preview = null;
                }
            } else {
                preview = null;
            }

        }

        Log.d(TAG, "fworkForWidgetTask ==================" + preview);
        EbenExtraWork.WorkForWidgetTask workForWidgetTask = new EbenExtraWork.WorkForWidgetTask(this, mDocInfo);
        workForWidgetTask.execute(preview);
    }

    /**
     * Looks through up to 10 running tasks and brings the first whose base activity is the entry
     * activity to the front. It then always starts the draft-entry action in a new task and
     * finishes this activity.
     */
    @SuppressWarnings("deprecation")
    public void startSingleTopEntry(Context context) {
        ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<RunningTaskInfo> runningTasks = actManager.getRunningTasks(10);

        for (RunningTaskInfo task : runningTasks) {
            ComponentName componentName = task.baseActivity;

            if (componentName == null) {
                continue;
            }

            if (componentName.getClassName().equals("com.elnovex.enote.entry.activity.EntryActivity")) {
                actManager.moveTaskToFront(task.id, 0);
                break;
            }
        }
        Intent intent = new Intent("com.elnovex.enote.action.NAV_DRAFT_ENTRY");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        finish();
    }

    /**
     * Finishes when the launch intent gives no usable file or the document info has no path.
     * Unencrypted files are restored and loaded at once; encrypted ones wait for onResume or the
     * free-space dialog to start the password check.
     */
    private void initData() {
        // 初始化数据
        if (!initDocumentInfo(getIntent())) {
            finish();
            return;
        }

        if (mDocInfo == null || mDocInfo.getFilePath() == null) {
            finish();
            return;
        }

        if (!isEncrypt(mDocInfo.getFilePath())) {
            restoreFromReference();
            updateLoading();
        }
    }

    /**
     * A missing extras bundle counts the same as logicback true.
     */
    private void initLogicback(Intent intent) {
        Bundle bn = intent.getExtras();
        if (bn != null) {
            mIsLogicBack = bn.getBoolean("logicback", true);
        } else {
            mIsLogicBack = true;
        }
    }

    /**
     * Blank or missing paths count as unencrypted. Otherwise it reads the file through Eoxml on
     * every call, treats any exception as unencrypted and always closes the reader.
     */
    private boolean isEncrypt(String path) {
        if (path == null || path.trim().equals("")) {
            return false;
        }
        if (!(new File(path)).exists()) {
            return false;
        }
        Eoxml eoxml = null;
        try {
            eoxml = new Eoxml(path, null, null);

            if (eoxml.isEncrypt()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (eoxml != null) {
                try {
                    eoxml.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts the validation activity with category 2 and the file path. The request code records
     * whether the result must trigger a load. Validation on resume is switched off so that
     * returning from it does not ask again; a missing activity is only logged.
     */
    private void checkEncryptPsw(String path, boolean needLoadFile) {
        Intent intent = new Intent("com.elnovex.enote.action.VALIDATE");
        Bundle bundle = new Bundle();
        bundle.putInt("category", 2);
        bundle.putString("file_path", path);
        intent.putExtras(bundle);
        try {
            if (needLoadFile) {
                startActivityForResult(intent, REQUEST_CODE_CHECK_PSW_LOADFILE);
            } else {
                startActivityForResult(intent, REQUEST_CODE_CHECK_PSW);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        setNeedValidatePswWhenOnResume(false);
        Log.d(TAG, "checkEncryptPsw start Check");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "[onActivityResult] [req " + requestCode + "10] [res " + resultCode + "10]");
        // An import result passes the chosen file's path to an EDraftImport task working on the
        // editor; missing data or a missing URI is only logged.
        if (requestCode == REQUEST_CODE_IMPORT_FILE) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    Log.e(TAG, "[onActivityResult] REQUEST_CODE_IMPORT_FILE intent == null");
                    return;
                }
                Uri uri = data.getData();
                if (uri == null) {
                    Log.e(TAG, "[onActivityResult] REQUEST_CODE_IMPORT_FILE uri == null");
                    return;
                }
                String path = uri.getPath();
                if (path != null) {
                    EDraftImport task = new EDraftImport(mEditor, path);
                    task.execute();
                }
            }
        } else if (requestCode == REQUEST_CODE_CHECK_PSW || requestCode == REQUEST_CODE_CHECK_PSW_LOADFILE) {
            // OK with data stores the password and, for the load variant, restores prefs, resets
            // layout and counters and loads. Result code 1 re-arms validation and finishes; any
            // other result just finishes.
            mEncryptPsw = null;
            if (resultCode == RESULT_OK && data != null) {
                mEncryptPsw = data.getStringExtra("password");
                if (requestCode == REQUEST_CODE_CHECK_PSW_LOADFILE) {
                    restoreFromReference();
                    mEditor.resetLayout();
                    setLineInfo(1, 1, 0);
                    updateLoading();
                }
            } else if (resultCode == 1) {
                setNeedValidatePswWhenOnResume(true);
                finish();
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_CODE_INSERT_IMG) {
            if (resultCode != RESULT_OK) {
                Log.e(TAG, "[onActivityResult] GetImageFail: " + resultCode);
                return;
            }
            Uri uri = data.getData();
            ContentResolver cr = getContentResolver();
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri));
                mEditor.doInsertPicAction(bitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_CODE_EXPORT_ROUTE) {
            if (resultCode == RESULT_OK) {
                mEnoteInputEditor.getFreeInputControlWindow().dismiss();
                Log.i(TAG, "export currentStatus=" + mKeyboardManager.isCurrentStatus() + ",Hide="
                        + mKeyboardManager.isHasHide());
                if (mKeyboardManager.isHasHide()) {
                    mKeyboardManager.setmExportHide(true);
                }
                Bundle extras = data.getExtras();
                String new_path = extras.getString("file_path");
                ExportDialog dialog = new ExportDialog(this, mDocInfo, new_path);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.i(TAG, "onDismiss currentStatu=" + mKeyboardManager.isCurrentStatus() + ",Hide="
                                + mKeyboardManager.isHasHide() + ", exportHide=" + mKeyboardManager.isExportHide());
                        if (!mKeyboardManager.isExportHide()) {
                            mEnoteInputEditor.setInputMethod(EnoteInputEditor.ENOTE_INPUT_METHOD_FREE_MODE);
                        }
                        mKeyboardManager.setmExportHide(false);
                        EnoteUtil.showSoftInput(mEditor, false);
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Returns the usable bytes on the Environment.getMydoc() volume when storage reports
     * "mounted"; otherwise it returns 0, which always triggers the warning.
     */
    private long getFreeSpaceCount() {
        boolean isEternalStoarageWork = Environment.getExternalStorageState().equals("mounted");

        if (isEternalStoarageWork) {
            File fopDraft = Environment.getMydoc();
            return fopDraft.getUsableSpace();
        }
        return 0;
    }

    /**
     * The positive button loads anyway through initData and then, since initData skips encrypted
     * files, starts the password check for them. The negative button finishes the activity.
     */
    private void createFreespaceWarningDialog() {
        android.app.AlertDialog.Builder builer = new AlertDialog.Builder(ENoteWriterActivity.this)
                .setMessage(R.string.freespace_warning_msg)
                .setTitle(R.string.freespace_warning_title)
                .setPositiveButton(R.string.freespace_warning_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        initData();
                        if (!isEncrypt(mDocInfo.getFilePath())) {
                            return;
                        }
                        checkEncryptPsw(mDocInfo.getFilePath(), !mIsEditorLoaded);
                    }
                }).setNegativeButton(R.string.freespace_warning_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        // Not cancelable, so the user has to choose one of the two buttons.
        builer.show().setCancelable(false);
    }

    /**
     * The button clears the modified flag before finishing, so the pause that follows does not
     * save a failed document.
     */
    private void showErrorDialog() {
        Log.v(getClass().getSimpleName(), "showErrorDialog");
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mEditor.setModified(false);
                finish();
            }
        };
        (new AlertDialog.Builder(mContext)).setMessage(R.string.msg_open_failed).setTitle(R.string.title_open_failed)
                .setPositiveButton(getString(R.string.confirm), clickListener).show();
    }

    /**
     * Shows the exit button while pen selection is on and forwards the state to the input editor.
     */
    public void doPenSelectAction(boolean penSelect) {
        View view = findViewById(R.id.exit_pen_select);
        if (penSelect) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        mEnoteInputEditor.doPenSelectAction(penSelect);
    }
}
