/*
 * Holds one image record as fixed values: a numeric id, a type code and a file name, as found in
 * an ink document's image list.
 */
package com.elnovex.eink.builder;

/**
 * One record of an ink document's image list ("id,type,filename;" in ink/image/config.xml).
 */
public class ImageConfigInfo {
    private final int id;
    private final int type;
    private final String filename;

    public ImageConfigInfo(int id, int type, String filename) {
        this.id = id;
        this.type = type;
        this.filename = filename;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getFilename() {
        return filename;
    }
}
