/*
 * Holds the shared names for .iink files: the file suffix, content and image-node type codes, and
 * the intent action and extra keys used to edit chart or math nodes. It also maps any file path to
 * a per-file folder named after the file's base name inside a ".iink" folder next to the file.
 */
package com.elnovex.eink.util;

import java.io.File;

public class IinkUtil {
    
    static final public String IINK_EXTENTION = ".iink";
    
    static final public int CONTAIN_IINK_ONLY = 1;
    static final public int CONTAIN_IINK = 2;
    static final public int NO_IINK = 3;
    
    static final public int IMAGENODE_JPEG = 0;
    static final public int IMAGENODE_IINK_CHART = 1;
    static final public int IMAGENODE_IINK_MATH = 2;
    
    // used by IMAGENODE_IINK_CHART
    static final public String IMAGE_FILENAME_CHART = "Chart";
    // used by IMAGENODE_IINK_MATH
    static final public String IMAGE_FILENAME_MATH = "Math";
    
    static final public String EDIT_IINK_INTENT = "EDIT_CHAR_IMAGE_NODE";
    static final public String EDIT_IINK_PATH   = "filepath";
    static final public String EDIT_IINK_NAME   = "iinkname";
    static final public String EDIT_IINK_TYPE   = "type";
    static final public String EDIT_IINK_TYPE_CHART = "chart";
    static final public String EDIT_IINK_TYPE_MATH = "math";
    
    /**
     * 根据文件路径得到同名 .iink 文件夹中对应文件的路径
     * eg:
     *     filePath: /sdcard/mytest/RV201108290327.png
     *     返回:
     *         /sdcard/mytest/.iink/RV201108290327/iemNode.iink
     *    
     * @param filePath
     * @param iemNodeName
     * @return
     */
    static public String createIinkFile(String filePath, String iemNodeName) {
        // Example: "/a/b/pic.png" with node "node" gives "/a/b/.iink/pic/node.iink". The base name
        // is the text between the last "/" and the last ".".
        if (filePath == null)
            return null;
        String filename = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
        return filePath.substring(0, filePath.lastIndexOf("/")) + "/.iink/" + filename + "/" + iemNodeName + IINK_EXTENTION;
    }
    
    /**
     * Deletes only the regular files in the per-file folder and then the folder itself. Subfolders
     * are left in place, and File.delete does not remove a non-empty directory. A missing or empty
     * folder returns early, so an empty folder is kept.
     */
    static public void deleteiinkFiles(String filePath) {
        if (filePath == null)
            return;
        String filename = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
        String iinkfois = filePath.substring(0, filePath.lastIndexOf("/")) + "/.iink/" + filename + "/";
        File file = new File(iinkfois);
        File[] files = file.listFiles();
        if (files == null || files.length < 1)
            return;
        
        for (File f : files) {
            if (f.isFile())
                f.delete();
        }
        if (file.isDirectory())
            file.delete();
           
    }

}
