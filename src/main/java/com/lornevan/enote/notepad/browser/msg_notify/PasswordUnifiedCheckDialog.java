/*
 * A title-less dialog showing the password-check layout that reports back key presses to a
 * registered listener so the caller can cancel its work.
 */
package com.lornevan.enote.notepad.browser.msg_notify;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.lornevan.enote.notepad.R;

public class PasswordUnifiedCheckDialog extends Dialog
{
	public PasswordUnifiedCheckDialog(Context context)
	{
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.check_password_unified_dialog);
        setOnKeyListener(keyListener);
	}
	
	private OnCancelCheckPwdListener onCancelCheckPwdListener;
	public void setOnCancelCheckPwdListener(OnCancelCheckPwdListener onCancelCheckPwdListener)
	{
		this.onCancelCheckPwdListener = onCancelCheckPwdListener;
	}
	
	private OnKeyListener keyListener = new OnKeyListener()
    {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
        {
            // The key action is not checked, so both the press and the release of back reach the
            // listener.
            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                if (onCancelCheckPwdListener != null)
                {
                    onCancelCheckPwdListener.cancelCheckPwd();
                }
            }
            
            // Returning false leaves the event unconsumed, so the dialog's own back handling still
            // runs.
            return false;
        }
    };
	
	public interface OnCancelCheckPwdListener
	{
		public void cancelCheckPwd();
	}
}
