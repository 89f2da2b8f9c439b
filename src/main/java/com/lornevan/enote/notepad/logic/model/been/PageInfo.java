/*
 * Holds one page's state: file path, number, title, dates, special mark, audio duration, analysis
 * fields, version, thumbnail bitmap and graphics tree. PageModel fills the metadata fields from
 * the page file or from the properties cache, and dispose frees the bitmap and graphics tree when
 * the page is dropped. Equality depends only on the page path. clone copies the fields without
 * duplicating the objects they point to.
 */
package com.lornevan.enote.notepad.logic.model.been;

import android.graphics.Bitmap;

import com.elnovex.eink.data.RootGraphicsNode;

import java.io.Serializable;
import java.util.Date;

public class PageInfo implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;
    /**
     * Graphics tree of the page; it stays null for pages built only from metadata, such as those
     * from PageModel.loadAll or loadWithoutInk.
     */
    private RootGraphicsNode mRootNode;
    //页
    private String pagePath;
    //title
    private String pageTitle;
    //页码
    private int pageNumber;
    //缩略图
    private Bitmap thumbBitmap;
    //是否组主题
    private boolean isGroupSubject;
    //组编号间隔
    private String groupNumberSpace;
    //特殊标志
    private int specialMark;

    /**
     * True unless a caller marks the page data as abnormal.
     */
    private boolean isDataNormal = true;

    private Date createDate;
    private Date modifyDate;

    private String analysisResult;

    private Date analysisDate;

    private String stoppedRecordPath;

    private int audioDuration;// 当前页录音总时长

    private Date pickDate;

    /**
     * Default version string; PageModel overwrites it with the last segment of the config path, or
     * with null when the config gives no path.
     */
    private String pageVersion = "2.4.1.7";

    public int getSpecialMark() {
        return specialMark;
    }

    public void setSpecialMark(int specialMark) {
        this.specialMark = specialMark;
    }

    public String getPagePath() {
        return pagePath;
    }

    public void setPagePath(String pagePath) {
        this.pagePath = pagePath;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public RootGraphicsNode getRootNode() {
        return mRootNode;
    }

    public void setRootNode(RootGraphicsNode mRootNode) {
        this.mRootNode = mRootNode;
    }

    public boolean isDataNormal() {
        return isDataNormal;
    }

    public void setDataNormal(boolean isNormal) {
        isDataNormal = isNormal;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

    public Date getPickDate() {
        return pickDate;
    }

    public void setPickDate(Date pickDate) {
        this.pickDate = pickDate;
    }

    public String getGroupNumberSpace() {
        return groupNumberSpace;
    }

    public void setGroupNumberSpace(String groupNumberSpace) {
        this.groupNumberSpace = groupNumberSpace;
    }

    public boolean isGroupSubject() {
        return isGroupSubject;
    }

    public void setGroupSubject(boolean isGroupSubject) {
        this.isGroupSubject = isGroupSubject;
    }

    public Bitmap getThumbBitmap() {
        return thumbBitmap;
    }

    public int getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(int audioDuration) {
        this.audioDuration = audioDuration;
    }

    public void setThumbBitmap(Bitmap thumbBitmap) {
        this.thumbBitmap = thumbBitmap;
    }


    public String getAnalysisResult() {
        return analysisResult;
    }

    public void setAnalysisResult(String analysisResult) {
        this.analysisResult = analysisResult;
    }


    @Override
    public String toString() {
        // Produces, for example, "number=3,title=Notes" for page 3 titled Notes.
        return "number=" + pageNumber + "," + "title=" + pageTitle;
    }

    @Override
    public boolean equals(Object obj) {
        // Two pages are equal when their paths match, whatever their other fields hold.
        if (obj != null && obj instanceof PageInfo) {
            PageInfo tmp = (PageInfo) obj;
            return pagePath.equals(tmp.getPagePath());
        }
        return false;

    }

    @Override
    public Object clone() {
        PageInfo pageInfo = null;
        try {
            // This is a shallow copy: the clone shares the bitmap, graphics tree and Date objects,
            // so disposing one copy recycles the bitmap the other still holds. The catch is not
            // reached because the class implements Cloneable.
            pageInfo = (PageInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return pageInfo;
    }


    public void setAnalysisDate(Date analysisDate) {
        this.analysisDate = analysisDate;
    }

    public Date getAnalysisDate() {
        return analysisDate;
    }

    public String getStoppedRecordPath() {
        return stoppedRecordPath;
    }

    public void setStoppedRecordPath(String stoppedRecordPath) {
        this.stoppedRecordPath = stoppedRecordPath;
    }

    public void setPageVersion(String pageVersion) {
        this.pageVersion = pageVersion;
    }

    public String getPageVersion() {
        return pageVersion;
    }

    public void dispose() {
        // The recycled check keeps an already recycled bitmap from being recycled again, and both
        // fields are nulled so repeat calls do nothing.
        if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
            thumbBitmap.recycle();
            thumbBitmap = null;
        }
        if (mRootNode != null) {
            mRootNode.dispose();
            mRootNode = null;
        }
    }


}
