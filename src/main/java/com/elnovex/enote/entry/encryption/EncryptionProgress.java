/*
 * Encrypts, decrypts or changes the password of one note file or a notepad directory on a worker
 * thread, while a dialog shows progress. The worker writes its output to a sibling temporary copy
 * and then swaps it in with two renames. initView works out the page total, starts the worker and
 * takes a screen-dim wake lock. The worker reports through a Handler with message codes for tip
 * updates, completion, failure and cancel results. Each final message releases the lock, starts a
 * monitor service, closes the dialog and finishes the host activity. Cancel sets the worker's stop
 * flag and starts a second thread that deletes the temporary output. mCurPage and mMaxPage are
 * shared by the UI thread, the worker and the cancel thread.
 */
package com.elnovex.enote.entry.encryption;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnovex.enote.shared.R;
import com.elnovex.enote.draft.widget.EnoteToast;
import com.elnovex.enote.shared.encryption.utils.EncryptInfo;
import com.elnovex.enote.shared.encryption.utils.FileUtil;
import com.elnovex.epen.Libraries;

import java.io.File;

/**
 * Fills the BaseEditDialog hooks: initView sets up and starts the job, doOKButtonJob does nothing,
 * and doCancelButtonJob starts the rollback.
 */
public class EncryptionProgress extends BaseEditDialog {
    private final static String TAG = "EncryptionProgress";

    /**
     * Sits in the source's parent directory as "~" + name + "_temp". The worker's initFiles sets
     * it and the cancel thread reads it. It stays null until initFiles has run.
     */
    private File mEncryptedFileTemp;
    private TextView mTipsView;
    private ProgressBar mProgressLongBar;
    private ProgressBar mProgressCircleBar;

    /**
     * total pages to process
     */
    private int mMaxPage;
    /**
     * Counts pages finished by the worker, and during a cancel it counts temp entries deleted.
     * Both background threads write it, and getTipsString reads it for the tip text.
     */
    private int mCurPage;

    private EncryptionProgressThread mEncryptionProgressThread;

    /**
     * Message codes that mProgressHandler switches on. The five values must stay distinct.
     */
    private final int MSG_ENCRYPTION_COMPLETED = 1;
    private final int MSG_ENCRYPTION_FAIL = 2;
    private final int MSG_UPDATE_TIPS = 3;

    private final int MSG_CANCEL_ENCRYPTED = 4;
    private final int MSG_CANCEL_FAIL = 5;

    /**
     * Becomes true only when the worker's run starts, and goes false when the handler processes
     * any final message. Cancel acts only while this is true.
     */
    private boolean mIsProgressing;

    /**
     * Set true by the cancel thread when it starts, and reset by both cancel-result messages.
     */
    private boolean mIsCanceling;

    /**
     * Built on the worker thread and put into mTipsView by the handler on MSG_UPDATE_TIPS.
     */
    private String mProgressTips;

    /**
     * The old password is used to validate and decrypt for change-password and decryption. It is
     * also passed to the decryption and change-password jobs and to the thumbnail handling.
     */
    private String mOldPassword;
    /**
     * Used as the key for encryption and change-password. It is also sent to the monitor service
     * as the "password" extra on completion.
     */
    private String mNewPassword;

    private String mFilePath;

    /**
     * Per isNotepad, a value of 1 makes the path a directory of pages. Any other value makes it a
     * single file counted as one page.
     */
    private int mCategory;

    private PowerManager.WakeLock mWakeLock;
    private Context mContext;
    /**
     * Compared without regard to case against "dialog_of_encryption", "dialog_of_change_pwd" and
     * "dialog_of_decryption". Any other value gives a null title, null tips and no job.
     * encyptEnoteFile then returns false and the run fails.
     */
    private String mDialogType;
    private Activity mActivity;

    public EncryptionProgress(Context context, Activity activity, String dialogType,
            String oldPassword, String newPassword, String fileToDoPath, int category) {
        super(context, R.layout.dialog_progress);

        mContext = context;
        mActivity = activity;
        mDialogType = dialogType;
        mOldPassword = oldPassword;
        mNewPassword = newPassword;
        mFilePath = fileToDoPath;
        mCategory = category;

        // Runs in the constructor, so it has already been called before initView starts the
        // worker.
        Libraries.install(mContext);
    }

