/*
 * Describes one function module entry as both a stored row and a server payload. Annotations map
 * the fields to columns of function_info, with functionid marked as the key. The URL fields hold
 * where images come from and the File fields hold their local copies. Apart from toString the
 * class is only getters and setters, so adding or renaming a field means updating its annotation,
 * its accessors and toString together.
 */
package com.dorratra.module.oa.http.beens;

import com.dorratra.androidfwk.db.annotation.Column;
import com.dorratra.androidfwk.db.annotation.Id;
import com.dorratra.androidfwk.db.annotation.Table;

import java.io.File;

@Table(name="function_info")
public class DLFunctionInfoEntity extends OABaseEntity {
    /**
     * Pins the Java serialization version rather than letting it be derived from the class shape.
     * Change it only when older serialized copies must be rejected.
     */
    private static final long serialVersionUID = -2493117408557997839L;

    /**
     * Starts at -1 rather than 0, so a new object can be told apart from one whose id has been
     * read or set. This field is a plain column, not the key.
     */
    @Column(column = "id")
    private int id = -1;

    @Column(column = "functionname")
    private String functionname;

    @Id
    @Column(column = "functionid")
    private String functionid;//唯一编号，用于区分各个功能模块

    /**
     * Both title colours are kept as the strings received; nothing in this class parses them.
     */
    @Column(column = "titlecolorselected")
    private String titlecolorselected;

    @Column(column = "titlecolornormal")
    private String titlecolornormal;

    /**
     * ver, type and enabled are plain ints. Nothing here gives their values a meaning, so enabled
     * is not a boolean flag in this class.
     */
    @Column(column = "ver")
    private int ver;


    @Column(column = "type")
    private int type;

    @Column(column = "enabled")
    private int enabled;

    @Column(column = "orderno")
    private int orderno;//显示顺序

    @Column(column = "menuno")
    private String menuno;//分组编号


    /**
     * Kept as one raw string with no parsing here.
     */
    @Column(column = "advanceconfig")
    private String advanceconfig;


    private String iconSelectedURL;

    private String iconNormalURL;

    private String bgSelectedURL;

    private String bgNormalURL;

    // the images cached on the phone: set there, never part of the server's JSON
    private transient File iconNormalFile;
    /**
     * Like iconNormalFile, these are transient, so Java serialization skips all four File fields.
     * They are null after deserialization and must be set again.
     */
    private transient File iconSelectedFile;
    private transient File bgNormalFile;
    private transient File bgSelectedFile;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFunctionname() {
        return functionname;
    }

    public void setFunctionname(String functionname) {
        this.functionname = functionname;
    }

    public String getFunctionid() {
        return functionid;
    }

    public void setFunctionid(String functionid) {
        this.functionid = functionid;
    }

    public String getTitlecolorselected() {
        return titlecolorselected;
    }

    public void setTitlecolorselected(String titlecolorselected) {
        this.titlecolorselected = titlecolorselected;
    }

    public String getTitlecolornormal() {
        return titlecolornormal;
    }

    public void setTitlecolornormal(String titlecolornormal) {
        this.titlecolornormal = titlecolornormal;
    }

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public int getOrderno() {
        return orderno;
    }

    public void setOrderno(int orderno) {
        this.orderno = orderno;
    }

    public String getIconSelectedURL() {
        return iconSelectedURL;
    }

    public void setIconSelectedURL(String iconSelectedURL) {
        this.iconSelectedURL = iconSelectedURL;
    }

    public String getIconNormalURL() {
        return iconNormalURL;
    }

    public void setIconNormalURL(String iconNormalURL) {
        this.iconNormalURL = iconNormalURL;
    }

    public String getBgSelectedURL() {
        return bgSelectedURL;
    }

    public void setBgSelectedURL(String bgSelectedURL) {
        this.bgSelectedURL = bgSelectedURL;
    }

    public String getBgNormalURL() {
        return bgNormalURL;
    }

    public void setBgNormalURL(String bgNormalURL) {
        this.bgNormalURL = bgNormalURL;
    }

    public File getIconNormalFile() {
        return iconNormalFile;
    }

    public void setIconNormalFile(File iconNormalFile) {
        this.iconNormalFile = iconNormalFile;
    }

    public File getIconSelectedFile() {
        return iconSelectedFile;
    }

    public void setIconSelectedFile(File iconSelectedFile) {
        this.iconSelectedFile = iconSelectedFile;
    }

    public File getBgNormalFile() {
        return bgNormalFile;
    }

    public void setBgNormalFile(File bgNormalFile) {
        this.bgNormalFile = bgNormalFile;
    }

    public File getBgSelectedFile() {
        return bgSelectedFile;
    }

    public void setBgSelectedFile(File bgSelectedFile) {
        this.bgSelectedFile = bgSelectedFile;
    }


    public String getAdvanceconfig() {
        return advanceconfig;
    }

    public void setAdvanceconfig(String advanceconfig) {
        this.advanceconfig = advanceconfig;
    }


    public String getMenuno() {
        return menuno;
    }

    public void setMenuno(String menuno) {
        this.menuno = menuno;
    }

    /**
     * Prints every field, including the local files, and new fields must be added here by hand.
     */
    @Override
    public String toString() {
        return "DLFunctionInfoEntity [id=" + id + ", functionname=" + functionname + ", functionid=" + functionid
                + ", titlecolorselected=" + titlecolorselected + ", titlecolornormal=" + titlecolornormal + ", ver="
                + ver + ", type=" + type + ", enabled=" + enabled + ", orderno=" + orderno + ", menuno=" + menuno
                + ", advanceconfig=" + advanceconfig + ", iconSelectedURL=" + iconSelectedURL + ", iconNormalURL="
                + iconNormalURL + ", bgSelectedURL=" + bgSelectedURL + ", bgNormalURL=" + bgNormalURL
                + ", iconNormalFile=" + iconNormalFile + ", iconSelectedFile=" + iconSelectedFile + ", bgNormalFile="
                + bgNormalFile + ", bgSelectedFile=" + bgSelectedFile + "]";
    }
}
