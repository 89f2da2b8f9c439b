/*
 * Locates and orders a book's page files on storage. Pages are the non-empty ".enote" files in a
 * book folder, ordered by file name. A lookup by page number lists the folder, sorts it and clamps
 * the number into range. The current book comes from GDef, while other books are named under
 * PathDef.STORAGE_PATH or PathDef.SCAN_ROOT_FOLDER. Deleting a page also force-removes its index
 * and thumb through BackgroundDataAccess.
 */
package com.lornevan.enote.notepad.logic.data;

import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.exception.PageFileNotFoundException;
import com.lornevan.enote.notepad.utils.PageUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class BookFilesManager {
    public static final String PREV_FILE = "prev";
    public static final String NEXT_FILE = "next";

    private static final String TEMPLATE_FILE_FLAG = ".";

    /**
     * Accepts page files: names ending in ".enote" with non-zero length, so empty files never
     * count as pages.
     */
    public static FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return file.getName().endsWith(".enote") && (file.length() != 0);
        }
    };
    /**
     * Accepts folders that can be other books: directories other than the current book whose names
     * do not start with ".".
     */
    public static FileFilter bookFileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            if (file.isDirectory() && !file.getName().equals(GDef.getBookName()) && !file.getName().startsWith((TEMPLATE_FILE_FLAG))) {
                return true;
            }
            return false;
        }
    };

    public static File[] getSortPageFiles() {
        File[] pages = getPageFiles();
        if (null == pages) {
            return null;
        }
        return sortPages(pages);
    }

    /**
     * Returns the 1-based position of pageFile in files, matched by path, or 0 when it is absent
     * or the inputs are null or empty. Pass a sorted array to get a page number.
     */
    public static int getPageNumber(File[] files, File pageFile) {
        int number = 0;
        if (null == files || files.length < 1 || null == pageFile) {
            return number;
        }
        int len = files.length;

        for (int i = 0; i < len; i++) {
            if (files[i].getPath().equals(pageFile.getPath())) {
                number = i + 1;
                break;
            }
        }
        return number;
    }

    public static File[] getPageFiles() {
        return GDef.getBookPath().listFiles(fileFilter);
    }

    /**
     * Clamps the number as findFile(File[], int) does, but throws PageFileNotFoundException
     * instead of returning null when the current book has no pages.
     */
    public static File findFile(int number) {
        File file = findFile(PathDef.STORAGE_PATH, GDef.getBookName(), number);
        if (file == null) {
            throw new PageFileNotFoundException(GDef.getBookName(), number);
        }
        return file;
    }

    public static File findFile(String bookname, int number) {
        return findFile(PathDef.STORAGE_PATH, bookname, number);
    }

    public static File findNoteBookFile(String notename, int number) {
        return findFile(PathDef.SCAN_ROOT_FOLDER, notename, number);
    }

    public static File findNoteFile(String notename, int number) {
        return findFile(PathDef.SCAN_ROOT_FOLDER, notename, number);
    }


    /**
     * Sorts the given array in place by plain string order of names and returns that same array,
     * so "10.enote" comes before "2.enote".
     */
    public static File[] sortPages(File[] files) {
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File file1, File file2) {
                return file1.getName().compareTo(file2.getName());
            }
        });
        return files;
    }

    public static int calcPageCount() {
        File[] files = GDef.getBookPath().listFiles(fileFilter);
        if (null == files) {
            return 0;
        }
        return files.length;
    }

    public static int calcPageCount(String bookname) {
        File file = new File(PathDef.STORAGE_PATH, bookname);
        File[] files = file.listFiles(fileFilter);
        if (null == files) {
            return 0;
        }
        return files.length;
    }

    public static int calcNotePageCount(String bookname) {
        File file = new File(PathDef.SCAN_ROOT_FOLDER, bookname);
        File[] files = file.listFiles(fileFilter);
        if (null == files) {
            return 0;
        }
        return files.length;
    }

    /**
     * listFiles returns null for a missing folder, and findFile(File[], int) turns that into null.
     */
    public static File findFile(String root, String bookname, int number) {
        File file = new File(root, bookname);
        File[] files = file.listFiles(fileFilter);
        return findFile(files, number);
    }

    /**
     * Numbers are 1-based and clamped: with 5 files, number 9 gives the last file, and 0 or less
     * gives the first.
     */
    public static File findFile(File[] files, int number) {
        if (files == null || files.length < 1) {
            return null;
        }
        files = sortPages(files);
        number--;
        if (number >= files.length) {
            number = files.length - 1;
        }
        if (number < 0) {
            number = 0;
        }
        return files[number];
    }

    /**
     * After sorting, PREV_FILE holds the number from files[number - 2] and NEXT_FILE the number
     * from files[number - 1], so number 3 reads the second and third pages. Null comes back with
     * fewer than two pages or when either name yields no number.
     */
    public static Map<String, String> getPrevAndNextPageName(int number) {
        File[] files = GDef.getBookPath().listFiles(fileFilter);
        if (files == null || files.length < 2) {
            return null;
        }
        files = sortPages(files);
        Map<String, String> map = new HashMap<String, String>();
        String name = PageUtils.getNumberByFileName(files[number - 2]);
        if(name == null) {
            return null;
        }
        map.put(PREV_FILE,name);
        name = PageUtils.getNumberByFileName(files[number - 1]);
        if(name == null) {
            return null;
        }
        map.put(NEXT_FILE,name);
        return map;
    }

    /**
     * The derived files are force-deleted only after the page file itself was deleted.
     */
    public static boolean deletePageFile(String pageFileName) {
        File pageFile = new File(pageFileName);
        boolean state = pageFile.delete();
        if (state) {
            BackgroundDataAccess.deleteFor(pageFile, true);
        } else {
            state = false;
        }
        return state;
    }
}
