/*
 * Holds one export target: directory, base name, format, an optional suffix and a content type
 * code. It composes paths as directory, separator, name, suffix, extension; for example,
 * /sdcard/docs with note, (1) and Word gives /sdcard/docs/note(1).docx. A format must be set
 * before getExtension or any path or name getter that uses the format is called.
 */
package com.elnovex.enote.draft.function.export;

import com.elnovex.enote.draft.function.export.Media.ExportFormat;

import java.io.File;

public class ExportFileInfo {
    private String mDirectory;
    private String mName;
    private ExportFormat mFormat;
    /**
     * Empty by default, so paths carry no suffix until the same-file dialog sets one.
     */
    private String mSuffix = "";
    private int mType;
    
    public static final int EXPORT_TYPE_TEXT = 1;
    public static final int EXPORT_TYPE_STROKE = 2;
    public static final int EXPORT_TYPE_STROKE_TEXT = 3;
    public static final int EXPORT_TYPE_EXPORT_PICTURE = 4;
    
    public String getExtension() {
        return mFormat.postfix();
    }
    
    public ExportFormat getExportFormat() {
        return mFormat;
    }
    
    public String getParentPath() {
        return mDirectory;
    }

    public String getFullPath() {
    	return mDirectory + File.separator + mName + mSuffix + mFormat.postfix();
    }

    /**
     * Leaves out the suffix. The same-file dialog uses it to name the file that already exists.
     */
    public String getOriginFullName() {
        return mName + mFormat.postfix();
    }
    
    public String getFullName() {
        return mName + mSuffix + mFormat.postfix(); 
    }
    
    public String getName() {
        return mName;
    }
    
    public String getSuffix() {
        return mSuffix;
    }
    
    public int getExportType() {
    	return mType;
    }

    public void setParentPath(String path) {
        mDirectory = path;
    }

    public void setName(String name) {
        mName = name;
    }
    
    public void setExportType(int type) {
    	mType = type;
    }
    
    public void setExportFormat(ExportFormat format) {
        mFormat = format;
    }
    
    public void setSuffix(String suffix) {
        // Null clears the suffix back to empty, which makes getFullPath point at the unsuffixed
        // file again.
        suffix = suffix != null ? suffix : "";
        mSuffix = new String(suffix);
    }
}
