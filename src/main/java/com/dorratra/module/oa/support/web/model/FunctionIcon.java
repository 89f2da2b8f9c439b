/*
 * Data holder for a desk icon, with getters and setters and one conversion: getImgByte turns the
 * in-memory Bitmap into PNG bytes for storage.
 */
package com.dorratra.module.oa.support.web.model;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * One function icon of the desk (deskInfo table): its place, title, picture and the function it
 * starts.
 */
public class FunctionIcon {
	private int id;
	private String versionNO;
	private int position;
	private String title;
	private String imgUrl;
	/**
	 * The decoded picture is held in memory next to imgUrl; nothing here loads it from that URL.
	 */
	private Bitmap img;
	private String method;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getVersionNO() {
		return versionNO;
	}
	public void setVersionNO(String versionNO) {
		this.versionNO = versionNO;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public Bitmap getImg() {
		return img;
	}
	public void setImg(Bitmap img) {
		this.img = img;
	}
	/**
	 * The picture as PNG bytes for the img blob, null when there is no picture.
	 */
	public byte[] getImgByte() {
		if (img == null) {
			return null;
		}
		// Each call compresses the image again and returns a new array.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so Android ignores the quality value 100 here.
		img.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
	public String getMethod() {
		return method;
	}
	public void setMethod(String method) {
		this.method = method;
	}
}
