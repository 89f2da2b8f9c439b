package com.elnovex.enote.draft.function.imports;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.enote.EnoteEditor;
import com.elnovex.enote.draft.enote.undoredo.UndoRedoAction;
import com.elnovex.enote.draft.enote.undoredo.UndoRedoActionList;
import com.elnovex.enote.draft.function.export.ExportProgressDialog;
import com.elnovex.enote.draft.util.UMengAgent;
import com.elnovex.enote.draft.widget.AlertDialog;
import com.elnovex.enote.draft.widget.EnoteToast;
import com.elnovex.enote.draft.widget.MsgDialog;
import com.elnovex.pennable.enote.content.EnoteException;
import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphsCache;

import java.io.File;

public class EDraftImport extends AsyncTask<Void, Integer, UndoRedoActionList> {
    private static final String TAG = "EDraftImport";
    private static final int MAX_IMPORT_WORD_COUNT = 100000;
    private static final int MAX_WARNING_WORD_COUNT = 60000;
    private static final int WARNING_FILE_LENGTH_TXT = 200 * 1024;
    private static final int WARNING_FILE_LENGTH_WORD97 = 500 * 1024;
    private static final int WARNING_FILE_LENGTH_WORD03 = 500 * 1024;
    private static final int DENY_FILE_LENGTH_WORD = 4 * 1024 * 1024;

    private EnoteEditor mEditor;
    private IImportUtil mImportUtil;
    private File mImportFile;
    private Context mContext;
    private EditorHandler mEditorHandler;
    private boolean mRunning;
    private int mWordCount;
    private ExportProgressDialog dialog;

    public EDraftImport(EnoteEditor editor, String path) {
        mEditor = editor;
        mContext = mEditor.getContext();

        mEditorHandler = new EditorHandler();

        if (path == null || path.trim().equals("")) {
            mImportFile = null;
        } else {
            mImportFile = new File(path);
            if (!mImportFile.exists() || mImportFile.isDirectory()) {
                mImportFile = null;
            } else if (mImportFile.getName().toLowerCase().endsWith(".txt")
                   || !mImportFile.getName().contains(".")) {
                mImportUtil = new ImportTxtUtil(mImportFile);
            } else if (mImportFile.getName().toLowerCase().endsWith(".docx")) {
                mImportUtil = new ImportWord03Util(mImportFile);
            } else if (mImportFile.getName().toLowerCase().endsWith(".doc")) {
                mImportUtil = new ImportWord97Util(mImportFile);
            } else {
                Log.e(TAG, "filePath " + mImportFile.getName() + " is illegal!");
                mImportUtil = null;
                return;
            }

            if (mImportFile == null) {
                return;
            }

            dialog = new ExportProgressDialog(mEditor.getContext());
            dialog.setCancelProgressListener(new ExportProgressDialog.CancelProgressListener() {
                @Override
                public void cancelProgress() {
                    mRunning = false;
                    cancelImport();
                }
            });
        }
    }

    public void execute() {
        if (getStatus() != Status.PENDING) {
            new EnoteException("status " + getStatus() + " != Status.PENDING").printStackTrace();
            return ;
        }
        
        if (mEditor == null) {
            return ;
        }
        
        if (mImportFile == null) {
            new MsgDialog.Builder(mEditor.getContext())
                    .setMessage(R.string.import_fail_filenotexist)
                    .setTitle(R.string.import_fail)
                    .show();
            return ;
        }
        
        String name = mImportFile.getName();
        if (!(name.toLowerCase().endsWith(".txt") 
                || name.toLowerCase().endsWith(".doc") 
                || name.toLowerCase().endsWith(".docx"))) {

            new MsgDialog.Builder(mEditor.getContext())
                    .setMessage(mEditor.getContext().getString(R.string.import_fail_filetype)
                    .replace("%s", name))
                    .setTitle(R.string.import_fail)
                    .show();
            return ;
        }
        
        if (checkWordsCount()) {
            return;
        }
        
        if (checkFileLength()) {
            return;
        }
        
        super.execute();
    }

    @Override
    protected void onPreExecute() {
        mRunning = true;
        if (!dialog.isShowing()) {
            dialog.show();
        }
        dialog.setTextInfo(R.string.import_title, String.format(mEditor.getContext()
                .getString(R.string.import_preparing)));
    }

