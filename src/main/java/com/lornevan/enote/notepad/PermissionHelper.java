/*
 * Checks which of the permissions named by a PermissionInterface are missing, asks only for those,
 * and routes the answer to its success or fail callback. Call requestPermissions first; the
 * activity then passes its onRequestPermissionsResult arguments to requestPermissionsResult.
 */
package com.lornevan.enote.notepad;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions an activity names that are not granted yet, and reports the answer
 * back to it.
 */
public class PermissionHelper {

    private final Activity mActivity;
    private final PermissionInterface mPermissionInterface;

    public PermissionHelper(Activity activity, PermissionInterface permissionInterface) {
        mActivity = activity;
        mPermissionInterface = permissionInterface;
    }

    public void requestPermissions() {
        // Below API 23, permissions are granted at install, so none are checked and success is
        // reported at once; the same happens when nothing is missing.
        String[] denied = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                ? new String[0] : getDeniedPermissions(mPermissionInterface.getPermissions());
        if (denied.length == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mPermissionInterface.requestPermissionsSuccess();
            return;
        }
        // Only the missing permissions are requested; the answer arrives later in the activity's
        // result callback.
        mActivity.requestPermissions(denied, mPermissionInterface.getPermissionsRequestCode());
    }

    /**
     * @return true if the result was for this helper's request
     */
    public boolean requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes return false so the caller can handle them itself.
        if (requestCode != mPermissionInterface.getPermissionsRequestCode()) {
            return false;
        }
        boolean granted = true;
        // Success needs every result granted; an empty result array holds no denial, so it counts
        // as success.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            mPermissionInterface.requestPermissionsSuccess();
        } else {
            mPermissionInterface.requestPermissionsFail();
        }
        return true;
    }

    private String[] getDeniedPermissions(String[] permissions) {
        List<String> denied = new ArrayList<String>();
        // A null list yields no missing permissions, which leads straight to success.
        if (permissions != null) {
            for (String permission : permissions) {
                if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        return denied.toArray(new String[denied.size()]);
    }
}
