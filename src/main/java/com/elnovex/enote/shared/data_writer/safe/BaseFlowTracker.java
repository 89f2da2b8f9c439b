/*
 * Flow tracker that logs the result of each safe-write stage to logcat, at info level on success
 * and at error level on failure.
 */
package com.elnovex.enote.shared.data_writer.safe;

import android.util.Log;

import java.io.File;

public class BaseFlowTracker implements SafeDataWriter.FlowTracker{

	private static final String TAG = "BaseFlowTracker";

	@Override
	public void onWriteTempFileResult(File tempFile, boolean success) {
		if( success ){
			Log.i(TAG, "Write temp file success ! " + tempFile );
		}else{
			Log.e(TAG, "Write temp file failed ! " + tempFile );
		}
	}

	@Override
	public void onVerifyTempFileResult(File tempFile, boolean success) {
		if( success ){
			Log.i(TAG, "Verified ! " );
		}else{
			// tempFile must be non-null here, since its path is read on the failure branch.
			Log.e(TAG, "Verify failed ! " + tempFile.getAbsolutePath() );
		}
		
	}

	@Override
	public void onEnsureTempFile2FinalResult(File tempFile,
			File originalFile, boolean success) {
		if( success ){
			Log.i(TAG, " write final file success " );
		}else{
			// The failure message names both the temporary file and the final file.
			Log.e(TAG, String.format(" write temp file: %s to final file:%s failed ! ",tempFile.getAbsolutePath(),originalFile.getAbsolutePath()));
		}
	}

}
