/*
 * Supplies the permissions and request code PermissionHelper asks with, and receives whether all
 * were granted.
 */
package com.lornevan.enote.notepad;

/**
 * An activity that asks for run-time permissions through {@link PermissionHelper}.
 */
public interface PermissionInterface {

    String[] getPermissions();

    int getPermissionsRequestCode();

    void requestPermissionsSuccess();

    void requestPermissionsFail();
}
