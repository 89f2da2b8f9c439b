/*
 * Template for writing data to a file: it rejects bad arguments, makes sure the target file and
 * its parent folders exist, then calls the subclass onWrite. If onWrite fails or throws, a target
 * left empty is deleted so no zero-length file remains; a non-empty existing file is kept.
 */
package com.elnovex.enote.shared.data_writer;

import android.util.Log;

import com.elnovex.enote.shared.exception.CreateEmptyFileFailedException;

import java.io.File;
import java.io.IOException;

public abstract class AbstractDataWriter<Data> implements  DataWriter<Data>{
	private static final String TAG = "AbstractDataWriter";

	@Override
	public boolean write(File fileToWrite, Data data) {
		boolean isSuccess = false;
		boolean fileAvailable = false;
		
		// Argument errors throw IllegalArgumentException instead of returning false, so callers
		// get them as exceptions.
		validateArgs(fileToWrite, data);
		
		try {
			fileAvailable = ensureFileToWrite(fileToWrite);
		} catch (CreateEmptyFileFailedException e) {
			e.printStackTrace();
			fileAvailable = false;
		}
		
		if( !fileAvailable ){
			Log.e(TAG, "The failing of prepare original file cause ro write data failed !" + fileToWrite);
			return false;
		}
		
		try{
			isSuccess = onWrite(fileToWrite, data);
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Sits in finally so the cleanup runs whether onWrite returned false or threw.
			if( !isSuccess ){
				deleteEmptyFile(fileToWrite);
			}
		}
	
		return isSuccess;
	}
	
	private void validateArgs(File fileToWrite, Data data) {
		if( fileToWrite == null || fileToWrite.isDirectory() ){
			throw new IllegalArgumentException("fileToWrite :" + fileToWrite);
		}
		
		if( !validateDataToWrite(data)){
			throw new IllegalArgumentException("data :" + data);
		}
	}
	
	protected boolean validateDataToWrite(Data dataToWrite){
		return dataToWrite != null;
	}
	
	protected boolean ensureFileToWrite(File fileToWrite) throws CreateEmptyFileFailedException{
		// An existing file is reused as it is; otherwise it is created empty.
		boolean isSuccess = fileToWrite.exists() || createEmptyFile(fileToWrite);
	
		return isSuccess;
	}

	protected abstract boolean onWrite(File fileToWrite, Data data);
	
	private boolean createEmptyFile(File fileToWrite) throws CreateEmptyFileFailedException {
		boolean isSuccess = false;
		
		File folder = fileToWrite.getParentFile();
		
		if( folder != null && !folder.exists() && !folder.mkdirs() ){
			throw new CreateEmptyFileFailedException(fileToWrite);
		}
		
		try {
			// createNewFile returns false if the file appeared in the meantime, and write treats
			// that as an unavailable file.
			isSuccess = fileToWrite.createNewFile();
		} catch (IOException e) {
			throw new CreateEmptyFileFailedException(fileToWrite);
		} 
		
		return isSuccess;
	}
	
	private void deleteEmptyFile(File file){
		if(file != null && file.exists() && file.length() == 0 ){
			Log.e(TAG, "Delete empty file success ? " + file.delete() + " , " + file);
		}
	}
}
