/*
 * Checks whether a phone number's best contacts match is private, using the PhoneLookup filter URI
 * with with_private=true passed to the provider.
 */
package com.elnovex.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsUtils {
	public static boolean isPrivateContactNumber(Context context, String number) {
		Cursor cursor = null;
		boolean result = false;
		try {
			Uri uri = ContactsContract.PhoneLookup.CONTENT_FILTER_URI.buildUpon()
	                .appendPath(number)
	                .appendQueryParameter("with_private", "true")
	                .build();
			// Sorting is_private descending puts a private match first, so one row suffices. A
			// null cursor, no rows or any exception give false.
			cursor = context.getContentResolver().query(
					uri, null, null, null, "is_private DESC");
			if (cursor != null && cursor.moveToFirst())
				if (cursor.getInt(cursor.getColumnIndex("is_private")) > 0)
					return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}
}
