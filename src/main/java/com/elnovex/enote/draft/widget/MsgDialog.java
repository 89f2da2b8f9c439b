/*
 * Builds a single-button message dialog whose text lives in its own inflated msg_dialog layout.
 * The Builder installs that view and a confirm button through the superclass. It then overrides
 * each setView, setPositiveButton, setNegativeButton and setNeutralButton to ignore their
 * arguments, so setMessage and setButton are the only ways to change the content. The dialog
 * starts out non-cancelable.
 */
package com.elnovex.enote.draft.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elnovex.enote.draft.R;

/**
 * 此对话框的构造方法是私有的，用户不能自己构造。必须使用Builder来获取。
 * 
 * 所有的setNegitiveButton，setPositiveButton以及setNeutralButton系列（共6个）方法都将无效。
 */
public class MsgDialog extends android.app.AlertDialog {

    private MsgDialog(Context context) {
        super(context);
    }

    public static class Builder extends android.app.AlertDialog.Builder {

        private View mView;
        public Builder(Context context) {
            super(context);
            // Inflating here means mView exists before any setMessage call, which writes straight
            // into its TextView.
            mView = LayoutInflater.from(context).inflate(R.layout.msg_dialog, null);
            // super is called because this class's own setView ignores its argument.
            super.setView(mView);
            // The default button shows the confirm string, and its null listener means a click
            // simply closes the dialog; setButton replaces it.
            super.setPositiveButton(R.string.confirm, null);
            // Registers a negative button with empty text and no listener.
            super.setNegativeButton("", null);
            // The back key does not cancel the dialog; callers may re-enable cancelling with
            // setCancelable(true).
            this.setCancelable(false);
        }

        /**
         * 设置对话框的文本内容
         * 
         * @param messageId
         * @return
         */
        @Override
        public Builder setMessage(int messageId) {
            // Resolves the resource through the Builder's context and writes it into the custom
            // view, not the standard AlertDialog message area.
            String message = getContext().getString(messageId);
            TextView textView = (TextView) mView.findViewById(R.id.msg_dialog_text);
            textView.setText(message);
            return this;
        }

        /**
         * 此函数效果将等效于{@link #setMessage(int)}
         * 
         * @param message
         * @return
         */
        @Override
        public Builder setMessage(CharSequence message) {
            TextView textView = (TextView) mView.findViewById(R.id.msg_dialog_text);
            textView.setText(message);
            return this;
        }

        /**
         * 设置按钮。注意，此对话框只存在一个按钮。
         */
        public void setButton(int resId, DialogInterface.OnClickListener listener) {
            // Returns void, so unlike setMessage it cannot be chained.
            String text = getContext().getString(resId);
            this.setButton(text, listener);
        }

        /**
         * 设置按钮。注意，此对话框只存在一个按钮。
         */
        public void setButton(String text, DialogInterface.OnClickListener listener) {
            // Calls super directly because this class's setPositiveButton overrides drop their
            // arguments; a second call replaces the earlier text and listener.
            super.setPositiveButton(text, listener);
        }

        @Deprecated
        @Override
        public android.app.AlertDialog.Builder setPositiveButton(CharSequence text,
                android.content.DialogInterface.OnClickListener listener) {
            // Ignores both arguments and returns the builder unchanged, so chained calls keep
            // working; each override below behaves the same way.
            return this;
        }

        @Deprecated
        @Override
        public android.app.AlertDialog.Builder setPositiveButton(int textId,
                android.content.DialogInterface.OnClickListener listener) {
            return this;
        }

        @Deprecated
        @Override
        public android.app.AlertDialog.Builder setNegativeButton(CharSequence text,
                android.content.DialogInterface.OnClickListener listener) {
            return this;
        }

        @Deprecated
        @Override
        public android.app.AlertDialog.Builder setNegativeButton(int textId,
                android.content.DialogInterface.OnClickListener listener) {
            return this;
        }

        @Deprecated
        @Override
        public android.app.AlertDialog.Builder setNeutralButton(CharSequence text,
                android.content.DialogInterface.OnClickListener listener) {
            return this;
        }

        @Deprecated
        @Override
        public android.app.AlertDialog.Builder setNeutralButton(int textId,
                android.content.DialogInterface.OnClickListener listener) {
            return this;
        }

        @Deprecated
        @Override
        public android.app.AlertDialog.Builder setView(View view) {
            // Ignored so the msg_dialog view installed by the constructor cannot be replaced.
            return this;
        }

        @Deprecated
        @Override
        public android.app.AlertDialog.Builder setView(View view, int viewSpacingLeft, int viewSpacingTop,
                int viewSpacingRight, int viewSpacingBottom) {
            return this;
        }

        @Override
        public android.app.AlertDialog show() {
            // The superclass creates and shows the dialog, so the result is a plain AlertDialog
            // built from this builder's settings.
            return super.show();
        }
    }
}
