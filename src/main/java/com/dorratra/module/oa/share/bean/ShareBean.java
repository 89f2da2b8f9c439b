/*
 * Carries one share request between screens as a Parcelable: title, text, link, image path, an
 * optional bitmap, the target platform and the kind of content. writeToParcel and CREATOR must
 * keep the same field order: four strings, two ints, then a byte array that is null when there is
 * no bitmap. The bitmap travels as JPEG bytes and is decoded again on read, so a round trip yields
 * a new, recompressed bitmap rather than the same object. clone shares the string references but
 * gives the copy its own bitmap.
 */
package com.dorratra.module.oa.share.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;

/**
 * 分享信息
 * <p>实现Parcelable接口,将其传入不同界面
 */
@SuppressWarnings({"UnusedDeclaration", "deprecation"})
public class ShareBean implements Parcelable, Cloneable {

    // Values for shareTo; nothing in this class checks them, so any int is stored as given.
    public static final int WB = 0;//分享到微博
    public static final int WX_CIRCLE = 1;//分享到微信朋友圈
    public static final int WX_FRIEND = 2;//分享到微信朋友
    public static final int QQ = 3;//分享到qq空间

    // Values for contentType, kept in a range apart from the platform codes above.
    public static final int TYPE_BTL = 10;//按钮分享
    public static final int TYPE_IMAGE = 11;//将bitmap保存到本地分享
    public static final int TYPE_TEXT = 12;//输入文本分享

    private String title;//标题
    private String content;//文本
    private String link;//连接
    private String imgUrl;//图片路径


    private Bitmap bitmap;//图片
    private int shareTo;//分享平台
    private int contentType;//分享内容
    // Static, so it is shared by every instance and holds the bytes of the last bitmap written by
    // any of them.
    private static byte[] bitmapByte;

    public ShareBean() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getShareTo() {
        return shareTo;
    }

    public void setShareTo(int shareTo) {
        this.shareTo = shareTo;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    @Override
    protected ShareBean clone() throws CloneNotSupportedException {
        // super.clone copies each field by reference; the bitmap is then swapped for a mutable
        // RGB_565 copy, which has no alpha channel, so drawing on one bean's bitmap does not
        // change the other's.
        ShareBean bean = (ShareBean) super.clone();
        if (bitmap != null) {
            bean.bitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
        }
        return bean;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel is read back by position, so this order must match createFromParcel exactly.
        dest.writeString(this.title);
        dest.writeString(content);
        dest.writeString(link);
        dest.writeString(imgUrl);
        dest.writeInt(shareTo);
        dest.writeInt(contentType);
        // The bitmap bytes are always written, as a null array when there is no bitmap, so the
        // reader can tell from the parcel itself.
        if (bitmap != null) {
            bitmapByte = getBytes(bitmap);
            dest.writeByteArray(bitmapByte);
        } else {
            bitmapByte = null;
            dest.writeByteArray(null);
        }
    }

    // Rebuilds a bean by reading the fields in the same order writeToParcel wrote them.
    public static final Parcelable.Creator<ShareBean> CREATOR = new Parcelable.Creator<ShareBean>() {

        @Override
        public ShareBean createFromParcel(Parcel source) {
            ShareBean shareBean = new ShareBean();
            shareBean.setTitle(source.readString());
            shareBean.setContent(source.readString());
            shareBean.setLink(source.readString());
            shareBean.setImgUrl(source.readString());
            shareBean.setShareTo(source.readInt());
            shareBean.setContentType(source.readInt());
            // Presence of image bytes is taken from the parcel.
            byte[] bytes = source.createByteArray();
            if (bytes != null) {
                shareBean.setBitmap(getBitmap(bytes));
            }
            return shareBean;
        }

        @Override
        public ShareBean[] newArray(int size) {
            return new ShareBean[size];
        }
    };

    // BitmapFactory returns null when the bytes cannot be decoded, so the bean can end up with no
    // bitmap.
    private static Bitmap getBitmap(byte[] bytedata) {
        return BitmapFactory.decodeByteArray(bytedata, 0, bytedata.length);
    }

    private byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 0, the lowest the encoder accepts, so the image is heavily recompressed
        // and any transparency is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 0, baos);
        return baos.toByteArray();
    }
}
