/*
 * Renders a small preview image of a document and stores it, with the document path, in the
 * history content provider for a widget. WorkForWidgetTask shortens the text off the UI thread and
 * calls writerWorkForWidget. That method finds an existing row through getLastRecord, builds the
 * column values in prepareData, and then updates that row or inserts a new one. prepareData draws
 * either a fixed image for encrypted files or the text laid out by makeLayout over a background
 * drawable, then encodes the result as PNG bytes. Everything is static, and no state is kept
 * between calls.
 */
package com.elnovex.enote.draft.enote.extrawork;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.text.EbenStaticLayout;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.TextPaint;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.enote.DocumentInfo;
import com.elnovex.enote.draft.util.Log;
import com.elnovex.enote.utils.HistoryContract;
import com.elnovex.enote.utils.HistoryContract.EDraft;
import com.elnovex.util.EoxmlHelper;
import com.elnovex.util.TypefaceUtils;
import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphEditable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class EbenExtraWork {
    private static final String TAG = "EbenExtraWork";
    private static final int THUMB_WIDTH = 70;
    private static final int THUMB_HEIGHT = 90;
    /**
     * Sentinel that getLastRecord returns when the query finds no row; it decides between insert
     * and update.
     */
    private static final int NO_RECORD_EXIST = Integer.MIN_VALUE;

    public static void writerWorkForWidget(Context context, DocumentInfo info, String result) {
        // Any failure, including one rethrown by getLastRecord, is logged and dropped. The caller
        // never sees an exception, and the stored record may simply stay as it was.
        try {
            int id = getLastRecord(context);
            ContentValues ith = prepareData(context, info, result);
            if (id != NO_RECORD_EXIST) {
                updateRecord(context, id, ith);
                Log.i(TAG, "updateRecord");
            } else {
                boolean suc = insertNewRecord(context, ith);
                Log.i(TAG, "insertNewRecord success" + suc);
            }
        }catch (Exception e) {
            Log.w(TAG, "writerWorkForWidget update error!");
            e.printStackTrace();
        }
    }

    private static void updateRecord(Context context, int id, ContentValues value){
        ContentResolver cr = context.getContentResolver();
        // The row is addressed by appending its _ID to the content URI, so only the row found by
        // getLastRecord is changed.
        cr.update(Uri.parse(HistoryContract.CONTENT_URI+"/"+id), value, null, null);
    }

    private static boolean insertNewRecord(Context context, ContentValues value){
        ContentResolver cr = context.getContentResolver();
        return cr.insert(HistoryContract.CONTENT_URI, value) != null;
    }

    private static ContentValues prepareData(Context context, DocumentInfo info, String result){
        Bitmap bp = null;
        // Encrypted files get a fixed image, so their text is never drawn into the preview.
        if(EoxmlHelper.isEncrypt(info.getFilePath())){
            bp = getEncytpionThumnail(context, THUMB_WIDTH, THUMB_HEIGHT);
        }else{
            bp = getThumnail(context, THUMB_WIDTH, THUMB_HEIGHT, result);
        }
        byte[] data = bitmap2ByteArray(bp);

        ContentValues ith = new ContentValues();
         ith.put("data5", info.getFilePath());
         ith.put("data9", data);
         ith.put("type", Integer.valueOf(2));
         // The bitmap is only needed until it is encoded, so it is released right away; the
         // ContentValues hold the PNG bytes, not the bitmap.
         bp.recycle();
         return ith;
    }


    private static Bitmap getEncytpionThumnail(Context context, int thumbWidth, int thumbHeight){
        Bitmap temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.writer_for_widget);
        // Decoded resource bitmaps are immutable, so a mutable ARGB copy the size of the
        // background is made to draw on. The second drawable is then painted over it at the
        // origin.
        Bitmap bp = Bitmap.createBitmap(temp.getWidth(),temp.getHeight(),Config.ARGB_8888);
        Canvas canvas = new Canvas(bp);
        canvas.drawBitmap(temp, 0, 0, null);
        Bitmap temp2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.desktop_widget_enryption);
        canvas.drawBitmap(temp2, 0, 0, null);
        temp2.recycle();
        temp.recycle();
        return bp;
    }

    private static Bitmap getThumnail(Context context, int thumbWidth, int thumbHeight, String result){
        // Text is laid out at size 13, within the 70-pixel thumbnail width, with 5 of extra line
        // spacing. A null layout means the text was null or empty.
        Layout layout = makeLayout(context, result, false, null, 13, thumbWidth, 5);
        Bitmap temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.writer_for_widget);
        Bitmap bp = null;
        if(layout != null){
            //draw background
            bp = Bitmap.createBitmap(temp.getWidth(),temp.getHeight(),Config.ARGB_8888);
            Canvas canvas = new Canvas(bp);
            canvas.drawBitmap(temp, 0, 0, null);

            canvas.save();
            // Shifts the origin 25 pixels right and 23 down so the text starts at that offset on
            // the background; restore undoes the shift.
            canvas.translate(25, 23);
            layout.draw(canvas);
            canvas.restore();

            temp.recycle();
        }else{
            // With no text, the decoded background itself is returned, so it is not recycled here;
            // prepareData recycles it after encoding.
            bp = temp;
        }
        return bp;
    }

    private static int getLastRecord(Context context) throws Exception{
        int result = NO_RECORD_EXIST;
        Cursor cursor = null;
        String[] selectionColumns = new String[1];
        selectionColumns[0] = BaseColumns._ID;

        try {
            ContentResolver resolver = context.getContentResolver();
            // Of the rows matching the draft selection, the last in cursor order is taken; for
            // example, rows with _ID 4 and 9 in that order give 9. Only that row is updated later.
            cursor = resolver.query(HistoryContract.CONTENT_URI, selectionColumns, EDraft.Selection, EDraft.SelectionArgs, null);
            if(cursor.moveToLast()){
                result = cursor.getInt(0);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return result;
    }

    private static Layout makeLayout(
            Context context, String text, boolean italic,
            String style, float size, int width, float leading) {

        if ((text == null) || (text.length() <= 0))
            return null;

        TextPaint tp = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);

        tp.setTextSize(size);
        ParagraphEditable ebenResult = new ParagraphEditable(text);
        tp.setTypeface(TypefaceUtils.getTypefaceFZJL());
        // The spacing multiplier stays 1.0, and leading is added as extra spacing on each line.
        Layout layout = new EbenStaticLayout(ebenResult,tp,width,Alignment.ALIGN_NORMAL,1.0f,leading,true);

        return layout;
    }

    private static byte[] bitmap2ByteArray(Bitmap bitmap) {
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            return baos.toByteArray();
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static class WorkForWidgetTask extends AsyncTask<String, Void, Void>{

        private Context mContext;
        private DocumentInfo myDocInfo;

        public WorkForWidgetTask(Context context, DocumentInfo info){
            mContext = context;
            myDocInfo = info;
        }

        @Override
        protected Void doInBackground(String... result) {
                // All whitespace is removed before truncation, so the preview holds up to 20
                // visible characters. For example, "Hello world\n again today" becomes
                // "Helloworldagaintoday", exactly 20 characters and kept whole. A whitespace-only
                // string becomes empty and yields the plain background.
                String text = result[0].replaceAll("\\s", "");
                String resultForWidget = text;
                if(text.length()>20){
                    resultForWidget = text.substring(0, 20);
                }
                EbenExtraWork.writerWorkForWidget(mContext, myDocInfo, resultForWidget);
                return null;
        }
    }
}
