/*
 * Adds to the logging tracker an analytics event for each failed stage, one event name per stage;
 * successful stages are only logged.
 */
package com.elnovex.enote.shared.data_writer.safe;

import android.content.Context;

import com.elnovex.enote.umeng.UMengAgent;

import java.io.File;

public class UMentTracker extends BaseFlowTracker {
	/**
	 * Event keys sent, in order, on a failed temp write, a failed verification and a failed swap
	 * into the final file.
	 */
	public static final String EVENT_WRITE_TEMP_FILE_FAIL = "safe_store_original_write_fail";
	public static final String EVENT_INVALID_MODIFY = "safe_store_invalid_modify";
	public static final String EVENT_OUTPUT_FINAL_FILE_FAIL = "safe_store_temp_2_final_file_fail";
	
	private Context context;

	public UMentTracker(Context context) {
		this.context = context;
	}
	
	@Override
	public void onWriteTempFileResult(File tempFile, boolean success) {
		// Logging happens first, through the base class, for both outcomes.
		super.onWriteTempFileResult(tempFile, success);
		if( !success ){
			UMengAgent.onEvent(context, EVENT_WRITE_TEMP_FILE_FAIL);
		}
	}

	@Override
	public void onVerifyTempFileResult(File tempFile, boolean success) {
		super.onVerifyTempFileResult(tempFile, success);
		if( !success ){
			UMengAgent.onEvent(context, EVENT_INVALID_MODIFY);
		}
	}

	@Override
	public void onEnsureTempFile2FinalResult(File tempFile, File originalFile,
			boolean success) {
		super.onEnsureTempFile2FinalResult(tempFile, originalFile, success);
		if( !success ){
			UMengAgent.onEvent(context, EVENT_OUTPUT_FINAL_FILE_FAIL);
		}
	}

}
