/*
 * Asks for a file name, either to export a recording to a folder or to rename it, depending on the
 * type passed in. TYPE_MODIFY_NAME hides the path line, and any other value acts as an export.
 * buttonAction looks up the name field and buttons during onCreate, so setOriName, setExportName
 * and setExportPath work only after the dialog has been created. Confirming, by the button or by
 * Enter in the name field, builds mPath + "/" + name + ".amr" and hands it to the rename or export
 * listener.
 */
package com.lornevan.enote.notepad.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.GDef;
import com.elnovex.eink.data.AudioNode;

import java.io.File;

public class ExportAudioDialog extends Dialog {
	private EditText mExportName;
	private String mPath;
	private String mAudioName;
	
	private AudioNode mAudioNodeDialog;
	private OnConfirmExportAudioListener onConfirmExportListener;
	private OnConfirmModifyNameListener onConfirmModifyListener;

	private final int mType;
	/**
	 * Compared against the type given to the constructor: 1 is export and 2 is rename.
	 */
	public final int TYPE_EXPORT_PATH = 1;
	public final int TYPE_MODIFY_NAME = 2;
	private Button confirmBtn;
	private final View.OnKeyListener keyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Acts only on key-up, so one press confirms once. It returns false, so the field
			// still handles the Enter itself, and the dialog is not dismissed here.
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
				confirmExport();
			}
			return false;
		}
	};

	public ExportAudioDialog(Context context, int type) {
		super(context, R.style.audio_dialog);
		mType = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_audio_file_export);
		if (mType == TYPE_MODIFY_NAME) {
			setTitle(R.string.label_modify);
			findViewById(R.id.export_path).setVisibility(View.GONE);
		} else {
			setTitle(R.string.label_export);
		}
		buttonAction();
	}
	
	public View.OnClickListener mExportDlgClicked = new View.OnClickListener() {
		public void onClick(View v) {
			// Both buttons close the dialog; only the confirm button goes on to the listener, and
			// the name field still holds its text after the dismiss.
			dismiss();
			int id = v.getId();
			if (id == R.id.confirm_export) {
				confirmExport();
			}
		}
	};
	
	public void setOnConfirmExportListener(OnConfirmExportAudioListener listener) {
		onConfirmExportListener = listener;
	}
	
	public void setOnConfirmModifyListener(OnConfirmModifyNameListener listener) {
		onConfirmModifyListener = listener;
	}
	
	public void setOriName(String name) {
		mAudioName = name;
		// Both a rename and an export start from the recording's own name, whatever the depth of its path.
		if (mType == TYPE_MODIFY_NAME || mType == TYPE_EXPORT_PATH) {
			setExportName(getPathOnlyName(name));
		}
	}
	
	public String getOriName() {
		return mAudioName;
	}
	
	/**
	 * This overload keeps the node for getOriNode, which the rename listener receives; after only
	 * the String overload, getOriNode returns null.
	 */
	public void setOriName(AudioNode node) {
		mAudioNodeDialog = node;
		setOriName(mAudioNodeDialog.getAudioName());
	}
	
	public AudioNode getOriNode() {
		return mAudioNodeDialog;
	}
	
	/**
	 * Trims before testing, so a name made only of spaces counts as empty, while getExportName
	 * returns the text untrimmed.
	 */
	public boolean exportNameIsNull() {
		return TextUtils.isEmpty(mExportName.getText().toString().trim());
	}
	
	public String getExportName() {
		return mExportName.getText().toString();
	}
	
	/**
	 * Moves the cursor to the end of the text; in rename mode it also relabels the confirm button,
	 * but only for a non-empty name.
	 */
	public void setExportName(String name) {
		mExportName.setText(name);
		if (!TextUtils.isEmpty(name)) {
			mExportName.setSelection(name.length());
			if (mType == TYPE_MODIFY_NAME) {
				confirmBtn.setText(R.string.label_modify);
			}
		}
	}
	
	/**
	 * Shows the path with its storage prefix swapped for a readable label. For a root R, a path
	 * R/mydoc/audio becomes the document label plus /audio, and any other path under R has R
	 * itself replaced by the storage label.
	 */
	public void setExportPath(String path) {
		String message = String.format(
				GDef.getResources().getString(R.string.export_path),
				path);
		mPath = path;
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		String doc = root + File.separator + "mydoc";
		if (message.contains(root) && !message.contains(doc)) {
			message = message.replace(root, "存储器");
		}
		if (message.contains(doc)) {
			message = message.replace(doc, "E本文档");
		}
		TextView textView = ((TextView) findViewById(R.id.export_path));
		textView.setText(message);
	}
	
	/**
	 * Sets the target folder without touching the path text, for rename mode, where that line is
	 * hidden.
	 */
	public void setAudioPath(String path) {
		mPath = path;
	}
	
	/**
	 * For mPath /a/rec and the name memo this yields /a/rec/memo.amr; the extension is added every
	 * time.
	 */
	private String getExportFullName() {
		return mPath + "/" + getExportName() + ".amr";
	}
	
	/**
	 * Takes the text between the last slash and the last dot and trims it, so /a/rec/ memo .amr
	 * gives memo; with no slash or no dot the input comes back whole.
	 */
	public String getPathOnlyName(String path) {
		int pt = path.lastIndexOf("/");
		int ex = path.lastIndexOf(".");
		if (pt != -1 && ex != -1) {
			path = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".")).trim();
		}
		return path;
	}
	
	private void buttonAction() {
		Button cancelBtn = (Button) findViewById(R.id.cancel_export);
		confirmBtn = (Button) findViewById(R.id.confirm_export);
		cancelBtn.setOnClickListener(mExportDlgClicked);
		confirmBtn.setOnClickListener(mExportDlgClicked);
		mExportName = (EditText) findViewById(R.id.export_name);
		mExportName.setOnKeyListener(keyListener);
	}

	/**
	 * Rename mode sends the original node and export mode the original name string, each together
	 * with the full target path.
	 */
	private void confirmExport() {
		if (mType == TYPE_MODIFY_NAME) {
			if (onConfirmModifyListener != null) {
				onConfirmModifyListener.onConfirmModify(getOriNode(), getExportFullName());
			}
		} else {
			if (onConfirmExportListener != null) {
				onConfirmExportListener.onConfirmExportAudio(getOriName(), getExportFullName());
			}
		}
	}
	
	public interface OnConfirmExportAudioListener {
		void onConfirmExportAudio(String oriName, String name);
	}
	
	public interface OnConfirmModifyNameListener {
		void onConfirmModify(AudioNode node, String name);
	}
}