    @Override
    protected UndoRedoActionList doInBackground(Void... params) {
        if (mImportUtil == null) {
            if (mEditorHandler != null && mRunning) {
                Message message = new Message();
                message.what = EditorHandler.FAIL;
                mEditorHandler.sendMessage(message);
            }
            return null;
        }

        dialog.setCancelable(false);
        if (!mImportUtil.open()) {
            if (mEditorHandler != null && mRunning) {
                Message message = new Message();
                message.what = EditorHandler.FAIL;
                mEditorHandler.sendMessage(message);
            }
            return null;
        } else {
            if (ParagraphsCache.getInstance() != null) {
                ParagraphsCache.getInstance().setEnable(false);
            }
            mEditorHandler.obtainMessage(EditorHandler.START).sendToTarget();
        }

        dialog.setCancelable(true);
        dialog.setMaxProgress(mImportUtil.getMaxProgress());
        UndoRedoActionList actionList = new UndoRedoActionList("edraft_undo_redo", false);

        String content;
        mWordCount = 0;
        int lineX = mEditor.getCursorFocusParagraphIndex();
        int index = mEditor.getCursorFocusParagraphOffset();
        try {
            while (!isCancelled()) {
                content = mImportUtil.getNextText();
                Log.d("TAG", "content is " + content == null ? "NULL" : "not null is canceled: " + isCancelled());
                if (content == null) {
                    break;
                }

                content = content.replace('\u0007', ' ')
                        .replace(String.valueOf('\u0015'), "")
                        .replace(String.valueOf('\b'), "")
                        .replace(String.valueOf('\f'), "")
                        .replace(String.valueOf('\r'), "")
                        .replace(String.valueOf('\1'), "")
                        .replace(String.valueOf('\3'), "")
                        .replace(String.valueOf('\4'), "");
                mWordCount += content.length();
                if (mWordCount > MAX_IMPORT_WORD_COUNT) {
                    break;
                }
                
                UndoRedoAction addParaAction = mEditor.makePasteParagraphUndoRedoAction(lineX, index, content);
                actionList.add(addParaAction);
                if (mEditorHandler != null) {
                    Message msg = mEditorHandler.obtainMessage();
                    msg.what = EditorHandler.ADDPARA;
                    msg.obj = addParaAction.getExecuteRunnable();
                    mEditorHandler.sendMessage(msg);
                }
                publishProgress(mImportUtil.getProgress());
                ++lineX;
                index = 0;
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (isCancelled()) {
                Message msg = mEditorHandler.obtainMessage();
                msg.what = EditorHandler.CANCEL;
                msg.obj = actionList;
                mEditorHandler.sendMessage(msg);
                Log.d("TAG", " is canceled: " + isCancelled());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        return actionList;
    }

    @Override
    protected void onPostExecute(UndoRedoActionList result) {
        if (mImportUtil instanceof ImportTxtUtil) {
            UMengAgent.sendImportTxtWordCount(mContext, mWordCount);
        } else {
            UMengAgent.sendImportWordWordCount(mContext, mWordCount);
        }
        
        if (result != null && result.size() != 0) {
            mEditor.addActionList(result, false);
        }
        publishProgress(mImportUtil.getMaxProgress());
        if (mWordCount > MAX_IMPORT_WORD_COUNT) {
            EnoteToast.show(mEditor.getContext(), R.string.import_warning_notall);
        }
        cancelImport();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        dialog.setProgress(values[0]);
    }

    private void cancelImport() {
        cancel(true);
        if (mImportUtil != null) {
            mImportUtil.close();
        }
        dialog.dismiss();
        if (ParagraphsCache.getInstance() != null) {
            ParagraphsCache.getInstance().setEnable(true);
        }
    }

    private boolean checkWordsCount() {
        if (mEditor.getTotalWords() > MAX_WARNING_WORD_COUNT) {
            showTooManyWordsWarningDialog();
            return true;
        }

        return false;
    }
    
    private boolean checkFileLength() {
        boolean isTooLarge = false;
        if (mImportUtil instanceof ImportTxtUtil) {
            if (mImportFile.length() > WARNING_FILE_LENGTH_TXT) {
                isTooLarge = true;
                UMengAgent.onEvent(mContext, "draft_import_txt_too_large");
            }
        } else if (mImportUtil instanceof ImportWord97Util) {
            if (mImportFile.length() > DENY_FILE_LENGTH_WORD) {
                isTooLarge = true;
                showLargeFileDenyDialog(mContext.getString(R.string.import_deny_largefile_docx));
                UMengAgent.onEvent(mContext, "draft_import_word_too_large");
                return true;
            } else if (mImportFile.length() > WARNING_FILE_LENGTH_WORD97) {
                isTooLarge = true;
                UMengAgent.onEvent(mContext, "draft_import_word_too_large");
            }
        } else if (mImportUtil instanceof ImportWord03Util) {
            if (mImportFile.length() > DENY_FILE_LENGTH_WORD) {
                isTooLarge = true;
                showLargeFileDenyDialog(mContext.getString(R.string.import_deny_largefile_docx));
                UMengAgent.onEvent(mContext, "draft_import_word_too_large");
                return true;
            } else if (mImportFile.length() > WARNING_FILE_LENGTH_WORD03) {
                isTooLarge = true;
                UMengAgent.onEvent(mContext, "draft_import_word_too_large");
            }
        }

        if (isTooLarge) {
            Log.w(TAG, "the import file " + mImportFile.getName() + " is too large to import!");
            showLargeFileWarningDialog();
        }

        return isTooLarge;
    }

    private void showTooManyWordsWarningDialog() {
        new AlertDialog.Builder(mEditor.getContext())
                .setMessage(R.string.import_warning_manyword)
                .setTitle(R.string.dialog_title)
                .setIcon(R.drawable.dialog_warning)
                .setPositiveButton(R.string.import_warning_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!checkFileLength()) {// too many words, too large file
                            EDraftImport.super.execute();
                        }
                    }
                })
                .setNegativeButton(R.string.import_warning_cancel, null)
                .show();
    }

