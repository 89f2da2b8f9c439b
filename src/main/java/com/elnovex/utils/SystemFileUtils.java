/*
 * Copies files and directory trees from paths readable here to destination paths through a remote
 * ISystemFileService, which works on long handles obtained from initialize and released with
 * uninitialize. copyFile streams the source with a FileInputStream in 1024-byte chunks and passes
 * each chunk to the service. copyDirectory makes the target directory through createDirecotry,
 * then walks the source listing, calling copyFile for files and itself for subdirectories. Each
 * method releases the handles it acquired in a finally block.
 */
package com.elnovex.utils;

import android.os.RemoteException;
import android.util.Log;

import com.elnovex.aidls.ISystemFileService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

public class SystemFileUtils {
	
	/**
	 * Returns true only when the whole source length was read and written without a
	 * RemoteException or IOException; a null argument gives false at once. The loop stops when the
	 * running byte count reaches the length taken before opening the stream, e.g. a 2500-byte file
	 * is sent as chunks of 1024, 1024 and 452.
	 */
	public static boolean copyFile(ISystemFileService service, final String from, final String to) {
		if (service == null || from == null || to == null) {
			return false;
		}
		boolean success = false;
		long toFd = -1;
		FileInputStream fis = null;
		byte[] buffer = new byte[1024];
		long readBytes = 0;
		int readCount;
		try {
			File fromFile = new File(from);
			final long total = fromFile.length();
			fis = new FileInputStream(fromFile);
			toFd = service.initialize(to);
			// If the file does not exist, create it
			if (!service.exists(toFd)) {
				service.createNewFile(toFd);
			}
			// The destination handle is created first if missing, so open always targets an
			// existing file; the mode value 3 is passed through as is.
			service.open(toFd, 3);
			while (true) {
				if (readBytes >= total) {
					break;
				}
				readCount = fis.read(buffer);
				if (readCount > 0) {
					// Only the bytes read are sent: a partial last chunk is trimmed with
					// Arrays.copyOf, while a full chunk passes the shared buffer itself.
					service.write(toFd, readCount == buffer.length ? buffer : Arrays.copyOf(buffer, readCount));
				}
				readBytes += readCount;				
			}
			success = true;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The handle is released only when positive, so the initial -1 skips uninitialize if
			// initialize was never reached; a RemoteException here is ignored so the input stream
			// still gets closed.
			if (toFd > 0) {
				try {
					service.uninitialize(toFd);
				} catch (RemoteException e) {
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return success;
	}
	
	/**
	 * Succeeds when the path already exists as a directory, or when it does not exist and mkdir
	 * succeeds; an existing regular file at that path gives false.
	 */
	private static boolean createDirecotry(ISystemFileService service, final String directory) {
		if (service == null || directory == null) {
			return false;
		}
		
		boolean success = false;
		long dirId = -1;
		try {
			dirId = service.initialize(directory);
			success = service.exists(dirId) ? service.isDirectory(dirId) : service.mkdir(dirId);
		} catch (RemoteException e) {
			e.printStackTrace();
		} finally {
			if (dirId > 0) {
				try {
					service.uninitialize(dirId);
				} catch (RemoteException e) {
				}
			}
		}
		return success;
	}
	
	// copy a directory recursively
	public static boolean copyDirectory(ISystemFileService service, final String from, final String to) {
		// Returns false if the source is not an existing directory, the target cannot be made or
		// the listing is null; the first failing child aborts the whole copy, leaving entries
		// already copied in place.
		boolean success = false;
		final File file = new File(from);
		if (file.exists() && file.isDirectory()) {
			if (!createDirecotry(service, to)) {
				return success;
			}
			
		} else {
			return success;
		}
		
		final String[] dirList = file.list();
		if (dirList == null) {
			return success;
		}
		int listSize = dirList.length;
		int index = 0;
		for (; index < listSize; ++index) {
			String fromPath = from + File.separator + dirList[index];
			String toPath = to + File.separator + dirList[index];
			File tmpFile = new File(fromPath);
			// Entries that are neither files nor directories are logged and skipped without
			// failing the copy.
			if (tmpFile.isFile()) {
				if (!copyFile(service, fromPath, toPath)) {
					return false;
				}
				
				continue;
			} else if (tmpFile.isDirectory()) {
				if (!copyDirectory(service, fromPath, toPath)) {
					return false;
				} else {
					continue;
				}
			} else {
				Log.d("MSZhang", "Ignore copy file: " + fromPath);
				continue;
			}
		}
		
		return true;
	}

}
