/*
 * Writes data without risking the existing file. When the target already exists, the wrapped
 * writer writes into a temporary "~name.modify" file, which is verified and then swapped in. The
 * swap renames the original to a "name~recovery" backup, moves the temp file into place and
 * deletes the backup; if the move fails, it renames the backup back. A new target is written
 * directly and only verified. An optional FlowTracker hears the result of each stage. Temporary
 * and backup files go to the recovery folder when one is set, otherwise next to the target.
 */
package com.elnovex.enote.shared.data_writer.safe;

import android.util.Log;

import com.elnovex.enote.shared.data_verification.DataVerification;
import com.elnovex.enote.shared.data_verification.FileSizeVerification;
import com.elnovex.enote.shared.data_writer.AbstractDataWriter;
import com.elnovex.enote.shared.data_writer.DataWriter;
import com.elnovex.enote.shared.encryption.utils.FileUtil;
import com.elnovex.enote.shared.utils.storage.Storage;

import java.io.File;

public class SafeDataWriter<Data> extends AbstractDataWriter<Data> {
	
	// eg:~aaa.modify
	private static final String MODIFY_TEMPLATE = "~%s.modify";
	
	// eg:xx~recovery
	private static final String BACKUP_POSTFIX = "~recovery";

	private static final String TAG = "SafeDataWrite";

	/**
	 * Checked against the freshly written file before any swap; the one-argument constructor uses
	 * a plain existence-and-size check.
	 */
	private DataVerification<File> dataVerification;
	
	private FlowTracker flowTracker;
	
	private File defaultRecoveryFolder;
	
	protected DataWriter<Data> wrappedDataWriter;
	
	public interface FlowTracker{
		void onWriteTempFileResult(File tempFile,boolean success);
		
		void onVerifyTempFileResult(File tempFile,boolean success);
		
		void onEnsureTempFile2FinalResult(File tempFile,File originalFile,boolean success);
	}

	public SafeDataWriter(DataWriter<Data> wrappedDataWriter) {
		this(wrappedDataWriter, new FileSizeVerification());
	}
	
	public SafeDataWriter(DataWriter<Data> wrappedDataWriter,DataVerification<File> dataVerification) {
		if( wrappedDataWriter == null || dataVerification == null){
			throw new IllegalArgumentException();
		}
		this.wrappedDataWriter = wrappedDataWriter;
		this.dataVerification = dataVerification;
	}
	
	public void setDataVerification(DataVerification<File> dataVerification) {
		this.dataVerification = dataVerification;
	}
	
	public void setFlowTracker(FlowTracker flowTracker) {
		this.flowTracker = flowTracker;
	}
	
	@Override
	protected boolean onWrite(File fileToWrite, Data data) {
		boolean isSuccess = true,writeSuccess,verifySuccess;
		
		File tempToWrite = prepareTempFileToWrite(fileToWrite);

		writeSuccess = wrappedDataWriter.write(tempToWrite,data);
		
		if( writeSuccess ){
			
			if(flowTracker != null){
				flowTracker.onWriteTempFileResult(tempToWrite,writeSuccess);
			}
			
			verifySuccess = dataVerification.verify(tempToWrite);
			
			if(verifySuccess){
				
				if(flowTracker != null){
					flowTracker.onVerifyTempFileResult(tempToWrite,verifySuccess);
				}
				
				// When the target did not exist beforehand, the temp file is the target itself, so
				// there is nothing to swap and a verified write counts as success.
				isSuccess = tempToWrite.equals(fileToWrite) || replaceTempFile2FinalFile(fileToWrite, tempToWrite);
				
				if(flowTracker != null){
					flowTracker.onEnsureTempFile2FinalResult(tempToWrite,fileToWrite,isSuccess);
				}
			}else{
				// The original file stays untouched when verification fails.
				isSuccess = false;
				if(flowTracker != null){
					flowTracker.onVerifyTempFileResult(tempToWrite,verifySuccess);
				}
			}
		}else{
			isSuccess = false;
			if(flowTracker != null){
				flowTracker.onWriteTempFileResult(tempToWrite,writeSuccess);
			}
		}
		
		return isSuccess;
	}
	
	public void setDefaultRecoveryFolder(File defaultRecoveryFolder) {
		Log.w(TAG, "setDefaultRecoveryFolder "+defaultRecoveryFolder);
		this.defaultRecoveryFolder = defaultRecoveryFolder;
	}
	
	private File prepareTempFileToWrite(File fileToWrite) {
		if( !fileToWrite.exists() ){
			return fileToWrite;
		}
		
		File parent = defaultRecoveryFolder == null ? fileToWrite.getParentFile() : defaultRecoveryFolder;
		
		// For example, for notes.xml the temp file is ~notes.xml.modify, placed in the recovery
		// folder or beside the target.
		String tempName = String.format(MODIFY_TEMPLATE, fileToWrite.getName());
		
		File tempFileToWrite = new File(parent, tempName);
		if( tempFileToWrite.exists() ){
			tempFileToWrite = Storage.recommendDesFile(tempFileToWrite);
		}
		return tempFileToWrite;
	}
	
	private boolean replaceTempFile2FinalFile(File fileToWrite, File tempFileToWrite) {
		
		File parent = defaultRecoveryFolder == null ? fileToWrite.getParentFile() : defaultRecoveryFolder;
		
		String backupFileName = fileToWrite.getName() + BACKUP_POSTFIX;
		File backupFile = new File(parent, backupFileName);
		if (backupFile.exists()) {
			backupFile = Storage.recommendDesFile(backupFile);
		}
		
		// The original is moved aside first, so a failed move of the temp file can be undone.
		boolean isSuccess = renameFile(fileToWrite, backupFile);

		if (isSuccess) {
			isSuccess = renameFile(tempFileToWrite, fileToWrite);
			
			if (isSuccess) {
				backupFile.delete();
				
				Log.i(TAG, "Apply current modify success !");
			} else {
				// Restores the original from the backup; the method still returns false.
				boolean recovered = renameFile(backupFile, fileToWrite);

				if (!recovered) {
					Log.e(TAG,"Apply current modify failed ,and recover original file failed !");
				} else {
					Log.e(TAG,"Apply current modify failed ,and recover original file success !");
				}
			}
			
		} else {
			Log.e(TAG,"Backup original file failed ,cancel apple current modify !");
		}
		
		return isSuccess;
	}
	
	private boolean renameFile(File src,File dest){
		boolean renameSuccess = false;
		
		// The same path needs no move and counts as success.
		if (src.getAbsolutePath().equals(dest.getAbsolutePath())) {
			return true;
		}
		
		try {
			renameSuccess = src.renameTo(dest);
			if( !renameSuccess ){
				// renameTo可能失败，需手动复制后删除原文件
				renameSuccess = FileUtil.copyFile(src, dest);
				if( renameSuccess ){
					// The source is removed only after the copy succeeds, so a failed copy leaves
					// it in place.
					FileUtil.deleteFile(src);
				}
			}
		} catch (Exception e) {
			renameSuccess = false;
		}
		return renameSuccess;
	}
}
