/*
 * Handles an export whose target file already exists. On creation it probes the disk for the first
 * free numbered suffix and shows both the existing name and the proposed copy name. The user then
 * chooses overwrite or copy. Continue clears the suffix for overwrite and starts ExportAction with
 * the shared ExportFileInfo, while cancel simply closes. The mConfirm flag tells dismiss whether
 * to bring back the soft keyboard or restore the free input control window.
 */
package com.elnovex.enote.draft.function.export;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elnovex.enote.draft.ENoteWriterActivity;
import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.enote.EnoteEditor;
import com.elnovex.enote.draft.enote.EnoteUtil;
import com.elnovex.enote.draft.input.SoftKeyboardManager;

import java.io.File;

public class ExportSameFileDialog extends Dialog implements View.OnClickListener {
    private EnoteEditor mEditor;
    private ExportFileInfo mExportFileInfo;
    private boolean mConfirm;
    private ENoteWriterActivity mWriterActivity;

    public ExportSameFileDialog(ENoteWriterActivity writerActivity, 
                                ExportFileInfo info) {
        super(writerActivity.getEditor().getContext());
        setCanceledOnTouchOutside(false);
        mExportFileInfo = info;
        mEditor = writerActivity.getEditor();
        mWriterActivity = writerActivity;
        setTitle(R.string.export_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.export_same_file);
        bindActions();
    }
    
    private void bindActions() {
        fileNameAction();
        buttonAction();
    }
    
    private void fileNameAction() {
        // Counts up from 1 until no file exists. With note.docx and note(1).docx present, the
        // suffix ends as (2). The loop has no upper bound and checks the disk once per candidate.
        int i = 1;
        while(true) {
            mExportFileInfo.setSuffix("(" + i + ")");
            File f = new File(mExportFileInfo.getFullPath());
            if (!f.exists()) {
                break;
            }
            i++;
        }
     
        TextView tv = (TextView) findViewById(R.id.export_warning_text);
        String text = getContext().getString(R.string.same_file_warning);
        // The warning names the file that exists, without the suffix.
        text = String.format(text, mExportFileInfo.getOriginFullName());
        tv.setText(text);
        tv = (TextView) findViewById(R.id.copy_warning);
        text = getContext().getString(R.string.export_rename_warning);
        // The copy notice shows the suffixed name that copy mode would write.
        text = String.format(text, mExportFileInfo.getFullName());
        tv.setText(text);
    }

    private void buttonAction() {
        Button cancel = (Button) findViewById(R.id.export_cancel);
        Button ok = (Button) findViewById(R.id.export_goon);
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
        
        // The copy notice is made visible only while the copy option is selected.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.overwrite_file) {
                    findViewById(R.id.copy_warning).setVisibility(View.INVISIBLE);
                } else if (id == R.id.copy_file) {
                    findViewById(R.id.copy_warning).setVisibility(View.VISIBLE);
                }
                
            }
        };
        
        RadioButton ownFile = (RadioButton) findViewById(R.id.overwrite_file);
        RadioButton otherFile = (RadioButton) findViewById(R.id.copy_file);
        
        ownFile.setOnClickListener(listener);
        otherFile.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        
        int id = v.getId();
        if (id == R.id.export_cancel) {
            EnoteUtil.showSoftInput(v, false);
            dismiss();
        } else if (id == R.id.export_goon) {
            RadioButton otherFile = (RadioButton) findViewById(R.id.copy_file);
            // Unless copy is explicitly checked, including when neither option is checked, the
            // suffix is cleared and the export overwrites the original path.
            if (!otherFile.isChecked()) {
                mExportFileInfo.setSuffix(null);
            }
            // Set before dismiss so that dismiss takes the confirmed branch, and the dialog closes
            // before the export starts.
            mConfirm = true;
            dismiss();
            new ExportAction(mEditor, mExportFileInfo).execute();
        }
        
    }

    @Override
    public void dismiss() {
        super.dismiss();

        if (!mConfirm) {
            SoftKeyboardManager.getInstance().showTempDelayed(true);
            
        } else {
            SoftKeyboardManager skm = SoftKeyboardManager.getInstance();
            
            // After a confirmed choice the keyboard is not shown again; if it had been hidden, the
            // free input control window comes back instead.
            if (skm.isHasHide()) {
                mWriterActivity.getEnoteInputEditor().showFreeInputControlWindow();
            }
        }
    }

}
