/*
 * Collects the settings for exporting the current note: a file name, a format from ExportFormat
 * and, for non-text formats, a content type chosen in a radio group. Every choice is written
 * straight into one ExportFileInfo whose directory is fixed in the constructor. On confirm the
 * name is validated, the info is completed and the dialog is dismissed. If a file already exists
 * at the target path, ExportSameFileDialog takes over; otherwise ExportAction runs at once. The
 * mExportConfirm flag tells dismiss whether the soft keyboard should be brought back.
 */
package com.elnovex.enote.draft.function.export;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.elnovex.enote.draft.ENoteWriterActivity;
import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.enote.DocumentInfo;
import com.elnovex.enote.draft.enote.EnoteEditor;
import com.elnovex.enote.draft.enote.EnoteUtil;
import com.elnovex.enote.draft.function.export.Media.ExportFormat;
import com.elnovex.enote.draft.input.SoftKeyboardManager;
import com.elnovex.enote.draft.util.Log;
import com.elnovex.enote.draft.widget.EnoteToast;

import java.io.File;

public class ExportDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private EditText nameEdit;
    private Context  mContext;
    private EnoteEditor mEditor;
    private DocumentInfo mDocInfo;
    private ExportFileInfo mExportFileInfo;
    /**
     * Set only by the OK button. When true, dismiss leaves the soft keyboard alone because the
     * export flow continues.
     */
    private boolean mExportConfirm;
    private View mRadioView;
    private ENoteWriterActivity mWriterActivity;
    private RadioButton textRadio;

    public ExportDialog(ENoteWriterActivity writerActivity, 
                        DocumentInfo notebook, 
                        String directory) {
        // The window is built on the editor's context, while mContext, the activity itself,
        // supplies the strings.
        super(writerActivity.getEditor().getContext());
        mContext = writerActivity;
        mWriterActivity = writerActivity;
        mExportFileInfo = new ExportFileInfo();
        mExportFileInfo.setParentPath(directory);
        setCanceledOnTouchOutside(false);
        mEditor = writerActivity.getEditor();
        mDocInfo = notebook;
        
        setTitle(R.string.export_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.export_dialog);
        bindActions();
        String path = formatFilePath(mExportFileInfo.getParentPath());
        
        // The export_path resource must contain a %s placeholder, which receives the target
        // directory.
        String str = mContext.getString(R.string.export_path).replaceFirst("%s", path);       
        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String mydocPath = sdPath + File.separator + "mydoc";
        // Storage roots are swapped for fixed labels. The mydoc path is excluded from this first
        // step so that its longer prefix is not broken by the shorter storage-root replacement.
        // For example, sdPath/mydoc/a becomes the second label followed by /a, while sdPath/b
        // becomes the first label followed by /b.
        if(str.contains(sdPath) && !(str.contains(mydocPath)))
        {
            str = str.replace(sdPath, "\u5b58\u50a8\u5668");
        }
        if(str.contains(mydocPath))
        {
            str = str.replace(mydocPath, "E\u672c\u6587\u6863");
        }
        Log.d("BackupPath", "Draft BackupPath=" + str);
         ((TextView)findViewById(R.id.export_path)).setText(str);
    }

    // The display form is built but the raw path is returned; onCreate maps the storage roots itself.
    private String formatFilePath(String path) {
        if (path.startsWith(com.elnovex.osenv.Environment.MY_DOC.getAbsolutePath())) {
            String display = mContext.getString(R.string.export_path_mydoc) + path.replaceFirst(com.elnovex.osenv.Environment.MY_DOC.getAbsolutePath(), "");
        } else if (path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            String display = mContext.getString(R.string.export_path_sdcard) + path.replaceFirst(Environment.getExternalStorageDirectory().getAbsolutePath(), "");
        } else if (path.startsWith("/mnt/udisc")) {
            String display = mContext.getString(R.string.export_path_u_disc) + path.replaceFirst("/mnt/udisc", "");
        }
        return path;
    }

    private void bindActions() {
        fileNameAction();       
        formatSpinnerAction();      
        buttonAction();
    }

    private void fileNameAction() {
        nameEdit = (EditText) findViewById(R.id.export_name);
        // The name is pre-filled with the document's current file name, which must still pass
        // validateFileName on export.
        nameEdit.setText(mDocInfo.getFileName());
        nameEdit.setOnKeyListener(keyListener);
    }

    private void formatSpinnerAction() {
        Spinner spinner = (Spinner) findViewById(R.id.export_format_spinner);

        // Adapter positions follow the order of ExportFormat.values(). FormatSelectListener relies
        // on that order to map a position back to a format.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.export_type_spinner_item);
        ExportFormat[] types = ExportFormat.values();
        for (ExportFormat type : types) {
            adapter.add(type.toString());
        }
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new FormatSelectListener());
    }

    private class FormatSelectListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            if (parent.getId() != R.id.export_format_spinner) {
                return;
            }
            ExportFormat[] values = ExportFormat.values();
            mExportFileInfo.setExportFormat(values[position]);
            // Text export has a single content type, so the content choice is hidden.
            // refreshExportFileInfo later forces EXPORT_TYPE_TEXT.
            if (mExportFileInfo.getExportFormat() == ExportFormat.Text) {
            	mRadioView.setVisibility(View.GONE);
            } else {
            	mRadioView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Falls back to the first format. Here the content choice is only ever hidden, never
            // shown again.
            parent.setSelection(0);
            ExportFormat[] values = ExportFormat.values();
            mExportFileInfo.setExportFormat(values[0]);
            if (mExportFileInfo.getExportFormat() == ExportFormat.Text) {
            	mRadioView.setVisibility(View.GONE);
            }
        }
    }

    private void buttonAction() {
        Button cancel = (Button) findViewById(R.id.cancel_export);
        Button ok = (Button) findViewById(R.id.confirm_export);
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);  
        ((RadioGroup)findViewById(R.id.content_select)).setOnCheckedChangeListener(this);
        // FormatSelectListener uses this view to show or hide the content choice.
        mRadioView = findViewById(R.id.save_content_title);
        textRadio = (RadioButton) findViewById(R.id.text_content);
        // The group listener is already installed, so checking this button fires onCheckedChanged
        // and the info starts with EXPORT_TYPE_TEXT.
        textRadio.setChecked(true);
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    	if (checkedId == R.id.text_content) {
    		mExportFileInfo.setExportType(ExportFileInfo.EXPORT_TYPE_TEXT);
    	} else if (checkedId == R.id.hand_content) {
    		mExportFileInfo.setExportType(ExportFileInfo.EXPORT_TYPE_STROKE);
    	} else if (checkedId == R.id.hand_text_content) {
    		mExportFileInfo.setExportType(ExportFileInfo.EXPORT_TYPE_STROKE_TEXT);
    	}
    }
    
    @Override
    public void onClick(View v) {
        SoftKeyboardManager skm = SoftKeyboardManager.getInstance();

        int id = v.getId();
        if (id == R.id.cancel_export) {
            onCancelClicked(v);
        } else if (id == R.id.confirm_export) {
            mExportConfirm = true;
            // If the soft keyboard was hidden, the free input control window is restored before
            // the export begins.
            if (skm.isHasHide()) {
                mWriterActivity.getEnoteInputEditor().showFreeInputControlWindow();
            }
            onExportClicked();
        }
    }

    private void onExportClicked() {
        // When the name is invalid, a toast is shown and the dialog stays open.
        if (!refreshExportFileInfo()) return;
        ExportFileInfo info = mExportFileInfo;
        if (null == info) return;
        // The dialog is dismissed before the next step so that only one dialog is on screen.
        dismiss();
        
        // An existing target, e.g. dir/note.docx, goes to the same-file dialog, which then picks a
        // numbered suffix or overwrites the file.
        if (checkToSameFile(mExportFileInfo)) {
        	new ExportSameFileDialog(mWriterActivity, info).show();
        	
        } else {
        	new ExportAction(mEditor, info).execute();
        }
    }
    
    private void onCancelClicked(View v) {
    	EnoteUtil.showSoftInput(v, false);
        dismiss();
    }
    
    private boolean checkToSameFile(ExportFileInfo info) {
        if (info == null) return false;
        // The suffix is still empty here, so this checks the plain name plus the format extension
        // in the chosen directory.
        String path = info.getFullPath();
        return  path != null ? new File(path).exists() : false;
    }

    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            /* Releasing the Enter key starts the export */
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                // Unlike the OK button, this path leaves mExportConfirm false, so dismiss still
                // schedules the soft keyboard.
                onExportClicked();
            }
            // Returning false lets the EditText handle the key as well.
            return false;
        }
    };
    
    /**
     * Returns the message to show, or null when the name is acceptable. The checks run in order:
     * empty, then longer than 10 characters (the 11-character name abcdefghijk fails), then any
     * SymbolValidate character such as a dot.
     */
    private String validateFileName(String text) {
        if (TextUtils.isEmpty(text)) {
            return getContext().getResources().getString(R.string.msg_input_folder_name);
        }
        
        if (text.length() > 10) {
            return  getContext().getResources().getString(R.string.msg_folder_name_too_long);
        }
        
        if (SymbolValidate.hasInvalidSymbol(text)) {
            return getContext().getResources().getString(R.string.msg_name_contains_invalid_char);
        }
        
        return null;
    }
    
    private boolean refreshExportFileInfo() {
        String fileName = nameEdit.getText().toString();
        String error = validateFileName(fileName);
        if (error != null) {
            EnoteToast.show(getContext(), error);
            return false;
        }
        
        // Without this, a stroke content type picked before switching to Text would remain in the
        // info.
        if (mExportFileInfo.getExportFormat() == ExportFormat.Text)
        {
        	mExportFileInfo.setExportType(ExportFileInfo.EXPORT_TYPE_TEXT);
        }
        
        mExportFileInfo.setName(fileName);
        return true;
    }
    
    @Override
    public void dismiss() {
        super.dismiss();

        if (!mExportConfirm) {
            SoftKeyboardManager.getInstance().showTempDelayed(true);
        }
    }
}
