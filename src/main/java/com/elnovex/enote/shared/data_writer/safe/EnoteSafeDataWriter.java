/*
 * Adds the app's own handling on top of the safe write. Temporary and backup files go to the
 * module recovery folder, and the temp file is checked for a completed write using the optional
 * key. Each stage is reported to an analytics tracker. When the write fails, it tidies the
 * recovery folder, tries a backup copy through the failure handler, then warns the user about the
 * likely cause.
 */
package com.elnovex.enote.shared.data_writer.safe;

import android.content.Context;
import android.util.Log;

import com.elnovex.enote.shared.R;
import com.elnovex.enote.shared.data_verification.EnoteDataWriteVerification;
import com.elnovex.enote.shared.data_writer.DataWriter;
import com.elnovex.enote.shared.utils.notice.ENoteToast;
import com.elnovex.enote.shared.utils.other.DefaultWriteFailedHandler;
import com.elnovex.enote.shared.utils.other.EnoteEnvironment;
import com.elnovex.enote.shared.utils.storage.Storage;

import java.io.File;

public class EnoteSafeDataWriter<Data> extends SafeDataWriter<Data> {


	private Context context;

	public EnoteSafeDataWriter(Context context, DataWriter<Data> wrappedDataWrite) {
		this(context, wrappedDataWrite, null);
	}
	
	public EnoteSafeDataWriter(Context context, DataWriter<Data> wrappedDataWrite,String fileEncryptKey) {
		super(wrappedDataWrite,new EnoteDataWriteVerification(fileEncryptKey));
		this.context = context;
		setDefaultRecoveryFolder(Storage.ensureModuleRecoveryFolder(context));
		this.writeFailedHandler = new DefaultWriteFailedHandler<Data>(context);
		setFlowTracker(new UMentTracker(context));
	}
	
	private final DefaultWriteFailedHandler<Data> writeFailedHandler;
	
	@Override
	public boolean write(File fileToWrite, Data data) {
		// super.write may throw IllegalArgumentException for bad arguments, and in that case no
		// backup or warning happens.
		boolean result = super.write(fileToWrite, data);
		
		if( !result ){
			Storage.tidyFolder(Storage.MY_DOC_RECOVERY_FOLDER, 100*1024*1024*2,0.5f);
			boolean backupSuccess = false;
			if(fileToWrite != null){
				backupSuccess = writeFailedHandler.tryBackup2Sdcard(wrappedDataWriter, fileToWrite, data);
	        }
	        
			warnFailedReason(context, backupSuccess);
		}
		
		return result;
	}

	private static final long _10_MB = 10*1024*1024L;
	
	public static void warnFailedReason(Context context,boolean backupSuccess) {
		int primaryString = backupSuccess ? R.string.save_failed_backup2sd_success
				: R.string.save_failed;
		
		if( !backupSuccess ){
			// Checks free space with a 10 MB threshold for both arguments; only the low-space and
			// not-available states get a toast, and other states are just logged.
			EnoteEnvironment.State state = EnoteEnvironment.check(_10_MB, _10_MB);
			switch (state) {
				case MyDocLowSpace:
					primaryString = R.string.mydoc_low_space;
					ENoteToast.notice(context, primaryString);
					break;
				case MyDocNotAvailable:
					primaryString = R.string.my_doc_not_available_cause_fail;
					ENoteToast.notice(context, primaryString);
					break;
				default:
					primaryString = R.string.save_failed;
					Log.i("saveError",  " 存储失败！");
					break;
			}
		}
	}
	
}
