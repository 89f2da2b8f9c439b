/*
 * Mutable settings bean for a small note screen: canvas size, three tip texts, note size and path,
 * a background bitmap and three feature flags. Setters store values as given with no checks, so
 * unset fields stay 0, null or false, and nothing here ties the canvas size to the note size.
 */
package com.lornevan.enote.notepad.inksdk;

import android.graphics.Bitmap;

import java.io.Serializable;

public class MiniNoteConfiguration implements Serializable {
    /**
     * A fixed id keeps serialized instances loadable as long as later field changes stay
     * compatible.
     */
    private static final long serialVersionUID = -336990741145771234L;
    private int bgHeight;//画布宽高
    private int bgWidth;//画布宽高
    private String titleTip;//笔记本的标题
    private String returnKeyTip;//返回键的提示语
    private String commitTip;//提交键的提示语

    private int noteHeight;
    private int noteWidth;
    private String notePath;

    /**
     * Stored and returned by reference, so recycling or editing the bitmap elsewhere affects this
     * configuration too.
     */
    private Bitmap bgBitmap;
    private boolean needPic;
    private boolean needENote;
    private boolean needText;

    @Override
    public String toString() {
        // Prints every field; the bitmap appears through its own toString, not its pixels.
        return "MiniNoteConfiguration{" +
                "bgHeight=" + bgHeight +
                ", bgWidth=" + bgWidth +
                ", titleTip='" + titleTip + '\'' +
                ", returnKeyTip='" + returnKeyTip + '\'' +
                ", commitTip='" + commitTip + '\'' +
                ", noteHeight=" + noteHeight +
                ", noteWidth=" + noteWidth +
                ", notePath='" + notePath + '\'' +
                ", bgBitmap=" + bgBitmap +
                ", needPic=" + needPic +
                ", needENote=" + needENote +
                ", needText=" + needText +
                '}';
    }

    /**
     * The getters and setters below read and write their fields directly, one pair per field, with
     * no copying or side effects.
     */
    public int getBgHeight() {
        return bgHeight;
    }

    public void setBgHeight(int bgHeight) {
        this.bgHeight = bgHeight;
    }

    public int getBgWidth() {
        return bgWidth;
    }

    public void setBgWidth(int bgWidth) {
        this.bgWidth = bgWidth;
    }

    public String getTitleTip() {
        return titleTip;
    }

    public void setTitleTip(String titleTip) {
        this.titleTip = titleTip;
    }

    public String getReturnKeyTip() {
        return returnKeyTip;
    }

    public void setReturnKeyTip(String returnKeyTip) {
        this.returnKeyTip = returnKeyTip;
    }

    public String getCommitTip() {
        return commitTip;
    }

    public void setCommitTip(String commitTip) {
        this.commitTip = commitTip;
    }

    public int getNoteHeight() {
        return noteHeight;
    }

    public void setNoteHeight(int noteHeight) {
        this.noteHeight = noteHeight;
    }

    public int getNoteWidth() {
        return noteWidth;
    }

    public void setNoteWidth(int noteWidth) {
        this.noteWidth = noteWidth;
    }

    public String getNotePath() {
        return notePath;
    }

    public void setNotePath(String notePath) {
        this.notePath = notePath;
    }

    public Bitmap getBgBitmap() {
        return bgBitmap;
    }

    public void setBgBitmap(Bitmap bgBitmap) {
        this.bgBitmap = bgBitmap;
    }

    public boolean isNeedPic() {
        return needPic;
    }

    public void setNeedPic(boolean needPic) {
        this.needPic = needPic;
    }

    public boolean isNeedENote() {
        return needENote;
    }

    public void setNeedENote(boolean needENote) {
        this.needENote = needENote;
    }

    /**
     * The three need flags default to false and are only recorded here; this class acts on none of
     * them.
     */
    public boolean isNeedText() {
        return needText;
    }

    public void setNeedText(boolean needText) {
        this.needText = needText;
    }
}
