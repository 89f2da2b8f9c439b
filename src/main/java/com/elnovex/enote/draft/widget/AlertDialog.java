/*
 * Provides a dialog builder that shows the message in a custom layout instead of the default
 * message area, and that makes dialogs not cancelable by default.
 */
package com.elnovex.enote.draft.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elnovex.enote.draft.R;

public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder extends android.app.AlertDialog.Builder {

        private View mView;

        public Builder(Context context) {
            super(context);
            // The inflated layout becomes the dialog's view, and mView keeps a handle to it so
            // setMessage can write into its text field.
            mView = LayoutInflater.from(context).inflate(R.layout.msg_dialog, null);
            super.setView(mView);
            setCancelable(false);
        }

        @Override
        public AlertDialog.Builder setView(View v) {
            // Once a caller supplies its own view, the custom layout is dropped and both
            // setMessage overloads do nothing.
            mView = null;
            super.setView(v);
            return this;
        }

        @Override
        public AlertDialog.Builder setMessage(int resid) {
            if (mView == null) {
                return this;
            }
            CharSequence s = getContext().getString(resid);
            TextView tv = (TextView)mView.findViewById(R.id.msg_dialog_text);
            tv.setText(s);
            return this;
        }

        @Override
        public AlertDialog.Builder setMessage(CharSequence c) {
            if (mView == null) {
                return this;
            }
            TextView tv = (TextView)mView.findViewById(R.id.msg_dialog_text);
            tv.setText(c);
            return this;
        }
    }
}