    @Override
    public void initView() {
        int width = mContext.getResources().getDimensionPixelSize(
                R.dimen.encryption_progress_dialog_width);
        int height = mContext.getResources().getDimensionPixelSize(
                R.dimen.encryption_progress_dialog_height);

        // Sets the window to a fixed size taken from the two dimension resources.
        this.getWindow().setLayout(width, height);

        // The flags are reset here, but mIsProgressing turns true only inside the worker's run. A
        // cancel tapped before the thread gets going is ignored.
        mIsProgressing = false;
        mIsCanceling = false;
        mTipsView = (TextView) findViewById(R.id.dialog_progress_tips);
        mProgressLongBar = (ProgressBar) findViewById(R.id.progress_long_bar);
        mProgressCircleBar = (ProgressBar) findViewById(R.id.progress_circle_bar);

        // Only the Cancel button does anything, because doOKButtonJob is empty.
        mOkButton.setVisibility(View.GONE);

        mProgressCircleBar.setVisibility(View.GONE);

        initTitle();

        // Must come before setMax and before the worker starts, because run commits only when
        // mCurPage reaches this mMaxPage.
        setMaxPage();
        mProgressLongBar.setMax(mMaxPage);

        Intent serviceIntent = new Intent();
        serviceIntent.setPackage("com.elnovex.enote");
        serviceIntent.setAction("com.elnovex.enote.PAGE_MONITOR");

        // Starts the job straight away. Its results reach the dialog only through mProgressHandler
        // messages.
        mEncryptionProgressThread = new EncryptionProgressThread();
        mEncryptionProgressThread.start();

        // Together with the empty onBackPressed, this means the dialog closes only through a
        // handler message or a cancel with no pages done.
        setCanceledOnTouchOutside(false);

        // The lock is held from here until exitDialog or exitDialogForComplete releases it.
        createWakeLock();
    }

    @Override
    public void doOKButtonJob() {
        // do nothing
    }

    @Override
    public void doCancelButtonJob() {
        Log.i(TAG, "mIsProgressing = " + mIsProgressing + " , mIsCanceling = " + mIsCanceling);
        // Acts only while the worker is running and no rollback has begun. mIsCanceling turns true
        // only once the cancel thread actually runs.
        if (mIsProgressing && !mIsCanceling) {
            Log.i(TAG, "doCancelButtonJob===============");
            if (mEncryptionProgressThread != null) {
                mEncryptionProgressThread.setStopFlag();
            }
            // Hides the button row so Cancel cannot be pressed again during the rollback.
            findViewById(R.id.dialog_progress_buttons).setVisibility(View.GONE);
            setTitle(R.string.dialog_cancel_title);
            mTipsView.setText(R.string.dialog_cancel_encrypted);

            // If pages are done, the bar is rescaled to count down their deletion. For example,
            // cancelling at mCurPage 3 of 10 sets the max to 3 and the progress to 0. With zero
            // pages done there is nothing to roll back, so the result is RESULT_CANCELED and the
            // dialog exits at once.
            if (mCurPage > 0) {
                mMaxPage = mCurPage;
                mCurPage = 0;

                mProgressLongBar.setMax(mMaxPage);
                mProgressLongBar.setProgress(0);

                // A Thread object can be started only once, so this path must be reached at most
                // once per dialog. The hidden buttons and the mIsCanceling check ensure that.
                mCancelProgressThread.start();

            }
            else {
                mActivity.setResult(Activity.RESULT_CANCELED);
                exitDialog();
            }

        }
    }

    /**
     * Swallowing the back key keeps a running job from being left through back navigation.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    /**
     * Picks the title from the dialog type. An unrecognised type clears the title.
     */
    private void initTitle() {
        if ("dialog_of_encryption".equalsIgnoreCase(mDialogType)) {
            setTitle(R.string.label_encryption);
        }
        else if ("dialog_of_change_pwd".equalsIgnoreCase(mDialogType)) {
            setTitle(R.string.label_change_password);
        }
        else if ("dialog_of_decryption".equalsIgnoreCase(mDialogType)) {
            setTitle(R.string.label_decryption);
        }
        else {
            setTitle(null);
        }
    }

    /**
     * For a notepad, the total is the page count EncryptInfo reads from the directory. For
     * example, 5 pages means the worker must reach mCurPage 5 to commit. A single file always
     * counts as 1.
     */
    private void setMaxPage() {
        if (isNotepad(mCategory)){
            mMaxPage = EncryptInfo.getPageCountOfNote(new File(mFilePath));
        }else{
            mMaxPage = 1;
        }
    }

    private void createWakeLock() {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // A screen-dim lock keeps the screen on, dimmed, while the job runs.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                EncryptionProgress.class.getSimpleName());
        // Because it is not reference-counted, one release undoes the acquire however the exit
        // path is reached.
        mWakeLock.setReferenceCounted(false);

        mWakeLock.acquire();
    }

