package com.lornevan.enote.notepad.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.utils.EncryptHelper;
import com.lornevan.enote.notepad.utils.InkframeworkUtils;
import com.lornevan.enote.notepad.widget.InkBrowser;
import com.elnovex.enote.utils.HistoryContract;

/**
 * <b>The tool class can move some work that leaving with InkFramework to this
 * class.</b>
 */
public class EbenExtraWork {
    /**
     * Thumbnail size in dp. It is multiplied by density, e.g. 180 at density 2 gives 360 px.
     */
    private static final int THUMB_HEIGHT = 215;
    private static final int THUMB_WIDTH = 180;
    /**
     * Integer.MIN_VALUE, a marker meaning the query found no row.
     */
    private static final int NO_RECORD_EXIST = -2147483648;

    /**
     * Update the thumbnail record of the current notebook.<br>
     *
     * @param context
     * @param notebookPath notebook path
     * @param pageNumber   Number in PageModel
     * @param pageInfo     Page message
     * @param inkBrowser   current InkBrowser
     */
    public static void updateThumbOnWidget(Context context, String notebookPath, int pageNumber,
                                           PageInfo pageInfo, InkBrowser inkBrowser) {
        try {
            //don't saveToBytes thumbnail if in meeting
            if (PathDef.STORAGE_PATH.contains(PathDef.MEETING_FOLDER)) {
                return;
            }
            int existId = getLastRecord(context);
            ContentValues values = prepareData(context, notebookPath, pageNumber, pageInfo, inkBrowser);
            if (existId == NO_RECORD_EXIST) {
                insertNewRecord(context, values);
            } else {
                updateRecord(context, existId, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Update widget favorite and thumbnail<br>
     *
     * @param context
     * @param id
     * @param values
     */
    private static void updateRecord(Context context, int id,
                                     ContentValues values) {
        Uri uri = Uri.parse(HistoryContract.CONTENT_URI + "/" + id);
        context.getContentResolver().update(uri, values, null, null);
    }

    /**
     * Insert new favorite<br>
     *
     * @param context
     * @param values
     * @return if the record is writen to database, return {@code true}
     */
    private static boolean insertNewRecord(Context context, ContentValues values) {

        Uri uri = context.getContentResolver().insert(
                HistoryContract.CONTENT_URI, values);
        return uri != null;
    }

    /**
     * Get the last {@code _id}<br>
     */
    private static int getLastRecord(Context context) {
        String[] idProjection = {"_id"};
        int lastRecord = NO_RECORD_EXIST;
        Cursor mDependenceCursor = null;
        try {
            mDependenceCursor = context.getContentResolver().query(
                    HistoryContract.CONTENT_URI, idProjection,
                    HistoryContract.NoteBook.Selection,
                    HistoryContract.NoteBook.SelectionArgs, null);
            // Takes the id of the last row that matches the notebook selection.
            if (mDependenceCursor != null && mDependenceCursor.moveToLast()) {
                lastRecord = mDependenceCursor.getInt(0);
            }
        } finally {
            if (mDependenceCursor != null) {
                mDependenceCursor.close();
            }
        }
        return lastRecord;
    }

    private static ContentValues prepareData(Context context, String notebookPath, int pageNumber, PageInfo pageInfo,
                                             InkBrowser inkBrowser) {
        //prepare data
        int pageCount = pageInfo.getPageNumber();
        EncryptHelper.isEncrypted(pageInfo.getPagePath());

        // Get display metrics object for scale
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        byte[] bytes = InkframeworkUtils.getThumbnail(inkBrowser, (int) (metrics.density * THUMB_WIDTH),
                (int) (metrics.density * THUMB_HEIGHT));

        // Fill the history record
        ContentValues values = new ContentValues();
        values.put("type", 1);
        values.put("data5", notebookPath);
        values.put("data1", pageNumber);
        values.put("data9", bytes);
        values.put("data2", pageCount);
        values.put("data6", PathDef.STORAGE_PATH);
        return values;
    }

}
