/*
 * Builds the share, email, clip and print actions for notebook pages. Page maps first go through
 * getSendPagesData, which sorts the keys and collects the non-empty page paths plus the first
 * non-empty title, falling back to the book name. The public senders then wrap those paths or
 * content URIs in intents and start them. The private senders also catch ActivityNotFoundException
 * and open a fixed email app's start screen instead. saveInkToImage and printInkToImage render the
 * focused canvas over GDef's background into a timestamped PNG under PathDef.SHARE_PATH, and the
 * print path then passes that file's URI to PrintHelperKitkat.
 */
package com.lornevan.enote.notepad.utils;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.DeviceInfo;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.logic.model.BookModel;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.elnovex.eink.data.CanvasGraphicsNode;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.printer.PrintHelperKitkat;
import com.elnovex.utils.InkUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareUtils {
    /**
     * SHARE_TITLE and SHARE_CLIP_DATA are intent extra keys, and they also serve as the keys of
     * the map that getSendPagesData returns.
     */
    private static final String SHARE_TITLE = "subject";
    private static final String SHARE_CLIP_ACTION = "elnovex.clip.intent.action.SEND";
    private static final String SHARE_CLIP_DATA = "clip_data";
    private static final String SHARE_EMAIL_ACTION = "elnovex.intent.action.SEND";

    /**
     * 向多个第三方分享
     */
    public static void moreSharePage(List<File> path, Context context, Map<Integer, PageInfo> pages) {
        // clipData only decides whether anything is sent: if no page has a path, the method
        // returns after building the URIs.
        Map<String, Object> data = getSendPagesData(pages);
        ArrayList<String> clipData = (ArrayList<String>) data.get(SHARE_CLIP_DATA);
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : path) {
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = getImageContentUri(context, file);
            } else {
                uri = Uri.fromFile(file);
            }
            uris.add(uri);
            ShowLogUtils.showLog("moreSharePage path ", uri);

        }
        if (clipData.size() == 0)
            return;
        sendShareIntent(context, uris, context.getString(R.string.label_share_to), false, null);
    }

    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else if (imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, filePath);
            return context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            return null;
        }
    }

    /**
     * 分享单个页面到第三方
     */
    public static void standardSharePage(Uri imageUri, Context context, PageInfo pageInfo) {
        // Shares one image through the system chooser. NEW_TASK lets a non-activity context start
        // it. The subject (page title, else book name) goes under both the custom key and
        // EXTRA_SUBJECT, so receivers reading either one get it.
        String shareTo = context.getString(R.string.label_share_to);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        ShowLogUtils.showLog("standardSharePage shareUri", imageUri);
        String path = pageInfo.getPagePath();
        // The page path is attached as clip data only when it isn't blank.
        if (!StringUtils.isEmpty(path)) {
            ArrayList<String> clipData = new ArrayList<String>();
            clipData.add(path);
            intent.putStringArrayListExtra(SHARE_CLIP_DATA, clipData);
        }

        String subject = pageInfo.getPageTitle();
        if (StringUtils.isEmpty(subject))
            subject = GDef.getBookName();

        intent.putExtra(SHARE_TITLE, subject);

        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        context.startActivity(Intent.createChooser(intent, shareTo));
    }

    public static void standardMultiSharePage(ArrayList<Uri> imageUri, Context context, PageInfo pageInfo) {
        String shareTo = context.getString(R.string.label_share_to);
        String pageTitle = pageInfo.getPageTitle();
        String subject = StringUtils.isEmpty(pageTitle) ? GDef.getBookName() : pageTitle;
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        //设置格式类型（可以指定重点分享哪些程序）
        intent.setType("*/*");

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, shareTo));

    }

    /* 分享页eserver */
    public static void sendEbenEmail(Context context, PageInfo pageInfo, boolean isShare, String subject) {
        // A page with a blank path sends nothing. The subject falls back to the book name before
        // the call goes to the private sender.
        String path = pageInfo.getPagePath();
        if (StringUtils.isEmpty(path))
            return;
        ArrayList<String> clipData = new ArrayList<String>();
        clipData.add(path);
        String subKey = StringUtils.isEmpty(pageInfo.getPageTitle()) ? GDef.getBookName() : pageInfo.getPageTitle();
        sendEbenEmail(context, clipData, subKey, isShare, subject);
    }

    /* 分享本书eserver */
    public static void sendEbenEmail(Map<Integer, PageInfo> pages, Context context) {
        // Whole-book email: the paths and subject come from getSendPagesData, and an empty path
        // list sends nothing.
        Map<String, Object> data = getSendPagesData(pages);
        ArrayList<String> clipData = (ArrayList<String>) data.get(SHARE_CLIP_DATA);
        if (clipData.size() == 0)
            return;

        sendEbenEmail(context, clipData, (String) data.get(SHARE_TITLE), false, null);
    }

    /* 分享本文件到摘录 */
    public static void sendEbenClip(Map<Integer, PageInfo> pages, Context context) {
        // Sends the page paths to the clip action with the same notefile type, password and
        // subject extras as the email intent. Unlike the email path, any failure here is only
        // logged and there is no fallback.
        Map<String, Object> data = getSendPagesData(pages);
        ArrayList<String> clipData = (ArrayList<String>) data.get(SHARE_CLIP_DATA);
        if (clipData.size() == 0)
            return;
        Intent intent = new Intent();
        intent.setAction(SHARE_CLIP_ACTION);
        intent.setType("image/svg+xml");
        intent.putExtra("dataType", "notefile");
        intent.putExtra("password", GDef.getPassword());
        intent.putStringArrayListExtra(SHARE_CLIP_DATA, clipData);
        intent.putExtra(SHARE_TITLE, (String) data.get(SHARE_TITLE));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 准备生成分享图片的图片名初始名
     */
    public static String prepareImageName(int startPage) {
        // Names are unique only to the second. For page 3 the result looks like
        // Note_<yyyyMMdd>_<HHmmss>_3, so two calls in the same second give the same name.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date curDate = new Date();
        String shareDate = formatter.format(curDate);
        return "Note_" + shareDate + "_" + startPage;
    }

    /**
     * Same as above without the page suffix; both export methods below use this form, so a second
     * export within one second overwrites the earlier PNG.
     */
    public static String prepareImageName() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date curDate = new Date();
        String shareDate = formatter.format(curDate);
        return "Note_" + shareDate;
    }

    /**
     * 分享本页到邮箱 .
     */
    private static void sendEbenEmail(Context context, ArrayList<String> uri, String subKey, boolean isShare, String subject) {
        // If no activity handles the custom action, the fallback opens the email app's start
        // screen. An exception from that second start reaches the caller.
        Intent intent = getSendPagesIntent(uri, subKey, isShare, subject);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            loginEmail(context);
        }
    }

    /**
     * 分享多个文件
     */
    private static void sendShareIntent(Context context, ArrayList<Uri> uri, String subKey, boolean isShare, String subject) {
        // Wraps the multi-URI intent in a chooser. The same fallback to the email app applies if
        // the start throws ActivityNotFoundException.
        Intent intent = getMoreSendPagesIntent(uri, subKey, isShare, subject, context);

        String shareTo = context.getString(R.string.label_share_to);
        try {
            context.startActivity(Intent.createChooser(intent, shareTo));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            loginEmail(context);
        }
    }

    /**
     * 转到邮箱客户端的登陆界面
     */
    private static void loginEmail(Context context) {
        // An explicit component, so if that package is absent, startActivity throws instead of
        // resolving to another app.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.elnovex.email",
                "com.elnovex.email.activity.Welcome");
        context.startActivity(intent);
    }

    /**
     * 生成Emial的multi-intent.
     */
    private static Intent getSendPagesIntent(ArrayList<String> uri, String subKey, boolean isShare, String subject) {
        // A custom action bound to a single package, so only that app can receive it. The paths go
        // under "data" here, whereas the clip intent uses clip_data.
        Intent intent = new Intent();
        intent.setAction(SHARE_EMAIL_ACTION);
        intent.setPackage("com.elnovex.email");
        intent.setType("image/svg+xml");
        intent.putExtra("dataType", "notefile");
        intent.putExtra("password", GDef.getPassword());
        intent.putExtra(SHARE_TITLE, subKey);
        intent.putStringArrayListExtra("data", uri);
        return intent;
    }

    /**
     * 生成分享的multi-intent.
     */
    private static Intent getMoreSendPagesIntent(ArrayList<Uri> uri, String subKey, boolean isShare, String subject, Context context) {

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);

        //设置格式类型（可以指定重点分享哪些程序）
        intent.setType("image/*");//选择框提示格式
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The subject is always the current book's name, whatever title the pages carry.
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, BookModel.current().getName());
        intent.putExtra("dataType", "notefile");
        return intent;
    }

    /**
     * 得到要分享pages的相关信息
     */
    private static Map<String, Object> getSendPagesData(Map<Integer, PageInfo> pages) {
        // Keys are sorted so the paths follow page order whatever the map order. For example, keys
        // {5, 2, 9} give the paths of pages 2, 5 and 9, and the title is the first non-blank one
        // in that order. Null PageInfo entries and blank paths are skipped, so the list may be
        // empty but is never null.
        Map<String, Object> result = new HashMap<String, Object>();
        ArrayList<String> paths = new ArrayList<String>();
        // The empty seed array lets toArray allocate an Integer array of the right size.
        Integer[] idxKeys = {};
        idxKeys = pages.keySet().toArray(idxKeys);
        Arrays.sort(idxKeys);
        String pageTitle = null;
        for (Integer idx : idxKeys) {
            PageInfo currentPageInfo = pages.get(idx);
            if (null != currentPageInfo) {
                if (!StringUtils.isEmpty(currentPageInfo.getPagePath())) {
                    paths.add(currentPageInfo.getPagePath());
                }
                if (pageTitle == null && !StringUtils.isEmpty(currentPageInfo.getPageTitle())) {
                    pageTitle = currentPageInfo.getPageTitle();
                }
            }
        }

        String subKey = StringUtils.isEmpty(pageTitle) ? GDef.getBookName() : pageTitle;
        result.put(SHARE_CLIP_DATA, paths);
        result.put(SHARE_TITLE, subKey);
        return result;
    }

    //region 数据导图片

    /**
     * 根据intent生成Bitmap，并将文件导出，返回图片路径
     */
    public static String saveInkToImage(RootGraphicsNode intent) {
        // Returns the PNG path, or null when there is no background, when the merge yields null,
        // or when anything throws, since Throwable is caught. The canvas is resized to the window
        // width for the export and then set back to shareWidth x shareHeight.
        Bitmap retBmp = null;
        Bitmap bitmap = null;
        FileOutputStream outStream = null;
        try {
            Bitmap background = GDef.getBackground();
            if (background == null)
                return null;
            CanvasGraphicsNode node = (CanvasGraphicsNode) intent.getFocusNode();
            float height = node.getCanvasHeight();
            float width = node.getCanvasWidth();
            float shareHeight;
            float shareWidth;
            // A canvas width of zero or less falls back to the current document size.
            if (width <= 0) {
                shareWidth = BookModel.getCurrentDocSize().x;
                shareHeight = BookModel.getCurrentDocSize().y;
            } else {
                shareHeight = height;
                shareWidth = width;
            }
            // Narrow canvases are scaled up to the default view width. For example, width 500
            // against a view width of 1000 gives scale 2, so height 600 becomes 1200. That value
            // replaces height only if it is still below the default view height.
            if (shareWidth < DeviceInfo.getInstance().getDefaultDocViewSize().width()) {
                float scale = DeviceInfo.getInstance().getDefaultDocViewSize().width() / shareWidth;
                float tmpHeight = scale * shareHeight;
                if (tmpHeight < DeviceInfo.getInstance().getDefaultDocViewSize().height()) {
                    height = tmpHeight;
                }
            }

            Matrix matrix = InkframeworkUtils.getViewTransform(shareWidth);
            float tmpHeight = InkframeworkUtils.getInkViewHeight(shareWidth, height);
            // The window-width canvas and the bitmap transform are applied only when a view
            // transform exists.
            if (matrix != null) {
                node.setCanvasSize(DeviceInfo.windowWidth, tmpHeight);
                InkUtils.setBitmapTransform(matrix, DeviceInfo.getInstance().getScreenDensity());
            }
            retBmp = InkUtils.exportBitmap(-1, -1, intent);
            node.setCanvasSize(shareWidth, shareHeight);
            bitmap = BitmapUtils.additionBitmap(background, retBmp);
            // retBmp is freed as soon as it has been merged. The merged bitmap is freed in
            // finally, after it is written.
            retBmp.recycle();

            if (bitmap == null) {
                return null;
            }

            File sharePath = new File(PathDef.SHARE_PATH);
            if (!sharePath.exists()) {
                sharePath.mkdirs();
            }
            File file = new File(sharePath, ShareUtils.prepareImageName() + ".png");
            outStream = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            return file.getPath();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Does the same render and save as saveInkToImage, but it always sets the transform and
     * exports at the window rectangle's size. On any failure or a null merge it returns before
     * printing. The print call runs after finally, so the stream is closed before the URI is
     * handed over. From API 24 the URI comes from the app's FileProvider authority.
     */
    public static void printInkToImage(Context context, RootGraphicsNode intent) {
        Bitmap retBmp = null;
        Bitmap bitmap = null;
        FileOutputStream outStream = null;
        File file;
        try {
            Bitmap background = GDef.getBackground();
            if (background == null)
                return;
            CanvasGraphicsNode node = (CanvasGraphicsNode) intent.getFocusNode();
            float width = node.getCanvasWidth();

            Matrix matrix = InkframeworkUtils.getViewTransform(width);
            InkUtils.setBitmapTransform(matrix, DeviceInfo.getInstance().getScreenDensity());
            retBmp = InkUtils.exportBitmap((int) DeviceInfo.WindowRectF.width(), (int) DeviceInfo.WindowRectF.height(), intent);
            bitmap = BitmapUtils.additionBitmap(background, retBmp);

            if (bitmap == null) {
                return;
            }

            File sharePath = new File(PathDef.SHARE_PATH);
            if (!sharePath.exists()) {
                sharePath.mkdirs();
            }
            file = new File(sharePath, ShareUtils.prepareImageName() + ".png");
            outStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            retBmp.recycle();
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        printBitmapByUri(context,
                Build.VERSION.SDK_INT >= 24
                        ? FileProvider.getUriForFile(context, "com.lornevan.enote.enotepad.fileprovider", file)
                        : Uri.fromFile(file), file.getName());
    }

    /**
     * When the system can't print, this does nothing and raises no error.
     */
    public static void printBitmapByBitmap(Context context, Bitmap bitmap) {
        PrintHelperKitkat photoPrinter = new PrintHelperKitkat(context);

        if (PrintHelperKitkat.systemSupportsPrint()) {
            photoPrinter.setScaleMode(1);
            photoPrinter.printBitmap("Print Bitmap",
                    bitmap);
        }
    }

    /**
     * Loads the image from a URI instead. A FileNotFoundException is only logged.
     */
    public static void printBitmapByUri(Context context, Uri uri, String title) {
        PrintHelperKitkat photoPrinter = new PrintHelperKitkat(context);
        try {
            if (PrintHelperKitkat.systemSupportsPrint()) {
                photoPrinter.setScaleMode(1);
                photoPrinter.printBitmap(title,
                        uri);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a MediaStore row for a PNG, using one timestamp for the taken, added and modified
     * columns.
     */
    private static ContentValues bindValues(File saveFile, long timeInMillis) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, saveFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, saveFile.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, saveFile.getName());
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, timeInMillis);
        values.put(MediaStore.MediaColumns.DATE_ADDED, timeInMillis);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, timeInMillis);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        return values;

    }
    //endregion
}
