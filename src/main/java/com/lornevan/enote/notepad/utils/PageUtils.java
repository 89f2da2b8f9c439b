/*
 * Static helpers for a notebook's page files and the activities around them. Page file names carry
 * a number, a space and the .enote suffix. New names come from PageNumberGenerator, either after
 * the last page or between two neighbours; when the neighbours share a number, the run of files
 * with that number is renamed first. Other helpers format page dates, save a blank first page,
 * stamp the book's modify date and build intents for editing, export, password checks, gallery and
 * camera.
 */
package com.lornevan.enote.notepad.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.lornevan.enote.notepad.EditActivity;
import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.logic.PageNumberGenerator;
import com.lornevan.enote.notepad.logic.data.BookFilesManager;
import com.lornevan.enote.notepad.logic.data.BookInfoWriter;
import com.lornevan.enote.notepad.logic.data.SafePageWriter;
import com.lornevan.enote.notepad.logic.model.BookModel;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.elnovex.eink.data.GraphicsNodeFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PageUtils {
    private static final String TAG = "PageUtils";

    /**
     * Map keys filled by getDisorderedFiles and read by correctPageFileName, both of which use the
     * same literal strings.
     */
    public static final String BEFORE_PAGE_FILE = "before_page_file";
    public static final String AFTER_PAGE_FILE = "after_page_file";
    public static final long REQUEST_PWD_INVALID_TIME = 3 * 60;

    /**
     * If no activity handles the action, the exception is printed and the call returns quietly.
     */
    public static void startBookMaintain(Activity context, String path) {
        Intent intent = new Intent("com.elnovex.enote.NOTE_BOOK_MAINTAIN");
        intent.putExtra("note_book_path", path);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the files around 1-based position pageNumber whose names start with preFix,
     * scanning up from index pageNumber-1 and down from pageNumber-2. The first non-matching file
     * found going up becomes before_page_file and the first going down becomes after_page_file;
     * either is null when its scan reaches the array end. pageNumber must lie between 1 and
     * files.length + 1. Example: names "1 a", "2 a", "2 b", "3 c" with prefix "2" and pageNumber
     * 3: going up takes "2 b" and stops at "3 c"; going down takes "2 a" and stops at "1 a".
     */
    public static List<File> getDisorderedFiles(String preFix, int pageNumber, File[] files, Map<String, File> pageMap) {
        List<File> disorderedFiles = new ArrayList();
        File beforePageFile = null;
        File afterPageFile = null;
        int pageNum = files.length;

        for (int i = pageNumber - 1; i < pageNum; ++i) {
            File file = files[i];
            if (!file.getName().startsWith(preFix)) {
                beforePageFile = file;
                break;
            }

            disorderedFiles.add(file);
        }

        for (int i = pageNumber - 2; i > -1; --i) {
            File file = files[i];
            if (!file.getName().startsWith(preFix)) {
                afterPageFile = file;
                break;
            }

            disorderedFiles.add(file);
        }

        pageMap.put("after_page_file", afterPageFile);
        pageMap.put("before_page_file", beforePageFile);
        // The downward scan appends in reverse, so sorting restores path order.
        Collections.sort(disorderedFiles);
        return disorderedFiles;
    }

    /**
     * Compares dateFirst with local midnight of dateSecond's day, using now when dateSecond is
     * null. It returns 1 when dateFirst falls in the 24 hours before that midnight, 2 when it
     * falls in the 24 hours from it, and 3 otherwise, for a null dateFirst or on a parse failure.
     * Example: with dateSecond today at 15:00, dateFirst yesterday at 22:00 gives a diff of 2 h
     * and so 1; today at 09:00 gives -9 h and so 2.
     */
    public static int isYestoday(Date dateFirst, Date dateSecond) {
        Date dFirst = dateFirst;
        if (dateFirst == null) {
            return 3;
        }

        if (dateSecond == null) {
            dateSecond = new Date();
        }

        // Formatting to yyyy-MM-dd and parsing back drops the time of day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String nd = dateFormat.format(dateSecond);

        try {
            Date dd = dateFormat.parse(nd);
            long diff = dd.getTime() - dFirst.getTime();
            if (diff > 0L && diff <= 86400000L) {
                return 1;
            } else {
                return -86400000L < diff && diff <= 0L ? 2 : 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 3;
        }
    }

    /**
     * A picked date wins, shown as month-day and weekday. Otherwise the modify date is shown as a
     * localized yesterday or today string with HH:mm, or as month-day and weekday.
     */
    public static String getPageDate(PageInfo page, Context context) {
        Date pickDate = page.getPickDate();
        String date;
        Date modifyDate;
        if (pickDate == null) {
            modifyDate = page.getModifyDate();
            int equalDay = isYestoday(modifyDate, null);
            String modifyTime;
            switch (equalDay) {
                case 1:
                    modifyTime = StringUtils.dateToString("HH:mm", modifyDate);
                    date = context.getString(R.string.time_format_yeaterday, new Object[]{modifyTime});
                    break;
                case 2:
                    modifyTime = StringUtils.dateToString("HH:mm", modifyDate);
                    date = context.getString(R.string.time_format_today, new Object[]{modifyTime});
                    break;
                case 3:
                    date = StringUtils.dateToString("MM-dd E", modifyDate);
                    break;
                default:
                    date = "";
            }
        } else {
            date = StringUtils.dateToString ( "MM-dd E", pickDate );
        }

        return date;
    }

    /**
     * Create and modify dates come from the same instant, and the title starts empty.
     */
    public static PageInfo createPageInfo(int pageNumber) {
        PageInfo page = new PageInfo();
        Date date = new Date();
        page.setCreateDate(date);
        page.setModifyDate(date);
        page.setPageNumber(pageNumber);
        page.setPageTitle("");
        return page;
    }

    /**
     * A failed save is only printed, so the caller cannot tell that it happened.
     */
    public static void createNewPage(Context context) {
        PageInfo page = createPageInfo(1);
        page.setRootNode(GraphicsNodeFactory.newEditableRootGraphicsNode());
        String pageFile = GDef.createNewPageName();
        page.setPagePath(pageFile);

        try {
            SafePageWriter.savePage ( context, page,true );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null when the file name has no number part; otherwise the number goes to
     * PageNumberGenerator.getAppendPageNumber.
     */
    public static String getAppendPageFileName(File pageFile) {
        String fileName = getNumberByFileName(pageFile);
        return fileName == null ? null : PageNumberGenerator.getAppendPageNumber(fileName);
    }

    public static String getAppendPageFile(File pageFile) {
        String fileName = getAppendPageFileName(pageFile);
        if (StringUtils.isEmpty(fileName)) {
            return null;
        }
        return new File(GDef.getBookPath(), fileName).getPath();
    }

    /**
     * Appends when preNumber is at or past notePageCount, including numbers above it; otherwise it
     * asks for a name between the neighbours of page preNumber.
     */
    public static String getPageFile(int notePageCount, int preNumber, File pageFile) {
        return isLastPage(preNumber, notePageCount) ? getAppendPageFile(pageFile) : getInsertPageFile( preNumber, notePageCount, pageFile );
    }

    public static boolean isLastPage(int currentNumber, int bookPageNumber) {
        return currentNumber >= bookPageNumber;
    }

    /**
     * Either file having an unparseable name gives null, and both files null falls back to
     * appending after pageFile. f2's number is passed first; in correctPageFileName, f2 is the
     * file found scanning down and f1 the one found scanning up.
     */
    public static String getNewPageFile(File f1, File f2, File pageFile) {
        String firstNumber = null;
        String secondNumber = null;
        if (f1 != null) {
            firstNumber = getNumberByFileName(f1);
            if (firstNumber == null) {
                return null;
            }
        }

        if (f2 != null) {
            secondNumber = getNumberByFileName(f2);
            if (secondNumber == null) {
                return null;
            }
        }

        if (f1 == null && f2 == null) {
            return getAppendPageFile(pageFile);
        } else {
            String fileName = PageNumberGenerator.getInsertPageNumber(secondNumber, firstNumber);
            File file = new File(GDef.getBookPath(), fileName);
            return file.getPath();
        }
    }

    /**
     * Renames the run of files sharing preFix to new names between their outer neighbours. Each
     * renamed file replaces afterPageFile, so the next file gets a name between it and
     * beforePageFile and the run keeps its sorted order. The loop stops at the first name that
     * cannot be derived, and the remaining files keep their names.
     */
    private static void correctPageFileName(int pageNumber, String preFix, File pageFile) {
        File[] files = BookFilesManager.getSortPageFiles();
        Map<String, File> pageMap = new HashMap();
        List<File> disorderedFiles = getDisorderedFiles(preFix, pageNumber, files, pageMap);
        File beforePageFile = pageMap.get("before_page_file");
        File afterPageFile = pageMap.get("after_page_file");
        int size = disorderedFiles.size();

        String filePath;
        for (int i = 0; i < size; ++i) {
            File file = disorderedFiles.get(i);
            filePath = getNewPageFile ( beforePageFile, afterPageFile, pageFile );
            if (filePath == null) {
                return;
            }

            File pagefile = new File ( filePath );
            file.renameTo ( pagefile );
            afterPageFile = pagefile;
        }
    }

    private static String getInsertPageFile(int pageNumber, int notePageCount, File pageFile) {
        Map<String, String> prevAndNextPageName = BookFilesManager.getPrevAndNextPageName ( pageNumber );
        if (prevAndNextPageName == null) {
            return null;
        } else {
            String fileName = prevAndNextPageName.get("prev");
            String secondFileName = prevAndNextPageName.get("next");
            // When prev and next have the same number, no name fits between them. The names are
            // rewritten first and the lookup is then tried again. If the renames leave the two
            // neighbours equal, null is returned.
            if (fileName.equals(secondFileName)) {
                correctPageFileName(pageNumber, secondFileName, pageFile);
                Map<String, String> retried = BookFilesManager.getPrevAndNextPageName ( pageNumber );
                if (retried == null || retried.get("prev").equals(retried.get("next"))) {
                    return null;
                }
                return getInsertPageFile(pageNumber, notePageCount, pageFile);
            } else {
                File file = new File(GDef.getBookPath(), PageNumberGenerator.getInsertPageNumber(fileName, secondFileName));
                return file.getPath();
            }
        }
    }

    /**
     * Takes the text before the last ".enote", trims it and splits it on single spaces; exactly
     * two parts are needed, and the first is returned. Example: "12 notes.enote" gives "12", while
     * "12.enote" gives one part and so null. A name without ".enote" makes substring throw.
     */
    public static String getNumberByFileName(File file) {
        if (file == null) {
            return null;
        } else {
            String fileName = file.getName();
            fileName = fileName.substring(0, fileName.lastIndexOf(".enote"));
            fileName = fileName.trim();
            String[] names = fileName.split(" ");
            return names != null && names.length == 2 ? names[0].trim() : null;
        }
    }

    /**
     * The date is set before the write, so the stored book info carries it.
     */
    public static void updateBookInfoModifyDate(Context context) {
        BookModel.current().setModifyDate(StringUtils.dateToString ( "yyyy-MM-dd HH:mm:ss", new Date()));
        BookInfoWriter.write(context, BookModel.current());
    }

    /**
     * Books under the meeting folder get GDef's extras, the remote intent token copied from the
     * calling intent and the for-result action; other books get the plain edit action.
     * mInputPwdFinish is set to true here, and requestPassword sets it to false.
     */
    public static void backToPageEdit(Activity activity, int pageNumber, int[] location, String path) {
        Intent localIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("browser_page", true);
        bundle.putBoolean("browser_back", true);
        bundle.putString("path", PathDef.STORAGE_PATH);
        bundle.putString("book_name", GDef.getBookName());
        bundle.putInt("page_number", pageNumber);
        bundle.putString("page_path", path);
        bundle.putIntArray("item_locatioin", location);
        EditActivity.mInputPwdFinish = true;

        if ( PathDef.STORAGE_PATH.contains ( PathDef.MEETING_FOLDER ) ) {
            bindExtrasIntent ( localIntent );

            if (PathDef.STORAGE_PATH.contains(PathDef.MEETING_FOLDER)) {
                PendingIntent returnPending = activity.getIntent().getParcelableExtra("android.intent.extra.remote_intent_token");
                if(returnPending != null){
                   localIntent.putExtra("android.intent.extra.remote_intent_token", returnPending);
                }
            }

            localIntent.setAction("lornevan.intent.action.PAGE_EDITE_FOR_RESULT");
            bundle.putBoolean("logicback", false);
        } else {
            localIntent.setAction("lornevan.note.intent.action.PAGE_EDITE");
        }

        localIntent.putExtras(bundle);
        File file = new File ( path );
        Uri uri;
        if ( Build.VERSION.SDK_INT >= 24 ) {
            uri = FileProvider.getUriForFile ( activity, activity.getPackageName () + ".fileprovider", file );
        } else {
            uri = Uri.fromFile ( file );
        }

        localIntent.setDataAndType(uri, "application/enote");
        try {
            activity.startActivity(localIntent);
            activity.overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * putExtras merges these with any extras already on the intent.
     */
    public static void bindExtrasIntent(Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putString("button_text", GDef.getButtonText());
        bundle.putParcelable("drag_drop_action", GDef.getDropAction());
        bundle.putParcelable("click_action", GDef.getClickAction());
        bundle.putString("todo", GDef.getTodoText());
        intent.putExtras(bundle);
    }

    /**
     * The chosen location comes back through onActivityResult under requestCode.
     */
    public static void selectExportPath(Activity activity,int requestCode) {
        Intent intent = new Intent ( "com.elnovex.filemanager.action.NAV_FMC_SAVE_FILE_UDISK" );
        intent.putExtra ( "no_follow_input", false );
        try {
            activity.startActivityForResult ( intent,requestCode );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Both EditActivity flags are set to false before the launch; backToPageEdit later sets
     * mInputPwdFinish to true.
     */
    public static void requestPassword(Activity activity, String relativePath,int requestcode) {
        EditActivity.mRequestPwdForPermission = false;
        Intent intent = new Intent ( "com.elnovex.enote.action.VALIDATE" );
        Bundle bundle = new Bundle();
        bundle.putInt ( "category", 1 );
        bundle.putString ( "file_path", relativePath );
        intent.putExtras ( bundle );
        intent.setFlags ( 67108864 );
        EditActivity.mInputPwdFinish = false;

        try {
            activity.startActivityForResult ( intent,requestcode );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * With no password set, any encrypted page gives false; with one set, every page must pass
     * EncryptHelper.validate. An empty map gives true. The do-while continues while the password
     * is empty or validation passes, and falls out to false at the first page that fails.
     */
    public static boolean checkPasswordIsUnified(Map<Integer, PageInfo> pages) {
        String password = GDef.getPassword();
        Iterator iterator = pages.values().iterator();

        while (true) {
            File file;
            do {
                if (!iterator.hasNext()) {
                    return true;
                }

                PageInfo page = (PageInfo) iterator.next();
                file = new File(page.getPagePath());
                if (StringUtils.isEmpty(password) && EncryptHelper.isEncrypted(file)) {
                    return false;
                }
            } while (StringUtils.isEmpty(password) || EncryptHelper.validate(file, password));

            return false;
        }
    }

    /**
     * When no activity can handle the pick, the method returns without launching.
     */
    public static void insertImage(Activity activity) {
        Intent openalbum = new Intent ( Intent.ACTION_PICK );
        openalbum.setType("image/*");
        openalbum.putExtra("crop", "true");
        openalbum.putExtra("scale", true);
        File file = new File ( PathDef.INSERT_IMAGE_FILE );
        Uri uri;
        if(Build.VERSION.SDK_INT >= 24){
            uri = FileProvider.getUriForFile ( activity, activity.getPackageName () + ".fileprovider", file );
        }else{
            uri = Uri.fromFile(file);
        }

        List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(openalbum, PackageManager.MATCH_DEFAULT_ONLY);
        if (resInfoList.size() == 0) {
            return;
        }
        // Each picker gets write access so it can save the cropped image to the content URI.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        openalbum.putExtra( MediaStore.EXTRA_OUTPUT, uri);
        // Asks the picker not to return image data in the result.
        openalbum.putExtra("return-data", false);
        try {
            // EditActivity's result handler matches album picks by this request code.
            activity.startActivityForResult ( openalbum, EditActivity.REQUEST_GALLERY_IMAGE );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * pageFile gets the same URI choice as in backToPageEdit.
     */
    public static void requestCameraCapture(Activity activity, File pageFile) {
        Intent intent = new Intent();
        Uri uri;
        if(Build.VERSION.SDK_INT >= 24){
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", pageFile);
        }else{
            uri = Uri.fromFile(pageFile);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
        intent.putExtra("android.intent.extra.quickCapture", true);

        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            // The image is written to pageFile through EXTRA_OUTPUT.
            activity.startActivityForResult(intent, EditActivity.REQUEST_CAMERA_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
