/*
 * Keeps a local copy of four images for each configured function: normal and selected icon, and
 * normal and selected background. The images live in a folder under the app's private files
 * directory, named after the function id. getCacheRootPath supplies that folder for deletion,
 * download and lookup. updateFunctionImages fetches the URLs already set on the entity and saves
 * each under a fixed key. getFunctionImageCachePath later points the entity's File fields at those
 * same keys, and getDrawable loads one of them. Download and delete errors are printed and
 * swallowed, so a missing image shows up only as a null from getDrawable.
 */
package com.dorratra.module.oa.base.utils.config.function;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.dorratra.androidfwk.utils.image.DLBaseImageUtil;
import com.dorratra.androidfwk.utils.xmpp.utils.DLFileUtils;
import com.dorratra.module.oa.http.beens.DLFunctionInfoEntity;

import java.io.File;
import java.util.List;

/**
 * 描述：功能图片生成工具
 * */
public class DLConfigFunctionImageUtil extends DLBaseImageUtil {
	
	/**
	 * 关键字：icon_normal
	 * */
	private final static String KEY_IMAGE_ICON_NORMAL = "icon_normal";
	
	/**
	 * 关键字：icon_selected
	 * */
	private final static String KEY_IMAGE_ICON_SELECTED = "icon_selected";
	
	/**
	 * 关键字：bg_normal
	 * */
	private final static String KEY_IMAGE_BG_NORMAL = "bg_normal";
	
	/**
	 * 关键字：bg_selected
	 * */
	private final static String KEY_IMAGE_BG_SELECTED = "bg_selected";
	
	/**
	 * 名称：功能图片存放的根路径
	 * */
	private static final String FUNCTION_IMAGE_ROOT = "/function_images/";
	
	/**
	 * 功能：删除一个功能的所有图片
	 * @param entity:功能实体
	 * @param context:上下文
	 * */
	public static void deleteAllImagesByEntity(DLFunctionInfoEntity entity,Context context){
		try {
			// Removes the whole per-function folder, so the four images go together rather than
			// one by one.
			DLFileUtils.deleteDirAndContents(getCacheRootPath(entity, context));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 功能：更新服务器上所有功能的图片
	 * @param list          :需要更新图片的功能实体列表
	 * @param context       :上下文对象
	 * */
	public static void updateFunctionImages(List<DLFunctionInfoEntity> list,Context context) throws Exception{
		// Entities are handled in list order, and each per-entity call catches its own failures,
		// so one bad function does not stop the rest.
		for(int i=0;i<list.size();i++){
			updateFunctionImages(list.get(i), context);
		}
	}
	
	/**
	 * 功能：从服务器更新单个功能图片到本地
	 * @param entity        :需要下载图片的功能实体对象
	 * @param context       :上下文
	 * */
	public static void updateFunctionImages(DLFunctionInfoEntity entity,Context context) throws Exception{
		String cachePath = getCacheRootPath(entity, context);
		try {
			// 下载四个图片到本地目录
			downloadFunctionImage(entity,cachePath, entity.getIconNormalURL(), DLConfigFunctionImageUtil.KEY_IMAGE_ICON_NORMAL,Bitmap.CompressFormat.PNG);
			downloadFunctionImage(entity,cachePath, entity.getIconSelectedURL(), DLConfigFunctionImageUtil.KEY_IMAGE_ICON_SELECTED,Bitmap.CompressFormat.PNG);
			downloadFunctionImage(entity,cachePath, entity.getBgNormalURL(), DLConfigFunctionImageUtil.KEY_IMAGE_BG_NORMAL,Bitmap.CompressFormat.PNG);
			downloadFunctionImage(entity,cachePath, entity.getBgSelectedURL(), DLConfigFunctionImageUtil.KEY_IMAGE_BG_SELECTED,Bitmap.CompressFormat.PNG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 功能：获取一个功能实体的缓存地址
	 * @param entity:功能实体
	 * @param context:上下文
	 * */
	public static String getCacheRootPath(DLFunctionInfoEntity entity,Context context){
		try {
			String functionid = DLConfigFunctionUtil.getFunctionIDFromEntity(entity);
			// Example: function id txl gives <filesDir>/function_images/txl/.
			return context.getApplicationContext().getFilesDir().getAbsolutePath()+FUNCTION_IMAGE_ROOT+functionid+"/";
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * 功能：获取一个对象的四个缓存路径
	 * @param entity:功能实体
	 * @param context:上下文环境
	 * */
	public static DLFunctionInfoEntity getFunctionImageCachePath(DLFunctionInfoEntity entity,Context context){
		String cachePath = getCacheRootPath(entity, context);
		try {
			// The file names are the same key strings handed to saveImage during download, so
			// these Files point at what updateFunctionImages wrote; the entity is changed in place
			// and nothing checks that the files exist.
			entity.setIconNormalFile(new File(cachePath + "/" + DLConfigFunctionImageUtil.KEY_IMAGE_ICON_NORMAL));
			entity.setIconSelectedFile(new File(cachePath + "/" + DLConfigFunctionImageUtil.KEY_IMAGE_ICON_SELECTED));
			entity.setBgNormalFile(new File(cachePath + "/" + DLConfigFunctionImageUtil.KEY_IMAGE_BG_NORMAL));
			entity.setBgSelectedFile(new File(cachePath + "/" + DLConfigFunctionImageUtil.KEY_IMAGE_BG_SELECTED));
			return entity;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 功能：获取本地缓存的功能图片的路径
	 * @param list          :功能列表
	 * @param context       :上下文对象
	 * */
	public static List<DLFunctionInfoEntity> getFunctionImageCachePath(List<DLFunctionInfoEntity> list,Context context){
		// Fills each entity in place, ignores a null return from the single-entity version and
		// returns the same list instance.
		for(int i=0;i<list.size();i++){
			getFunctionImageCachePath(list.get(i), context);
		}
		return list;
	}
	

	/**
	 * 功能：下载功能图片并保存到本地
	 * @param cachePath:缓存的地址
	 * @param imageURL:需要下载还图片地址
	 * @param key:图片对应的键
	 * @param format:图片的保存格式
	 * */
	public static void downloadFunctionImage(DLFunctionInfoEntity entity,String cachePath,String imageURL,String key,Bitmap.CompressFormat format){
		
		Bitmap bitmap = null;
		try {
			// The bitmap is fetched and then written under key in cachePath in the given format;
			// any exception is printed and the method returns normally, so the caller cannot tell
			// this image is absent.
			bitmap = getImageBitmapByURL(imageURL);
			saveImage(bitmap, key, cachePath, format);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * 功能：获取指定文件路径的图片
	 * @param file
	 * @return
	 */
	public static Drawable getDrawable(File file){
		Drawable drawable = null;
		try {
			// Any exception from reading or converting is dropped without logging, and null is
			// returned.
			drawable = DLConfigFunctionImageUtil.bitmapToDrawable(getDiskBitmap(file));
		} catch (Exception e) {
		}
		return drawable;
	}
}
