/*
 * Copies or moves a list of page files into a target notebook folder on a background thread,
 * showing progress in a dialog-style screen. onCreate reads the extras and binds the views.
 * onResume either asks for the target book's password or starts the single worker thread. For each
 * page, the worker derives the next destination name from the previous one, copies the page with
 * any needed decryption, re-keying or encryption, and posts progress to the UI handler. On finish
 * or cancel it broadcasts completion, starts the monitor service, notifies the widget and closes;
 * the shared isCancle flag is set by the cancel button and onPause.
 */
package com.lornevan.enote.notepad.ui.dialog;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.logic.PageNumberGenerator;
import com.lornevan.enote.notepad.logic.data.BookFilesManager;
import com.lornevan.enote.notepad.utils.EncryptHelper;
import com.lornevan.enote.notepad.utils.FileUtils;
import com.lornevan.enote.notepad.utils.PageUtils;
import com.lornevan.enote.notepad.utils.StringUtils;
import com.lornevan.enote.notepad.widget.ENoteToast;
import com.elnovex.osenv.Environment;

import java.io.File;
import java.util.ArrayList;

public class MovingPageDialog extends Activity {

    private static final String TAG = "MovingPageDialog";
    /**
     * Handler message codes: UPDATE_VIEW_MSG carries the count of pages done in obj, while
     * MOVE_FINISH_MSG carries an ignored 0.
     */
    private static final int UPDATE_VIEW_MSG = 100001;
    private static final int MOVE_FINISH_MSG = 100000;
    /**
     * Broadcast on finish, with key_move_duplicate telling receivers whether sources were kept.
     */
    public static final String MOVE_FINISHED_NOTIFY_ACTION = "eben.intent.action.MOVE_FINISHED";
    private static final int REQUEST_PASSWORD_CODE = 100002;
    /**
     * Checked by the worker only between pages, so a page whose copy has started is always
     * completed before the worker stops.
     */
    private boolean isCancle = false;
    private TextView moveCount;
    private TextView msg;
    private ProgressBar progressBar;
    /**
     * True keeps the source pages (duplicate), false deletes each source after its copy succeeds;
     * it defaults to true when the extra is absent.
     */
    private boolean isMoveDuplicate = true;
    private ArrayList<String> selectedPages;
    private String targetBookName;
    private File targetBookFile;
    private ArrayList<String> oldPaths = new ArrayList<String>();
    private ArrayList<String> newPaths = new ArrayList<String>();
    /**
     * Password of the target book; while it is null or empty, destination pages are written
     * unencrypted.
     */
    private String password = null;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            isCancle = true;
            finish();
        }
    };

    /**
     * Created during activity construction on the main thread, so handleMessage runs there and may
     * touch the progress views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_VIEW_MSG:
                    // The Integer boxed by sendMsg, ranging from 1 to the number of selected
                    // pages.
                    int i = (Integer) msg.obj;
                    updateProgress(i);
                    break;
                case MOVE_FINISH_MSG:
                    ENoteToast.show(MovingPageDialog.this, R.string.move_finish);
                    movePageFinish();
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moving_page_dialog);
        setTitle(R.string.moving_page_title);

        getData(getIntent());
        bindView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isCancle = false;
        File file = BookFilesManager.findNoteBookFile(targetBookName, 1);
        // If the password screen returns RESULT_OK, onActivityResult stores the password and the
        // next onResume finds it non-empty, so isRequestPassword returns false and the thread
        // starts.
        if (isRequestPassword(file)) {
            PageUtils.requestPassword(this, file.getPath(), REQUEST_PASSWORD_CODE);
        } else if (movePage.getState() == Thread.State.NEW) {
            // movePage is a single Thread object, so it is started only once. A later onResume
            // leaves the already started thread to carry on.
            movePage.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isCancle = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a cancelled password prompt, closes the
        // dialog before any page is copied.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        switch (requestCode) {
            case REQUEST_PASSWORD_CODE:
                password = data.getStringExtra("password");
                break;
        }
    }

    /**
     * Returns true only for an encrypted book when no password is stored and the intent's password
     * extra fails validation; a valid extra is cached in password, so later calls return false.
     */
    private boolean isRequestPassword(File book) {
        if (EncryptHelper.isEncrypted(book)) {
            if (StringUtils.isEmpty(password)) {
                if (!(EncryptHelper.validate(book, getIntent().getStringExtra("password")))) {
                    return true;
                }
                password = getIntent().getStringExtra("password");
            }
        }
        return false;
    }

    /**
     * Runs movePages off the UI thread, because page copying and encryption are file work.
     */
    private Thread movePage = new Thread() {

        @Override
        public void run() {
            oldPaths.clear();
            newPaths.clear();
            movePages();
        }

    };

    private void getData(Intent intent) {
        isMoveDuplicate = intent.getBooleanExtra("key_move_duplicate", true);
        targetBookName = intent.getStringExtra("key_move_target_book_name");
        // Destination directory for the copied pages, SCAN_ROOT_FOLDER joined with the book name.
        targetBookFile = new File(PathDef.SCAN_ROOT_FOLDER, targetBookName);
        selectedPages = intent.getStringArrayListExtra("key_move_data");
    }

    private void bindView() {
        moveCount = (TextView) findViewById(R.id.moving_page_count);
        moveCount.setText(getString(R.string.moving_page_progress, 0, selectedPages.size()));
        msg = (TextView) findViewById(R.id.moving_page_msg);
        int resId = isMoveDuplicate ? R.string.moving_page_msg_2 : R.string.moving_page_msg_1;
        msg.setText(getString(resId, targetBookName));
        progressBar = (ProgressBar) findViewById(R.id.moving_page_progressBar);
        // The bar's maximum equals the page count, so the final progress value of size fills it.
        progressBar.setMax(selectedPages.size());
        progressBar.setProgress(0);
        findViewById(R.id.moving_page_cancle).setOnClickListener(clickListener);
    }

    private void updateProgress(int pro) {
        progressBar.setProgress(pro);
        moveCount.setText(getString(R.string.moving_page_progress, pro, selectedPages.size()));
    }

    /**
     * Boxes the progress into obj and queues the message to the UI thread; it is called from the
     * worker.
     */
    private void sendMsg(int msgCode, int progress) {
        final Message message = handler.obtainMessage(msgCode);
        message.obj = progress;
        handler.sendMessage(message);
    }

    /**
     * 存放多页
     */
    private void movePages() {
        // pageName chains the destination names: the first comes from the target book's last page
        // and each later one from the page just written, so three selected pages get three
        // successive appended names.
        String pageName = null;
        File targetFile = findTargetBookLastFile();
        final int size = selectedPages.size();
        for (int i = 0; i < size; i++) {
            if (isCancle) {
                movePageFinish();
                return;
            }
            String originFilePath = selectedPages.get(i);
            if (pageName == null) {
                pageName = PageUtils.getAppendPageFileName(targetFile);
            } else {
                pageName = PageUtils.getAppendPageFileName(new File(targetBookFile, pageName));
            }
            // With no name available the loop stops, the remaining pages are left where they are,
            // and the finish message still closes the dialog.
            if (StringUtils.isEmpty(pageName)) {
                sendMsg(MOVE_FINISH_MSG, 0);
                return;
            }
            File originFile = new File(originFilePath);
            File desFile = new File(targetBookFile, pageName);
            if (isCancle) {
                movePageFinish();
                return;
            }
            executeMovePage(originFile, desFile);// 移动子线程保存当前页
            // Sends i + 1 so the display reads 1 of N after the first page and N of N after the
            // last.
            sendMsg(UPDATE_VIEW_MSG, i + 1);// 页面移动完成一个
        }

        // When BookFilesManager reports fewer than one page after the loop, a new page is created
        // through PageUtils.
        if (BookFilesManager.calcPageCount() < 1) {
            PageUtils.createNewPage(getApplicationContext());
        }
        sendMsg(MOVE_FINISH_MSG, 0);
    }

    /**
     * Picks the copy mode from two facts, the source's encryption and the target password: plain
     * to plain copies, encrypted to plain decrypts with GDef's password, plain to encrypted
     * encrypts with the target password, and encrypted to encrypted copies unchanged when the
     * passwords match or re-keys otherwise.
     */
    private void executeMovePage(File originFile, File desFile) {
        boolean hasPwd = EncryptHelper.isEncrypted(originFile);
        boolean copied;
        if (StringUtils.isEmpty(password)) {
            if (hasPwd) {
                copied = EncryptHelper.decrypt(originFile, desFile, GDef.getPassword());
            } else {
                copied = FileUtils.copyFile(originFile, desFile);
            }
        } else {
            if (hasPwd) {
                if (password.equals(GDef.getPassword())) {
                    copied = FileUtils.copyFile(originFile, desFile);
                } else {
                    copied = EncryptHelper.changePassword(originFile, GDef.getPassword(), desFile, password);
                }
            } else {
                copied = EncryptHelper.encrypt(originFile, desFile, password);
            }
        }
        // The thumbnail is always copied alongside the page. The source is deleted only after both
        // copies, only when the page's copy succeeded, and only when this is a move rather than a
        // duplicate.
        FileUtils.copyFile(PathDef.getRelatedThumbFile(originFile), PathDef.getRelatedThumbFile(desFile));
        if (!isMoveDuplicate && copied) {
            Log.d(TAG, "movePages: " + originFile.getPath());
            originFile.delete();
            Log.d(TAG, "movePages: srcFile.delete() ");
        }
    }

    /**
     * Gives only a seed for PageUtils.getAppendPageFileName: for an empty book it builds a path
     * from getAppendPageNumber(null) that need not exist, otherwise it returns the book's page
     * numbered pageCount.
     */
    private File findTargetBookLastFile() {
        File lastFile = null;
        final int pageCount = BookFilesManager.calcNotePageCount(targetBookName);
        if (pageCount == 0) {
            final String path = Environment.getExternalStorageDirectory().getPath().toString()
                    + PathDef.MYDOC_STORAGE + "/记事本";
            lastFile = new File(path, targetBookName + File.separator
                    + PageNumberGenerator.getAppendPageNumber(null));
        } else {
            lastFile = BookFilesManager.findNoteFile(targetBookName, pageCount);
        }
        return lastFile;
    }

    /**
     * Runs both on normal completion through the handler and from the worker when cancelled, so
     * receivers are notified even for a partial move.
     */
    private void movePageFinish() {
        Intent intent = new Intent(MOVE_FINISHED_NOTIFY_ACTION);
        intent.putExtra("key_move_duplicate", isMoveDuplicate);
        sendBroadcast(intent);
        startPageMonitorService(false);
        Intent widgetIntent = new Intent("com.elnovex.widget.enote.update.movepage");
        widgetIntent.setComponent(new ComponentName("com.elnovex.enote.widget",
                "com.elnovex.enote.widget.appwidget.WidgetProvider"));
        sendBroadcast(widgetIntent);
        finish();
    }

    /**
     * Starts MonitorService by explicit component with the current GDef password and a null path;
     * from Android O it must be started as a foreground service.
     */
    private void startPageMonitorService(boolean isUpdateCurrentFile) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getPackageName(),
                "com.lornevan.enote.notepad.logic.monitor.service.MonitorService"));
        intent.putExtra("password", GDef.getPassword());
        intent.putExtra("path", (String) null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

}
