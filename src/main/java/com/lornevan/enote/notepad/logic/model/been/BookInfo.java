/*
 * Plain serializable holder for one notebook's properties: its name and file, paper and cover
 * indexes, page count, last edited page, creation and modification dates kept as strings,
 * encryption flag, template and paper paths, document size, view transform and book type. Every
 * accessor just reads or writes one field.
 */
package com.lornevan.enote.notepad.logic.model.been;

import android.graphics.Matrix;

import java.io.File;
import java.io.Serializable;

public class BookInfo implements Serializable {
    /**
     * Fixed so that serialized books stay readable as long as field changes remain compatible.
     */
    private static final long serialVersionUID = 1L;

    private String name;//名字
    private File bookFile;//文件
    private int paperIndex;
    private int coverIndex;
    private int pageCount;
    /**
     * Starts at -1 until a page number is set.
     */
    private int lastEditorPageNumber = -1;//最后编辑的页
    /**
     * Both dates are kept as text here, while PageInfo keeps its dates as Date objects.
     */
    private String createDate;//建立时间
    private String modifyDate;//修改时间
    private boolean isEncrypted;//是否加密
    /**
     * Defaults to an empty string rather than null, while paperPath has no default and starts as
     * null.
     */
    private String templatePath = "";
    private String paperPath;
    private float mDocWidth;
    private float mDocHeight;
    /**
     * Held by reference: getViewTransform returns the stored Matrix itself, so changes made
     * through it alter this book's transform.
     */
    private Matrix mViewTransform;

    private int bookType;

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String create_date) {
        this.createDate = create_date;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public int getPaperIndex() {
        return paperIndex;
    }

    public void setPaperIndex(int paperIndex) {
        this.paperIndex = paperIndex;
    }

    public int getCoverIndex() {
        return coverIndex;
    }

    public void setCoverIndex(int coverIndex) {
        this.coverIndex = coverIndex;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public File getBookFile() {
        return bookFile;
    }

    public void setBookFile(File bookFile) {
        this.bookFile = bookFile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLastEditorPageNumber() {
        return lastEditorPageNumber;
    }

    public void setLastEditorPageNumber(int lastEditorPageNumber) {
        this.lastEditorPageNumber = lastEditorPageNumber;
    }

    public boolean isEncrypted() {
        return isEncrypted;
    }

    public void setEncrypted(boolean isEncrypted) {
        this.isEncrypted = isEncrypted;
    }

    public String getTemplatePath() {
        return templatePath;
    }

    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
    }

    public String getPaperPath() {
        return paperPath;
    }

    public void setPaperPath(String paperPath) {
        this.paperPath = paperPath;
    }

    public float getDocWidth() {
        return mDocWidth;
    }

    public void setDocWidth(float mDocWidth) {
        this.mDocWidth = mDocWidth;
    }

    public float getDocHeight() {
        return mDocHeight;
    }

    public void setDocHeight(float mDocHeight) {
        this.mDocHeight = mDocHeight;
    }

    public Matrix getViewTransform() {
        return mViewTransform;
    }

    public void setViewTransform(Matrix mViewTransform) {
        this.mViewTransform = mViewTransform;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

}
