/*
 * Shows export progress as a bar and a percentage, with a cancel button. Both the cancel button
 * and cancelling the dialog itself call the same CancelProgressListener, if one is set. Neither
 * path dismisses the dialog here; the listener decides what happens. The views are looked up in
 * onCreate, so setProgress, setMaxProgress and the text setters need the dialog to have been shown
 * first.
 */
package com.elnovex.enote.draft.function.export;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnovex.enote.draft.R;

public class ExportProgressDialog extends Dialog implements View.OnClickListener { 
   
    private ProgressBar mProgressBar;
    /**
     * Null until setCancelProgressListener is called; cancelling before then does nothing beyond
     * the dialog's own cancel.
     */
    private CancelProgressListener cancelListener = null;
    
    public interface CancelProgressListener {
    	void cancelProgress();
    }
        
    public ExportProgressDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
        // This covers back-key and programmatic cancel, so they stop the work just like the button
        // does.
        this.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (cancelListener != null) {
					cancelListener.cancelProgress();
				}				
			}
		});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.export_progress);        
        bindActions();
    }
    
    public void setTextInfo(String title, String message) {
        if (title != null) {
            setTitle(title);
        }
        
        TextView tv = (TextView) findViewById(R.id.exporting_warning_text);
        if (message != null) {
            tv.setText(message);
        }
    }
    
    /**
     * Unlike the String overload, the title is always set here; only a null message is skipped.
     */
    public void setTextInfo(int id, String message) {
        setTitle(id);
        TextView tv = (TextView) findViewById(R.id.exporting_warning_text);
        if (message != null) {
            tv.setText(message);
        }
    }

    @Override
    public void onClick(View v) {
    	if (v.getId() == R.id.export_cancel) {
    		if (cancelListener != null) {
    			cancelListener.cancelProgress();
    		}
    	}

    }
    
    public void setProgress(int progress) {
        // Values above the maximum are clamped; values below zero are passed through unchanged.
        progress = (progress > mProgressBar.getMax()) ? mProgressBar.getMax() : progress;
        mProgressBar.setProgress(progress);
        
        TextView tv = (TextView) findViewById(R.id.exporting_progress_text);
        // Integer percentage of the maximum: progress 50 with max 200 gives 50*100/200 = 25%. A
        // maximum of zero makes this division throw.
        tv.setText(progress*100/mProgressBar.getMax() + "%");
    }
    
    public void setMaxProgress(int max) {
        mProgressBar.setMax(max);
    }
    
    public void setCancelProgressListener(CancelProgressListener listener) {
    	cancelListener = listener;
    }
    
    public void setCancelButtonEnable(boolean enable) {
    	Button cancel = (Button) findViewById(R.id.export_cancel);
    	cancel.setEnabled(enable);
    }

    private void buttonAction() {
        Button cancel = (Button) findViewById(R.id.export_cancel);
        cancel.setOnClickListener(this);
    }
    
    private void bindActions() {
        // The bar is reset to zero on each creation; the maximum keeps whatever the layout or
        // setMaxProgress set.
        mProgressBar = (ProgressBar) findViewById(R.id.exporting_progressbar);
        mProgressBar.setProgress(0);
        buttonAction();
    }
}
