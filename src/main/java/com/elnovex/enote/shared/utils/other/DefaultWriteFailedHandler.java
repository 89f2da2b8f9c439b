/*
 * Saves a copy of data to a per-package recovery folder on external storage when a normal write
 * fails. The caller passes a plain writer, the original target file and the data. tryBackup2Sdcard
 * checks storage and space, and writeToSdcard makes the folder and writes to a timestamped name.
 * After a good write the whole recovery root is tidied; after a failed one the partial file is
 * deleted. backupFile is instance state shared across these steps, so concurrent calls on one
 * handler would interfere.
 */
package com.elnovex.enote.shared.utils.other;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import com.elnovex.enote.shared.data_writer.DataWriter;
import com.elnovex.enote.shared.data_writer.safe.SafeDataWriter;
import com.elnovex.enote.shared.utils.storage.Storage;

import java.io.File;
import java.util.Date;

public class DefaultWriteFailedHandler<Data> {
    private static final String TAG = "DefaultWriteFailedHandler";

    private static final long _200_MB = 200 * 1024 * 1024;
    private static final File SDCARD_RECOVER_FOLDER = new File(Environment.getExternalStorageDirectory(), "/~recovery");
    private static final long TOP_LIMIT = _200_MB;

    private static final float CLEAR_RATE = 0.5f;

    private static final String RECOVERY_FOLDER = "/~recovery";

    private File backupFile;
    private File recoveryFolder;

    /**
     * Each app package gets its own subfolder under the shared recovery root.
     */
    public DefaultWriteFailedHandler(Context context) {
        recoveryFolder = new File(SDCARD_RECOVER_FOLDER, context.getPackageName());
    }

    /**
     * @param basic writer
     * @param file export file
     * @param data export data
     * @return true if save to sdcard success
     */
    public boolean tryBackup2Sdcard(DataWriter<Data> basic, File file, Data data){
        // A SafeDataWriter is rejected, so the backup is always written by the plain writer.
        if(basic != null && basic instanceof SafeDataWriter){
            throw new IllegalArgumentException("Pass me a basic writer please ! ");
        }

        boolean writeSuccess = false;

        if( Storage.isSdcardAvailable() ){
            long sdcardAvailableSpace = Storage.sdcardAvailableSpace();
            // More than 20 MB must be free, compared strictly; otherwise nothing is attempted and
            // false is returned.
            if(sdcardAvailableSpace > 20 * 1024 * 1024){
                // Cleared first, so that the cleanup below only ever deletes a file from this
                // attempt.
                backupFile = null;
                writeSuccess = writeToSdcard(basic, file, data);

                if(writeSuccess){
                    // Tidying covers the whole recovery root, with a 200 MB limit and a 0.5 rate,
                    // not just this package's folder.
                    Storage.tidyFolder(SDCARD_RECOVER_FOLDER, TOP_LIMIT, CLEAR_RATE);
                }else{
                    if(backupFile != null && backupFile.exists()){
                        boolean delete = backupFile.delete();
                        Log.w(TAG, "Delete bad backup file success ? "+backupFile +" ," + delete);
                    }
                }

                Log.w(TAG, "Save to sdcard success ? "+writeSuccess);
            }
        }

        return writeSuccess;
    }

    private boolean writeToSdcard(DataWriter<Data> basic, File file, Data data){
        boolean success = true;

        //check
        if(!recoveryFolder.exists()){
            if(!recoveryFolder.mkdirs()){
                success = false;
            }
        }

        //write
        if(success){
            File recoveryFile = prepareRecoveryFile(file, recoveryFolder);
            // Recorded before writing, so that tryBackup2Sdcard can delete a half-written file if
            // the write returns false.
            backupFile = recoveryFile;
            success = basic.write(recoveryFile, data);
        }

        return success;
    }
    
    /**
     * Inserts a timestamp before the last extension, so "p1.note" becomes "p1" + timestamp +
     * ".note". A name without a dot gets the timestamp appended at the end.
     */
    private File prepareRecoveryFile(File file, File folder){
        File recoveryFile = null;

        CharSequence dateString = DateFormat.format("yyyy-MM-dd-hmmss", new Date());
        String name = file.getName();
        int dotIndex = name.lastIndexOf('.');
        if(dotIndex < 0){
            //not found , use it directly
            name += dateString;
        }else{
            String prefix = name.substring(0, dotIndex);
            String suffix = name.substring(dotIndex, name.length());
            name = prefix + dateString + suffix;
        }

        recoveryFile = new File(folder, name);
        return recoveryFile;
    }

}
