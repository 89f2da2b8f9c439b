/*
 * Tells the user an export has finished and offers to close or to open the export folder. The open
 * button dismisses, logs an analytics event and starts an activity through a custom intent action,
 * with the folder path passed as an extra. If nothing handles that action, the dialog simply
 * closes.
 */
package com.lornevan.enote.notepad.ui.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.umeng.UmengAgent;

public class ExportFinishDialog extends Dialog implements
		android.view.View.OnClickListener {
	
	private Context context;
	private String exportPath;

	public ExportFinishDialog(Context context, String exportPath) {
		super(context);
		// Title and outside-touch behavior are set in the constructor, before onCreate inflates
		// the content.
		setCanceledOnTouchOutside(false);
		setTitle(R.string.export_finish_title);
		this.context = context;
		this.exportPath = exportPath;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export_finish);
		buttonAction();
	}

	private void buttonAction() {
		((Button) findViewById(R.id.export_finish)).setOnClickListener(this);
		((Button) findViewById(R.id.export_look)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.export_finish) {
			dismiss();
		} else if (id == R.id.export_look) {
			dismiss();
			UmengAgent.onEvent(context, "notepad_export_browser");
			openDir();
		}
	}

	private void openDir() {
		Intent it = new Intent();
		it.setAction("com.elnovex.filemanager.action.NAV_FMC_ENTRY");
		// FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an Activity.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.putExtra("logicback", false);
		it.putExtra("open_directory", exportPath);
		try {
			context.startActivity(it);
		} catch (ActivityNotFoundException e) {
			// No file manager handles this action; nothing to open.
		}
	}
}
