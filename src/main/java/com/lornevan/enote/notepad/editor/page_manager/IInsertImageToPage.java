/*
 * Contract for placing an image onto the ink page, either from the camera capture or from a
 * gallery pick.
 */
package com.lornevan.enote.notepad.editor.page_manager;

import android.content.ContentResolver;
import android.content.Intent;

import com.lornevan.enote.notepad.widget.InkBrowser;

public interface IInsertImageToPage {

    boolean insertImageFromCamera(InkBrowser inkBrowser);

    boolean insertImageFromGallery(ContentResolver contentResolver, InkBrowser inkBrowser, Intent data);
}
