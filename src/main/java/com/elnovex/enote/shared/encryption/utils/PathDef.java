/*
 * Maps note files under SCAN_ROOT_FOLDER to mirror data files under DATA_FOLDER, and maps them
 * back. It also holds the extension and folder constants that the app uses under external storage
 * and the MyDoc storage. Each mapping takes the absolute path, cuts off the root prefix by length,
 * swaps the extension, and re-roots the result under the other folder. So the input must lie under
 * the expected root. The forward mappers create missing parent folders as a side effect.
 */
package com.elnovex.enote.shared.encryption.utils;

import com.elnovex.osenv.Environment;

import java.io.File;
import java.io.IOException;

public class PathDef {
	
    public static final String INDEX_EXT_NAME = ".idx";
    
    public static final String THUMB_EXT_NAME = ".thumb";
    
    public static final String BOOK_INFO = ".bookinfo";

    public static final String PAGE_EXT_NAME = ".note";
    
    private static final String EXPORT_PATH;

    private static final String WORD_EXPORT_PATH ;

    //SdCard path
    private static final String SDCARD = Environment.getExternalStorageDirectory().getPath();
    
    private static final String MYDOC_STORAGE = Environment.getMydoc().getPath();

    /**
     * Public and not final, so callers may change it; the static block starts it at
     * SCAN_ROOT_FOLDER.
     */
    public static String STORAGE_PATH;
    
    public static final String SDCARD_APPFILES = SDCARD + "/AppFiles";
    
    public static final String SCAN_ROOT_FOLDER = MYDOC_STORAGE + "/记事本/" ;
    
    public static final String DATA_FOLDER = SDCARD_APPFILES + "/com.elnovex.enote.notepad/";


    public static final String SOURCE_FILE_PATH = SDCARD_APPFILES + "/sharedir/";

    public static final String IMAGE_FILE_PATH = SDCARD_APPFILES + "/sharedir/word/media/";

    public static final String RELXML_FILE_PATH1 = SDCARD_APPFILES + "/sharedir/word/_rels/";

    public static final String SOURCE_FILE_PATH1 = SDCARD_APPFILES + "/sharedir/word/";

    public static final String REL_XML_PATH = SDCARD_APPFILES + "/sharedir/word/document.xml";

    public static final String PHOTO_IMAGE_PATH = SDCARD_APPFILES + "/photo/";

    public static final String INSERT_IMAGE_FILE = DATA_FOLDER + "/crop_file";

    static {
        // Static initializers run in textual order, so MYDOC_STORAGE is already set when this
        // block runs.
        EXPORT_PATH = MYDOC_STORAGE + File.separator;
        WORD_EXPORT_PATH = MYDOC_STORAGE + "/Office/";
        STORAGE_PATH = SCAN_ROOT_FOLDER;
    }

    /**
     * Word exports go to MyDoc's Office subfolder; other exports go straight to the MyDoc root.
     */
    public static String getExportPath(boolean isWord) {
        return isWord ? WORD_EXPORT_PATH : EXPORT_PATH;
    }
    
    // is it a page file
    public static boolean isPage(File file) {
        // A path that does not exist is not a directory, so it is judged by its name alone.
        if(file.isDirectory()){
            return false;
        }
        String name = file.getName();
        return name.endsWith(PathDef.PAGE_EXT_NAME);
    }

    // is it an index or thumbnail file
    public static boolean isData(File file) {
        if(file.isDirectory()){
            return false;
        }
        String name = file.getName();
        return name.endsWith(PathDef.INDEX_EXT_NAME) || name.endsWith(PathDef.THUMB_EXT_NAME);
    }

