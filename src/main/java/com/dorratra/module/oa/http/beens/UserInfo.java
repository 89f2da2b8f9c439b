/*
 * Holds one system user's profile plus raw photo bytes, and turns the public photo array into an
 * Android Bitmap on demand through the inner PhotoBitmap. Some getters (username, mobile, email,
 * fax, branchname, deptname, duty) return "" instead of null, while the rest return fields as
 * stored. The decoded bitmap stays cached until recycleOnlinephoto runs or getPhoto finds photo
 * null, so callers should call recycleOnlinephoto once they are done with the image.
 */
package com.dorratra.module.oa.http.beens;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class UserInfo extends OABaseEntity implements CheckedUsers.CheckedSystemUser {


    /**
     * username, mobile, email, fax, branchname, deptname and userid have no setters here, so only
     * code in this package can assign them.
     */
    String id;
    String userid;
    String username;
    String sex;
    String mobile;
    String hidmobile;
    String email;
    String fax;
    String company;
    String dept;
    String deptno;
    String branchno;
    String branchname;
    String deptname;
    String duty;
    String phone;
    int version;
    int photoversion;
    boolean online;
    byte[] onlinephoto;
    byte[] onlinesmallphoto;
    /**
     * photo is public and is the only array getPhoto decodes; onlinephoto and onlinesmallphoto are
     * never decoded here.
     */
    public byte[] photo;

    /**
     * One cache per UserInfo. The inner class reads the outer photo field directly.
     */
    PhotoBitmap mPhotoBitmap = new PhotoBitmap();

    @Override
    public String getUsername() {
        return username==null?"":username;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getMobile() {
        return mobile==null?"":mobile;
    }

    public String getEmail() {
        return email==null?"":email;
    }

    public String getFax() {
        return fax==null?"":fax;
    }

    public String getBranchname() {
        return branchname==null?"":branchname;
    }


    public String getDeptname() {
        return deptname==null?"":deptname;
    }

    public String getDuty() {
        return duty==null?"":duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public int getPhotoversion() {
        return photoversion;
    }

    public void setPhotoversion(int photoversion) {
        this.photoversion = photoversion;
    }

    @Override
    public String getUserid() {
        return userid;
    }

    @Override
    public String getHidmobile() {
        return hidmobile;
    }

    public void setHidmobile(String hidmobile) {
        this.hidmobile = hidmobile;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public byte[] getOnlinephoto() {
        return onlinephoto;
    }

    public void setOnlinephoto(byte[] onlinephoto) {
        this.onlinephoto = onlinephoto;
    }

    public byte[] getOnlinesmallphoto() {
        return onlinesmallphoto;
    }

    public void setOnlinesmallphoto(byte[] onlinesmallphoto) {
        this.onlinesmallphoto = onlinesmallphoto;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getDeptno() {
        return deptno;
    }

    public void setDeptno(String deptno) {
        this.deptno = deptno;
    }

    public String getBranchno() {
        return branchno;
    }

    public void setBranchno(String branchno) {
        this.branchno = branchno;
    }

    public Bitmap getPhoto() {
        return mPhotoBitmap.getPhoto();

    }

    /**
     * Recycles the bitmap decoded from photo and leaves onlinephoto untouched. A Bitmap that
     * getPhoto has already returned must not be drawn after this.
     */
    public void recycleOnlinephoto() {
        mPhotoBitmap.recycle();
    }

    class PhotoBitmap {
        Bitmap mmBitmap;
        /**
         * Synchronized like recycle, so a decode and a recycle on the same UserInfo never
         * interleave.
         */
        synchronized Bitmap getPhoto() {
            // A null photo drops any cached bitmap and returns null.
            if(photo == null) {
                recycle();
            } else if(mmBitmap == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // ARGB_8888 uses 4 bytes per pixel, so a 200x200 photo takes 160,000 bytes.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                mmBitmap = BitmapFactory.decodeByteArray(photo,0,photo.length,options);
            }
            return mmBitmap;
        }

        synchronized void recycle() {
            if(mmBitmap != null && !mmBitmap.isRecycled()) {
                mmBitmap.recycle();
                // Clearing the reference lets the next getPhoto decode afresh instead of returning
                // a recycled bitmap.
                mmBitmap = null;
            }
        }

    }
}
