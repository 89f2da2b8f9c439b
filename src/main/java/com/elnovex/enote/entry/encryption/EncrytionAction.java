/*
 * Opens the encryption, change-password and decryption screens for a file through implicit intents
 * started for a result. Each display method puts the category and file path in the extras, sets
 * FLAG_ACTIVITY_CLEAR_TOP, and starts the activity with its own request code so the caller's
 * onActivityResult can tell which screen returned. It then applies the fade transition. Any
 * exception, including no activity handling the action, is printed and swallowed, so the caller
 * gets no result in that case.
 */
package com.elnovex.enote.entry.encryption;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 *
 *   request codes and entry points of the encryption module,
 *   the encryption views are started through startActivityForResult.
 */

public class EncrytionAction {
	/**
	 * These codes come back to the caller's onActivityResult, and each value is distinct so the
	 * screens can be told apart.
	 */
	public static final int REQUEST_CODE_OF_ENCRYPTION = 10;
	public static final int REQUEST_CODE_OF_CHANGE_PWD = 11;
	public static final int REQUEST_CODE_OF_DELETE_PWD = 12;
	
	public static final int REQUEST_CODE_OF_DECRYPTION = 13;
	
	/**
	 * Platform fade animations, passed to overridePendingTransition after each start.
	 */
	public static final int ENTER_ANIM = android.R.anim.fade_in;
	public static final int EXIT_ANIM = android.R.anim.fade_out;

    /**
     *  starts the encrypt view for the given file
     */
	public static void displayEncrypt(Context context, Activity activity, String filePath, int category) {
		try {
			// The target is matched by this action string, so it must declare the action in an
			// intent filter. The extras use the keys category and file_path.
			Intent intent = new Intent("com.elnovex.enote.action.ENCRYPTION");
			
			Bundle bundle = new Bundle();
			bundle.putInt("category", category);
			bundle.putString("file_path", filePath);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(bundle);
			activity.startActivityForResult(intent, REQUEST_CODE_OF_ENCRYPTION);
			activity.overridePendingTransition(ENTER_ANIM, EXIT_ANIM);
		}catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void displayChangePwd(Context context, Activity activity, String filePath, int category) {
		try {
			Intent intent = new Intent("com.elnovex.enote.action.CHANGE_PASSWORD");
			
			Bundle bundle = new Bundle();
			bundle.putInt("category", category);
			bundle.putString("file_path", filePath);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(bundle);
			activity.startActivityForResult(intent, REQUEST_CODE_OF_CHANGE_PWD);
			activity.overridePendingTransition(ENTER_ANIM, EXIT_ANIM);
		}catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public static void displayDecryption(Context context, Activity activity, String filePath, int category) {
        try {
            Intent intent = new Intent("com.elnovex.enote.action.DECRYPTION");

            Bundle bundle = new Bundle();
            bundle.putInt("category", category);
            bundle.putString("file_path", filePath);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, REQUEST_CODE_OF_DECRYPTION);
            activity.overridePendingTransition(ENTER_ANIM, EXIT_ANIM);
        }catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
