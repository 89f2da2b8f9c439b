/*
 * Holds one LoginBg record whose image data and logo can arrive either as raw bytes or as Base64
 * strings. getImagedata and getLogo decode the string form only while the byte field is still
 * null, then keep the result, so later calls return the same array. The month and day bounds,
 * bgtype, bgcolor and ver are stored exactly as given, with no checks.
 */
package com.dorratra.module.oa.http.beens;

import com.dorratra.androidfwk.utils.FwkCommUtil;

import okio.ByteString;

public class LoginBg extends OABaseEntity implements FwkCommUtil.CommLoginBg {
    private static final long serialVersionUID = 3908794239485587036L;

    private int id;
    private String name;
    private byte[] imagedata;
    /**
     * Base64 form of imagedata. Only getImagedata reads it, and only while imagedata is null.
     */
    private String imageDataStr;
    /**
     * Plain ints: nothing here checks that months fall in 1–12 or that days are valid for their
     * month.
     */
    private int beginmonth;
    private int beginday;
    private int endmonth;
    private int endday;
    private int bgtype;
    private String bgcolor;
    private byte[] logo;
    private String logoStr;
    private int ver;

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public byte[] getImagedata() {
        // After the first decode imagedata is non-null, so a later setImageDataStr has no effect
        // until setImagedata(null) clears it. Base64 packs 3 bytes into 4 characters, so a
        // 12-character string with no padding decodes to 9 bytes.
        if(imagedata == null && imageDataStr != null) {
            imagedata = ByteString.decodeBase64(imageDataStr).toByteArray();
        }
        // Returns the stored array itself, so a caller that changes its contents changes this
        // entity's data.
        return imagedata;
    }

    @Override
    public void setImagedata(byte[] imagedata) {
        this.imagedata = imagedata;
    }

    @Override
    public int getBeginmonth() {
        return beginmonth;
    }

    @Override
    public void setBeginmonth(int beginmonth) {
        this.beginmonth = beginmonth;
    }

    @Override
    public int getBeginday() {
        return beginday;
    }

    @Override
    public void setBeginday(int beginday) {
        this.beginday = beginday;
    }

    @Override
    public int getEndmonth() {
        return endmonth;
    }

    @Override
    public void setEndmonth(int endmonth) {
        this.endmonth = endmonth;
    }

    @Override
    public int getEndday() {
        return endday;
    }

    @Override
    public void setEndday(int endday) {
        this.endday = endday;
    }

    @Override
    public int getBgtype() {
        return bgtype;
    }

    @Override
    public void setBgtype(int bgtype) {
        this.bgtype = bgtype;
    }

    @Override
    public String getBgcolor() {
        return bgcolor;
    }

    @Override
    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    @Override
    public byte[] getLogo() {
        // Same one-time decode as getImagedata, driven by logoStr; setting logoStr after the first
        // call changes nothing while logo is non-null.
        if(logo == null && logoStr != null) {
            logo = ByteString.decodeBase64(logoStr).toByteArray();
        }
        return logo;
    }

    @Override
    public void setLogo(byte[] logo) {
        this.logo = logo;
    }

    @Override
    public int getVer() {
        return ver;
    }

    @Override
    public void setVer(int ver) {
        this.ver = ver;
    }

    public String getImageDataStr() {
        return imageDataStr;
    }

    public void setImageDataStr(String imageDataStr) {
        this.imageDataStr = imageDataStr;
    }

    public String getLogoStr() {
        return logoStr;
    }

    public void setLogoStr(String logoStr) {
        this.logoStr = logoStr;
    }
}
