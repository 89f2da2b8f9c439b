/*
 * Shows a dialog where the user picks an export format (PDF, Word or image) from a spinner and
 * types a file name, then reports the chosen format to a registered listener. onCreate inflates
 * the layout and calls bindActions, which fills the spinner and looks up the name field, so the
 * name and path methods work only after the dialog has been created. The spinner's position is
 * stored in mExportMode and mapped to a TaskMode by getExportMode when the confirm button or the
 * Enter key runs confirmExport. The caller then reads the name back through getExportName or
 * getExportFullName.
 */
package com.lornevan.enote.notepad.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.browser.task.TaskManager.TaskMode;
import com.lornevan.enote.notepad.umeng.UmengAgent;

public class ExportFormatDialog extends Dialog {

	private Context context;
	/**
	 * Spinner position of the chosen format: 0 PDF, 1 Word, 2 image; it starts at 0, which maps to
	 * PDF.
	 */
	private int mExportMode;
	private EditText mExportName;
	/**
	 * Shared by the confirm and cancel buttons; the dialog is dismissed for either button before
	 * the confirm case reports the format.
	 */
	public View.OnClickListener mExportDlgClicked = new View.OnClickListener() {
		public void onClick(View v) {
			dismiss();
			switch (v.getId()) {
			case R.id.confirm_export:
				confirmExport();
				break;
			case R.id.cancel_export:
				break;
			}
		}
	};

	/**
	 * Releasing Enter in the name field confirms as the confirm button does, but without
	 * dismissing the dialog; returning false leaves the key to the field's own handling.
	 */
	private View.OnKeyListener keyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_UP) {
				confirmExport();

			}
			return false;
		}
	};

	public ExportFormatDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pages_browser_export);
		setTitle(R.string.label_export);
		bindActions();
	}

	public interface OnConfirmExportFormatListener {
		void onConfirmExportFormat(TaskMode exportMode);
	}

	private OnConfirmExportFormatListener onConfirmExportListener;

	public void setOnConfirmExportListener(
			OnConfirmExportFormatListener onConfirmExportListener) {
		this.onConfirmExportListener = onConfirmExportListener;
	}

	/**
	 * True when the name field holds nothing or only whitespace.
	 */
	public boolean exportNameIsNull() {
		if (TextUtils.isEmpty(mExportName.getText().toString().trim())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the untrimmed field text for the three export modes, each first logging its own
	 * analytics event; any other mode, such as NOTHING, logs nothing and returns an empty string.
	 */
	public String getExportName(TaskMode mode) {
		if (mode == TaskMode.EXPORT_IMAGE_TO_WORD) {
			UmengAgent.onEvent(context, "notepad_export_word");
			return mExportName.getText().toString();
		} else if (mode == TaskMode.EXPORT_IMAGE) {
			UmengAgent.onEvent(context, "notepad_exporte_image");
			return mExportName.getText().toString();
		} else if (mode == TaskMode.EXPORT_PDF) {
			UmengAgent.onEvent(context, "notepad_exporte_pdf");
			return mExportName.getText().toString();
		}
		return "";
	}

	/**
	 * Appends the mode's extension to getExportName's result: "notes" becomes "notes.docx" for
	 * Word or "notes.pdf" for PDF, while image exports keep the bare name. Calling this logs the
	 * same analytics event as getExportName.
	 */
	public String getExportFullName(TaskMode mode) {
		String name = getExportName(mode);
		if (mode == TaskMode.EXPORT_IMAGE_TO_WORD) {
			name = name + ".docx";
		} else if (mode == TaskMode.EXPORT_IMAGE) {
			name = name;
		} else if (mode == TaskMode.EXPORT_PDF) {
			name = name + ".pdf";
		}
		return name;
	}

	/**
	 * Puts the cursor after the new text so typing continues at the end; an empty name skips
	 * setSelection.
	 */
	public void setExportName(String exportName) {
		mExportName.setText(exportName);
		if (!TextUtils.isEmpty(exportName)) {
			mExportName.setSelection(exportName.length());
		}
	}

	/**
	 * Fills the export_path string resource's format placeholder with the given path and shows the
	 * result.
	 */
	public void setExportPath(String exportPath) {
		String fullExportPath = String.format(GDef.getResources().getString(
				R.string.export_path), exportPath);
		((TextView) findViewById(R.id.export_path)).setText(fullExportPath);
	}

	private void bindActions() {
		formatSpinnerAction();
		buttonAction();
	}

	/**
	 * The order in which the three items are added fixes the positions that onItemSelected and
	 * getExportMode rely on, so reordering them needs matching changes in both.
	 */
	private void formatSpinnerAction() {
		Spinner mSpinner = (Spinner) findViewById(R.id.export_format_spinner);
		ArrayAdapter<String> aspnr = new ArrayAdapter<String>(getContext(),
				R.layout.export_type_spinner_item);
		aspnr.add(context.getString(R.string.label_format_pdf));
		aspnr.add(context.getString(R.string.label_format_word));
		aspnr.add(context.getString(R.string.label_format_image));
		mSpinner.setAdapter(aspnr);

		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mExportMode = position;

				// positions: 0 = PDF, 1 = Word, 2 = image (name not editable)
				if (mExportMode == 0) {
					mExportName.setEnabled(true);
				} else if (1 == mExportMode) {
					mExportName.setEnabled(true);
				} else if (2 == mExportMode) {
					mExportName.setEnabled(false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}

	/**
	 * mExportName is first assigned here, so every method reading the name field depends on
	 * onCreate having run.
	 */
	private void buttonAction() {
		Button cancelButton = (Button) findViewById(R.id.cancel_export);
		Button confirmButton = (Button) findViewById(R.id.confirm_export);

		cancelButton.setOnClickListener(mExportDlgClicked);
		confirmButton.setOnClickListener(mExportDlgClicked);

		mExportName = (EditText) findViewById(R.id.export_name);
		mExportName.setOnKeyListener(keyListener);
	}

	/**
	 * Any position outside 0 to 2 yields TaskMode.NOTHING.
	 */
	private TaskMode getExportMode() {
		TaskMode mode;
		switch (mExportMode) {
		case 0:
			mode = TaskMode.EXPORT_PDF;
			break;
		case 1:
			mode = TaskMode.EXPORT_IMAGE_TO_WORD;
			break;
		case 2:
			mode = TaskMode.EXPORT_IMAGE;
			break;
		default:
			mode = TaskMode.NOTHING;
			break;
		}
		return mode;
	}

	/**
	 * Does nothing when no listener has been set.
	 */
	private void confirmExport() {
		if (onConfirmExportListener != null) {
			onConfirmExportListener.onConfirmExportFormat(getExportMode());
		}
	}
}
