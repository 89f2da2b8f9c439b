/*
 * Mutable settings bean for the full note editor: dialog texts and button colors, toolbar feature
 * switches, file path, needed outputs, tip texts and background styles, plus two nested format
 * enums. The only constructor takes the note path and the pdf, picture, record and text flags;
 * every other field starts at its default and is filled by setters that store values unchecked. No
 * serialVersionUID is declared, so Java derives one from the class shape and adding or removing
 * members changes it.
 */
package com.lornevan.enote.notepad.inksdk;

import java.io.Serializable;

public class NormalNoteConfiguration implements Serializable {

    private String positive;//"确定"
    private String negative;//"取消"
    private String commit;//"提交"
    private String message;
    /**
     * Colors are kept as strings; nothing in this class parses or checks their format.
     */
    private String positiveBnColor;//"确定"按钮的颜色
    private String negativeBnColor;//"取消"按钮的颜色

    private boolean isCommit = false;//提交键是否可见
    //工具条上面的信息设定
    private String noteName;//笔记本的名称
    private boolean isInsertPic;//是否具有插入图片功能
    private boolean isInsertTextBox;//是否具有插入文本框功能
    /**
     * Public and also behind getPicType/setPicType, so it can be written either way; null until
     * assigned.
     */
    public PicType picType;
    private boolean isInsertRecord;//是否具有插入录音功能
    private boolean isInsertCamera;//是否具有插入照相机功能
    /**
     * Like picType: public, with accessors, and null until assigned.
     */
    public RecordType recordType;

    private String notePath;
    /**
     * needPdf, needPic, needRecord and needText come from the constructor; needENote alone stays
     * false until setNeedENote.
     */
    private boolean needPdf;
    private boolean needPic;
    private boolean needENote;
    private boolean needText;
    private boolean needRecord;

    private String backgroundPicStyle;//画布的样式
    private String titleTip;//笔记本的标题
    private String returnKeyTip;//返回键的提示语
    private String commitTip;//提交键的提示语

    private String backgroundColorStyle;

    @Override
    public String toString() {
        // Lists only the toolbar, path, need and tip fields; the dialog texts and colors,
        // isCommit, needPdf, needRecord, both enums and both style strings are left out.
        return "NormalNoteConfiguration{" +
                "noteName='" + noteName + '\'' +
                ", isInsertPic=" + isInsertPic +
                ", isInsertTextBox=" + isInsertTextBox +
                ", isInsertRecord=" + isInsertRecord +
                ", isInsertCamera=" + isInsertCamera +
                ", notePath='" + notePath + '\'' +
                ", needPic=" + needPic +
                ", needENote=" + needENote +
                ", needText=" + needText +
                ", titleTip='" + titleTip + '\'' +
                ", returnKeyTip='" + returnKeyTip + '\'' +
                ", commitTip='" + commitTip + '\'' +
                '}';
    }

    public String getPositive() {
        return positive;
    }

    public void setPositive(String positive) {
        this.positive = positive;
    }

    public String getNegative() {
        return negative;
    }

    public void setNegative(String negative) {
        this.negative = negative;
    }

    public String getNegativeBnColor() {
        return negativeBnColor;
    }

    public void setNegativeBnColor(String negativeBnColor) {
        this.negativeBnColor = negativeBnColor;
    }

    public String getCommit() {
        return commit;
    }

    public void setCommit(String commit) {
        this.commit = commit;
    }

    public String getPositiveBnColor() {
        return positiveBnColor;
    }

    public void setPositiveBnColor(String positiveBnColor) {
        this.positiveBnColor = positiveBnColor;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Takes positional booleans in the order pdf, picture, record, text, which differs from the
     * order the fields are declared in.
     */
    public NormalNoteConfiguration(String notePath, boolean needPdf, boolean needPic, boolean needRecord, boolean needText) {
        this.notePath = notePath;
        this.needPdf = needPdf;
        this.needPic = needPic;
        this.needRecord = needRecord;
        this.needText = needText;
    }

    /**
     * The field is named isCommit, so its setter is setIsCommit, while the toolbar switches below
     * drop the is prefix, as in setInsertPic.
     */
    public void setIsCommit(boolean isCommit) {
        this.isCommit = isCommit;
    }

    public boolean isCommit() {
        return isCommit;
    }

    public PicType getPicType() {
        return picType;
    }

    public void setPicType(PicType picType) {
        this.picType = picType;
    }

    public RecordType getRecordType() {
        return recordType;
    }

    public void setRecordType(RecordType recordType) {
        this.recordType = recordType;
    }

    public boolean isNeedRecord() {
        return needRecord;
    }

    public void setNeedRecord(boolean needRecord) {
        this.needRecord = needRecord;
    }

    public boolean isNeedPdf() {
        return needPdf;
    }

    public void setNeedPdf(boolean needPdf) {
        this.needPdf = needPdf;
    }

    public String getBackgroundPicStyle() {
        return backgroundPicStyle;
    }

    public void setBackgroundPicStyle(String backgroundPicStyle) {
        this.backgroundPicStyle = backgroundPicStyle;
    }

    public String getNoteName() {
        return noteName;
    }

    public void setNoteName(String noteName) {
        this.noteName = noteName;
    }

    public boolean isInsertPic() {
        return isInsertPic;
    }

    public void setInsertPic(boolean insertPic) {
        isInsertPic = insertPic;
    }

    public boolean isInsertTextBox() {
        return isInsertTextBox;
    }

    public void setInsertTextBox(boolean insertTextBox) {
        isInsertTextBox = insertTextBox;
    }

    public boolean isInsertRecord() {
        return isInsertRecord;
    }

    public void setInsertRecord(boolean insertRecord) {
        isInsertRecord = insertRecord;
    }

    public boolean isInsertCamera() {
        return isInsertCamera;
    }

    public void setInsertCamera(boolean insertCamera) {
        isInsertCamera = insertCamera;
    }

    /**
     * notePath can be replaced after construction; nothing here checks it for null or existence.
     */
    public String getNotePath() {
        return notePath;
    }

    public void setNotePath(String notePath) {
        this.notePath = notePath;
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

    public boolean isNeedText() {
        return needText;
    }

    public void setNeedText(boolean needText) {
        this.needText = needText;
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

    /**
     * Like backgroundPicStyle, a free-form string with no default value.
     */
    public String getBackgroundColorStyle() {
        return backgroundColorStyle;
    }

    public void setBackgroundColorStyle(String backgroundColorStyle) {
        this.backgroundColorStyle = backgroundColorStyle;
    }

    //录音文件的格式
    public enum RecordType {
        /**
         * Constants carry nothing beyond their name and ordinal.
         */
        amr, formatB, formatC, formatD, formatE
    }

    //图片的格式
    public enum PicType {
        /**
         * Two constants with no attached data; getPicType returns null until one is set.
         */
        png, jpeg
    }

}