    private void showLargeFileWarningDialog() {
        new AlertDialog.Builder(mEditor.getContext())
                .setMessage(R.string.import_warning_largefile)
                .setTitle(R.string.dialog_title)
                .setIcon(R.drawable.dialog_warning)
                .setPositiveButton(R.string.import_warning_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EDraftImport.super.execute();
                    }
                })
                .setNegativeButton(R.string.import_warning_cancel, null)
                .show();
    }

    private void showLargeFileDenyDialog(String message) {
        new AlertDialog.Builder(mEditor.getContext())
                .setMessage(message)
                .setTitle(R.string.dialog_title)
                .setIcon(R.drawable.dialog_warning)
                .setPositiveButton(R.string.confirm, null)
                .show();
    }

    private class EditorHandler extends Handler {
        public static final int START = 1;
        public static final int ADDPARA = 2;
        public static final int CANCEL = 3;
        public static final int FAIL = 4;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START:
                    setDialogMsg(msg);
                case ADDPARA:
                    addParagraph(msg);
                    break;
                case FAIL:
                    cancelImport(msg);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    new MsgDialog.Builder(mEditor.getContext())
                            .setTitle(R.string.import_fail)
                            .setMessage(R.string.import_fail_pls_reimport)
                            .show();
                    break;
                case CANCEL:
                    cancelImport(msg);
                    break;
            }
        }

        private void setDialogMsg(Message msg) {
            dialog.setTextInfo(R.string.import_title, String.format(mEditor.getContext()
                    .getString(R.string.import_msg), mImportFile.getName()));
        }

        private void addParagraph(Message msg) {
            Object obj = msg.obj;
            if (obj == null || !(obj instanceof Runnable)) {
                return;
            }

            Runnable run = (Runnable) obj;
            run.run();
        }

        private void cancelImport(Message msg) {
            Object obj = msg.obj;
            if (obj == null || !(obj instanceof UndoRedoActionList)) {
                return;
            }

            UndoRedoActionList addActionList = (UndoRedoActionList) obj;
            mEditor.addActionList(addActionList, false);
            mEditor.undo();
            mEditor.popupRedoAction(1);
        }
    }
}
