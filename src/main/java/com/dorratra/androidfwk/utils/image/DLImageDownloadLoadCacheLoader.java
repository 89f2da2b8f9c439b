/*
 * Loads bitmaps by URL through a shared memory map of soft references and an optional file cache,
 * and falls back to an HTTP download. load tries the file cache first, then downloads. It writes
 * the raw downloaded bytes to the file cache only when they decode, and stores the result in
 * memory when asked. All map access locks on the map object itself, so other holders of the same
 * map must lock it too.
 */
package com.dorratra.androidfwk.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 图片的下载与两级缓存：内存（共享的软引用表）与文件（缓存目录下按URL的哈希命名）
 */
public class DLImageDownloadLoadCacheLoader {

	private final Map<String, SoftReference<Bitmap>> memoryCache;
	private String cachedDir;
	private boolean cache2File = true;

	public DLImageDownloadLoadCacheLoader(Map<String, SoftReference<Bitmap>> memoryCache) {
		this.memoryCache = memoryCache;
	}

	public void setCache2File(boolean cache2File) {
		this.cache2File = cache2File;
	}

	public void setCachedDir(String cachedDir) {
		this.cachedDir = cachedDir;
	}

	private File cacheFile(String url) {
		if (cachedDir == null) {
			return null;
		}
		// Example: a URL with hashCode 255 and length 30 maps to "img_ff_30". A null cachedDir
		// turns file caching off for both reading and writing.
		return new File(cachedDir, "img_" + Integer.toHexString(url.hashCode()) + "_" + url.length());
	}

	public Bitmap getBitmapFromMemory(String url) {
		synchronized (memoryCache) {
			SoftReference<Bitmap> ref = memoryCache.get(url);
			if (ref == null) {
				return null;
			}
			Bitmap bitmap = ref.get();
			if (bitmap == null) {
				// An entry whose bitmap was reclaimed is dropped, so the next call finds no entry
				// and returns null at once.
				memoryCache.remove(url);
			}
			return bitmap;
		}
	}

	/**
	 * 文件缓存中的图片，没有时返回null
	 */
	public Bitmap getBitmapFromFileCache(String url) {
		File file = cacheFile(url);
		if (file == null || !file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * 先查文件缓存，没有则下载（并按设置写入文件缓存）；cache2memory时放入内存缓存。
	 * 下载或写缓存失败时返回null
	 */
	public Bitmap getBitmapFromUrl(String url, boolean cache2memory) {
		try {
			return load(url, cache2memory);
		} catch (IOException e) {
			return null;
		}
	}

	private Bitmap load(String url, boolean cache2memory) throws IOException {
		// The memory cache is not checked here; callers use getBitmapFromMemory first if they want
		// it.
		Bitmap bitmap = getBitmapFromFileCache(url);
		if (bitmap == null) {
			byte[] data = download(url);
			if (data == null) {
				return null;
			}
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			File file = cacheFile(url);
			// Bytes that fail to decode are never written, so a broken response is not served
			// again from disk.
			if (bitmap != null && cache2File && file != null) {
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					out.write(data);
				} finally {
					out.close();
				}
			}
		}
		if (bitmap != null && cache2memory) {
			synchronized (memoryCache) {
				memoryCache.put(url, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}

	private static byte[] download(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connecting may take 5000 ms and each read 10000 ms before an IOException ends the
		// attempt, which getBitmapFromUrl turns into null.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		try {
			// Any status other than 200, including redirects that are not followed, produces null
			// rather than an exception.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return DLBaseImageUtil.readStream(in);
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				// Non-I/O failures from reading the stream are wrapped, so getBitmapFromUrl's
				// IOException handler also turns them into null.
				throw new IOException(e);
			}
		} finally {
			conn.disconnect();
		}
	}
}
