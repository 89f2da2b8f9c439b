/*
 * Puts a search bar on screen and turns its buttons and typing into calls on one
 * SearchControlListener. Every edit of the text field reports the new text through
 * searchConditionChanged, while next and previous report the current text only when it is not
 * empty. The keyboard and backspace buttons never reach the listener: they act on the text field
 * directly. Nothing is reported until setSearchControlListener has been called.
 */
package com.elnovex.enote.draft.function.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnovex.enote.draft.R;

/**
 * The writer's search bar: a text field with previous, next, keyboard, backspace and cancel
 * buttons, reporting to a SearchControlListener.
 */
public class EnoteSearchView extends LinearLayout implements View.OnClickListener {

    public interface SearchControlListener {
        void searchNext(String searchString);

        void searchPrev(String searchString);

        void searchCancel();

        /**
         * Called after every change to the field's text, including those made by cleanInputView
         * and the backspace button, so the argument may be empty.
         */
        void searchConditionChanged(String seachCondition);
    }

    private EditText mInputView;
    private SearchControlListener mListener;

    public EnoteSearchView(Context context) {
        super(context);
        init(context);
    }

    public EnoteSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The layout is attached to this view, so its buttons become children of this
        // LinearLayout; the findViewById lookups below depend on that.
        LayoutInflater.from(context).inflate(R.layout.enote_search_view, this, true);
        mInputView = (EditText) findViewById(R.id.enote_search_input_view);
        findViewById(R.id.search_next_btn).setOnClickListener(this);
        findViewById(R.id.search_prev_btn).setOnClickListener(this);
        findViewById(R.id.search_cancel_btn).setOnClickListener(this);
        findViewById(R.id.search_keyboard_btn).setOnClickListener(this);
        findViewById(R.id.search_input_back_btn).setOnClickListener(this);
        mInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits made before a listener is set are not reported later.
                if (mListener != null) {
                    mListener.searchConditionChanged(s.toString());
                }
            }
        });
    }

    public void setSearchControlListener(SearchControlListener listener) {
        mListener = listener;
    }

    public String getSearchText() {
        return mInputView.getText().toString();
    }

    /**
     * Setting an empty text fires afterTextChanged, so the listener gets searchConditionChanged
     * with "".
     */
    public void cleanInputView() {
        mInputView.setText("");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The text is read once, before the branch, so each button acts on the text as it stood at
        // the click.
        String text = getSearchText();
        if (id == R.id.search_next_btn) {
            // An empty condition searches nothing.
            if (mListener != null && !TextUtils.isEmpty(text)) {
                mListener.searchNext(text);
            }
        } else if (id == R.id.search_prev_btn) {
            if (mListener != null && !TextUtils.isEmpty(text)) {
                mListener.searchPrev(text);
            }
        } else if (id == R.id.search_cancel_btn) {
            // Cancel leaves the typed text in place; clear it with cleanInputView if needed.
            if (mListener != null) {
                mListener.searchCancel();
            }
        } else if (id == R.id.search_keyboard_btn) {
            // The field takes focus first, because the input method is shown only for the focused
            // view.
            mInputView.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(mInputView, 0);
            }
        } else if (id == R.id.search_input_back_btn) {
            // Deletes the character before the cursor.
            int end = mInputView.getSelectionEnd();
            // A cursor at 0, or no cursor at all (-1), deletes nothing. With "abc" and the cursor
            // at 3, delete(2, 3) leaves "ab". A selected range loses only the character before its
            // end.
            if (end > 0) {
                mInputView.getText().delete(end - 1, end);
            }
        }
    }
}