    /**
     * Example: SCAN_ROOT_FOLDER + "book/p1.note" maps to DATA_FOLDER + "book/p1.idx". The input
     * must be under the scan root and have a dot after it, or substring throws.
     */
    public static File getRelatedIndexFile(File sourceFile){
        String sFilePath = sourceFile.getAbsolutePath();
        int idx = sFilePath.lastIndexOf(".");
        String tFilePath = sFilePath.substring(SCAN_ROOT_FOLDER.length(), idx) + PathDef.INDEX_EXT_NAME;
        File tmpFolder = null;
        File tmpDataFolder = new File(DATA_FOLDER, tFilePath);
        // The result of mkdirs is ignored, so a file is returned even when its folder could not be
        // made.
        if(!(tmpFolder = tmpDataFolder.getParentFile()).exists()) {
            tmpFolder.mkdirs();
        }
        return tmpDataFolder;
    }

    /**
     * Same mapping as getRelatedIndexFile, with the thumbnail extension in place of the index one.
     */
    public static File getRelatedThumbFile(File noteFile){
        String sFilePath = noteFile.getAbsolutePath();
        int idx = sFilePath.lastIndexOf(".");
        String tFilePath = sFilePath.substring(SCAN_ROOT_FOLDER.length(), idx) + PathDef.THUMB_EXT_NAME;
        File tmpFolder = null;
        File tmpThumbFile = new File(DATA_FOLDER, tFilePath);
        if(!(tmpFolder = tmpThumbFile.getParentFile()).exists()) {
            tmpFolder.mkdirs();
        }
        return tmpThumbFile;
    }

    /**
     * Builds the same data-folder thumbnail path, but can embed the note's lastModified time so
     * that each edit gives a distinct name.
     */
    public static File getRelatedThumbFileForSearch(File noteFile, boolean needLM ,String separator){
        String sFilePath = noteFile.getAbsolutePath();
        int idx = sFilePath.lastIndexOf(".");
        // The end index is idx, so only the extension is dropped.
        String tmpFilePath = sFilePath.substring(SCAN_ROOT_FOLDER.length(), idx);
        // The separator goes between the base name and the timestamp; with needLM false it is
        // unused.
        if(needLM){
            tmpFilePath += separator + Long.toString(noteFile.lastModified());
        }
        tmpFilePath += ".";
        tmpFilePath += THUMB_EXT_NAME;
        File tmpFolder = null;
        File tmpThumbFile = new File(DATA_FOLDER, tmpFilePath);
        if(!(tmpFolder = tmpThumbFile.getParentFile()).exists()) {
            tmpFolder.mkdirs();
        }
        return tmpThumbFile;
    }

    /**
     * Only strips the scan-root prefix and re-roots it, with no extension change and no folder
     * creation.
     */
    public static File getBookDataFolder(File bookFolder){
        String sFilePath = bookFolder.getAbsolutePath();
        String tFilePath = sFilePath.substring(SCAN_ROOT_FOLDER.length());
        return (new File(DATA_FOLDER, tFilePath));
    }

    /**
     * Inverse of getRelatedIndexFile: DATA_FOLDER + "book/p1.idx" maps back to SCAN_ROOT_FOLDER +
     * "book/p1.note". The input must be under DATA_FOLDER.
     */
    public static File getReallyPageFile(File file){
        String sFilePath = file.getAbsolutePath();
        int idx= sFilePath.lastIndexOf(".");
        String tFilePath = sFilePath.substring(DATA_FOLDER.length(), idx) + PAGE_EXT_NAME;
        return (new File(SCAN_ROOT_FOLDER, tFilePath));
    }

    /**
     * Inverse of getBookDataFolder, swapping DATA_FOLDER back to the scan root.
     */
    public static File getReallyBookFolder(File file){
        String sFilePath = file.getAbsolutePath();
        String tFilePath = sFilePath.substring(DATA_FOLDER.length());
        return (new File(SCAN_ROOT_FOLDER, tFilePath));
    }
    
    /**
     * Returns true if the crop file already exists or was just created. It returns false if
     * createNewFile reports false or throws.
     */
    public static boolean createImageFile() {

        boolean success = true;

        File file = new File(INSERT_IMAGE_FILE);
        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if(!file.exists()) {
            try {
                success = file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }
        }
        return success;
    }
}
