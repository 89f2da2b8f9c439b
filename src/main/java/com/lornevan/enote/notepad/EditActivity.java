package com.lornevan.enote.notepad;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Toast;

import com.lornevan.enote.notepad.app.DeviceInfo;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.baidu.BaiduAgent;
import com.lornevan.enote.notepad.browser.ExportController;
import com.lornevan.enote.notepad.browser.SaveController;
import com.lornevan.enote.notepad.browser.task.SaveTask;
import com.lornevan.enote.notepad.browser.task.TaskManager;
import com.lornevan.enote.notepad.editor.ActionBarController;
import com.lornevan.enote.notepad.editor.BranchChooser;
import com.lornevan.enote.notepad.editor.EditController;
import com.lornevan.enote.notepad.editor.NavigateController;
import com.lornevan.enote.notepad.editor.OutlineController;
import com.lornevan.enote.notepad.editor.StrokeAttributes;
import com.lornevan.enote.notepad.editor.TurnPageController;
import com.lornevan.enote.notepad.editor.audio.AudioController;
import com.lornevan.enote.notepad.editor.audio.IStopAudioNotify;
import com.lornevan.enote.notepad.editor.page_manager.InsertImageToPage;
import com.lornevan.enote.notepad.inksdk.NormalNoteConfiguration;
import com.lornevan.enote.notepad.logic.cache.ImageCacheWrapper;
import com.lornevan.enote.notepad.logic.data.AsyncPageLoader;
import com.lornevan.enote.notepad.logic.model.BookModel;
import com.lornevan.enote.notepad.logic.model.PageModel;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.logic.model.browser.BrowserModel;
import com.lornevan.enote.notepad.service.IAudioService;
import com.lornevan.enote.notepad.ui.PageEditView;
import com.lornevan.enote.notepad.ui.dialog.CircularDialog;
import com.lornevan.enote.notepad.ui.gesture.ScaleOutController;
import com.lornevan.enote.notepad.umeng.UmengAgent;
import com.lornevan.enote.notepad.utils.DefineSdkConstant;
import com.lornevan.enote.notepad.utils.EncryptHelper;
import com.lornevan.enote.notepad.utils.FileUtils;
import com.lornevan.enote.notepad.utils.InkframeworkUtils;
import com.lornevan.enote.notepad.utils.MotionEventUtils;
import com.lornevan.enote.notepad.utils.PageUtils;
import com.lornevan.enote.notepad.utils.ShowLogUtils;
import com.lornevan.enote.notepad.widget.ActionBar;
import com.lornevan.enote.notepad.widget.ENoteToast;
import com.lornevan.enote.notepad.widget.InkBrowser;
import com.lornevan.enote.notepad.widget.PageFrameLayout;
import com.lornevan.enote.notepad.widget.TurnPageWidget;
import com.elnovex.eink.recognizer.InkRecognizer;
import com.elnovex.eink.recognizer.InkRecognizerFactory;
import com.elnovex.enote.shared.data_loader.EnoteSafeDataLoader;
import com.elnovex.epen.Libraries;
import com.elnovex.widget.Attributes;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class EditActivity extends Activity implements IStopAudioNotify,
        PermissionInterface {

    /**
     * Rebuilt by requestPen on every onResume from the InkBrowser's current attributes and
     * destroyed in onPause, so it is valid only while the activity is in the foreground; being
     * public static, any code in the process reads whichever instance the last resume created.
     */
    public static StrokeAttributes strokeAttributes;// 画笔的粗细
    protected EditController editController;
    private PageEditView mPageEditView;// 编辑页
    private ScrollView mPageScrollView;
    private OutlineController outlineController;
    private ExportController exportController;
    private SaveController saveController;
    private ActionBarController actionBarController;
    private TaskManager taskManager;
    private TurnPageController turnPageController;
    private NavigateController navigateController;
    private ScaleOutController scaleOutController;
    private AsyncPageLoader asyncPageLoader;//页面数据加载
    /**
     * The factory lives for the whole activity; initRecognizer creates mRecognizer from it during
     * init, and disposeRecognizer releases both in onDestroy, recognizer first.
     */
    private InkRecognizerFactory mRecognizerFactory = new InkRecognizerFactory();
    private InkRecognizer mRecognizer;

    /**
     * Extra keys: KEY_CONFIGURATION carries the Serializable NormalNoteConfiguration read in
     * onCreate, KEY_BOOK_NAME is read from mIntent by startPageMonitorService, and KEY_PATH is the
     * key under which that value is passed on to the monitor service.
     */
    public static final String KEY_BOOK_NAME = "book_name";
    public static final String KEY_CONFIGURATION = "configuration";
    public static final String KEY_PATH = "path";

    //默认笔记本，封面和页样式选择第1项
    public static final int DEFAULT_COVER_INDEX = 0;
    public static final int DEFAULT_PAPER_INDEX = 0;
    public static final String TAG = "EditActivity";

    /**
     * MSG_REQUEST_PREPARE_DATA is a what code for the handler below; the REQUEST_ constants are
     * startActivityForResult request codes that onActivityResult switches on.
     */
    public static final int MSG_REQUEST_PREPARE_DATA = 1007;
    public static final int REQUEST_GALLERY_IMAGE = 1001;
    public static final int REQUEST_CAMERA_IMAGE = 1002;
    public static final int REQUEST_PASSWORD = 1003;
    public static final int REQUEST_TODO = 1004;
    public static final int REQUEST_EXPORT_PATH = 1006;
    /**
     * mListener is static because the static nested InnerRecevier reads it directly, and a static
     * class cannot reach instance fields; registerHomeListener sets it.
     */
    private HomeListener mHomeWatcher;// 添加Home按键点击事件监听
    private static HomeListener.OnHomePressedListener mListener;
    /**
     * Recreated on every onCreate and passed to the action bar through setControllers, so SaveTask
     * results reach the newest activity.
     */
    private static SaveHandler saveHandler;

    private String notePath;
    private String noteName;
    private Intent serviceIntent;
    private RadioButton mAudio_entry1;
    private ImageView mAudio_entry;

    private AnimationDrawable animationDrawable;
    private static Intent mIntent;
    /**
     * Set by every prepareData and cleared by a successful REQUEST_PASSWORD result, so that result
     * reloads and redraws the page only once per opening.
     */
    private boolean isRebuildBookData;

    public static final String NOTE_UPDATE = "com.elnovex.widget.enote.update";

    public static final String NOTE_MOVE_UPDATE = "com.elnovex.widget.enote.update.movepage";
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so every
     * case below runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REQUEST_PREPARE_DATA:
                    // mIntent is null only before onCreate has stored it; prepareData dereferences
                    // the intent, so a message posted without an intent is ignored.
                    if (mIntent != null) {
                        prepareData(mIntent, true);
                    }
                    break;
                // arg1 is the page position to load; requestLoadPage may instead start the
                // book-maintenance activity and finish.
                case TurnPageController.MSG_LOAD_PAGE:
                    requestLoadPage(msg.arg1);
                    break;
                // obj is either a PageInfo or null; pageDataReady treats null as a load with
                // nothing to show and hides the turn-page widget without animation.
                case 2002:
                    pageDataReady(msg);
                    break;
                // arg1 is an orientation value passed to editController.insertPage.
                case TurnPageController.MSG_APPEND_PAGE:
                    appendNewPage(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts the export task in the chosen mode, passing false as the second argument to
     * TaskManager.startTask.
     */
    private ExportController.OnConfirmExportPageListener exportPageListener = new ExportController.OnConfirmExportPageListener() {

        @Override
        public void onExportPage(TaskManager.TaskMode mode) {
            taskManager.startTask(mode, false);
        }

    };
    private AudioController audioController;
    private boolean isRepeatDialog;
    /**
     * Registered in onCreate by registerExitReceiver and unregistered in onDestroy; two actions
     * finish the activity, and two switch the recording entry between its idle RadioButton and its
     * animated ImageView.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.lornevan.enote.action.SEARCH_MULTI_PASSWORD".equals(action)
                    || "com.lornevan.enote.action.EDIT_EXIT".equals(action)) {
                finish();
            } else if ("elnovex.actions.ACTION_STOP_STATE".equals(action)) { // 当按钮停止时，
                mAudio_entry1.setChecked(false);//去掉这个按钮选中的效果
                // The views are swapped back only while the animation runs, so a stop broadcast
                // with no recording in progress just clears the check mark.
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                    mAudio_entry.setVisibility(View.GONE);
                    mAudio_entry1.setVisibility(View.VISIBLE);
                }
            } else if ("elnovex.actions.ACTION_DOING_STATE".equals(action)) { // 当按钮开始录制时
                mAudio_entry1.setChecked(true);
                mAudio_entry.setVisibility(View.VISIBLE);
                mAudio_entry1.setVisibility(View.GONE);
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
            }
        }
    };

    /**
     * Selecting an outline entry switches the editor to that page, closes the list and rebuilds
     * BrowserModel around the same position, so both views agree on the current page.
     */
    private OutlineController.ItemClickedListener itemClickedListener = new OutlineController.ItemClickedListener() {

        @Override
        public void onOutlineItemClicked(int position) {
            editController.changePage(position);
            outlineController.hidePageList();
            BrowserModel.getInstance().reBuildData(false, position);
        }

    };
    private AlertDialog.Builder builder;
    private boolean isBack;
    /**
     * Written on ACTION_DOWN in restorePageView and compared on ACTION_UP or ACTION_CANCEL to tell
     * a drag from a tap.
     */
    private final PointF fingerDownLocation = new PointF();

    /**
     * The confirm dialog shows when storage problem occurs, to confirm whether
     * To exit the book browser.
     */
    private BranchChooser storageProblemExitConfirm = new BranchChooser() {
        public void onChoose(boolean isYes) {
            if (isYes) {
                finish();
            }
        }
    };
    /**
     * When a scale-out gesture finishes, the thumbnail strip opens unless navigateController is
     * already in gallery mode, which keeps a second strip from opening over the first.
     */
    private final ScaleOutController.ScaleDoneListener scaleDoneListener = new ScaleOutController.ScaleDoneListener() {
        @Override
        public void onScaleDone() {
            if (!navigateController.isGalleryMode()) {
                showHListViewWindow();
            }
        }
    };

    /**
     * Needs editController and non-null InkBrowser attributes; otherwise the previous
     * strokeAttributes reference is kept. create() is called only when the current pattern is 0,
     * so in other patterns the object exists without having been created.
     */
    private void requestPen() {
        if (editController == null) {
            return;
        }
        Attributes attrs = editController.getInkBrowser().getAttributes();
        if (attrs == null) {
            return;
        }
        strokeAttributes = new StrokeAttributes(this, attrs);
        if (editController.getInkBrowser().getCurrentPattern() == 0)
            strokeAttributes.create();
    }

    private void initRecognizer() {
        // Gesture support is switched on before the recognizer is handed to the InkBrowser in
        // init.
        mRecognizer = mRecognizerFactory.createRecognizer(getBaseContext());
        mRecognizer.setGestureSupport(true);
    }

    /**
     * mRecognizer is nulled so a repeated call skips it; the factory is disposed on every call.
     */
    private void disposeRecognizer() {
        if (mRecognizer != null) {
            mRecognizer.dispose();
            mRecognizer = null;
        }
        mRecognizerFactory.dispose();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent: ");
        onStopTime = 0;
        isRequestPassword = true;
        setIntent(intent);
        navigateController.dismissWindow();
        mIntent = getIntent();
        handler.removeMessages(MSG_REQUEST_PREPARE_DATA);
        handler.sendEmptyMessage(MSG_REQUEST_PREPARE_DATA);
        mIsNewIntent = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        Log.d(TAG, "onRestart: ");
        //检查打开笔记是否存在
        if (GDef.getBookPath() == null) {
            ShowLogUtils.showLog("null getBookPath");
            ENoteToast.show(this, R.string.book_unexists);
            return;
        }
        if (PageModel.curentPageInfo() == null) {
            ShowLogUtils.showLog("null curentPageInfo");
            return;
        }
        if (!GDef.getBookPath().exists()) {
            ENoteToast.show(this, R.string.book_unexists);
            // 更新widget
            Intent intent = new Intent(NOTE_UPDATE);
            intent.setComponent(new ComponentName("com.elnovex.enote.widget",
                    "com.elnovex.enote.widget.appwidget.WidgetProvider"));
            sendBroadcast(intent);

            finish();
            return;
        }

        // The prompt is skipped when returning from the page browser or from search, when another
        // component set noNeedPwd, or for a new intent; mInputPwdFinish is false while a password
        // screen is already pending and is set back to true in onActivityResult, which keeps a
        // second prompt from stacking.
        if (!getIntent().getBooleanExtra("browser_page", false) &&
                !noNeedPwd && !mIsNewIntent
                && !getIntent().getBooleanExtra("browser_search_back", false)) {
            // 如果加密了
            if (EncryptHelper.isEncrypted(PageModel.curentPageInfo()
                    .getPagePath())) {
                // 判断是否已经弹出输入密码对话框
                if (mInputPwdFinish) {
                    PageUtils.requestPassword(this, PageModel
                                    .curentPageInfo().getPagePath(),
                            REQUEST_PASSWORD);
                    mInputPwdFinish = false;
                }
            }
        }
        // Both flags are one-shot: they cover only the restart that follows the call to
        // isNoNeedPwd or isNeedShowInk.
        noNeedPwd = false;
        needShowInk = false;
    }

    /**
     * Static flags shared by every instance of this activity; other code sets noNeedPwd and
     * needShowInk through the setters below before leaving, and onPause and onResume read and
     * reset them.
     */
    private static boolean noNeedPwd;
    private static boolean mIsNewIntent;
    public static boolean isPaused;
    private static boolean needShowInk;

    public void isNoNeedPwd(boolean isNoNeedPwd) {
        noNeedPwd = isNoNeedPwd;
    }

    public void isNeedShowInk(boolean isShowInk) {
        needShowInk = isShowInk;
    }

    private PermissionHelper mPermissionHelper;

    /**
     * Precondition: the launching intent must carry a NormalNoteConfiguration under
     * KEY_CONFIGURATION, because initIntent, init and prepareData all dereference
     * DefineSdkConstant.normalNoteConfiguration. The build-brand check shows a toast and calls
     * finish on other devices.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        String brand = Build.BRAND;
        ShowLogUtils.showLog("iseben", brand);
        if (!"ErenEben".equals(brand)) {
            ENoteToast.show(this, "非E本设备，无法使用");
            finish();
        }


        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_edit); // 设置activity的布局文件

        mPermissionHelper = new PermissionHelper(this, this);
        mPermissionHelper.requestPermissions();

        DefineSdkConstant.normalNoteConfiguration = (NormalNoteConfiguration) this.getIntent().getSerializableExtra(KEY_CONFIGURATION);

        // initIntent has to run before init, which hides the title row for note names that
        // initIntent generated.
        initIntent();
        DeviceInfo.build(EditActivity.this);
        UmengAgent.onError(this);
        // saveHandler must exist before init, which hands it to actionBar.setControllers.
        saveHandler = new SaveHandler(EditActivity.this);

        init();
        // outlineController is created inside init, so this registration can only follow it;
        // onDestroy removes it again.
        BrowserModel.getInstance().addObserver(outlineController);
        Libraries.install(this);

        ImageCacheWrapper.build(this.getFragmentManager());
        // Both receivers stay registered until onDestroy unregisters them.
        registerExitReceiver();
        audioController.registerHeadSetReceiver();
        mIntent = getIntent();
        // Prepare is posted rather than called so it runs on a later turn of the main loop;
        // earlier queued prepare messages are dropped first.
        handler.removeMessages(MSG_REQUEST_PREPARE_DATA);
        handler.sendEmptyMessage(MSG_REQUEST_PREPARE_DATA);
        mInputPwdFinish = true;

    }

    /**
     * @Description 设置文件名
     */
    private void initIntent() {
        String bookName = DefineSdkConstant.normalNoteConfiguration.getNoteName();
        if (bookName == null || bookName.equals("") || bookName.equals("手写笔记")) {
            DefineSdkConstant.normalNoteConfiguration.setNoteName("手写笔记丨" + System.currentTimeMillis());
        }
        int pageNumber = getIntent().getIntExtra("page_number", 0);
        if (pageNumber == 0) {
            getIntent().putExtra("page_number", 1);
        }
    }

    private View mTextModeView;

    /**
     * Wires the controllers together; the order matters because later controllers receive earlier
     * ones, and the title row is hidden for empty names and for names carrying the separator that
     * initIntent adds.
     */
    private void init() {
        View rootView = findViewById(R.id.page_edit_root);
        mTextModeView = findViewById(R.id.text_mode);

        PageFrameLayout pfllayout = (PageFrameLayout) findViewById(R.id.page_content);
        pfllayout.setOnTouchListener(touchListener);

        mPageScrollView = (ScrollView) findViewById(R.id.svg_scroll_view);
        mPageEditView = (PageEditView) findViewById(R.id.page_view);
        LinearLayout linearLayout = (LinearLayout) mPageEditView.findViewById(R.id.ll_title);
        String bookName = DefineSdkConstant.normalNoteConfiguration.getNoteName();
        ShowLogUtils.showLog("bookName", bookName);
        if (bookName == null || bookName.equals("") || bookName.contains("手写笔记丨")) {
            linearLayout.setVisibility(View.GONE);
        }

        audioController = new AudioController(this, findViewById(R.id.record_root_view));

        /*通过ImageView和RadioButton结合实现录音波纹的功能*/
        mAudio_entry = (ImageView) findViewById(R.id.audio_entry);
        mAudio_entry1 = (RadioButton) findViewById(R.id.audio_entry1);
        if (mAudio_entry1 != null) {
            mAudio_entry1.setVisibility(View.VISIBLE);
        }
        if (DefineSdkConstant.normalNoteConfiguration != null) {
            if (DefineSdkConstant.normalNoteConfiguration.isInsertRecord()) {
                mAudio_entry1.setVisibility(View.VISIBLE);
            } else {
                mAudio_entry1.setVisibility(View.GONE);
            }
        }
        mAudio_entry.setVisibility(View.GONE);
        // The layout must give the ImageView an AnimationDrawable; any other drawable makes this
        // cast throw.
        animationDrawable = (AnimationDrawable) (mAudio_entry.getDrawable());
        mAudio_entry1.setOnClickListener(onAddAudioListener);
        mAudio_entry.setOnClickListener(onAddAudioListener1);

        editController = new EditController(this, mPageEditView);
        editController.getInkBrowser().setCopyPasteEnable(true);
        editController.getInkBrowser().setFingLongPressEnable(true);
        editController.getInkBrowser().setOnHoverListener(hoverListener);
        editController.getInkBrowser().setOnTouchListener(mInkBrowserTouchListener);
        editController.setStopAudioNotify(this);
        // The recognizer must exist before setRecognizer, so initRecognizer runs here, after the
        // InkBrowser has been set up.
        initRecognizer();
        editController.getInkBrowser().setRecognizer(mRecognizer);

        navigateController = new NavigateController(this, mPageEditView);
        navigateController.setPageEditController(editController);
        outlineController = new OutlineController(this, rootView, editController, itemClickedListener);

        //给mPageEditView设置监听
        mPageEditView.setHideOutlineNotifyReceiver(outlineController);

        TurnPageWidget wdgt = (TurnPageWidget) findViewById(R.id.turn_page_widget);
        wdgt.setSize(DeviceInfo.windowWidth, DeviceInfo.windowHeight);
        wdgt.setEnabled(false);

        // TurnPageController gets this activity's handler, whose MSG_LOAD_PAGE and MSG_APPEND_PAGE
        // cases use its constants.
        turnPageController = new TurnPageController(getApplicationContext(), handler, wdgt, mPageEditView, editController);
        scaleOutController = new ScaleOutController(getApplicationContext(), rootView);
        scaleOutController.setScaleDoneListener(scaleDoneListener);
        ActionBar actionBar = editController.getActionbar();
        /*标题修改*/
        String titleName = DefineSdkConstant.normalNoteConfiguration.getCommit();
        if (titleName != null && !titleName.equals("")) {
            String title = "";
            if (titleName.length() > 2) {
                title = titleName.substring(0, 2);
            } else {
                title = titleName;
            }
            Button browserPageTV = (Button) actionBar.findViewById(R.id.bar_browser_all_page);
            browserPageTV.setText(title);
        }
        actionBarController = new ActionBarController(this, actionBar, editController);
        actionBarController = new ActionBarController(this, actionBar, editController);
        actionBarController.setStopAudioNotify(this);

        actionBarController.getUmengNum();
        BaiduAgent.setAppChannel(this);

        // The action bar gets saveHandler, whose SAVE_RESULT and FINISH messages end this
        // activity.
        actionBar.setControllers(actionBarController, outlineController, editController, saveHandler);

        // The page loader shares the handler, which receives loaded pages through pageDataReady.
        asyncPageLoader = new AsyncPageLoader(this, editController, handler);

        // Each listed controller is registered as an observer of audioController; onDestroy
        // removes them through deleteObserver.
        audioController.addObserver(scaleOutController);
        audioController.addObserver(turnPageController);
        audioController.addObserver(audioController);
        audioController.addObserver(actionBarController);
        audioController.addObserver(outlineController);
    }

    /**
     * True when no password screen is pending: onCreate and any REQUEST_PASSWORD result set it,
     * and onRestart clears it when it launches the prompt.
     */
    public static boolean mInputPwdFinish = true;

    /**
     * When set by other code, a successful permission request re-posts MSG_REQUEST_PREPARE_DATA.
     */
    public static boolean mRequestPwdForPermission;

    /**
     * Points the storage paths at the configured note folder, makes sure the book folder exists,
     * rejects names longer than 30 characters, opens the book and runs the password check. An
     * exception from openBook or from requestPwd finishes the activity. isInit is true from the
     * handler and false from onResume.
     */
    private void prepareData(Intent intent, boolean isInit) {
        PathDef.STORAGE_PATH = DefineSdkConstant.normalNoteConfiguration.getNotePath();
        // The notepad scans the caller's root too (book list, page moves); meeting books keep theirs.
        if (!PathDef.STORAGE_PATH.contains(PathDef.MEETING_FOLDER)) {
            // Going through File drops a trailing separator before one is appended, so "/a/b/" and
            // "/a/b" both become "/a/b/".
            PathDef.SCAN_ROOT_FOLDER = new File(PathDef.STORAGE_PATH).getPath() + File.separator;
        }
        String bookName =DefineSdkConstant.normalNoteConfiguration.getNoteName();

        File file = new File(PathDef.STORAGE_PATH, bookName);
        if (!file.exists()) {
            file.mkdirs();
        }

        // A name of 31 characters shows a toast and finishes; exactly 30 is accepted.
        if (bookName!=null&&bookName.length()>30){
            Toast.makeText(EditActivity.this, "文件名长度不能超过30个字符", Toast.LENGTH_SHORT).show();
            finish();
        }

        isRebuildBookData = true;
        GDef.setBookName(bookName);
        mPageEditView.setDropAndClickAction(intent);
        try {
            editController.openBook(intent);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        try {
            requestPwd(intent, isInit);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Opens the page browser at the current page, passing the password and book name; the
     * remote-intent PendingIntent is forwarded only for books under the meeting folder. With no
     * current page nothing is started, but the transition animation is still turned off.
     */
    public void showBrowserPages() {
        PendingIntent intent = null;
        if (PathDef.STORAGE_PATH.contains(PathDef.MEETING_FOLDER)) {
            intent = (PendingIntent) getIntent().getParcelableExtra(
                    "android.intent.extra.remote_intent_token");
        }
        if (PageModel.curentPageInfo() != null) {
            Intent i = new Intent("com.lornevan.enote.action.BROWSER_PAGE");
            i.putExtra("page_number", PageModel.curentPageInfo()
                    .getPageNumber());
            i.putExtra("password", GDef.getPassword());
            i.putExtra("book_name", GDef.getBookName());

            if (intent != null) {
                i.putExtra("android.intent.extra.remote_intent_token", intent);
            }
            startActivity(i);
        }
        overridePendingTransition(0, 0);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onStart() {
        Log.d(TAG, "onStart: ");
        super.onStart();
    }

    /**
     * Returns false when the top activity of the running task belongs to this package or to the
     * password package, true otherwise or when no task is returned; since Android 5.0,
     * getRunningTasks returns only the caller's own tasks.
     */
    @SuppressWarnings("deprecation")
    private boolean isTopFinish() {
        List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningTasks(1);
        if (!runningTasks.isEmpty()) {
            if (runningTasks.get(0).topActivity.getPackageName().equals(getPackageName())) {
                return false;
            }
            if (runningTasks.get(0).topActivity.getPackageName().equals("com.elnovex.password")) {
                return false;
            }
        }
        return true;
    }

    /**
     * onStopTime is 0 after onPause or onNewIntent, and then editController.requestPwd decides;
     * when that returns false on an initial prepare, the monitor service starts here rather than
     * from the password result. With -1, as set by activity results, the elapsed-time test fails
     * and the window that onStop may have hidden is shown again.
     */
    private void requestPwd(Intent intent, boolean isInit) {
        if (onStopTime == 0L) {
            if (!editController.requestPwd(intent, isInit) && isInit) {
                startPageMonitorService(false);
            }
            return;
        }
        if (onStopTime >= 0L && System.currentTimeMillis() - onStopTime >= 180L) {
            return;
        }
        setVisible(true);
        onStopTime = -1L;
    }

    @SuppressWarnings("deprecation")
	@Override
    protected void onResume() {
        super.onResume();
        if (mPermissionHelper == null) {
            mPermissionHelper = new PermissionHelper(this, this);
        }
        mPermissionHelper.requestPermissions();

        Log.d(TAG, "onResume: ");
        if (mIntent != null) {
            prepareData(mIntent, false);
        }
        isPaused = false;
        mIsNewIntent = false;
        noNeedPwd = false;
        needShowInk = false;
        requestPen();
        isBack = false;
        UmengAgent.onResume(this);
        BaiduAgent.onResume(this);
        turnPageController.setTurnPageVisible(false);
        mPageEditView.setVisibility(View.VISIBLE);
        editController.getFreeInputEditText().dismissPopup();
        PageInfo pageInfo = PageModel.curentPageInfo();
        if (pageInfo != null) {
            int audioLenght = pageInfo.getAudioDuration();
            audioController.setRecordLength(audioLenght);//总时长
        }
    }


    /**
     * Starts the monitor service by an explicit component in this package with the current
     * password; the book-name extra is forwarded only on a non-resume start with mIntent set, so
     * the call from onDestroy passes a null path. From API 26 startForegroundService is required,
     * and the service must then call startForeground within the platform's time limit.
     */
    public void startPageMonitorService(boolean isResume) {
        Log.d(TAG, "startPageMonitorService: ");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getPackageName(),
                "com.lornevan.enote.notepad.logic.monitor.service.MonitorService"));
        intent.putExtra("password", GDef.getPassword());

        String path = null;
        if (mIntent != null && !isResume) {
            path = mIntent.getStringExtra(KEY_BOOK_NAME);
        }

        intent.putExtra(KEY_PATH, path);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else{
            startService(intent);
        }
    }

    /**
     * Stops and collapses audio, releases the turn-page state and saves asynchronously before the
     * thumbnail strip opens anchored to popup_depend_view.
     */
    private void showHListViewWindow() {
        stopAudio();
        collapseAudioView();
        turnPageController.release();
        editController.asyncSavePage();
        View anchor = findViewById(R.id.popup_depend_view);
        navigateController.showHListViewWindow(anchor);
    }

    /**
     * Pages that need a repair password are not loaded: book maintenance opens for the book path
     * and this activity finishes. Otherwise the load starts asynchronously and the InkBrowser UI
     * is reset, keeping its current recognize setting.
     */
    private void requestLoadPage(int position) {
        if (!EncryptHelper.isRequestRepairPassword(position)) {
            asyncPageLoader.loadPageData(position);
            editController.getInkBrowser().resetUI(
                    editController.getInkBrowser().enableRecognize());
        } else {
            PageUtils.startBookMaintain(this, GDef.getBookPath().getPath());
            finish();
        }
    }


    /**
     * A non-null PageInfo becomes the current page in PageModel before the editor refreshes, so
     * the editor reads the new page; BrowserModel is then synced to its page number.
     */
    private void pageDataReady(Message msg) {
        hideTurnPageWidget(msg.obj != null);
        if (msg.obj != null) {
            PageInfo pageInfo = (PageInfo) msg.obj;
            // reset global.curpage.info
            PageModel.reBuild(pageInfo);
            editController.updateInkEditor();
            editController.updatePageUI();
            editController.setGoToTextMode();
            BrowserModel.getInstance().reBuildData(false, pageInfo.getPageNumber());
        }
    }

    /**
     * Inserts a page with the given orientation, then restores the page view and action bar with a
     * fade.
     */
    private void appendNewPage(int orientation) {
        editController.insertPage(orientation);
        hideTurnPageWidget(true);
        UmengAgent.onEvent(this, "inser_page_turn_page");
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        startPageMonitorService(true);
        actionBarController.saveSidekeyStatu();
        GDef.dispose();
        BrowserModel.getInstance().deleteObserver(outlineController);
        audioController.stop();
        audioController.saveRecord(PageModel.curentPageInfo());// 保存音频
        audioController.deleteObserver();
        unregisterExitReceiver();
        audioController.unRegisterHeadSetReceiver();
        editController.getInkBrowser().dispose();
        disposeRecognizer();
        PageModel.dispose();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("拍照后", "RESULT_OK=" + RESULT_OK + ",requestCode" + requestCode + ",resultCode" + resultCode);
        if (resultCode != RESULT_OK) {
            Log.v("拍照后===", "result是否与Ok一致：" + (resultCode != RESULT_OK));
            if (requestCode == REQUEST_PASSWORD) {
                GDef.setPassword(null);
                mInputPwdFinish = true;
                if (resultCode != 1) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            }
            return;
        }

        switch (requestCode) {
            case REQUEST_GALLERY_IMAGE:
                // Setting onStopTime to -1 makes the requestPwd that follows on resume skip
                // editController.requestPwd and only show the window, so returning from the
                // gallery does not ask for the password again.
                onStopTime = -1;
                InkBrowser inkEditor = editController.getInkBrowser();
                InsertImageToPage imageMgr = new InsertImageToPage();
                if (!imageMgr.insertImageFromGallery(getContentResolver(),
                        inkEditor, data)) {
                    ENoteToast.show(this, R.string.insert_image_gallery_fail);
                } else {
                    actionBarController.intoSelecteMode();
                }
                break;
            case REQUEST_CAMERA_IMAGE:
                onStopTime = -1;
                Log.v("拍照后", "执行插入图片------");
                inkEditor = editController.getInkBrowser();
                imageMgr = new InsertImageToPage();
                if (!imageMgr.insertImageFromCamera(inkEditor)) {
                    ENoteToast.show(this, R.string.insert_image_camera_fail);
                } else {
                    actionBarController.intoSelecteMode();
                }
                break;
            case REQUEST_PASSWORD:
                onStopTime = -1;
                // Stores the entered password, then, only on the first result after a prepare,
                // reloads the page, background and UI before showing the window and starting the
                // monitor service.
                GDef.setPassword(data.getStringExtra("password"));
                EnoteSafeDataLoader.setToastForbidFlag(false);
                mInputPwdFinish = true;
                if (isRebuildBookData) {
                    isRebuildBookData = false;
                    editController.loadPage();
                    editController.setPageBackground();
                    editController.updatePageUI();
                    editController.setGoToTextMode();

                }
                setVisible(true);
                startPageMonitorService(false);
                break;
            case REQUEST_TODO:
                mPageEditView.onActivityResult(requestCode, data);
                if (mIntent != null) {
                    mIntent.putExtra("todo", data.getStringExtra("todo"));
                }
                break;
            case REQUEST_EXPORT_PATH:
                editController.getInkBrowser().onActivityResult(requestCode,
                        data);
                break;
        }

    }

    private long onStopTime = 0L;
    private boolean isRequestPassword = true;

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        Log.d(TAG, "onPause: ");
        super.onPause();
        onStopTime = 0L;
        isPaused = true;
        if (strokeAttributes != null) {
            strokeAttributes.destroy();
        }
        // 清理图片缓存
        ImageCacheWrapper.get().clearCache();

        PageInfo currInfo = PageModel.curentPageInfo();
        boolean hasCurrInfo = (currInfo != null);
        if (editController.isShowTitleInputView()) {
            editController.closeTitleInputText(true);
            if (editController.getInkBrowser().getCurrentPattern() == 1)
                editController.showFreeInputEditText(true);
            return;
        }

        if (hasCurrInfo && GDef.getBookPath() != null
                && GDef.getBookPath().exists()) {
            editController.syncSavePage(true);
            audioController.stop();
            audioController.collapseAudioView();
            audioController.deleteRecordFile();
            // 设置最后的页码
            getIntent().putExtra("page_number",
                    currInfo.getPageNumber());
            // For books under the meeting folder, the caller's PendingIntent is sent with code -1
            // on every pause that saves.
            if (PathDef.STORAGE_PATH.contains(PathDef.MEETING_FOLDER)) {
                PendingIntent pendingIntent = (PendingIntent) getIntent()
                        .getParcelableExtra(
                                "android.intent.extra.remote_intent_token");
                if (pendingIntent != null) {
                    try {
                        pendingIntent.send(-1);
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        boolean ibackPressed = isBack;

        actionBarController.dismissWindowd();
        UmengAgent.onPause(this);
        BaiduAgent.onPause(this);

        overridePendingTransition(0, 0);

        handler.removeMessages(MSG_REQUEST_PREPARE_DATA);
        Log.d(TAG, "onPause: needShowInk=" + needShowInk);
        // Ink is cleared on pause unless another component called isNeedShowInk(true);
        // browser_page is reset so onRestart's password check applies again.
        if (editController != null && !needShowInk) {
            editController.clearInk();
        }
        if (getIntent() != null) {
            getIntent().putExtra("browser_page", false);
        }
    }

    /**
     * Saves and notifies the meeting caller when needed, then may start the notepad entry twice:
     * needLogicback defaults to true and needReturnHome to false, so an intent with no extras
     * triggers both launches before finish.
     */
    public void onBackPrevious() {
        getIntent().putExtra("password", GDef.getPassword());
        isBack = true;
        if (PathDef.STORAGE_PATH.contains(PathDef.MEETING_FOLDER)) {
            editController.syncSavePage(true);
            PendingIntent pendingIntent = (PendingIntent) getIntent()
                    .getParcelableExtra(
                            "android.intent.extra.remote_intent_token");
            if (pendingIntent != null) {
                try {
                    pendingIntent.send(-1);
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        }

        if (needLogicback()) {
            Intent intent = new Intent("com.lornevan.enote.action.NAV_NOTEPAD_ENTRY");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        if (needReturnHome()) {
            Intent intent = new Intent("com.lornevan.enote.action.NAV_NOTEPAD_ENTRY");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Stops recording through the InkBrowser's audio service, if it has one; a RemoteException is
     * only logged.
     */
    private void stopAudio1() {
        IAudioService mService = editController.getInkBrowser().getService();
        if (mService != null) {
            try {
                mService.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        stopAudio1();

        Intent intent = new Intent();
        intent.putExtra("noteFile", "" + BookModel.current().getBookFile().getParentFile().getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Back handling in layers: the first open layer among page list, title input and selection is
     * closed and true is returned, except that a cleared selection in a pattern other than 0
     * continues. Otherwise the meeting caller is notified, the entry activity starts if returnHome
     * is set, and false is returned.
     */
    private boolean saveNote() {
        getIntent().putExtra("password", GDef.getPassword());
        if (outlineController.isPageListMode()) {
            outlineController.hidePageList();
            return true;
        } else if (editController.isShowTitleInputView()) {
            editController.closeTitleInputText(true);
            if (editController.getInkBrowser().getCurrentPattern() == 1)
                editController.showFreeInputEditText(true);
            return true;
        } else if (editController.getInkBrowser().isSelectionNode()) {
            editController.getInkBrowser().clearSelection();
            if (editController.getInkBrowser().getCurrentPattern() == 0)
                return true;
        }

        needLogicback();

        isBack = true;
        if (PathDef.STORAGE_PATH.contains(PathDef.MEETING_FOLDER)) {
            PendingIntent pendingIntent = (PendingIntent) getIntent()
                    .getParcelableExtra(
                            "android.intent.extra.remote_intent_token");
            if (pendingIntent != null) {
                try {
                    pendingIntent.send(-1);
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d(TAG, "onBackPressed: " + needReturnHome());
        if (needReturnHome()) {
            Intent intent = new Intent("com.lornevan.enote.action.NAV_NOTEPAD_ENTRY");
            intent.setComponent(new ComponentName("com.elnovex.enote.entry",
                    "com.elnovex.enote.entry.activity.EntryActivity"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);

            return false;
        }
        return false;
    }

    /**
     * 询问是否保存当前笔记
     */
    private void showSaveDialog() {
        CircularDialog dialog = new CircularDialog(EditActivity.this);
        dialog.setPositiveBnColor(DefineSdkConstant.normalNoteConfiguration.getPositiveBnColor());
        dialog.setNegativeBnColor(DefineSdkConstant.normalNoteConfiguration.getNegativeBnColor());
        dialog.setMessage(getResources().getString(R.string.save_message))
                .setNegtive(getResources().getString(R.string.no))
                .setPositive(getResources().getString(R.string.yes))
                .setSingle(false)
                .setOnClickBottomListener(new CircularDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        dialog.dismiss();

                        Intent intent = new Intent();
                        intent.putExtra("noteFile", "" + BookModel.current().getBookFile().getParentFile().getAbsolutePath());
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {
                        dialog.dismiss();
                        deleteCurrentNotes();
                        finish();
                    }
                }).show();
    }


    /**
     * @Description 删除当前笔记
     */
    private void deleteCurrentNotes() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    FileUtils.deleteDir(BookModel.current().getBookFile().getParentFile().getAbsolutePath());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    @Override
    protected void onStop() {
        Log.d(TAG, "onStop: ");
        super.onStop();
        editController.closeTitleInput(false);
        if (outlineController.isPageListMode()) {
            outlineController.hidePageList();
        }

        ActionBarController.ActionMode actionBarMode = actionBarController.getActionMode();
        if ((actionBarMode != ActionBarController.ActionMode.BROWSER
                && actionBarMode != ActionBarController.ActionMode.ANALYSIS
                && actionBarMode != ActionBarController.ActionMode.INSERT_CAMERA
                && actionBarMode != ActionBarController.ActionMode.INSERT_IMAGE)
                && PageModel.curentPageInfo() != null
                && EncryptHelper.isEncrypted(PageModel.curentPageInfo()
                .getPagePath())) {
            setVisible(false);
        } else {
            actionBarController.resetActionMode();
        }

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DeviceInfo.build(EditActivity.this);
        Matrix matrix = InkframeworkUtils.getViewTransform();
        int height = (int) InkframeworkUtils.getInkViewHeight();
        BookModel.current().setViewTransform(matrix);
        InkframeworkUtils.resetInkBrowser(editController.getInkBrowser(), matrix, height);
        navigateController.onConfigurationChanged();
    }

    /**
     * Defaults to true both when the intent has no extras and when logicback is absent.
     */
    private boolean needLogicback() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            return bundle.getBoolean("logicback", true);
        }
        return true;
    }

    /**
     * Returns true when the intent has no extras at all but false when extras exist without
     * returnHome, so an empty intent and a bundle missing the key give different answers.
     */
    private boolean needReturnHome() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            return bundle.getBoolean("returnHome", false);
        }
        return true;
    }

    /**
     * Holds the activity through a WeakReference, so a queued save message does not keep a
     * finished activity reachable. SAVE_RESULT copies the message data into an OK result before
     * finishing.
     */
    private static class SaveHandler extends Handler {
        private WeakReference<Activity> activity;

        public SaveHandler(Activity activity) {
            this.activity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SaveTask.SAVE_RESULT:
                    Intent intent = new Intent();
                    intent.putExtras(msg.getData());
                    activity.get().setResult(RESULT_OK, intent);
                    activity.get().finish();
                    break;
                case SaveTask.FINISH:
                    activity.get().finish();
                    break;
            }
        }
    }

    /**
     * One receiver covers two exit actions and the two recording-state actions handled in
     * exitReceiver.
     */
    private void registerExitReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lornevan.enote.action.SEARCH_MULTI_PASSWORD");
        filter.addAction("com.lornevan.enote.action.EDIT_EXIT");
        filter.addAction("elnovex.actions.ACTION_DOING_STATE");
        filter.addAction("elnovex.actions.ACTION_STOP_STATE");
        registerReceiver(exitReceiver, filter);
    }

    private void unregisterExitReceiver() {
        if (exitReceiver != null) {
            unregisterReceiver(exitReceiver);
        }
    }

    /**
     * Hide the turn page widget and show the action bar again.
     */
    private void hideTurnPageWidget(boolean anim) {
        if (turnPageController.isTurnPageVisible()) {
            turnPageController.setTurnPageVisible(false);
            mPageEditView.setVisibility(View.VISIBLE);
            ActionBar actionBar = (ActionBar) findViewById(R.id.action_bar);
            if (anim) {
                actionBar.actionBarFadeIn();
            } else {
                actionBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * On up or cancel, the title input closes only if the finger moved more than 1 px on both
     * axes: down at (10,10) and up at (15,10) gives dx 5 and dy 0, so it stays open. The page list
     * is hidden in either case.
     */
    private void restorePageView(int action, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                fingerDownLocation.x = event.getX();
                fingerDownLocation.y = event.getY();
            }
            break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (Math.abs(event.getX() - fingerDownLocation.x) > 1
                        && Math.abs(event.getY() - fingerDownLocation.y) > 1) {
                    editController.closeTitleInput(true);
                }
                if (outlineController.isPageListMode()) {
                    outlineController.hidePageList();
                }
            }
            default:
                return;
        }
    }

    /**
     * Read-only pages show their message and undo the check. During recording, the stop
     * confirmation is shown. Otherwise the microphone is probed first, and only a working
     * microphone starts the insert and the animation.
     */
    final View.OnClickListener onAddAudioListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (editController.getInkBrowser().showReadOnlyMsg()) {
                mAudio_entry1.setChecked(false);
                return;
            }
            if (getIsRecording()) {
                showDialog();
            } else {
                //动态判断是否有录音权限
                if (!validateMicAvailability()) {
                    // 没有录音权限
                    Toast.makeText(getBaseContext(), R.string.tips_on_audio_record_fail, Toast.LENGTH_SHORT).show();
                    return;
                }

                mAudio_entry.setVisibility(View.VISIBLE);
                mAudio_entry1.setVisibility(View.GONE);
                actionBarController.insertAudio();
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
            }
        }
    };

    /**
     * The animated icon only offers the stop dialog while recording.
     */
    final View.OnClickListener onAddAudioListener1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getIsRecording()) {
                showDialog();
            }
        }
    };

    /**
     * Opens a mono microphone recorder at 44100 Hz with a 44100-byte buffer and reports false if
     * it was not idle, if startRecording did not reach the recording state, or if it threw
     * IllegalStateException, as it does on an uninitialized recorder. The recorder is released in
     * every case.
     */
    private boolean validateMicAvailability() {
        Boolean available = true;
        AudioRecord recorder =
                new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_DEFAULT,
                        44100);
        try {
            if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                available = false;

            }

            recorder.startRecording();
            if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                recorder.stop();
                available = false;

            }
            recorder.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            available = false;

        } finally {
            recorder.release();
            recorder = null;
        }

        return available;
    }

    //录音停止
    public void showDialog() {
        new AlertDialog.Builder(this, R.style.delete_dialog)
                .setTitle(R.string.stop_record)
                .setMessage(R.string.stop_record_msg)
                .setPositiveButton(R.string.label_cancel, null)
                .setNegativeButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopAudioService();
                    }
                }).show();

    }

    private void stopAudioService() {
        IAudioService mService = editController.getInkBrowser().getService();
        if (mService != null) {
            try {
                mService.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports false when there is no service or the remote call fails.
     */
    private boolean getIsRecording() {
        IAudioService mService = editController.getInkBrowser().getService();
        if (mService != null) {
            try {
                return mService.isRecording();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean dispatch = false;

            // Stylus events and eraser tools count as pen input, which is still drawn while the
            // turn-page widget is visible.
            boolean penInput = MotionEventUtils.isHandlePenEvent(event)
                || (event.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER);
            /* Dispatch to the InkBrowser after make an offset to event, make use of ScrollView to scroll InkBrowser. */
            MotionEvent mappedEvent = MotionEvent.obtain(event);
            // The copy is shifted by the scroll offset so the InkBrowser sees page coordinates: a
            // touch at y=100 with scrollY 400 arrives at y=500.
            mappedEvent.setLocation(event.getX() + mPageScrollView.getScrollX(),
                event.getY() + mPageScrollView.getScrollY());

            /*
             * 当将选区的节点部分移动到todo部分后，由于lib中的逻辑是必然产生undo操作，所以将这一步变换操作延迟到selection时候来操作
             */
            doSelectedSimulationEvent(event, mappedEvent);

            // Each new gesture resets the turn-page controller's down state.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                turnPageController.setActionDownDefault();
            }
            // While the title input is open, down and move are swallowed and up closes it; in
            // pattern 1 the free-input text is restored. Other actions, such as cancel, fall
            // through.
            if (editController.isShowTitleInputView()) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    editController.closeTitleInput(true);
                    if (editController.getInkBrowser().getCurrentPattern() == 1)
                        editController.showFreeInputEditText(true);
                    return true;
                }
            }
            InkBrowser inkBrowser = editController.getInkBrowser();
            // A finger touch while the turn-page widget is visible skips the editor and goes to
            // turn-page handling below.
            boolean intercept = turnPageController.isTurnPageVisible()
                    && penInput == false;
            if (!intercept) {
                if (!editController.isCurrTextMode()) {
                    if (penInput && editController.getInkBrowser().showReadOnlyMsg())
                        return true;
                    dispatch = inkBrowser.dispatchTouchEvent(mappedEvent);
                } else {
                    // In text mode the InkBrowser first gets the event in dispatch-only mode, then
                    // the text-mode view; if neither takes it, the selection is cleared and the
                    // free-input text handles it, as a touch for non-finger tools or as a finger
                    // press that can consume the event.
                    inkBrowser.setIsOnlyDispatchTouch(true);
                    dispatch = inkBrowser.dispatchTouchEvent(mappedEvent);
                    inkBrowser.setIsOnlyDispatchTouch(false);

                    if (!dispatch) {
                        if (penInput && editController.getInkBrowser().showReadOnlyMsg())
                            return true;
                        dispatch = mTextModeView.dispatchTouchEvent(mappedEvent);
                        if (!dispatch) {
                            // 取消选择操作
                            inkBrowser.setOtherSelectedStatus(null);

                            if (event.getToolType(0) != MotionEvent.TOOL_TYPE_FINGER) {//非单指
                                dispatch = editController.getFreeInputEditText().onTouch(v, event);
                            } else {
                                if (editController.getFreeInputEditText().doTextModeFinglePress(event))
                                    return true;
                            }
                        }

                    }
                }
            }
            if (dispatch) {
                // 如果相应了触摸事件，对拖动到todo进行检测
                doSelectedMoveToTodo(event);
            }
            if (dispatch) {
                return dispatch;
            }

            // Unconsumed events: an open title input or page list takes them through
            // restorePageView; otherwise turn-page, scale and scroll handling are tried in that
            // order.
            if (editController.isShowTitleInputView()
                    || outlineController.isPageListMode()) {
                restorePageView(event.getAction(), event);
                return true;

            } else if (turnPageController.isTurnPageVisible() && penInput == false) {
                if (scaleOutController.isInProgress()) {
                    scaleOutController.onTouch(v, event);
                }
                if (!turnPageController.onTouch(v, event)) {
                    mPageScrollView.onTouchEvent(event);
                    return false;
                } else {
                    mPageScrollView.smoothScrollTo(0, 0);
                }
                return true;
            } else if (!scaleOutController.onTouch(v, event) && penInput == false) {
                mPageScrollView.onTouchEvent(event);
                return turnPageController.onTouch(v, event);
            } else {
                turnPageController.setTurnPageVisible(false);
                return false;
            }
        }
    };
    /**
     * Set directly on the InkBrowser: while the title input or page list is open its touches go to
     * restorePageView and are consumed.
     */
    private final View.OnTouchListener mInkBrowserTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (editController.isShowTitleInputView() || outlineController.isPageListMode()) {
                restorePageView(event.getAction(), event);
                return true;
            }
            return false;
        }
    };
    /**
     * Hover is consumed while a page is loading, a turn-page scroll is unfinished or the page list
     * is open. Otherwise the turn-page widget is hidden, any scale is aborted and false lets the
     * InkBrowser handle it.
     */
    private final View.OnHoverListener hoverListener = new View.OnHoverListener() {
        @Override
        public boolean onHover(View view, MotionEvent event) {
            if (asyncPageLoader.isLoading() || !turnPageController.isScrollFinished()) {
                return true;
            }
            if (outlineController.isPageListMode()) {
                return true;
            }

            if (turnPageController.isTurnPageVisible()) {
                turnPageController.setTurnPageVisible(false);
                mPageEditView.setVisibility(View.VISIBLE);
            }
            scaleOutController.abortScale();
            return false;
        }
    };

    /**
     * IStopAudioNotify implementation, handed to editController and actionBarController during
     * init.
     */
    @Override
    public void stopAudio() {
        audioController.stop();

    }

    @Override
    public void collapseAudioView() {
        audioController.collapseAudioView();
    }

    /**
     * A short Home press finishes this activity and a long press is ignored; the listener is
     * stored in the static mListener that InnerRecevier reads.
     */
    private void registerHomeListener() {
        mHomeWatcher = new HomeListener(this);
        mListener = new HomeListener.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                EditActivity.this.finish();
            }

            @Override
            public void onHomeLongPressed() {

            }
        };
        mHomeWatcher.setOnHomePressedListener(mListener);
        mHomeWatcher.startWatch();
    }

    /**
     * 内部接收广播
     */
    static class InnerRecevier extends BroadcastReceiver {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    if (mListener != null) {
                        if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                            // 短按Home键
                            mListener.onHomePressed();

                        } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                            // 长按Home键 或者 activity manager
                            mListener.onHomeLongPressed();
                        }
                    }
                }
            }
        }
    }

    /**
     * setOnHomePressedListener creates the receiver, so it must be called before startWatch;
     * otherwise startWatch and stopWatch do nothing.
     */
    public static class HomeListener {
        static final String TAG = "HomeListener";
        private Context mContext;
        private IntentFilter mFilter;
        private OnHomePressedListener mListener;
        private InnerRecevier mRecevier;

        public HomeListener(Context context) {
            mContext = context;
            mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        }

        /**
         * set onHomePressedListener
         */
        public void setOnHomePressedListener(OnHomePressedListener listener) {
            mListener = listener;
            mRecevier = new InnerRecevier();
        }

        /**
         * start Listen home click
         */
        public void startWatch() {
            if (mRecevier != null) {
                mContext.registerReceiver(mRecevier, mFilter);
            }
        }

        /**
         * stop watch, unregisters the receiver registered by startWatch()
         */
        public void stopWatch() {
            if (mRecevier != null) {
                mContext.unregisterReceiver(mRecevier);
            }
        }

        /**
         * Home键監聽接口
         */
        public interface OnHomePressedListener {
            public void onHomePressed();

            public void onHomeLongPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO};
    }

    @Override
    public void requestPermissionsSuccess() {
        Log.d(TAG, "requestPermissionsSuccess");

        if (mRequestPwdForPermission) {
            handler.removeMessages(MSG_REQUEST_PREPARE_DATA);
            handler.sendEmptyMessage(MSG_REQUEST_PREPARE_DATA);
        }
    }

    @Override
    public void requestPermissionsFail() {
        Log.d(TAG, "requestPermissionsFail");
        finish();
    }

    @Override
    public int getPermissionsRequestCode() {
        return 10000;
    }

    /**
     * On an up inside the page view while the InkBrowser is in its translate state with strokes
     * selected, replays the mapped event as a move to the stored first point followed by an up.
     * This leaves sendEvent1 as an up at that point, and touchListener then dispatches it in that
     * form.
     */
    public void doSelectedSimulationEvent(MotionEvent sendEvent, MotionEvent sendEvent1) {
        if (sendEvent.getAction() == MotionEvent.ACTION_UP
                //在pageframeLayout上面才有效
                && mPageEditView.inRangeOfView(sendEvent)
                //controller已经切换到图层了，而且是一个合法状态
                && editController.getInkBrowser().getIntentTranslate()
                && editController.getInkBrowser().isSelectedStrokesNode()) {
            PointF oldPosition = new PointF();
            //原点，只是为了高效，在handleintent中设置了
            PointF targetPosition = editController.getInkBrowser().getIntentFirstPointF();
            oldPosition = targetPosition;
            sendEvent1.setLocation(oldPosition.x, oldPosition.y);
            sendEvent1.setAction(MotionEvent.ACTION_MOVE);
            editController.getInkBrowser().onTouchEvent(sendEvent1);
            sendEvent1.setAction(MotionEvent.ACTION_UP);
            editController.getInkBrowser().onTouchEvent(sendEvent1);
        }
    }

    public void doSelectedMoveToTodo(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
        	if(mPageEditView.inRangeOfView(ev)) {
        		 //controller已经切换到图层了，而且是一个合法状态
                if (editController.getInkBrowser().getIntentTranslate()) {
                	Rect rc = editController.getInkBrowser().getStrokeSelectionBounds();
                	Uri imgurl = editController.getInkBrowser().strokeCopy();
                	if (!rc.isEmpty() && editController.getInkBrowser().isSelectedStrokesNode()) {
                		editController.getInkBrowser().clearSelection();
                		mPageEditView.allTodoTask(imgurl);
                    }
                }
        	}
        }else if(ev.getAction() == MotionEvent.ACTION_MOVE
        		&& editController.getInkBrowser().getIntentTranslate()) {
        	if (editController.getInkBrowser().isSelectedStrokesNode()
        			&& mPageEditView.inRangeOfView(ev)) {
                mPageEditView.setActionPressBackground();
                mPageEditView.invalidate();
            }
            else if (!editController.getInkBrowser().isSelectedStrokesNode()){
                mPageEditView.setActionDisableBackground();
                mPageEditView.invalidate();
            }
            else if (!editController.getInkBrowser().isSelectedStrokesNode()
            		|| !mPageEditView.inRangeOfView(ev)) {
                mPageEditView.setActionNormalBackground();
                mPageEditView.invalidate();
            }
        }
        if (ev.getAction() == MotionEvent.ACTION_UP && mPageEditView.getTodoVisible()){
        	mPageEditView.setActionHideBackground();
        	mPageEditView.invalidate();
        }
        
    }
}
