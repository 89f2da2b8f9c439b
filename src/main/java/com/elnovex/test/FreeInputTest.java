/*
 * Test activity that shows the free-input editor layout with the soft keyboard kept hidden, looks
 * up its candidate container, editor and switch text view by id, and supplies an options menu.
 */
package com.elnovex.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.elnovex.freeinputeditor.FreeInputEditText;
import com.elnovex.freeinputeditor.R;
import com.elnovex.view.switchview.SwitchEditTextView;

public class FreeInputTest extends Activity{
    private ViewGroup candidateContainer;
    private ViewGroup container;

    private FreeInputEditText freeInputEditor;
    private SwitchEditTextView switchTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_input_test);

        // Set after the content view so the keyboard stays hidden when the window first gains
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        candidateContainer = (ViewGroup)findViewById(R.id.candidate_container);
        freeInputEditor = (FreeInputEditText)findViewById(R.id.free_input_editor);
        switchTextView = (SwitchEditTextView)findViewById(R.id.textview);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.free_input_test, menu);
        // Returning true makes the inflated menu display.
        return true;
    }
}
