package com.elnovex.utils.latest;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {
	
	public static File makeDirectory(Context context, String name) {
		File rootDir = context.getFilesDir();
		File res = new File(rootDir, name);
		// The result of mkdirs is not checked; the returned File may not exist if creation failed.
		res.mkdirs();
		return res;
	}
	
	/**
	 * Deletes files recursively but leaves the directories themselves, including the one passed
	 * in, in place.
	 */
	public static void deleteDirectory(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDirectory(f);
				}
				else {
					f.delete();
				}
			}
		}
	}
	
	/**
	 * Returned assets directory structure must be same with local files' structure.
	 * Current support one level direcory structure.
	 * @param ctx
	 * @param assetDirectoryPath
	 * @throws IOException 
	 */
	public static void copyAssetDirectory(Context ctx, String assetDirectoryPath) throws IOException {
		AssetManager am = ctx.getAssets();
		// Each listed name is copied as a file, so a subdirectory inside the asset directory is
		// not walked.
		String files[] = am.list(assetDirectoryPath);
		String prefix = assetDirectoryPath + File.separator;
		for (int i = 0; i < files.length; ++i) {
			copyAsset2File(ctx, prefix + files[i]);
		}
	}
	
	public static void copyAsset2File(Context ctx, String assetPath) throws IOException {
		copyAsset2File(ctx, assetPath, assetPath);
	}
	
	public static void copyAsset2File(Context ctx, String assetPath, String localPath) throws IOException {
		File res = new File(ctx.getFilesDir(), localPath);
		// An existing local file is never overwritten, even if the asset has changed since it was
		// copied.
		if (res.exists()) {
			return;
		}

		AssetManager am = ctx.getAssets();
		InputStream is = am.open(assetPath);
		try {
			copy(res, is);
		}
		finally {
			is.close();
		}
	}
	
	public static void copy(File f, InputStream is) throws IOException {
		File parent = f.getParentFile();
		// getParentFile returns null for a path with no parent, so f must include a directory.
		parent.mkdirs();
		f.createNewFile();
		FileOutputStream fos = new FileOutputStream(f);
		try {
			copy(is, fos);
		}
		finally {
			fos.close();
		}
	}
	
    public static byte[] readBytes(InputStream input) {
        if ( input == null) {
            return null;
        }
        // Any read failure is logged and reported as null, the same result as a null input.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
			copy(input, baos);
			return baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
    }
    
    public static int copy(InputStream input, OutputStream output) throws IOException {
        long count = copyLarge(input, output);
        // Streams longer than Integer.MAX_VALUE bytes return -1 even though all bytes were copied;
        // use copyLarge for the real count.
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }
    
    public static long copyLarge(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[4096];
        long count = 0;
        int n = 0;
        // read returns -1 only at end of stream, so a read of zero bytes keeps the loop going.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }
    
    public static void close(Closeable closeable) throws IOException {
        if (closeable != null) {
            closeable.close();
        }
    }

    /**
     * Unconditionally close a <code>Closeable</code>.
     * <p>
     * Equivalent to {@link Closeable#close()}, except any exceptions will be ignored.
     * This is typically used in finally blocks.
     * <p>
     * Example code: 
     * <pre>
     * Closeable closeable = null;
     * try {
     *     closeable = new FileReader("foo.txt");
     *     // process closeable
     *     closeable.close();
     * } catch (Exception e) {
     *     // error handling
     * } finally {
     *     IOUtils.closeQuietly(closeable);
     * }
     * </pre>
     *
     * @param closeable the object to close, may be null or already closed
     */
    public static void closeQuietly(Closeable closeable) {
        // Runtime exceptions still propagate; only checked exceptions from close are swallowed.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (RuntimeException rethrow) {
        	throw rethrow;
        } catch (Exception ignored) {
        }
    }
}
