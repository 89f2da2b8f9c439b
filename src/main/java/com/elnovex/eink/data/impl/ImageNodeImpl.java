/*
 * Image leaf node that keeps a bitmap, its file path and an integer type in plain fields, with no
 * online checks and no change events.
 */
package com.elnovex.eink.data.impl;

import android.graphics.Bitmap;

import com.elnovex.dom.Value;
import com.elnovex.eink.data.ImageNode;

/**
 * 表示一个图像节点。
 * <br/>
 * 保存图像对象{@link #getBitmap()}、图像文件路径名{@link #getBitmapFileName()}及图像类型{@link #getBitmapType()}。
 * */
public class ImageNodeImpl extends GraphicsNodeImpl implements ImageNode {

	private Bitmap bitmap;
	
	/**
	 * Public, and not read by any method in this class.
	 */
	public Value mValue;
	public String mpathName = null;
	/**
	 * Stays 0 until setBitmapType is called; getBitmapType returns it unchanged.
	 */
	public int mtype = 0;

	public ImageNodeImpl() {
		super();
	}
	
	/** {@inheritDoc} */
	@Override
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	@Override
	public String getBitmapFileName(){
		return mpathName; 
	}
	
	/** {@inheritDoc} */
	@Override
	public void setBitmap(Bitmap src) {
		bitmap = src;
	}
	
	
	@Override
	public void setBitmapFileName(String path){
			mpathName = path;
		}

	@Override
	public void setBitmapType(int type) {
		mtype = type;
	}
	
	@Override
	public int getBitmapType(){
		return mtype;
	}
}
