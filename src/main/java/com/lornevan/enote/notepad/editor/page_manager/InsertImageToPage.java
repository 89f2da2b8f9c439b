/*
 * Places a bitmap onto the InkBrowser page, either from the camera photo file or from the gallery
 * insert file. Both read a fixed path from PathDef, turn it into a bitmap through BitmapUtils and
 * centre it on the page through getInsertImageRectF. The insert methods return false when no
 * bitmap could be produced. The class also holds two standalone helpers: one writes a bitmap to a
 * PNG file, and one decodes an image from a content or file URI.
 */
package com.lornevan.enote.notepad.editor.page_manager;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.lornevan.enote.notepad.app.DeviceInfo;
import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.logic.model.BookModel;
import com.lornevan.enote.notepad.logic.model.been.BookInfo;
import com.lornevan.enote.notepad.utils.BitmapUtils;
import com.lornevan.enote.notepad.widget.InkBrowser;
import com.elnovex.osenv.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class InsertImageToPage implements IInsertImageToPage {

    /**
     * Scale factors handed to BitmapUtils.handleCameraImage when the camera photo is loaded.
     */
    private static final float INSERT_IMAGE_SCALEX = 0.6f;
    private static final float INSERT_IMAGE_SCALEY = 0.6f;
    
    @Override
    public boolean insertImageFromCamera(InkBrowser inkBrowser) {
        Bitmap bitmap = BitmapUtils.handleCameraImage(new File(PathDef.PHOTO_IMAGE_PATH), INSERT_IMAGE_SCALEX,
                INSERT_IMAGE_SCALEY);
        Log.v("PathDefPath","PathDefPath="+PathDef.PHOTO_IMAGE_PATH);
        if (bitmap == null) {
            Log.v("转换图片Bitmap","Bitmap="+bitmap);
            return false;
        }
        inkBrowser.insertImage(getInsertImageRectF(inkBrowser, bitmap, true), bitmap);
        return true;
    }
    /**
     * Writes the bitmap as bit.png in the external storage root, deleting any earlier file first.
     * The quality value has no effect for PNG, and errors are only printed.
     */
    public void saveBitmap(Bitmap bitmap) {
        Log.e("Bitmap", "保存图片");
        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "bit.png");
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();

            out.close();
            Log.i("Bitmap是否保存", "已经保存");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean insertImageFromGallery(ContentResolver contentResolver, InkBrowser inkBrowser, Intent data ) {
        Uri photoUri = Uri.fromFile(new File(PathDef.INSERT_IMAGE_FILE));
        Bitmap bitmap = BitmapUtils.getInsertBitmap(contentResolver, photoUri, inkBrowser);
        if (bitmap != null) {
            inkBrowser.insertImage(getInsertImageRectF(inkBrowser, bitmap, true),bitmap);
        } else {
            return false;
        }
        return true;
    }

    /**
     * With isLocation true, the bitmap is centred on the document size, or on the window size when
     * there is no current book or its width is not positive. For a 1404x1872 page and a 600x800
     * bitmap, this gives the rect (402, 536, 1002, 1336). A bitmap larger than the page gets a
     * negative left or top.
     */
    private RectF getInsertImageRectF(InkBrowser inkBrowser, Bitmap bitmap, boolean isLocation) {
        if (isLocation) {
            BookInfo bookInfo = BookModel.current();
            int pageWidth;
            int pageHeight;
            if (bookInfo == null || bookInfo.getDocWidth() <= 0) {
                pageWidth = DeviceInfo.windowWidth;
                pageHeight = DeviceInfo.windowHeight;
            } else {
                pageWidth = (int) bookInfo.getDocWidth();
                pageHeight = (int) bookInfo.getDocHeight();
            }
            int left = (pageWidth - bitmap.getWidth()) / 2;
            int top = (pageHeight - bitmap.getHeight()) / 2;
            return new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
        } else {
            return BitmapUtils.getInsertImageRectF(bitmap, inkBrowser);
        }

    }
    /**
     * Content URIs are looked up through the MediaStore DATA column and file URIs use their path.
     * Any other scheme, or a failed lookup, returns null.
     */
    public Bitmap loadBitmapImage(ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return null;
        }
        String uriScheme = uri.getScheme();
        String filePath = null;
        if (TextUtils.equals(uriScheme, "content")) {
            Cursor cursor = null;
            try {
                cursor = resolver.query(
                        uri,
                        new String[]{MediaStore.Images.ImageColumns.DATA},
                        null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    filePath = cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        } else if (TextUtils.equals(uriScheme, "file")) {
            filePath = uri.getPath();
        }
        if (!TextUtils.isEmpty(filePath)) {
            return BitmapFactory.decodeFile(filePath);
        }
        return null;
    }
}
