/*
 * Progress dialog for batch operations that shows a mode-dependent title and message, a progress
 * bar with a count text, and a stop button. The stop button and the back key both forward to one
 * OnCancelTaskNotify listener. Views are looked up in onCreate, so setMessage, setMaxProgress and
 * setProgress work only after show has created the dialog.
 */
package com.lornevan.enote.notepad.browser.msg_notify;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.browser.task.TaskManager.TaskMode;

public class TaskProgressDialog extends Dialog
{
	private ProgressBar mProgressBar;
	private TextView mMessage;
	private TextView mProgress;
	private Context context;
	/**
	 * Chooses the title in onCreate and the message text in setMessage.
	 */
	private TaskMode taskMode;

	public TaskProgressDialog(Context context, TaskMode taskMode)
	{
		super(context);
		this.context = context;
		this.taskMode = taskMode;
	}

	/**call the cancel function when the stop button is clicked.*/
	private  View.OnClickListener mExportDlgClicked = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (v.getId() == R.id.stop_task && cancelTaskNotify!= null)
			{
				cancelTaskNotify.onCancelTask();
			}
		}
	};

	/**
	 * call the cancel function when click the back key.
	 */
	private android.content.DialogInterface.OnKeyListener keyListener = new android.content.DialogInterface.OnKeyListener()
	{
		public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event)
		{
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				if (cancelTaskNotify!= null)
				{
					cancelTaskNotify.onCancelTask();
				}
			}
			
			// Not consuming the event lets the dialog's default back handling proceed after
			// cancellation is requested.
			return false;
		}
	};

    public void setMessage(String message)
    {
        CharSequence text = "";

        // All three share modes use the same loading text and ignore message; only the final
        // branch uses it.
        if ((taskMode == TaskMode.STANDARD_SHARE) ||(taskMode == TaskMode.WEIBO_SHARE) || (taskMode == TaskMode.MULTI_SHARE))
        {
            text = context.getText(R.string.pages_share_loading_data);
        }
        else if (taskMode == TaskMode.DELETE)
        {
            text = context.getText(R.string.delete_pages_msg);
        }
        else if(taskMode == TaskMode.DRAG)
        {
            text = context.getText(R.string.pages_drag_msg);
        }
        else if (taskMode == TaskMode.PRINT)
        {
            text = context.getText(R.string.print_export_msg);
        }
        else
        {
            // Every other mode, export included, fills the export format string's placeholder with
            // message, the name given when the task starts.
            text = String.format(context.getText(R.string.pages_export_msg).toString(), message);
        }

        mMessage.setText(text.toString());
    }
	
	public void setMaxProgress(int maxProgress)
    {
        mProgressBar.setMax(maxProgress);
    }
	
	public void setProgress(int progress)
    {
        // Reads the bar's maximum, so setMaxProgress must come first; with max 10 and progress 3
        // the format string receives 3 and 10.
        CharSequence text = context.getText(R.string.pages_export_progress);
        mProgress.setText(String.format(text.toString(), progress, mProgressBar.getMax()));
        mProgressBar.setProgress(progress);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_progress_dialog);
		setTitle(taskMode);
        // Touching outside does not close the dialog, leaving the stop button and back key as the
        // ways to cancel.
        setCanceledOnTouchOutside(false);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		mMessage = (TextView) findViewById(R.id.message);
		mProgress = (TextView) findViewById(R.id.progress_notify);

		Button btn = (Button) findViewById(R.id.stop_task);
		btn.setOnClickListener(mExportDlgClicked);
		setOnKeyListener(keyListener);
	}

	private void setTitle(TaskMode taskMode)
    {
        // Delete and drag get their own titles; every other mode, share and print included, is
        // labelled as export.
        if (taskMode == TaskMode.DELETE)
        {
            setTitle(R.string.label_delete);
        }
        else if (taskMode == TaskMode.DRAG)
        {
            setTitle(R.string.label_drag);
        }
        else
        {
            setTitle(R.string.label_export);
        }
    }

    private OnCancelTaskNotify cancelTaskNotify;

    public void setCancelTaskNotify(OnCancelTaskNotify cancelTaskNotify)
    {
        this.cancelTaskNotify = cancelTaskNotify;
    }

    public interface OnCancelTaskNotify
    {
        public void onCancelTask();
    }
}
