/*
 * Wraps another loader, and when its load fails without being cancelled, checks the data file to
 * decide why. An intact file only raises a load-failed warning. A damaged file is first copied
 * into the recovery folder, then repaired through the recovery hook and loaded again. Outcomes
 * reach a Listener, by default one that shows toasts unless the static forbid flag is set.
 * Cancelling this loader also cancels the wrapped one through onCancel.
 */
package com.elnovex.enote.shared.data_loader;

import android.content.Context;
import android.util.Log;

import com.elnovex.enote.shared.R;
import com.elnovex.enote.shared.data_verification.DataVerification;
import com.elnovex.enote.shared.data_verification.EnoteDataVerification;
import com.elnovex.enote.shared.utils.notice.ENoteToast;
import com.elnovex.enote.shared.utils.storage.Storage;

import java.io.File;

public class EnoteSafeDataLoader<Resource, Data> extends
		AbstractDataLoader<Resource, Data> {

	/**
	 * Backup name for a damaged file; for example, "notes.xml" becomes ".notes.xml.damaged".
	 */
	private static final String BACKUP_TEMPLATE = ".%s.damaged";

	private DataLoader<Resource, Data> wrapedLoader;

	private EnoteDataRecovery dataRecovery;

	private Context context;

	private File dataFile;

	private DataVerification<File> dataFileVerification;

	private static final String TAG = "EnoteSafeDataLoader";

	private Listener listener;
	
	public EnoteSafeDataLoader(Context context,
			DataLoader<Resource, Data> wrapedLoader, File dataFile) {
		this(context, wrapedLoader, dataFile, null);
	}

	/**
	 * fileEncryptKey may be null; it goes to the verification that tells a damaged file from an
	 * intact one.
	 */
	public EnoteSafeDataLoader(Context context,
			DataLoader<Resource, Data> wrapedLoader, File dataFile,
			String fileEncryptKey) {
		if (context == null || wrapedLoader == null || dataFile == null) {
			throw new IllegalArgumentException("" + dataFile);
		}

		this.context = context;
		this.dataFile = dataFile;
		this.wrapedLoader = wrapedLoader;
		this.dataFileVerification = new EnoteDataVerification(fileEncryptKey);
		setListener(new DefaultListener());
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	@Override
	protected boolean onLoad(Resource resource) {
		boolean result = wrapedLoader.load(resource);
		
		// Only a real failure is examined; a cancelled load returns false with no warning and no
		// backup.
		if (result == false && !isCanceled() ) {
			// 检测失败原因，区别对待
			Log.w(TAG, "load result " + result + " " + dataFile);
			// 1,文件完好，加载失败
			if (dataFileVerification.verify(dataFile)) {
				Log.w(TAG, ((isCanceled() ? "load process canceled !" : "load failed ,but data is ok ! ") + " " + dataFile));
				warningLoadFail();
			}else{
				// 2,文件为损坏
				Log.w(TAG, "load failed ,bad data ! " + dataFile);
				// 2.1,备份原始文件
				boolean backupSuccess = backupBadDataFile(dataFile);
				if( !backupSuccess){
					warningDadData(); 
				}else{
					// 清理恢复目录
					Storage.tidyFolder(Storage.MY_DOC_RECOVERY_FOLDER, 100*1024*1024*2,0.5f);
					// 2.2,修复，并重新加载
					boolean repaired = dataRecovery != null && dataRecovery.repair(dataFile);
					// The second load reruns the wrapped loader on the same resource, and its
					// result replaces the first failure.
					result = repaired && wrapedLoader.load(resource);
					if( result ){
						warningRepaired();
					}else{
						warningDadData();
					}
				}
			}
		}

		return result;
	}
	
	@Override
	public boolean isCanceled() {
		// Either cancel flag counts, so a cancel issued directly on the wrapped loader also stops
		// the checks in onLoad and load.
		return super.isCanceled() || wrapedLoader.isCanceled();
	}

	@Override
	public Data obtainData() {
		return wrapedLoader.obtainData();
	}

	@Override
	protected void onCancel() {
		wrapedLoader.cancel();
	}

	/**
	 * Copies rather than moves, so the original stays in place for repair; a missing or empty
	 * file, or an unavailable recovery folder, yields false.
	 */
	private boolean backupBadDataFile(File dataFile) {
		if (dataFile.exists() && dataFile.length() != 0) {
			File folder = Storage.ensureModuleRecoveryFolder(context);
			if (folder == null) {
				return false;
			}
			String backupName = String.format(BACKUP_TEMPLATE,
					dataFile.getName());
			File backupFile = new File(folder, backupName);
			if (backupFile.exists()) {
				backupFile = Storage.recommendDesFile(backupFile);
			}

			return Storage.copyFile(dataFile, backupFile);
		}

		return false;
	}

	private void warningRepaired() {
		if (listener != null) {
			listener.warningRepaired();
		}
	}

	private void warningDadData() {
		if (listener != null) {
			listener.warnningBadData();
		}
	}

	private void warningLoadFail() {
		if (listener != null) {
			listener.warningLoadFail();
		}
	}

	/**
	 * Shows one toast per outcome, each suppressed while the static mToastForbidFlag is true.
	 */
	private class DefaultListener implements EnoteSafeDataLoader.Listener {

		@Override
		public void warningRepaired() {
			if (!mToastForbidFlag) {
				ENoteToast.notice(context, R.string.load_from_repaired);
			}
		}

		@Override
		public void warnningBadData() {
			if (!mToastForbidFlag) {
				ENoteToast.notice(context, R.string.bad_data_to_load);
			}
		}

		@Override
		public void warningLoadFail() {
			if (!mToastForbidFlag) {
				ENoteToast.notice(context, R.string.load_data_failed);
			}
		}

	}

	public interface Listener {
		void warningRepaired();

		void warnningBadData();

		void warningLoadFail();
	}
	
	/**
	 * Static, so setting it silences the default listener of every loader at once.
	 */
	public static boolean mToastForbidFlag = false;
	
	public static void setToastForbidFlag(boolean mflag){
		mToastForbidFlag = mflag;
	}
}
