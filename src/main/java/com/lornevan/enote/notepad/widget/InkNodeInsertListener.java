package com.lornevan.enote.notepad.widget;

import android.content.Context;

import com.lornevan.enote.notepad.R;
import com.elnovex.widget.ui.InsertNodeValidCheck;

public class InkNodeInsertListener implements InsertNodeValidCheck {
	private final Context mContext;
	
	public InkNodeInsertListener(Context c) {
		mContext = c;
	}

	/**
	 * Shows the image-limit toast only for count code 1. Every other code, including 3, is ignored
	 * without feedback.
	 */
	@Override
	public void checkNodeInsertValid(int count) {
		// Only the count code 1 reports that the image limit has been reached
		if (count != 3 
				&& count == 1) {
			ENoteToast.show(mContext, R.string.insert_image_count);
		}
	}

}
