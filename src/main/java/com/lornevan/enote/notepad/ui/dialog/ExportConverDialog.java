/*
 * Asks whether an export should overwrite an existing file or be saved as a copy under a new name,
 * and reports the chosen name on confirm. setMessage and setRenameMsg record the old and new names
 * and fill in their texts, so they need onCreate to have run first. The radio group keeps
 * mOverwriteOrCopyFlag in step with the selection, and a separate click listener shows the rename
 * line only for the copy choice. The confirm button dismisses and passes the old name for
 * overwrite, or the new name for copy, to OnConfirmExportConverListener.
 */
package com.lornevan.enote.notepad.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.browser.task.TaskManager;

public class ExportConverDialog extends Dialog {
	private TextView mMessage;
	private TextView mRename;
	private String mOldName;
	private String mNewName;
	private TaskManager.TaskMode taskMode;
	
	public void setTaskMode(TaskManager.TaskMode taskMode) {
		this.taskMode = taskMode;
	}
	
	public TaskManager.TaskMode getTaskMode() {
		return taskMode;
	}
	
	public ExportConverDialog(Context context) {
		super(context);
		mContext = context;
	}

	public enum Operation {
		Overwrite, Copy,
	}

	private OnConfirmExportConverListener onConfirmExportConverListener;
	private Context mContext;

	public void setOnConfirmExportConverListener(OnConfirmExportConverListener onConfirmExportConverListener) {
		this.onConfirmExportConverListener = onConfirmExportConverListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export_ask_dialog);
		setTitle(R.string.label_export);
		// Outside touches do not close the dialog, so the user leaves it through the cancel or
		// confirm button or the back key.
		setCanceledOnTouchOutside(false);
		mMessage = (TextView) findViewById(R.id.export_ask_message_textview);
		mRename = (TextView) findViewById(R.id.export_ask_rename);
		RadioGroup selectGroup = (RadioGroup) findViewById(R.id.export_ask_radioGroup);
		selectGroup.setOnCheckedChangeListener(mCheckedChangeListener);
		((Button) findViewById(R.id.export_overwrite_cancel)).setOnClickListener(mExportDlgClicked);
		((Button) findViewById(R.id.export_overwrite_confirm)).setOnClickListener(mExportDlgClicked);
		// Visibility follows clicks on the two radio buttons, not the group's checked change;
		// INVISIBLE keeps the rename line's space, so the layout does not shift.
		View.OnClickListener listner = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.export_overwrite) {
					findViewById(R.id.export_ask_rename).setVisibility(View.INVISIBLE);
				} else if (id == R.id.export_copy) {
					findViewById(R.id.export_ask_rename).setVisibility(View.VISIBLE);

				}
			}
		};
		RadioButton overwriteBt = (RadioButton) findViewById(R.id.export_overwrite);
		RadioButton copyBt = (RadioButton) findViewById(R.id.export_copy);
		overwriteBt.setOnClickListener(listner);
		copyBt.setOnClickListener(listner);
	};

	/**
	 * Only this listener updates the flag; any other id leaves it unchanged.
	 */
	private RadioGroup.OnCheckedChangeListener mCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int id) {
			if (id == R.id.export_overwrite) {
				mOverwriteOrCopyFlag = Operation.Overwrite;
			} else if (id == R.id.export_copy) {
				mOverwriteOrCopyFlag = Operation.Copy;
			}
		}
	};

	public View.OnClickListener mExportDlgClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every button closes the dialog; the listener hears only the confirm button, not
			// cancel.
			dismiss();
			int id = v.getId();
			if (id == R.id.export_overwrite_confirm) {
				if (onConfirmExportConverListener != null) {
					onConfirmExportConverListener.onConfirmExportConver(getExportName());
				}
			}
		}
	};

	/**
	 * Copy until the radio group reports a change, so confirming without touching the radios sends
	 * the new name.
	 */
	private Operation mOverwriteOrCopyFlag = Operation.Copy;

	/**
	 * mMessage exists only after onCreate; the format string takes the file name as its argument,
	 * and the name is kept as the overwrite target.
	 */
	public void setMessage(String filename) {
		String str = mContext.getText(R.string.pages_export_word_ask_msg).toString();
		mMessage.setText(String.format(str, filename));
		mOldName = filename;
	}

	/**
	 * Keeps the name as the copy target: after setMessage("a.doc") and setRenameMsg("a(1).doc"), a
	 * confirmed copy reports a(1).doc.
	 */
	public void setRenameMsg(String filename) {
		String str = mContext.getText(R.string.pages_export_word_copy_rename).toString();
		mRename.setText(String.format(str, filename));
		mNewName = filename;
	}

	/**
	 * Picks the name for the current choice; it is null if the matching setter was never called.
	 */
	private String getExportName() {
		switch (mOverwriteOrCopyFlag) {
		case Overwrite:
			return mOldName;
		case Copy:
			return mNewName;
		}
		return null;
	}

	public interface OnConfirmExportConverListener {
		void onConfirmExportConver(String name);
	}
}