    private void releaseWakeLock() {
        // The null check covers exits that happen before initView has created the lock.
        if (mWakeLock != null) {
            mWakeLock.release();
        }
    }

    /**
     * Shared by the failure and cancel paths. It restarts the monitor service through an explicit
     * component with no password, then closes the dialog and finishes the activity if there is
     * one.
     */
    private void exitDialog() {
        Log.i(TAG, "exitDialog========= ");

        releaseWakeLock();

        Intent service = new Intent();
        service.setComponent(new ComponentName("com.elnovex.enote",
                "com.elnovex.enote.notepad.logic.monitor.service.MonitorService"));
        mContext.startService(service);
        EncryptionProgress.this.cancel();
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * Same as exitDialog, except that the monitor service also gets mNewPassword as the "password"
     * extra.
     */
    private void exitDialogForComplete() {
        Log.i(TAG, "exitDialogForComplete========= ");

        releaseWakeLock();

        Intent service = new Intent();
        service.setComponent(new ComponentName("com.elnovex.enote",
                "com.elnovex.enote.notepad.logic.monitor.service.MonitorService"));
        service.putExtra("password", mNewPassword);
        mContext.startService(service);

        EncryptionProgress.this.cancel();
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * Builds "current/total" from plural resources, choosing the current-page plural by dialog
     * type. For example, change-password at page 2 of 5 formats curPageChangePwd (quantity 2) with
     * 2, then adds "/" and maxPage (quantity 5) formatted with 5. An unknown type returns null.
     */
    private String getTipsString(String type) {
        String maxPageStr = mContext.getResources().getQuantityString(R.plurals.maxPage, mMaxPage);
        String strResult = null;
        if ("dialog_of_encryption".equalsIgnoreCase(type)) {
            String curNum = String.format(mContext.getResources().getQuantityString(R.plurals.curPage, mCurPage),
                    mCurPage);
            strResult = curNum + "/" + String.format(maxPageStr, mMaxPage);
        }
        else if ("dialog_of_change_pwd".equalsIgnoreCase(type)) {
            String curNum = String.format(mContext.getResources().getQuantityString(R.plurals.curPageChangePwd,
                    mCurPage), mCurPage);
            strResult = curNum + "/" + String.format(maxPageStr, mMaxPage);
        }
        else if ("dialog_of_decryption".equalsIgnoreCase(type)) {
            String curNum = String.format(mContext.getResources().getQuantityString(R.plurals.curPageDecryption,
                    mCurPage), mCurPage);
            strResult = curNum + "/" + String.format(maxPageStr, mMaxPage);
        }

        return strResult;
    }

    /**
     * Puts the type's label in front of the generic failure text. An unknown type gives the
     * failure text alone.
     */
    private String getFailString() {
        StringBuilder sbResult = new StringBuilder();
        if ("dialog_of_encryption".equalsIgnoreCase(mDialogType)) {
            sbResult.append(mContext.getString(R.string.label_encryption));
        }
        else if ("dialog_of_change_pwd".equalsIgnoreCase(mDialogType)) {
            sbResult.append(mContext.getString(R.string.label_change_password));
        }
        else if ("dialog_of_decryption".equalsIgnoreCase(mDialogType)) {
            sbResult.append(mContext.getString(R.string.label_decryption));
        }
        sbResult.append(mContext.getString(R.string.dialog_operate_fail));

        return sbResult.toString();
    }

    /**
     * Puts the type's label in front of the cancel-success text. An unknown type gives that text
     * alone.
     */
    private String getCancelSuccessString() {
        StringBuilder sbResult = new StringBuilder();
        if ("dialog_of_encryption".equalsIgnoreCase(mDialogType)) {
            sbResult.append(mContext.getString(R.string.label_encryption));
        }
        else if ("dialog_of_change_pwd".equalsIgnoreCase(mDialogType)) {
            sbResult.append(mContext.getString(R.string.label_change_password));
        }
        else if ("dialog_of_decryption".equalsIgnoreCase(mDialogType)) {
            sbResult.append(mContext.getString(R.string.label_decryption));
        }
        sbResult.append(mContext.getString(R.string.cancel_operate_success));

        return sbResult.toString();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the dialog. Toasts,
     * result setting and exits therefore run there and not on the worker.
     */
    private Handler mProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ENCRYPTION_COMPLETED:
                    mIsProgressing = false;

                    Intent data = new Intent();

                    // mFilePath now names the swapped-in result. The extra holds the directory
                    // name, or for a file the name from FileUtil.getFirstFileName.
                    data.putExtra("file_name", getFileName(new File(mFilePath)));

                    mActivity.setResult(Activity.RESULT_OK, data);

                    exitDialogForComplete();
                    break;
                case MSG_ENCRYPTION_FAIL:
                    mIsProgressing = false;
                    EnoteToast.show(mContext, getFailString());
                    exitDialog();
                    break;
                case MSG_UPDATE_TIPS:
                    mTipsView.setText(mProgressTips);
                    break;
                case MSG_CANCEL_ENCRYPTED:
                    mIsProgressing = false;
                    mIsCanceling = false;
                    EnoteToast.show(mContext, getCancelSuccessString());
                    exitDialog();
                    break;
                case MSG_CANCEL_FAIL:
                    mIsProgressing = false;
                    mIsCanceling = false;
                    Log.i(TAG, mDialogType + " cancel fail");
                    exitDialog();
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Does the actual work: prepare the temp path, process each page into it, then swap it in
     * place of the source only if every page succeeded.
     */
    private class EncryptionProgressThread extends Thread {
        /**
         * Set from the UI thread by doCancelButtonJob. It is checked before each directory entry
         * and again before any commit.
         */
        private boolean stopFlag = false;
        /**
         * The source path. After a successful swap it names the new result, which is then used for
         * the thumbnail update.
         */
        private File encryptedFile;

        public void setStopFlag() {
            this.stopFlag = true;
        }

        /**
         * For example, a directory "Trip" gets "~Trip_temp" in the same parent. A file uses
         * FileUtil.getFirstFileName, falling back to the raw name when that is empty.
         */
        private void initFiles() {
            encryptedFile = new File(mFilePath);

            String fName = null;
            if (encryptedFile.isDirectory()) {
                fName = encryptedFile.getName();

            }
            else {
                fName = FileUtil.getFirstFileName(encryptedFile.getName());
            }
            if (TextUtils.isEmpty(fName)) {
                fName = encryptedFile.getName();
            }

            mEncryptedFileTemp = new File(encryptedFile.getParent(), getTempName(fName));
            // A leftover temp from an earlier run is deleted only when its parent path is not a
            // substring of EncryptInfo.ENOTE_HOME.
            if (mEncryptedFileTemp.exists()) {
                if (!EncryptInfo.ENOTE_HOME.contains(mEncryptedFileTemp.getParent())) {
                    Log.i(TAG, "mEncryptedFileTemp.getParent() ="
                            + mEncryptedFileTemp.getParent());
                    Log.i(TAG, "mEncryptedFileTemp exist! clear it  ");
                    clearFiles(mEncryptedFileTemp);
                }
            }
            Log.d(TAG, "encryptedFile = " + encryptedFile);
            Log.d(TAG, "mEncryptedFileTemp = " + mEncryptedFileTemp);
        }

        /**
         * if the file is with passwords
         *
         * @param file
         * @return true: is with passwords else :false
         */
        private boolean isFileWithPwds(File file,String password) {
            // A true result stops the job. For encryption, it means the page is already encrypted.
            // For change-password or decryption, it means the page is encrypted and the old
            // password fails validation; an unencrypted page gives false. An unknown type also
            // gives false.
            boolean isWithPwds = true;
            if ("dialog_of_encryption".equalsIgnoreCase(mDialogType)) {
                isWithPwds =EncryptionHelper.isEncrypted(file);
            }
            else if ("dialog_of_change_pwd".equalsIgnoreCase(mDialogType)
                    || "dialog_of_decryption".equalsIgnoreCase(mDialogType)) {
                if (EncryptionHelper.isEncrypted(file)) {
                    isWithPwds = !EncryptionHelper.validate(file,password);
                }
            }
            else {
                isWithPwds = false;
            }

            return isWithPwds;
        }

        /**
         * Runs the job that matches the dialog type. On success it bumps mCurPage and posts a tip
         * update. On failure it zeroes mCurPage, so run's mCurPage >= mMaxPage check fails
         * whenever mMaxPage is positive.
         */
        private boolean encyptEnoteFile(File srcFile, File targetFile) {
            boolean isSuccess = false;

            if ("dialog_of_encryption".equalsIgnoreCase(mDialogType)) {
                isSuccess=doEncryptionJob(srcFile, targetFile,
                        mNewPassword);
            }
            else if ("dialog_of_change_pwd".equalsIgnoreCase(mDialogType)) {
                isSuccess = doChangePwdJob(srcFile, targetFile,
                        mOldPassword,
                        mNewPassword);
            }
            else if ("dialog_of_decryption".equalsIgnoreCase(mDialogType)) {
                isSuccess = doDecryptionJob(srcFile, targetFile,
                        mOldPassword);
            }

            if (!isSuccess) {
                Log.d(TAG, mDialogType + " , isSuccess = " + isSuccess);

                mCurPage = 0;

            }
            else {
                mCurPage++;
                // set progress
                mProgressLongBar.setProgress(mCurPage);
                mProgressTips = getTipsString(mDialogType);

                mProgressHandler.sendEmptyMessage(MSG_UPDATE_TIPS);
            }

            return isSuccess;
        }

        /**
         * Builds the temp directory entry by entry. Non-empty .note pages are processed, the
         * ".bookinfo" and "~cache" files and the ".recorder" directory are copied, and entries
         * matching none of these are not carried into the temp. The stop flag is checked before
         * every entry.
         */
        private void encyptForNotePad(){
            try {
                mEncryptedFileTemp.mkdir();

            } catch (Exception e) {
                e.printStackTrace();
                doFailJob();

            }

            File[] subFiles = encryptedFile.listFiles();

            if (subFiles != null && subFiles.length > 0) {

                for (File subFile : subFiles) {
                    Log.d(TAG, "file = " + subFile);
                    if (this.stopFlag) {
                        clearFiles(mEncryptedFileTemp);

                        return;
                    }
                    String name =subFile.getName();
                    String path = mEncryptedFileTemp.getPath() + "/" + name;
                    File currentTarget = new File(path);

                    if (isNotePageFile(subFile)) {

                        // Checked before each page is processed. One failing page opens the
                        // notebook maintenance screen for the whole directory and fails the job.
                        if (isFileWithPwds(subFile,mOldPassword)) {
                            Log.i(TAG, "note with two or more passwords");
                            goToRecoveryPwd(encryptedFile);
                            doFailJob();
                            return;
                        }

                        // doFailJob has already posted the failure and deleted the temp. The break
                        // returns to run, which sees mCurPage at 0 and does not commit.
                        if (!encyptEnoteFile(subFile, currentTarget)) {
                            doFailJob();

                            break;
                        }

                    }
                    else if (isNoteDataFile(subFile.getName())) {
                        // Copied unchanged, and not counted toward mCurPage.
                        if (!FileUtil.copyFile(subFile, currentTarget)) {
                            Log.d(TAG, "copy hidden file  fail !" + subFile.getPath());
                            doFailJob();

                            break;
                        }
                    }
                    else if (isNoteDataDir(subFile.getName())) {

                        if (!FileUtil.copyDir(subFile, currentTarget)) {
                            Log.d(TAG, "copy hidden file  fail !" + subFile.getPath());
                            doFailJob();

                            break;
                        }
                    }

                }

            }
        }

        /**
         * Zeroes the count, deletes the temp output and posts MSG_ENCRYPTION_FAIL, so the handler
         * shows a toast and exits.
         */
        private void doFailJob() {
            mCurPage = 0;
            clearFiles(mEncryptedFileTemp);
            mProgressHandler.sendEmptyMessage(MSG_ENCRYPTION_FAIL);
        }

        @Override
        public void run() {
            // Set here so the cancel button starts working only once the job is actually underway.
            mIsProgressing = true;
            initFiles();

            if (isNotepad(mCategory)) {
                encyptForNotePad();
            }else{
                // For a single file, the temp path itself is the output file of the job.
                File target = new File(mEncryptedFileTemp.getPath());
                if (!encyptEnoteFile(encryptedFile, target)) {
                    doFailJob();
                    return;
                }
                // A cancel that arrives while the single file was being processed discards the
                // output.
                if (this.stopFlag) {
                    clearFiles(mEncryptedFileTemp);

                    return;
                }
            }

            // Commits only when every page is counted. For example, with 4 pages all 4 must
            // succeed; a run stopped after 2 leaves 2 < 4 and takes the else branch. The stop flag
            // is checked again because the last page may have finished after a cancel.
            if (mCurPage >= mMaxPage) {

                if (this.stopFlag) {
                    clearFiles(mEncryptedFileTemp);

                    return;
                }

                Log.d(TAG, "progress finish and mEncryptedFileTemp = " + mEncryptedFileTemp);
                String fName = getFileName(new File(mFilePath));
                if (TextUtils.isEmpty(fName)) {
                    fName = encryptedFile.getName();
                }

                // Keeps the trailing slash, so the backup sits in the same parent as the source.
                String parentPath = getParentPath(mFilePath);
                // The source is moved aside to "~" + name + "_old". A stale copy is deleted first,
                // unless its parent path is a substring of EncryptInfo.ENOTE_HOME.
                File encryptedFileOld = new File(parentPath, getOldName(fName));
                if (encryptedFileOld.exists()) {
                    if (!EncryptInfo.ENOTE_HOME.contains(encryptedFileOld.getParent())) {
                        Log.i(TAG, "encryptedFileOld.getParent() = " + encryptedFileOld.getParent());
                        Log.i(TAG, "encryptedFileOld exist! clear it  ");
                        clearFiles(encryptedFileOld);
                    }

                }
                // First rename of the swap. If it fails, the source stays where it was; leftovers
                // are deleted and the temp is removed by doFailJob.
                boolean isSuccess = encryptedFile.renameTo(encryptedFileOld);
                Log.i(TAG, "reNameRet = " + isSuccess);

                if (!isSuccess) {
                    clearFiles(encryptedFileOld);
                    mCurPage = 0;
                    mMaxPage = 0;
                    doFailJob();
                    return;
                }

                // Second rename: the temp takes the source's original path.
                isSuccess = mEncryptedFileTemp.renameTo(encryptedFile);

                Log.i(TAG, "reNameRet2 = " + isSuccess);

                // If the second rename fails, the source is moved back to its own name and the
                // temp is deleted.
                if (!isSuccess) {
                    encryptedFileOld.renameTo(encryptedFile);
                    mCurPage = 0;
                    mMaxPage = 0;
                    doFailJob();
                    return;
                }

                // The backup is deleted only after the new copy is in place. Until then, either
                // the source path or its "_old" copy holds the original data.
                clearFiles(encryptedFileOld);

                // Thumbnails are updated only for notepads, and only against the directory that
                // has just been committed.
                if (isNotepad(mCategory)){
                    encryptionForThumb(encryptedFile, mOldPassword, mNewPassword, mDialogType);
                }

                mCurPage = 0;
                mMaxPage = 0;

                // Counters are zeroed before this message, and the handler then returns the file
                // name and exits.
                mProgressHandler.sendEmptyMessage(MSG_ENCRYPTION_COMPLETED);
            }
            else {
                // This branch sends no message of its own. A failure has already posted one, and a
                // cancel leaves the result to the cancel thread.
                clearFiles(mEncryptedFileTemp);
            }

        }

    }

    /**
     * Returns the path up to and including the last slash. For example, "/a/b/c" gives "/a/b/". It
     * returns null for a null path, a path with no slash, or a path whose only slash is at index
     * 0, such as "/c".
     */
    private String getParentPath(String fullPath) {

        if (fullPath != null) {
            int last = fullPath.lastIndexOf("/");
            if (last > 0 && last < fullPath.length()) {
                return fullPath.substring(0, last + 1);
            }
        }

        return null;
    }

    /**
     * Returns null for a null file. Otherwise it gives the directory name, or for a file the name
     * from FileUtil.getFirstFileName.
     */
    private String getFileName(File file) {
        String fName = null;
        if (file != null) {
            if (file.isDirectory()) {
                fName = file.getName();

            }
            else {
                fName = FileUtil.getFirstFileName(file.getName());
            }

        }

        return fName;
    }

    /**
     * For example, "Trip" becomes "~Trip_temp". An empty or null name gives an empty string.
     */
    private String getTempName(String fName) {
        StringBuilder sbResult = new StringBuilder();
        if (!TextUtils.isEmpty(fName)) {

            sbResult.append("~").append(fName).append("_temp");

        }

        return sbResult.toString();
    }

    /**
     * For example, "Trip" becomes "~Trip_old". An empty or null name gives an empty string.
     */
    private String getOldName(String fName) {
        StringBuilder sbResult = new StringBuilder();
        if (!TextUtils.isEmpty(fName)) {

            sbResult.append("~").append(fName).append("_old");

        }
        return sbResult.toString();
    }

    private boolean isNotePageFile(File file) {
        if (file != null) {
            String path = file.getPath();
            // File.length() is 0 for an empty or missing file, so only pages with content and a
            // ".note" ending count.
            if (file.length() > 0 && path != null && path.endsWith(".note")) {

                return true;

            }
            else {
                return false;

            }

        }
        else {
            return false;
        }

    }

    /**
     * Matches only the exact names ".bookinfo" and "~cache", with case counting.
     */
    private boolean isNoteDataFile(String name) {

        if (TextUtils.isEmpty(name)) {

            return false;

        }
        else if (".bookinfo".equals(name) || "~cache".equals(name)) {

            return true;

        }
        else {
            return false;
        }

    }

    /**
     * Matches only the exact name ".recorder".
     */
    private boolean isNoteDataDir(String name) {
        if (TextUtils.isEmpty(name)) {

            return false;

        }
        else if (".recorder".equals(name)) {

            return true;

        }
        else {
            return false;
        }

    }

    private void clearFiles(File file) {
        if (file != null) {
            // A null file is ignored. The actual deletion is done by FileUtil.delete.
            FileUtil.delete(file);
        }

    }

    /**
     * Only the value 1 counts as a notepad.
     */
    private boolean isNotepad(int category) {
        if (category == 1) {
            return true;
        }
        else {
            return false;

        }
    }

    private boolean doEncryptionJob(File encryptedFile, File targetFile, String password) {
        boolean encryptRet = false;
        Log.i(TAG, "encryptedFile = " + encryptedFile);
        Log.i(TAG, "targetFile = " + targetFile);
        // A null file or an empty password returns false without calling EncryptionHelper, and the
        // caller treats that as failure.
        if (encryptedFile == null || targetFile == null || TextUtils.isEmpty(password)) {
            encryptRet = false;
        }
        else {

            encryptRet = EncryptionHelper.encrypt(encryptedFile, targetFile, password);
        }

        return encryptRet;

    }

    private boolean doChangePwdJob(File encryptedFile, File targetFile, String oldPassword,
            String newPassword) {
        boolean encryptRet = false;
        // Before the call, only the source and the two passwords are checked.
        if (encryptedFile == null || TextUtils.isEmpty(oldPassword)
                || TextUtils.isEmpty(newPassword)) {
            encryptRet = false;
        }
        else {
            encryptRet = EncryptionHelper.changePassword(encryptedFile, oldPassword, targetFile, newPassword);
        }

        return encryptRet;

    }

    private boolean doDecryptionJob(File decryptedFile, File targetFile, String password) {
        boolean decryptRet = false;
        Log.i(TAG, "decryptedFile = " + decryptedFile);
        Log.i(TAG, "targetFile = " + targetFile);
        // A null file or an empty password returns false without calling EncryptionHelper.
        if (decryptedFile == null || targetFile == null || TextUtils.isEmpty(password)) {
            Log.i(TAG, "doDecryptionJob file is null ");
            decryptRet = false;
        }
        else {

            decryptRet = EncryptionHelper.decrypt(decryptedFile, targetFile, password);
        }

        return decryptRet;

    }

    /**
     * Written by the worker and cancel threads and by the handler; this reads the current value.
     */
    public boolean getIsProgressing() {
        return mIsProgressing;
    }

    public boolean getIsCanceling() {
        return mIsCanceling;
    }

    /**
     * Deletes the files already written to the temp location, counting each deletion on the bar.
     * MSG_CANCEL_ENCRYPTED is sent when no deletion failed, whatever the count reached.
     */
    private Thread mCancelProgressThread = new Thread(new Runnable() {

        @Override
        public void run() {
            // Set here, not in doCancelButtonJob, so the flag goes true only once this thread
            // runs.
            mIsCanceling = true;
            boolean isCancelFail = false;
            // Null means initFiles never ran, so nothing was written and the cancel counts as a
            // success.
            if (mEncryptedFileTemp == null) {
                mCurPage = 0;
                mProgressHandler.sendEmptyMessage(MSG_CANCEL_ENCRYPTED);

                return;
            }
            else {
                // All three dialog types go through the same deletion.
                if ("dialog_of_encryption".equalsIgnoreCase(mDialogType)
                        || "dialog_of_change_pwd".equalsIgnoreCase(mDialogType)
                        || "dialog_of_decryption".equalsIgnoreCase(mDialogType)) {
                    // For a directory, each direct child is deleted with File.delete, which
                    // returns false for a directory that is not empty. A copied ".recorder"
                    // directory with contents would therefore end the loop as a cancel failure.
                    if (mEncryptedFileTemp.isDirectory()) {
                        File[] files = mEncryptedFileTemp.listFiles();
                        if (files != null && files.length > 0) {
                            for (File file : files) {
                                if (file != null) {
                                    boolean isDeleteSuccess = false;
                                    if (file.exists()) {
                                        isDeleteSuccess = file.delete();
                                    }
                                    else {
                                        isDeleteSuccess = true;
                                    }
                                    if (!isDeleteSuccess) {
                                        // delete fail
                                        mCurPage = 0;
                                        // Break only leaves the loop. The check below then sees
                                        // the recorded failure and sends nothing more.
                                        isCancelFail = true;
                                        mProgressHandler.sendEmptyMessage(MSG_CANCEL_FAIL);
                                        break;
                                    }
                                    else {
                                        mCurPage++;
                                        // set progress
                                        mProgressLongBar.setProgress(mCurPage);
                                    }
                                }
                            }

                        }
                        else {
                            // An empty or unlistable temp directory has nothing to delete, so the
                            // cancel succeeds at once.
                            mCurPage = 0;
                            mProgressHandler.sendEmptyMessage(MSG_CANCEL_ENCRYPTED);

                            return;
                        }

                    }
                    else {
                        // For a single file there is one deletion, and a temp that does not exist
                        // counts as deleted.
                        boolean isDeleteSuccess = false;
                        if (mEncryptedFileTemp.exists()) {
                            isDeleteSuccess = mEncryptedFileTemp.delete();
                        }
                        else {
                            isDeleteSuccess = true;
                        }
                        if (isDeleteSuccess) {
                            mCurPage++;
                        }
                        else {
                            isCancelFail = true;
                            mCurPage = 0;
                            mProgressHandler.sendEmptyMessage(MSG_CANCEL_FAIL);
                        }

                        // set progress
                        mProgressLongBar.setProgress(mCurPage);

                    }

                    // Sends success only when no deletion failed. A failure has already posted
                    // MSG_CANCEL_FAIL.
                    if (!isCancelFail) {
                        mCurPage = 0;
                        mMaxPage = 0;
                        mProgressHandler.sendEmptyMessage(MSG_CANCEL_ENCRYPTED);

                        return;
                    }

                }
            }

        }

    });

    /**
     * this function is just for thumb update
     **/
    private void encryptionForThumb(File file, String mOldPassword, String mNewPassword,
            String mDialogType) {
        Log.d(TAG, "encryptionForThumb and file = " + file);
        // The parameters share the fields' names and hide them, so the body uses the values passed
        // in.
        if (file == null) {
            return;

        }
        else if (file.isDirectory()) {
            // Applies only to non-empty .note pages. For a password change, each thumbnail is
            // re-encrypted only when decrypting it with the old password returns true.
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File temFile : files) {
                    if (temFile != null) {
                        if (isNotePageFile(temFile)) {
                            if ("dialog_of_encryption".equalsIgnoreCase(mDialogType)) {
                                //add key  in thumbnail file
                                BackgroundDataAccess.encryptThumbFor(temFile, mNewPassword);
                            }
                            else if ("dialog_of_change_pwd".equalsIgnoreCase(mDialogType)) {
                                if (BackgroundDataAccess.decryptThumbFor(temFile, mOldPassword)) {
                                    BackgroundDataAccess.encryptThumbFor(temFile, mNewPassword);
                                }

                            }
                            else if ("dialog_of_decryption".equalsIgnoreCase(mDialogType)) {
                                BackgroundDataAccess.decryptThumbFor(temFile, mOldPassword);
                            }

                        }

                    }

                }

            }

        }
        else {
            // A plain file gets the same per-type thumbnail handling as a single page.
            if ("dialog_of_encryption".equalsIgnoreCase(mDialogType)) {
                BackgroundDataAccess.encryptThumbFor(file, mNewPassword);
            }
            else if ("dialog_of_change_pwd".equalsIgnoreCase(mDialogType)) {
                if (BackgroundDataAccess.decryptThumbFor(file, mOldPassword)) {
                    BackgroundDataAccess.encryptThumbFor(file, mNewPassword);
                }

            }
            else if ("dialog_of_decryption".equalsIgnoreCase(mDialogType)) {
                BackgroundDataAccess.decryptThumbFor(file, mOldPassword);
            }

        }

    }

    private void goToRecoveryPwd(File recoveryFile) {
        //enter recoveryPwd
        if (recoveryFile == null || !recoveryFile.exists()) {

        }
        else {
            // Opens the notebook maintenance screen through an implicit action, passing the
            // notebook's absolute path. Nothing happens if the file is null or missing.
            Intent startRecoveryPwdIntent = new Intent(
                    "com.elnovex.enote.NOTE_BOOK_MAINTAIN");
            startRecoveryPwdIntent.putExtra("note_book_path",
                    recoveryFile.getAbsolutePath());
            try {
                mContext.startActivity(startRecoveryPwdIntent);
            }
            catch (ActivityNotFoundException e) {
                // With no matching activity, the exception is only printed, and the worker goes on
                // to doFailJob.
                e.printStackTrace();
            }

        }

    }
}
