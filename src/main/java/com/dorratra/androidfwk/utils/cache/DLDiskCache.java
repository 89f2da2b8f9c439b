/*
 * Stores one file per key in a directory chosen lazily through DirProvider. Each file holds a
 * one-byte kind tag, a 4-byte big-endian key length, the UTF-8 key and then the payload. String
 * and object puts share the private write; the typed getters share read, which accepts a file only
 * when both the kind tag and the stored key match. Writing, reading and removing synchronize on
 * the cache instance.
 */
package com.dorratra.androidfwk.utils.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 磁盘缓存：每个键一个文件，保存在目录中，应用重启后仍可读取。
 * 字符串按UTF-8保存，对象按Java序列化保存。
 */
public class DLDiskCache {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** 目录的提供者：第一次读写时才确定目录（如等待Application创建） */
	public interface DirProvider {
		File getDir();
	}

	private final DirProvider dirProvider;

	public DLDiskCache(final File dir) {
		this(new DirProvider() {
			@Override
			public File getDir() {
				return dir;
			}
		});
	}

	public DLDiskCache(DirProvider dirProvider) {
		this.dirProvider = dirProvider;
	}

	private File fileOf(String key) {
		// The provider is asked on every access, so the directory can appear or change after
		// construction. Missing directories are created here before the file name is built.
		File dir = dirProvider.getDir();
		if (dir == null) {
			throw new IllegalStateException("cache directory not available");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// 文件名取键的SHA-1，键中的'/'等字符不影响路径
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(UTF8));
			// The name is "c" followed by 40 hex characters, so any key maps to a flat file name.
			// Two keys with the same digest are told apart by the key stored inside the file.
			StringBuilder name = new StringBuilder("c");
			for (byte b : digest) {
				name.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return new File(dir, name.toString());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private synchronized void write(String key, byte[] kind, byte[] data) {
		File file = fileOf(key);
		// The content is written to a ".tmp" sibling first and then renamed over the target, so a
		// reader never sees a half-written entry.
		File tmp = new File(file.getPath() + ".tmp");
		OutputStream out = null;
		try {
			out = new FileOutputStream(tmp);
			byte[] keyBytes = key.getBytes(UTF8);
			out.write(kind);
			writeInt(out, keyBytes.length);
			out.write(keyBytes);
			out.write(data);
			out.close();
			out = null;
			// If rename fails because the target exists, the old file is deleted and the rename is
			// tried once more.
			if (!tmp.renameTo(file)) {
				file.delete();
				tmp.renameTo(file);
			}
		} catch (IOException e) {
			// I/O failures are only printed, so put gives the caller no sign of failure. A later
			// get then returns the previous value or null.
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * 读出键的内容（不含头），种类不同或不存在时返回null
	 */
	private synchronized byte[] read(String key, byte[] kind) {
		File file = fileOf(key);
		if (!file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			byte[] all = bos.toByteArray();
			// A file shorter than the 5-byte header, or with a different kind tag, counts as
			// absent. A string entry is therefore invisible to getAsObject, and the reverse.
			if (all.length < 5 || all[0] != kind[0]) {
				return null;
			}
			// Example: key "ab" with string value "x" is stored as 'S', 0,0,0,2, 'a','b','x'. That
			// gives keyLen 2, and the 8-byte file leaves 8-5-2 = 1 payload byte.
			int keyLen = ((all[1] & 0xff) << 24) | ((all[2] & 0xff) << 16) | ((all[3] & 0xff) << 8) | (all[4] & 0xff);
			// Comparing the stored key rejects a file that belongs to a different key with the
			// same SHA-1 name.
			if (5 + keyLen > all.length || !key.equals(new String(all, 5, keyLen, UTF8))) {
				return null;
			}
			byte[] data = new byte[all.length - 5 - keyLen];
			System.arraycopy(all, 5 + keyLen, data, 0, data.length);
			return data;
		} catch (IOException e) {
			// Read errors are treated the same as a missing entry.
			return null;
		} finally {
			close(in);
		}
	}

	private static final byte[] KIND_STRING = {'S'};
	private static final byte[] KIND_OBJECT = {'O'};

	/**
	 * A null value deletes the entry rather than storing an empty string.
	 */
	public void put(String key, String value) {
		if (value == null) {
			remove(key);
			return;
		}
		write(key, KIND_STRING, value.getBytes(UTF8));
	}

	public void put(String key, Serializable value) {
		if (value == null) {
			remove(key);
			return;
		}
		// Serialization happens outside the instance lock; only the file write is synchronized. If
		// serialization fails, nothing is written and the old entry stays.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(value);
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		write(key, KIND_OBJECT, bos.toByteArray());
	}

	/**
	 * 读取字符串，不存在时返回null
	 */
	public String getAsString(String key) {
		byte[] data = read(key, KIND_STRING);
		return data == null ? null : new String(data, UTF8);
	}

	/**
	 * 读取对象，不存在或无法反序列化时返回null
	 */
	public Object getAsObject(String key) {
		byte[] data = read(key, KIND_OBJECT);
		if (data == null) {
			return null;
		}
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new ByteArrayInputStream(data));
			return ois.readObject();
		} catch (Exception e) {
			return null;
		} finally {
			close(ois);
		}
	}

	public synchronized boolean remove(String key) {
		// Returns false when the entry did not exist or could not be deleted.
		return fileOf(key).delete();
	}

	private static void writeInt(OutputStream out, int v) throws IOException {
		out.write((v >>> 24) & 0xff);
		out.write((v >>> 16) & 0xff);
		out.write((v >>> 8) & 0xff);
		out.write(v & 0xff);
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
