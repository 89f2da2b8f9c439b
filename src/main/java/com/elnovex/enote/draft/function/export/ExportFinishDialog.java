/*
 * Shown with the export title; it offers either closing or viewing the exported file. Viewing
 * resolves getFullPath from the shared ExportFileInfo, launches a chooser for a view intent and
 * then finishes the writer activity. The mConfirm flag is raised only around that path so that
 * dismiss does not bring the soft keyboard back while another app opens.
 */
package com.elnovex.enote.draft.function.export;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elnovex.enote.draft.ENoteWriterActivity;
import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.enote.EnoteEditor;
import com.elnovex.enote.draft.enote.EnoteUtil;
import com.elnovex.enote.draft.input.SoftKeyboardManager;

import java.io.File;

public class ExportFinishDialog extends Dialog implements View.OnClickListener {
    private EnoteEditor mEditor;
    private ExportFileInfo mExportFileInfo;
    private boolean mConfirm;

    public ExportFinishDialog(EnoteEditor editor, ExportFileInfo info) {
        super(editor.getContext());
        setCanceledOnTouchOutside(false);
        mExportFileInfo = info;
        mEditor = editor;
        setTitle(R.string.export_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.export_finish);
        buttonAction();
    }  

    private void buttonAction() {
        Button exportWriting = (Button) findViewById(R.id.export_finish);
        exportWriting.setOnClickListener(this);
        Button look = (Button) findViewById(R.id.export_look);
        
        look.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.export_finish) {
            dismiss();
        } else if (id == R.id.export_look) {
            // The flag is set before dismiss, which reads it, and is reset afterwards so that
            // later dismissals behave normally.
            mConfirm=true;
            openFile();
            dismiss();
            mConfirm=false;
        }
    }
    
    // Opens the exported file in a viewer chosen by the user
    private void openFile()
    {
    	String path = mExportFileInfo.getFullPath();
    	
    	if(null == path)return;
    	
    	File file = new File(path);
    	
    	// If the file is missing, nothing is launched and the activity is not finished.
    	if(!file.exists())return;
    	
    	Intent intent= new Intent(Intent.ACTION_VIEW);
    	// EnoteUtil picks the MIME type from the file, so the chooser lists only apps that accept
    	// that type.
    	String MIMEtype = EnoteUtil.getMIMEType(file);
    	intent.setDataAndType(Uri.fromFile(file), MIMEtype);
    	getContext().startActivity(Intent.createChooser(intent, ""));
    	// The writer activity is closed as soon as the chooser is started.
    	ENoteWriterActivity.getInstance().finish();
    }
    
    @SuppressWarnings("unused")
	private void openDir() {
        try {
            Intent intent = new Intent();
            intent.setAction("com.elnovex.filemanager.action.NAV_FMC_ENTRY");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("logicback", false);
            intent.putExtra("open_directory", mExportFileInfo.getParentPath());
            mEditor.getContext().startActivity(intent); 
            
            if (ENoteWriterActivity.getInstance() != null) {
                ENoteWriterActivity.getInstance().setNeedValidatePswWhenOnResume(false);
            }
        } catch (ActivityNotFoundException e) {
           
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        if (!mConfirm) {
            SoftKeyboardManager.getInstance().showTempDelayed(true);
        }
    }

}
